/*
 * Converts the input map into form pairs, posts them, and fills a fresh map from the response. Two
 * helpers walk the JSON, and both write into that one map. It runs on the loader's background
 * thread. Any caught failure replaces the partly filled map with null, so callers see either a
 * whole result or null.
 */
package com.bravivel.instabang.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sends an HTTP POST with the pairs as an application/x-www-form-urlencoded body and flattens a
 * JSON reply into a string map, as GETAsyncLoader does: the status under "code", a 200 body's
 * top-level keys beside it. Returns null on a URI, I/O or JSON failure.
 */
public class POSTAsyncLoader extends AsyncTaskLoader<HashMap<String, String>> {
    String targetUrl;
    /**
     * May be null, which sends an empty form body. HashMap iteration order sets the order of
     * fields in the body.
     */
    HashMap<String, String> inputData;

    public POSTAsyncLoader(Context context, String targetUrl, HashMap<String, String> inputData) {
        super(context);
        this.targetUrl = targetUrl;
        this.inputData = inputData;
    }

    @Override
    public HashMap<String, String> loadInBackground() {
        HashMap<String, String> data = new HashMap<>();
        try {
            List<NameValuePair> pairs = new ArrayList<>();
            if (inputData != null) {
                Iterator it = inputData.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry) it.next();
                    pairs.add(new BasicNameValuePair(pair.getKey(), pair.getValue()));
                }
            }
            URI url = new URI(targetUrl);
            Log.e("NEW", "POSTAsyncLoader url is   : " + url + " / " + inputData);
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost request = new HttpPost();
            request.setURI(url);
            request.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            HttpResponse response = httpClient.execute(request);
            // Present for every answered request, whatever the status. A non-200 reply yields a
            // map holding only "code".
            data.put("code", response.getStatusLine().getStatusCode() + "");
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = response.getEntity();
                String json = EntityUtils.toString(httpEntity);
                // nextValue only detects the reply's type, and the text is parsed again below as
                // that type. A bare scalar such as a number adds nothing. An empty body makes the
                // tokenizer throw, so the whole result becomes null.
                Object jsonValue = new JSONTokener(json).nextValue();
                if (jsonValue instanceof JSONObject) {
                    GetJsonObject(data, new JSONObject(json));
                } else if (jsonValue instanceof JSONArray) {
                    GetJsonArray(data, new JSONArray(json));
                }
            }
        } catch (IOException e) {
            Log.e("NEW", "IOException " + e);
            e.printStackTrace();
            // The partly filled map is discarded here and in the catches below, so "code" is lost
            // too whenever the body fails.
            data = null;
        } catch (URISyntaxException e) {
            Log.e("NEW", "URISyntaxException " + e);
            e.printStackTrace();
            data = null;
        } catch (JSONException e) {
            Log.e("NEW", "JSONException " + e);
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Merges every object element's keys into the one map, so later elements overwrite earlier
     * ones. String elements go under their index as key. Numbers, booleans, nulls and nested
     * arrays are skipped. Example: [{"id":1},{"id":2},"x"] gives id="2" and "2"="x".
     */
    private void GetJsonArray(HashMap<String, String> data, JSONArray jsonarray) throws JSONException {
        for (int i = 0; i < jsonarray.length(); i++) {
            if (jsonarray.get(i) instanceof JSONObject) {
                GetJsonObject(data, jsonarray.getJSONObject(i));
            } else if (jsonarray.get(i) instanceof String) {
                data.put("" + i, jsonarray.get(i).toString());
            }
        }
    }

    /**
     * Copies only the top level. A nested object or array is stored as its JSON text, and a JSON
     * null as "null".
     */
    private void GetJsonObject(HashMap<String, String> data, JSONObject jsonobject) throws JSONException {
        Iterator iter = jsonobject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            data.put(key, jsonobject.get(key).toString());
        }
    }
}
