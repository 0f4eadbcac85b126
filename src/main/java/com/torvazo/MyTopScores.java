/*
 * Shows the local top-30 score list and can post the player's score to the Facebook feed. onCreate
 * fills the list from the TOP_SCORES table, then takes level, points and referrer from the
 * launching intent. PostScoreToFbAsync creates the Facebook client and reads a saved token from
 * the default shared preferences. If the token is empty it goes through fbAuthAndPost, which saves
 * the new token and calls updateStatus; otherwise it posts straight away. An OAuthException reply
 * triggers one re-authorization and a repost.
 */
package com.torvazo;

import DAL.DataBaseHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.torvazo.Bll.QuestionsManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The facebook field is created only in PostScoreToFbAsync.doInBackground, and onActivityResult,
 * fbAuthAndPost and updateStatus all use it, so the task must run before them.
 */
public class MyTopScores extends Activity {

	private final static String APP_ID = "YOUR_FACEBOOK_APP_ID"; 
	
	// Instance variables
	private Facebook facebook;
	
	

    /**
     * Permission list passed to Facebook.authorize so the granted token can write to the user's
     * feed.
     */
    private static final String[] PERMISSIONS =
    	new String[] {"publish_stream"};
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	private String messageToPost;
	
	private String mFacebookToken; //Access Token
	
    
    /**
     * Defaults that onCreate overwrites from the intent extras; points is the value shown in the
     * posted headline.
     */
    Integer points = 0;
    Integer level = 1;
    String referrer = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytopscores);
        // The list is loaded before the extras are read, so it does not depend on the level or
        // points passed in.
        getLocalTopScores();
       
        Bundle extraData = getIntent().getExtras();
        level = extraData.getInt("level");
        points = extraData.getInt("points");
        referrer = extraData.getString("referrer");
        Log.i("post","On Create Points"+points);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result of the login activity started by facebook.authorize back to the SDK,
        // so the DialogListener in fbAuthAndPost gets its callback.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    
    // Stores the Facebook access token in the shared preferences
    private void saveFBToken(String token, long tokenExpires) {
    	
    	// Only the token string is stored, under "FacebookToken", the key PostScoreToFbAsync
    	// reads; tokenExpires is not persisted.
    	SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(this);
    	
    	prefs.edit().putString("FacebookToken", token).commit();
    	
     }
    
    
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
    /**
     * Counts re-authorizations in updateStatus. It is never reset, so each activity instance
     * retries authorization at most once.
     */
    private int mAuthAttempts = 0;
    
    public  void fbAuthAndPost( final String message) {				
		Log.i("post","fbAuthAndPost");
				// Success saves the token and posts using the token from the returned bundle's
				// "access_token" entry; error, dialog error and cancel are only logged, so nothing
				// is posted.
				facebook.authorize(this, PERMISSIONS,new Facebook.DialogListener() {
		            @Override
		            public void onComplete(Bundle values) {
		            	
		            	Log.i("post", "Facebook.authorize Complete: ");
		            	Log.i("post", "Expires: " + String.valueOf(facebook.getAccessExpires()));	
		            	Log.i("post", "New Token received");	
		            	
		            	saveFBToken(facebook.getAccessToken(), facebook.getAccessExpires());
		            	
		            	updateStatus(values.getString(TOKEN),message);
		            }
		
		            @Override
		            public void onFacebookError(FacebookError error) {
		            	Log.i("post","Facebook.authorize Error: " + error.toString());	            	
		            }
		
		            @Override
		            public void onError(DialogError e) {
		            	Log.i("post","Facebook.authorize DialogError: " + e.toString());	
		            }

					@Override
					public void onCancel() {
						Log.i("post","Facebook authorization canceled");	
					}       
		        });
				
	}      
    
    

    /**
     * Posts a feed story to me/feed. The headline is built from the points field, and message is
     * only forwarded to fbAuthAndPost on a retry.
     */
    public void updateStatus(String accessToken, String message)
    {
    	
    	
        try {
        	
        	// The action link is sent as a JSON string in the "actions" parameter; a JSONException
        	// here just leaves it partly filled.
        	JSONObject actions = new JSONObject ();
        	try {
				actions.put("name", "Get Speed Trivia");
				actions.put("link", "http://www.quizapp.example");
			} catch (JSONException e) {
				e.printStackTrace();
			}

        	
            Bundle parameters = new Bundle();

            parameters.putString("picture","http://www.imagehost.example/images/owl.png");
            parameters.putString("caption","Trivia Game For Android.<center></center>To download search \"speed trivia\" in the Android Market or click the link.");
            parameters.putString("link","http://www.quizapp.example");
            parameters.putString("name", "Just Scored " + points + " Points on Speed Trivia!");
            parameters.putString("href", "http://www.quizapp.example");
            parameters.putString("actions", actions.toString());
            parameters.putString("access_token", accessToken);
            
            Log.i("post","params: "+parameters.keySet());
            
            String response = facebook.request("me/feed", parameters, "POST");

            Log.i("post"," UPDATE RESPONSE " + response);
            
            // A reply containing "OAuthException" means the token was rejected. On the first
            // failure it re-authorizes and reposts through fbAuthAndPost; later failures are
            // ignored.
            if ( response.indexOf("OAuthException")>-1 )
            {
            	if (mAuthAttempts == 0)
            	{
            		mAuthAttempts++;
            		fbAuthAndPost(message);
            	}
            }
            
                        
        } catch (MalformedURLException e) {
            Log.i("post","  MALFORMED URL " + e.getMessage());
        } catch (IOException e) {
            Log.i("post"," IOException " + e.getMessage());
        }
        
        String s = facebook.getAccessToken() + "\n";
          s += facebook.getAccessExpires() + "\n";
          s += "Now:" + System.currentTimeMillis() + "\n";
          
    }
    
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Only the first back event goes to the splash screen; held-key repeats fall through to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
        	QuestionsManager.GetQuestions(1, this);
    		Intent splashScreen = new Intent(this, com.torvazo.SplashScreen.class);
    		// CLEAR_TOP plus SINGLE_TOP reuses an existing SplashScreen and drops the activities
    		// above it, rather than stacking a new copy.
    		splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		splashScreen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(splashScreen);
    		finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

	/**
	 * Runs the token check and the post off the UI thread while a progress dialog is shown. Any
	 * exception is caught and turned into the result "error".
	 */
	private class PostScoreToFbAsync extends AsyncTask<Void, Void, String>
	{
		private ProgressDialog dialog;
	    

		@Override
		protected void onPreExecute() 
		{
		
		// Indeterminate dialog; onPostExecute dismisses it whatever the result.
		dialog = ProgressDialog.show(MyTopScores.this, "Posting to facebook", 
						"Please wait", true);
		}	

		@Override
		protected String doInBackground(Void... voids) 
	    {
			try 
			{
				facebook = new Facebook(APP_ID);
			  
				SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(MyTopScores.this);
		    	mFacebookToken = prefs.getString("FacebookToken", "");
		    	// An empty string is the default when no token was ever saved, and it sends the
		    	// flow through authorization first.
		    	if(mFacebookToken.equals(""))
		    	{
		    		//no token - need to authorize for posting
		    		Log.i("post", "No Token - Session NOT Valid");
		    		fbAuthAndPost(String.valueOf(points));
		    	}
		    	else
		    	{
		    		Log.i("post", "Token found - Try to post");
		    		Log.i("post", "Current points are: " + points);	
		        
		    		updateStatus(mFacebookToken, String.valueOf(points));
		    	}

	        } 
			catch (Exception ex) 
			{
				Log.i("post","error");
				return "error";
	        }
			
			return "";
		}
	    
	    
	    

	    @Override
	    protected void onPostExecute(String result) 
	    {
				dialog.dismiss();
	    }
	    
		 
	}
	
	
	private void getLocalTopScores() {
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		try {
			myDbHelper.createDataBase();

		} catch (IOException ioe) {
		 ioe.printStackTrace();
		}
		
		
		try {
		
		ListView mSchedule = (ListView) findViewById(R.id.SCHEDULE);
		
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		int i = 1;
		// Highest RESULT first, capped at 30 rows.
		String sql="SELECT * FROM TOP_SCORES ORDER BY RESULT DESC LIMIT 30";
		
		Cursor cursor = myDbHelper.openDataBase().rawQuery(sql, null);
		HashMap<String, String> map = new HashMap<String, String>();
		
		while (cursor.moveToNext()) { 
			
			map = new HashMap<String, String>();
			// Column positions 3, 2 and 1 of TOP_SCORES become the keys result, user and rank.
			map.put("result", cursor.getString(3));
			map.put("user", cursor.getString(2));
			map.put("rank", cursor.getString(1));
			mylist.add(map); 
			 i++;
		}
		
		// The key array and the view id array are paired by position: result goes to R.id.user,
		// user to R.id.score, rank to R.id.rank.
		SimpleAdapter scoresAdapter = new SimpleAdapter(this,mylist , R.layout.myrow,
	                    new String[] {"result","user","rank"}, new int[] {R.id.user,R.id.score,R.id.rank});
	                mSchedule.setAdapter(scoresAdapter);
		
		myDbHelper.close();
		
		// With no rows the list stays empty, and the layout background is switched to the
		// no-scores image.
		if (cursor.getCount()<1)
		{
			LinearLayout ll = (LinearLayout) findViewById(R.id.mytopscores);
			ll.setBackgroundResource(R.drawable.notopscores);
		}
		cursor.close();
		}
		catch (SQLException sqle) {
		Log.i("select error: ", sqle.getMessage());
		sqle.printStackTrace();
		}
	}
	
	
}
