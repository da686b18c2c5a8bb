/*
 * Robolectric tests that drive registration from the login screen through the community choice,
 * the profile form, the photo and the Facebook or SMS invite, and then check the screens and the
 * stub server's record of the user. setUp resets the server, the Facebook token, the static
 * contact list and the permissions, and registers fake contacts and media providers. Each test
 * then calls signUp, which walks from LoginActivity to SignInActivity. The click and pick helpers
 * let queued main-thread work finish, so the next assertion sees the result. The Contacts provider
 * and the tests share the static people array, and SlowRadio's counter and semaphore are shared as
 * well.
 */
package com.bravivel.instabang;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.fragment.signin.ChooseFragment;
import com.bravivel.instabang.view.fragment.signin.SendShareFragment;
import com.bravivel.instabang.view.fragment.signin.SignInFragment;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import server.StubServer;

import static com.bravivel.instabang.StartJobsTest.ANNA;
import static com.bravivel.instabang.StartJobsTest.info;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration: community type, profile, Facebook invite, SMS invite, and log-out from the invite screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistrationJobsTest {
    /** The phone's contacts: id, name, number, account type (Carol's is a Google account's). */
    static final String[][] PEOPLE = {{"1", "Alice", "+15550001", "vnd.sec.contact.phone"},
            {"2", "Bob", "+15550002", "SIM Account"}, {"3", "Carol", "+15550003", "com.google"},
            {"4", "Dan", "+15550004", "vnd.sec.contact.phone"}, {"5", "Eve", "+15550005", "SIM Account"},
            {"6", "Fay", "+15550006", "SIM Account"}, {"7", "Gus", "+15550007", "vnd.sec.contact.phone"}};
    /** The contacts the phone has in a test: PEOPLE unless the test gives others. */
    static String[][] people;

    /** The phone's contacts provider: contacts, and each one's data rows (account type, number). */
    public static class Contacts extends AppDriver.EmptyProvider {
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Contact-list queries have a path under /contacts and get one row per person. Any
            // other query is a data-row lookup that keeps only the person whose id equals args[0],
            // so that query's first selection argument must be a contact id.
            boolean contacts = uri.getPath().startsWith("/contacts");
            MatrixCursor c = new MatrixCursor(contacts ? columns : new String[]{"contact_id", "account_type", "data1"});
            for (String[] p : people) {
                if (contacts) {
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        // Each requested column is filled by its name: _id gets the id,
                        // has_phone_number gets 1, photo columns get null, and any other column
                        // gets the name. For example, columns
                        // {"_id","display_name","has_phone_number"} give {"1","Alice",1} for
                        // Alice.
                        row[i] = columns[i].equals("_id") ? p[0] : columns[i].equals("has_phone_number") ? 1
                                : columns[i].startsWith("photo") ? null : p[1];
                    }
                    c.addRow(row);
                } else if (p[0].equals(args[0])) {
                    // Row order is contact_id, account_type, data1, so Carol's lookup with
                    // args[0]="3" yields {"3","com.google","+15550003"}.
                    c.addRow(new Object[]{p[0], p[3], p[2]});
                }
            }
            return c;
        }
    }

    /** The phone's radio, slow: the second message goes out only when the test lets it, so the first one's reports come first. */
    @Implements(SmsManager.class)
    public static class SlowRadio extends ShadowSmsManager {
        /**
         * Starts with no permits, so the held send waits until a test calls release.
         */
        static final Semaphore GO = new Semaphore(0);
        private static int sent;

        @Implementation
        protected static SmsManager getDefault() { // a manager made under this shadow, not the one made before
            return SmsManager.getSmsManagerForSubscriptionId(77);
        }

        @Implementation
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
            // The post-increment compares the old count, so the second call (count 1) blocks on GO
            // while the first and any later calls pass straight through. The count is static and
            // lives as long as the class.
            if (sent++ == 1) GO.acquireUninterruptibly();
            super.sendTextMessage(to, center, text, sentIntent, deliveryIntent);
        }
    }

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        // With no current token, signUp has to go through the Facebook login again. The user's
        // server id then becomes "fb-" plus the account set on the next line.
        AccessToken.setCurrentAccessToken(null);
        System.setProperty("facebook.account", ANNA);
        // people is static and one test replaces it, so it is restored before every test.
        people = PEOPLE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.SEND_SMS", "android.permission.READ_CONTACTS");
        // Contact queries to the com.android.contacts authority are answered by the Contacts class
        // above.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Robolectric.setupContentProvider(AppDriver.MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A new user signs in with Facebook on the login screen and lands on the registration. */
    private static SignInActivity signUp() {
        // The callback runs for each activity that AppDriver reaches. Only on the login screen
        // does it press the Facebook layout. The activity reached last is given window focus and
        // returned as the registration screen.
        return (SignInActivity) AppDriver.follow(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), a -> {
            if (a instanceof LoginActivity) {
                a.findViewById(R.id.fbLayout).performClick();
                AppDriver.settle();
            }
        }).windowFocusChanged(true).get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppDriver.settle();
    }

    private static void pick(Activity a, int list, int position) {
        ListView l = (ListView) a.findViewById(list);
        // ListView children cover only the visible rows, so the child index is the position minus
        // the first visible position. For example, position 130 with row 125 first on screen is
        // child 5.
        l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(SignInActivity a) {
        // Returns the fragment currently placed in the container, which tells which registration
        // step is on screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Takes a photo or picks one from the gallery in the profile's photo dialog. */
    private static Intent photoDialog(Activity a, int button) {
        // Opens the photo dialog, presses the given button (neutral for the camera, negative for
        // the gallery) and returns the intent the app then started.
        click(a, R.id.cameraIm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static byte[] image(int color) {
        // Produces a 40×30 image of one solid colour, encoded as a JPEG at quality 90.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The avatar upload runs on Volley's threads: waits for the server to have it. */
    private static HashMap<String, String> infoWithAvatar(String token) throws InterruptedException {
        // Polls up to 100 times with 100 ms waits, about 10 s in all. It returns the info even if
        // no picture arrived, so a missing upload fails at the caller's assertion.
        for (int i = 0; i < 100 && info(token).get("picture") == null; i++) Thread.sleep(100);
        return info(token);
    }

    @Test
    public void eachCommunityOvalOpensTheProfileWithItsOwnField() {
        SignInActivity a = signUp();
        int[] ovals = {R.id.imageOvalSchool, R.id.imageOvalWork, R.id.imageOvalFaith, R.id.imageOvalOrganiz};
        int[] fields = {R.id.schoolEmailLl, R.id.workEmailLl, R.id.faithLl, R.id.organizationLl};
        // Each pass starts on ChooseFragment, which the back press at the end of the previous pass
        // returns to. Exactly the field that belongs to the chosen oval must be visible and the
        // other three gone.
        for (int type = 0; type < 4; type++) {
            assertTrue(shown(a) instanceof ChooseFragment);
            click(a, ovals[type]);
            assertTrue(shown(a) instanceof SignInFragment);
            for (int f = 0; f < 4; f++) {
                assertEquals(f == type ? View.VISIBLE : View.GONE, a.findViewById(fields[f]).getVisibility());
            }
            a.onBackPressed();
            AppDriver.settle();
        }
    }

    @Test
    public void schoolFromSearchWithCameraPhotoAndGenderThenFacebookShareOpensMain() throws Exception {
        SignInActivity a = signUp();
        String token = AccessToken.getCurrentAccessToken().getToken();
        click(a, R.id.imageOvalSchool);
        AutoCompleteTextView school = (AutoCompleteTextView) a.findViewById(R.id.schoolEmailEd);
        // The school field is prefilled before any typing.
        assertEquals("Lincoln High School", school.getText().toString());
        school.requestFocus();
        school.setText("");
        click(a, R.id.finSignInBt);
        assertEquals("You have not specified school", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a) instanceof SignInFragment);

        // The typing is split into two steps with a settle after each. The popup is checked only
        // after the last step, when the text is "Linc".
        school.setText("Lin");
        AppDriver.settle();
        school.append("c");
        AppDriver.settle();
        assertTrue(school.isPopupShowing());
        assertEquals(2, school.getAdapter().getCount());
        assertEquals("Lincoln Park Academy", school.getAdapter().getItem(1));
        ((ListPopupWindow) ReflectionHelpers.getField(school, "mPopup")).getListView().performItemClick(null, 1, 1);
        assertEquals("Lincoln Park Academy", school.getText().toString());

        click(a, R.id.genderLl);
        assertEquals(2, ((ListView) a.findViewById(R.id.genderlist)).getAdapter().getCount());
        pick(a, R.id.genderlist, 0);
        assertEquals("Male", ((TextView) a.findViewById(R.id.genderTv)).getText().toString());

        Intent camera = photoDialog(a, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] photo = image(0xff3366cc);
        // The JPEG is written to the camera intent's output Uri, which the media provider serves,
        // before the result is delivered. The app can then read the photo from that Uri.
        try (OutputStream out = a.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        click(a, R.id.finSignInBt);
        assertTrue(shown(a) instanceof SendShareFragment);
        HashMap<String, String> me = infoWithAvatar(token);
        assertEquals("male", me.get("gender"));
        // The server stores the community field as JSON keyed by type. The avatar is stored as the
        // user id plus ".jpg".
        assertEquals("{\"school\":\"Lincoln Park Academy\"}", me.get("parameters"));
        assertEquals("fb-" + ANNA + ".jpg", me.get("picture"));
        assertEquals("0", me.get("invited_friends"));

        // Sharing on Facebook starts MainActivity with the user in the "datan" extra and raises
        // the server's invited_friends from 0 to 1.
        click(a, R.id.imageOvalFb);
        Intent main = AppDriver.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("fb-" + ANNA, ((User) main.getParcelableExtra("datan")).getId());
        assertEquals("1", info(token).get("invited_friends"));
    }

    @Test
    public void faithFromTheListAndPhotoFromTheGallery() throws Exception {
        SignInActivity a = signUp();
        String token = AccessToken.getCurrentAccessToken().getToken();
        click(a, R.id.imageOvalFaith);
        click(a, R.id.finSignInBt);
        assertEquals("Choose your faith", ShadowToast.getTextOfLatestToast());
        click(a, R.id.faithLl);
        pick(a, R.id.religionlist, 2);
        assertEquals("Judaism", ((TextView) a.findViewById(R.id.selYouFaithTv)).getText().toString());

        Intent chooser = photoDialog(a, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] photo = image(0xff22aa44);
        // The picked Uri is backed by the JPEG bytes, so the app reads exactly this photo.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        click(a, R.id.finSignInBt);
        assertTrue(shown(a) instanceof SendShareFragment);
        HashMap<String, String> me = infoWithAvatar(token);
        assertEquals("{\"religion\":\"Judaism\"}", me.get("parameters"));
        // No gender is picked in this test, yet the server records female.
        assertEquals("female", me.get("gender"));
        try (InputStream in = new URL(Constants.avatarUrl + me.get("picture")).openStream()) {
            // The downloaded avatar must match the gallery bytes exactly, so a photo this small is
            // uploaded without re-encoding.
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void galleryPhotoLargerThan1280IsScaledDownWhole() throws Exception {
        SignInActivity a = signUp();
        click(a, R.id.imageOvalFaith);
        Intent chooser = photoDialog(a, AlertDialog.BUTTON_NEGATIVE);
        Uri picked = Uri.parse("content://media/external/images/media/8");
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // Input is 2560×1280. Scaling the longer side to 1280 keeps the 2:1 ratio, giving the
        // 1280×640 asserted below.
        Bitmap.createBitmap(2560, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo.toByteArray()));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.profile_image)).getDrawable()).getBitmap();
        assertEquals(1280, shown.getWidth());
        assertEquals(640, shown.getHeight());
    }

    @Test
    public void organizationThenSmsToAtLeastFivePhoneContactsOpensMain() throws Exception {
        SignInActivity a = signUp();
        String token = AccessToken.getCurrentAccessToken().getToken();
        click(a, R.id.imageOvalOrganiz);
        click(a, R.id.organizationLl);
        pick(a, R.id.organizationlist, 1);
        click(a, R.id.finSignInBt);
        assertEquals("{\"organization\":\"Rotary Club\"}", info(token).get("parameters"));

        click(a, R.id.imageOvalTxt);
        ListView rows = (ListView) a.findViewById(R.id.frendsLv);
        // Seven people give six rows, because Carol's com.google contact is left out. Positions
        // 0–5 are therefore Alice, Bob, Dan, Eve, Fay and Gus.
        assertEquals(6, rows.getAdapter().getCount());
        for (int i = 0; i < 4; i++) pick(a, R.id.frendsLv, i);
        click(a, R.id.imageOvalInvite);
        // Four picks are below the minimum of five, so only an alert appears. No SMS goes out and
        // the server count stays at 0.
        assertEquals("Please specify minimum 5 contact to send", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertNull(sms.getLastSentTextMessageParams());
        assertEquals("0", info(token).get("invited_friends"));

        // Position 5 is Gus, which makes five recipients. Gus is sent last, so the last message
        // goes to +15550007.
        pick(a, R.id.frendsLv, 5);
        click(a, R.id.imageOvalInvite);
        ShadowSmsManager.TextSmsParams last = sms.getLastSentTextMessageParams();
        assertEquals("+15550007", last.getDestinationAddress());
        assertEquals(a.getString(R.string.smsText), last.getText());
        // The last message's sent and delivery intents are fired five times. The report must still
        // name each of the five recipients.
        for (int i = 0; i < 5; i++) { // the phone reports each message sent and delivered
            last.getSentIntent().send(a, Activity.RESULT_OK, null);
            last.getDeliveryIntent().send(a, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String report = shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        for (String name : new String[]{"Alice", "Bob", "Dan", "Eve", "Gus"}) {
            assertTrue(report, report.contains("Messages delivered to: " + name));
        }
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertTrue(a.invited_friends);
        assertEquals("1", info(token).get("invited_friends"));
    }

    @Test
    public void smsContactFarDownALongListIsCheckedAndUncheckedAgain() {
        // 140 contacts make a list far longer than the screen, so row 130 exists only after
        // scrolling.
        people = new String[140][];
        for (int i = 0; i < people.length; i++) {
            people[i] = new String[]{"" + (i + 1), "Person " + (i + 1), "+1555" + (1000 + i), "SIM Account"};
        }
        SignInActivity a = signUp();
        click(a, R.id.imageOvalWork);
        click(a, R.id.finSignInBt);
        click(a, R.id.imageOvalTxt);
        ListView rows = (ListView) a.findViewById(R.id.frendsLv);
        rows.setSelection(130);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Picking the same row twice toggles it, first to checked and then back to unchecked. The
        // rebound row view must show each state.
        for (boolean checked : new boolean[]{true, false}) {
            pick(a, R.id.frendsLv, 130);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(checked, ((CheckBox) rows.getChildAt(130 - rows.getFirstVisiblePosition()).findViewById(R.id.cbItem)).isChecked());
        }
    }

    @Test
    public void schoolSearchOfflineLeavesTheFieldWithoutSuggestions() {
        SignInActivity a = signUp();
        click(a, R.id.imageOvalSchool);
        AutoCompleteTextView school = (AutoCompleteTextView) a.findViewById(R.id.schoolEmailEd);
        // The school search runs while the graph service is offline. No suggestions appear and the
        // typed text is kept.
        AppDriver.withGraphOffline(() -> school.setText("Linc"));
        assertFalse(school.isPopupShowing());
        assertEquals("Linc", school.getText().toString());
    }

    @Test
    @Config(shadows = SlowRadio.class)
    public void smsReportsThatComeWhileTheRestAreSentCountOncePerMessage() throws Exception {
        SignInActivity a = signUp();
        click(a, R.id.imageOvalWork);
        click(a, R.id.finSignInBt);
        click(a, R.id.imageOvalTxt);
        // Positions 0, 1, 2, 3 and 5 are Alice, Bob, Dan, Eve and Gus.
        for (int i : new int[]{0, 1, 2, 3, 5}) pick(a, R.id.frendsLv, i);
        // performClick is called directly, without settle, so the test can go on while the second
        // send is held on GO.
        a.findViewById(R.id.imageOvalInvite).performClick();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        assertTrue(AppDriver.until(() -> sms.getLastSentTextMessageParams() != null));
        ShadowSmsManager.TextSmsParams first = sms.getLastSentTextMessageParams();
        first.getSentIntent().send(a, Activity.RESULT_OK, null);
        first.getDeliveryIntent().send(a, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Only the first message has gone out, so the dialog shows Alice alone.
        assertEquals("Messages delivered to: Alice\n", shadowOf(dialog).getMessage().toString());

        // Releasing GO lets Bob's message and the rest be sent.
        SlowRadio.GO.release();
        AppDriver.settle();
        // The four later reports reuse the first message's intents. Even so, the dialog adds Bob,
        // Dan, Eve and Gus in order and does not repeat Alice.
        for (int i = 0; i < 4; i++) {
            first.getSentIntent().send(a, Activity.RESULT_OK, null);
            first.getDeliveryIntent().send(a, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Messages delivered to: Alice\nMessages delivered to: Bob\nMessages delivered to: Dan\n"
                + "Messages delivered to: Eve\nMessages delivered to: Gus\n", shadowOf(dialog).getMessage().toString());
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void logOutFromBothInviteScreensTurnsOnlineOffAndSignsOut() {
        // Pass 0 logs out from the Facebook-share screen and pass 1 from the SMS screen. Each pass
        // signs up again from the login screen.
        for (int screen = 0; screen < 2; screen++) {
            SignInActivity a = signUp();
            String token = AccessToken.getCurrentAccessToken().getToken();
            click(a, R.id.imageOvalWork);
            click(a, R.id.finSignInBt);
            if (screen == 1) click(a, R.id.imageOvalTxt);
            shown(a).getView().findViewById(R.id.tolbarIm).performClick();
            // Confirming the log-out dialog returns to LoginActivity, finishes this activity,
            // clears the Facebook token and sets the server's online flag to "0".
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
            assertTrue(a.isFinishing());
            assertNull(AccessToken.getCurrentAccessToken());
            assertEquals("0", info(token).get("online"));
        }
    }
}
