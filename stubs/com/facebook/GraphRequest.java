// Stand-in of the Facebook SDK (sign-in service): a Graph request (a path such as /me or /search, with the
// access token and parameters) sent over HTTP to the stub server: executeAsync on a background thread, the
// callback then running on the main thread; executeAndWait on the calling thread, the callback too.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.internal.StubGraph;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = send(query());
        if (callback != null) callback.onCompleted(response);
        return response;
    }

    public void executeAsync() {
        final Map<String, String> query = query();
        new AsyncTask<Void, Void, GraphResponse>() {
            @Override
            protected GraphResponse doInBackground(Void... v) {
                return send(query);
            }

            @Override
            protected void onPostExecute(GraphResponse response) {
                if (callback != null) callback.onCompleted(response);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private Map<String, String> query() {
        Map<String, String> query = new LinkedHashMap<>();
        if (accessToken != null) query.put("access_token", accessToken.getToken());
        for (String key : parameters.keySet()) query.put(key, String.valueOf(parameters.get(key)));
        return query;
    }

    private GraphResponse send(Map<String, String> query) {
        StubGraph.Reply reply;
        try {
            reply = StubGraph.call("GET", graphPath, query);
        } catch (IOException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        }
        JSONObject json = null;
        try {
            json = new JSONObject(reply.body);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(reply.status, reply.body));
        }
        if (reply.status == 200) return new GraphResponse(json, null);
        JSONObject error = json.optJSONObject("error");
        String message = error != null ? error.optString("message") : reply.body;
        return new GraphResponse(json, new FacebookRequestError(reply.status, message));
    }
}
