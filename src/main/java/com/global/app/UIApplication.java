/*
 * Keeps a static handle to the running application and its default shared preferences, both set in
 * onCreate, and offers typed read and write helpers that pick the preferences getter or putter
 * from the runtime type of the value passed. Both helpers need onCreate to have run first, since
 * sp is only assigned there.
 */
package com.global.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UIApplication extends Application {

	private static UIApplication application = null;
	private static SharedPreferences sp;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		sp = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public static UIApplication getApplication() {
		return application;
	}

	/**
	 * The default's type chooses the getter: getPrefsValue("count", 0) reads with getInt, while a
	 * default of 0L reads with getLong; a null or Double default throws.
	 */
	public static Object getPrefsValue(String key, Object defaultVal) {
		if (defaultVal instanceof String)
			return sp.getString(key, (String) defaultVal);
		else if (defaultVal instanceof Integer)
			return sp.getInt(key, (Integer) defaultVal);
		else if (defaultVal instanceof Long)
			return sp.getLong(key, (Long) defaultVal);
		else if (defaultVal instanceof Boolean)
			return sp.getBoolean(key, (Boolean) defaultVal);
		else
			throw new IllegalArgumentException("No Default Value found");
	}

	public static void savePrefsValue(String key, Object val) {
		SharedPreferences.Editor edit = sp.edit();
		if (val instanceof String) {
			edit.putString(key, (String) val);
		} else if (val instanceof Integer) {
			edit.putInt(key, (Integer) val);
		} else if (val instanceof Long) {
			edit.putLong(key, (Long) val);
		} else if (val instanceof Boolean) {
			edit.putBoolean(key, (Boolean) val);
		} else
			throw new IllegalArgumentException("Invalid Default Value format");
		
		edit.commit();
	}

}
