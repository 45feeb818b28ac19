/*
 * Reads and writes int values in the activity's private shared preferences file named "storage".
 * putInt commits each change synchronously, and getInt looks the file up again on every call.
 */
package com.quanevex.qlib.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class PrefStore
{
	SharedPreferences prefs;
	private GameContext app;
	
	public PrefStore(GameContext app)
	{
		this.app = app;
		
		prefs = app.activity.getSharedPreferences(
			"storage", 
			Context.MODE_PRIVATE);
	}
	public final void putInt(String key, int value)
	{
		Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public final int getInt(String key, int defValue)
	{
		SharedPreferences preferences = app.activity.getSharedPreferences(
			"storage",
			Context.MODE_PRIVATE);
		
		try
		{
			return preferences.getInt(key, defValue);
		}
		catch(ClassCastException e)
		{
			// If the key holds a value that is not an int, the result is 0 rather than defValue.
			return 0;
		}
	}
}
