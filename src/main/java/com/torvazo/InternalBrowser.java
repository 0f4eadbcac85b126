/*
 * Opens the URL passed as the "link" intent extra in a full-screen WebView with JavaScript and
 * plugins on, and hides the ad view when the URL contains "youtube". loadUrl installs a
 * WebViewClient that keeps followed links in the same view. That client shows or hides the
 * progress bar and sets isLoading as pages start, finish or fail. The close button pauses the
 * WebView and finishes. The back key stops any loading, clears and destroys the WebView, then
 * finishes, with the same slide animation.
 */
package com.torvazo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;

public class InternalBrowser extends Activity {


	WebView webview = null;
	/**
	 * Set true only when a link is followed inside the page, and false when a page finishes or
	 * fails; the first load of url never sets it.
	 */
	boolean isLoading;
    String url = "";
	ProgressBar progress;
	RelativeLayout internalBrowser;
	
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_internal_browser);
    		
    	internalBrowser = (RelativeLayout) findViewById(R.id.internal_browser_layout);
    	progress = (ProgressBar) findViewById(R.id.progress_bar);
    	ImageView closeBrowser = (ImageView) findViewById(R.id.closeBrowser);
    	webview = (WebView) findViewById(R.id.browser);  
    	// The starting intent must carry extras with a "link" string, because the next line
    	// dereferences it.
    	url = getIntent().getExtras().getString("link");
    	
    	if (url.toLowerCase().indexOf("youtube")>-1){
    		
    		findViewById(R.id.adView).setVisibility(View.GONE);
    	}
    	
    	closeBrowser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		    	try {
			        // onPause is looked up by name and invoked reflectively, so a missing method
			        // ends in a caught exception rather than a direct call. Each failure is only
			        // printed, and the activity still finishes.
			        Class.forName("android.webkit.WebView").getMethod("onPause", null).invoke(webview, (Object[]) null);
			    } catch(IllegalArgumentException e) {
			    	e.printStackTrace();
			    } catch(IllegalAccessException e) {
			    	e.printStackTrace();
			    } catch(InvocationTargetException e) {
			    	e.printStackTrace();
			    } catch(NoSuchMethodException e) {
			    	e.printStackTrace();
			    } catch(ClassNotFoundException e) {
			    	e.printStackTrace();
			    }
				
				finish();
				overridePendingTransition(R.anim.stay, R.anim.slide_up_out);
			}
		});
		
    	loadUrl();
    }
	
	private void loadUrl() {
	
		// Shown here and hidden again in onPageFinished or onReceivedError.
		progress.setVisibility(View.VISIBLE);
		webview.setWebChromeClient(new WebChromeClient());
		// Platforms before FROYO use setPluginsEnabled; later ones use setPluginState ON.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			webview.getSettings().setPluginsEnabled(true);
		}
		else
		{
		    webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		}	
         
        WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
       
        webview.setWebViewClient(new WebViewClient()		
        {
         
         // Loading url itself and returning true keeps every clicked link in this WebView rather
         // than handing it elsewhere.
         public boolean shouldOverrideUrlLoading(WebView wView, String url)
         {
          progress.setVisibility(View.VISIBLE);
          webview.loadUrl(url);
          isLoading = true;
          return true;
         }

         @Override
         public void onPageStarted(WebView view, String url, Bitmap favicon) {
          progress.setVisibility(View.VISIBLE);
         }

         @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
          progress.setVisibility(View.GONE);
          isLoading = false;
         }

         @Override
         public void onPageFinished(WebView view, String url) {
             progress.setVisibility(View.GONE);
             isLoading = false;
         }
        });
        
        webview.loadUrl(url);
    }

	@Override
	public void onStart()
	{
	  super.onStart();
	}

	@Override
	public void onStop()
	{
	  super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			try{
				
				// Teardown order: stop loading, clear cache and view, free memory, detach from the
				// layout, then destroy. Any exception is ignored, so the activity still closes.
				if(webview != null)
      	    	{
					    if(isLoading == true)
					    	webview.stopLoading();
					    
						// destroy the old view 
			    		webview.clearCache(true);
			    		webview.clearView();
			    		webview.freeMemory();
			    		if(internalBrowser != null )
			    		{
			    			internalBrowser.removeView(webview);
			    			webview.removeAllViews();
			    		}
			    		webview.destroy();
      	    	}
      	    	
			}
			catch(Exception ex)
			{
				//ignore
			}
			
			try 
			{
			    // For youtube links the same reflective onPause call runs here as well; its
			    // failures are printed or ignored.
			    if(url.toLowerCase().indexOf("youtube")>-1)
			    	Class.forName("android.webkit.WebView").getMethod("onPause", null).invoke(webview, (Object[]) null);
			} 
			catch(IllegalArgumentException e) {
				e.printStackTrace();
			} 
			catch(IllegalAccessException e) {
				e.printStackTrace();
			} 
			catch(InvocationTargetException e) {
				e.printStackTrace();
			} 
			catch(NoSuchMethodException e) {
				e.printStackTrace();
			} 
			catch(ClassNotFoundException e) {
				e.printStackTrace();
			}
			catch(Exception e) {
				//ignore
			}
			
			
			
			finish(); // close the activity
			overridePendingTransition(R.anim.stay, R.anim.slide_up_out);
			ret = true;
		}
		else
		{
			// Keys other than back get the default Activity handling.
			ret =  super.onKeyDown(keyCode, event);
		}
	
		return ret;
	}


}
