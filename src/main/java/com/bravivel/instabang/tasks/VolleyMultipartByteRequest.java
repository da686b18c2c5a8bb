/*
 * Builds a Volley POST that uploads one file and the access token as a multipart body made once in
 * the constructor. The file's bytes come from FileUtils.convertTobyte on the given URL and go in
 * the "file" part, and the token string goes in the "access_token" part. The content type and the
 * body both come from the same entity, so the boundary in the header matches the one in the body.
 */
package com.bravivel.instabang.tasks;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bravivel.instabang.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;

public class VolleyMultipartByteRequest extends Request<String> {
		private static final int MY_SOCKET_TIMEOUT_MS = 16000;
		private MultipartEntity entity = new MultipartEntity();
		private static final String FILE_PART_NAME = "file";
		private static final String STRING_PART_NAME = "access_token";
		private final Response.Listener<String> mListener;
		private URL whereRes;
		private final String mStringPart;

	public VolleyMultipartByteRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, URL  urlResorce, String stringPart) throws IOException {
			super(Method.POST, url, errorListener);
			 // A 16000 ms timeout with 0 retries and backoff 1, so the upload gets one attempt of
			 // up to 16 s.
			 setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1f));
				mListener = listener;
				whereRes=urlResorce;
				mStringPart=stringPart;
			buildByteMultipartEntity();

	}

	private void buildByteMultipartEntity() throws IOException {


		byte[] byteImage = FileUtils.convertTobyte(whereRes);
		// The server always sees the file name "image_interen.jpg", whatever the URL points to.
		ContentBody fileBody = new InputStreamBody(new ByteArrayInputStream(byteImage), "image_interen.jpg");
		entity.addPart(FILE_PART_NAME, fileBody);

		try {
			// If StringBody throws, the error is only logged and the entity is sent without the
			// token part.
			entity.addPart(STRING_PART_NAME, new StringBody(mStringPart));
		} catch (UnsupportedEncodingException e) {
			VolleyLog.e("UnsupportedEncodingException");
		}

	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Map<String,String> responseHeaders = response.headers;
		Log.e("NEW", "code " + response.statusCode);
		Log.e("NEW", "codeHeaders " + responseHeaders);
		Response<String> result=null;
		// A 200 body is decoded as UTF-8 and delivered as is; if decoding throws, null is
		// returned. Any other status that reaches here is also delivered as a success, as
		// "<Content-Length header>,code:<status>", for example "0,code:204", or "null,code:201"
		// when the header is absent.
		if(response.statusCode == 200) {
			try {
				String json = new String(response.data, "UTF-8");
				result= Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
			}
		}else{
			result= Response.success(responseHeaders.get("Content-Length") + ",code:"+response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
		}
			return result;

	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
	}
