package com.torvazo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	<T extends Activity> T open(Class<T> screen, String link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("link", link);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The page that the screen's WebView loaded, once its loading task has run. */
	String page(Activity screen, int webViewId) throws InterruptedException {
		WebView web = (WebView) screen.findViewById(webViewId);
		TestSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	boolean back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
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
		assertEquals("http://m.youtube.com/watch?v=dQw4w9WgXcQ", page(youtube, R.id.wiki));
		assertTrue(back(youtube));
	}
}
