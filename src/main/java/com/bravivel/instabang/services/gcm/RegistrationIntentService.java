/*
 * Runs once per start intent on IntentService's worker thread, where the blocking token call is
 * allowed. Success and failure both end in the same local broadcast, and the stored flag tells
 * them apart.
 */
package com.bravivel.instabang.services.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets the push token, keeps it under QuickstartPreferences.TOKENGCM and tells MainActivity
 * (REGISTRATION_COMPLETE), which subscribes it on the push server.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // This is a blocking network call. It throws on failure, which the catch below turns
            // into a false flag.
            String token = instanceID.getToken(getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.e(TAG, "GCM Registration Token: " + token);
            sharedPreferences.edit()
                    .putString(QuickstartPreferences.TOKENGCM, token)
                    .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true)
                    .apply();
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
            // Any previously stored token stays in place; only the flag is set to false.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Sent on both paths, so a listener always hears that registration ended and must read
        // SENT_TOKEN_TO_SERVER to learn the outcome.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
