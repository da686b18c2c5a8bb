/*
 * Calls the app's GET loaders synchronously through loadInBackground against a freshly reset
 * StubServer and checks the maps they return. A "code" entry carries the HTTP status, reply fields
 * are flattened by name, list items are keyed by index, and the raw bodies sit under "user" or
 * "lines". Users are signed in and sessions or messages are created with AppDriver helpers before
 * each query.
 */
package com.bravivel.instabang.tasks;

import android.app.Application;
import android.content.Context;

import com.bravivel.instabang.interfase.Constants;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import server.StubServer;

import static com.bravivel.instabang.AppDriver.params;
import static com.bravivel.instabang.AppDriver.post;
import static com.bravivel.instabang.AppDriver.signIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's GET loaders against the replacement backend, giving the maps their callers read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendLoadersTest {
    private static final String ANNA = "100000000000001";
    private static final String BEN = "100000000000002";
    private Context context;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void genderListBecomesIndexedValues() {
        // Null params, because the gender list needs no token.
        HashMap<String, String> data = new GETAsyncLoaderNS(context, Constants.dataGenders, null).loadInBackground();
        assertEquals("200", data.get("code"));
        assertTrue(data.values().containsAll(Arrays.asList("Male", "Female")));
        // Index "0" holds the first list item, so the list's order is kept in the keys.
        assertEquals("Male", data.get("0"));
    }

    @Test
    public void userInfoGivesTheSignedInUser() {
        String token = signIn(ANNA);
        HashMap<String, String> data = new GETAsyncLoaderNS(context, Constants.getUserInfo, params("access_token", token)).loadInBackground();
        assertEquals("fb-" + ANNA, data.get("id"));
        assertEquals("Anna Berg", data.get("name"));
        assertEquals("0", data.get("likes"));
    }

    @Test
    public void badTokenLeavesOnlyTheStatus() {
        HashMap<String, String> data = new GETAsyncLoaderNS(context, Constants.getUserInfo, params("access_token", "bad")).loadInBackground();
        // With a rejected token only "code" is left in the map, and no user fields.
        assertEquals(1, data.size());
        assertFalse("200".equals(data.get("code")));
    }

    @Test
    public void matchingIs404UntilSomeoneWaits() {
        String anna = signIn(ANNA), ben = signIn(BEN);
        // Here the token is put into the URL itself and the params are null.
        String url = Constants.matching + "?access_token=" + anna;
        // The answer is 404 while nobody waits; after BEN creates a session, the same query
        // returns 200 with his room id and user id.
        assertEquals("404", new GETAsyncLoader(context, url, null).loadInBackground().get("code"));

        post("/sessions/create", "access_token", ben, "qb_id", "room0001");
        HashMap<String, String> data = new GETAsyncLoader(context, url, null).loadInBackground();
        assertEquals("200", data.get("code"));
        assertEquals("room0001", data.get("qb_id"));
        assertEquals("fb-" + BEN, data.get("id"));
    }

    @Test
    public void queryValuesWithSpacesAndAmpersandsArriveWhole() {
        String anna = signIn(ANNA), ben = signIn(BEN);
        post("/sessions/create", "access_token", ben, "qb_id", "Anna & Ben");
        post("/sessions/connect", "access_token", anna, "qb_id", "Anna & Ben");
        // Each of the four loader kinds must encode these values so that the space and the
        // ampersand don't split the query. The two map loaders give the body under "user" and the
        // two String loaders give it under "lines".
        HashMap<String, String> send = params("qb_id", "Anna & Ben", "access_token", anna);
        String[] replies = {new GETAsyncLoader(context, Constants.getConnectedUserInfo, send).loadInBackground().get("user"),
                new GETAsyncLoaderNS(context, Constants.getConnectedUserInfo, send).loadInBackground().get("user"),
                new GETAsyncLoaderString(context, Constants.getConnectedUserInfo, send).loadInBackground().get("lines"),
                new GETAsyncLoaderStringNS(context, Constants.getConnectedUserInfo, send).loadInBackground().get("lines")};
        for (String reply : replies) {
            // The reply is passed as the failure message, so a mismatch prints the whole body.
            assertTrue(reply, reply.contains("\"id\":\"fb-" + BEN + "\""));
        }
    }

    @Test
    public void threadIsNewestFirstAndPaged() throws Exception {
        String anna = signIn(ANNA), ben = signIn(BEN);
        for (String text : new String[]{"one", "two", "three"}) {
            post("/messages/send", "access_token", anna, "recipient", "fb-" + BEN, "text", text);
        }
        // Over the three messages, newest first, offset 1 skips "three" and limit 2 returns "two"
        // then "one", so index 0 is "two".
        HashMap<String, String> data = new GETAsyncLoaderString(context, Constants.messageThread,
                params("companion", "fb-" + ANNA, "access_token", ben, "limit", "2", "offset", "1")).loadInBackground();
        JSONArray lines = new JSONArray(data.get("lines"));
        assertEquals(2, lines.length());
        assertEquals("two", lines.getJSONObject(0).getString("text"));
        assertEquals("fb-" + ANNA, lines.getJSONObject(0).getString("senderId"));
    }
}
