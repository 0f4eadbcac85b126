/*
 * Shows the end-of-game screen: the final score and hit rate from the GameStats application
 * object, a list of every question asked with its answer, and a form to submit the score to the
 * online top-score list. On creation a background thread first reads the best stored local score
 * and then records this game's score in the local top_scores table, so maxScore holds the best of
 * earlier games only. The OK button checks the user name and the "country" preference before
 * starting AddTopScoreAsync, which sends the score and, on success, opens TopScoresTabs with
 * level, points and maxScore. Cancel, Back and a successful submit each start TopScoresTabs and
 * then finish this screen.
 */
package com.torvazo;

import DAL.AddTopScore;
import DAL.DataBaseHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvazo.Bll.Bll;
import com.torvazo.Bll.SharedPreferencesManager;
import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.QuestionData;
import com.torvazo.DataObjects.QuestionStatus;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

@SuppressLint("NewApi") public class GameOverPopup extends ListActivity {
	TextView levelEnd;
	Typeface latobla,latoreg,latobol;
	/**
	 * points and level are replaced by the intent extras in onCreate, and both are forwarded to
	 * TopScoresTabs on every exit path.
	 */
	Integer points = 0;
	Integer level = 1;
	/**
	 * Set from the name box when OK is pressed and read later by AddTopScoreAsync on its worker
	 * thread as the submitted name.
	 */
	String inputValue = "";
	String userName = "";
	/**
	 * Written by getMaxScore on the background thread started in onCreate; it stays 0 if that
	 * query fails, and it is sent to TopScoresTabs only after a successful submission.
	 */
	int maxScore = 0;
	String country = "";
	String countrySelected = "";


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gameoverpopup);
		setTitle("Speed Trivia");

		Bundle extraData = getIntent().getExtras();
		// Bundle.getInt gives 0 for a missing key, so absent extras yield level 0 and 0 points;
		// level 0 matches no branch of setLevelEndText.
		level = extraData.getInt("level");
		points = extraData.getInt("points");

		latoreg=Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobla=Typeface.createFromAsset(getAssets(), "fonts/latobla.ttf");
		latobol=Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");

		levelEnd = (TextView) findViewById(R.id.endlevel);
		levelEnd.setTypeface(latobol);
		setLevelEndText(level);
		res = getResources();	

		// Both calls use the local database off the UI thread. The order matters: reading
		// MAX(result) before inserting keeps this game's own score out of maxScore.
		Thread t = new Thread(new Runnable() {
			public void run() {

				getMaxScore();
				insertLocalTopScore(points,level);
			}
		});
		t.start();


		// The same "country" key is read again when OK is pressed, in onResume and inside the
		// task, because a country may be chosen after this point.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		countrySelected = prefs.getString("country", "");

		if (!countrySelected.equals(""))
		{

		}

		TextView levelReachedPop = (TextView) findViewById(R.id.levelreachedpop);
		levelReachedPop.setTypeface(latoreg);		
		TextView correctAnsPop = (TextView) findViewById(R.id.correctanstextpop);	
		correctAnsPop.setTypeface(latoreg);

		// Html.fromHtml renders the font tags, so the label and the score value appear in two
		// colours.
		String totalText = "<font color=#ecf0f1>"+getResources().getString(R.string.totalscoretext)+": </font><font color=#e1c736>"+points+"</font>";
		levelReachedPop.setText(Html.fromHtml(totalText));


		String correctAnswers = String.valueOf(((GameStats) getApplication()).GetCorrectAnswers());
		int wrongAnswers = ((GameStats) getApplication()).GetWrongAnswers();

		// The denominator is correct plus wrong answers, e.g. 7 correct and 3 wrong shows 7/10
		// followed by (70%).
		String text = "<font color=#ecf0f1>Correct Answers: "+ correctAnswers +"/"+ String.valueOf( (((GameStats) getApplication()).GetCorrectAnswers() + wrongAnswers  ))+"</font><font color=#b24e4e>  &nbsp;  " + "("+calculatePercentage()+"%)"+"</font>";
		correctAnsPop.setText(Html.fromHtml(text));






		// The question list from GameStats fills five parallel arrays indexed by question order;
		// the adapter later reads them through the ids stored in RowData.
		questionStatusList = ((GameStats) getApplication()).getQuestionsStatusList();

		int count = 0;
		title = new String[questionStatusList.size()];
		detail = new String[questionStatusList.size()];
		imgid = new Integer[questionStatusList.size()];
		wikiImg = new Integer[questionStatusList.size()];
		youtubeImg = new Integer[questionStatusList.size()];


		for (QuestionStatus question : questionStatusList)
		{
			questionData = question.getQuestionData();
			title[count] = questionData.getText();


			// A correct answer shows the whole answer line in one colour; a wrong one shows the
			// answer text in a contrasting colour, with a correct or error icon to match.
			if (question.getIsCorrect()==true)
			{
				detail[count] = "<font color=#324f5d>Answer: "+questionData.getAns1()+"</font>";
				imgid[count] = R.drawable.correct;
			}
			else
			{
				detail[count] = "<font color=#324f5d>Answer: </font><font color=#ecf0f1>"+questionData.getAns1()+"</font>";
				imgid[count] = R.drawable.error;

			}

			// Every row gets both icons here; getView swaps them for an empty drawable when the
			// question has no link.
			wikiImg[count] = R.drawable.wikipedia;
			youtubeImg[count] = R.drawable.youtube;
			count++;
		}


		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = new Vector<RowData>();
		// Each RowData gets rank i + 1 and uses i for all three image indexes, so row i always
		// points at slot i of imgid, wikiImg and youtubeImg.
		for (int i = 0; i < title.length; i++) {
			try {
				rd = new RowData(i + 1, i, i,i, title[i], detail[i]);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			data.add(rd);
		}

		CustomAdapter adapter = new CustomAdapter(this, R.layout.list, R.id.title,data);
		setListAdapter(adapter);
		getListView().setTextFilterEnabled(true);

		final EditText input = (EditText) findViewById(R.id.username);
		// The name saved by the last OK press with a non-empty name is pre-filled, so a returning
		// player need not type it again.
		userName = prefs.getString("userName", "");

		if (!userName.equals(""))
		{
			input.setText(userName);
		}
		input.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Enter hides the soft keyboard, and returning true consumes the key so it reaches no
				// other handler.
				if(keyCode==KeyEvent.KEYCODE_ENTER){
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
					handled = true; 
				}

				return handled;
			}
		});





		// Opens the country picker; no result comes back through this call, and the choice is read
		// from preferences in onResume and on OK.
		final Button selectCountry = (Button) findViewById(R.id.countrytxt);	
		selectCountry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent showCountryList = new Intent(GameOverPopup.this,CountriesActivity.class);				
				startActivity(showCountryList);
				overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
			}
		});


		ImageButton ok = (ImageButton)findViewById(R.id.ok);
		ImageButton cancel = (ImageButton)findViewById(R.id.cancel);


		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {



				// The preference is read again rather than using the field set in onCreate, so a
				// country picked since then is used.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				String countrySelected = prefs.getString("country", "");



				String value = input.getText().toString();
				inputValue = value;


				// Three outcomes: an empty name shows a validation popup and sends nothing; a name
				// with no country saves the name and asks for a country; a name with a country
				// saves the name and submits.
				if (!value.equals(""))
				{
					SharedPreferencesManager.saveData(GameOverPopup.this,"userName",value);

					if (!countrySelected.equals(""))
					{

						AddTopScoreAsync addTopScoreAsync = new AddTopScoreAsync();
						// From Honeycomb on, execute() runs tasks one at a time on a shared serial
						// executor, so the thread pool is requested explicitly; older releases run
						// execute() in parallel already.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						{
							addTopScoreAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else
						{
							addTopScoreAsync.execute();
						}
					}
					else
					{
						displayNoCountrySelected();
					}
				}
				else
				{
					ShowNoUsernamePopup();
				}
			}
		});


		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Skipping submission leads to TopScoresTabs without the maxScore extra.
				Intent intent = new Intent(GameOverPopup.this,TopScoresTabs.class);				
				intent.putExtra("level", level);
				intent.putExtra("points", points);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Maps levels 1 to 7 to their string resources; any other value leaves the text from the
	 * layout unchanged.
	 */
	private void  setLevelEndText(int level)
	{
		if (level == 1){levelEnd.setText(R.string.level1);}
		else if (level == 2){levelEnd.setText(R.string.level2);}
		else if (level == 3){levelEnd.setText(R.string.level3);}
		else if (level == 4){levelEnd.setText(R.string.level4);}
		else if (level == 5){levelEnd.setText(R.string.level5);}	
		else if (level == 6){levelEnd.setText(R.string.level6);}	
		else if (level == 7){levelEnd.setText(R.string.level7);}	
	}

	@Override
	protected void onResume() {	
		// Runs on first start and after returning from the country picker, so the button shows the
		// country currently stored; an empty value leaves the button text as it is, and any
		// exception here is ignored.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String countrySelected = prefs.getString("country", "");	

		if (!countrySelected.equals(""))
		{
			try
			{
				Button selectCountry = (Button)findViewById(R.id.countrytxt);
				selectCountry.setText(countrySelected);

			}catch(Exception e){}
		}

		super.onResume();	
	}


	//async task to insert top score
	private class AddTopScoreAsync extends AsyncTask<Void, Void, String> {

		/**
		 * Blocks the screen while the score is sent; created in onPreExecute and dismissed in
		 * onPostExecute on both outcomes.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(GameOverPopup.this, null, null);
			// Replaces the dialog content with a bare spinner, since no title or message was
			// given.
			dialog.setContentView(new ProgressBar(GameOverPopup.this));				
		}

		@Override
		protected String doInBackground(Void... params) {

			// Any exception in the block leaves this as "error"; an empty string is the only
			// success signal onPostExecute checks.
			String result = "error";

			try
			{ 
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				countrySelected = prefs.getString("country", "");

				// Submitting with no country, which the cancel button of the country prompt
				// allows, sends "unknown" as both country values.
				if (countrySelected.equals("")){countrySelected = "unknown"; }

				String imei = ((GameStats) getApplication()).GetImei();
				int correct = ((GameStats) getApplication()).GetCorrectAnswers();
				int wrong = ((GameStats) getApplication()).GetWrongAnswers();
				int time = ((GameStats) getApplication()).GetTimeBonus();		

				// The answer counts, points and time bonus are joined with colons, e.g. 8 correct,
				// 2 wrong, 450 points and a bonus of 30 give "8:2:450:30", and that string is
				// passed through Bll.encryptQuestion before sending.
				String score = Bll.encryptQuestion(String.valueOf(correct) + ":" + String.valueOf(wrong) + ":" + String.valueOf(points) + ":" + String.valueOf(time));
				// The country is passed twice: once lowercased with all whitespace removed, e.g.
				// "New Zealand" becomes "newzealand", and once as stored.
				AddTopScore.InsertTopScore(inputValue,score,imei,countrySelected.toLowerCase().replaceAll("\\s+",""),countrySelected);
				result = "";
			}
			catch(Exception e)
			{

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();

			// On failure the dialog closes and the user stays here and may press OK again; on
			// success this screen is replaced by TopScoresTabs, the only path that passes
			// maxScore.
			if (result.equals(""))
			{


				Intent intent = new Intent(GameOverPopup.this,TopScoresTabs.class);				
				intent.putExtra("level", level);
				intent.putExtra("points", points);				
				intent.putExtra("maxScore", maxScore);
				startActivity(intent);
				finish();
			}
		}
	}



	/**
	 * Asks for a country before submitting: OK opens the picker without submitting, so the user
	 * must press OK on the main screen again; cancel submits at once with country "unknown".
	 * Touching outside does not close it.
	 */
	private void displayNoCountrySelected()
	{
		final Dialog dialog = new Dialog(GameOverPopup.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ok_cancel_popup);
		dialog.setCanceledOnTouchOutside(false);

		TextView headerText = (TextView) dialog.findViewById(R.id.headerPopupText); 
		headerText.setTypeface(latobol);
		headerText.setText(getResources().getString(R.string.selectCountry));
		headerText.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView messageText = (TextView) dialog.findViewById(R.id.messagetext); 
		messageText.setTypeface(latoreg);
		messageText.setText(getResources().getString(R.string.selectcountrytext));

		ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);

		ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent showCountryList = new Intent(GameOverPopup.this,CountriesActivity.class);				
				startActivity(showCountryList);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				dialog.dismiss();
				AddTopScoreAsync addTopScoreAsync = new AddTopScoreAsync();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				{
					addTopScoreAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					addTopScoreAsync.execute();
				}
			}
		});

		dialog.show();
	}



	/**
	 * Binds each RowData to a listquestion row, reusing recycled views through a ViewHolder kept
	 * in the view tag.
	 */
	class CustomAdapter extends ArrayAdapter<RowData> {

		public CustomAdapter(Context context, int resource,
				int textViewResourceId, List<RowData> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			RowData rowData = getItem(position);

			ViewHolder holder = null;
			TextView title = null;
			TextView detail = null;
			ImageView image = null;

			ImageView wiki = null;
			ImageView youtube = null;
			ImageView report = null;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listquestion, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);


			}
			// Read back from the tag for both new and recycled rows, so the holder always belongs
			// to convertView.
			holder = (ViewHolder) convertView.getTag();
			title = holder.gettitle();


			String lastChar = rowData.mTitle.substring(rowData.mTitle.length() - 1);

			// Titles ending in "." or ":" or containing "Complete" are shown as they are; any
			// other gets a question mark, e.g. "Capital of France" becomes "Capital of France?".
			if (lastChar.equals(".") || lastChar.equals(":") || rowData.mTitle.indexOf("Complete") >= 0)
			{
				title.setText(rowData.mTitle);
			}
			else
			{
				//add a ? char
				title.setText(rowData.mTitle+"?");
			}



			detail = holder.getdetail();
			detail.setText(Html.fromHtml(rowData.mDetail));

			image = holder.getImage();
			// mId, wikiId and youtubeId all equal the row index, so each lookup reads the slot for
			// this position.
			image.setImageResource(imgid[rowData.mId]);

			wiki = holder.getWikiImage();
			// Setting the icon on every bind undoes an empty drawable left by an earlier question
			// in a recycled row.
			wiki.setImageResource(wikiImg[rowData.wikiId]);

			report = holder.getReportImage();

			// The click listeners below capture position and look the question up again when
			// clicked, so each icon opens the links of its own row.
			QuestionStatus q = questionStatusList.get(position);
			QuestionData qd = q.getQuestionData();



			if (qd.getWikilink()!=null && qd.getWikilink().length()>0)
			{
				wiki.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						QuestionStatus q = questionStatusList.get(position);
						QuestionData qd = q.getQuestionData();

						if (isNetworkAvailable())
						{
							Intent internalBrowser = new Intent(GameOverPopup.this, InternalBrowser.class);
							// Links without "http" get the base from Bll.GetWikiLink prefixed; others
							// are used as is.
							if (qd.getWikilink().indexOf("http")<0)
							{
								internalBrowser.putExtra("link", Bll.GetWikiLink(GameOverPopup.this)+qd.getWikilink());
							}
							else
							{
								internalBrowser.putExtra("link", qd.getWikilink());
							}

							startActivity(internalBrowser);
							overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
						}
						else
						{
							showNoConnectionDialog(); 
						}	                
					}
				});
			}
			else
			{
				// Without a link the icon is swapped for the empty drawable. This is the same view
				// the holder returns for the wiki icon; a reused row loses its old listener.
				ImageView empty = (ImageView) convertView.findViewById(R.id.wikiimg);
				empty.setImageResource(R.drawable.empty);
				empty.setOnClickListener(null);
			}


			youtube = holder.getYoutubeImage();
			// The YouTube icon is likewise reset on every bind before the link check decides
			// whether to blank it.
			youtube.setImageResource(youtubeImg[(rowData.youtubeId)]);
			Log.i("flow","youtube get view");

			if (qd.getYoutube()!=null && qd.getYoutube().length()>0)
			{
				Log.i("Set YOUTUBE","Set YOUTUBE");
				youtube.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						QuestionStatus q = questionStatusList.get(position);
						QuestionData qd = q.getQuestionData();
						Log.e("youtube click~~~~~~~","============================");

						if (isNetworkAvailable())
						{
							// Above Gingerbread MR1 the mobile watch page opens in
							// InternalBrowser; on older releases an ACTION_VIEW intent lets the
							// system choose an app for the standard watch URL.
							if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
							{
								Intent internalBrowser = new Intent(GameOverPopup.this, InternalBrowser.class);									
								internalBrowser.putExtra("link", "http://m.youtube.com/watch?v="+qd.getYoutube());
								startActivity(internalBrowser);
								overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
							}
							else
							{
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+qd.getYoutube())));

							}

						}
						else
						{
							showNoConnectionDialog();
						}
					}

				});
			}
			else
			{
				ImageView empty = (ImageView) convertView.findViewById(R.id.youtube);
				empty.setImageResource(R.drawable.empty);
				empty.setOnClickListener(null);
			}



			// The report listener is set on every bind, since any question can be reported.
			report.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					QuestionStatus q = questionStatusList.get(position);
					QuestionData qd = q.getQuestionData();
					ShowReportPopup("The question is: "+qd.getText());		                
				}
			});



			return convertView;
		}

		/**
		 * Finds each child view on first access and caches it, so later binds of the same recycled
		 * row skip findViewById.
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
				if (null == title) {
					title = (TextView) mRow.findViewById(R.id.title);
				}
				return title;
			}

			public TextView getdetail() {
				if (null == detail) {
					detail = (TextView) mRow.findViewById(R.id.detail);
				}
				return detail;
			}

			public ImageView getImage() {
				if (null == image) {
					image = (ImageView) mRow.findViewById(R.id.img);
				}
				return image;
			}

			public ImageView getWikiImage() {
				if (null == wiki) {
					wiki = (ImageView) mRow.findViewById(R.id.wikiimg);
				}
				return wiki;
			}

			public ImageView getYoutubeImage() {
				if (null == youtube) {
					youtube = (ImageView) mRow.findViewById(R.id.youtube);
				}
				return youtube;
			}

			public ImageView getReportImage() {
				if (null == report) {
					report = (ImageView) mRow.findViewById(R.id.report);
				}
				return report;
			}

		}
	}





	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {		
	}

	/**
	 * Row model for the adapter; rank is one-based and the three ids index the image arrays built
	 * in onCreate.
	 */
	class RowData {
		protected int mRank;
		protected int mId;
		protected int wikiId;
		protected int youtubeId;
		protected String mTitle;
		protected String mDetail;

		RowData(int rank, int id, int wiki,int youtube, String title, String detail) {
			mRank = rank;
			mId = id;
			wikiId = wiki;
			youtubeId = youtube;
			mTitle = title;
			mDetail = detail;
		}

		@Override
		public String toString() {
			return mRank + " " + mId + " " + wikiId + " " + youtubeId + " " + mTitle + " " + mDetail;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		// Back goes to TopScoresTabs with level and points instead of returning to the game, and
		// consumes the key.
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent(GameOverPopup.this,TopScoresTabs.class);			
			intent.putExtra("level", level);
			intent.putExtra("points", points);
			startActivity(intent);
			finish();				
			retValue = true;
		}
		else
		{
			retValue = super.onKeyDown(keyCode, event); 
		}

		return  retValue;
	}


	private LayoutInflater mInflater;
	private Vector<RowData> data;
	RowData rd;
	String[] title;
	String[] detail;
	Integer[] imgid;
	QuestionData questionData;
	Resources res;
	List<QuestionStatus> questionStatusList;
	Integer[] wikiImg;
	Integer[] youtubeImg;

	/**
	 * Report dialog: OK hands the question text and the typed remark to sendMail and closes;
	 * cancel only closes.
	 */
	private void ShowReportPopup(final String question)
	{
		final Dialog dialog = new Dialog(GameOverPopup.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reportpopup);



		TextView header = (TextView) dialog.findViewById(R.id.reportheader);
		header.setTypeface(latobol);
		TextView reportText = (TextView) dialog.findViewById(R.id.reporttext);

		// The report text keeps its layout typeface when DBParams.dbLang is "ro"; other languages
		// get the regular font.
		if(!DBParams.dbLang.equals("ro"))
		{
			reportText.setTypeface(latoreg);
		}



		final EditText input = (EditText) dialog.findViewById(R.id.remark);
		ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);


		ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// getText is checked for null so sendMail always receives a string, an empty
				// remark in that case.
				if (input.getText()!= null)
				{
					sendMail(question, input.getText().toString());
				}
				else
				{
					sendMail(question, "");
				}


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


	/**
	 * Shown when OK is pressed with an empty name; it must be closed with its button because
	 * outside touches are ignored.
	 */
	private void ShowNoUsernamePopup()
	{
		final Dialog dialog = new Dialog(GameOverPopup.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.ok_popup);

		TextView headerText = (TextView) dialog.findViewById(R.id.headerPopupText); 
		headerText.setTypeface(latobol);
		headerText.setText(getResources().getString(R.string.oops));
		headerText.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView messageText = (TextView) dialog.findViewById(R.id.messagetext); 
		messageText.setTypeface(latoreg);
		messageText.setText(getResources().getString(R.string.usernamevalidation));

		ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);

		ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Shown by the Wikipedia and YouTube icons when isNetworkAvailable returns false; like the
	 * other popups it closes only through its button.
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
		boolean isAvailable = false;

		try
		{
			ConnectivityManager cm = null; 
			cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
			NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Any non-null active network counts, even one not yet connected, as does a connected
			// Wi-Fi network; if a service call throws, the result stays false.
			if (activeNetInfo!= null || (mWifi != null && mWifi.isConnected()))
			{
				isAvailable = true;
			}
		}
		catch(Exception e)
		{			

		}

		return isAvailable;
	}


	/**
	 * Share of correct answers, cut toward zero: 2 correct of 3 gives 66.66 and returns 66. With
	 * no answers at all, 0.0/0.0 is NaN, and casting NaN to int yields 0.
	 */
	private int calculatePercentage() {
		int wrong = ((GameStats) getApplication()).GetWrongAnswers();
		int correct = ((GameStats) getApplication()).GetCorrectAnswers();
		int total = (wrong + correct);
		double calc = ((double)correct/(double)total)*100;
		return (int)calc;
	}








	/**
	 * Builds a plain-text send intent to the address in EXTRA_EMAIL; the body is the remark, a
	 * blank line, then the question. The chooser lets the user pick a mail app, and a toast
	 * appears if none can handle it.
	 */
	private void sendMail(String question, String remark)
	{

		Intent i = new Intent(Intent.ACTION_SEND);

		i.setType("text/plain");

		i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@quizapp.example" });

		i.putExtra(Intent.EXTRA_SUBJECT, "Speed Trivia - Report Question");		

		i.putExtra(Intent.EXTRA_TEXT, remark+"\n\n"+question);
		try {		    
			startActivity(Intent.createChooser(i, "Choose Email Application..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(GameOverPopup.this, 
					"No Email Client Is Installed On The Device.", Toast.LENGTH_SHORT).show();
		}


	}


	/**
	 * Appends one row for this game: the points, today's date as dd-MM-yyyy and the level.
	 * createDataBase runs first so the database exists; an IOException there is only printed and
	 * opening is still tried.
	 */
	private void insertLocalTopScore(Integer result,Integer level)
	{

		SQLiteDatabase db = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();		
		ContentValues cv=new ContentValues();   
		cv.put("result",result);
		cv.put("result_date", dateFormat.format(date));
		// the level is stored in the username column
		cv.put("username", String.valueOf(level));


		DataBaseHelper dbHelper= new DataBaseHelper(this);
		try {
			dbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try
		{
			db= dbHelper.openDataBase();
			// The insert runs in a transaction; insertOrThrow raises on failure, and that error is
			// caught below and printed.
			db.beginTransaction();
			db.insertOrThrow("top_scores", null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();

			dbHelper.close();
		}
		catch(SQLException | android.database.SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the database on every path, including after a failed insert.
			if (db != null) db.close();

		}
	}


	/**
	 * Reads the highest stored result into maxScore and the GameStats maximum. On a database error
	 * GameStats gets 0 and maxScore keeps its previous value.
	 */
	private void getMaxScore()
	{
		Cursor cu = null;
		DataBaseHelper dbHelper= new DataBaseHelper(this);
		try {
			dbHelper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}


		try{
			SQLiteDatabase db = dbHelper.openDataBase();
			// This runs before insertLocalTopScore adds the current game, so its score is not
			// included.
			cu = db.rawQuery("SELECT MAX(result) FROM TOP_SCORES", null);
			cu.moveToFirst();
			int localMaxScore = cu.getInt(0);
			cu.close();
			maxScore = localMaxScore;


			((GameStats) getApplication()).UpdateMaxScore(localMaxScore);
			dbHelper.close();
		}
		catch(SQLException | android.database.SQLException e) {
			((GameStats) getApplication()).UpdateMaxScore(0);
		}	
	}
}
