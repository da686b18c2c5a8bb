/*
 * Exercises the Settings tab and the edit-profile screens of MainActivity under Robolectric with
 * native graphics, against the StubServer. setUp clears the server, registers a MediaStore content
 * provider, and signs in and authenticates ANNA. start then builds the activity with a User extra,
 * grants camera and storage permissions and opens Settings. Tests drive the screens by clicking
 * and settling, fake camera and gallery results with receiveResult, and check the result both on
 * screen and by reading the server back through the app's own loaders. until pumps the main looper
 * in real time for replies that arrive asynchronously.
 */
package com.bravivel.instabang.view.fragment.main.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravivel.instabang.AppDriver;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.GETAsyncLoaderNS;
import com.bravivel.instabang.tasks.GETAsyncLoaderStringNS;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.fragment.signin.SendShareFragment;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static com.bravivel.instabang.AppDriver.params;
import static com.bravivel.instabang.AppDriver.post;
import static com.bravivel.instabang.AppDriver.settle;
import static com.bravivel.instabang.AppDriver.signIn;
import static com.bravivel.instabang.AppDriver.storeSignIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (auto-adding Facebook friends, about, help, rate), editing the profile and the own profile video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {
    /**
     * Facebook ids of the test users; the server knows them with an "fb-" prefix.
     */
    private static final String ANNA = "100000000000001", BEN = "100000000000002";
    /**
     * ANNA's access token from setUp, used by the helpers that read and write the server directly.
     */
    private String token;
    private MainActivity m;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        // Registers AppDriver.MediaProvider under the MediaStore authority, so MediaStore content
        // URIs resolve to it in these tests.
        Robolectric.setupContentProvider(AppDriver.MediaProvider.class, MediaStore.AUTHORITY);
        token = storeSignIn(ANNA);
        post("/authenticate", "type", "facebook", "access_token", token);
    }

    /** Anna's phone, on the Settings tab. */
    private void start() {
        m = phone(ANNA, "Anna Berg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opening the tab can start activities; the two empty loops drain both queues of started
        // activities, so later getNextStartedActivity calls see only what each test itself
        // triggers.
        click(R.id.setLin);
        while (shadowOf(m).getNextStartedActivityForResult() != null) ;
        while (shadowOf(m).getNextStartedActivity() != null) ;
    }

    private static MainActivity phone(String account, String name) {
        User user = new User();
        user.setId("fb-" + account);
        user.setName(name);
        // The user travels in the "datan" extra; setup() runs create, start and resume, and settle
        // then lets startup requests finish. The same helper builds BEN's phone later.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("datan", user)).setup().get();
        settle();
        return a;
    }

    @Test
    public void editProfileShowsStoredValuesAndFillsMissingWorkFromFacebook() {
        // School, religion and organization are stored on the server before start; work is not
        // stored, so the work field must come from the Facebook data the stub serves.
        post("/filters/set", "access_token", token, "filters[school]", "Jefferson Academy", "filters[religion]", "Buddhism",
                "filters[organization]", "Scouts");
        start();
        click(R.id.profile);
        // The current index is how every test tells which screen is showing; opening the profile
        // leads to 8.
        assertEquals(8, m.getCurrentIndex());
        assertEquals("Female", text(R.id.genderTv));
        assertEquals("Jefferson Academy", text(R.id.schoolTv));
        assertEquals("Scouts", text(R.id.selYouOrgTv));
        assertEquals("Buddhism", text(R.id.religionTv));
        assertEquals("Contoso", text(R.id.workEmailEd));
    }

    @Test
    public void photoFromTheCameraOrTheGalleryIsUploadedAndShown() throws Exception {
        start();
        click(R.id.profile);
        // In the photo dialog, the neutral button picks the camera and the negative button picks
        // the gallery chooser.
        Intent camera = choosePhoto(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture must upload nothing, so the server's picture stays null.
        shadowOf(m).receiveResult(camera, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(info().get("picture"));

        camera = choosePhoto(DialogInterface.BUTTON_NEUTRAL);
        // The test plays the camera app: it writes a 40-pixel-wide blue JPEG to the URI the app
        // passed in EXTRA_OUTPUT, then returns RESULT_OK.
        try (OutputStream out = m.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg(40, Color.BLUE));
        }
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The upload runs asynchronously; once stored, the picture is named after the user id with
        // a .jpg suffix.
        until(() -> info().get("picture") != null);
        assertEquals("fb-" + ANNA + ".jpg", info().get("picture"));
        // Width 40 both on the server and in the image view shows that the captured image was
        // uploaded and shown.
        assertEquals(40, avatarWidth());
        assertEquals(40, shownWidth());

        Intent chooser = choosePhoto(DialogInterface.BUTTON_NEGATIVE);
        // The gallery request is wrapped in a chooser's EXTRA_INTENT, and the result is delivered
        // for the chooser intent.
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A 20-pixel-wide green JPEG registered under the picked URI; the width changing from 40
        // to 20 proves it replaced the earlier photo.
        shadowOf(m.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(20, Color.GREEN)));
        shadowOf(m).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        until(() -> avatarWidth() == 20 && shownWidth() == 20);
        assertEquals(20, avatarWidth());
        assertEquals(20, shownWidth());
    }

    /**
     * Returns 0 when no bitmap is shown, so an until condition keeps waiting instead of throwing.
     */
    private int shownWidth() {
        Drawable shown = ((ImageView) m.findViewById(R.id.profile_image)).getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    @Test
    public void photoUploadRefusedByTheServerShowsItsError() throws Exception {
        start();
        click(R.id.profile);
        Intent camera = choosePhoto(DialogInterface.BUTTON_NEUTRAL);
        try (OutputStream out = m.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg(40, Color.BLUE));
        }
        // Swapping in an unknown token makes the server refuse the upload; the dialog's message is
        // the server's JSON reply, whose error field is checked.
        AccessToken.setCurrentAccessToken(new AccessToken("no-longer-valid"));
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, new Intent());
        until(() -> dialogTitled("Error sending file"));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("Invalid access token", new JSONObject(shadowOf(error).getMessage().toString()).getString("error"));
        assertNull(info().get("picture"));
    }

    @Test
    public void galleryPhotoThatCannotBeReadIsNotUploadedAndTheScreenCanBeLeft() throws Exception {
        start();
        click(R.id.profile);
        Intent chooser = choosePhoto(DialogInterface.BUTTON_NEGATIVE);
        Uri broken = Uri.parse("content://media/external/images/media/8");
        // The stream throws on the first read, so the picked image cannot be loaded; the progress
        // bar must be hidden again afterwards.
        shadowOf(m.getContentResolver()).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        shadowOf(m).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(broken));
        settle();
        assertFalse(((EditProfileFragment) m.getVisibleFragment()).getProgresBarVisibility());

        chooser = choosePhoto(DialogInterface.BUTTON_NEGATIVE);
        Uri remote = Uri.parse("content://photos.example/remote/1");
        // The second pick is a remote content URI whose DATA column points at an avatar path the
        // server does not have, so that photo cannot be fetched either.
        RoboCursor gone = new RoboCursor();
        gone.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        gone.setResults(new Object[][]{{Constants.avatarUrl + "gone.jpg"}});
        shadowOf(m.getContentResolver()).setCursor(remote, gone);
        shadowOf(m).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(remote));
        until(() -> !((EditProfileFragment) m.getVisibleFragment()).getProgresBarVisibility());
        assertNull(info().get("picture"));
        // Back must leave the edit screen (index 4, the same as from About), showing the failed
        // loads did not leave it stuck.
        m.onBackPressed();
        settle();
        assertEquals(4, m.getCurrentIndex());
    }

    @Test
    public void genderIsSentOnlyOnceOneIsPicked() {
        start();
        click(R.id.profile);
        click(R.id.genderLi);
        assertEquals(9, m.getCurrentIndex());
        ListView list = (ListView) m.findViewById(R.id.listViewCh);
        // The gender list holds two entries; pressing done without a pick leaves the server's own
        // lowercase "female" untouched.
        assertEquals(2, list.getAdapter().getCount());
        click(R.id.doneTv);
        assertEquals(8, m.getCurrentIndex());
        assertEquals("female", info().get("gender"));

        click(R.id.genderLi);
        // Picking position 0 sends "Male", which the server stores and the screen shows.
        pick(0);
        click(R.id.doneTv);
        assertEquals("Male", info().get("gender"));
        assertEquals("Male", text(R.id.genderTv));
    }

    @Test
    public void schoolFoundOnFacebookOrganizationAndFaithAreStoredSentAndShown() throws Exception {
        start();
        click(R.id.profile);
        click(R.id.schoolLl);
        ((EditText) m.findViewById(R.id.schooltype)).setText("high");
        ListView list = (ListView) m.findViewById(R.id.listViewCh);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Washington High School", list.getAdapter().getItem(1));
        pick(1);
        click(R.id.doneTv);
        click(R.id.organizationLl);
        pick(1);
        click(R.id.doneTv);
        click(R.id.religionLl);
        pick(2);
        click(R.id.doneTv);
        // filters() reads the stored filter parameters back from the server, so each done click
        // must already have sent its value.
        JSONObject stored = filters();
        assertEquals("Washington High School", stored.getString("school"));
        assertEquals("Rotary Club", stored.getString("organization"));
        assertEquals("Judaism", stored.getString("religion"));
        assertEquals("Washington High School", text(R.id.schoolTv));
        assertEquals("Rotary Club", text(R.id.selYouOrgTv));
        assertEquals("Judaism", text(R.id.religionTv));
    }

    @Test
    public void schoolSearchOfflineLeavesTheListEmpty() {
        start();
        click(R.id.profile);
        click(R.id.schoolLl);
        // The text is typed while AppDriver.withGraphOffline is in effect; the list then gets no
        // adapter at all and the screen stays at index 9.
        AppDriver.withGraphOffline(() -> ((EditText) m.findViewById(R.id.schooltype)).setText("high"));
        assertNull(((ListView) m.findViewById(R.id.listViewCh)).getAdapter());
        assertEquals(9, m.getCurrentIndex());
    }

    @Test
    public void organizationIsSentOnlyWhenItChanges() throws Exception {
        start();
        click(R.id.profile);
        click(R.id.organizationLl);
        pick(1);
        click(R.id.doneTv);
        // The server's value is changed behind the app's back; picking the same item again sends
        // nothing, so the server keeps "Scouts", and only a different pick (position 0) is sent.
        post("/filters/set", "access_token", token, "filters[organization]", "Scouts");
        click(R.id.organizationLl);
        pick(1);
        click(R.id.doneTv);
        assertEquals("Scouts", filters().getString("organization"));
        click(R.id.organizationLl);
        pick(0);
        click(R.id.doneTv);
        assertEquals("Red Cross", filters().getString("organization"));
    }

    @Test
    public void typedSchoolIsSentButBlankIsNot() throws Exception {
        start();
        click(R.id.profile);
        // Before any edit the school already shows a value, although the server stores none, as
        // the next check confirms.
        assertEquals("Lincoln High School", text(R.id.schoolTv));
        click(R.id.schoolLl);
        ((EditText) m.findViewById(R.id.schooltype)).setText("  ");
        click(R.id.doneTv);
        assertFalse(filters().has("school"));
        click(R.id.schoolLl);
        ((EditText) m.findViewById(R.id.schooltype)).setText("Hill Valley High");
        click(R.id.doneTv);
        assertEquals("Hill Valley High", filters().getString("school"));
        assertEquals("Hill Valley High", text(R.id.schoolTv));
    }

    @Test
    public void workIsSentOnDoneButBlankIsNot() throws Exception {
        start();
        click(R.id.profile);
        EditText work = (EditText) m.findViewById(R.id.workEmailEd);
        work.setText("   ");
        // The keyboard's done action is what sends the work field; a blank value is skipped.
        work.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertFalse(filters().has("work"));
        work.setText("Initech");
        work.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("Initech", filters().getString("work"));
    }

    @Test
    public void videoRecordedInEditProfileIsPlayedBackSavedAndPlaysInVideoProfiles() throws Exception {
        start();
        click(R.id.profile);
        click(R.id.editVideoL);
        assertEquals(14, m.getCurrentIndex());
        click(R.id.recordFr);
        Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
        // A cancelled recording keeps the recording screen (index 14); a recorded take moves on to
        // playback (index 15).
        shadowOf(m).receiveResult(camera, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(14, m.getCurrentIndex());
        record("first take");
        assertEquals(15, m.getCurrentIndex());
        // Starts in START once prepared; each click on the control toggles between PAUSE and
        // START.
        ShadowVideoView player = rendering();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        click(R.id.controlIm);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        click(R.id.controlIm);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        save();
        assertEquals(8, m.getCurrentIndex());
        String video = info().get("video");
        // served reads the uploaded file back as text, proving the recorded bytes reached the
        // server.
        assertEquals("first take", served(video));

        // Ben's phone: the mode chooser loads the video profiles and opens them a second later
        storeSignIn(BEN);
        // storeSignIn has just made BEN's token the current one, so he authenticates with it.
        post("/authenticate", "type", "facebook", "access_token", AccessToken.getCurrentAccessToken().getToken());
        MainActivity ben = phone(BEN, "Ben Carter");
        // Loads the video profiles, waits until one is found, then opens index 16 directly instead
        // of waiting for the chooser's delay.
        ben.StartFindMatchingVideos();
        until(() -> ben.getMatchingVideo() == 1);
        ben.SetCurentFragment(16, 0, false, 0, null);
        settle();
        ShadowVideoView profile = shadowOf((VideoView) ben.findViewById(R.id.videoView));
        // The player's path must be ANNA's uploaded video, and the profile name hers.
        assertEquals(Constants.videoUrl + video, profile.getVideoPath());
        assertTrue(((TextView) ben.findViewById(R.id.nameAndAge)).getText().toString().startsWith("Anna Berg"));
        profile.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, profile.getCurrentVideoState());
    }

    @Test
    public void ownVideoPlaysPausesIsReplacedAndDeletedAfterConfirming() throws Exception {
        start();
        click(R.id.profile);
        click(R.id.editVideoL);
        record("first take");
        save();
        String first = info().get("video");
        click(R.id.editVideoL);
        // With a video stored, editing opens the player at index 18; a playback error must still
        // show the controls.
        assertEquals(18, m.getCurrentIndex());
        ShadowVideoView player = shadowOf((VideoView) m.findViewById(R.id.videoView));
        assertEquals(Constants.videoUrl + first, player.getVideoPath());
        player.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(View.VISIBLE, m.findViewById(R.id.controlRel).getVisibility());
        click(R.id.controlIm);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        click(R.id.controlIm);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        click(R.id.deleteFrame);
        // The negative button cancels the deletion, so the player screen stays.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(18, m.getCurrentIndex());
        click(R.id.changeFrame);
        assertEquals(14, m.getCurrentIndex());
        record("second take");
        save();
        String second = info().get("video");
        assertEquals("second take", served(second));
        // After the replacement, the first file is no longer served (served returns null).
        assertNull(served(first));

        click(R.id.editVideoL);
        assertEquals(Constants.videoUrl + second, shadowOf((VideoView) m.findViewById(R.id.videoView)).getVideoPath());
        click(R.id.deleteFrame);
        // Confirming deletes the video asynchronously; afterwards editing goes straight to
        // recording (index 14) because none is stored.
        button(DialogInterface.BUTTON_POSITIVE);
        until(() -> m.getCurrentIndex() == 8);
        assertNull(info().get("video"));
        click(R.id.editVideoL);
        assertEquals(14, m.getCurrentIndex());
    }

    @Test
    public void autoAddSwitchStartsFromTheServerAndSendsEachChange() throws Exception {
        // Auto-add is switched on at the server before start, so the switch must start checked;
        // BEN signs in so he exists on the server, and the final check finds him in ANNA's friend
        // list.
        post("/user/setautoaddfriends", "access_token", token, "auto_add_friends", "1");
        signIn(BEN);
        start();
        Switch autoAdd = (Switch) m.findViewById(R.id.fbFriendAddSw);
        assertTrue(autoAdd.isChecked());
        autoAdd.setChecked(false);
        settle();
        // Each toggle sends its value at once: "0" when off, "1" when on.
        assertEquals("0", info().get("auto_add_friends"));
        autoAdd.setChecked(true);
        settle();
        assertEquals("1", info().get("auto_add_friends"));
        assertTrue(new GETAsyncLoaderStringNS(m, Constants.frendsGet, params("access_token", token)).loadInBackground()
                .get("lines").contains("fb-" + BEN));
    }

    @Test
    public void aboutShowsTheVersionAndItsPages() {
        start();
        click(R.id.about);
        assertEquals(7, m.getCurrentIndex());
        assertEquals("Version:1.0", text(R.id.versionName));
        // The web view is loaded with data, so the page is checked through the shadow's last
        // loadDataWithBaseURL call.
        String html = shadowOf((WebView) m.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("Privacy Policy"));
        m.onBackPressed();
        settle();
        assertEquals(4, m.getCurrentIndex());
    }

    @Test
    public void helpMailsSupportRateOpensTheStoreShareOpensTheInviteScreen() {
        start();
        click(R.id.help);
        // Help starts a chooser whose EXTRA_INTENT is an ACTION_SEND mail addressed to support.
        Intent mail = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click(R.id.rate);
        // With no app able to handle the store intent, rate starts nothing; registering a
        // ResolveInfo for it makes it resolvable, and the second click starts it.
        assertNull("no store app: nothing opens", shadowOf(m).getNextStartedActivity());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bravivel.instabang"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "store";
        app.activityInfo.name = "store.Details";
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(store, app);
        click(R.id.rate);
        assertEquals(store.getData(), shadowOf(m).getNextStartedActivity().getData());
        click(R.id.share);
        // Share opens index 10, the invite screen.
        assertEquals(10, m.getCurrentIndex());
        assertTrue(m.getVisibleFragment() instanceof SendShareFragment);
    }

    private void click(int id) {
        m.findViewById(id).performClick();
        // Settling after every click lets its requests and screen changes finish before the next
        // step.
        settle();
    }

    private void pick(int position) {
        // No settle here: the done click that follows settles.
        shadowOf((ListView) m.findViewById(R.id.listViewCh)).performItemClick(position);
    }

    private void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    private Intent choosePhoto(int which) {
        click(R.id.cameraIm);
        button(which);
        // Returns the intent the photo dialog started for a result, which the tests answer with
        // receiveResult.
        return shadowOf(m).getNextStartedActivityForResult().intent;
    }

    private static byte[] jpeg(int width, int color) {
        // Height is fixed at 10; only the width varies, and the tests compare it on the server and
        // on screen.
        Bitmap b = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private int avatarWidth() {
        try (InputStream in = new URL(Constants.avatarUrl + "fb-" + ANNA + ".jpg").openStream()) {
            // Any failure, including a missing avatar, gives 0, so until conditions wait instead
            // of throwing.
            return BitmapFactory.decodeStream(in).getWidth();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The camera app records a video with the given content. */
    private void record(String content) throws Exception {
        click(R.id.recordFr);
        Intent camera = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The file name comes from the content's hash, so each take gets its own file; the bytes
        // are plain text that served() reads back.
        File video = new File(m.getCacheDir(), "VID_" + content.hashCode() + ".mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            out.write(content.getBytes("UTF-8"));
        }
        shadowOf(m).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        settle();
    }

    /** The player gets ready and starts rendering. */
    private ShadowVideoView rendering() {
        VideoView view = (VideoView) m.findViewById(R.id.videoView);
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        // The shadow does not expose the info listener, so VideoView's private field is read by
        // reflection to send the rendering-start event.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(view, "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return shadowOf(view);
    }

    private void save() {
        click(R.id.saveFrame);
        // Saving uploads asynchronously; the test waits for the saved dialog and confirms it.
        until(() -> dialogTitled(m.getString(R.string.user_video_saved_title)));
        button(DialogInterface.BUTTON_POSITIVE);
    }

    private static boolean dialogTitled(String title) {
        // False when there is no latest dialog or it is not an AlertDialog.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog
                && title.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
    }

    private String served(String video) {
        HashMap<String, String> got = new GETAsyncLoaderStringNS(m, Constants.videoUrl + video, null).loadInBackground();
        // A null reply, such as for a file no longer served, gives null.
        return got == null ? null : got.get("lines");
    }

    private HashMap<String, String> info() {
        return new GETAsyncLoaderNS(m, Constants.getUserInfo, params("access_token", token)).loadInBackground();
    }

    private JSONObject filters() throws Exception {
        // The stored filters come back as a JSON string under "parameters".
        return new JSONObject(new GETAsyncLoaderNS(m, Constants.filterGet, params("access_token", token)).loadInBackground().get("parameters"));
    }

    /** Runs the main looper until the condition holds (at most 20 s), as the phone waits for Volley's replies. */
    private static void until(BooleanSupplier condition) {
        // idle runs the queued main-thread tasks, and the 50 ms sleep gives server threads time;
        // after 20 s the loop stops without failing, leaving the callers' assertions to report it.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }
}
