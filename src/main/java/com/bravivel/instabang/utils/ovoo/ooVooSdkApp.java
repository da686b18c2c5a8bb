/*
 * Wraps one ConferenceClient for the whole app and turns its callbacks into app events.
 * onMainActivityCreated wires the SDK's conference and video listeners and starts authorization.
 * login and join call the SDK, and room checks the login. Each result reaches the
 * OperationChangeListeners as an Operation posted to the main thread, and a failure becomes Error.
 * The last session state reached is kept so a late listener still hears it, and the participants
 * map, filled from SDK join and leave callbacks, is replayed to ParticipantsListeners that
 * register mid-call. Camera, audio route and render calls pass straight to the SDK.
 */
package com.bravivel.instabang.utils.ovoo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bravivel.instabang.Application;
import com.oovoo.sdk.api.ConferenceClient;
import com.oovoo.sdk.api.sdk_error;
import com.oovoo.sdk.interfaces.AudioRoute;
import com.oovoo.sdk.interfaces.AudioRouteController;
import com.oovoo.sdk.interfaces.Camera;
import com.oovoo.sdk.interfaces.VideoController;
import com.oovoo.sdk.interfaces.VideoControllerListener;
import com.oovoo.sdk.interfaces.VideoRender;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application: holds the ooVoo client for the activities and fragments, tells its operations to the
 * OperationChangeListeners (on the main thread) and the conference's participants to the ParticipantsListeners.
 */
public class ooVooSdkApp extends Application {
    private static final String TAG = ooVooSdkApp.class.getSimpleName();

    /**
     * Each constant is a single shared instance, so the forOperation and description values set on
     * Error and Processing are the same for every listener that reads them.
     */
    public enum Operation {
        Authorized, LoggedIn, AVChatRoom, AVChatJoined, AVChatCall, AVChatDisconnected, PushNotification, Processing, Error;

        /**
         * Set only on Error, by setError.
         */
        private Operation forOperation;
        private String description;

        // for Error: the operation that failed
        public Operation forOperation() {
            return forOperation;
        }

        public String getDescription() {
            return description;
        }
    }

    public interface OperationChangeListener {
        void onOperationChange(Operation state);
    }

    public interface ParticipantsListener {
        void onParticipantJoined(String id, String name);

        void onParticipantLeft(String id);

        void onRemoteVideoStateChanged(String id, VideoControllerListener.RemoteVideoState state, sdk_error error);
    }

    public interface CallControllerListener {
        void updateController();

        void onTransmitStateChanged(boolean paused, sdk_error error);
    }

    public interface NetworkListener {
        void onNetworkSignalStrength(int quality);

        void onNetworkSecurityState(boolean secure);
    }

