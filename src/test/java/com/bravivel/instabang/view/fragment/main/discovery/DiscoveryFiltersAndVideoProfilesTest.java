/*
 * Drives the app under Robolectric against the stub server. Each test resets the server, seeds
 * accounts over HTTP through AppDriver, then calls start() to fix a GPS location, grant
 * permissions, sign the main account in, store any filters and launch the activity. The helpers
 * pair each click or editor action with AppDriver.settle(), so later asserts see finished
 * background work and the newest dialog. Assertions check both the visible text and what
 * /filters/get or /user/getinfo return, so a filter is shown to be stored and sent, not only
 * displayed. The video test then works through the VideoView shadow, touch swipes and the on-disk
 * video cache.
 */
package com.bravivel.instabang.view.fragment.main.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravivel.instabang.AppDriver;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.view.fragment.main.discovery.videos.MatchingVideoFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.RecordVideoFragment;
import com.edmodo.rangebar.RangeBar;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import server.StubServer;

/**
 * The discovery hub (mode chooser, first-time hint), the community, age, gender and distance filters,
 * browsing video profiles and liking / unliking them, run from the
 * launcher as Anna (seed account 100000000000001) against the stub server; DiscoveryJobsTest has
 * the age choice and Home's community pick.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryFiltersAndVideoProfilesTest {
    /**
     * Seed account ids of the other users. Tests give them videos or coordinates before start(),
     * so they already exist on the server when discovery queries it.
     */
    private static final String BEN = "100000000000002", CHLOE = "100000000000003", DAVID = "100000000000004";
    /**
     * Activity launched by start(). It stays null until then, so every helper that reads views
     * needs start() to have run first.
     */
    private MainActivity a;
    /**
     * Access token of the main account, set in start() and passed to each direct server call made
     * by the tests.
     */
    private String anna;

    /** Anna signed in and invited before, location granted and fixed in Boston; the app started. */
    private void start(boolean ownVideo, String... filters) {
        // The GPS provider is enabled and a fix stamped with the current time is simulated before
        // launch, so the location the app reads at startup is this fixed one.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location boston = new Location(LocationManager.GPS_PROVIDER);
        boston.setLatitude(42.36);
        boston.setLongitude(-71.06);
        boston.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(boston);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The sign-in is stored, authenticated and marked invited on the server before launch.
        // ownVideo decides whether video profiles play others' videos or open recording, as the
        // hub test shows.
        anna = AppDriver.storeSignIn("100000000000001");
        AppDriver.post("/authenticate", "type", "facebook", "access_token", anna);
        AppDriver.post("/user/setinvited", "access_token", anna, "invited_friends", "1");
        if (ownVideo) AppDriver.uploadVideo(anna);
        // filters is read as flat name/value pairs. For example, ("gender", "Male") posts
        // filters[gender]=Male. An odd count would read past the end of the array on the last
        // pair.
        for (int i = 0; i < filters.length; i += 2) {
            AppDriver.post("/filters/set", "access_token", anna, "filters[" + filters[i] + "]", filters[i + 1]);
        }
        // The empty callback only satisfies launch(); get() returns the started activity.
        a = (MainActivity) AppDriver.launch(screen -> { }).get();
    }

    /**
     * Signs in another seed account and uploads a video for it. The token is returned so the test
     * can set that account's coordinates or read its info.
     */
    private static String withVideo(String account) {
        String token = AppDriver.signIn(account);
        AppDriver.uploadVideo(token);
        return token;
    }

    private void gotIt() {
        // Presses the positive button of the newest alert, which in these tests is the first-time
        // discovery hint.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
    }

    /**
     * Returns the newest dialog after settling. If the click opens no dialog, this is whatever
     * dialog was latest before, so only chain it where a dialog really opens.
     */
    private Dialog tap(int id) {
        a.findViewById(id).performClick();
        AppDriver.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        AppDriver.settle();
    }

    private static void pick(Dialog d, int list, int position) {
        ListView l = (ListView) d.findViewById(list);
        // Builds the row view from the adapter and passes position as both position and id, which
        // acts like tapping that row.
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
        AppDriver.settle();
    }

    private static void done(TextView editor, String text) {
        // Setting the text and then sending IME_ACTION_DONE is how the filter editors commit typed
        // text. A blank value such as " " leaves the dialog open, as the work step checks.
        editor.setText(text);
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JSONObject filters() throws Exception {
        // Reads the stored filters straight from the server's "parameters" object, so asserts see
        // what was sent rather than the UI state.
        return new JSONObject(AppDriver.get("/filters/get?access_token=" + anna)).getJSONObject("parameters");
    }

    private DialogFragment chooser() {
        tap(R.id.startFr);
        // Returns null if tapping start did not open the chooser, for example when permissions are
        // missing.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment");
    }

    private void idle(long ms) {
        // idleFor advances the main looper's clock, so posts delayed by up to ms run before
        // settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppDriver.settle();
    }

    private void videoProfiles() {
        // The 1100 ms idle lets work that the click posts with a delay run before the caller
        // asserts.
        chooser().getDialog().findViewById(R.id.videoProfIm).performClick();
        idle(1100);
    }

    private VideoView video() {
        return (VideoView) a.findViewById(R.id.videoView);
    }

    private void swipe(float dx) {
        long t = SystemClock.uptimeMillis();
        View v = video();
        // One gesture along x at y 300 over 100 ms. With dx -300 the pointer goes 400, 250, 100, a
        // left swipe. With +300 it goes 400, 550, 700, a right swipe.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
        AppDriver.settle();
    }

    @Test
    public void hubShowsTheHintOnceAndTheChooserOpensEachMode() {
        // ensureStarted then reset gives each test an empty server, even when the server was
        // started by an earlier test.
        StubServer.ensureStarted();
        StubServer.reset();
        start(false);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hint.isShowing());
        assertEquals(a.getString(R.string.disc_hint_title), shadowOf(hint).getTitle().toString());
        gotIt();
        assertEquals("1", a.getShareValue("DiscMainFirstTime"));
        tap(R.id.homeLin);
        tap(R.id.discLin);
        // Leaving discovery and coming back raises no new alert, because the stored
        // "DiscMainFirstTime" flag keeps the hint from showing again.
        assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());

        DialogFragment chooser = chooser();
        assertTrue(chooser.getDialog().isShowing());
        tap(chooser.getDialog(), R.id.cancelFr);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment"));
        // no profile video of her own: video profiles lead to recording one
        videoProfiles();
        // Without her own video, video profiles opens recording, the settings logic flag is false,
        // and back returns to index 3.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("RecordVideoFragment") instanceof RecordVideoFragment);
        assertFalse(a.getSettingsLogic());
        a.onBackPressed();
        AppDriver.settle();
        assertEquals(3, a.getCurrentIndex());
        chooser().getDialog().findViewById(R.id.realTimeIm).performClick();
        assertEquals(13, a.getCurrentIndex());
    }

    @Test
    public void communityFilterIsChosenStoredAndSentWithItsReasons() throws Exception {
        StubServer.ensureStarted();
        StubServer.reset();
        start(false);
        gotIt();
        Dialog main = tap(R.id.mainFilterLl);
        // With no profile data, each community checkbox refuses and toasts its own reason.
        tap(main, R.id.religionChecked);
        assertEquals(a.getString(R.string.ReasonReligionEmpty), ShadowToast.getTextOfLatestToast());
        tap(main, R.id.schoolChecked);
        assertEquals(a.getString(R.string.ReasonSchoolEmpty), ShadowToast.getTextOfLatestToast());
        tap(main, R.id.workChecked);
        assertEquals(a.getString(R.string.ReasonWorkEmpty), ShadowToast.getTextOfLatestToast());
        // no school known: typed, with Facebook's school search as suggestions
        tap(main, R.id.schoolFr);
        AutoCompleteTextView school = (AutoCompleteTextView) main.findViewById(R.id.schoolEd);
        assertEquals(View.VISIBLE, school.getVisibility());
        // The first text triggers a search that fails offline. The next text must still produce
        // two suggestions, so a failed lookup must not block later ones.
        AppDriver.withGraphOffline(() -> school.setText("l")); // the search fails
        school.setText("lincoln");
        AppDriver.settle();
        assertEquals(2, school.getAdapter().getCount());
        // Committing the first suggestion closes the dialog, stores the school on the server and
        // updates the label.
        done(school, (String) school.getAdapter().getItem(0));
        assertFalse(main.isShowing());
        assertEquals("Lincoln High School", filters().getString("school"));
        assertEquals("School: Lincoln High School", text(R.id.mainFilterTv));
        // a school known: any school or mine
        tap(tap(R.id.mainFilterLl), R.id.schoolFr);
        tap(ShadowDialog.getLatestDialog(), R.id.anySchoolTv);
        assertEquals("any school", filters().getString("school"));
        // With a school now stored, the school row opens a choice dialog, and "any school" sets
        // filter type 9.
        assertEquals(9, a.getFilterBase().getType());

        main = tap(R.id.mainFilterLl);
        tap(main, R.id.workFr);
        EditText work = (EditText) main.findViewById(R.id.workEd);
        done(work, " ");
        assertTrue(main.isShowing());
        done(work, "Contoso");
        assertEquals("Contoso", filters().getString("work"));
        tap(tap(R.id.mainFilterLl), R.id.workFr);
        tap(ShadowDialog.getLatestDialog(), R.id.anyWorkFr);
        assertEquals("Work: any work", text(R.id.mainFilterTv));

        main = tap(R.id.mainFilterLl);
        tap(main, R.id.organizationFr);
        // Row 3 of the organization list is expected to be "Scouts". The noFilter row below resets
        // the type to 0 and the label to disc_any.
        pick(main, R.id.organizationlist, 3);
        assertEquals("Scouts", filters().getString("organization"));
        assertEquals("Organization: Scouts", text(R.id.mainFilterTv));
        tap(tap(R.id.mainFilterLl), R.id.noFilter);
        assertEquals(0, a.getFilterBase().getType());
        assertEquals(a.getString(R.string.disc_any), text(R.id.mainFilterTv));
    }

    @Test
    public void genderAndDistanceAreStoredSentAndMatchedAndEachFilterCleared() throws Exception {
        StubServer.ensureStarted();
        StubServer.reset();
        // Coordinates are sent as longitude,latitude. BEN is placed within 50 miles of the fix in
        // start() and DAVID far outside it.
        AppDriver.post("/user/setlocationcoords", "access_token", withVideo(BEN), "coords", "-71.2,42.5");
        AppDriver.post("/user/setlocationcoords", "access_token", withVideo(DAVID), "coords", "-0.13,51.5");
        start(true);
        gotIt();
        Dialog d = tap(R.id.genderLl);
        // The gender choices are found by their tag inside the table layout.
        d.findViewById(R.id.tableLay).findViewWithTag("Male").performClick();
        AppDriver.settle();
        d = tap(R.id.locationLl);
        ((SeekBar) d.findViewById(R.id.seekBar)).setProgress(2);
        tap(d, R.id.close_ic_Location);
        JSONObject f = filters();
        assertEquals("Male", f.getString("gender"));
        assertEquals("50 miles", f.getString("location"));
        assertEquals("Male", text(R.id.genderTv));
        assertEquals("50 miles", text(R.id.locationTv));
        // Ben lives near Boston, David in London
        chooser().dismiss();
        AppDriver.settle();
        assertEquals(1, a.getMatchingVideo());

        // Each dialog's no-filter row clears its filter. Closing the distance dialog does not
        // clear it. After all three are cleared the server holds "0,0", "0" and "0", and both
        // seeded videos match.
        tap(tap(R.id.ageLl), R.id.noFilterTv);
        tap(tap(R.id.genderLl), R.id.noFilterTv);
        tap(tap(R.id.locationLl), R.id.close_ic_Location);
        // closing the distance dialog again keeps the choice; its no-filter row clears it
        assertEquals("50 miles", filters().getString("location"));
        tap(tap(R.id.locationLl), R.id.noFilterTv);
        f = filters();
        assertEquals("0,0", f.getString("age"));
        assertEquals("0", f.getString("gender"));
        assertEquals("0", f.getString("location"));
        assertEquals(a.getString(R.string.disc_any), text(R.id.locationTv));
        chooser().dismiss();
        AppDriver.settle();
        assertEquals(2, a.getMatchingVideo());
    }

    @Test
    public void videoProfilesPlayThroughTheCacheSwipeAndAreLikedAndUnliked() throws Exception {
        StubServer.ensureStarted();
        StubServer.reset();
        String ben = withVideo(BEN);
        withVideo(CHLOE);
        withVideo(DAVID);
        // Three accounts have videos, but the stored Male filter decides which profiles are
        // served. BEN's profile comes first.
        start(true, "gender", "Male");
        gotIt();
        videoProfiles();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("MatchingVideoFragment") instanceof MatchingVideoFragment);
        assertTrue(text(R.id.nameAndAge).startsWith("Ben Carter, "));
        String benVideo = new JSONObject(AppDriver.get("/user/getinfo?access_token=" + ben)).getString("video");
        assertTrue(shadowOf(video()).getVideoPath().endsWith("/videos/" + benVideo));
        // onPrepared is fired by hand so that playback starts in the shadow.
        shadowOf(video()).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(video()).getCurrentVideoState());

        // add_friend toggles the like. The 600 ms idle runs past the friends reload, so the label,
        // the server count and the friend list all move to 1 together, and back to 0 on the second
        // tap.
        a.findViewById(R.id.add_friend).performClick();
        AppDriver.settle(); // the like is stored before the friends reload 500 ms later
        idle(600);
        assertEquals("1", text(R.id.likes));
        assertEquals(1, new JSONObject(AppDriver.get("/user/getinfo?access_token=" + ben)).getInt("likes"));
        assertEquals(1, a.getMyFriend().size());
        a.findViewById(R.id.add_friend).performClick();
        AppDriver.settle(); // the unlike is stored before the friends reload 500 ms later
        idle(600);
        assertEquals("0", text(R.id.likes));
        assertEquals(0, new JSONObject(AppDriver.get("/user/getinfo?access_token=" + ben)).getInt("likes"));
        assertEquals(0, a.getMyFriend().size());

        File cache = new File(a.getCacheDir(), "video-cache");
        // Waits up to 100 × 100 ms for BEN's video to appear as an .mp4 file in the video-cache
        // directory.
        for (int i = 0; i < 100 && cache.listFiles((dir, name) -> name.endsWith(".mp4")).length == 0; i++) {
            Thread.sleep(100); // Ben's video downloading into the cache
        }
        swipe(-300);
        assertTrue(text(R.id.nameAndAge).startsWith("David Evans, "));
        // a video that can't be played skips to the next one, Ben again, now from the cache
        shadowOf(video()).getOnErrorListener().onError(null, 1, 0);
        AppDriver.settle();
        assertTrue(text(R.id.nameAndAge).startsWith("Ben Carter, "));
        assertTrue(shadowOf(video()).getVideoPath().matches("file:.*" + cache.getPath() + "/.*"));
        swipe(300);
        // A right swipe leaves video profiles and returns to index 3.
        assertEquals(3, a.getCurrentIndex());

        Dialog d = tap(R.id.ageLl);
        ((RangeBar) d.findViewById(R.id.rangebar)).setThumbIndices(42, 52);
        tap(d, R.id.close_icAge);
        videoProfiles();
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(none.isShowing());
        assertEquals("No videos", shadowOf(none).getTitle().toString());
        assertEquals(3, a.getCurrentIndex());
    }
}
