package br.com.galsario.centraldospais;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Keeps the latest messaging token in the "_" preferences under "fb", where getSavedToken reads
 * it back.
 */
public class CustomFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {

        Log.d("TOKEN", "THE TOKEN REFRESHED");

        SharedPreferences pref = getSharedPreferences("_", MODE_PRIVATE);
        // apply() writes asynchronously. The file and key must match getSavedToken.
        pref.edit().putString("fb", s).apply();

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }


    public static String getSavedToken(Context context){
        // Retrieve device token
        // Will return "empty" if the token hasn't yet been generated
        SharedPreferences pref = context.getSharedPreferences("_", MODE_PRIVATE);
        return pref.getString("fb", "empty");
    }
}
