/*
 * Performs an HTTP GET on a background thread and flattens a JSON response into a string map.
 * loadInBackground builds a query string from the parameter map and records the status under
 * "code". Only for status 200 does it read the body, check whether it is a JSON object or an
 * array, and pass it to GetJsonObject or GetJsonArray, which write into the same map. A non-200
 * response returns a map holding just "code", while URI, I/O and JSON errors return null.
 */
package com.bravivel.instabang.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GETAsyncLoader extends AsyncTaskLoader<HashMap<String, String>> {
    String targetUrl;
    String fbId;
    HashMap<String, String> inputData;

    public GETAsyncLoader(Context context, String targetUrl, HashMap<String, String> inputData) {
        super(context);
        this.targetUrl = targetUrl;
        this.inputData = inputData;
    }

    @Override
    public HashMap<String, String> loadInBackground() {
        HashMap<String, String> data = new HashMap<>();
        URI url = null;
        try {
            if (inputData != null) {
                // The counter pair marks the last entry so it gets no trailing "&". {a="1", b="x
                // y"} gives targetUrl?a=1&b=x+y in HashMap order, and an empty map leaves a bare
                // "?".
                int loop = inputData.size();
                int key = 1;
                Iterator it = inputData.entrySet().iterator();
                String sUrl = targetUrl + "?";
                while (it.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry)it.next();
                    if (loop != key) {
                        sUrl += pair.getKey() + "=" + URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8") + "&";
                    } else {
                        sUrl += pair.getKey() + "=" + URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8");
                    }
                    key++;
                }
                url = new URI(sUrl);
            } else {
                url = new URI(targetUrl);
            }
            Log.e("NEW", "GETAsyncLoader url is   : " + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            request.setURI(url);
            HttpResponse response =  httpClient.execute(request);
            data.put("code", response.getStatusLine().getStatusCode()+"");
            // Any status other than 200, 400 included, skips the body and returns the map with
            // only "code".
            if (response.getStatusLine().getStatusCode() != 200) {
                if (response.getStatusLine().getStatusCode() == 400) {
                }
            } else {
                HttpEntity httpEntity = response.getEntity();
                String json = EntityUtils.toString(httpEntity);
                // nextValue reads just the first JSON value to choose the branch, and the text is
                // then parsed again as that type. A scalar body such as a bare number matches
                // neither branch, so only "code" is returned.
                Object jsonValue = new JSONTokener(json).nextValue();
                if (jsonValue instanceof JSONObject){
                    JSONObject jsonobject = new JSONObject(json);
                    // Parsed keys are written after "code", so a top-level "code" field in the
                    // body replaces the status code.
                    GetJsonObject(data, jsonobject);
                } else if (jsonValue instanceof JSONArray){
                    JSONArray jsonarray = new JSONArray(json);
                    GetJsonArray(data, jsonarray);
                }
            }
        } catch (MalformedURLException e) {
            Log.e("NEW", "MalformedURLException " + e);
            e.printStackTrace();
            // Setting data to null on every failure makes the loader deliver null, which is
            // distinct from a code-only map.
            data = null;
        } catch (IOException e) {
            Log.e("NEW", "IOException " + e);
            e.printStackTrace();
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
     * Merges the keys of every object element into one flat map, so a later element overwrites an
     * earlier one with the same key. String elements are stored under their index, and other
     * element types such as numbers are skipped. For [{"id":1},{"id":2},"x"] the map gets id="2"
     * and "2"="x".
     */
    private void GetJsonArray(HashMap<String, String> data, JSONArray jsonarray) throws JSONException {
        for (int i = 0; i < jsonarray.length(); i++) {
            if (jsonarray.get(i) instanceof JSONObject) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                Iterator iter = jsonobject.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    Object item = jsonobject.get(key);
                    data.put(key,  item.toString());
                }
            } else if (jsonarray.get(i) instanceof String) {
                data.put(""+i, jsonarray.get(i).toString());
            }
        }
    }

    /**
     * Copies only top-level keys: nested objects and arrays are stored as their JSON text via
     * toString, and numbers and booleans as their string form.
     */
    private void GetJsonObject(HashMap<String, String> data, JSONObject jsonobject) throws JSONException {
        Iterator iter = jsonobject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object item = jsonobject.get(key);
            data.put(key,  item.toString());
        }
    }
}
