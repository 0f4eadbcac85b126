/*
 * Reads AppMessage, AppVersion and ForceUpgrade from a JSON response into an AppVersion. Returns
 * null if the text is not valid JSON or if any of the three fields is missing or of the wrong
 * type.
 */
package com.torvazo.Bll;

import com.torvazo.DataObjects.AppVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static AppVersion ParseVersion(String jsonResponse) {
		AppVersion appVersion = new AppVersion();
		try {
			JSONObject jObject = new JSONObject(jsonResponse);
			appVersion.AppMessage = jObject.getString("AppMessage");
			appVersion.AppVersion = jObject.getString("AppVersion");
			appVersion.ForceUpgrade = jObject.getBoolean("ForceUpgrade");

			return appVersion;
		} catch (JSONException e) {
			return null;
		}
	}

}
