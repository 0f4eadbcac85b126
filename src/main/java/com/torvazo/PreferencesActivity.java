/*
 * Settings screen for the quiz. Tapping a control writes the new value to AppPreferences or to the
 * language preference at once; there is no separate save step. onCreate loads the fonts, wires the
 * buttons, then creates appPreferences before the handle methods read it to draw the saved
 * time-limit, sound, duration and language state. The language dialog saves the picked label
 * through Bll and then reloads DBParams. Back and the select button leave the screen.
 */
package com.torvazo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvazo.Bll.AppPreferences;
import com.torvazo.Bll.Bll;
import com.torvazo.Bll.QuestionsManager;
import com.torvazo.DataObjects.DBParams;

public class PreferencesActivity extends Activity {

	/**
	 * Loaded from assets in onCreate; latobol is the only one applied, to the headers and the
	 * language dialog title.
	 */
	Typeface latoreg;
	Typeface latobla;
	Typeface latobol;
	
	
	
	/**
	 * Must be assigned before handleDuration, handleTimeLimit and handleSound run, since they read
	 * and write through it.
	 */
	AppPreferences appPreferences = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_preferences);
		
		
		//all version related textviews
		try 
		{
		    PackageManager manager = getPackageManager();
		    PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
		 //----version provided
		    String version = info.versionName;
		    
	        TextView versionTv = (TextView) this.findViewById(R.id.versionTv);
	        versionTv.setText("Version: " + version); 
	        
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		
		//Set Header font name here
		latoreg = Typeface.createFromAsset(getAssets(), "fonts/latoreg.ttf");
		latobla = Typeface.createFromAsset(getAssets(), "fonts/latobla.ttf");
		latobol = Typeface.createFromAsset(getAssets(), "fonts/latobol.ttf");
		
		//Handle Language Setting
		Button  selectLang = (Button) findViewById(R.id.select_language_btn);
		
		selectLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLangDialog();
			}
		});
		
		//Set font for widgets
		TextView settingsheader = (TextView) findViewById(R.id.settingsheader);

		// The bold Lato face is applied only when the database language is not Romanian; for "ro"
		// the layout font stays.
		if (!DBParams.dbLang.equals("ro")){
			settingsheader.setTypeface(latobol);
			}
		TextView timeLimitGame = (TextView) findViewById(R.id.timeLimitGame);

		if (!DBParams.dbLang.equals("ro")){
			timeLimitGame.setTypeface(latobol);
			}
		TextView level_time_limit = (TextView) findViewById(R.id.level_time_limit);

		if (!DBParams.dbLang.equals("ro")){
			level_time_limit.setTypeface(latobol);
			}
		TextView soundGame = (TextView) findViewById(R.id.soundGame);

		if (!DBParams.dbLang.equals("ro")){
			soundGame.setTypeface(latobol);
			}

		
		ImageButton select = (ImageButton) findViewById(R.id.selectbtn);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PreferenceManager.getDefaultSharedPreferences(getBaseContext());

                // Opens the category picker, sliding it up over this screen, which is not
                // finished.
                Intent removesubject = new Intent(PreferencesActivity.this,com.torvazo.Categories.class);
            	PreferencesActivity.this.startActivity(removesubject);
				PreferencesActivity.this.overridePendingTransition( R.anim.slide_in_up, R.anim.stay );
            }
        });
        
		// Created only now, after the listeners above, because the following handle methods need
		// it.
		appPreferences = new AppPreferences(this);

		
		
		handleDuration();
		handleTimeLimit();
		handleSound();
		// Runs last and sets the language button text; showLangDialog calls it again after a
		// change.
		handleLanguage();
	}
	
	 

	private void handleLanguage() {
		Button  selectLangBtn = (Button) findViewById(R.id.select_language_btn);
    	// Shows the language name exactly as Bll returns it, the same string showLangDialog
    	// matches against.
    	String lang = Bll.GetLanguageName(this);
    	selectLangBtn.setText(lang);
		
	}



	private void handleTimeLimit() {
		
		boolean timeLimitPref = appPreferences.getTimeLimitPref();
		
		final ImageView timeLimitCheck = (ImageView) findViewById(R.id.timelimitswitch);
		
		if(timeLimitPref == true){
			timeLimitCheck.setImageResource(R.drawable.switchon);			
		} else{
			timeLimitCheck.setImageResource(R.drawable.switchoff);
		}
		
    	timeLimitCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the stored value on every tap instead of the captured timeLimitPref, so
				// repeated taps keep toggling correctly.
				if(appPreferences.getTimeLimitPref() == true){
					timeLimitCheck.setImageResource(R.drawable.switchoff);
					appPreferences.saveTimeLimitPref(false);
				} else{
					timeLimitCheck.setImageResource(R.drawable.switchon);
					appPreferences.saveTimeLimitPref(true);
				}
			}
		});
		
	}
	
	private void handleSound() {
		
		boolean soundPref = appPreferences.getSoundPref();
		
		final ImageView soundCheck = (ImageView) findViewById(R.id.soundswitch);
		
		if(soundPref == true){
			soundCheck.setImageResource(R.drawable.switchon);			
		} else{
			soundCheck.setImageResource(R.drawable.switchoff);
		}
		
    	soundCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle pattern as the time limit: the stored value decides the new image
				// and the saved opposite value.
				if(appPreferences.getSoundPref() == true){
					soundCheck.setImageResource(R.drawable.switchoff);
					appPreferences.saveSoundPref(false);
				} else{
					soundCheck.setImageResource(R.drawable.switchon);
					appPreferences.saveSoundPref(true);
				}
			}
		});
	}

	/**
	 * Stored codes map in reverse order of the images: 1 is 120, 2 is 90, 3 is 60. Any other
	 * stored value highlights 60 without saving anything.
	 */
	private void handleDuration() {
		
		final ImageView left = (ImageView) findViewById(R.id.left);
		final ImageView center = (ImageView) findViewById(R.id.center);
		final ImageView right = (ImageView) findViewById(R.id.right);
		
		
		long questionDuration = appPreferences.getQuestionDuration();
		// Example: a stored 2 highlights the 90 image and leaves 60 and 120 plain.
		if(questionDuration == 1) {
			left.setImageResource(R.drawable.time60);
			center.setImageResource(R.drawable.time90);
			right.setImageResource(R.drawable.time120_selected);
		} else if(questionDuration == 2) {
			left.setImageResource(R.drawable.time60);
			center.setImageResource(R.drawable.time90_selected);
			right.setImageResource(R.drawable.time120);
		}
		else if(questionDuration == 3) {
			left.setImageResource(R.drawable.time60_selected);
			center.setImageResource(R.drawable.time90);
			right.setImageResource(R.drawable.time120);
		}
		else {
			
			left.setImageResource(R.drawable.time60_selected);
			center.setImageResource(R.drawable.time90);
			right.setImageResource(R.drawable.time120);
		}
		
		
    	left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				left.setImageResource(R.drawable.time60_selected);
				center.setImageResource(R.drawable.time90);
				right.setImageResource(R.drawable.time120);
				// The 60 image saves code 3, matching the branch that highlights it when the
				// screen opens.
				appPreferences.saveQuestionDuration(3L);
			}
		});
		
    	center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				left.setImageResource(R.drawable.time60);
				center.setImageResource(R.drawable.time90_selected);
				right.setImageResource(R.drawable.time120);
				appPreferences.saveQuestionDuration(2L);
			}
		});
    	
    	right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				left.setImageResource(R.drawable.time60);
				center.setImageResource(R.drawable.time90);
				right.setImageResource(R.drawable.time120_selected);
				appPreferences.saveQuestionDuration(1L);
			}
		});
	}
	
	//Show dialog for language selection
    private void showLangDialog()
	{
		final Dialog dialog = new Dialog(this);
	    dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	    

	    dialog.setContentView(R.layout.ok_cancel_radio_popup);
	    dialog.setCanceledOnTouchOutside(false);
	    TextView headerText = (TextView) dialog.findViewById(R.id.headerPopupText);
	    headerText.setTypeface(latobol);
	    headerText.setText(getResources().getString(R.string.select_language));
	    headerText.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
	    
    	// The current name picks the radio button to pre-check; a name not in the list falls back
    	// to English.
    	String lang = Bll.GetLanguageName(this);
    	
    	final RadioButton radioButtonEnglish = (RadioButton)dialog.findViewById(R.id.radioEnglish);
    	final RadioButton radioButtonFrench = (RadioButton)dialog.findViewById(R.id.radioFrench);
    	final RadioButton radioButtonSpanish = (RadioButton)dialog.findViewById(R.id.radioSpanish);
    	final RadioButton radioButtonPortuguese = (RadioButton)dialog.findViewById(R.id.radioPortuguese);
    	final RadioButton radioButtonRomanian = (RadioButton)dialog.findViewById(R.id.radioRomanian);
    	final RadioButton radioButtonItalian = (RadioButton)dialog.findViewById(R.id.radioItalian);
    	
		if (lang.equals("English")){
	        radioButtonEnglish.setChecked(true);
	        radioButtonFrench.setChecked(false);
	        radioButtonSpanish.setChecked(false);
	        radioButtonPortuguese.setChecked(false);
	        radioButtonRomanian.setChecked(false);
	    }
	     else if (lang.equals("Français")){
	        radioButtonEnglish.setChecked(false);
	        radioButtonFrench.setChecked(true);
	        radioButtonSpanish.setChecked(false);
	        radioButtonPortuguese.setChecked(false);
	        radioButtonRomanian.setChecked(false);
	    }
	    else if (lang.equals("Español")){
	        radioButtonEnglish.setChecked(false);
	        radioButtonFrench.setChecked(false);
	        radioButtonSpanish.setChecked(true);
	        radioButtonPortuguese.setChecked(false);
	        radioButtonRomanian.setChecked(false);
	    }
	    else if (lang.equals("Português")){
	        radioButtonEnglish.setChecked(false);
	        radioButtonFrench.setChecked(false);
	        radioButtonSpanish.setChecked(false);
	        radioButtonPortuguese.setChecked(true);
	        radioButtonRomanian.setChecked(false);
	    }
	    else if (lang.equals("română")){
	        radioButtonEnglish.setChecked(false);
	        radioButtonFrench.setChecked(false);
	        radioButtonSpanish.setChecked(false);
	        radioButtonPortuguese.setChecked(false);
	        radioButtonRomanian.setChecked(true);
	    }
	    else if (lang.equals("Italiano")){
	        // Only this branch sets the Italian button, so the other branches leave its state as
	        // the layout gives it.
	        radioButtonEnglish.setChecked(false);
	        radioButtonFrench.setChecked(false);
	        radioButtonSpanish.setChecked(false);
	        radioButtonPortuguese.setChecked(false);
	        radioButtonRomanian.setChecked(false);
	        radioButtonItalian.setChecked(true);
	    }
	     else {
	        radioButtonEnglish.setChecked(true);
	    }
		
		
		final RadioGroup selectLangRadioGroup = (RadioGroup) dialog.findViewById(R.id.radioLang);
		// Attached after the pre-check above, so setting the current language does not trigger a
		// save. Only a real user change does.
		selectLangRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		      @Override
		      public void onCheckedChanged(RadioGroup group, int checkedId) {
		        RadioButton radioButton = (RadioButton)dialog.findViewById(selectLangRadioGroup.getCheckedRadioButtonId());
		        // The radio button's visible label is saved as the language, so the labels must
		        // match the names Bll.GetLanguageName returns.
		        Bll.SetLanguageSharedPref(PreferencesActivity.this,String.valueOf(radioButton.getText()));
		        handleLanguage();
		        // Refreshes the database parameters for the new language; the change is applied
		        // and the dialog closed before OK or Cancel is pressed.
		        DBParams.SetDBParams(PreferencesActivity.this);
		        dialog.dismiss();
		        
		      }
		});
	
		ImageButton ok = (ImageButton) dialog.findViewById(R.id.ok);
		ImageButton cancel = (ImageButton) dialog.findViewById(R.id.cancel);

	    // By the time either button is pressed any change has already been saved, so OK and Cancel
	    // both just close the dialog.
	    ok.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dialog.dismiss();
	            	
	            }
	        });
	    
	    cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	
            }
        });
	    

	    dialog.show();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Unlike MyTopScores, any back event, repeats included, triggers the question load and
        // closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	QuestionsManager.GetQuestions(1, this);
        	finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
