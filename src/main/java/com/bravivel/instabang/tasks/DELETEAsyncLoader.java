/*
 * Sends an HTTP DELETE on a background thread and reports only the server's status code. The
 * constructor stores the base URL and an optional parameter map. loadInBackground turns the map
 * into a query string, runs the request with a new DefaultHttpClient and returns a map whose only
 * entry, "code", holds the status as text. A URI, protocol or I/O failure returns null instead, so
 * null means the request did not complete and a map means the server answered, whatever the
 * status.
 */
package com.bravivel.instabang.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.bravivel.instabang.interfase.Constants;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Extends the support-library AsyncTaskLoader, so it is driven by the support LoaderManager.
 */
public class DELETEAsyncLoader extends AsyncTaskLoader<HashMap<String, String>> implements Constants {
    String targetUrl;
    String input1, input2, userId;
    HashMap<String, String> inputData;

    public DELETEAsyncLoader(Context context, String targetUrl, HashMap<String, String> inputData) {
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
                // loop is the entry count and key counts entries from 1, so only the last entry,
                // where they match, gets no trailing "&". For {a="1", b="x y"} the URL becomes
                // targetUrl?a=1&b=x+y, with entries in HashMap iteration order. An empty map
                // leaves a bare "?" on the URL.
                int loop = inputData.size();
                int key = 1;
                Iterator it = inputData.entrySet().iterator();
                String sUrl = targetUrl + "?";
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    if (loop != key) {
                        // Only the value is URL-encoded; the key is appended as given.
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
            Log.e("NEW", "DELETEAsyncLoaderNS url is   : " + url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpDelete request = new HttpDelete();
            request.setURI(url);
            HttpResponse response =  httpClient.execute(request);
            // A non-2xx status is still returned as a normal result, and the response body is
            // never read.
            data.put("code", response.getStatusLine().getStatusCode()+"");

            Log.e("NEW", "DELETEAsyncLoaderNS response not error   : " + response.getStatusLine().getStatusCode() + " / " + response.getStatusLine());
            return data;

        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when one of the catches above ran, so the caller gets null rather than a
        // map.
        return null;
    }
}
