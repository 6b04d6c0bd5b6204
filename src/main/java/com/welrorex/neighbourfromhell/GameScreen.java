/*
 * Opens the activity's private preferences before creating the view, so code elsewhere can use the
 * static getSetting and setSetting, which keep every value as a string.
 */
package com.welrorex.neighbourfromhell;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * The launcher activity: full screen, landscape, showing the GameView.
 */
public class GameScreen extends Activity {
	static SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = getSharedPreferences(GameManager.APP_PREFERENCES, MODE_PRIVATE);
		setContentView(new GameView(this));
	}

	/** The stored value, or "0" when there is none. */
	static String getSetting(String key) {
		return mSettings.getString(key, "0");
	}

	static void setSetting(String key, String value) {
		// apply() updates memory at once and writes to storage in the background, so this returns
		// without waiting for the disk.
		mSettings.edit().putString(key, value).apply();
	}
}
