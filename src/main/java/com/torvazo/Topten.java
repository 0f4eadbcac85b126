/*
 * Loads a top-score list from a remote service and shows it with a rank badge, name, country,
 * points and flag. onCreate reads criteria from the intent and loads three fonts. If a network
 * looks available, it starts GetTopTenAsync; otherwise it shows a no-connection popup. The task
 * parses the feed off the UI thread into messages. Back on the UI thread, it builds the parallel
 * arrays title, detail and imgid, wraps them as RowData in CustomAdapter and attaches that
 * adapter. A failed fetch opens a popup that offers a retry or a return to SplashScreen; the back
 * key also returns there.
 */
package com.torvazo;

import Utilities.TtAndroidSaxFeedParser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvazo.Bll.QuestionsManager;
import com.torvazo.DataObjects.TsMessage;

import java.util.List;
import java.util.Vector;

@SuppressLint("NewApi")
public class Topten extends ListActivity {
	
	String [] title;
	String [] detail;
	List<TsMessage> messages = null;
	/**
	 * Defaults to 1 and is passed unchanged to TtAndroidSaxFeedParser.
	 */
	Integer criteria = 1;

    private LayoutInflater mInflater ;
    private Vector < RowData > data ;
    RowData currentRow;
    Typeface latoreg;
    Typeface latobla;
    Typeface latobol;
    
    /**
     * Filled in onPostExecute with one drawable id per message, indexed like title and detail.
     */
    Integer[] imgid;
        
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	Bundle extraData = getIntent().getExtras();

    	// Loaded before the network check because showNoConnectionDialog applies latobol and
    	// latoreg straight away.
    	latoreg = Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobla = Typeface.createFromAsset(getAssets(), "fonts/latobla.ttf");
		latobol = Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");
		
    	if (extraData != null) 
	    {
    		// Bundle.getInt returns 0 when the key is absent, so extras without criteria replace
    		// the default 1 with 0.
    		criteria = extraData.getInt("criteria");
	    }
    			
