/*
 * Keeps a registration ID in private SharedPreferences, together with the app version code it was
 * saved under. storeRegistrationId writes both values. getRegistrationId returns the ID only while
 * the stored version equals the current one; otherwise it returns an empty string so the caller
 * can register again.
 */
package br.com.galsario.centraldospais;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Random;

public class AndroidSystemUtil {
	
	public static final String TAG = "Script";
	public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    
    
    /**
     * Returns a value from 0 to 50000 inclusive, because the bound given to nextInt is exclusive.
     */
    public static int randInt() {
        Random rand = new Random();
        return rand.nextInt(50001);
    }
    
	/**
	 * Reads the versionCode of this app's own package, falling back to 0 if the package manager
	 * cannot find it.
	 */
	public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "Nome do pacote não encontrado");
            return 0;
        }
    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.trim().length() == 0) {
            Log.i(TAG, "Registro não encontrado.");
            return "";
        }
        // If the app version changed, the stored registration ID is not used.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "Versão do Aplicativo foi alterada");
            return "";
        }
        return registrationId;
    }

    public static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit() writes synchronously, so a following getRegistrationId sees the new pair.
        editor.commit();
    }
    
    public static SharedPreferences getGCMPreferences(Context context) {
        // The file is named after LoginActivity's simple class name, so every caller of this
        // method shares one file.
        return context.getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);   
	}
	

}
