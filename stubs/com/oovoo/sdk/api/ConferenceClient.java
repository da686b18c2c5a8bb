// Stand-in of the ooVoo video-conference SDK (not served here): the client. Authorization and login are kept on
// the device; conference membership is kept by the membership service at the system property "oovoo.url"
// (POST join, POST leave, GET members?id=), polled while in a conference, so that users who join one conference
// id see each other join and leave. There is no media: each member's video counts as running while listed.
// Every result and event is delivered on the main thread.
package com.oovoo.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.oovoo.sdk.interfaces.AudioRouteController;
import com.oovoo.sdk.interfaces.VideoController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ConferenceClient {

    public interface ResultListener {
        void onResult(sdk_error error);
    }

    public interface ConferenceListener {
        void onParticipantJoined(String userId, String displayName);

        void onParticipantLeft(String userId);
    }

    private static final String TAG = ConferenceClient.class.getSimpleName();
    private static final long POLL_PERIOD_MS = 1000;

    private final String serviceUrl = System.getProperty("oovoo.url", "http://203.0.113.10:3547/conference");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService network = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final ConferenceVideo video = new ConferenceVideo();
    private final ConferenceAudio audio = new ConferenceAudio();
    private final Map<String, String> members = new LinkedHashMap<>();
    private ConferenceListener conferenceListener;
    private boolean authorized;
    private String userId;
    private String displayName;
    private String conferenceId;
    private boolean inConference;
    private int generation;
    private ScheduledFuture<?> polling;
    private boolean micMuted;
    private boolean speakerMuted;

    public VideoController getVideoController() {
        return video;
    }

    public AudioRouteController getAudioRouteController() {
        return audio;
    }

    public void setConferenceListener(ConferenceListener listener) {
        this.conferenceListener = listener;
    }

    public void authorize(final ResultListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                authorized = true;
                listener.onResult(sdk_error.OK);
            }
        });
    }

    public void login(final String userId, final String displayName, final ResultListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!authorized) {
                    listener.onResult(sdk_error.NotAuthorized);
                    return;
                }
                ConferenceClient.this.userId = userId;
                ConferenceClient.this.displayName = displayName;
                listener.onResult(sdk_error.OK);
            }
        });
    }

    public void logout() {
        leave();
        userId = null;
        displayName = null;
    }

    public boolean isLoggedIn() {
        return userId != null;
    }

    public boolean isInConference() {
        return inConference;
    }

    public void setMicMuted(boolean muted) {
        micMuted = muted;
    }

    public void setSpeakerMuted(boolean muted) {
        speakerMuted = muted;
    }

    /** Joins; with audioOnly the own video is not transmitted. */
    public void join(final String id, final boolean audioOnly, final ResultListener listener) {
        if (userId == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(sdk_error.NotLoggedIn);
                }
            });
            return;
        }
        leave();
        conferenceId = id;
        final int joinGeneration = ++generation;
        final String form = "id=" + encode(id) + "&user=" + encode(userId) + "&name=" + encode(displayName);
        network.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> list = request("POST", "/join", form);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (joinGeneration != generation) {
                            return;
                        }
                        if (list == null) {
                            conferenceId = null;
                            listener.onResult(sdk_error.ConnectionError);
                            return;
                        }
                        inConference = true;
                        video.setTransmitting(!audioOnly);
                        listener.onResult(sdk_error.OK);
                        if (joinGeneration == generation) {
                            updateMembers(list);
                        }
                        if (joinGeneration == generation) {
                            polling = network.scheduleWithFixedDelay(new Poll(id, joinGeneration),
                                    POLL_PERIOD_MS, POLL_PERIOD_MS, TimeUnit.MILLISECONDS);
                        }
                    }
                });
            }
        });
    }

    /** Leaves the conference joined or being joined, if any; the members left behind are dropped without a left event. */
    public void leave() {
        if (conferenceId == null) {
            return;
        }
        generation++;
        if (polling != null) {
            polling.cancel(false);
            polling = null;
        }
        final String form = "id=" + encode(conferenceId) + "&user=" + encode(userId);
        network.execute(new Runnable() {
            @Override
            public void run() {
                request("POST", "/leave", form);
            }
        });
        for (String id : new ArrayList<>(members.keySet())) {
            video.streamStopped(id);
        }
        members.clear();
        video.setTransmitting(false);
        conferenceId = null;
        inConference = false;
    }

    /** Tells the changes; stops when a listener leaves or joins another conference meanwhile. */
    private void updateMembers(Map<String, String> list) {
        int current = generation;
        list.remove(userId);
        for (String id : new ArrayList<>(members.keySet())) {
            if (!list.containsKey(id)) {
                members.remove(id);
                video.streamStopped(id);
                if (conferenceListener != null) {
                    conferenceListener.onParticipantLeft(id);
                }
                if (current != generation) {
                    return;
                }
            }
        }
        for (Map.Entry<String, String> member : list.entrySet()) {
            if (!members.containsKey(member.getKey())) {
                members.put(member.getKey(), member.getValue());
                if (conferenceListener != null) {
                    conferenceListener.onParticipantJoined(member.getKey(), member.getValue());
                }
                if (current != generation) {
                    return;
                }
                video.streamStarted(member.getKey());
            }
        }
    }

    private class Poll implements Runnable {
        private final String id;
        private final int pollGeneration;

        Poll(String id, int pollGeneration) {
            this.id = id;
            this.pollGeneration = pollGeneration;
        }

        @Override
        public void run() {
            final Map<String, String> list = request("GET", "/members?id=" + encode(id), null);
            if (list == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pollGeneration == generation) {
                        updateMembers(list);
                    }
                }
            });
        }
    }

    /** The members the service answers with (id to name), or null when it can't be reached or refuses. */
    private Map<String, String> request(String method, String path, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(serviceUrl + path).openConnection();
            connection.setRequestMethod(method);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, method + " " + path + ": HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            JSONArray array = new JSONObject(body.toString("UTF-8")).getJSONArray("members");
            Map<String, String> list = new LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject member = array.getJSONObject(i);
                list.put(member.getString("id"), member.optString("name"));
            }
            return list;
        } catch (IOException | JSONException e) {
            Log.e(TAG, method + " " + path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
