package com.bravivel.instabang.tasks;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.HashMap;

/**
 * POSTAsyncLoader on the platform android.content.AsyncTaskLoader: the same POST, and the same
 * reply map (the status under "code" plus a 200 JSON body's top-level keys), or null on a failure.
 */
public class POSTAsyncLoaderNS extends AsyncTaskLoader<HashMap<String, String>> {
    String targetUrl;
    HashMap<String, String> inputData;

    public POSTAsyncLoaderNS(Context context, String targetUrl, HashMap<String, String> inputData) {
        super(context);
        this.targetUrl = targetUrl;
        this.inputData = inputData;
    }

    @Override
    public HashMap<String, String> loadInBackground() {
        return new POSTAsyncLoader(getContext(), targetUrl, inputData).loadInBackground();
    }
}
