/*
 * Opens the InternalBrowser, Wikipedia and Youtube screens with a "link" extra and checks the
 * address each screen's WebView loads, whether the ad view shows, and that back or close finishes
 * the screen. A custom WebView shadow records whether any loadUrl call ran away from the main
 * looper. open clears that record before it builds the screen, and page waits for a load and then
 * asserts the record stayed false, so each screen must be opened with open before page reads it.
 */
package com.torvazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserTest.UiThreadWebView.class)
public class BrowserTest {

	/** Notes a page load off the UI thread, which a device refuses. */
	@Implements(WebView.class)
	public static class UiThreadWebView extends ShadowWebView {
		/**
		 * The flag is written by whichever thread calls loadUrl and read by the test thread, so
		 * volatile makes the write visible. The |= keeps it true once any load has gone off the
		 * main looper.
		 */
		static volatile boolean loadedOffUiThread;

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// Looper.myLooper() is null on a thread without a looper, and that also counts as off
			// the UI thread.
			loadedOffUiThread |= Looper.myLooper() != Looper.getMainLooper();
			super.loadUrl(url);
		}
	}

	<T extends Activity> T open(Class<T> screen, String link) {
		UiThreadWebView.loadedOffUiThread = false;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("link", link);
		// setup() takes the activity through create, start and resume, so the screen has started
		// its load by the time it returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The page that the screen's WebView loaded, on the UI thread, once its loading task has run. */
	String page(Activity screen, int webViewId) throws InterruptedException {
		WebView web = (WebView) screen.findViewById(webViewId);
		// The load can come from a task rather than from onCreate, so the condition is polled
		// until some URL has been loaded.
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertFalse(UiThreadWebView.loadedOffUiThread);
		return shadowOf(web).getLastLoadedUrl();
	}

	boolean back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back counts as handled when the screen is finishing after the key-down event.
		return screen.isFinishing();
	}

	@Test
	public void internalBrowserLoadsItsLink() throws Exception {
		InternalBrowser browser = open(InternalBrowser.class, "http://en.m.wikipedia.org/wiki/Paris");
		assertEquals("http://en.m.wikipedia.org/wiki/Paris", page(browser, R.id.browser));
		assertEquals(View.VISIBLE, browser.findViewById(R.id.adView).getVisibility());
		browser.findViewById(R.id.closeBrowser).performClick();
		assertTrue(browser.isFinishing());

		browser = open(InternalBrowser.class, "http://m.youtube.com/watch?v=abc");
		assertEquals(View.GONE, browser.findViewById(R.id.adView).getVisibility());
		assertTrue(back(browser));
	}

	@Test
	public void wikipediaLoadsArticleOrAddress() throws Exception {
		Wikipedia wiki = open(Wikipedia.class, "Paris");
		assertEquals("http://en.m.wikipedia.org/wiki/Paris", page(wiki, R.id.wiki));
		assertTrue(back(wiki));

		wiki = open(Wikipedia.class, "http://fr.m.wikipedia.org/wiki/Lyon");
		assertEquals("http://fr.m.wikipedia.org/wiki/Lyon", page(wiki, R.id.wiki));
	}

	@Test
	public void youtubeLoadsTheVideo() throws Exception {
		Youtube youtube = open(Youtube.class, "dQw4w9WgXcQ");
		// A bare video id is placed after watch?v= on the mobile site.
		assertEquals("http://m.youtube.com/watch?v=dQw4w9WgXcQ", page(youtube, R.id.wiki));
		assertTrue(back(youtube));
	}
}
