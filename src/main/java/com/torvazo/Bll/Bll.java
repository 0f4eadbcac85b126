/*
 * Groups app-level helpers: choosing and saving the question language, mapping it to a display
 * name and a wiki base URL, loading questions through Db, and encrypting or decrypting question
 * text. The language methods share the lang value held by AppPreferences. GetQuestionsLanguage
 * fills that value from the device locale on first use, so later calls and GetWikiLink see the
 * stored code. The two cipher methods build the same key and IV, so text from encryptQuestion
 * round-trips through decryptQuestion.
 */
package com.torvazo.Bll;

import DAL.Db;

import Utilities.Base64Coder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.torvazo.DataObjects.QuestionData;
import com.torvazo.R;

import java.security.AlgorithmParameters;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Bll {

	@SuppressLint("DefaultLocale")
	public static String GetQuestionsLanguage(Context ctx) {
		AppPreferences appPreferences = new AppPreferences(ctx);
		String questionsLang = appPreferences.getLang() ;
		// An empty stored value means no language has been chosen yet. The device language is then
		// mapped to one of six supported codes and saved, so this branch runs only until a code is
		// stored. Example: a device set to German reports "de", falls to the last branch and
		// stores "en".
		if(questionsLang.equals("")) {
			String currLang = Locale.getDefault().getLanguage();
			if(currLang.equals("en")) {
				appPreferences.saveLang("en");
				questionsLang = "en";
			}else if(currLang.toLowerCase().equals("fr")) {
				appPreferences.saveLang("fr");
				questionsLang = "fr";
			}else if(currLang.toLowerCase().equals("es")) {
				appPreferences.saveLang("es");
				questionsLang = "es";
			}else if(currLang.toLowerCase().equals("pt")) {
				appPreferences.saveLang("pt");
				questionsLang = "pt";
			}else if(currLang.toLowerCase().equals("ro")) {
				appPreferences.saveLang("ro");
				questionsLang = "ro";
			}else if(currLang.toLowerCase().equals("it")) {
				appPreferences.saveLang("it");
				questionsLang = "it";
			}else {
				appPreferences.saveLang("en");
				questionsLang = "en";
			}
			
		}
		
		return questionsLang;
		
	}
	
	
	public static String GetLanguageName(Context ctx) {
		// Goes through GetQuestionsLanguage, so on first use this also saves a language code. Any
		// code outside the six supported ones gives English.
		String lang = GetQuestionsLanguage(ctx);
		String strLang;
		if (lang.equals("en")) {
			strLang = "English";
		}else if (lang.toLowerCase().equals("fr")) {
			strLang = "Français";
		}else if (lang.toLowerCase().equals("es")) {
			strLang = "Español";
		}else if (lang.toLowerCase().equals("pt")) {
			strLang = "Português";
		}else if (lang.toLowerCase().equals("ro")) {
			strLang = "română";
		}else if (lang.toLowerCase().equals("it")) {
			strLang = "Italiano";
		}else {
			strLang = "English";
		}
		
		return strLang;
	}
	
	
	public static void SetLanguageSharedPref(Context ctx, String language) {
		AppPreferences appPreferences = new AppPreferences(ctx);

		// Takes a display name and stores the matching code. The comparison is exact and
		// case-sensitive, so any string that matches none of the names stores "en".
		if(language.equals("English")) {
			appPreferences.saveLang("en");	
		}else if(language.equals("Français")) {
			appPreferences.saveLang("fr");
		}else if(language.equals("Español")) {
			appPreferences.saveLang("es");
		}else if(language.equals("Português")) {
			appPreferences.saveLang("pt");
		}else if(language.equals("Română")) {
			appPreferences.saveLang("ro");
		}else if(language.equals("Italiano")) {
			appPreferences.saveLang("it");
		}else {
			appPreferences.saveLang("en");
		}		
	}
	
	
	@SuppressLint("DefaultLocale")
	public static String GetWikiLink(Context ctx) {
		AppPreferences appPreferences = new AppPreferences(ctx);
		// Unlike GetQuestionsLanguage, this reads the stored code directly and does not fill it
		// in. An empty value falls back to the wiki_link string resource.
		String lang = appPreferences.getLang();
		String wikiLink = "";
		if(!lang.equals("")) {
			if (lang.equals("en")) {
				wikiLink = "http://en.m.wikipedia.org/wiki/";
			}else if (lang.toLowerCase().equals("fr")) {
				wikiLink = "http://fr.m.wikipedia.org/wiki/";
			}else if (lang.toLowerCase().equals("es")) {
				wikiLink = "http://es.m.wikipedia.org/wiki/";
			}else if (lang.toLowerCase().equals("pt")) {
				wikiLink = "http://pt.m.wikipedia.org/wiki/";
			}else if (lang.toLowerCase().equals("ro")) {
				wikiLink = "http://ro.m.wikipedia.org/wiki/";
			}else if (lang.toLowerCase().equals("it")) {
				wikiLink = "http://it.m.wikipedia.org/wiki/";
			}else {
				wikiLink = "http://en.m.wikipedia.org/wiki/";
			}
		}else {
			wikiLink = ctx.getResources().getString(R.string.wiki_link);
		}
		

		return wikiLink;
	}
	
	
    
    /**
     * Creates a new Db on every call and returns whatever its GetQuestions gives for the level.
     */
    public List<QuestionData> GetQuestionOffline(Integer level) {
    	Db db = new Db();
		return db.GetQuestions(level);
    }
    
            
    public static String decryptQuestion(String encryptText) {
        String decryptString = null;
        // Any failure, such as malformed Base64, a mismatched key or bad padding, is caught here.
        // The method then returns null, and callers must handle that.
        try {
            String key = "a4fq5xs$e&6bbl#Z";
            String iv = "pP5eef@#ddxc980!";
            byte[] ivArr = "a4fssdcxs$x&6bbl#Z".getBytes();
            
            
            byte[] ivData = "pP5$fdc@#ddc980!".getBytes();
            byte[] ivAzum = "pP5$dddd@#ddc980!".getBytes();
            byte[] ivArrNew = "a4fq5xssdsdsssdsdssbl#Z".getBytes();
            
            
            byte[] keyArr = key.getBytes();
            byte[] ivArr2 = iv.getBytes();
            

            // The key comes from keyArr and the IV from ivData. Both must match the bytes used in
            // encryptQuestion and QuestionsManager.decryptQuestion, or stored text will no longer
            // decrypt.
            SecretKeySpec keyNew = new SecretKeySpec(keyArr, "AES/CBC/PKCS7Padding");  

            // Instantiate the cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyNew, new IvParameterSpec(ivData));

            // The input is Base64 text. The decrypted bytes are turned back into a String with the
            // platform default charset.
            byte[] encryptedPasswordBase64Decoded = Base64Coder.decode(encryptText);

            String finalTextOrPassword = new String(cipher.doFinal(encryptedPasswordBase64Decoded));
            decryptString = finalTextOrPassword;
        } catch (Exception e) {
        }
        
        return decryptString;
    }
    
    
    public static String encryptQuestion(String encryptText) {
        String encryptString = null;
        try {
	            
	            String key = "a4fq5xs$e&6bbl#Z";
                String iv = "pP5eef@#ddxc980!";
                byte[] ivArr = "a4fssdcxs$x&6bbl#Z".getBytes();
                
                
                byte[] ivData = "pP5$fdc@#ddc980!".getBytes();
                byte[] ivAzum = "pP5$dddd@#ddc980!".getBytes();
                byte[] ivArrNew = "a4fq5xssdsdsssdsdssbl#Z".getBytes();
                
                
                byte[] keyArr = key.getBytes();
                byte[] ivArr2 = iv.getBytes();
                

                SecretKeySpec keyNew = new SecretKeySpec(keyArr, "AES/CBC/PKCS7Padding");  
                
                // Instantiate the cipher
		        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		        cipher.init(Cipher.ENCRYPT_MODE, keyNew, new IvParameterSpec(ivData));

		        AlgorithmParameters params = cipher.getParameters();
		        // The plain text is encoded as UTF-8 before encryption. The ciphertext is returned
		        // as Base64 text, the form decryptQuestion expects.
		        byte[] byteEncodedState = cipher.doFinal(encryptText.getBytes("UTF-8"));

		        
		        Log.i("===================================", "===========================");
		        Log.i("===================================", "===========================");
		        Log.i("base64 encrypted string", String.valueOf(Base64Coder.encode(byteEncodedState)));
		        Log.i("===================================", "===========================");
		        Log.i("===================================", "===========================");
		        
		        encryptString = String.valueOf(Base64Coder.encode(byteEncodedState));
		        
        } catch (Exception e) {
	        // On failure the message is logged and the method returns null.
	        Log.i("===================================", "===========================");
	        Log.i("===================================", "===========================");
	        Log.i("encrypt FAILED",e.getMessage());
	        Log.i("===================================", "===========================");
	        Log.i("===================================", "===========================");
        }
        
        return encryptString;
    }
}
