/*
 * Collects a quiz question and four answers, checks connectivity and that every field is filled,
 * then sends them off the UI thread through AddNewQuestion.InsertNewQuestion along with a language
 * code taken from the device locale. The add-button handler binds the EditText fields and copies
 * their text into string fields, and the background task sends those copies. The task's result
 * string picks the popup: "timeout" gives the retry popup, "validation" the validation popup, and
 * anything else the thank-you popup. Pressing back calls QuestionsManager.GetQuestions and closes
 * the screen.
 */
package com.torvazo;

import DAL.AddNewQuestion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvazo.Bll.QuestionsManager;
import com.torvazo.DataObjects.DBParams;

import java.util.Locale;

public class AddQuestion extends Activity {
	
	/**
	 * Loaded from assets in onCreate; the popups use latobol for headers and latoreg for messages.
	 */
	Typeface latobla;
	Typeface latoreg;
	Typeface latobol;
	
	/**
	 * These stay null until the first add-button click binds them, and validateQuestions and the
	 * clear handlers in the thank-you popups dereference them, so those paths depend on that click
	 * having happened.
	 */
	EditText question;
	EditText ans1;
	EditText ans2;
	EditText ans3;
	EditText ans4;
	
	
	/**
	 * Snapshot of the field text, taken on each click; the background task sends these copies
	 * rather than re-reading the views.
	 */
	String questionTxt = "";
	String ans1Txt = "";
	String ans2Txt = "";
	String ans3Txt = "";
	String ans4Txt = "";
	
