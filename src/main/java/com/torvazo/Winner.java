/*
 * Ends a game round by reading its results from intent extras, adding them to the application-wide
 * GameStats, and saving the total in the local top_scores table. It then shows the score with a
 * form for a user name and a country. Pressing ok saves the name to preferences and, once a
 * country is stored under "country", starts AddTopScoreAsync. That task builds a colon-separated
 * payload from GameStats, passes it through Bll.encryptQuestion and sends it with
 * AddTopScore.InsertTopScore. With no country stored, a popup offers CountriesActivity or
 * submitting anyway as "unknown". Cancel, Back and a successful submit all call
 * QuestionsManager.GetQuestions(1, ...) and return to SplashScreen.
 */
package com.torvazo;

import DAL.AddTopScore;
import DAL.DataBaseHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torvazo.Bll.Bll;
import com.torvazo.Bll.QuestionsManager;
import com.torvazo.Bll.SharedPreferencesManager;
import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.GameStats;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi") public class Winner extends Activity {

	/**
	 * points is the score from the extras; totalPoints adds the time bonus to it and is the value
	 * shown, stored locally and submitted.
	 */
	Integer points = 0;
	Integer totalPoints = 0;
	Integer level = 1;
	/**
	 * Set by the ok handler before AddTopScoreAsync starts, then read on the task's background
	 * thread as the submitted name.
	 */
	String inputValue = "";
	String userName = "";
	String country = "";
	/**
	 * Overwritten in onCreate and again in the background task, where a blank value becomes
	 * "unknown".
	 */
	String countrySelected = "";

	Typeface latoreg;
	Typeface latobla;
	Typeface latobol;

	Resources res;

	GoogleAnalyticsTracker tracker;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.winner);
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-00000000-0", this);
			tracker.trackPageView("/Winner");
			tracker.dispatch();
		} catch (Exception e) {
		}
		Bundle extras = getIntent().getExtras();
		Integer level = extras.getInt("level");
		points = extras.getInt("points");
		Integer wrongAnswers = extras.getInt("wrongAnswers");
		// The key is spelled "corectAnswers" and must match the sender's key exactly;
		// Bundle.getInt returns 0 for a missing key.
		Integer correctAnswers = extras.getInt("corectAnswers");
		long timePassed = extras.getInt("timePassed");

		// Example: points 150 and timePassed 57 give totalPoints 207. GameStats below receives the
		// time bonus 57/10 = 5, because the cast binds first and integer division drops the
		// remainder.
		totalPoints = points + (int) timePassed;

		((GameStats)getApplication()).UpdateCorrectAnswers(correctAnswers);
		((GameStats)getApplication()).UpdateWrongAnswers(wrongAnswers);
		((GameStats)getApplication()).UpdateTimeBonus((int) timePassed/10);
		
		// The local table stores the total, and stores the level in its "username" column.
		insertLocalTopScore(totalPoints, level);

		// The fonts are loaded before any popup can open, because ShowNoUsernamePopup and
		// displayNoCountrySelected use latobol and latoreg.
		latoreg = Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobla = Typeface.createFromAsset(getAssets(), "fonts/latobla.ttf");
		latobol = Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");
		final TextView wellDoneText = (TextView) findViewById(R.id.well_done_text);
		wellDoneText.setTypeface(latobol);

		final TextView winner_text = (TextView) findViewById(R.id.winner_text);
		// When dbLang is "ro", these texts keep the typeface set by the layout.
		if (!DBParams.dbLang.equals("ro")) {
			winner_text.setTypeface(latoreg);
		}

		final TextView submitResult = (TextView) findViewById(R.id.submit_result);
		if (!DBParams.dbLang.equals("ro")) {
			submitResult.setTypeface(latobol);
		}

		final TextView pointText = (TextView) findViewById(R.id.totalpointstextpop);
		if (!DBParams.dbLang.equals("ro")) {
			pointText.setTypeface(latobol);
		}

		// Html.fromHtml colours the label and the number separately, and &nbsp; keeps a space
		// between them.
		pointText.setText(Html.fromHtml("<font color=#ecf0f1>" + getResources().getString(R.string.your_score) + "&nbsp;</font>"
				+ "<font color=#e1c736>" + totalPoints + "</font>"));

		Button countryTxt = (Button) findViewById(R.id.countrytxt);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		res = getResources();

		// An empty string means nothing is stored, so the button keeps the text from its layout.
		countrySelected = settings.getString("country", "");
		if (!countrySelected.equals("")) {
			countryTxt.setText(countrySelected);
		}

		final EditText input = (EditText) findViewById(R.id.username);
		userName = settings.getString("userName", "");
		if (!userName.equals("")) {
			input.setText(userName);
		}
		// onResume rereads "country" whenever this screen returns, so the button shows the choice
		// once it has been stored.
		countryTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Winner.this, CountriesActivity.class);
				startActivity(i);
			}

		});

		final ImageButton ok = (ImageButton) findViewById(R.id.ok);
		final ImageButton cancel = (ImageButton) findViewById(R.id.cancel);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The country is reread on every click rather than taken from the field, because
				// it may have changed in CountriesActivity after onCreate.
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				final String countrySelected = settings.getString("country", "");

				String value = input.getText().toString();
				inputValue = value;
				// Checks run in this order: an empty name shows the name popup; a name without a
				// country saves the name and shows the country popup; a name and a country save
				// the name and submit.
				if (!value.equals("")) {
					SharedPreferencesManager.saveData(Winner.this, "userName", value);
					if (!countrySelected.equals("")) {
						AddTopScoreAsync addTopScoreAsync = new AddTopScoreAsync();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							addTopScoreAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							addTopScoreAsync.execute();
						}
					} else {
						displayNoCountrySelected();
					}
				} else {
					ShowNoUsernamePopup();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP reuses an existing SplashScreen and
				// removes the activities above it instead of stacking a new one.
				QuestionsManager.GetQuestions(1, Winner.this);
				Intent backToMenu = new Intent(Winner.this, SplashScreen.class);
				backToMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				backToMenu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(backToMenu);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;

		// getRepeatCount() == 0 ignores the auto-repeat events from holding Back, so the
		// navigation runs only once; the method returns true to consume the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			QuestionsManager.GetQuestions(1, Winner.this);
			Intent backToMenu = new Intent(Winner.this, SplashScreen.class);
			backToMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			backToMenu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(backToMenu);
			finish();
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	/**
	 * When activity resumes, show the selected country if there is one
	 */

	@Override
	protected void onResume() {
		// Runs each time the activity returns to the foreground, for example after
		// CountriesActivity closes, and updates the button label.
		final TextView countryTxt = (TextView) findViewById(R.id.countrytxt);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String selectedCountry = settings.getString("country", "");
		if (!selectedCountry.equals("")) {
			countryTxt.setText(selectedCountry);
		}
		super.onResume();
	}

	/**
	 * AsyncTask to call service that adds current score to the top scores
	 */
	private class AddTopScoreAsync extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog;

		protected void onPreExecute() {
			// Swapping the content for a ProgressBar makes the dialog show only a spinner.
			dialog = ProgressDialog.show(Winner.this, null, null);
			dialog.setContentView(new ProgressBar(Winner.this));
		}

		@Override
		protected String doInBackground(Void... params) {
			// "error" marks failure and "" marks success. Any exception keeps "error", so
			// onPostExecute only dismisses the dialog and the form stays open for another try.
			String res = "error";
			try {
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				countrySelected = settings.getString("country", "");
				// A blank country reaches this point through the cancel button of
				// displayNoCountrySelected, and is sent as "unknown".
				if (countrySelected.equals("")) {
					countrySelected = "unknown";
				}
				String imei = ((GameStats)Winner.this.getApplication()).GetImei();
				Log.i("topscores", "inputValue: " + inputValue);
				Log.i("topscores", "points: " + points);
				Log.i("topscores", "imei: " + imei);
				Log.i("topscores", "countrySelected: " + countrySelected);
				
				// These are the totals held by GameStats, which already include this round's
				// Update calls from onCreate.
				int correct = ((GameStats)Winner.this.getApplication()).GetCorrectAnswers();
				int wrong = ((GameStats)Winner.this.getApplication()).GetWrongAnswers();
				int time = ((GameStats)Winner.this.getApplication()).GetTimeBonus();
				
				// The payload is correct:wrong:total:timeBonus, e.g. "8:2:155:3".
				String payload = String.valueOf(correct) + ":" + String.valueOf(wrong) + ":" + String.valueOf(totalPoints) + ":" + String.valueOf(time);
				Log.i ("===================================", "===========================");
				Log.i ("===================================", "===========================");
				Log.i ("", "correct:" + String.valueOf(correct) + "wrong:" + String.valueOf(wrong) + "points:" + points );
				Log.i ("===================================", "===========================");
				Log.i ("===================================", "===========================");
				
				String payload_enc = Bll.encryptQuestion(payload);
				
				// The country is sent twice: once lower-cased with all whitespace removed, so "New
				// Zealand" becomes "newzealand", and once exactly as stored.
				AddTopScore.InsertTopScore(inputValue, payload_enc, imei,
						countrySelected.toLowerCase().replaceAll("\\s+", ""), countrySelected);
				res = "";
			} catch (Exception er) {
			}
			return res;
		}

		@Override
		protected void onPostExecute(String res) {
			// The dialog is always dismissed; the screen is left only when the result is "".
			dialog.dismiss();
			if (res.equals("")) {
				QuestionsManager.GetQuestions(1, Winner.this);
				Intent backToMenu = new Intent(Winner.this, SplashScreen.class);
				backToMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				backToMenu.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(backToMenu);
				finish();
			}
		}
	}

	/**
	 * Insert top score on local db
	 */

	private void insertLocalTopScore(Integer points, Integer level) {
		// The date is stored as a dash-separated text of two-digit day, two-digit month and
		// four-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		ContentValues cv = new ContentValues();
		cv.put("result", points);
		cv.put("result_date", sdf.format(date));
		cv.put("username", String.valueOf(level));

		DataBaseHelper helper = new DataBaseHelper(Winner.this);
		try {
			// createDataBase runs before openDataBase. An IOException is only printed, and the
			// open below is still tried.
			helper.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		SQLiteDatabase myDb;
		try {

			myDb = helper.openDataBase();
			myDb.beginTransaction();
			// insertOrThrow raises android.database.SQLException when the insert fails; it is
			// caught below together with java.sql.SQLException.
			myDb.insertOrThrow("top_scores", null, cv);
			myDb.setTransactionSuccessful();
			myDb.endTransaction();
			helper.close();
		} catch (SQLException | android.database.SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A one-button popup; ok only dismisses it, leaving the form as it was.
	 */
	private void ShowNoUsernamePopup() {
		final Dialog dialog;

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.ok_popup);
		final TextView headerText = (TextView) dialog.findViewById(R.id.headerPopupText);
		headerText.setTypeface(latobol);
		headerText.setText(getResources().getString(R.string.oops));
		headerText.setGravity(Gravity.CENTER_HORIZONTAL);

		final TextView messageText = (TextView) dialog.findViewById(R.id.messagetext);
		messageText.setTypeface(latoreg);
		messageText.setText(getResources().getString(R.string.usernamevalidation));

		final ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}

		});

		dialog.show();
	}

	/**
	 * ok closes the popup and opens CountriesActivity. cancel submits straight away, and the
	 * background task then sends the blank country as "unknown".
	 */
	private void displayNoCountrySelected() {
		final Dialog dialog;

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.ok_cancel_popup);
		// Touching outside cannot dismiss the popup, so the user has to pick one of the two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		final TextView headerText = (TextView) dialog.findViewById(R.id.headerPopupText);
		headerText.setTypeface(latobol);
		headerText.setText(getResources().getString(R.string.selectCountry));
		headerText.setGravity(Gravity.CENTER_HORIZONTAL);

		final TextView messageText = (TextView) dialog.findViewById(R.id.messagetext);
		messageText.setTypeface(latoreg);
		messageText.setText(getResources().getString(R.string.selectcountrytext));

		final ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
		final ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(Winner.this, CountriesActivity.class);
				startActivity(i);
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AddTopScoreAsync addTopScoreAsync = new AddTopScoreAsync();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					addTopScoreAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					addTopScoreAsync.execute();
				}
			}

		});

		dialog.show();
	}

}
