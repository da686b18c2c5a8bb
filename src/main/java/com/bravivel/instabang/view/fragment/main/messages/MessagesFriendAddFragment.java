/*
 * Lists the user's friends so one can be picked to start a chat. Friends already cached in
 * MainActivity are shown at once, sorted A to Z. A GETFrends loader then fetches the list from the
 * server and replaces the adapter when the reply has code 200 and no "list" key, while any other
 * code shows the empty layout instead. Tapping a friend passes their id and name to MainActivity
 * under the keys MessageChatFragment reads from its arguments, and the red oval button leads to
 * another screen through the same call.
 */
package com.bravivel.instabang.view.fragment.main.messages;

import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.GETFrends;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.Utils;
import com.bravivel.instabang.view.adapters.FrendsAdapter;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessagesFriendAddFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants {

    String userId;
    ListView messagesAddFrendList;
    FrendsAdapter frendsAdapter;
    MainActivity mActivity;
    RelativeLayout noMessagesLay;
    ImageView imageOvalMeet;

    public MessagesFriendAddFragment() {

    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set here, so it is available by the time onViewCreated runs.
        mActivity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.fragment_friend_add_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView tolbarTv = (TextView) toolbar.findViewById(R.id.tolbarTv);
        tolbarTv.setTypeface(DialogsHelper.getRegular(getActivity()));


        messagesAddFrendList = (ListView) view.findViewById(R.id.messagesAddFrendList);
        messagesAddFrendList.setOnItemClickListener(this);

        noMessagesLay = (RelativeLayout) view.findViewById(R.id.noMessagesLay);
        imageOvalMeet = (ImageView) view.findViewById(R.id.imageOvalMeet);
        // red and darkRed come from Constants as color strings for Color.parseColor.
        imageOvalMeet.setColorFilter(Color.parseColor(red));

        imageOvalMeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).SetCurentFragment(3, 0, false, 0, null);
            }
        });

        imageOvalMeet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Darkens the button while pressed and restores it on release; returning false
                // lets the click listener still run.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageOvalMeet
                                .setColorFilter(Color.parseColor(darkRed));

                        break;
                    case MotionEvent.ACTION_UP:
                        imageOvalMeet
                                .setColorFilter(Color.parseColor(red));
                        break;
                }
                return false;
            }
        });

        // Shows the friends MainActivity already holds before the server reply arrives; a null or
        // empty list leaves the empty layout as it is.
        List<Friend> frends = mActivity.getMyFriend();

        if (frends != null) {
            if (!frends.isEmpty()) {
                frendsAdapter = new FrendsAdapter(getActivity(), mActivity.getImageLoader(), Utils.sortFrendsLstAZ(frends));
                messagesAddFrendList.setAdapter(frendsAdapter);
                noMessagesLay.setVisibility(View.GONE);
                messagesAddFrendList.setVisibility(View.VISIBLE);
            }
        }

        // Fetches the list again every time, even when cached friends were shown.
        getLoaderManager().restartLoader(getFrendsId, new Bundle(), this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle b = new Bundle();
        // Same keys, "userId" and "frendName", that MessageChatFragment reads in onCreateView.
        b.putString("userId", frendsAdapter.getItem(i).getId());
        b.putString("frendName", frendsAdapter.getItem(i).getName());
        ((MainActivity) getActivity()).SetCurentFragment(6, 0, true, 0, b);
    }

    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        Loader loaderTask = null;
        HashMap<String, String> send;
        send = new HashMap<>();

        Log.e("NEW", "starting send to " + id + " with data : " + args);
        switch (id) {
            case getFrendsId:


                // The request carries only the current access token.
                loaderTask = new GETFrends(getActivity().getApplicationContext(), Constants.frendsGet, AccessToken.getCurrentAccessToken().getToken());
                loaderTask.forceLoad();
                break;
        }
        return loaderTask;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        if (data != null) {
            if (data.size() > 0) {
                Log.e("NEW", loader.getId() + " data is returned : " + data);
                // Any code other than "200" shows the empty layout and hides the list.
                if (data.get("code").equals("200")) {
                    switch (loader.getId()) {
                        case getFrendsId:
                            // A reply with a "list" key is skipped, and whatever list was shown
                            // stays.
                            if (!data.containsKey("list")) {
                                List<Friend> frends = new ArrayList<>();

                                // Every entry except code is taken as a Friend; the iterator
                                // removes each entry, code included, so data is empty afterwards.
                                Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry pair = (Map.Entry) it.next();
                                    Log.e("NEW", pair.getKey().toString() + " / " + pair.getValue().toString());
                                    if (!pair.getKey().equals("code")) {
                                        Friend fr = (Friend) pair.getValue();
                                        frends.add(fr);
                                    }
                                    it.remove();
                                }
                                // The new sorted adapter replaces whatever the cached list showed.
                                frendsAdapter = new FrendsAdapter(getActivity(), ((MainActivity) getActivity()).getImageLoader(), Utils.sortFrendsLstAZ(frends));
                                messagesAddFrendList.setAdapter(frendsAdapter);
                                noMessagesLay.setVisibility(View.GONE);
                                messagesAddFrendList.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                } else {
                    noMessagesLay.setVisibility(View.VISIBLE);
                    messagesAddFrendList.setVisibility(View.GONE);

                }

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }
}
