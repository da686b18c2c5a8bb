/*
 * Shows the message thread with one friend, loads older messages from the server page by page, and
 * sends new ones. The friend comes from the arguments or from UpdateForNewMesages. Both
 * onViewCreated and onResume restart the thread loader. A null chatAdapter marks the next result
 * as the first page, which replaces the list, while later results are put in front as older
 * messages. Paging runs when onScroll reaches the top row, so the code detaches the scroll
 * listener around each programmatic jump and reattaches it after a delay. Sending starts a POST
 * loader and appends the message locally at once, and the POST result is only logged.
 */
package com.bravivel.instabang.view.fragment.main.messages;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravivel.instabang.Application;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.GETAsyncLoaderString;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.Chat;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.adapters.ChatAdapterArray;
import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants, AbsListView.OnScrollListener {


    private static final String LOG = "MessageChatFragment";
    /**
     * Total message count from the "allcount" argument; being static, it is shared by every
     * instance, and onScroll loads older pages only while it exceeds limit.
     */
    static int allcountMessages;
    ChatAdapterArray chatAdapter = null;
    /**
     * Messages shown in the list, oldest first: replaced on the first page and rebuilt with older
     * ones in front on later pages.
     */
    List<Chat> inputData = new ArrayList<>();
    /**
     * Page size sent as limit, and also the threshold allcountMessages must exceed before reaching
     * the top loads more.
     */
    int limit = 100;
    TextView tolbarUserNameTv;
    ListView messagesChatList;
    ProgressBar progress;
    EditText messageEd;
    Button sendBt;
    ImageLoader imgLoader;
    MainActivity mActivity;
    User user;
    /**
     * Chat partner; its id is sent as the thread key, and its part after the dash becomes the
     * partner's fbId in parsed messages.
     */
    Friend friend = new Friend();
    Bitmap myBitmap;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        ((Application) getActivity().getApplication()).setChatState(true);
        mActivity = (MainActivity) getActivity();
        user = mActivity.getUser_2();
        mActivity.HideTabs();
        imgLoader = mActivity.getImageLoader();
    }


    @Override
    public void onDetach() {
        super.onDetach();

        ((Application) getActivity().getApplication()).setChatState(false);
        // Brings back the tabs hidden in onAttach.
        mActivity.ShowTabs();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {

            // Keys match those the friend picker puts into its bundle.
            friend.setId(getArguments().get("userId").toString());
            friend.setName(getArguments().get("frendName").toString());
            ((Application) getActivity().getApplication()).setUserId(getArguments().get("userId").toString());

            // getInt gives 0 when the key is absent, which keeps paging off.
            allcountMessages = getArguments().getInt("allcount");

        }

        return inflater.inflate(R.layout.fragment_message_chat, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(LOG, "onResume");
        // Reloads the thread from the first page each time the fragment returns to the foreground,
        // which also clears notifications.
        UpdateForNewMesages(friend.getId(), friend.getName());


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tolbarUserNameTv = (TextView) ((Toolbar) view.findViewById(R.id.toolbar)).findViewById(R.id.tolbarUserNameTv);
        messagesChatList = (ListView) view.findViewById(R.id.messagesChatList);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        messageEd = (EditText) view.findViewById(R.id.messageEd);
        sendBt = (Button) view.findViewById(R.id.sendBt);


        tolbarUserNameTv.setTypeface(DialogsHelper.getRegular(getActivity()));
        messageEd.setTypeface(DialogsHelper.getRegular(getActivity()));
        sendBt.setTypeface(DialogsHelper.getRegular(getActivity()));

        // Starts from an empty state so the loader result is handled as the first page with offset
        // 0.
        chatAdapter = null;
        inputData = new ArrayList<>();
        getLoaderManager().restartLoader(messageThreadId, new Bundle(), MessageChatFragment.this);

        // Skips both a missing name and the literal text "null".
        if (friend.getName() != null) {
            if (!friend.getName().equals("null"))
                tolbarUserNameTv.setText(friend.getName());
        }
        messageEd.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // On finger up, jumps to the newest message after 200 ms with the scroll listener
                // detached, then reattaches it at 500 ms, so the jump cannot reach onScroll's
                // top-of-list paging check.
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if (chatAdapter != null) {
                        messagesChatList.setOnScrollListener(null);
                        messagesChatList.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                messagesChatList.setSelection(chatAdapter
                                        .getCount() - 1);
                            }
                        }, 200);

                        messagesChatList.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                messagesChatList.setOnScrollListener(MessageChatFragment.this);

                            }
                        }, 500);

                    }
                }
                // Returning false lets the EditText still take focus and handle the touch itself.
                return false;
            }
        });
        sendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input sends nothing.
                if (messageEd.getText().toString().length() > 0) {

                    messagesChatList.setOnScrollListener(null);

                    // onCreateLoader reads the text from messageEd, so the send loader is
                    // restarted before the field is cleared at the end of this handler.
                    getLoaderManager().restartLoader(messageSendId, new Bundle(), MessageChatFragment.this);
                    Chat chat = new Chat();

                    chat.setFullText(messageEd.getText().toString());
                    chat.setFbId(user.getFbId());
                    chat.setAvatarLink(user.getPictureAvatar());
                    // Local messages show the device's current time, for example "14:05", rather
                    // than a server timestamp.
                    chat.setDate(getRealTime());
                    chat.setIsMine(true);
                    inputData.add(chat);


                    // A new adapter over the grown list replaces the old one and the view jumps to
                    // the last row; the scroll listener stays off for one second so this jump does
                    // not trigger paging.
                    chatAdapter = new ChatAdapterArray(getActivity(), inputData, imgLoader);
                    messagesChatList.setAdapter(chatAdapter);
                    progress.setVisibility(View.GONE);
                    messagesChatList.setVisibility(View.VISIBLE);
                    messagesChatList.setSelection(chatAdapter.getCount() - 1);
                    messagesChatList.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            messagesChatList.setOnScrollListener(MessageChatFragment.this);

                        }
                    }, 1000);

                    messageEd.setText("");
                }
            }
        });

    }


    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        // Returned as null for ids other than the two handled below.
        Loader loaderTask = null;
        HashMap<String, String> send = new HashMap<>();

        switch (id) {
            case messageSendId:
                send.put("recipient", friend.getId());
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                send.put("text", messageEd.getText().toString());

                loaderTask =
                        new POSTAsyncLoader(getActivity().getApplicationContext(),
                                Constants.messageSend,
                                send);
                loaderTask.forceLoad();
                break;

            case messageThreadId:
                Log.e(LOG, "onCreateLoader" + friend.getId());
                send.put("companion", friend.getId());
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                send.put("limit", "" + limit);

                // offset of the next page of older messages
                if (chatAdapter == null) {
                    send.put("offset", "0");

                } else {

                    // Both branches send the number of messages already loaded, so with 100 loaded
                    // and limit 100 the next request asks for offset "100".
                    if (chatAdapter.getCount() > limit) {

                        send.put("offset", String.valueOf(chatAdapter.getCount()));
                    } else {
                        send.put("offset", String.valueOf(chatAdapter.getCount()));
                    }

                }
                loaderTask =
                        new GETAsyncLoaderString(getActivity().getApplicationContext(),
                                Constants.messageThread,
                                send);
                loaderTask.forceLoad();
                break;

        }
        return loaderTask;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        Log.e(LOG, loader.getId() + " data is returned : " + data);
        if (data != null) {
            if (data.size() > 0) {
                // Only thread results are handled; send results end here after being logged.
                switch (loader.getId()) {

                    case messageThreadId:
                        Log.e(LOG, "onLoadFinished");

                        List<Chat> getInputData = new ArrayList<>();
                        JSONArray jsonArray = null;
                        try {
                            // The response carries the messages as a JSON array string under
                            // "lines".
                            jsonArray = new JSONArray(data.get("lines"));

                            if (jsonArray.length() > 0) {
                                // Walks from the last element to the first, so an array of
                                // messages A, B, C is stored as C, B, A.
                                for (int i = jsonArray.length() - 1; i > -1; i--) {
                                    String strMessage = jsonArray.get(i).toString();
                                    JSONObject jsn = new JSONObject(strMessage);
                                    Chat chatObj = new Chat();

                                    Log.e(LOG, jsn.get("date").toString());


                                    chatObj.setDate(getDate(jsn.get("date").toString()));
                                    chatObj.setFullText(jsn.get("text").toString());
                                    // A message counts as the user's own when its senderId equals
                                    // the current user's id; own messages take the user's fbId and
                                    // avatar.
                                    boolean me = jsn.get("senderId").equals(mActivity.getUser_2().getId());


                                    if (me) {
                                        chatObj.setIsMine(true);
                                        chatObj.setFbId(user.getFbId());
                                        chatObj.setAvatarLink(user.getPictureAvatar());
                                    } else {
                                        chatObj.setIsMine(false);
                                        // The part of the friend id after its first dash becomes
                                        // the fbId and the whole id plus ".jpg" the avatar link:
                                        // id "a-123" gives "123" and "a-123.jpg"; an id without a
                                        // dash throws here.
                                        chatObj.setFbId(friend.getId().split("-")[1]);
                                        chatObj.setAvatarLink(friend.getId() + ".jpg");
                                    }

                                    getInputData.add(chatObj);

                                }
                            } else {
                                // An empty page only hides the spinner; the break leaves the
                                // switch and the list keeps what it had.
                                progress.setVisibility(View.GONE);
                                break;
                            }
                            int item;
                            // No adapter means this is the first page since the last reset.
                            if (chatAdapter == null) {
                                inputData = getInputData;
                                item = getInputData.size();

                                chatAdapter = new ChatAdapterArray(getActivity(), inputData, imgLoader);
                                messagesChatList.setAdapter(chatAdapter);
                                // Selecting index size, one past the last row, shows the bottom of
                                // the thread.
                                messagesChatList.setSelection(item);


                                // The list is shown and paging enabled only after one second, so
                                // the initial positioning does not reach onScroll.
                                messagesChatList.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        messagesChatList.setOnScrollListener(MessageChatFragment.this);
                                        progress.setVisibility(View.GONE);
                                        messagesChatList.setVisibility(View.VISIBLE);
                                    }
                                }, 1000);


                            } else {
                                // older messages go in front of the loaded ones
                                item = getInputData.size();

                                getInputData.addAll(inputData);
                                inputData = getInputData;

                                // The adapter's own list is refilled instead of setting a new
                                // adapter, so the ListView keeps the same adapter.
                                chatAdapter.getData().clear();
                                chatAdapter.getData().addAll(inputData);
                                chatAdapter.notifyDataSetChanged();
                                // Selecting the count of prepended messages keeps the previously
                                // first message in view: with 100 loaded and 40 older arriving,
                                // the list holds 140 and row 40 is selected.
                                messagesChatList.setSelection(item);
                                progress.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged; the shown list stays as it was
                            // because getInputData is local.
                            e.printStackTrace();
                        }
                        break;
                }

            }
        }


    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Each scroll callback with the top row visible restarts the thread loader, which takes
        // its offset from the current adapter count.
        if (firstVisibleItem == 0)
            if (allcountMessages > limit) {
                getLoaderManager().restartLoader(messageThreadId, new Bundle(), MessageChatFragment.this);
            }
    }

    /**
     * Takes the friend only when none is set yet, so an open chat keeps its partner; the id is
     * also handed to the application.
     */
    public void UpdateForNewMesages(String frendId, String frendName) {

        Log.e(LOG, "UpdateForNewMesages " + frendId + " / " + frendName+" / " + friend.getId()+" / ");

        if (friend.getId() == null) {

            friend.setId(frendId);
            friend.setName(frendName);

            ((Application) getActivity().getApplication()).setUserId(frendId);

            if (friend.getName() != null) {
                if (!friend.getName().equals("null"))
                    tolbarUserNameTv.setText(friend.getName());
            }
        }

        // Cancels all of the app's notifications, not only this thread's.
        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        // Nulling the adapter makes the next thread result replace the list from offset 0.
        chatAdapter = null;
        getLoaderManager().restartLoader(messageThreadId, new Bundle(), this);

    }


    /**
     * Current device time as hour and minute, for example "09:30"; static, so it needs no fragment
     * instance.
     */
    public static String getRealTime() {
        DateTime dt = DateTime.now();

        DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
        return fmt.print(dt);
    }

    /**
     * Turns a server timestamp into a label: the time alone for today or later, "Yesterday, " plus
     * the time for the previous day, and day/month/year plus the time for anything older. The day
     * is judged from the timestamp's own date part, while the shown time is moved from UTC to the
     * device zone. Returns null when parsing fails, and the text must be at least 19 characters
     * long for the substring step.
     */
    private String getDate(String text) {
        String finalDate = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            String ss;
            ss = text.replace("T", " ");
            // Keeps the date and time up to the seconds; formatterIn below reads only the leading
            // day from it.
            ss = ss.substring(0, 19);

            SimpleDateFormat formatterIn = new SimpleDateFormat("yyyy-MM-dd");

            Date input = formatterIn.parse(ss);

            // Parsed without a zone, so the wall-clock fields of text land in the device zone.
            Date inputFinal = formatter.parse(text);


            Date yesterday = new Date(System.currentTimeMillis() - 1000l * 60 * 60 * 24);

            // The round trip through the day format cuts yesterday down to its midnight, so it
            // compares with input, which is also a midnight.
            yesterday = formatterIn.parse(formatterIn.format(yesterday));

            TimeZone tz = Calendar.getInstance().getTimeZone();

            int offsetInMillis = tz.getOffset(new DateTime().getMillis());

            DateTime dt = new DateTime(inputFinal);
            dt.plusMillis(offsetInMillis);

            // After yesterday's midnight means the message day is today or later.
            if (yesterday.before(input)) {

                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date value = null;
                try {
                    // dt.toString() prints the same wall-clock fields; reading them back as UTC
                    // and printing in the device zone converts the server time, so 10:00 in text
                    // shows as 12:00 at UTC+2.
                    value = formatter1.parse(dt.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat dateFormatter = new SimpleDateFormat(
                        "HH:mm");
                dateFormatter.setTimeZone(TimeZone.getDefault());
                finalDate = dateFormatter.format(value);

                return finalDate;
            } else if (yesterday.equals(input)) {

                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date value = null;
                try {
                    value = formatter1.parse(dt.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat dateFormatter = new SimpleDateFormat(
                        "HH:mm");
                dateFormatter.setTimeZone(TimeZone.getDefault());
                finalDate = dateFormatter.format(value);

                finalDate = "Yesterday, " + finalDate;

                return finalDate;
            } else if (yesterday.after(input)) {

                SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                formatter1.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date value = null;
                try {
                    value = formatter1.parse(dt.toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat dateFormatter = new SimpleDateFormat(
                        "dd/MM/yyyy, HH:mm");
                dateFormatter.setTimeZone(TimeZone.getDefault());
                finalDate = dateFormatter.format(value);

                return finalDate;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only after a ParseException.
        return null;
    }

}
