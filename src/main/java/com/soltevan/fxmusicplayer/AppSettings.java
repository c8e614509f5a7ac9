/*
 * Holds app-wide settings and publishes the most recently built instance in a static field so
 * getInstance can return it. The constructor reads the default shared preferences, takes the
 * activity from MainActivity.instance, and sets licensed by comparing signatures with the pro
 * package.
 */
package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public final class AppSettings {

	private Activity activity;
	private Context context;
	public static AppSettings instance;
	boolean licensed;
	private SharedPreferences prefs;

	public AppSettings(Context context){

		// Set before anything else, so getInstance returns null until the first constructor call,
		// and each later call replaces it.
		instance = this;
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

		activity = MainActivity.instance;

		String packageName;
		int signatureCheck;

		packageName = this.context.getPackageName();

		// licensed when the pro package is signed with the same key as this app
		signatureCheck =  this.context.getPackageManager().checkSignatures(packageName, "com.soltevan.fxmusicplayerpro");

		// Only an exact signature match counts; any other result from checkSignatures leaves
		// licensed false.
		if(signatureCheck == PackageManager.SIGNATURE_MATCH) {
			licensed = true;
		} else {
			licensed= false;
		}
	}

	public static AppSettings getInstance(){
		return AppSettings.instance;
	}  	
}
