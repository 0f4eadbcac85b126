/*
 * Shows a YouTube watch page in a WebView, with the "link" intent extra appended as the video id
 * to the mobile watch URL. onCreate runs LoadYoutubeAsync, which shows a MyProgressDialog and
 * posts the WebView setup to the UI thread. The WebViewClient then keeps navigation inside the
 * view and shows or dismisses the shared dialog as pages start, finish or fail. The first Back
 * press finishes the activity.
 */
package com.torvazo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Youtube extends Activity {

	WebView youTubeWebview;
	MyProgressDialog dialog = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The wikipedia layout is reused, so the WebView is looked up by R.id.wiki.
		setContentView(R.layout.wikipedia);

		LoadYoutubeAsync loadYoutubeAsync = new LoadYoutubeAsync();
		// Plain execute() runs this task on the default AsyncTask executor, which is shared with
		// other tasks.
		loadYoutubeAsync.execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// When Back finishes the activity, res stays false; other keys, and repeated Back events,
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	/**
	 * AsyncTask to load the requested YouTube video page
	 */
	private class LoadYoutubeAsync extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			dialog = MyProgressDialog.show(Youtube.this, null, null);
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			String res = "false";
			// The WebView may only be used on the UI thread; a failure there closes the dialog.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						WebView webView = (WebView) findViewById(R.id.wiki);
						webView.getSettings().setJavaScriptEnabled(true);
						// Turns plugins on for this WebView, in addition to the JavaScript enabled
						// above.
						webView.getSettings().setPluginState(WebSettings.PluginState.ON);
						String value = getIntent().getExtras().getString("link");
						webView.loadUrl("http://m.youtube.com/watch?v=" + value);

						webView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}

							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								// A new dialog is shown only when one exists but is hidden; the
								// null check skips this case before onPreExecute has run.
								if (dialog != null && !dialog.isShowing()) {
									dialog = MyProgressDialog.show(Youtube.this, null, null);
								}
							}

							@Override
							public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}

							@Override
							public void onPageFinished(WebView view, String url) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});

					} catch (Exception e) {
						// A missing "link" extra or a missing view ends up here, and only the
						// dialog is closed.
						dialog.dismiss();
					}
				}
			});
			res = "true";

			return res;
		}

		@Override
		protected void onPostExecute(String url) {

		}
	}

}
