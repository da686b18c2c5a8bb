/*
 * Builds a form POST from fields set in the constructor, runs it off the main thread, and logs the
 * status and body on the main thread. The execute() arguments are never read; all input comes from
 * the constructor.
 */
package com.bravivel.instabang.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Creates a session with filters: POST /sessions/create with access_token, qb_id and one
 * filters[] pair per filter name, which a HashMap loader cannot repeat. The reply is only logged.
 */
public class CreateAsyncTask extends AsyncTask<String, Void, String> {
    String TAG = "CreateAsyncTask";
    String targetUrl, accessToken, conferanceId;
    String[] filters;

    public CreateAsyncTask(String targetUrl, String accessToken, String conferanceId, String[] filters) {
        this.targetUrl = targetUrl;
        this.accessToken = accessToken;
        this.conferanceId = conferanceId;
        this.filters = filters;
    }

    @Override
    protected String doInBackground(String... params) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("access_token", accessToken));
        pairs.add(new BasicNameValuePair("qb_id", conferanceId));
        // The same key repeats once per filter, and form encoding turns it into filters%5B%5D.
        // Example: {"age","work"} appends filters%5B%5D=age&filters%5B%5D=work after access_token
        // and qb_id.
        for (String filter : filters) {
            pairs.add(new BasicNameValuePair("filters[]", filter));
        }
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost(targetUrl);
            request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = httpClient.execute(request);
            // The result is the status code and body joined by a space, such as "200 {...}", for
            // any status. An I/O failure yields null instead.
            return response.getStatusLine().getStatusCode() + " " + EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            Log.e(TAG, "IOException " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread after doInBackground. result is null when the request failed.
        Log.e(TAG, "sessions create answer " + result);
    }
}
