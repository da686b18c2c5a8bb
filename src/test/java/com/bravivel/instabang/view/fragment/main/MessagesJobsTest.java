/*
 * Drives ANNA's MainActivity against StubServer to test the messages tab: the conversation list,
 * chat threads with paging, sending, and push messages delivered through MyGcmListenerService.
 * setUp stores and authorizes ANNA's sign-in and signs BEN in. Messages are sent through the
 * server before start, so the screen loads them on opening. Push tests call runRegistration after
 * start so that a push token exists. push then fetches what the push server kept for that token
 * and hands each item to the listener service.
 */
package com.bravivel.instabang.view.fragment.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivel.instabang.AppDriver;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.services.gcm.MyGcmListenerService;
import com.bravivel.instabang.services.gcm.RegistrationIntentService;
import com.bravivel.instabang.utils.POJO.Chat;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.adapters.ChatAdapterArray;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.StubServer;

import static com.bravivel.instabang.AppDriver.settle;
import static com.bravivel.instabang.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Conversations, chat threads, sending, push messages (which need the push subscription made on start;
 * StartJobsTest covers the unsubscription on log out).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {
    private static final String ANNA = "100000000000001", BEN = "100000000000002", CHLOE = "100000000000003",
            DAVID = "100000000000004";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the current MainActivity; start and the notification test replace it.
     */
    private ActivityController<MainActivity> main;
    private String anna, ben;

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager keeps one instance, made with an earlier test's application: start afresh
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        StubServer.ensureStarted();
        StubServer.reset();
        // messageCount is static, so without this it would keep its value from earlier tests.
        MainActivity.messageCount = 0;
        anna = AppDriver.storeSignIn(ANNA);
        // ANNA's stored token is also authorized with the server before any screen uses it.
        AppDriver.post("/authenticate", "type", "facebook", "access_token", anna);
        ben = AppDriver.signIn(BEN);
    }

    /** Anna's main screen, started as SplashActivity starts it after sign-in. */
    private MainActivity start() {
        User user = new User();
        user.setId("fb-" + ANNA);
        user.setName("Anna Berg");
        user.setFbId(ANNA);
        // setup takes the activity through create, start and resume; settle then lets its start-up
        // loads finish.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("datan", user)).setup();
        settle();
        return main.get();
    }

    private static void send(String token, String to, String text) {
        AppDriver.post("/messages/send", "access_token", token, "recipient", "fb-" + to, "text", text);
    }

    private View view(int id) {
        return main.get().findViewById(id);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    /**
     * getChildAt counts only laid-out rows, so position matches the row only while the list shows
     * its first row.
     */
    private void tap(int listId, int position) {
        ListView list = (ListView) view(listId);
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /** The open chat's bubbles once the thread has loaded at least n of them. */
    private List<Chat> chat(int n) {
        // The thread loads asynchronously; until keeps polling until the adapter exists and holds
        // at least n items, so callers don't read a half-loaded list.
        until(() -> view(R.id.messagesChatList) != null && ((ListView) view(R.id.messagesChatList)).getAdapter() != null
                && ((ListView) view(R.id.messagesChatList)).getAdapter().getCount() >= n);
        return ((ChatAdapterArray) ((ListView) view(R.id.messagesChatList)).getAdapter()).getData();
    }

    private String token() {
        // Reads the token that RegistrationIntentService saved in default preferences.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("GCM_Registration_Token", "");
    }

    /** What Play services does on start: runs the RegistrationIntentService the app started. */
    private void runRegistration() {
        Intent started;
        // Drains every started service but runs only the registration ones.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
            }
        }
        settle();
    }

    /** Ben sends text; the data message the push server kept for Anna's token goes to the listener service. */
    private int push(String text) throws Exception {
        send(ben, ANNA, text);
        // The push server keeps one JSON object per message for the token; each becomes an intent
        // with the four extras copied from it.
        JSONArray pushed = new JSONArray(AppDriver.get(Constants.pushUrl + "/pushed?token=" + token()));
        for (int i = 0; i < pushed.length(); i++) {
            JSONObject data = pushed.getJSONObject(i);
            Intent intent = new Intent(app, MyGcmListenerService.class);
            for (String key : new String[]{"message", "user_id", "user_avatar", "user_name"}) {
                intent.putExtra(key, data.getString(key));
            }
            // startCommand delivers the intent as the system would, and settle then lets the UI
            // updates that follow run.
            Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
        }
        settle();
        // The count lets a test check that exactly one push went out.
        return pushed.length();
    }

    @Test
    public void conversationsShowNamesLastTextsAndUnreadBadges() {
        String chloe = AppDriver.signIn(CHLOE);
        send(ben, ANNA, "Hi Anna");
        send(ben, ANNA, "Are you there?");
        send(chloe, ANNA, "Hello from Chloe");
        start();
        click(R.id.messLin);

        // Two conversations: CHLOE's is first with 1 unread and BEN's has 2, and the tab total of
        // 3 is their sum.
        ListView list = (ListView) view(R.id.messagesList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Chloe Dubois", text(list.getChildAt(0), R.id.name));
        assertEquals("Hello from Chloe", text(list.getChildAt(0), R.id.text_mes));
        assertEquals("1", text(list.getChildAt(0), R.id.count_messsages));
        assertEquals("Ben Carter", text(list.getChildAt(1), R.id.name));
        assertEquals("Are you there?", text(list.getChildAt(1), R.id.text_mes));
        assertEquals("2", text(list.getChildAt(1), R.id.count_messsages));
        assertEquals("3", ((TextView) view(R.id.countIm)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.countMessagesFrame).getVisibility());

        // Opening BEN's row puts his name in the toolbar and shows the thread oldest first, with
        // "Hi Anna" at index 0.
        tap(R.id.messagesList, 1);
        assertEquals("Ben Carter", ((TextView) view(R.id.tolbarUserNameTv)).getText().toString());
        assertEquals("Hi Anna", chat(2).get(0).getFullText());
    }

    @Test
    public void noConversationsShowTheWayToFriends() {
        start();
        click(R.id.messLin);
        // With no conversations the empty layout replaces the list, and its button leads to
        // FriendsFragment.
        assertEquals(View.VISIBLE, view(R.id.noMessagesLay).getVisibility());
        assertEquals(View.GONE, view(R.id.listLay).getVisibility());

        click(R.id.imageOvalMessage);
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof FriendsFragment);
    }

    @Test
    public void conversationsArrivingAfterTheAppIsLeftAreDropped() throws Exception {
        send(ben, ANNA, "Hi Anna");
        start();
        CountDownLatch reply = new CountDownLatch(1); // the server answers only once the user has left
        // Blocking the serial executor holds back every AsyncTask that the messages tab queues
        // until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                reply.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        // Opens messages, goes back and destroys the activity while its load is still held.
        view(R.id.messLin).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.get().onBackPressed();
        main.pause().stop().destroy();
        // Releasing the latch lets the held work finish after the activity is gone; the test
        // passes if settle raises nothing.
        reply.countDown();
        settle();
    }

    @Test
    public void newConversationFromTheFriendsPickerSendsAtOnce() throws Exception {
        String david = AppDriver.signIn(DAVID);
        AppDriver.post("/friends/add", "access_token", anna, "friendId", "fb-" + DAVID);
        AppDriver.post("/friends/add", "access_token", anna, "friendId", "fb-" + BEN);
        start();
        click(R.id.messLin);
        click(R.id.newMessage);

        ListView friends = (ListView) view(R.id.messagesAddFrendList);
        // Only ANNA's two added friends are offered, BEN at row 0 and DAVID at row 1.
        assertEquals(2, friends.getAdapter().getCount());
        assertEquals("Ben Carter", text(friends.getChildAt(0), R.id.nameAndAge));
        assertEquals("David Evans", text(friends.getChildAt(1), R.id.nameAndAge));

        tap(R.id.messagesAddFrendList, 1);
        assertEquals("David Evans", ((TextView) view(R.id.tolbarUserNameTv)).getText().toString());
        click(R.id.sendBt); // nothing typed: nothing is sent
        ((EditText) view(R.id.messageEd)).setText("Hi David");
        view(R.id.sendBt).performClick();
        List<Chat> shown = chat(1);
        assertEquals(1, shown.size());
        assertEquals("Hi David", shown.get(0).getFullText());
        assertTrue(shown.get(0).getIsMine());
        // The input field is cleared after a send.
        assertEquals("", ((EditText) view(R.id.messageEd)).getText().toString());
        settle();

        // DAVID's side is read straight from the server to confirm the message went out from
        // ANNA's account.
        JSONArray davidSide = new JSONArray(AppDriver.get(Constants.messageThread + "?companion=fb-" + ANNA
                + "&limit=100&offset=0&access_token=" + david));
        assertEquals(1, davidSide.length());
        assertEquals("Hi David", davidSide.getJSONObject(0).getString("text"));
        assertEquals("fb-" + ANNA, davidSide.getJSONObject(0).getString("senderId"));

        // the next new conversation starts empty, without David's bubbles
        main.get().onBackPressed();
        settle();
        click(R.id.newMessage);
        tap(R.id.messagesAddFrendList, 0);
        ((EditText) view(R.id.messageEd)).setText("Hi Ben");
        view(R.id.sendBt).performClick();
        shown = chat(1);
        assertEquals(1, shown.size());
        assertEquals("Hi Ben", shown.get(0).getFullText());
    }

    @Test
    public void chatThreadTellsMineFromTheirsAndPagesOlderMessages() {
        // 130 messages from BEN plus ANNA's own make 131. The first page holds the newest 100, so
        // 131 - 100 = 31 older ones stay hidden, the page starts at "Message 32" and it ends with
        // "Mine".
        for (int i = 1; i <= 130; i++) {
            send(ben, ANNA, "Message " + i);
        }
        send(anna, BEN, "Mine");
        start();
        click(R.id.messLin);
        tap(R.id.messagesList, 0);

        List<Chat> shown = chat(100);
        assertEquals(100, shown.size());
        assertEquals("Message 32", shown.get(0).getFullText());
        assertFalse(shown.get(0).getIsMine());
        assertEquals("Mine", shown.get(99).getFullText());
        assertTrue(shown.get(99).getIsMine());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list then listens to scrolling
        ((ListView) view(R.id.messagesChatList)).setSelection(0);
        shown = chat(131);
        assertEquals(131, shown.size());
        assertEquals("Message 1", shown.get(0).getFullText());
        HashSet<String> texts = new HashSet<>();
        for (Chat c : shown) {
            texts.add(c.getFullText());
        }
        assertEquals(131, texts.size());

        ((EditText) view(R.id.messageEd)).setText("Newest");
        // A new send is added at the end without disturbing the history already paged in.
        view(R.id.sendBt).performClick();
        shown = chat(132);
        assertEquals("Message 1", shown.get(0).getFullText());
        assertEquals("Newest", shown.get(131).getFullText());
    }

    @Test
    public void pushWithTheAppInFrontUpdatesBadgeListAndChat() throws Exception {
        start();
        runRegistration();
        // One message gives exactly one push; with the app in front, the tab badge shows 1.
        assertEquals(1, push("Ping 1"));
        assertEquals(View.VISIBLE, view(R.id.count_messsagesTab).getVisibility());
        assertEquals("1", ((TextView) view(R.id.count_messsagesTab)).getText().toString());

        click(R.id.messLin);
        // Opening the messages tab hides the badge, and a later push updates the list row in
        // place.
        assertEquals(View.GONE, view(R.id.count_messsagesTab).getVisibility());
        push("Ping 2");
        ListView list = (ListView) view(R.id.messagesList);
        assertEquals("Ping 2", text(list.getChildAt(0), R.id.text_mes));

        tap(R.id.messagesList, 0);
        chat(2);
        // With the chat open, the push adds a bubble at the end of it.
        push("Ping 3");
        assertEquals("Ping 3", chat(3).get(2).getFullText());
    }

    @Test
    public void pushInTheBackgroundPostsANotificationThatOpensTheChat() throws Exception {
        start();
        runRegistration();
        // Once paused and stopped the app is in the background, so the push must post a
        // notification instead.
        main.pause().stop();
        push("Ping 4");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // until polls, because the notification may be posted asynchronously.
        assertTrue(until(() -> shadowOf(manager).size() == 1));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Ben Carter", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ping 4", notification.extras.getString(Notification.EXTRA_TEXT));

        // The intent saved in the notification starts a new MainActivity, which must open BEN's
        // chat and cancel the notification.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Ben Carter", ((TextView) view(R.id.tolbarUserNameTv)).getText().toString());
        assertEquals("Ping 4", chat(1).get(0).getFullText());
        assertEquals(0, shadowOf(manager).size());
    }
}
