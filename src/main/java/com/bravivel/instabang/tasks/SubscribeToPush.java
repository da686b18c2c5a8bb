/*
 * Serialises the JSON body into a UTF-8 entity typed application/json and posts it on the loader's
 * background thread. The top-level keys of an object reply are copied into the result map next to
 * the status.
 */
package com.bravivel.instabang.tasks;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Posts a JSON body ({"user","type","token"} to the push server's /subscribe). Returns the status under
 * "code" plus the keys of a JSON object reply, or null on an I/O or JSON failure.
 */
public class SubscribeToPush extends AsyncTaskLoader<HashMap<String, String>> {
    String TAG = "SubscribeToPush";
    String targetUrl;
    JSONObject body;

    public SubscribeToPush(Context context, String targetUrl, JSONObject body) {
        super(context);
        this.targetUrl = targetUrl;
        this.body = body;
    }

    @Override
    public HashMap<String, String> loadInBackground() {
        HashMap<String, String> data = new HashMap<>();
        try {
            Log.e(TAG, "url is " + targetUrl + " / " + body);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(targetUrl);
            StringEntity entity = new StringEntity(body.toString(), "UTF-8");
            entity.setContentType("application/json");
            request.setEntity(entity);
            HttpResponse response = httpClient.execute(request);
            // Stored for every answered request. Unlike POSTAsyncLoader, the body below is read
            // for any status, so an error reply's keys are returned too.
            data.put("code", response.getStatusLine().getStatusCode() + "");
            String json = EntityUtils.toString(response.getEntity());
            // The length check keeps an empty body away from the tokenizer, which would throw and
            // null the result. An empty or array reply leaves only "code".
            if (json.length() > 0 && new JSONTokener(json).nextValue() instanceof JSONObject) {
                JSONObject jsonobject = new JSONObject(json);
                Iterator iter = jsonobject.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    // Nested objects and arrays are kept as their JSON text.
                    data.put(key, jsonobject.get(key).toString());
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e);
            // The result becomes null, not a partial map, so "code" is lost whenever the request
            // or the parse fails.
            data = null;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e);
            data = null;
        }
        return data;
    }
}
