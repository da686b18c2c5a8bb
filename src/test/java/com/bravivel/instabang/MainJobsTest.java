/*
 * Tests the main screen and the friends tab by driving the real app through AppDriver against the
 * stub server. setUp clears the local broadcast singleton and the server, signs the other users in
 * over HTTP, and leaves Anna's Facebook sign-in on the device. Each test then calls start() to
 * launch the app. It acts through click() and back(), which settle the looper and background pools
 * after every action. It checks the result both on screen and on the server, using as(), annas()
 * and get() to set up or read server state directly.
 */
package com.bravivel.instabang;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.services.gcm.RegistrationIntentService;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.dataBase.FriendsDataSorce;
import com.bravivel.instabang.utils.dataBase.UserDataSource;
import com.bravivel.instabang.view.fragment.main.*;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;
import com.bravivel.instabang.view.fragment.main.messages.MessageChatFragment;
import com.bravivel.instabang.view.fragment.main.settings.EditProfileFragment;
import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The main screen (start and resume sync, tabs and back, permissions, location, Home's community pick) and the
 * friends tab (list and refresh, Facebook sync, own and friend's profile, removing a friend), run from the
 * launcher as Anna: friends Ben (Facebook, offline), David (liked, online, avatar).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainJobsTest {
    /**
     * Server-side user ids: the account number given to signIn with an fb- prefix, which is the
     * form the chat arguments and server replies are compared against.
     */
    private static final String ANNA = "fb-100000000000001", BEN = "fb-100000000000002", DAVID = "fb-100000000000004";
    /**
     * Access tokens returned by the sign-ins: token is Anna's, and ben and david let as() act as
     * those users.
     */
    private String token, ben, david;
    /**
     * Set by start(): the controller of the last activity the launch chain reached, and that
     * activity cast to MainActivity, so the chain is expected to end there.
     */
    private ActivityController<? extends Activity> ctl;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // one phone per test: no receivers of an earlier test's app
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // mInstance is a static field, so the target passed to set is ignored; the next
        // getInstance call builds a fresh manager.
        broadcasts.set(null, null);
        StubServer.ensureStarted();
        // Runs after ensureStarted, so every test begins with the server holding none of an
        // earlier test's users, friends or filters.
        StubServer.reset();
        ben = AppDriver.signIn("100000000000002");
        // The third account is signed in so the server knows it; its token is not kept.
        AppDriver.signIn("100000000000003");
        david = AppDriver.signIn("100000000000004");
        // Ben's settings are posted before Anna's first /authenticate below, so they already hold
        // when her account is made.
        as(ben, "/user/setautoaddfriends", "auto_add_friends", "1");
        // storeSignIn only puts the token in the Facebook SDK and does not call /authenticate, so
        // the next line does that before any of Anna's own requests.
        token = AppDriver.storeSignIn("100000000000001");
        AppDriver.post("/authenticate", "type", "facebook", "access_token", token);
        as(token, "/user/setinvited", "invited_friends", "1");
        as(token, "/friends/add", "friendId", DAVID);
        // Ben offline and David added and online give the grey and green rows the friends tests
        // expect.
        as(ben, "/user/setonlineflag", "online", "0");
        // A 30×30 bitmap encoded as JPEG in memory serves as both avatars; the own-profile test
        // expects Anna's as ANNA + ".jpg", and the friends test waits for David's in the image
        // cache.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AppDriver.upload("/user/avatar", david, "d.jpg", jpeg.toByteArray());
        AppDriver.upload("/user/avatar", token, "a.jpg", jpeg.toByteArray());
    }

    /**
     * The permission and the last-known fix are set before launch, so the app sees them on its
     * first resume; fix may be null to leave no last-known location.
     */
    private void start(boolean locationGranted, Location fix) {
        if (locationGranted) grant(ACCESS_FINE_LOCATION);
        shadowOf(lm()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ctl = AppDriver.launch(a -> { });
        main = (MainActivity) ctl.get();
        // Whatever dialog the launch left showing is dismissed so the tests start on a bare
        // screen; getLatestDialog gives null when none was shown.
        Dialog hint = ShadowDialog.getLatestDialog();
        if (hint != null) hint.dismiss();
    }

    private void start() {
        // The default case: location granted and a fix at 42.36, -71.06.
        start(true, fix(42.36, -71.06));
    }

    @Test
    public void startStoresFriendsUserAndFiltersSetsOnlineAndRegistersForPush() throws Exception {
        // Set on the server before launch, so the start sync has to load it into the activity's
        // filter.
        as(token, "/filters/set", "filters[religion]", "Islam");
        start();
        assertEquals(DiscoveryMainFragment.class, visible());
        UserDataSource users = new UserDataSource(main);
        users.open();
        assertEquals("Anna Berg", users.getUserDaatFromDb().getName());
        users.close();
        assertEquals("[Ben Carter, David Evans]", storedFriends().toString());
        assertEquals("Islam", main.getFilterBase().getReligion());

        // Robolectric records started services without running them, so the test builds
        // RegistrationIntentService from the recorded intent and runs handleIntent itself. The
        // token it stores in the default preferences is then looked up on the push server.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        AppDriver.settle();
        String pushToken = PreferenceManager.getDefaultSharedPreferences(main).getString("GCM_Registration_Token", null);
        as(ben, "/messages/send", "recipient", ANNA, "text", "Hi Anna");
        assertTrue(get(Constants.pushUrl + "/pushed?token=" + pushToken).contains("\"message\":\"Hi Anna\""));

        // The server is changed behind the app's back (offline, plus a server-side friend sync).
        // Only the sync on resume can set Anna online again and bring the third friend into the
        // local store.
        as(token, "/user/setonlineflag", "online", "0");
        as(token, "/user/syncfriends");
        ctl.pause().resume();
        AppDriver.settle();
        assertTrue(annas("/user/getinfo").contains("\"online\":\"1\""));
        assertEquals("[Ben Carter, Chloe Dubois, David Evans]", storedFriends().toString());
    }

    @Test
    public void tabsSwitchScreensAndBackLeadsHome() throws Exception {
        start();
        grant(CAMERA, RECORD_AUDIO, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Three parallel arrays indexed together. Discovery comes last, so the loop ends back on
        // the start tab.
        int[] tabs = {R.id.homeLin, R.id.friendLin, R.id.messLin, R.id.setLin, R.id.discLin};
        int[] icons = {R.id.homeIm, R.id.friendIm, R.id.messIm, R.id.setIm, R.id.discIm};
        Class<?>[] screens = {HomeFragment.class, FriendsFragment.class, MessagesFragment.class,
                SettingsFragment.class, DiscoveryMainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals(screens[i], visible());
            assertEquals(1f, main.findViewById(icons[i]).getAlpha(), 0);
        }
        click(R.id.friendLin);
        openFriend("Ben Carter");
        // Send message in a friend's dialog opens the chat with the tabs hidden; back returns to
        // Messages with them shown.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.sendLin));
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        back();
        assertEquals(MessagesFragment.class, visible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());

        click(R.id.setLin);
        click(R.id.profile);
        click(R.id.cameraIm);
        // The negative button of the picture dialog leads to a chooser. The result handed back is
        // a three-byte file in the cache dir, which starts the avatar upload.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        Intent gallery = startedForResult(Intent.ACTION_CHOOSER);
        File picture = new File(main.getCacheDir(), "beach.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Back pressed while the upload runs shows a wait dialog and keeps the edit screen (index
        // 8).
        main.onBackPressed();
        assertEquals("Please wait for your profile picture to finish uploading", message(ShadowDialog.getLatestDialog()));
        assertEquals(8, main.getCurrentIndex());
        EditProfileFragment edit = (EditProfileFragment) main.getSupportFragmentManager().findFragmentByTag("EditProfileFragment");
        // until() is used because, per its doc, settle() does not watch the thread this upload
        // runs on; it waits at most 30 s for the progress bar to go.
        assertTrue(AppDriver.until(() -> !edit.getProgresBarVisibility()));
        back();
        assertEquals(SettingsFragment.class, visible());

        click(R.id.discLin);
        click(R.id.startFr);
        // The click goes straight to the dialog fragment's view, not through click(), so pending
        // transactions are run by hand before the index is read.
        main.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment").getView().findViewById(R.id.realTimeIm).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals(13, main.getCurrentIndex());
        back();
        assertEquals(DiscoveryMainFragment.class, visible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());
        // A second back from the start tab finishes the activity.
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void screenLeftAfterTheSignInIsGoneIsSaved() throws Exception {
        start();
        click(R.id.setLin);
        click(R.id.profile);
        // With the sign-in gone, saving state must still record the edit-profile screen under
        // "index".
        AccessToken.setCurrentAccessToken(null);
        Bundle saved = new Bundle();
        ctl.pause().stop().saveInstanceState(saved);
        assertEquals(8, saved.getInt("index"));
    }

    @Test
    public void deniedPermissionsExplainAndLeadToSettings() throws Exception {
        // Location is not granted, so follow stops at the system's permission request intent and
        // leaves it in AppDriver.outside.
        start(false, fix(40.71, -74.01));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppDriver.outside.getAction());
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(MainActivity.LOCATION_REQUEST, asked.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED; 0 below is PERMISSION_GRANTED.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(message(explain).startsWith("You should  accept location permission"));
        explain.dismiss();
        // Dismissing the explanation asks again after a short delay, so 200 ms of looper time is
        // run before the new request is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(ACCESS_FINE_LOCATION, again.requestedPermissions[0]);
        grant(ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{0});
        AppDriver.settle();
        // Coordinates are longitude first: fix(40.71, -74.01) gives "-74.01,40.71".
        assertEquals("-74.01,40.71", main.getCoordinates());

        click(R.id.setLin);
        click(R.id.share);
        click(R.id.imageOvalTxt);
        asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CONTACTS_MULTIPLE_PERMISSIONS, asked.requestCode);
        // With the rationale flag on, denial shows a dialog whose positive button opens the app's
        // details settings for this package.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(choice).contains("contact and sms permission"));
        click(choice.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = startedForResult(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("com.bravivel.instabang", settings.getData().getSchemeSpecificPart());
        grant(READ_CONTACTS, SEND_SMS);
        // Coming back from settings with both permissions now granted must land on index 11.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(11, main.getCurrentIndex());

        click(R.id.discLin);
        click(R.id.startFr);
        asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS, asked.requestCode);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("Go to settings and enable permissions", ShadowToast.getTextOfLatestToast());
        // With camera and audio denied, only a toast shows and the full-screen search dialog is
        // never added.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment"));
    }

    @Test
    public void phoneLocationIsSentWhenTheSearchStarts() throws Exception {
        // Ben waits in a session with a 5-mile location filter at 48.86, 2.36. Anna's fix from
        // simulateLocation, 48.85, 2.35, is within range, so a match needs her location to reach
        // the server.
        as(ben, "/user/setlocationcoords", "coords", "2.36,48.86");
        as(ben, "/filters/set", "filters[location]", "5 miles");
        as(ben, "/sessions/create", "qb_id", "abcdefgh", "filters[]", "location");
        String matching = Constants.baseUrl + "/sessions/matching?access_token=" + token;
        // A null fix leaves no last-known location, so the coordinates come only from the
        // simulated update.
        start(true, null);
        grant(CAMERA, RECORD_AUDIO);
        shadowOf(lm()).simulateLocation(fix(48.85, 2.35));
        AppDriver.settle();
        assertEquals("2.35,48.85", main.getCoordinates());
        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off the activity reports no coordinates. The search then sends none,
        // and Anna gets no match (404).
        assertNull(main.getCoordinates());
        click(R.id.startFr);
        assertTrue(get(matching).startsWith("404"));

        shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(R.id.startFr);
        // get() prefixes the HTTP status, so a match reads "200 " followed by Ben's id first.
        assertTrue(get(matching).startsWith("200 {\"id\":\"" + BEN));
    }

    @Test
    public void communityPickedOnHomeIsStoredAndDiscoveryOpensWithIt() throws Exception {
        start();
        grant(CAMERA, RECORD_AUDIO);
        click(R.id.homeLin);
        click(R.id.imageOvalFaith);
        assertEquals(DiscoveryMainFragment.class, visible());
        // The faith circle on Home switches to Discovery with filter type 3 and opens a picker
        // dialog.
        assertEquals(3, main.getFilterBase().getType());
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.close_ic_Main));
        // Closing the picker without a faith only toasts; the dialog stays up.
        assertEquals("Choose your faith first", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        click(dialog.findViewById(R.id.religionFr));
        ListView religions = (ListView) dialog.findViewById(R.id.religionlist);
        int islam = 0;
        while (!religions.getAdapter().getItem(islam).equals("Islam")) islam++;
        religions.performItemClick(null, islam, islam);
        AppDriver.settle();
        assertFalse(dialog.isShowing());
        assertEquals("Islam", main.getFilterBase().getReligion());
        assertEquals("Religion: Islam", ((TextView) main.findViewById(R.id.mainFilterTv)).getText().toString());
        // The pick is saved to the server as a religion-only filter and then opens the full-screen
        // search.
        assertEquals("200 {\"parameters\":{\"religion\":\"Islam\"}}", annas("/filters/get"));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FullScreenDialogFragment"));
    }

    @Test
    public void friendsOnlineFirstWithFlagsAvatarsAndPullToRefresh() throws Exception {
        start();
        // The memory cache is cleared so the wait below sees the avatar loaded in this test.
        ImageLoader.getInstance().clearMemoryCache();
        click(R.id.friendLin);
        List<Friend> rows = rows();
        // Online friends come first: David (online, green, gb flag) before Ben (offline, grey, us
        // flag).
        assertEquals("[David Evans, Ben Carter]", names(rows).toString());
        assertEquals("Matches (2)", ((TextView) main.findViewById(R.id.countFrend)).getText().toString());
        assertRow(0, R.drawable.round_shape_green, R.drawable.gb);
        assertRow(1, R.drawable.round_shape_grey, R.drawable.us);
        String avatar = Constants.avatarUrl + "fb-100000000000004.jpg";
        assertTrue(AppDriver.until(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(avatar, ImageLoader.getInstance().getMemoryCache()).isEmpty()));

        as(david, "/user/setonlineflag", "online", "0");
        as(ben, "/user/setonlineflag", "online", "1");
        View swipe = main.findViewById(R.id.swiperefresh);
        long t = SystemClock.uptimeMillis();
        // A drag from y=10 down to 600 in 30-px steps over 700 ms, far enough to trigger the pull
        // to refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // the phone's frame ends the spinner's animation, which starts the refresh
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) swipe).getChildCount(); i++) {
            if (((ViewGroup) swipe).getChildAt(i).getAnimation() != null) end.invoke(((ViewGroup) swipe).getChildAt(i));
        }
        AppDriver.settle();
        // After the server swap of online flags the refresh puts Ben first with a green dot.
        assertEquals("[Ben Carter, David Evans]", names(rows()).toString());
        assertRow(0, R.drawable.round_shape_green, R.drawable.us);
    }

    @Test
    public void syncAddsFacebookFriendsOrToastsServerError() throws Exception {
        start();
        click(R.id.friendLin);
        // The Facebook sync adds a third, online friend with the fr flag, and offline Ben moves to
        // the last row.
        click(R.id.fbSyncTV);
        List<String> names = names(rows());
        assertEquals(3, names.size());
        assertEquals("Ben Carter", names.get(2));
        assertRow(names.indexOf("Chloe Dubois"), R.drawable.round_shape_green, R.drawable.fr);

        AccessToken.setCurrentAccessToken(new AccessToken("expired"));
        click(R.id.fbSyncTV);
        assertEquals("Server error while synchronize friends", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.swiperefresh).getVisibility());
        assertEquals(3, rows().size());
    }

    @Test
    public void ownProfileShowsFiltersAndGoesBackToTheFacebookPicture() throws Exception {
        as(token, "/filters/set", "filters[religion]", "Islam");
        start();
        click(R.id.friendLin);
        click(R.id.userProfile);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(text(profile, R.id.name).startsWith("Anna Berg, female, "));
        assertEquals("United States", text(profile, R.id.country));
        assertTrue(text(profile, R.id.filterR).endsWith("Islam"));
        // The remove row is hidden on one's own profile.
        assertEquals(View.GONE, profile.findViewById(R.id.remLin).getVisibility());
        assertEquals(ANNA + ".jpg", main.getUser_2().getPictureAvatar());
        // Going back to the Facebook picture clears the uploaded avatar both in the app's user and
        // on the server.
        click(profile.findViewById(R.id.fbSyncLayout));
        assertNull(main.getUser_2().getPictureAvatar());
        assertFalse(annas("/user/getinfo").contains("\"picture\""));
    }

    @Test
    public void friendProfileSendMessageOpensTheChat() throws Exception {
        start();
        click(R.id.friendLin);
        openFriend("Ben Carter");
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue(text(profile, R.id.name).startsWith("Ben Carter, male, "));
        // The remove row is hidden for Ben as well; the remove test uses it on David.
        assertEquals(View.GONE, profile.findViewById(R.id.remLin).getVisibility());
        click(profile.findViewById(R.id.sendLin));
        assertFalse(profile.isShowing());
        assertEquals(MessageChatFragment.class, visible());
        Fragment chat = main.getSupportFragmentManager().findFragmentByTag("MessageChatFragment");
        // The chat fragment is opened with Ben's server id and name as arguments.
        assertEquals(BEN, chat.getArguments().getString("userId"));
        assertEquals("Ben Carter", chat.getArguments().getString("frendName"));
    }

    @Test
    public void removedFriendLeavesListStoreAndServer() throws Exception {
        start();
        click(R.id.friendLin);
        openFriend("David Evans");
        Dialog profile = ShadowDialog.getLatestDialog();
        click(profile.findViewById(R.id.remLin));
        assertFalse(profile.isShowing());
        // The local store drops David at once; the list only after a second of looper time and a
        // settle; the server drops him too.
        assertEquals("[Ben Carter]", storedFriends().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.settle();
        assertEquals("[Ben Carter]", names(rows()).toString());
        assertFalse(annas("/friends/get").contains(DAVID));
    }

    // ---- the phone's and the user's part

    private static Location fix(double lat, double lon) {
        // A GPS fix stamped with the current wall-clock time.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static LocationManager lm() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /**
     * Grants on the application shadow, so they count for permission checks made after this call.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private void click(int id) {
        click(main.findViewById(id));
    }

    /**
     * Fails unless a click listener handled the click, then settles the app before the next check.
     */
    private static void click(View view) {
        assertTrue(view.performClick());
        AppDriver.settle();
    }

    private void back() {
        main.onBackPressed();
        AppDriver.settle();
    }

    /**
     * Only fragments in R.id.container count. The first visible one in the manager's order is
     * returned, or null if none is visible.
     */
    private Class<?> visible() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.container) return f.getClass();
        }
        return null;
    }

    /**
     * Skips intents started for result with other actions until one matches, so one with the
     * action must have been started.
     */
    private Intent startedForResult(String action) {
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!action.equals(started.getAction()));
        return started;
    }

    /**
     * Reads the friends from the list's adapter in display order.
     */
    private List<Friend> rows() {
        ListView list = (ListView) main.findViewById(R.id.frendsList);
        List<Friend> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((Friend) list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * Builds a fresh row view and compares the resource ids its status background and flag
     * drawables were created from.
     */
    private void assertRow(int position, int status, int flag) {
        ListView list = (ListView) main.findViewById(R.id.frendsList);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(status, shadowOf(row.findViewById(R.id.staus).getBackground()).getCreatedFromResId());
        assertEquals(flag, shadowOf(((ImageView) row.findViewById(R.id.flag_ic)).getDrawable()).getCreatedFromResId());
    }

    private void openFriend(String name) {
        ListView list = (ListView) main.findViewById(R.id.frendsList);
        // The click is done with a built row view at the friend's position; the name has to be in
        // the list.
        int position = names(rows()).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppDriver.settle();
    }

    private static List<String> names(List<Friend> friends) {
        List<String> names = new ArrayList<>();
        for (Friend f : friends) names.add(f.getName());
        return names;
    }

    /**
     * Sorted by natural order, so the comparison does not depend on the store's row order.
     */
    private List<String> storedFriends() {
        FriendsDataSorce store = new FriendsDataSorce(main);
        store.open();
        List<String> names = names(store.getAllFreinds());
        store.close();
        names.sort(null);
        return names;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return text(dialog, android.R.id.message);
    }

    /**
     * Puts access_token first: as(ben, "/user/setonlineflag", "online", "0") posts
     * ["access_token", ben, "online", "0"].
     */
    private static void as(String who, String path, String... kv) {
        String[] form = Arrays.copyOf(new String[]{"access_token", who}, kv.length + 2);
        System.arraycopy(kv, 0, form, 2, kv.length);
        AppDriver.post(path, form);
    }

    private String annas(String path) throws Exception {
        return get(Constants.baseUrl + path + "?access_token=" + token);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Error replies are read from the error stream, so a 404 body is returned as well; the
        // reply is the status code, a space, then the body.
        try (Scanner s = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return c.getResponseCode() + " " + s.useDelimiter("\\A").next();
        }
    }
}
