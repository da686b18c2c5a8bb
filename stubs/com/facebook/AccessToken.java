// Stand-in of the Facebook SDK (sign-in service): the current access token, kept on the device
// (SharedPreferences) from sign-in until log-out.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {
    private static final String PREFS = "com.facebook.stub.AccessToken";
    private static final String KEY = "token";
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
        Context c = FacebookSdk.getContext();
        if (c == null) return;
        SharedPreferences.Editor e = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (accessToken == null) e.remove(KEY);
        else e.putString(KEY, accessToken.token);
        e.apply();
    }

    static void load(Context c) {
        String t = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        current = t == null ? null : new AccessToken(t);
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