	String correctTxt = "";
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addquestion);

		latoreg = Typeface.createFromAsset(this.getAssets(),"fonts/latoreg.ttf");
		latobla = Typeface.createFromAsset(this.getAssets(),"fonts/latobla.ttf");
		latobol = Typeface.createFromAsset(this.getAssets(),"fonts/latobol.ttf");
		
		TextView headerText = (TextView)findViewById(R.id.addQuestionTitle);
		headerText.setTypeface(latobol);
		
		// Only warns here and does not block the form; the click handler checks again before
		// sending.
		if(!isNetworkAvailable())
		{
			showNoConnectionDialog();
		}
		
		
		//Add question button click
		ImageButton addQuestion = (ImageButton) findViewById(R.id.addquestion);
		addQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Views are looked up again on every click and kept in the fields, so later code
				// reads these same instances.
				question = (EditText) findViewById(R.id.questionText);
				ans1 = (EditText) findViewById(R.id.ans1);
				ans2 = (EditText) findViewById(R.id.ans2);
				ans3 = (EditText) findViewById(R.id.ans3);
				ans4 = (EditText) findViewById(R.id.ans4);
				
			
				questionTxt = question.getText().toString();
				ans1Txt = ans1.getText().toString();
				ans2Txt = ans2.getText().toString();
				ans3Txt = ans3.getText().toString();
				ans4Txt = ans4.getText().toString();
				
				if(!isNetworkAvailable())
				{
					showNoConnectionDialog();
				}
				else
				{
					if(validateQuestions())
					{
						AddQuestionAsync addQuestionAsync = new AddQuestionAsync();
						// From Honeycomb on, plain execute() runs tasks one at a time on a shared
						// serial executor, while THREAD_POOL_EXECUTOR lets this task run alongside
						// other AsyncTasks.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							addQuestionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else{
							addQuestionAsync.execute();
						}
					}
					else
					{
						ShowValidationPopup();
					}
				}
				
			}
		});
	}
	
	private Boolean checkQuestionFields()
	{
		EditText question = (EditText)findViewById(R.id.questionText);
		EditText ans1 = (EditText)findViewById(R.id.ans1);
		EditText ans2 = (EditText)findViewById(R.id.ans2);
		EditText ans3 = (EditText)findViewById(R.id.ans3);
		EditText ans4 = (EditText)findViewById(R.id.ans4);
		
		if(question.getText().equals("") || ans1.getText().equals("") || ans2.getText().equals("") || ans3.getText().equals("") || ans4.getText().equals(""))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Passes only when all five fields hold at least one character; text made only of spaces still
	 * counts as filled, and nothing is trimmed.
	 */
	private Boolean validateQuestions()
	{
		if(!String.valueOf(question.getText()).equals("") && !String.valueOf(ans1.getText()).equals("") && !String.valueOf(ans2.getText()).equals("") && !String.valueOf(ans3.getText()).equals("") && !String.valueOf(ans4.getText()).equals(""))
		{
			Log.i("=================================","======================================");			
			Log.i("question: ", String.valueOf(question.getText()));
			Log.i("=================================","======================================");
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Shows a spinner, repeats the validation and calls InsertNewQuestion on a worker thread, then
	 * on the UI thread closes the spinner and picks a popup from the returned string.
	 */
	private class AddQuestionAsync extends AsyncTask<Void, Void, String>
	{
		 private ProgressDialog dialog;
	       @Override
	       protected void onPreExecute(){
	    	   // The dialog has no title or message, and its content is replaced by a bare
	    	   // ProgressBar so only a spinner shows.
	    	   dialog = ProgressDialog.show(AddQuestion.this, null, null);
	    	   dialog.setContentView(new ProgressBar(AddQuestion.this));
	       }

	       @Override
	       protected String doInBackground(Void... voids)
	       {
	    	   // "timeout" is the starting value, and any exception in the try block is caught and
	    	   // dropped below, so a thrown error also ends in the general error popup.
	    	   String rslt = "timeout";
	    	   try {
	    		   
	    		   // Resolves to the task's own validateQuestions, which reads the live EditText
	    		   // contents rather than the snapshot strings being sent.
	    		   if(validateQuestions())
	    		   {
	    			   // Only fr, es, pt and ro are passed through, compared in lowercase; any
	    			   // other language, for example "de", falls back to "en".
	    			   String lang = "en";
	    			   String localeLang = Locale.getDefault().getLanguage();
	    			   if(localeLang.toLowerCase().equals("fr"))
	    			   {
	    				   lang = "fr";
	    			   }
	    			   else if(localeLang.toLowerCase().equals("es"))
	    			   {
	    				   lang = "es";
	    			   }
	    			   else if(localeLang.toLowerCase().equals("pt"))
	    			   {
	    				   lang = "pt";
	    			   }
	    			   else if(localeLang.toLowerCase().equals("ro"))
	    			   {
	    				   lang = "ro";
	    			   }
	    			  
	    			   // Whatever string comes back goes to onPostExecute, where any value other
	    			   // than "timeout" or "validation" counts as success.
	    			   rslt = AddNewQuestion.InsertNewQuestion(questionTxt, ans1Txt, ans2Txt, ans3Txt, ans4Txt, "1", lang);
	    			   
	    		   }
	    		   else
	    		   {
	    			   rslt = "validation";
	    		   }
	    		   
		        } catch (Exception ex) {
		       }
	    	    return rslt;
	       }
	       
	       @Override
	       protected void onPostExecute(String rslt) {
	    	   // The spinner is closed first, so the chosen popup appears directly over the form.
	    	   dialog.dismiss();
	    	   if(rslt.equals("timeout"))	
	    	   {
	    		  ShowGeneralPopup();    
	    	   }
	    	   else if(rslt.equals("validation"))
	    	   {
	    		   ShowValidationPopup();
	    	   }
	    	   else
	    	   {
	    		   ShowThankYouPopup();
	    	   }
	    	   
	       }
	       
	       /**
	        * Same check as the outer method; declaring it here makes calls from inside the task
	        * resolve to this copy.
	        */
	       private Boolean validateQuestions()
	   	{
	   		if(!String.valueOf(question.getText()).equals("") && !String.valueOf(ans1.getText()).equals("") && !String.valueOf(ans2.getText()).equals("") && !String.valueOf(ans3.getText()).equals("") && !String.valueOf(ans4.getText()).equals(""))
	   		{
	   			Log.i("=================================","======================================");			
	   			Log.i("question: ", String.valueOf(question.getText()));
	   			Log.i("=================================","======================================");
	   			return true;
	   		}
	   		else
	   		{
	   			return false;
	   		}
	   	}
	       
	       /**
	        * Builds an AlertDialog whose "Try Again" starts a new task with plain execute() and
	        * whose "Exit" sends the app to the background.
	        */
	       private void displayServerError(){
	   		TextView alertHeader = new TextView(AddQuestion.this);
	   		alertHeader.setText(R.string.generalerrortitle);
	   		AlertDialog.Builder builder = new AlertDialog.Builder(AddQuestion.this);
	   		builder.setCustomTitle(alertHeader)
	   		       .setMessage(R.string.generalerror)
	   		       .setCancelable(false)
	   		       .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
	   		           @Override
	   		           public void onClick(DialogInterface dialog, int id) {
	   		        	  // An AsyncTask instance can run only once, so each retry needs a new
	   		        	  // instance.
	   		        	  AddQuestionAsync addQuestionAsync = new AddQuestionAsync();
	   		        	  addQuestionAsync.execute();
	   		           }
	   		       });
	   		builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(DialogInterface dialog, int which) {
	   				// With true, this moves the whole task to the background instead of finishing
	   				// the activity.
	   				moveTaskToBack(true);
	   				
	   			}
	   		});
	   		
	   		AlertDialog alert = builder.create();
	   		alert.show();
	   		TextView view = (TextView) alert.findViewById(android.R.id.message);
	   	}
	       
	}
	    //Validation popup   
	    private void ShowValidationPopup()
	    {
	    	// Modal OK-only popup telling the user that fields are missing; touching outside it
	    	// does not close it.
	    	final Dialog dialog = new Dialog(AddQuestion.this);	
	    	
	   		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   		dialog.setCanceledOnTouchOutside(false);
	   		dialog.setContentView(R.layout.ok_popup);
	   		
	   		//header
	   		TextView headerText = (TextView)dialog.findViewById(R.id.headerPopupText);
	   		headerText.setTypeface(latobol);
	   		headerText.setText(getResources().getString(R.string.oops));
	   		headerText.setGravity(Gravity.CENTER_HORIZONTAL);
	   		
	   		//message
	   		TextView messageText = (TextView)dialog.findViewById(R.id.messagetext);
	   		// When the database language is "ro", the message keeps the layout's default typeface
	   		// instead of latoreg.
	   		if(!DBParams.dbLang.equals("ro"))
	   		{
	   			messageText.setTypeface(latoreg);
	   		}
	   		messageText.setText(getResources().getString(R.string.validationerror));
	   			   		
	   		ImageButton ok = (ImageButton)dialog.findViewById(R.id.ok);
	   		
	   		//OK click, dismiss
	   		ok.setOnClickListener(new View.OnClickListener() {            
	   			@Override
	   			public void onClick(View v) {
	   				dialog.dismiss();           
	   			}
	   		});
	   		
	   		dialog.show();
	   	}
	       
	    //General error popup
	    private void ShowGeneralPopup()
	   	{
	    	// Error popup with two choices: OK retries the send, and cancel returns to
	    	// SplashScreen and closes this screen.
	    	final Dialog dialog = new Dialog(AddQuestion.this);
	   		
	   		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   		dialog.setContentView(R.layout.ok_cancel_popup);
	   		
	   		
	   		//header text
	   		TextView headerText = (TextView)dialog.findViewById(R.id.headerPopupText);
	   		headerText.setText(R.string.oops);
	   		
	   		//message text
	   		TextView messageText = (TextView)dialog.findViewById(R.id.messagetext);
	   		messageText.setText(R.string.generalerror);
	   		
	   		ImageButton ok = (ImageButton)dialog.findViewById(R.id.ok);
	   		ImageButton cancel = (ImageButton)dialog.findViewById(R.id.cancel);
	   		
	   		//try again
	   		ok.setOnClickListener(new View.OnClickListener() {            
	   			@Override
	   			public void onClick(View v) {
	   				dialog.dismiss();
	   				// The retry resends the strings captured at the last click, so edits made
	   				// since then are not sent, although the task's validation reads the current
	   				// views.
	   				AddQuestionAsync addQuestionAsync = new AddQuestionAsync();
	        	  	addQuestionAsync.execute();
	   			}
	   		});
	   		
	   		//Cancel
	   		cancel.setOnClickListener(new View.OnClickListener() {            
	   			@Override
	   			public void onClick(View v) {
	   				// SplashScreen is started before finish(), so the user lands there instead of
	   				// on whatever screen sits below this one.
	   				Intent splash = new Intent(AddQuestion.this, SplashScreen.class);
   					startActivity(splash);
   					
	   				dialog.dismiss();          
	   				finish();
	   			}
	   		});
	   		
	   		dialog.show();
	   	}
	       
	    //Thank you for adding question popup
	    private void displayThankYou(){
	    	
	   		// The empty TextView used as the custom title leaves a blank title area. The dialog
	   		// cannot be cancelled, so one of its two buttons must be chosen.
	   		TextView alertHeader = new TextView(AddQuestion.this);
	   		
	   		AlertDialog.Builder builder = new AlertDialog.Builder(AddQuestion.this);
	   		builder.setCustomTitle(alertHeader)
	   		       .setMessage(R.string.thankyouquestion)
	   		       .setCancelable(false)
	   		       .setPositiveButton("Not now", new DialogInterface.OnClickListener() {
	   		           @Override
	   		           public void onClick(DialogInterface dialog, int id) {
	   		        	   Intent i = new Intent(AddQuestion.this, SplashScreen.class);
	   			        	startActivity(i);
	   			        	
	   			        	finish();
	   		           }
	   		       });
	   		builder.setNegativeButton("Yes!", new DialogInterface.OnClickListener() {
	   			
	   			@Override
	   			public void onClick(DialogInterface dialog, int which) {
	   				// Only the views are cleared; the snapshot strings keep the old text until the
	   				// next click overwrites them.
	   				question.setText("");
					ans1.setText("");
					ans2.setText("");
					ans3.setText("");
					ans4.setText("");
					
	   				
	   			}
	   		});
	   		
	   		AlertDialog alert = builder.create();
	   		alert.show();
	   		TextView view = (TextView) alert.findViewById(android.R.id.message);
	   	}

	
	//Thank you for adding question popup
	private void ShowThankYouPopup()
	{
		// Success popup: OK clears the form for another question and stays on this screen, while
		// cancel only finishes this activity without starting SplashScreen.
		final Dialog dialog = new Dialog(AddQuestion.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.ok_cancel_popup);
		dialog.setCanceledOnTouchOutside(false);
		
		//header
		TextView headerText = (TextView)dialog.findViewById(R.id.headerPopupText);
		headerText.setTypeface(latobol);
		headerText.setText(getResources().getString(R.string.thankyoutitle));
		headerText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//message
		TextView messageText = (TextView)dialog.findViewById(R.id.messagetext);
		if(!DBParams.dbLang.equals("ro"))
   		{
			messageText.setTypeface(latoreg);
   		}
		messageText.setText(getResources().getString(R.string.thankyouquestion));
		
		ImageButton ok = (ImageButton)dialog.findViewById(R.id.ok);
		ImageButton cancel = (ImageButton)dialog.findViewById(R.id.cancel);
		
		//Add another question
		ok.setOnClickListener(new View.OnClickListener() {            
			@Override
			public void onClick(View v) {
				// Clearing works because these fields were bound by the click that started the
				// send.
				question.setText("");
				ans1.setText("");
				ans2.setText("");
				ans3.setText("");
				ans4.setText("");
				
				 dialog.dismiss();          
			}
		});
		
		//Back to game
		cancel.setOnClickListener(new View.OnClickListener() {            
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();          
				finish();
			}
		});
		
		dialog.show();
	}
	
	//no-connection
	private void showNoConnectionDialog()
	{
		// Modal popup shown when isNetworkAvailable reports no network; OK only closes it and does
		// not retry.
		final Dialog dialog = new Dialog(AddQuestion.this);	
		
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setContentView(R.layout.ok_popup);
	    
	    TextView headerText = (TextView)dialog.findViewById(R.id.headerPopupText);
	    headerText.setTypeface(latobol);
		headerText.setText(getResources().getString(R.string.connection_header));
		headerText.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
	    TextView mText = (TextView)dialog.findViewById(R.id.messagetext);
	    if(!DBParams.dbLang.equals("ro"))
			{
			mText.setTypeface(latoreg);
			}
	    mText.setText(getResources().getString(R.string.nointernet));
	    
	    
	    
	    ImageButton btn_ok = (ImageButton)dialog.findViewById(R.id.ok);
	      btn_ok.setOnClickListener(new View.OnClickListener() {            
	           @Override
	           public void onClick(View v) {
	        	   dialog.dismiss();          
	           }
	      });
	      dialog.show();
	}
	
	/**
	 * Having an active NetworkInfo at all counts as available, without checking whether it is
	 * connected. Wifi is consulted only when there is no active network: for example, no active
	 * network with wifi connected returns true, and no active network with no wifi info returns
	 * false. Any exception, such as a failed service lookup, also returns false.
	 */
	private boolean isNetworkAvailable() {
		boolean isAvailable = false;
		try{
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
             
            NetworkInfo mWifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
             
            // Without an active network, fall back to the wifi connection state
            if(activeNetwork == null)
            {
                if (mWifi == null || !mWifi.isConnected())
                {
                	// isAvailable is still false at this point.
                	return isAvailable;
                }
            }
            isAvailable = true;
		}
		catch(Exception ex)
		{
			isAvailable = false;
		}
		
        return isAvailable;
	}
	
	/**
	 * Only the first back press (repeat count 0) is handled: it calls
	 * QuestionsManager.GetQuestions with 1 and this activity, finishes, and consumes the event.
	 * Repeats from a held back key and all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            
        	QuestionsManager.GetQuestions(1, AddQuestion.this);
        	
        	finish();
           
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
}
