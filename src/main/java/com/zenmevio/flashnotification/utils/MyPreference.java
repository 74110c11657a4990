/*
 * Reads and writes typed values in one private SharedPreferences file named after this class, with
 * the kind chosen by a TYPE_ constant. Both methods fetch the preferences from the given context
 * on every call.
 */
package com.zenmevio.flashnotification.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {

	private static SharedPreferences preferences;
	public static final String PREF_NAME = MyPreference.class.getName();

	public static final int TYPE_STRING = 3;
	public static final int TYPE_INT = 1;
	public static final int TYPE_LONG = 5;
	public static final int TYPE_FLOAT = 2;
	public static final int TYPE_BOOLEAN = 4;

	public static final String SMS_FLASH_STATUS = "sms_flash_status";
	public static final String CALL_FLASH_STATUS = "call_flash_status";
	public static final String FLASH_DELAY = "flash_delay";
	public static final String FLASH_COUNT = "flash_count";
	public static final String ALERT_ON_SILENT = "alert_on_silent";
	public static final String ALERT_ON_VIBRATE = "alert_on_vibrate";

	public static void setValues(Context context, int typeOfValue, Object value, String key) {
		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// An unknown type puts nothing but still commits; a value whose class does not match the
		// type throws ClassCastException at the cast.
		if (typeOfValue == TYPE_BOOLEAN) {
			editor.putBoolean(key, (Boolean) value);
		} else if (typeOfValue == TYPE_FLOAT) {
			editor.putFloat(key, (Float) value);
		} else if (typeOfValue == TYPE_INT) {
			editor.putInt(key, (Integer) value);
		} else if (typeOfValue == TYPE_STRING) {
			editor.putString(key, (String) value);
		} else if (typeOfValue == TYPE_LONG) {
			editor.putLong(key, (Long) value);
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static Object getValue(Context context, int typeOfValue, String key) {

		preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Object o = null;

		// Booleans default to false, ints to 0, FLASH_DELAY to 50 and FLASH_COUNT to 30; any other
		// float key, and every string or long request, returns null.
		if (typeOfValue == TYPE_BOOLEAN) {
			o = preferences.getBoolean(key, false);
		} else if (typeOfValue == TYPE_FLOAT) {
			if (key.equals(FLASH_DELAY)) {
				o = preferences.getFloat(key, 50f);
			} else if (key.equals(FLASH_COUNT)) {
				o = preferences.getFloat(key, 30f);
			}
		} else if (typeOfValue == TYPE_INT) {
			o = preferences.getInt(key, 0);
		}
		return o;
	}
}
