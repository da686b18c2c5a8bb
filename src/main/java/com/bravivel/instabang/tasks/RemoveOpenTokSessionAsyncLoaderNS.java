/*
 * Sends an HTTP DELETE to targetUrl with access_token as the query string, as a framework loader
 * rather than a support-library one. The result is a map with the status as a string under "code"
 * for any status, or null when a URI or I/O exception is caught.
 */
package com.bravivel.instabang.tasks;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.bravivel.instabang.interfase.Constants;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

public class RemoveOpenTokSessionAsyncLoaderNS extends AsyncTaskLoader<HashMap<String, String>> implements Constants {

	String targetUrl;
	HashMap<String, String> inputData;
	String sessionId;
	String userId;
	String accesKey;

	public RemoveOpenTokSessionAsyncLoaderNS(Context context, String targetUrl,
			String accesKey) {
		super(context);
		this.targetUrl = targetUrl;
		this.accesKey = accesKey;
	}

	@Override
	public HashMap<String, String> loadInBackground() {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			// The token goes in unencoded: a character the URI parser refuses throws
			// URISyntaxException, giving null.
			URI url = new URI(targetUrl + "?access_token=" + accesKey);
			Log.e("NEW", "RemoveOpenTokSessionAsyncLoader url is   : " + targetUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpDelete request = new HttpDelete();
			request.setURI(url);
			HttpResponse response = httpClient.execute(request);
			data.put("code", "" + response.getStatusLine().getStatusCode());
			// Returning here leaves the trailing return null for the catch paths only.
			return data;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

}
