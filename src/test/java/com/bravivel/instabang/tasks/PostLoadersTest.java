/*
 * Exercises POSTAsyncLoader and POSTAsyncLoaderNS, which send a map as the form body and return
 * the reply flattened into a map. authenticate chains the stub's Graph login with the app's
 * authorize call. Its token is reused for the filter round trip, which writes with filterSet and
 * reads back with filterGet.
 */
package com.bravivel.instabang.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.POJO.FilterBase;
import com.bravivel.instabang.utils.POJO.Filters;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** The POST loaders against the replacement backend: form body in, flattened reply out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostLoadersTest {
    private Context context;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        StubServer.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * First the stub's /graph/login gives a Facebook token for the account, then authorize
     * exchanges it as type "facebook". The token is put into the result so that callers can reuse
     * it.
     */
    private HashMap<String, String> authenticate() {
        HashMap<String, String> login = new HashMap<>();
        login.put("account", "100000000000001");
        String token = new POSTAsyncLoader(context, Constants.baseUrl + "/graph/login", login).loadInBackground().get("access_token");
        HashMap<String, String> send = new HashMap<>();
        send.put("type", "facebook");
        send.put("access_token", token);
        HashMap<String, String> data = new POSTAsyncLoaderNS(context, Constants.authorize, send).loadInBackground();
        data.put("access_token", token);
        return data;
    }

    @Test
    public void authenticateReplyBecomesTheMapSignInReads() {
        HashMap<String, String> data = authenticate();
        assertEquals("200", data.get("code"));
        assertEquals("true", data.get("success"));
        assertEquals("fb-100000000000001", data.get("id"));
        // A fresh account: not yet invited and on its first sign-in.
        assertEquals("0", data.get("invited_friends"));
        assertEquals("1", data.get("firsttime"));
    }

    @Test
    public void sendedFilterIsStoredByFiltersSet() throws Exception {
        String token = authenticate().get("access_token");
        FilterBase fb = new FilterBase();
        fb.setSchool("Lincoln High School");
        // Type 1 sends the school from fb, as FiltersTest traces for getSendedFilter.
        HashMap<String, String> send = new Filters().getSendedFilter(1, fb);
        send.put("access_token", token);
        assertEquals("200", new POSTAsyncLoaderNS(context, Constants.filterSet, send).loadInBackground().get("code"));
        HashMap<String, String> query = new HashMap<>();
        query.put("access_token", token);
        // filterGet returns the stored choices as a JSON string under "parameters".
        JSONObject parameters = new JSONObject(new GETAsyncLoaderNS(context, Constants.filterGet, query).loadInBackground().get("parameters"));
        assertEquals("Lincoln High School", parameters.getString("school"));
    }

    @Test
    public void unreachableServerGivesNull() {
        // When no connection can be made the loader returns null, not a map with an error code.
        assertNull(new POSTAsyncLoader(context, "http://127.0.0.1:1/authenticate", new HashMap<String, String>()).loadInBackground());
    }
}
