/*
 * Fetches a URL with HTTP GET from a framework AsyncTaskLoader and hands back the unparsed body.
 * The optional parameter map is encoded into the query string, the status goes under "code", and
 * on 200 the full body text is added under "lines". A 400 returns only "code". Any other status,
 * like a URI or I/O exception, makes the result null.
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Uses android.content.AsyncTaskLoader, so it is started through the platform LoaderManager, not
 * the support one.
 */
public class GETAsyncLoaderStringNS extends AsyncTaskLoader<HashMap<String, String>> {
    String targetUrl;
    HashMap<String, String> inputData;
    String fbId;

    public GETAsyncLoaderStringNS(Context context, String targetUrl, HashMap<String, String> inputData) {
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
                // The last entry is recognised when the counter equals the map size, so it gets no
                // trailing "&". {a="1", b="2"} produces ?a=1&b=2 in HashMap order.
                int loop = inputData.size();
                int key = 1;
                Iterator it = inputData.entrySet().iterator();
                String sUrl = targetUrl + "?";
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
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

            if (response.getStatusLine().getStatusCode() != 200) {
                Log.e("NEW", "GETAsyncLoader response not error   : " + response.getStatusLine());
                // a 400 response still hands back the status code
                if (response.getStatusLine().getStatusCode() != 400) {
                    Log.e("NEW", "GETAsyncLoader data is   : " + data);
                    // Null for statuses other than 200 and 400 means callers can tell success, a
                    // 400 and everything else apart only by the result's shape.
                    data = null;
                }
            } else {
                HttpEntity httpEntity = response.getEntity();
                String json = EntityUtils.toString(httpEntity);
                // Stored before logging, so the body is present in the result regardless of what
                // the log call does.
                data.put("lines", json);
                Log.e("NEW", "GETAsyncLoader json is   : " + json);
            }
        } catch (MalformedURLException e) {
            Log.e("NEW", "MalformedURLException " + e);
            e.printStackTrace();
            data = null;
        } catch (IOException e) {
            Log.e("NEW", "IOException " + e);
            e.printStackTrace();
            data = null;
        } catch (URISyntaxException e) {
            Log.e("NEW", "URISyntaxException " + e);
            e.printStackTrace();
            // Null here means the request never produced a usable response.
            data = null;
        }
        return data;
    }
}
