/*
 * Shows the signed-in user's conversation list and its total unread count. Each onResume clears
 * the activity's missing-message count and starts LoadMessagesTask, which sends a GET with the
 * current Facebook access token as a query parameter. The task hands back a map holding the HTTP
 * status code and the body. onPostExecute turns the JSON array into one MessagesUser row per
 * conversation, using the user fetched in onAttach to pick the other party. It then shows either
 * the list with an unread badge or the empty-state layout. Row, toolbar-icon and oval-image clicks
 * ask MainActivity to switch screens.
 */
package com.bravivel.instabang.view.fragment.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.MessagesUser;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.adapters.MessagesListAdapter;
import com.facebook.AccessToken;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesFragment extends Fragment implements Constants,
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Key under which newInstance stores the section number in the arguments bundle; nothing in
     * this class reads it back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    ListView messagesList;
    ProgressBar loadingSpinner;
    TextView countMessages, countIm, goToFrendsTv, noTextView;
    /**
     * Rebuilt on every load that yields rows; onItemClick reads rows from it, so it must match
     * what the list currently shows.
     */
    MessagesListAdapter msAdapter;
    RelativeLayout noMessagesLay, countMessRel;
    LinearLayout listLay;
    ImageView imageOvalMessage;
    Typeface semibold;
    FrameLayout countMessagesFrame;
    List<MessagesUser> datainput;
    /**
     * Set in onAttach and read in onPostExecute to decide which side of each conversation is the
     * current user.
     */
    User user;

    /**
     * Uses the arguments bundle rather than a constructor because Android restores fragment
     * arguments when it recreates the fragment.
     */
    public static MessagesFragment newInstance(int sectionNumber) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);
        semibold = DialogsHelper.getRegular(getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        // setup toolbar
        Toolbar tb = (Toolbar) rootView.findViewById(R.id.toolbar);
        TextView tbText = (TextView) tb.findViewById(R.id.tolbarTv);
        tbText.setTypeface(DialogsHelper.getRegular(getActivity()));
        ImageView newMessage = (ImageView) tb.findViewById(R.id.newMessage);
        // The toolbar's new-message icon and the oval image share this fragment's onClick, which
        // tells them apart by view id.
        newMessage.setOnClickListener(this);

        noMessagesLay = (RelativeLayout) rootView.findViewById(R.id.noMessagesLay);
        countMessRel = (RelativeLayout) rootView.findViewById(R.id.countMessRel);
        listLay = (LinearLayout) rootView.findViewById(R.id.listLay);
        countMessages = (TextView) rootView.findViewById(R.id.countMessages);
        countMessages.setTypeface(DialogsHelper.getRegular(getActivity()));
        countMessagesFrame = (FrameLayout) rootView.findViewById(R.id.countMessagesFrame);
        countIm = (TextView) rootView.findViewById(R.id.countIm);
        loadingSpinner = (ProgressBar) rootView.findViewById(R.id.loadingSpinner);
        countIm.setTypeface(DialogsHelper.getRegular(getActivity()));
        messagesList = (ListView) rootView.findViewById(R.id.messagesList);
        messagesList.setOnItemClickListener(this);


        imageOvalMessage = (ImageView) rootView.findViewById(R.id.imageOvalMessage);
        goToFrendsTv = (TextView) rootView.findViewById(R.id.goToFrendsTv);
        noTextView = (TextView) rootView.findViewById(R.id.noTextView);

        Typeface font = DialogsHelper.getRegular(getActivity());
        goToFrendsTv.setTypeface(font);
        noTextView.setTypeface(font);
        // red and darkRed come from the Constants interface as color strings and are parsed on
        // every touch.
        imageOvalMessage.setColorFilter(Color.parseColor(red));
        // Gives pressed feedback by tinting darker on ACTION_DOWN and restoring on ACTION_UP.
        // Returning false leaves the event unconsumed, so the click listener set below still fires
        // onClick.
        imageOvalMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        imageOvalMessage.setColorFilter(Color.parseColor(darkRed));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        imageOvalMessage.setColorFilter(Color.parseColor(red));
                        break;
                    }
                }
                return false;
            }
        });
        imageOvalMessage.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity or the cast throws. The user is taken at attach time so it
        // is available before any load can finish.
        user = ((MainActivity) getActivity()).getUser_2();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).resetMissingMessages();
        updateChatState();
    }

    /**
     * Public so the list can be refreshed from outside as well as from onResume. Every call starts
     * a new independent task, and each task rewrites the views when it finishes.
     */
    public void updateChatState() {
        HashMap<String, String> send = new HashMap<>();
        AccessToken token = AccessToken.getCurrentAccessToken();
        send.put("access_token", token.getToken());
        new LoadMessagesTask(getActivity().getApplicationContext(), Constants.messageChat, send).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle b = new Bundle();
        // The row at position is read from the adapter. The bundle keys userId, frendName and
        // allcount are what the target screen receives.
        b.putString("userId", msAdapter.getItem(position).getId());
        b.putString("frendName", msAdapter.getItem(position).getName());
        b.putInt("allcount", msAdapter.getItem(position).getMessagesCount());

        ((MainActivity) getActivity()).SetCurentFragment(6, 0, true, 0, b);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newMessage:
                ((MainActivity) getActivity()).SetCurentFragment(5, 0, true, 0, null);
                break;
            case R.id.imageOvalMessage:
                ((MainActivity) getActivity()).SetCurentFragment(1, 0, true, 0, null);
                break;

        }
    }

    /**
     * The AsyncTask type parameters go unused: input comes through the constructor, execute() is
     * called with no arguments, and no progress is published.
     */
    private class LoadMessagesTask extends AsyncTask<HashMap<String, String>, HashMap<String, String>, HashMap<String, String>> {
        String targetUrl;
        HashMap<String, String> inputData;
        String fbId;

        /**
         * The context argument is accepted but not stored.
         */
        public LoadMessagesTask(Context context, String targetUrl, HashMap<String, String> inputData) {
            this.targetUrl = targetUrl;
            this.inputData = inputData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, String> doInBackground(HashMap<String, String>... params) {

            // The result is a map with "code" for any response and "lines" only for a 200 body. It
            // is null on a thrown exception or on a status other than 200 or 400.
            HashMap<String, String> data = new HashMap<>();
            try {

                URI url;
                if (inputData != null) {
                    Iterator it = inputData.entrySet().iterator();
                    int length = inputData.size();
                    int count = 1;
                    // Joins the map into a query string, adding "&" after every entry except the
                    // last. For {access_token=abc} this gives targetUrl?access_token=abc. Entry
                    // order follows HashMap iteration.
                    String s = targetUrl + "?";
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        if (length != count) {
                            s += pair.getKey() + "=" + pair.getValue() + "&";
                        } else {
                            s += pair.getKey() + "=" + pair.getValue();
                        }
                        count++;
                    }
                    url = new URI(s);
                } else {
                    url = new URI(targetUrl);
                }
                // the full url carries the access token, so only the base url is logged
                Log.e("NEW", "GETAsyncLoader url is   : " + targetUrl);
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet();
                request.setURI(url);
                HttpResponse response = httpClient.execute(request);
                data.put("code", "" + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    String lines = EntityUtils.toString(httpEntity);
                    Log.e("NEW", "GETAsyncLoader json is   : " + lines);
                    data.put("lines", lines);
                } else {
                    Log.e("NEW", "GETAsyncLoader response not error   : " + response.getStatusLine());
                    // A 400 keeps the map with only its code, so onPostExecute falls into its
                    // non-200 branch and shows the empty state, the same as null.
                    if (response.getStatusLine().getStatusCode() != 400) {
                        Log.e("NEW", "GETAsyncLoader data is   : " + data);
                        data = null;
                    }
                }

            } catch (MalformedURLException e) {
                Log.e("NEW", "MalformedURLException " + e);
                e.printStackTrace();
                data = null;
            } catch (IOException e) {
                Log.e("NEW", "IOException " + e);
                e.printStackTrace();
                data = null;
            } catch (URISyntaxException e) {
                Log.e("NEW", "URISyntaxException " + e);
                e.printStackTrace();
                data = null;
            }
            return data;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> data) {
            super.onPostExecute(data);
            // The fragment may have been detached while the request ran; without an activity the
            // views must not be touched.
            if (getActivity() == null)
                return;

            // code is always present when data is non-null, because it is stored before anything
            // else can leave the map non-null.
            if (data != null && data.get("code").equals("200")) {
                JSONArray jsAr;
                int notReadedMessages = 0;
                List<MessagesUser> mesages = new ArrayList<>();
                try {


                    jsAr = new JSONArray(data.get("lines"));
                    for (int i = 0; i < jsAr.length(); i++) {
                        MessagesUser messagesUser = new MessagesUser();

                        JSONObject jsObj = jsAr.getJSONObject(i);

                        // Sender and recipient are re-parsed from their string form into
                        // standalone objects.
                        JSONObject objsender = new JSONObject(jsObj.get("sender").toString());
                        JSONObject objrecipient = new JSONObject(jsObj.get("recipient").toString());


                        // When the sender is not the current user, the other party is the sender;
                        // otherwise it is the recipient. Either way the row shows the other
                        // person.
                        if (!objsender.get("id").toString().equals(user.getId())) {

                            messagesUser.setName(objsender.get("name").toString());
                            messagesUser.setId(objsender.get("id").toString());
                            // The avatar key is the part of the id after the first hyphen. For id
                            // "a-42" it is "42"; an id with no hyphen throws
                            // ArrayIndexOutOfBoundsException, which is not caught here.
                            messagesUser.setAvatar(objsender.get("id").toString().split("-")[1]);


                        } else {
                            messagesUser.setName(objrecipient.get("name").toString());
                            messagesUser.setId(objrecipient.get("id").toString());
                            messagesUser.setAvatar(objrecipient.get("id").toString().split("-")[1]);


                        }
                        // Comparing the string form accepts both a JSON boolean true and the
                        // string "true".
                        messagesUser.setStatus(jsObj.get("read").toString().equals("true"));

                        messagesUser.setText(jsObj.get("text").toString());
                        messagesUser.setDataTime(jsObj.get("date").toString());
                        // messages is optional; when absent, MessagesUser keeps its own default
                        // count. The cast requires the value to be a JSON integer.
                        if (jsObj.has("messages")) {
                            messagesUser.setMessagesCount((Integer) jsObj.get("messages"));
                        }
                        messagesUser.setCountOfMes(jsObj.get("unread").toString());
                        // Running total for the badge: rows with unread 2, 0 and 3 give 5.
                        notReadedMessages += Integer.valueOf(jsObj.get("unread").toString());
                        mesages.add(messagesUser);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (mesages.size() > 0) {
                    countIm.setText(String.valueOf(notReadedMessages));
                    // The count text is set either way; only the frame holding it is hidden when
                    // the total is zero.
                    if (notReadedMessages == 0) {
                        countMessagesFrame.setVisibility(View.GONE);
                    } else {
                        countMessagesFrame.setVisibility(View.VISIBLE);
                    }
                    // Always a new adapter over the freshly parsed list rather than updating the
                    // old one.
                    msAdapter = new MessagesListAdapter(getActivity(), ((MainActivity) getActivity()).getImageLoader(), mesages);
                    messagesList.setAdapter(msAdapter);
                    noMessagesLay.setVisibility(View.GONE);
                    listLay.setVisibility(View.VISIBLE);
                    countMessRel.setVisibility(View.VISIBLE);
                } else {
                    listLay.setVisibility(View.GONE);
                    noMessagesLay.setVisibility(View.VISIBLE);
                }
            } else {
                listLay.setVisibility(View.GONE);
                noMessagesLay.setVisibility(View.VISIBLE);
            }
            // The spinner is hidden on every path that gets past the activity check.
            loadingSpinner.setVisibility(View.GONE);
        }


    }
}
