package com.torvazo;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

@SuppressLint("NewApi")
public class TopScoresTabs extends TabActivity {
	Typeface latoreg;
	Typeface latobla;
	Typeface latobol;
	GoogleAnalyticsTracker tracker;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature has to come before setContentView, or the framework throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	   
	    setContentView(R.layout.topscorestabs);
	    
	    
	    latoreg = Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobla = Typeface.createFromAsset(getAssets(), "fonts/latobla.ttf");
		latobol = Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");
		
		TextView topscorestitle = (TextView)findViewById(R.id.topscorestitle); 
		topscorestitle.setTypeface(latobol);
		
		// Any analytics exception is swallowed, so tracking can never stop the screen from
		// opening.
		try 
		{
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXXX-X", this);
			tracker.trackPageView("/TopScoresTabs");
			tracker.dispatch();
		} 
		catch(Exception ex) 
	    {}

		Display display = getWindowManager().getDefaultDisplay();

		int width, height;
		// Display.getSize is only available from HONEYCOMB_MR2 onward. Older devices fall back to
		// getWidth and getHeight.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
		     Point size = new Point();
		     display.getSize(size);
		     width = size.x;
		     height = size.y;
		}
		else
		{
		    display = getWindowManager().getDefaultDisplay(); 
		    width = display.getWidth();  // deprecated
		    height = display.getHeight();  // deprecated
		}
		
		// Pick the tab height from the screen height
		int tabHeightMeasured = 50;
		
		// Tab height is chosen from the raw pixel height, checking the largest bound first. A
		// height of 1280 gives 85, 800 gives 70, 400 gives 45, and anything at or below 310 keeps
		// the default of 50.
		if (height > 1600)
		{
			tabHeightMeasured = 120;
		}
		else if (height > 1000)
		{
			tabHeightMeasured = 85;
		}
		else if (height > 490)
		{
			tabHeightMeasured = 70;
		}
		else if (height > 330)
		{
			tabHeightMeasured = 45;
		}
		else if (height > 310)
		{
			tabHeightMeasured = 45;
		}
		
		final int tabHeight = tabHeightMeasured;

		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;  // Reusable TabSpec for each tab
		Intent intent;  // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, MyTopScores.class);
		intent.putExtra("referrer", "topScoresTabs");
		// Topten reads this value with getInt("criteria"). The lists use 1 for ALL TIME, 3 for
		// WEEKLY and 2 for 24H.
		intent.putExtra("criteria", 1);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("songs").setIndicator(getResources().getString(R.string.my_top),
		                  null).setContent(intent);
		tabHost.addTab(spec);
		// The getChildAt index follows the order of the addTab calls, so each tab's styling must
		// come after its own addTab. The colour packs red 24, green 32 and blue 49 into 0xff182031,
		// fully opaque.
		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = tabHeight;
		tabHost.getTabWidget().getChildAt(0).setBackgroundColor((0xff << 24) | (24 << 16) | (32 << 8) | (49));
		
		
		// ALL TIME
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, Topten.class);
		intent.putExtra("criteria", 1);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("songs").setIndicator("ALL TIME",
		                  null).setContent(intent);
		tabHost.addTab(spec);
		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = tabHeight;
		tabHost.getTabWidget().getChildAt(1).setBackgroundColor((0xff << 24) | (24 << 16) | (32 << 8) | (49));

		
		
		
		// WEEKLY
		// Do the same for the other tabs
		intent = new Intent().setClass(this, Topten.class);
		intent.putExtra("criteria", 3);
		
		spec = tabHost.newTabSpec("albums").setIndicator("WEEKLY",
		                  null).setContent(intent);
		
		tabHost.addTab(spec);
		tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = tabHeight;
		tabHost.getTabWidget().getChildAt(2).setBackgroundColor((0xff << 24) | (24 << 16) | (32 << 8) | (49));
		
		
		// 24H
		
		intent = new Intent().setClass(this, Topten.class);
		intent.putExtra("criteria", 2);

		spec = tabHost.newTabSpec("artists").setIndicator("24H", null).setContent(intent);
		tabHost.addTab(spec);
		tabHost.getTabWidget().getChildAt(3).getLayoutParams().height = tabHeight;
		tabHost.getTabWidget().getChildAt(3).setBackgroundColor((0xff << 24) | (24 << 16) | (32 << 8) | (49));
		
		// Every indicator is first reset to the unselected style, and only then is the current tab
		// highlighted. Swapping these two steps would wipe out the highlight.
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

		    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		    tv.setTextColor(Color.rgb(236, 240, 241));
		    tv.setTypeface(latoreg);
		    tv.setBackgroundResource(R.drawable.topscoretab_bg_empty);
		    tv.setTextSize(13);
		    tv.setGravity(Gravity.CENTER);
		}
		
		
		
		// Set selected tab
		TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
		tv.setTextColor(Color.rgb(225, 199, 54));
		tv.setBackgroundResource(R.drawable.topscoretab_bg);
		tv.setGravity(Gravity.CENTER);
		
		// On each change the same reset-then-highlight pass is repeated, because the indicator
		// styling is applied only by this code.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
		    @Override
		    public void onTabChanged(String tabId) {
		        // Loop over the tabs and reset the title color
		    TextView tv;
		        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++)
		        {
		        	
		            tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
		            tv.setTextColor(Color.rgb(236, 240, 241));
		            tv.setBackgroundResource(R.drawable.topscoretab_bg_empty);
		            tv.setGravity(Gravity.CENTER);
		        }

		        // Set selected
		        tv = (TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title);
		        tv.setTextColor(Color.rgb(225, 199, 54));
		        tv.setBackgroundResource(R.drawable.topscoretab_bg);
		        tv.setGravity(Gravity.CENTER);
		            
		    }
		});
	}
		
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	   boolean result;
	   
	   // Only the first press acts (repeat count 0), so holding the key down does not start
	   // SplashScreen twice. CLEAR_TOP with SINGLE_TOP brings back an existing SplashScreen
	   // instance and clears the activities above it.
	   if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	   { 
	     Intent splashScreen = new Intent(this, SplashScreen.class);	
			splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			splashScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(splashScreen);
			finish();
			result = true;
	   }
	      
	   else 
	   { 
	     result = super.onKeyDown(keyCode, event); 
	   }
	   
	   return result; 
	}
}
