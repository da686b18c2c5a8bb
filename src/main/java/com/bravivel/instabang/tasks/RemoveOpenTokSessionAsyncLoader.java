/*
 * Sends an HTTP DELETE to targetUrl with access_token as the query string and reports the outcome.
 * The result is a map whose "code" holds the status as a string, whatever that status is, or null
 * when building the URI or running the request throws.
 */
package com.bravivel.instabang.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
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

public class RemoveOpenTokSessionAsyncLoader extends AsyncTaskLoader<HashMap<String, String>> implements Constants {

	String targetUrl;
	HashMap<String, String> inputData;
	String sessionId;
	String userId;
	String accesKey;

	public RemoveOpenTokSessionAsyncLoader(Context context, String targetUrl,
			String accesKey) {
		super(context);
		this.targetUrl = targetUrl;
		this.accesKey = accesKey;
	}

	@Override
	public HashMap<String, String> loadInBackground() {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			new URI(targetUrl + "?sessionId=" + sessionId
					+ "&access_token=" + accesKey);
			// The token is appended unencoded, so a character the URI parser rejects ends in
			// URISyntaxException and a null result.
			URI url = new URI(targetUrl + "?access_token=" + accesKey);
			Log.e("NEW", "RemoveOpenTokSessionAsyncLoader url is   : " + targetUrl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpDelete request = new HttpDelete();
			request.setURI(url);
			HttpResponse response = httpClient.execute(request);
			data.put("code", "" + response.getStatusLine().getStatusCode());
			// Returning inside the try means the final return null is reached only through a
			// catch.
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
