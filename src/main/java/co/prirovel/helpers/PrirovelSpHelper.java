/*
 * Reads and writes single typed values in one private SharedPreferences file, "user_data", through
 * the application context; each save commits before returning, and each load returns a fixed
 * default for an absent key.
 */
package co.prirovel.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import co.prirovel.PrirovelApplication;

public class PrirovelSpHelper {

	public static void saveString(String key, String str) {

		SharedPreferences sp = PrirovelApplication.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, str);
		edit.commit();
	}

	public static String loadString(String key) {
		SharedPreferences sp = PrirovelApplication.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// A missing key and a saved "" both read as the empty string.
		return sp.getString(key, "");
	}	

	public static void saveBoolean(String key, boolean is) {
		SharedPreferences sp = PrirovelApplication.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, is);
		edit.commit();
	}
	
	/**
	 * All types share one file, so reading a key saved under another type throws
	 * ClassCastException.
	 */
	public static boolean loadBoolean(String key) {
		SharedPreferences sp = PrirovelApplication.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
	
	/**
	 * Differs from loadBoolean only in reporting true for a key never saved.
	 */
	public static boolean loadBooleanDefaultTrue(String key) {
		SharedPreferences sp = PrirovelApplication.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		return sp.getBoolean(key, true);
	}
	
	public static void saveInt(String key, int val) {

		SharedPreferences sp = PrirovelApplication.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, val);
		edit.commit();
	}

	public static int loadInt(String key) {
		SharedPreferences sp = PrirovelApplication.getAppContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// -1 stands both for a key never saved and for a saved -1.
		return sp.getInt(key, -1);
	}	
}
