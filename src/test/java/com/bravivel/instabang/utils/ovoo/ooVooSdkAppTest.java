/*
 * Runs two ooVooSdkApp instances against StubServer and records their callbacks as strings in
 * Events, which await polls for. Each app is created through onMainActivityCreated, must reach
 * Authorized, and then logs in before it joins; a join before login fails, as the second test
 * shows. One instance is the Robolectric application and the other is built directly, and both
 * talk to the same stub.
 */
package com.bravivel.instabang.utils.ovoo;

import android.os.Looper;

import com.oovoo.sdk.api.sdk_error;
import com.oovoo.sdk.interfaces.VideoControllerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Two users of the app's ooVoo wrapper meet in one conference through the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ooVooSdkAppTest {

    static class Events implements ooVooSdkApp.OperationChangeListener, ooVooSdkApp.ParticipantsListener {
        final List<String> seen = new ArrayList<>();

        public void onOperationChange(ooVooSdkApp.Operation state) {
            // An error is recorded together with the operation that failed, such as "Error
            // AVChatJoined", so that a test can wait for one particular failure.
            seen.add(state == ooVooSdkApp.Operation.Error ? "Error " + state.forOperation() : state.toString());
        }

        public void onParticipantJoined(String id, String name) {
            seen.add("joined " + id);
        }

        public void onParticipantLeft(String id) {
            seen.add("left " + id);
        }

        public void onRemoteVideoStateChanged(String id, VideoControllerListener.RemoteVideoState state, sdk_error error) {
        }
    }

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
    }

    /**
     * Waits up to ten seconds, sleeping 20 ms and idling the main looper on each turn so that
     * callbacks posted to the main thread run. On timeout it fails and prints the events seen so
     * far.
     */
    private static void await(Events events, String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!events.seen.contains(event)) {
            if (System.currentTimeMillis() > end) {
                fail("no '" + event + "' in " + events.seen);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ooVooSdkApp loggedIn(ooVooSdkApp app, String userId, Events events) throws InterruptedException {
        // Idling lets the work posted during creation run before the listener is added.
        app.onMainActivityCreated();
        shadowOf(Looper.getMainLooper()).idle();
        // registers after the authorization, as MainActivity does after the splash screen
        app.addOperationChangeListener(events);
        await(events, "Authorized");
        app.login(userId, userId);
        await(events, "LoggedIn");
        return app;
    }

    @Test
    public void usersOfOneConferenceSeeEachOtherJoinAndLeave() throws InterruptedException {
        Events anna = new Events();
        Events ben = new Events();
        ooVooSdkApp annaApp = loggedIn((ooVooSdkApp) RuntimeEnvironment.getApplication(), "fb-1", anna);
        ooVooSdkApp benApp = loggedIn(new ooVooSdkApp(), "fb-2", ben);

        // Both apps join the same conference id, and each registers for participant events only
        // after its own join is confirmed.
        annaApp.join("k3x9q2ab", false);
        await(anna, "AVChatJoined");
        annaApp.addParticipantListener(anna);
        benApp.join("k3x9q2ab", false);
        await(ben, "AVChatJoined");
        benApp.addParticipantListener(ben);
        await(ben, "joined fb-1");
        await(anna, "joined fb-2");
        assertTrue(annaApp.isInConference());

        // Ending BEN's call and signalling the other side must reach ANNA as "left fb-2".
        benApp.onEndOfCall();
        benApp.sendEndOfCall();
        await(anna, "left fb-2");
    }

    @Test
    public void joiningBeforeLoginIsAnErrorOfTheJoin() throws InterruptedException {
        Events events = new Events();
        ooVooSdkApp app = (ooVooSdkApp) RuntimeEnvironment.getApplication();
        app.addOperationChangeListener(events);
        app.onMainActivityCreated();
        await(events, "Authorized");
        // The join comes before any login, so it is reported as an Error of the join operation.
        app.join("k3x9q2ab", false);
        await(events, "Error AVChatJoined");
    }
}