		if (isNetworkAvailable())
		{			
			GetTopTenAsync getTopTenAsync = new GetTopTenAsync();
			// From Honeycomb on, plain execute runs tasks one at a time on a shared serial
			// executor; the thread pool lets this fetch run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				getTopTenAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				getTopTenAsync.execute();
			}
		}
		
		else
		{
			showNoConnectionDialog();
		}
    	
    }
    
    
   /**
    * Shown when the fetch result is anything but the empty string. OK retries the fetch and Cancel
    * returns to SplashScreen.
    */
   private void ShowGeneralPopup()
	{
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ok_cancel_popup);
		Log.i("flow", "after contentview");
		
		TextView headerTxt = ((TextView)dialog.findViewById(R.id.headerPopupText)); 		
		headerTxt.setText(R.string.oops);
		
		TextView generalerrortext = (TextView)dialog.findViewById(R.id.messagetext); 
		Log.i("flow", "after generalerrortext");
		if (generalerrortext == null)
		{
			Log.i("flow", "generalerrortext is NULL");
		}
		generalerrortext.setText(R.string.generalerror);
		Log.i("flow", "after generalerrortext.setText");
		ImageButton ok = (ImageButton)dialog.findViewById(R.id.ok);
		ImageButton cancel = (ImageButton)dialog.findViewById(R.id.cancel);
		Log.i("flow", "after ImageButton");

		// Retry loading the scores
		ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				
				dialog.dismiss();
				// A new task is created because an AsyncTask instance can run only once.
				new GetTopTenAsync().execute();
				
			}
		});
		
		// Go back to the splash screen
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(
					View v) {
				
				QuestionsManager.GetQuestions(1,Topten.this);
				
				// Close this modal holder
				dialog.dismiss();
				
				// CLEAR_TOP with SINGLE_TOP brings an existing SplashScreen forward and removes
				// activities above it instead of stacking a new one; finish then closes this
				// screen as well.
				Intent splashScreen = new Intent(Topten.this, SplashScreen.class);	
				splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				splashScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(splashScreen);
				finish();
				
			}
		});
		
		dialog.show(); 	
	  }
      
      
      @Override
      public void onListItemClick(ListView parent, View v, int position, long id) 
      {
      }

      /**
       * OK only closes the dialog, so no fetch starts and the list stays empty.
       */
      private void showNoConnectionDialog()
      {
    	  final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Keep the dialog open on touches outside of it
			dialog.setCanceledOnTouchOutside(false);
			
			dialog.setContentView(R.layout.ok_popup);
			
			TextView headerText = ((TextView)dialog.findViewById(R.id.headerPopupText));
			headerText.setTypeface(latobol);
			headerText.setText(getResources().getString(R.string.connection_header));
			headerText.setGravity(Gravity.CENTER_HORIZONTAL);			
			
			TextView messageText = ((TextView)dialog.findViewById(R.id.messagetext));
			messageText.setTypeface(latoreg);
			messageText.setText(getResources().getString(R.string.nointernet));
			
			
			ImageButton ok = (ImageButton)dialog.findViewById(R.id.ok);
			
			
			ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(
						View v) 
				{
					dialog.dismiss();
					
				}
			});
			
			dialog.show();
      }
 	    
 	    private boolean isNetworkAvailable()
 	    {
 	    	// The result is true when any active network exists or Wi-Fi reports connected; an
 	    	// exception from either lookup leaves it false.
 	    	boolean boolResult = false;
 	    	
 	    	try
 	    	{
 	    		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 	    		
 	            NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
 	    		
 	    		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
 	        	if (activeNetInfo != null)
 	        	{
 	        		boolResult = true;
 	        	}
 	        	
 	        	// True only when mWifi is non-null and connected.
 	        	if (!((mWifi == null) || (!mWifi.isConnected())))
 	        	{
 	        		boolResult = true;
 	        	}
 	    	}
 	    	
 	    	catch(Exception ex)
 	    	{}
 	    	
 	    	return boolResult;
 	    }
 	    
   /**
    * Relies on mInflater, latobol, latoreg and imgid, which are all set before onPostExecute
    * attaches this adapter.
    */
   class CustomAdapter extends ArrayAdapter < RowData > {

    public CustomAdapter(Context context, int resource,
      int textViewResourceId, List < RowData > objects) {
     super(context, resource, textViewResourceId, objects);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
     RowData rowData = getItem(position);
     ViewHolder holder = null ; // view lookup cache stored in tag

     if (convertView == null) 
     {
      convertView = mInflater.inflate(R.layout.list, null);
      holder = new ViewHolder(convertView);
      convertView.setTag(holder);
     }

     holder = (ViewHolder)convertView.getTag();
     
     TextView rank = holder.getrank();
     // Ranks 1 to 5 get the award background with the text at the top: rank 5 gets award_blue,
     // rank 6 gets rankbg. Both branches set background and gravity because a row recycled from
     // rank 3 for rank 8 would otherwise keep the award.
     if (rowData.mRank < 6)
     {
    	 rank.setBackgroundResource(R.drawable.award_blue);
    	 rank.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
     }
     else
     {
    	 rank.setBackgroundResource(R.drawable.rankbg);
    	 rank.setGravity(Gravity.CENTER);
     }
     
     
     rank.setText(String.valueOf(rowData.mRank));
     
     
     
    
     
     TextView title = holder.gettitle();
     title.setTypeface(latobol);
     // The title carries the font-colour markup built in onPostExecute, so it goes through
     // Html.fromHtml instead of being set as plain text.
     title.setText(Html.fromHtml(rowData.mTitle));
     
     TextView detail = holder.getdetail();
     detail.setTypeface(latoreg);
     detail.setText(rowData.mDetail);
     
     ImageView imageView = holder.getImage();
     // mId equals the row's index, so the flag comes from the same message as the title.
     imageView.setImageResource(imgid[rowData.mId]);
     
     return convertView ;
    }
    
    /**
     * Caches each child view after its first lookup, so a recycled row calls findViewById once per
     * child.
     */
    private class ViewHolder
    {
     private View mRow;
     private TextView rank = null ;
     private TextView title = null ;
     private TextView detail = null ;
     private ImageView imageView = null ;
     public ViewHolder(View row) {
      mRow = row;
     }
     public TextView getrank() {
      if (null == rank){
       rank =  (TextView) mRow.findViewById(R.id.rank);
      }
      return rank;
     }
     public TextView gettitle() {
      if (null == title){
       title =  (TextView) mRow.findViewById(R.id.title);
      }
      return title;
     }
     public TextView getdetail() {
      if (null == detail){
       detail =  (TextView) mRow.findViewById(R.id.detail);
      }
      return detail;
     }
     public ImageView getImage() {
      if (null == imageView){
       imageView = (ImageView) mRow.findViewById(R.id.img);
      }
      return imageView;
     }
    }
   }
   /**
    * toString is what the list's text filter matches against.
    */
   class RowData {
    protected int mRank;
    protected int mId;
    protected String mTitle;
    protected String mDetail;
    RowData(int rank, int id, String title, String detail) {
     mRank = rank;
     mId = id;
     mTitle = title;
     mDetail = detail;
    }
    @Override
    public String toString() {
     return mRank + " " + mId+" " +mTitle + " " + mDetail ;
    }   
   }  
              
   private class GetTopTenAsync extends AsyncTask <Void, Void, String>{
       private ProgressDialog dialog;
       @Override
       protected void onPreExecute() 
       {
           // The dialog shows only a spinner. It is cancelable, so back dismisses it, but no
           // cancel listener is set, so the task keeps running.
           dialog = ProgressDialog.show(Topten.this, null, null);
           dialog.setContentView(new ProgressBar(Topten.this));
           dialog.setCancelable(true);
       }

       @Override
       protected String doInBackground(Void... params) 
       {
     	  // Stays "error" if building the parser or parsing throws. The empty string marks
     	  // success, and onPostExecute branches on exactly that value.
     	  String answer = "error";
     	  try 
     	  {
     		String url = "http://scores.example/service1.asmx";
    	    TtAndroidSaxFeedParser asfp = new TtAndroidSaxFeedParser(url,criteria);
    	    // messages is written here on the worker thread and read in onPostExecute; AsyncTask
    	    // makes background results visible to the UI thread.
    	    messages = asfp.parse();
    	    answer = "";
            } catch (Exception t) 
            {            
            	
            	
            }
            return answer;
            
       }
       
       @Override
       protected void onPostExecute(String result) 
       {
           //Update the UI
    	   // A screen left while the fetch ran has no window left for the dialog or the popup.
    	   if (isFinishing()) return;
    	   dialog.dismiss();
           // Swaps in the list layout before any adapter is set, on both the success and the
           // failure path.
           setContentView(R.layout.topscoresflags);
    	   if (result.equals(""))
    	   {
    		   // count walks messages in list order, so the parser's order becomes the ranking.
    		   int count = 0;
    		   
    		   Resources res = getResources();
               title = new String[messages.size()];        		
			   detail = new String[messages.size()];
			   imgid = new Integer[messages.size()];
    		   
    		   for (TsMessage msg : messages)
    		   {
    			   // For user Player1 from Spain, this builds "<font
    			   // color=#e8e8e9>Player1</font><font color=#1d485c> &nbsp;(Spain)</font>", so
    			   // the country name appears in a second colour after the name.
    			   title[count] = "<font color=#e8e8e9>" + TextUtils.htmlEncode(msg.getUserName()) +
    					   		   "</font><font color=#1d485c> &nbsp;(" + TextUtils.htmlEncode(msg.getCountryName()) + ")</font>";
    			   detail[count] = msg.getResult() + " Points";
    			   // Resource names are lowercase, so the country value is lowercased before it is
    			   // looked up as a drawable name; getIdentifier returns 0 when no such drawable
    			   // exists.
    			   imgid[count] = res.getIdentifier(msg.getCountry().toLowerCase() , "drawable", getPackageName());
    			   count++;
    		   }
    		   
    		      		

    			  // Set here, before the adapter is created, because getView inflates rows through
    			  // it.
    			  mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    			  data = new Vector <RowData>();

    			   for (int i= 0; i<title.length; i++) {
    			    try {
    			     // Ranks count from 1: the first message gets rank 1 and id 0.
    			     currentRow = new RowData(i+1, i, title[i], detail[i]);
    			    } catch (ParseException e) {
    			     e.printStackTrace();
    			    }

    			    data.add(currentRow);
    			   }

    			   CustomAdapter adapter = new CustomAdapter(Topten.this,  R.layout.list, R.id.title, data);
    			   
    			  setListAdapter(adapter);
    			  
    			  getListView().setTextFilterEnabled(true);
    			  
    			  
    	   }
    	   else
    	   {
				ShowGeneralPopup();
    	   }
    	   
    	   
           
       }
       
       
       /**
        * Builds a right-aligned alert: Try Again starts a new fetch, and Exit finishes the
        * activity and moves its task to the back.
        */
       private void displayServerError()
       {
    	   
    	   TextView alertHeader = new TextView(Topten.this);
    	   alertHeader.setText(R.string.generalerrortitle);
    	   alertHeader.setGravity(Gravity.RIGHT);
    	   alertHeader.setPadding(0, 0, 15, 0);
    	   AlertDialog.Builder builder = new AlertDialog.Builder(Topten.this);
           builder.setCustomTitle(alertHeader)
                  .setMessage(R.string.generalerror)
                  .setCancelable(false)
                  		
                  .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                	 					                	  
                		  new GetTopTenAsync().execute();
                      }                      
                  });
           
           
           builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
             		  
            	   Topten.this.finish();
            	   Topten.this.moveTaskToBack(true);	
                   
               }
           });
           
           AlertDialog alert = builder.create();
           alert.show();
           // The dialog's message view exists only once it has been shown, so this lookup has to
           // follow alert.show().
           TextView  tv1=(TextView)alert.findViewById(android.R.id.message);
           tv1.setGravity(Gravity.RIGHT);
    	   
       }
   }
   
   
   	@Override 
   	public boolean onKeyDown(int keyCode, KeyEvent event) 
   	{
   	   boolean result;
   	   
   	   // Repeat count 0 limits this to the first press, so holding back does not fire it
   	   // repeatedly. Returning true consumes the event so the default back handling does not also
   	   // run.
   	   if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
   	   { 
   	     // Do exit functionality
   		QuestionsManager.GetQuestions(1,Topten.this);
   		Intent splashScreen = new Intent(Topten.this, SplashScreen.class);	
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
