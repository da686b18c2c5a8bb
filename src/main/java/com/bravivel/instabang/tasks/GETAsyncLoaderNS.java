/*
 * Performs an HTTP GET from a framework AsyncTaskLoader and turns a JSON reply into a flat string
 * map, logging the URL, body and result along the way. The parameter map becomes a query string,
 * and the status is stored under "code". On 200 the body is sorted into object or array and copied
 * through GetJsonObject or GetJsonArray into the same map. Other statuses return the code-only
 * map, and connection, I/O, URI or JSON errors return null.
 */
package com.bravivel.instabang.tasks;

import android.content.AsyncTaskLoader;
import android.content.Context;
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
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Built on android.content.AsyncTaskLoader, so it belongs with the platform LoaderManager rather
 * than the support one.
 */
public class GETAsyncLoaderNS extends AsyncTaskLoader<HashMap<String, String>> {
    String targetUrl;
    String fbId;
    HashMap<String, String> inputData;

    public GETAsyncLoaderNS(Context context, String targetUrl, HashMap<String, String> inputData) {
        super(context);
        this.targetUrl = targetUrl;
        this.inputData = inputData;
    }

    @Override
    public HashMap<String, String> loadInBackground() {
        HashMap<String, String> data = new HashMap<String, String>();
        URI url = null;
        try {
            if (inputData != null) {
                Iterator it = inputData.entrySet().iterator();
                String sUrl = targetUrl + "?";
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    // The "&" is added only while more entries remain, so {a="1", b="2"} yields
                    // ?a=1&b=2 in HashMap order. Only values are encoded. An empty map leaves a
                    // bare "?".
                    sUrl += pair.getKey() + "=" + URLEncoder.encode(String.valueOf(pair.getValue()), "UTF-8") + (it.hasNext() ? "&" : "");
                }
                url = new URI(sUrl);
            } else {
                url = new URI(targetUrl);
            }
            Log.e("NEW", "GETAsyncLoaderNS url is   : " + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet();
            request.setURI(url);
            HttpResponse response =  httpClient.execute(request);
            data.put("code", response.getStatusLine().getStatusCode() + "");
            if (response.getStatusLine().getStatusCode() != 200) {
                Log.e("NEW", "GETAsyncLoader response not error   : targetUrl " + targetUrl + " / " + response.getStatusLine());
                // The early return for 400 only skips the final log line. Every other non-200
                // status falls through and returns the same code-only map.
                if (response.getStatusLine().getStatusCode() == 400) {
                    return data;
                }
            } else {
                HttpEntity httpEntity = response.getEntity();
                String json = EntityUtils.toString(httpEntity);
                Log.e("NEW", "GETAsyncLoaderNS json is   : " + json);
                // The first value is read only to pick a branch, and the full text is then parsed
                // as that type. A scalar body fits neither branch and leaves just "code".
                Object jsonValue = new JSONTokener(json).nextValue();
                if (jsonValue instanceof JSONObject){
                    JSONObject jsonobject = new JSONObject(json);
                    // Because "code" was put first, a "code" key inside the JSON overwrites the
                    // HTTP status.
                    GetJsonObject(data, jsonobject);
                } else if (jsonValue instanceof JSONArray){
                    JSONArray jsonarray = new JSONArray(json);
                    GetJsonArray(data, jsonarray);
                }
            }
            Log.e("NEW", "GETAsyncLoaderNS data is   : " + data);
        } catch (MalformedURLException e) {
            Log.e("NEW", "MalformedURLException " + e);
            e.printStackTrace();
            data = null;
        } catch (HttpHostConnectException e) {
            Log.e("NEW", "JSONException " + e);
            e.printStackTrace();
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
     * Every object element's keys go into the same map, so duplicate keys keep the last element's
     * value. String elements are keyed by index, and other element types are dropped.
     * [{"n":1},{"n":2},"z"] gives n="2" and "2"="z".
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
     * Copies top-level keys only, and each value is stored through toString, so nested objects
     * keep their JSON text.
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
