package com.bravivel.instabang.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Posts {"token"} as JSON to the push server's /unsubscribe, as SubscribeToPush posts its body, for
 * the support LoaderManager. Returns the status under "code" plus the keys of a JSON object reply,
 * or null on an I/O or JSON failure.
 */
public class UnsubscribeFromPush extends AsyncTaskLoader<HashMap<String, String>> {
    String targetUrl;
    JSONObject body;

    public UnsubscribeFromPush(Context context, String targetUrl, JSONObject body) {
        super(context);
        this.targetUrl = targetUrl;
        this.body = body;
    }

    @Override
    public HashMap<String, String> loadInBackground() {
        return new SubscribeToPush(getContext(), targetUrl, body).loadInBackground();
    }
}
