/*
 * Drives the app's real-time call mode end to end under Robolectric. The phone runs MainActivity
 * signed in as ANNA, while the other users act through direct HTTP calls to the StubServer, and
 * each test checks both the screen and what the server then reports. setUp clears the server's
 * data, then signs ANNA in, authenticates her and marks her invited before launching the activity,
 * so every test starts from a fresh activity with camera, audio and location granted.
 * startRealTime opens the mode chooser and picks real time. await pumps the main looper in real
 * time until a condition holds, because server replies and conference updates arrive
 * asynchronously.
 */
package com.bravivel.instabang.view.fragment.main.discovery.oovoo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bravivel.instabang.AppDriver;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.utils.ovoo.ooVooSdkApp;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Real-time matching and the call screen, Anna on the phone, the others over HTTP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RealTimeCallTest {
    /**
     * Facebook ids of the four test users; on the server side they appear with an "fb-" prefix, as
     * the join, leave, members and friends checks show.
     */
    private static final String ANNA = "100000000000001", BEN = "100000000000002", CHLOE = "100000000000003",
            DAVID = "100000000000004";
    /**
     * Cast to ooVooSdkApp so tests can read isInConference and conferenceId directly instead of
     * going through the screen.
     */
    private MainActivity main;
    private ooVooSdkApp app;

    @Before
    public void setUp() {
        // ensureStarted keeps one server across tests, and reset clears its data so sessions and
        // conferences from an earlier test are never matched.
        StubServer.ensureStarted();
        StubServer.reset();
        // The account is authenticated and marked invited on the server before the launch, so the
        // activity starts with this state already in place.
        String token = AppDriver.storeSignIn(ANNA);
        AppDriver.post("/authenticate", "type", "facebook", "access_token", token);
        AppDriver.post("/user/setinvited", "invited_friends", "1", "access_token", token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // The launch configurer is empty; get() returns the started activity.
        main = (MainActivity) AppDriver.launch(a -> { }).get();
        app = (ooVooSdkApp) main.getApplication();
    }

    @Test
    public void withNobodyWaitingAnnaWaitsInHerConferenceAndTheJoinerShowsFullScreen() throws Exception {
        startRealTime();
        await(() -> app.isInConference());
        // The id of the conference ANNA waits in is the qb_id her session advertises, which is
        // what BEN's matching query must return.
        String conference = app.conferenceId;
        PreviewFragment preview = preview();
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.loadingRelative).getVisibility());
        // Ben finds Anna's session, connects and joins her conference
        String ben = AppDriver.signIn(BEN);
        assertTrue(get("/sessions/matching?access_token=" + ben).contains("\"qb_id\":\"" + conference + "\""));
        AppDriver.post("/sessions/connect", "qb_id", conference, "access_token", ben);
        AppDriver.post("/conference/join", "id", conference, "user", "fb-" + BEN, "name", "fb-" + BEN);
        View loading = preview.getView().findViewById(R.id.loadingRelative);
        // The app learns of BEN's join asynchronously, so the wait is on the loading overlay
        // disappearing rather than an immediate check.
        await(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, preview.getView().findViewById(R.id.full_screen_video_panel_remoteview).getVisibility());
        assertTrue(text(preview, R.id.nameAndAge).startsWith("Ben Carter, "));
        assertEquals("male", text(preview, R.id.genderProfileTv));

        // the heart likes Ben
        preview.getView().findViewById(R.id.add_friend).performClick();
        // Lets the like request and its screen update complete before the counter is read.
        AppDriver.settle();
        assertEquals("1", text(preview, R.id.likes));
        assertTrue(get("/friends/get?access_token=" + AccessToken.getCurrentAccessToken().getToken()).contains("fb-" + BEN));

        // Ben leaves: a new search, and with nobody waiting a new conference of Anna's
        AppDriver.post("/conference/leave", "id", conference, "user", "fb-" + BEN);
        // Both conditions are needed: the old conference id would satisfy a plain isInConference
        // check before the new search has run.
        await(() -> app.isInConference() && !conference.equals(app.conferenceId));
        assertTrue(get("/sessions/matching?access_token=" + ben).contains(app.conferenceId));
    }

    @Test
    public void withBenWaitingAnnaJoinsHisConferenceChoosesTheSpeakerAndSwipesRightToDiscovery() throws Exception {
        // BEN's session exists and he is already in its conference before ANNA starts, so her
        // search finds it and joins it instead of creating her own.
        String ben = AppDriver.signIn(BEN);
        AppDriver.post("/sessions/create", "qb_id", "benconf1", "access_token", ben);
        AppDriver.post("/conference/join", "id", "benconf1", "user", "fb-" + BEN, "name", "fb-" + BEN);
        startRealTime();
        await(() -> app.isInConference());
        assertEquals("benconf1", app.conferenceId);
        PreviewFragment preview = preview();
        assertTrue(text(preview, R.id.nameAndAge).startsWith("Ben Carter, "));
        View loading = preview.getView().findViewById(R.id.loadingRelative);
        await(() -> loading.getVisibility() == View.GONE);

        // the partner's voice comes from the speaker; the audio routes menu turns it to the headphone
        View speaker = preview.getView().findViewById(R.id.speaker);
        // getCreatedFromResId tells which drawable resource the button's background was built
        // from, so the route change can be checked without pixels.
        assertEquals(R.drawable.speakers_selector, shadowOf(speaker.getBackground()).getCreatedFromResId());
        speaker.performClick();
        AlertDialog routes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 of the route list is Headphone; clicking it must rebuild the background from
        // the headphone selector.
        assertEquals("Headphone", routes.getListView().getItemAtPosition(2).toString());
        shadowOf(routes.getListView()).performItemClick(2);
        assertEquals(R.drawable.headphone_selector, shadowOf(speaker.getBackground()).getCreatedFromResId());

        // A positive dx swipes right (from x 300 to 700), which leaves the call for discovery.
        swipe(preview.getView().findViewById(R.id.mainWindowSearch), 400);
        AppDriver.settle();
        Fragment discovery = main.getSupportFragmentManager().findFragmentByTag(DiscoveryMainFragment.class.getSimpleName());
        assertTrue(discovery != null && discovery.isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
        assertTrue(!app.isInConference());
        // Leaving reaches the server asynchronously, so the conference members are polled until
        // ANNA is no longer listed.
        await(() -> !members("benconf1").contains("fb-" + ANNA));
    }

    @Test
    public void withAGenderFilterTheSessionIsCreatedWithItAndSwipingLeftSearchesAgain() throws Exception {
        // The Male filter is picked in the gender dialog before real time starts, so the session
        // ANNA creates carries it.
        main.findViewById(R.id.genderLl).performClick();
        Dialog genders = ShadowDialog.getLatestDialog();
        genders.findViewById(R.id.tableLay).findViewWithTag("Male").performClick();
        AppDriver.settle();
        startRealTime();
        await(() -> app.isInConference());
        String conference = app.conferenceId;
        // With the filter in place, CHLOE's query finds no session (status 404) while BEN's finds
        // ANNA's conference.
        assertTrue(get("/sessions/matching?access_token=" + AppDriver.signIn(CHLOE)).startsWith("404"));
        assertTrue(get("/sessions/matching?access_token=" + AppDriver.signIn(BEN)).contains(conference));

        // A negative dx swipes left (from x 300 to -100) on the loading overlay, which starts a
        // new search and must end in a different conference.
        swipe(preview().getView().findViewById(R.id.loadingRelative), -400);
        await(() -> app.isInConference() && !conference.equals(app.conferenceId));
        assertTrue(get("/sessions/matching?access_token=" + AppDriver.signIn(DAVID)).contains(app.conferenceId));
    }

    @Test
    public void aSessionGoneBeforeTheConnectIsMatchedAgain() throws Exception {
        String ben = AppDriver.signIn(BEN);
        AppDriver.post("/sessions/create", "qb_id", "benconf1", "access_token", ben);
        // The chooser is opened by hand instead of with startRealTime, because the settle after
        // the last click would deliver the matching answer before CHLOE can take the session.
        main.findViewById(R.id.startFr).performClick();
        AppDriver.settle();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment"))
                .getDialog().findViewById(R.id.realTimeIm).performClick();
        // the matching's answer (Ben's session) waits on the main thread while Chloe takes the session
        java.lang.reflect.Field messages = MessageQueue.class.getDeclaredField("mMessages");
        messages.setAccessible(true);
        for (long end = System.currentTimeMillis() + 10000; ; ) {
            assertTrue("the matching answers", System.currentTimeMillis() < end);
            Message head = (Message) messages.get(Looper.getMainLooper().getQueue());
            if (head != null && head.getTarget() != null && head.getTarget().getClass().getName().contains("ModernAsyncTask")) {
                break;
            } else if (!looper.isIdle()) {
                looper.runOneTask();
            } else {
                // Nothing to run yet: the matching request is still in flight on a background
                // thread.
                Thread.sleep(5);
            }
        }
        String chloe = AppDriver.signIn(CHLOE);
        // CHLOE connects to BEN's session first; her reply must contain a sessionId, which shows
        // she got it.
        assertTrue(AppDriver.post("/sessions/connect", "qb_id", "benconf1", "access_token", chloe).contains("sessionId"));
        await(() -> app.isInConference());
        // When ANNA's stale answer is finally delivered, the session is taken, so the app has to
        // search again and ends in a conference other than benconf1.
        assertNotEquals("benconf1", app.conferenceId);
        assertTrue(get("/sessions/matching?access_token=" + AppDriver.signIn(DAVID)).contains(app.conferenceId));
    }

    @Test
    public void aFailedJoinRemovesTheSessionAndGoesBackToDiscovery() throws Exception {
        // the conference service can't be reached
        java.lang.reflect.Field sdk = ooVooSdkApp.class.getDeclaredField("sdk");
        sdk.setAccessible(true);
        java.lang.reflect.Field url = com.oovoo.sdk.api.ConferenceClient.class.getDeclaredField("serviceUrl");
        url.setAccessible(true);
        url.set(sdk.get(app), "http://127.0.0.1:1/conference");
        String ben = AppDriver.signIn(BEN);
        AppDriver.post("/sessions/create", "qb_id", "benconf1", "access_token", ben);
        startRealTime();
        await(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(DiscoveryMainFragment.class.getSimpleName());
            return f != null && f.isVisible();
        });
        assertTrue(!app.isInConference());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
        // A 404 for DAVID shows that BEN's session was removed after the failed join and that no
        // new session was left open.
        assertTrue(get("/sessions/matching?access_token=" + AppDriver.signIn(DAVID)).startsWith("404"));
    }

    @Test
    public void offlineTheAppJoinsNoConference() throws Exception {
        // A null active network makes the app see no connection; the toast and the absent
        // conference are checked right away, with no waiting.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startRealTime();
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());
        assertTrue(!app.isInConference());
    }

    /**
     * Wraps the checked exception so the call can be used inside a BooleanSupplier passed to
     * await.
     */
    private String members(String id) {
        try {
            return get("/conference/members?id=" + id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private PreviewFragment preview() {
        // Fragments are tagged with their simple class name; the assertion fails the test if the
        // call screen is not showing.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(PreviewFragment.class.getSimpleName());
        assertTrue("call screen shown", f != null && f.isVisible());
        return (PreviewFragment) f;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Discovery's start, then the real-time mode in the chooser. */
    private void startRealTime() {
        main.findViewById(R.id.startFr).performClick();
        AppDriver.settle();
        // The chooser's views live in its dialog rather than in the activity, so the button is
        // found through getDialog(); settling after each click lets each step finish.
        DialogFragment chooser = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment");
        chooser.getDialog().findViewById(R.id.realTimeIm).performClick();
        AppDriver.settle();
    }

    /** Lets the phone run (the conference stand-in polls every second) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 100 ms so the server and background threads can progress, then
        // advances the looper clock 100 ms so delayed tasks such as the one-second poll fire, then
        // settles; the test fails after 15 s.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain");
            }
            Thread.sleep(100);
            looper.idleFor(Duration.ofMillis(100));
            AppDriver.settle();
        }
    }

    private static void swipe(View view, float dx) {
        // Down, move and up on one view, 50 ms apart, with the move halfway: dx 400 goes through x
        // 300, 500 and 700 at a fixed y of 500.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 + dx / 2, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 + dx, 500, 0));
    }

    private static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(com.bravivel.instabang.interfase.Constants.baseUrl + path).openConnection();
        // Responses of 400 or above are read from the error stream, since getInputStream throws
        // for them.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes next() return the whole body, and an empty body gives ""; the
            // result is the status, a space, then the body, so "404" can be tested with
            // startsWith.
            return c.getResponseCode() + " " + (s.hasNext() ? s.next() : "");
        }
    }
}
