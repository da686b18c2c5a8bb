// Stand-in of the Facebook SDK (sign-in service): signs in, without a dialog, as the account named by the
// system property facebook.account through the stub server's POST <facebook.graphUrl>/login, keeps the token
// as the current one and hands the result to the registered callback on the main thread; logOut drops it.
package com.facebook.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.StubGraph;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final String account = System.getProperty("facebook.account");
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... v) {
                if (account == null) return new FacebookException("No account to sign in as (facebook.account is not set)");
                try {
                    StubGraph.Reply reply = StubGraph.call("POST", "/login", Collections.singletonMap("account", account));
                    JSONObject json = new JSONObject(reply.body);
                    if (reply.status != 200) {
                        JSONObject error = json.optJSONObject("error");
                        return new FacebookException(error != null ? error.optString("message") : reply.body);
                    }
                    return new AccessToken(json.getString("access_token"));
                } catch (IOException | JSONException e) {
                    return new FacebookException(e.toString());
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof AccessToken) {
                    AccessToken.setCurrentAccessToken((AccessToken) result);
                    if (callback != null) callback.onSuccess(new LoginResult((AccessToken) result));
                } else if (callback != null) {
                    callback.onError((FacebookException) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