    public String conferenceId = null;
    /**
     * One client for the app's lifetime; every SDK call in this class goes through it.
     */
    private final ConferenceClient sdk = new ConferenceClient();
    /**
     * Posts to the main looper, so operation notices and participant replays reach their listeners
     * on the UI thread, whatever thread the SDK answers on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<OperationChangeListener> operationListeners = new ArrayList<>();
    private final ArrayList<ParticipantsListener> participantsListeners = new ArrayList<>();
    /**
     * Keyed by user id in join order. A repeat join of the same id replaces the name but keeps its
     * place. logout and onEndOfCall empty the map.
     */
    private final Map<String, String> participants = new LinkedHashMap<>();
    private CallControllerListener controllerListener = null;
    private NetworkListener networkListener = null;
    // Authorized or LoggedIn once reached; told also to a listener that registers later
    private Operation sessionState = null;
    /**
     * Set through setContext; isOnline needs it set before it is called.
     */
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Adds without a duplicate check, so a listener added twice gets every notice twice. If a
     * session state was already reached, it is posted to this listener alone, and the check inside
     * the post drops it if the listener was removed before the post runs.
     */
    public void addOperationChangeListener(final OperationChangeListener listener) {
        operationListeners.add(listener);
        if (sessionState != null) {
            final Operation state = sessionState;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (operationListeners.contains(listener)) {
                        listener.onOperationChange(state);
                    }
                }
            });
        }
    }

    public void removeOperationChangeListener(OperationChangeListener listener) {
        operationListeners.remove(listener);
    }

    /**
     * Copies the listener list at call time. A listener added after this call misses this state,
     * and one removed before the post runs still gets it. A listener can remove itself in its
     * callback without disturbing the loop.
     */
    private void setOperation(final Operation state) {
        Log.e(TAG, "operation " + state);
        final ArrayList<OperationChangeListener> listeners = new ArrayList<>(operationListeners);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (OperationChangeListener listener : listeners) {
                    listener.onOperationChange(state);
                }
            }
        });
    }

    /**
     * Stores the failing operation and the SDK error text on the single Error constant, then posts
     * Error so listeners can read both through forOperation() and getDescription(). sessionState
     * is left unchanged.
     */
    private void setError(Operation forOperation, sdk_error error) {
        Operation.Error.forOperation = forOperation;
        Operation.Error.description = error.toString();
        Log.e(TAG, forOperation + " failed: " + error);
        setOperation(Operation.Error);
    }

    // Registering to the ooVoo SDK
    public void onMainActivityCreated() {
        // Participant events update the map and reach a snapshot of the ParticipantsListeners
        // directly on the thread the SDK calls back on, with no post to the main thread.
        sdk.setConferenceListener(new ConferenceClient.ConferenceListener() {
            @Override
            public void onParticipantJoined(String userId, String displayName) {
                participants.put(userId, displayName);
                for (ParticipantsListener listener : new ArrayList<>(participantsListeners)) {
                    listener.onParticipantJoined(userId, displayName);
                }
            }

            @Override
            public void onParticipantLeft(String userId) {
                participants.remove(userId);
                for (ParticipantsListener listener : new ArrayList<>(participantsListeners)) {
                    listener.onParticipantLeft(userId);
                }
            }
        });
        // Remote video changes go to every participant listener. The own transmit state goes only
        // to the single controller listener, if one is set.
        sdk.getVideoController().setListener(new VideoControllerListener() {
            @Override
            public void onRemoteVideoStateChanged(String userId, RemoteVideoState state, sdk_error error) {
                for (ParticipantsListener listener : new ArrayList<>(participantsListeners)) {
                    listener.onRemoteVideoStateChanged(userId, state, error);
                }
            }

            @Override
            public void onTransmitStateChanged(boolean paused, sdk_error error) {
                if (controllerListener != null) {
                    controllerListener.onTransmitStateChanged(paused, error);
                }
            }
        });
        // On success the state is kept for late listeners as well as told now. On failure Error is
        // told with Authorized as the failed operation.
        sdk.authorize(new ConferenceClient.ResultListener() {
            @Override
            public void onResult(sdk_error error) {
                if (error == sdk_error.OK) {
                    sessionState = Operation.Authorized;
                    setOperation(Operation.Authorized);
                } else {
                    setError(Operation.Authorized, error);
                }
            }
        });
    }

    public void login(String userId, String displayName) {
        // Same pattern as authorize: OK stores and tells LoggedIn, and any other result tells
        // Error for LoggedIn.
        sdk.login(userId, displayName, new ConferenceClient.ResultListener() {
            @Override
            public void onResult(sdk_error error) {
                if (error == sdk_error.OK) {
                    sessionState = Operation.LoggedIn;
                    setOperation(Operation.LoggedIn);
                } else {
                    setError(Operation.LoggedIn, error);
                }
            }
        });
    }

    /**
     * Tells listeners nothing. It steps sessionState back from LoggedIn to Authorized so a
     * listener registering later is not told LoggedIn, and it forgets the participants.
     */
    public void logout() {
        sdk.logout();
        participants.clear();
        if (sessionState == Operation.LoggedIn) {
            sessionState = Operation.Authorized;
        }
    }

    /**
     * Logs whatever Processing description join set last; before any join that is null.
     */
    public void onProcessingStarted() {
        Log.e(TAG, "processing: " + Operation.Processing.getDescription());
    }

    /**
     * Checks the SDK's own login state rather than sessionState, and tells AVChatRoom without any
     * further SDK call. When not logged in, Error carries NotLoggedIn for AVChatRoom.
     */
    public void room() {
        if (sdk.isLoggedIn()) {
            setOperation(Operation.AVChatRoom);
        } else {
            setError(Operation.AVChatRoom, sdk_error.NotLoggedIn);
        }
    }

    public boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        return info != null && info.isConnected();
    }

    /**
     * Only stores the id; join takes its own conferenceId argument and does not read this field.
     */
    public void setConferenceId(String id) {
        conferenceId = id;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void join(String conferenceId, boolean audioOnly) {
        // The description is set before Processing is posted, so listeners that read it on the
        // main thread see this conference id.
        Operation.Processing.description = "joining conference " + conferenceId;
        setOperation(Operation.Processing);
        // audioOnly goes straight to the SDK. OK tells AVChatJoined, and any other result tells
        // Error for AVChatJoined.
        sdk.join(conferenceId, audioOnly, new ConferenceClient.ResultListener() {
            @Override
            public void onResult(sdk_error error) {
                if (error == sdk_error.OK) {
                    setOperation(Operation.AVChatJoined);
                } else {
                    setError(Operation.AVChatJoined, error);
                }
            }
        });
    }

    public boolean isInConference() {
        return sdk.isInConference();
    }

    // the participants already in the conference are told to a listener that registers later
    public void addParticipantListener(final ParticipantsListener listener) {
        // Unlike operation listeners, a participant listener is added at most once.
        if (!participantsListeners.contains(listener)) {
            participantsListeners.add(listener);
        }
        // Each current participant is posted separately, in join order. The check at run time
        // skips the notice if the listener was removed or the participant left in the meantime.
        for (final Map.Entry<String, String> participant : new ArrayList<>(participants.entrySet())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (participantsListeners.contains(listener) && participants.containsKey(participant.getKey())) {
                        listener.onParticipantJoined(participant.getKey(), participant.getValue());
                    }
                }
            });
        }
    }

    public void removeParticipantListener(ParticipantsListener listener) {
        participantsListeners.remove(listener);
    }

    /**
     * A single slot: a new listener replaces the old one, and null clears it.
     */
    public void setControllerListener(CallControllerListener listener) {
        controllerListener = listener;
    }

    // the stand-in SDK measures no network, so nothing is told to it
    public void setNetworkListener(NetworkListener listener) {
        networkListener = listener;
    }

    public AudioRouteController getAudioRouteController() {
        return sdk.getAudioRouteController();
    }

    public void changeRoute(AudioRoute route) {
        sdk.getAudioRouteController().setRoute(route);
    }

    public void selectVideoEffect(String effectId) {
        sdk_error error = sdk.getVideoController().setVideoEffect(effectId);
        // Failures here, and in selectCamera and changeResolution, are only logged; the caller
        // gets no result back.
        if (error != sdk_error.OK) {
            Log.e(TAG, "selectVideoEffect " + effectId + ": " + error);
        }
    }

    public void selectCamera(String cameraName) {
        sdk_error error = sdk.getVideoController().openCamera(cameraName);
        if (error != sdk_error.OK) {
            Log.e(TAG, "selectCamera " + cameraName + ": " + error);
        }
    }

    public Camera getActiveCamera() {
        return sdk.getVideoController().getActiveCamera();
    }

    public void openPreview() {
        sdk.getVideoController().openPreview();
    }

    public void changeResolution(VideoController.ResolutionLevel level) {
        sdk_error error = sdk.getVideoController().setResolution(level);
        if (error != sdk_error.OK) {
            Log.e(TAG, "changeResolution " + level + ": " + error);
        }
    }

    public void setMicMuted(boolean muted) {
        // After the SDK change, the controller listener, if any, is asked to refresh;
        // setSpeakerMuted does the same.
        sdk.setMicMuted(muted);
        if (controllerListener != null) {
            controllerListener.updateController();
        }
    }

    public void setSpeakerMuted(boolean muted) {
        sdk.setSpeakerMuted(muted);
        if (controllerListener != null) {
            controllerListener.updateController();
        }
    }

    public void bindVideoPanel(String userId, VideoRender render) {
        // Connects a participant's stream to a render; VideoAdapter unbinds a panel before it
        // drops that tile.
        sdk.getVideoController().bindRender(userId, render);
    }

    public void unbindVideoPanel(String userId, VideoRender render) {
        sdk.getVideoController().unbindRender(userId, render);
    }

    // ends the call on this device: the own preview closes and the participants are dropped
    public void onEndOfCall() {
        // Does not leave the conference or tell any listener; sendEndOfCall does that.
        sdk.getVideoController().closePreview();
        participants.clear();
    }

    // leaves the conference, which the other side's client sees as this participant leaving
    public void sendEndOfCall() {
        // Read before leave, so AVChatDisconnected is told only when the device was in a
        // conference when the call ended.
        boolean wasInConference = sdk.isInConference();
        sdk.leave();
        if (wasInConference) {
            setOperation(Operation.AVChatDisconnected);
        }
    }
}
