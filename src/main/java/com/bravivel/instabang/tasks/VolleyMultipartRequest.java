/*
 * Sends a Volley multipart request whose body carries one file part and one text part, and hands
 * the reply to a listener as a String. The MultipartEntity is built once in the constructor.
 * Volley later calls getBodyContentType and getBody, and both read that same entity, so the
 * boundary in the header matches the serialized body. parseNetworkResponse turns a 200 reply into
 * its UTF-8 text and any other status into a short header-and-code string, and deliverResponse
 * passes that string to the listener.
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class VolleyMultipartRequest extends Request<String> {

    /**
     * Used only by the POST constructor: a 16000 ms socket timeout, 0 retries and a backoff
     * multiplier of 1, so there is one attempt of at most 16 seconds.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 16000;
    private final Response.Listener<String> mListener;
    private final File mFilePart;
    private final String mStringPart;
    private static final String FILE_PART_NAME = "file";
    private static final String STRING_PART_NAME = "access_token";

    /**
     * The field initializer runs before either constructor body, so the entity already exists when
     * buildMultipartEntity adds parts to it.
     */
    private MultipartEntity entity = new MultipartEntity();

    private URL whereRes;


    public VolleyMultipartRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<String> listener, File file, String stringPart) {
        super(method, url, errorListener);

        mListener = listener;
        mFilePart = file;
        mStringPart = stringPart;
        buildMultipartEntity();
    }

    public VolleyMultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, File file, String stringPart) {
        super(Request.Method.POST, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, 0, 1f));
        mListener = listener;
        mFilePart = file;
        mStringPart = stringPart;
        buildMultipartEntity();
    }

    /**
     * Adds the file under the part name "file" and the string under "access_token". If the string
     * cannot be encoded, the error is only logged and the file stays the sole part.
     */
    private void buildMultipartEntity() {
        entity.addPart(FILE_PART_NAME, new FileBody(mFilePart));
        try {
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

        Map<String, String> responseHeaders = response.headers;
        Log.e("NEW","code "+response.statusCode);
        Log.e("NEW","codeHeaders "+responseHeaders);
        Response<String> result=null;
        // Other statuses still produce a success value: Content-Length "0" with status 204 gives
        // the listener "0,code:204", and a missing header gives "null,code:204".
        if(response.statusCode==200){
        try {
            String json = new String(response.data, "UTF-8");
            result = Response.success(json, HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        }else {
            result = Response.success(responseHeaders.get("Content-Length")+",code:"+response.statusCode, HttpHeaderParser.parseCacheHeaders(response));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
