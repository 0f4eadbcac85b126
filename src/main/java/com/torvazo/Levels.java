/*
 * Shows the end-of-level summary. It reads the level's score figures from the launching intent,
 * adds them to the application-wide GameStats, and lists each question of the level with its
 * answer, a correct or error mark, and link buttons. onCreate fills parallel arrays indexed by
 * question position and wraps each index in a RowData. CustomAdapter then draws each row by
 * looking up those arrays and questionStatusList by the same position. Row buttons open a wiki or
 * YouTube page after a connectivity check, or open a report dialog that hands a prefilled message
 * to an email chooser.
 */
package com.torvazo;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torvazo.Bll.Bll;
import com.torvazo.Bll.QuestionsManager;
import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;
import com.torvazo.DataObjects.QuestionStatus;

import java.util.List;
import java.util.Vector;

public class Levels extends ListActivity {

	Typeface latoreg;
	Typeface latobla;
	Typeface latobol;
	
	/**
	 * Points plus time bonus for this level; it is shown on screen and passed to the next level.
	 */
	Integer totalPoints = 0;
	QuestionData questionData;
	GoogleAnalyticsTracker tracker;
	/**
	 * Taken from GameStats; its order fixes the row positions, so the arrays below and the adapter
	 * positions match index for index.
	 */
	List<QuestionStatus> questionStatusList;
	
