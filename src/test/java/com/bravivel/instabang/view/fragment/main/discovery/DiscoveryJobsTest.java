/*
 * Tests the Discovery tab on a MainActivity built directly by Robolectric from an intent carrying
 * a User. setUp resets the stub server, stores and authenticates the main account, builds the
 * activity and settles. Each test then clicks views and checks the labels, FilterBase and the
 * server's stored filters, read back through the app's own GET loaders. The recording test fakes
 * the camera result with a small file and waits for the upload before comparing the server's copy.
 */
package com.bravivel.instabang.view.fragment.main.discovery;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.GETAsyncLoaderNS;
import com.bravivel.instabang.tasks.GETAsyncLoaderStringNS;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.dialog.FullScreenDialogFragment;
import com.edmodo.rangebar.RangeBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import server.StubServer;

import static com.bravivel.instabang.AppDriver.params;
import static com.bravivel.instabang.AppDriver.post;
import static com.bravivel.instabang.AppDriver.settle;
import static com.bravivel.instabang.AppDriver.storeSignIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discovery tab and recording and saving the own profile video. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {
    /**
     * Seed account id. Its sign-in token is kept in token for every server call.
     */
    private static final String ANNA = "100000000000001";
    private String token;
    private MainActivity activity;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        token = storeSignIn(ANNA);
        post("/authenticate", "type", "facebook", "access_token", token);
        // The User is passed under the "datan" extra, with its id prefixed by "fb-".
        User user = new User();
        user.setId("fb-" + ANNA);
        user.setName("Anna Berg");
        // setup() runs the activity to resumed, and settle lets its startup requests finish before
        // any test clicks.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("datan", user)).setup().get();
        settle();
    }

    @Test
    public void ageChosenInItsDialogIsStoredShownAndSent() throws Exception {
        activity.findViewById(R.id.ageLl).performClick();
        Dialog age = ShadowDialog.getLatestDialog();
        ((RangeBar) age.findViewById(R.id.rangebar)).setThumbIndices(2, 12);
        age.findViewById(R.id.close_icAge).performClick();
        settle();
        assertEquals("20 - 30", ((TextView) activity.findViewById(R.id.ageTv)).getText().toString());
        assertEquals("20,30", activity.getFilterBase().getAge());
        assertEquals("20,30", filtersOnServer().getString("age"));
    }

    @Test
    public void schoolPickedOnHomeMustBeGivenThenTheModeChooserOpens() throws Exception {
        // Camera and microphone are granted, so once a school is given the mode chooser opens
        // instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.homeLin).performClick();
        settle();
        activity.findViewById(R.id.imageOvalSchool).performClick();
        settle();
        Dialog main = ShadowDialog.getLatestDialog();
        // Closing with no school entered keeps the dialog open.
        main.findViewById(R.id.close_ic_Main).performClick();
        assertTrue("no school yet: the dialog stays", main.isShowing());
        EditText school = (EditText) main.findViewById(R.id.schoolEd);
        school.setText("Lincoln High School");
        school.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals("Lincoln High School", filtersOnServer().getString("school"));
        assertEquals("School: Lincoln High School", ((TextView) activity.findViewById(R.id.mainFilterTv)).getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(FullScreenDialogFragment.class.getSimpleName()));
    }

    @Test
    public void startWithoutCameraAsksForCameraAndMicrophone() {
        // Without camera permissions, start requests CAMERA and RECORD_AUDIO under
        // REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS and does not show the chooser.
        activity.findViewById(R.id.startFr).performClick();
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FullScreenDialogFragment.class.getSimpleName()));
    }

    @Test
    public void recordedVideoIsUploadedAndTheUserComesBackToDiscovery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // as the mode chooser does for a user without a video
        activity.setSettingsLogic(false);
        // Opens fragment 14 directly. The record button there must start a video capture intent
        // for a result.
        activity.SetCurentFragment(14, 0, true, 0, null);
        settle();
        activity.findViewById(R.id.recordFr).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        File video = new File(activity.getCacheDir(), "VID_0001.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            // The file holds the known bytes "recorded", so the uploaded copy can be compared with
            // them later.
            out.write("recorded".getBytes("UTF-8"));
        }
        // Returning the file's Uri as the capture result must move the activity to index 15.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        settle();
        assertEquals(15, activity.getCurrentIndex());

        activity.findViewById(R.id.saveFrame).performClick();
        Dialog saved = ShadowDialog.getLatestDialog();
        // The save shows a dialog while the upload runs off the main thread. The loop idles the
        // looper every 50 ms until a newer dialog appears or 10 s pass.
        for (long end = SystemClock.uptimeMillis() + 10000; saved == ShadowDialog.getLatestDialog() && SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        settle();
        // The server's video name must download back as "recorded" and match the activity's user.
        // Pressing the final alert's positive button returns to index 3.
        String name = get(Constants.getUserInfo, params("access_token", token)).get("video");
        assertEquals("recorded", new GETAsyncLoaderStringNS(activity, Constants.videoUrl + name, null).loadInBackground().get("lines"));
        assertEquals(name, activity.getUser_2().getVideo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(3, activity.getCurrentIndex());
    }

    private JSONObject filtersOnServer() throws Exception {
        // The server returns the filters as a JSON string under "parameters".
        return new JSONObject(get(Constants.filterGet, params("access_token", token)).get("parameters"));
    }

    private HashMap<String, String> get(String url, HashMap<String, String> query) {
        // Runs the loader synchronously on the test thread and returns its parsed fields.
        return new GETAsyncLoaderNS(activity, url, query).loadInBackground();
    }
}
