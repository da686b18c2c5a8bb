/*
 * Drives the app end to end under Robolectric against StubServer. Each test seeds accounts through
 * AppDriver, then launches or follows activities and checks which one ends up in front and which
 * User it carries in its "datan" extra. The account named by the "facebook.account" system
 * property is the one the Facebook button signs in, as the BEN test shows by setting it before
 * signing in. setUp restores a fresh stub, no current Facebook token and ANNA as the default
 * account. The helpers info and pushed read server state back through the app's own GET loaders,
 * so assertions see what the app would see.
 */
package com.bravivel.instabang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.services.gcm.RegistrationIntentService;
import com.bravivel.instabang.tasks.GETAsyncLoaderNS;
import com.bravivel.instabang.tasks.GETAsyncLoaderStringNS;
import com.bravivel.instabang.utils.POJO.User;
import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App start, Facebook sign-in, the reference lists and log-out from settings. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Facebook ids of two stub users; the app shows them with an "fb-" prefix, as the getId
     * assertions expect.
     */
    static final String ANNA = "100000000000001", BEN = "100000000000002";

    @Before
    public void setUp() {
        // LocalBroadcastManager keeps one instance, made with an earlier test's application: start afresh
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // The server must be running before reset; reset runs for every test so that invitations,
        // messages and push lines from an earlier test don't carry over.
        StubServer.ensureStarted();
        StubServer.reset();
        // Tests that assert a null current token after a failed sign-in or a log-out depend on
        // starting from null here.
        AccessToken.setCurrentAccessToken(null);
        // ANNA is the default Facebook account; tests that need another one set this property
        // before signing in.
        System.setProperty("facebook.account", ANNA);
    }

    /**
     * Loads the user record for token synchronously through loadInBackground and returns the
     * flattened field map; the log-out test reads its "online" entry.
     */
    static HashMap<String, String> info(String token) {
        return new GETAsyncLoaderNS(RuntimeEnvironment.getApplication(), Constants.getUserInfo,
                AppDriver.params("access_token", token)).loadInBackground();
    }

    /**
     * Signs the account in and marks it as having invited friends. This flag decides whether a
     * stored sign-in opens MainActivity or falls back to LoginActivity, as the two storedSignIn
     * tests show.
     */
    private static String invited(String account) {
        String token = AppDriver.signIn(account);
        AppDriver.post("/user/setinvited", "access_token", token, "invited_friends", "1");
        return token;
    }

    /**
     * AppDriver.follow walks each activity that gets started. The callback clicks the Facebook
     * button only on the login screen and settles pending work, and get returns the last activity
     * reached.
     */
    private static Activity signInOnLoginScreen() {
        return AppDriver.follow(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), a -> {
            if (a instanceof LoginActivity) {
                a.findViewById(R.id.fbLayout).performClick();
                AppDriver.settle();
            }
        }).get();
    }

    /**
     * The User that each screen receives as its "datan" parcelable extra.
     */
    private static User user(Activity a) {
        return a.getIntent().getParcelableExtra("datan");
    }

    @Test
    public void storedSignInOfInvitedUserOpensMainWithUserAndLists() {
        invited(ANNA);
        AppDriver.storeSignIn(ANNA);
        // The empty callback lets launch follow the start chain to wherever it stops.
        MainActivity main = (MainActivity) AppDriver.launch(a -> { }).get();
        assertEquals("fb-" + ANNA, user(main).getId());
        assertEquals("Lincoln High School", user(main).getSchoolName());
        assertEquals("Contoso", user(main).getWorkName());
        assertTrue(main.getIntent().getBooleanExtra("invited_friends", false));
        // the splash's reference lists reach Main, genders cut to Male and Female
        assertEquals(Arrays.asList("Male", "Female"), main.getIntent().getStringArrayListExtra("gender"));
        assertEquals(Arrays.asList("Male", "Female"), Arrays.asList(main.getGenderArray()));
        assertEquals(7, main.getReligionArray().length);
        assertEquals("Red Cross", main.getOrganizationArray()[0]);
    }

    @Test
    public void storedSignInThatFacebookNoLongerAcceptsOpensLogin() {
        AppDriver.storeSignIn(ANNA);
        // Facebook refuses this token, so the launch ends on LoginActivity with the Graph error
        // text in a toast.
        AccessToken.setCurrentAccessToken(new AccessToken("expired"));
        assertTrue(AppDriver.launch(a -> { }).get() instanceof LoginActivity);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid OAuth access token."));
    }

    @Test
    public void userInAHalfHourTimeZoneSignsInAndStartsAgain() {
        System.setProperty("facebook.account", "100000000000005");
        Activity last = signInOnLoginScreen();
        assertTrue(last instanceof SignInActivity);
        assertEquals("fb-100000000000005", user(last).getId());
        // Launching again without signing in reopens at LoginActivity with the same user, so the
        // first sign-in was remembered.
        last = AppDriver.launch(a -> { }).get();
        assertTrue(last instanceof LoginActivity);
        assertEquals("fb-100000000000005", user(last).getId());
    }

    @Test
    public void storedSignInOfUserNotYetInvitedOpensLogin() {
        AppDriver.storeSignIn(ANNA);
        Activity last = AppDriver.launch(a -> { }).get();
        assertTrue(last instanceof LoginActivity);
        assertEquals("fb-" + ANNA, user(last).getId());
        // The default is true, so a missing extra fails the assertion instead of passing as false.
        assertFalse(last.getIntent().getBooleanExtra("invited_friends", true));
    }

    @Test
    public void withoutNetworkTheAlertShowsAndDismissingItRetries() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the network can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the splash shows its network alert instead of going on.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = AppDriver.launch(a -> { }).get();
        assertTrue(splash instanceof SplashActivity);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.networkErrorText), shadowOf(alert).getMessage());
        // Restore the network before cancelling: the cancel triggers the retry, and the retry must
        // find a network to start LoginActivity.
        shadowOf(cm).setActiveNetworkInfo(network);
        alert.cancel();
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }

    @Test
    public void facebookSignInOfNewUserOpensRegistrationWithTheGraphProfile() {
        Activity last = signInOnLoginScreen();
        assertTrue(last instanceof SignInActivity);
        User u = user(last);
        assertEquals("fb-" + ANNA, u.getId());
        assertEquals(ANNA, u.getFbId());
        assertEquals("Anna Berg", u.getName());
        assertEquals("female", u.getGender());
        assertEquals("03/14/1996", u.getBirthday());
        assertEquals("Lincoln High School", u.getSchoolName());
        assertFalse(last.getIntent().getBooleanExtra("invited_friends", true));
    }

    @Test
    public void facebookSignInOfInvitedUserOpensMainWhichLoadsTheListsItself() {
        invited(BEN);
        System.setProperty("facebook.account", BEN);
        // A Main reached straight from sign-in gets no list extras (the "gender" extra is null),
        // yet its arrays are filled because it loads the lists itself.
        MainActivity main = (MainActivity) signInOnLoginScreen();
        assertEquals("fb-" + BEN, user(main).getId());
        assertNull(main.getIntent().getStringArrayListExtra("gender"));
        assertEquals(Arrays.asList("Male", "Female"), Arrays.asList(main.getGenderArray()));
        assertEquals(5, main.getOrganizationArray().length);
    }

    @Test
    public void failedFacebookSignInStaysOnLoginWithTheError() {
        // The stub's Facebook sign-in rejects this account; the toast carries the
        // FacebookException text and no token is kept.
        System.setProperty("facebook.account", "100000000000099");
        assertTrue(signInOnLoginScreen() instanceof LoginActivity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("com.facebook.FacebookException"));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void logOutFromSettingsTurnsOnlineOffUnsubscribesPushAndSignsOut() {
        invited(ANNA);
        String token = AppDriver.storeSignIn(ANNA);
        MainActivity main = (MainActivity) AppDriver.launch(a -> { }).get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        AppDriver.settle();
        String push = PreferenceManager.getDefaultSharedPreferences(main).getString("GCM_Registration_Token", null);
        String ben = AppDriver.signIn(BEN);
        // A message sent before log-out must reach the push token, which gives the contrast for
        // the check at the end.
        AppDriver.post("/messages/send", "access_token", ben, "recipient", "fb-" + ANNA, "text", "hi");
        assertTrue(pushed(push).contains("\"hi\""));

        // Opens settings, then log-out, then confirms the dialog with its positive button.
        main.findViewById(R.id.setLin).performClick();
        AppDriver.settle();
        main.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
        // The token from before log-out still reads the record, and the record now shows the user
        // offline.
        assertEquals("0", info(token).get("online"));
        // After log-out a further message must produce no push, so the lines come back as "[]".
        AppDriver.post("/messages/send", "access_token", ben, "recipient", "fb-" + ANNA, "text", "again");
        assertEquals("[]", pushed(push));
    }

    /**
     * Reads, as a raw JSON string, the lines the push server holds for pushToken.
     */
    private static String pushed(String pushToken) {
        return new GETAsyncLoaderStringNS(RuntimeEnvironment.getApplication(), Constants.pushUrl + "/pushed",
                AppDriver.params("token", pushToken)).loadInBackground().get("lines");
    }
}