	/**
	 * Parallel arrays with one slot per question. They are filled in onCreate before the adapter
	 * exists, and getView reads them through the ids in RowData.
	 */
	String[] title;
	String[] detail;
	Integer[] imgid;
	Integer[] wikiImg;
	Integer[] youtubeImg;
	private LayoutInflater mInflater;
	private Vector<RowData> data;
	/**
	 * Holds the RowData being built in onCreate's loop before it is added to data.
	 */
	RowData rd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.level);

		Bundle extra = getIntent().getExtras();

		// The launching intent must carry extras; a missing key reads as 0 through Bundle.getInt.
		Integer level = extra.getInt("level");
		Integer wrongAnswers = extra.getInt("wrongAnswers");
		// The key is spelled "corectAnswers", and it must match the sender's spelling exactly.
		Integer correctAnswers = extra.getInt("corectAnswers");
		Integer points = extra.getInt("points");
		// Stored as an int extra and widened to long here.
		long timePassed = extra.getInt("timePassed");
		
        // For example, points 120 and timePassed 35 give totalPoints 155.
        totalPoints = points + (int)timePassed;     
		
		tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("UA-XXXXXXXX-X", this);
		tracker.trackPageView("/EndLevel" + level);
        tracker.dispatch();
		
		latoreg = Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobla = Typeface.createFromAsset(getAssets(), "fonts/latobla.ttf");
		latobol = Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");
		
		TextView levelEnd = (TextView) findViewById(R.id.endlevel);
		levelEnd.setTypeface(latobol);
		
		((GameStats) getApplication()).UpdateCorrectAnswers(correctAnswers);
		((GameStats) getApplication()).UpdateWrongAnswers(wrongAnswers);
		((GameStats) getApplication()).UpdateTimeBonus((int) timePassed / 10);
		
		// Stays true when the preference is missing or reading it throws.
		Boolean showLevelInfo = true;
		try
		{
			SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			showLevelInfo = appPrefs.getBoolean("showLevelInfo", true);
		}
		catch(Exception ex){}
		
		// Only levels 1 to 7 get their own heading; any other value leaves the layout's text in
		// place.
		if (level.equals(1))
			levelEnd.setText(R.string.endlevel1);
		else if (level.equals(2))
			levelEnd.setText(R.string.endlevel2);
		else if (level.equals(3))
			levelEnd.setText(R.string.endlevel3);
		else if (level.equals(4))
			levelEnd.setText(R.string.endlevel4);
		else if (level.equals(5))
			levelEnd.setText(R.string.endlevel5);
		else if (level.equals(6))
			levelEnd.setText(R.string.endlevel6);
		else if (level.equals(7))
			levelEnd.setText(R.string.endlevel7);
		
		TextView point = (TextView) findViewById(R.id.pointstext);
		TextView totalPointsTxt = (TextView) findViewById(R.id.totalpointstext);
		
		point.setTypeface(latoreg);
		totalPointsTxt.setTypeface(latoreg);
		
		// This plain text is replaced a few lines below by the coloured HTML version.
		totalPointsTxt.setText("Total Points: " + totalPoints);	
		
		point.setText("Points: " + points + "   Time Bonus: " + String.valueOf(timePassed));
		
		// The label is drawn in a light colour and the number in gold once passed through
		// Html.fromHtml.
		String totalText = "<font color=#ecf0f1>" + getResources().getString(R.string.totalscoretext) + ": </font><font color=#e1c736>" + totalPoints +"</font>";		
		totalPointsTxt.setText(Html.fromHtml(totalText));
		
		questionStatusList = ((GameStats) getApplication())
		.getQuestionsStatusList();
		
		getResources();
		title = new String[questionStatusList.size()];
		detail = new String[questionStatusList.size()];
		imgid = new Integer[questionStatusList.size()];
		wikiImg = new Integer[questionStatusList.size()];
		youtubeImg = new Integer[questionStatusList.size()];
		int i = 0;
		
		// i advances once per entry, so array slot i always describes questionStatusList.get(i).
		for (QuestionStatus q : questionStatusList)
		{
			questionData = q.getQuestionData();
			title[i] = questionData.getText();
			// Both branches show the getAns1 text; only the colouring and the correct or error
			// icon differ with the result.
			if(q.getIsCorrect()){
				detail[i] = "<font color=#324f5d>Answer: " + questionData.getAns1() + "</font>";
				imgid[i] = R.drawable.correct;
			}
			else{
				detail[i] = "<font color=#324f5d>Answer: </font><font color=#ecf0f1>" + questionData.getAns1() + "</font>";
				imgid[i] = R.drawable.error;
			}
			// Every row gets the same wiki and YouTube icons; getView blanks them for questions
			// without links.
			wikiImg[i] = R.drawable.wikipedia;
			youtubeImg[i] = R.drawable.youtube;
			i++;
		}
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new Vector<RowData>();
		for (i = 0; i < title.length; i++) {
			try {
				// Rank is 1-based, while id, wiki id and YouTube id are all the 0-based array
				// index used by getView.
				rd = new RowData(i+1, i, i, i, title[i], detail[i]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			data.add(rd);
		}
		// The layout and id given here only serve the base class; getView inflates listquestion
		// itself.
		CustomAdapter adapter = new CustomAdapter(this, R.layout.list, R.id.title, data);			
		setListAdapter(adapter);
				
		getListView().setTextFilterEnabled(true);
		
		ImageButton nextLevel = (ImageButton) findViewById(R.id.nextlevel);
		nextLevel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				//go to new level
				nextLevel.setEnabled(false);
				// The button is disabled first so a quick second tap cannot start main twice, and
				// finish keeps this screen out of the back stack.
				Intent moveToNextLevel = new Intent(Levels.this, main.class);
				moveToNextLevel.putExtra("level", level + 1);
				moveToNextLevel.putExtra("totalPoints", totalPoints);
				startActivity(moveToNextLevel);
				finish();
			}
			
		});
	
	}

	/**
	 * Rows react only to their own buttons, not to a tap on the whole row.
	 */
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		
	}	
	
	/**
	 * One list row: the three ids index into imgid, wikiImg and youtubeImg, and mTitle and mDetail
	 * are the displayed texts.
	 */
	class RowData {
		protected int mRank;
		protected int mId;
		protected int wikiId;
		protected int youtubeId;
		protected String mTitle;
		protected String mDetail;

		RowData(int rank, int id, int wikiid, int youtubeid, String title, String detail) {
			mRank = rank;
			mId = id;
			wikiId = wikiid;
			youtubeId = youtubeid;
			mTitle = title;
			mDetail = detail;
		}

		@Override
		public String toString() {
			return mRank + " " + mId + " " + wikiId + " " + youtubeId + " " + mTitle + " " + mDetail;
		}
	}

	class CustomAdapter extends ArrayAdapter<RowData> {
		
		public CustomAdapter(Context context, int resource, int textViewResourceId, List<RowData> objects) 
		{
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// A recycled convertView already carries its ViewHolder as a tag, so lookups are done
			// once per inflated row.
			ViewHolder holder = null;
			RowData rowData = getItem(position);			
			if(null == convertView)
			{				
				convertView = mInflater.inflate(R.layout.listquestion, null);
				holder =new ViewHolder(convertView);				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			TextView title = holder.gettitle();
		
			// mTitle must be non-empty here. A title ending in "." or ":", or containing
			// "Complete", is shown unchanged; any other gets a "?" added, so "Capital of France"
			// becomes "Capital of France?".
			String lastChar = rowData.mTitle.substring(rowData.mTitle.length() - 1);
			if (lastChar.equals(".") || lastChar.equals(":") || rowData.mTitle.indexOf("Complete") >= 0)
			{
				title.setText(rowData.mTitle);
			}
			else
			{
				title.setText(rowData.mTitle + "?");
			}

			TextView detail = holder.getdetail();
			detail.setText(Html.fromHtml(rowData.mDetail));
			ImageView image = holder.getImage();
			image.setImageResource(imgid[rowData.mId]);
			
			ImageView wiki = holder.getWikiImage();
			wiki.setImageResource(wikiImg[rowData.wikiId]);
			
			ImageView report = holder.getReportImage();
					
			// The adapter position equals the list index, because the rows were built in
			// questionStatusList order.
			QuestionStatus q = questionStatusList.get(position);
			QuestionData qd = q.getQuestionData();
			// Only a non-empty wiki link gets a click handler; otherwise the icon is blanked.
			if(qd.getWikilink() != null && qd.getWikilink().length() > 0){
				wiki.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						
						 // The question is looked up again at click time from the captured
						 // position.
						 QuestionStatus q = questionStatusList.get(position);
						 QuestionData qd = q.getQuestionData();
						 
						 if(isNetworkAvailable())
						 {
							  Intent internalBrowser = new Intent(Levels.this, InternalBrowser.class);
							  // A link without "http" is treated as relative and is prefixed with
							  // the base from Bll.GetWikiLink; a full URL is used as it is.
							  if(qd.getWikilink().indexOf("http") < 0)
							  {
								  internalBrowser.putExtra("link", Bll.GetWikiLink(Levels.this)+ qd.getWikilink());
							  }
							  else
							  {
								  internalBrowser.putExtra("link", qd.getWikilink());
							  }
							  startActivity(internalBrowser);
							  overridePendingTransition(R.anim.slide_in_up,R.anim.stay);
						 } 
						 else
						 {
							 showNoConnectionDialog();
						 }
					}
				});
			}
			else {
				// This is the same view that holder.getWikiImage returns, looked up again from the
				// row.
				ImageView wikiButton = (ImageView) convertView.findViewById(R.id.wikiimg); 
				wikiButton.setImageResource(R.drawable.empty);
				// A reused row keeps the listener of the question it showed before.
				wikiButton.setOnClickListener(null);
			}
			
			ImageView youtube = holder.getYoutubeImage();
			youtube.setImageResource(youtubeImg[rowData.youtubeId]);
			
			Log.i("flow" , "youtube get view");
			// Rows with a YouTube id make the icon visible and clickable; otherwise it is blanked
			// like the wiki icon.
			if(qd.getYoutube() != null && qd.getYoutube().length() > 0) {
				youtube.setVisibility(View.VISIBLE);
				Log.i("Set YOUTUBE" , "Set YOUTUBE");
				youtube.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						 QuestionStatus q = questionStatusList.get(position);
						 QuestionData qd = q.getQuestionData();
						
						 if(isNetworkAvailable())
						 {
							 // Above API level 10 the mobile page loads in InternalBrowser; older
							 // devices hand the URL to any app through ACTION_VIEW.
							 if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
							 {
								 Intent internalBrowser = new Intent(Levels.this, InternalBrowser.class);
								 internalBrowser.putExtra("link", "http://m.youtube.com/watch?v="+qd.getYoutube()); 
								 startActivity(internalBrowser);
								 overridePendingTransition(R.anim.slide_in_up,R.anim.stay);
							 }
							 else
							 {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+qd.getYoutube()));
								startActivity(intent); 
							 }
						 } 
						 else
						 {
							 showNoConnectionDialog();
						 }
						
					}
					
				});
			}
			else {
				ImageView youtubeButton = (ImageView) convertView.findViewById(R.id.youtube);
				youtubeButton.setImageResource(R.drawable.empty);
				youtubeButton.setOnClickListener(null);
			}

			// The listener is replaced on every bind, so a recycled row reports the question it
			// now shows.
			report.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					QuestionStatus q = questionStatusList.get(position);
					QuestionData qd = q.getQuestionData();
					
					ShowReportPopup("The question is: " + qd.getText());
				}		
			});
	
			return convertView;
		}

		/**
		 * Caches each child view on first access, so findViewById runs at most once per view for
		 * each inflated row.
		 */
		private class ViewHolder {
			private View mRow;
			private TextView title = null;
			private TextView detail = null;
			private ImageView image = null;
			private ImageView wiki = null;
			private ImageView youtube = null;
			private ImageView report = null;

			public ViewHolder(View row) {
				mRow = row;
			}

			public TextView gettitle() {
				if(null == title)
				{
					title = (TextView) mRow.findViewById(R.id.title);
				}
				return title;
			}

			public TextView getdetail() {
				if(null == detail)
				{
					detail = (TextView) mRow.findViewById(R.id.detail);
				}
				return detail;
			}

			public ImageView getImage() {
				if(null == image)
				{
					image = (ImageView) mRow.findViewById(R.id.img);
				}
				return image;
			}
			
			public ImageView getWikiImage() {
				if(wiki == null)
				{
					wiki = (ImageView) mRow.findViewById(R.id.wikiimg);
				}
				return wiki;
			}
			
			public ImageView getYoutubeImage() {
				if(youtube == null)
				{
					youtube =  (ImageView) mRow.findViewById(R.id.youtube);
				}
				return youtube;
			}
			
			public ImageView getReportImage() {
				if(report == null)
				{
					report = (ImageView) mRow.findViewById(R.id.report);
				}
				return report;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event counts; auto-repeats from holding Back go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			// Back does not return to the previous screen: it calls GetQuestions with 1 and then
			// brings up SplashScreen.
			QuestionsManager.GetQuestions(1, this);
			
			Intent i = new Intent(this, SplashScreen.class);
			// Together these flags reuse an existing SplashScreen instance in the task and close
			// the activities above it instead of stacking a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			
			finish();
			// Returning true consumes the key, so the default Back behaviour does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * A one-button notice that stays open until OK is pressed, because touches outside it are
	 * ignored.
	 */
	private void showNoConnectionDialog() 
    {
    	final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
	    dialog.setContentView(R.layout.ok_popup);
	    TextView headerText = (TextView) dialog.findViewById(R.id.headerPopupText);
	    headerText.setTypeface(latobol);
	    headerText.setText(getResources().getString(R.string.connection_header));
	    headerText.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    TextView messageText = (TextView) dialog.findViewById(R.id.messagetext);
	    messageText.setTypeface(latoreg);
	    messageText.setText(getResources().getString(R.string.nointernet));
	    
	    ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
	    ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

      });
	    dialog.show();
    }
	
	private boolean isNetworkAvailable() 
    {
		try
		{
			ConnectivityManager connectivityManager 
					  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Reports offline only when there is no active network and Wi-Fi is absent or not
			// connected; any exception also counts as offline.
			if (activeNetInfo == null && (mWifi == null || !mWifi.isConnected())){
				return false;
			}
			return true;
		}
		catch(Exception ex)
		{
			return false;
		}
    }
	
	private void ShowReportPopup(final String question)
    {
    	final Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.reportpopup);
	    
	    TextView header= (TextView) dialog.findViewById(R.id.reportheader);
	    header.setTypeface(latobol);
	    
	    TextView reportText= (TextView) dialog.findViewById(R.id.reporttext);
	    // When dbLang is "ro", the report text keeps the font from the layout.
	    if(!DBParams.dbLang.equals("ro")){
	    	reportText.setTypeface(latoreg);
	    }
	    
	    final EditText input = (EditText) dialog.findViewById(R.id.remark);
	    
	    ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
	    ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);
	    
	    ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null text becomes an empty remark, so sendMail always gets a string.
				if (input.getText() != null)
					sendMail(question, input.getText().toString());
				else
					sendMail(question, "");
				
				dialog.dismiss();
			}
	    });
	    
	    cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					dialog.dismiss();
			}	
	    });
	    dialog.show();
    }
	
	private void sendMail(String question, String remark)
    {					
		// The mail body puts the remark first, then a blank line, then the question text.
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@quizgame.example"});
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Speed Trivia - Report Question");
		i.putExtra(android.content.Intent.EXTRA_TEXT, remark + "\n\n" + question);
		
		try {
			// The chooser lets the user pick a mail app; if no activity can take the intent, a
			// short toast is shown instead.
			startActivity(Intent.createChooser(i, "Choose Email Application..."));
		} catch (android.content.ActivityNotFoundException ex) {
		  Toast.makeText(this, 
		    "No Email Client Is Installed On The Device.",
		    Toast.LENGTH_SHORT).show();
		}					
    }
}
