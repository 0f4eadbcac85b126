/*
 * Shows a web page in a full-screen WebView, picked from the "link" intent extra, and reports a
 * page view to Google Analytics when the screen opens. onCreate starts LoadWikiAsync. Its
 * onPreExecute shows a MyProgressDialog, and its background step posts all WebView setup back to
 * the UI thread. After that, the WebViewClient shows a fresh dialog when a page starts and the old
 * one is hidden, and dismisses it when a page finishes or fails. The dialog and wikiWebView fields
 * are shared by the activity, the task and the client. Back pauses the WebView and closes the
 * activity with a custom exit animation.
 */
package com.torvazo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.reflect.InvocationTargetException;

public class Wikipedia extends Activity {

	GoogleAnalyticsTracker tracker;

	WebView wikiWebView = null;
	MyProgressDialog dialog = null;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, otherwise Android throws because
		// content has already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wikipedia);
		// Any analytics failure is swallowed, so it cannot stop the page from loading.
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-00000000-0", this);
			tracker.trackPageView("/Wikipedia");
			tracker.dispatch();
		} catch (Exception e1) {
		}

		LoadWikiAsync loadWikiAsync = new LoadWikiAsync();
		// From Honeycomb on, plain execute() runs tasks one after another on a single thread, so
		// the thread pool lets this task start without waiting behind others.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadWikiAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadWikiAsync.execute();
		}
	}

	/**
	 * AsyncTask to load the requested wiki page
	 */
	private class LoadWikiAsync extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			// The dialog is stored in the shared field so the WebViewClient callbacks can later
			// dismiss or replace it.
			dialog = MyProgressDialog.show(Wikipedia.this, null, null);
			dialog.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Once the runnable is posted the result is always "true", and onPostExecute does
			// nothing with it.
			String res = "false";
			// The WebView may only be used on the UI thread; a failure there closes the dialog.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						wikiWebView = (WebView) findViewById(R.id.wiki);
						wikiWebView.getSettings().setJavaScriptEnabled(true);
						// If the intent has no extras or no "link", the exception this raises is
						// caught below and the dialog is dismissed.
						String value = getIntent().getExtras().getString("link");
						// a value containing a dot is treated as a full URL, otherwise as a wiki article name
						if (value.indexOf(".") > -1) {
							wikiWebView.loadUrl(value);
						} else {
							wikiWebView.loadUrl("http://en.m.wikipedia.org/wiki/" + value);
						}

						// shouldOverrideUrlLoading loads each clicked URL in this same view and
						// returns true, so links stay inside the WebView rather than opening
						// elsewhere.
						wikiWebView.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}

							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								// A new dialog is shown only when one exists but is hidden, for
								// example after the previous page finished; the null check skips
								// this case before onPreExecute has run.
								if (dialog != null && !dialog.isShowing()) {
									dialog = MyProgressDialog.show(Wikipedia.this, null, null);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Back is consumed here by returning true, so the default Back handling never runs; every
		// other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// call WebView.onPause() through reflection
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", (Class[]) null)
						.invoke(wikiWebView, (Object[]) null);

			} catch (IllegalArgumentException e) {
				// Each reflection failure only prints its stack trace, so the activity still
				// finishes.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			this.finish();
			// Called straight after finish() so that R.anim.stay and R.anim.slide_up_out replace
			// the default exit transition.
			overridePendingTransition(R.anim.stay, R.anim.slide_up_out);
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

}
