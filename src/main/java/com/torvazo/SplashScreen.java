package com.torvazo;

import DAL.Db;
import DAL.DeleteQuestionsService;
import DAL.QuestionsDataBaseHelper;
import DAL.VersionManager;

import Utilities.UpdateSaxFeedParser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvazo.Bll.JsonParser;
import com.torvazo.Bll.QuestionsManager;
import com.torvazo.DataObjects.AppVersion;
import com.torvazo.DataObjects.DBParams;
import com.torvazo.DataObjects.GameStats;
import com.torvazo.DataObjects.Message;

import java.io.IOException;
import java.util.List;

/**
 * Launcher and main menu. It prepares the question database, preloads level 1 and syncs the
 * version and the questions with the server in the background.
 */
public class SplashScreen extends Activity {

	// UpdateSaxFeedParser fetches through UpdateManager, which calls this service.
	private static final String UPDATE_URL = "http://www.quizservice.example/service1.asmx";

	Typeface latoreg;
	Typeface latobol;

	ProgressBar progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		latoreg = Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobol = Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");

		// The helper is created here with a context, since Db later asks for it with none.
		DBParams.SetDBParams(this);
		try {
			QuestionsDataBaseHelper.getInstance(this).createDataBase();
		} catch (IOException e) {
		}
		((GameStats) getApplication()).UpdateImei(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		QuestionsManager.GetQuestions(1, this);

		progress = (ProgressBar) findViewById(R.id.progress);

		// Plain execute() queues the sync on the serial executor behind the level load, so the
		// two never use the shared database helper at the same time.
		new StartupSyncAsync().execute();

		ImageButton start = (ImageButton) findViewById(R.id.start);
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GameStats) getApplication()).ResetStats();
				Intent game = new Intent(SplashScreen.this, main.class);
				game.putExtra("level", 1);
				game.putExtra("totalPoints", 0);
				startActivity(game);
			}
		});

		ImageButton add = (ImageButton) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashScreen.this, AddQuestion.class));
			}
		});

		ImageButton settings = (ImageButton) findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashScreen.this, PreferencesActivity.class));
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the menu leaves the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks the server's version, adds the new questions and removes the deleted ones. Each step
	 * swallows its own failure (no answer, "timeout", "" or an unparseable reply), so the menu
	 * stays as it is.
	 */
	private class StartupSyncAsync extends AsyncTask<Void, Void, AppVersion> {

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected AppVersion doInBackground(Void... voids) {
			AppVersion appVersion = null;
			try {
				appVersion = JsonParser.ParseVersion(VersionManager.GetTorvaZoAndroidAppMetaData());
			} catch (Exception e) {
			}

			try {
				int lastQuestionId = new Db().GetLastQuestionId();
				List<Message> list = new UpdateSaxFeedParser(UPDATE_URL).parse(lastQuestionId, DBParams.dbLang);
				if (!list.isEmpty()) {
					new Db().updateNewQuestions(list, lastQuestionId);
				}
			} catch (Exception e) {
			}

			try {
				new Db().DeleteQuestions(DeleteQuestionsService.GetQuestionsToDelete());
			} catch (Exception e) {
			}
			return appVersion;
		}

		@Override
		protected void onPostExecute(AppVersion appVersion) {
			progress.setVisibility(View.GONE);

			// Level 1 is loaded again so it draws from the updated table.
			QuestionsManager.GetQuestions(1, SplashScreen.this);

			try {
				String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				if (appVersion != null && !appVersion.AppVersion.equals(version) && !isFinishing()) {
					ShowUpgradePopup(appVersion);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * OK opens the store page. Cancel closes the popup, or the app when the upgrade is forced.
	 */
	private void ShowUpgradePopup(final AppVersion appVersion) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ok_cancel_popup);
		dialog.setCanceledOnTouchOutside(false);

		TextView headerText = (TextView) dialog.findViewById(R.id.headerPopupText);
		headerText.setTypeface(latobol);
		headerText.setText(getResources().getString(R.string.upgrade_title));
		headerText.setGravity(Gravity.CENTER_HORIZONTAL);

		TextView messageText = (TextView) dialog.findViewById(R.id.messagetext);
		messageText.setTypeface(latoreg);
		if (appVersion.ForceUpgrade) {
			messageText.setText(getResources().getString(R.string.force_upgrade_message));
		} else {
			messageText.setText(appVersion.AppMessage);
		}

		ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.marketLink))));
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (appVersion.ForceUpgrade) {
					finish();
				}
			}
		});

		dialog.show();
	}
}
