/*
 * Shows the host activity's user in a header and a list of friends, keeping the list in the host
 * MainActivity and refreshing it through two loaders. onResume fills the header and builds the
 * list from the activity's cached friends. Swipe-to-refresh and UpdateFrendsList restart the
 * getFrendsId loader; the sync button starts syncFriendsId, and when that succeeds it chains into
 * getFrendsId. onLoadFinished replaces the activity's cache with the new result and rebuilds the
 * adapter, so mActivity, user and the views from onCreateView must exist before any loader
 * callback runs. Both loaders read the current Facebook access token.
 */
package com.bravivel.instabang.view.fragment.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.GETFrends;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.LocaleDetecter;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.Utils;
import com.bravivel.instabang.view.adapters.FrendsAdapter;
import com.bravivel.instabang.view.dialog.DialogProfile;
import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants {

    private static final String ARG_SECTION_NUMBER = "section_number";

    ListView frendsList;
    LinearLayout   fbSyncLayout;
    FrendsAdapter frendsAdapter;
    MainActivity mActivity;
    RelativeLayout noMessagesLay;
    User user;
    DialogProfile df;
    ImageView imageOvalMeet, flag_ic;
    TextView nameAndGender, countFrend, noTextView, likes,  fbSyncTv, country, yourProfTv, fbInviteTv;
    CircleImageView profile_image;
    ImageLoader imageLoader;
    SwipeRefreshLayout swiperefresh;
    static final String TAG_DOWNLOAD_PROGRESS_DIALOG = "friends_get";

    public FriendsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set in onAttach so that both fields are ready before onCreateView and every later
        // callback. The host must be a MainActivity.
        mActivity = (MainActivity) getActivity();
        user = mActivity.getUser_2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        //Change toolbar text
        Toolbar toolbar = ((Toolbar) rootView.findViewById(R.id.toolbar));
        TextView tbText = (TextView) toolbar.findViewById(R.id.tolbarTv);
        tbText.setTypeface(DialogsHelper.getRegular(getActivity()));

        nameAndGender = (TextView) rootView.findViewById(R.id.nameAndAge);
        countFrend = (TextView) rootView.findViewById(R.id.countFrend);
        country = (TextView) rootView.findViewById(R.id.country);
        noTextView = (TextView) rootView.findViewById(R.id.noTextView);
        swiperefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        fbSyncTv = (TextView) rootView.findViewById(R.id.fbSyncTV);
        yourProfTv = (TextView) rootView.findViewById(R.id.yourProfTv);
        fbInviteTv = (TextView) rootView.findViewById(R.id.fbInviteTv);
        fbInviteTv.setTypeface(DialogsHelper.getRegular(getActivity()));
        yourProfTv.setTypeface(DialogsHelper.getRegular(getActivity()));
        fbSyncTv.setTypeface(DialogsHelper.getRegular(getActivity()));
        noTextView.setTypeface(DialogsHelper.getRegular(getActivity()));
        countFrend.setTypeface(DialogsHelper.getRegular(getActivity()));
        country.setTypeface(DialogsHelper.getRegular(getActivity()));
        fbSyncLayout = (LinearLayout) rootView.findViewById(R.id.fbSyncLayout);
        nameAndGender.setTypeface(DialogsHelper.getRegular(getActivity()));
        flag_ic = (ImageView) rootView.findViewById(R.id.flag_ic);
        profile_image = (CircleImageView) rootView.findViewById(R.id.profile_image);

        noMessagesLay = (RelativeLayout) rootView.findViewById(R.id.noMessagesLay);
        imageOvalMeet = (ImageView) rootView.findViewById(R.id.imageOvalMeet);

        frendsList = (ListView) rootView.findViewById(R.id.frendsList);
        fbSyncTv.setOnClickListener(this);
        frendsList.setOnItemClickListener(this);
        LinearLayout userProfile = (LinearLayout) rootView.findViewById(R.id.userProfile);
        userProfile.setOnClickListener(this);

        imageOvalMeet.setColorFilter(Color.parseColor(red));
        imageOvalMeet.setOnClickListener(this);

        // Darkens the button while it is pressed and restores it on release. Returning false
        // leaves the event unconsumed, so the click listener set above still fires.
        imageOvalMeet.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageOvalMeet.setColorFilter(Color.parseColor(darkRed));
                        break;
                    case MotionEvent.ACTION_UP:
                        imageOvalMeet.setColorFilter(Color.parseColor(red));
                        break;
                }
                return false;
            }
        });

        swiperefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // restartLoader drops any running getFrendsId load and starts a new one.
                        // Its onCreateLoader turns the refresh spinner on.
                        getLoaderManager().restartLoader(getFrendsId, new Bundle(), FriendsFragment.this);
                    }
                }
        );
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ShowUserDataOnDisplay();
        List<Friend> frends = mActivity.getMyFriend();
        Log.e("FRIENDS", "frends onResume " + frends);
        // A non-empty cache is sorted by Utils.sortFrendsLst and shown. A null or empty cache
        // hides the list and the sync row and shows the empty-state layout instead.
        if (frends != null && !frends.isEmpty()) {
            frendsAdapter = new FrendsAdapter(getActivity(), mActivity.getImageLoader(), Utils.sortFrendsLst(frends));
            frendsList.setAdapter(frendsAdapter);
            // Example: three cached friends give the label "Matches (3)".
            countFrend.setText("Matches (" + frendsAdapter.getCount() + ")");
            noMessagesLay.setVisibility(View.GONE);
            swiperefresh.setVisibility(View.VISIBLE);
        } else {
            noMessagesLay.setVisibility(View.VISIBLE);
            fbSyncLayout.setVisibility(View.GONE);
            swiperefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header from user. It shows the country text, plus the flag when LocaleDetecter
     * resolves a non-zero drawable, then the name, then the avatar. The avatar comes from the
     * stored picture when there is one, otherwise from the part of the user id after the first
     * hyphen.
     */
    public void ShowUserDataOnDisplay() {
        if (user != null) {

            if (user.getCountry() != null && user.getCountry().length() > 0) {
                country.setText(user.getCountry());
                LocaleDetecter lD = new LocaleDetecter(getActivity(), user.getCountry());
                if (lD.getImageResorce() != 0) {
                    flag_ic.setImageResource(lD.getImageResorce());
                }
            }
            nameAndGender.setText(user.getName());

            if (mActivity.getImageLoader() != null) {
                if (user.getId() != null) {
                    if (user.getPictureAvatar() != null) {
                        ImageHelp.LoadUserAvatar(mActivity.getImageLoader(),profile_image,user.getPictureAvatar());
                    } else {
                        // Example: an id of "a-123" splits into ["a", "123"] and "123" is passed
                        // on. The id must contain a hyphen, or index 1 throws
                        // ArrayIndexOutOfBoundsException.
                        String link = user.getId().split("-")[1];
                        ImageHelp.LoadImageFromFb(mActivity.getImageLoader(), profile_image, link);
                    }
                }
            }
        }
        // The count is updated only once an adapter exists. On the first onResume the list code
        // after this call sets the label instead.
        if (frendsAdapter != null) {
            countFrend.setText("Matches (" + frendsAdapter.getCount() + ")");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the profile dialog for the tapped friend with null in the user slot.
        // SHowPopapProfile passes the user and a null friend instead.
        df = new DialogProfile((MainActivity) getActivity(), getActivity(), null, frendsAdapter.getItem(position), mActivity.getImageLoader());
        df.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageOvalMeet:
                mActivity.SetCurentFragment(3, 0, false, 0, null);
                break;

            case R.id.userProfile:
                SHowPopapProfile(user);
                break;
            case R.id.fbSyncTV:
                // Starts the sync request. When it succeeds, onLoadFinished chains into a fresh
                // friends fetch.
                getLoaderManager().restartLoader(syncFriendsId, new Bundle(), FriendsFragment.this);
                break;
        }
    }


    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        // Returns null for any id other than the two handled here. Each loader has forceLoad
        // called on creation so its request starts at once. Both need
        // AccessToken.getCurrentAccessToken() to be non-null.
        Loader loaderTask = null;
        HashMap<String, String> send = new HashMap<>();
        Log.e("NEW", "starting send to " + id + " with data : " + args);
        switch (id) {
            case getFrendsId:
                Log.e("FRIENDS", "frends start loading fragment Loader ");
                // The spinner is turned on only for the friends fetch. onLoadFinished turns it off
                // for every result.
                swiperefresh.setRefreshing(true);
                loaderTask = new GETFrends(getActivity().getApplicationContext(), Constants.frendsGet, AccessToken.getCurrentAccessToken().getToken());
                loaderTask.forceLoad();
                break;
            case syncFriendsId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(), Constants.syncFriends, send);
                loaderTask.forceLoad();
                break;
        }
        return loaderTask;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        // A null or empty map skips all handling, and only the spinner is stopped at the end.
        if (data != null && data.size() > 0) {
            Log.e("NEW", loader.getId() + " data is returned : " + data);
            if (loader.getId() == getFrendsId) {
                swiperefresh.setVisibility(View.GONE);
                Log.e("FRIENDS", "frends end loading fragment Loader ");
                // Any code other than "200" shows the empty state with zero matches. A successful
                // response first clears the activity's friend cache, so the entries below replace
                // it rather than add to it.
                if (data.get("code").equals("200")) {
                    mActivity.cleanMyFriend();
                    // A response that carries a "list" key is treated as having no friends and is
                    // shown as "Matches (0)".
                    if (data.containsKey("list")) {
                        countFrend.setText("Matches (" + 0 + ")");
                        noMessagesLay.setVisibility(View.VISIBLE);
                        fbSyncLayout.setVisibility(View.GONE);
                    } else {
                        List<Friend> frends = new ArrayList<>();
                        // Every entry except "code" is treated as a friend and added to both the
                        // activity's cache and the local list. When a friend has its own avatar,
                        // the cached image at avatarUrl + id + ".jpg" is removed so the image
                        // loader fetches it again.
                        Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();

                            Log.e("NEW", pair.getKey().toString() + " / " + pair.getValue().toString());
                            if (!pair.getKey().equals("code")) {

                                Friend fr = (Friend) pair.getValue();
                                mActivity.setMyFriend(fr);
                                frends.add(fr);
                                if (fr.getPictureAvatar() != null)
                                    ImageHelp.removeCashFromImageLoader(mActivity.getImageLoader(), Constants.avatarUrl + fr.getId() + ".jpg");
                            }
                            // Removing through the iterator empties the returned map while it is
                            // read, including the "code" entry, without causing a
                            // ConcurrentModificationException.
                            it.remove();
                        }
                        frendsAdapter = new FrendsAdapter(getActivity(), mActivity.getImageLoader(), Utils.sortFrendsLst(frends));
                        frendsList.setAdapter(frendsAdapter);
                        countFrend.setText("Matches (" + frendsAdapter.getCount() + ")");
                        noMessagesLay.setVisibility(View.GONE);
                        swiperefresh.setVisibility(View.VISIBLE);
                    }
                } else {
                    noMessagesLay.setVisibility(View.VISIBLE);
                    fbSyncLayout.setVisibility(View.GONE);
                    countFrend.setText("Matches (" + 0 + ")");
                }
            } else if (loader.getId() == syncFriendsId) {
                // Only a "success" value of exactly "true" counts. It restarts the friends loader
                // to fetch the synced list; anything else shows a toast.
                if ("true".equals(data.get("success"))) {
                    getLoaderManager().restartLoader(getFrendsId, new Bundle(), FriendsFragment.this);
                } else
                    Toast.makeText(getActivity(), "Server error while synchronize friends", Toast.LENGTH_LONG).show();
            }
        }
        // Reached for every result, so failed, empty and sync loads also stop the spinner.
        swiperefresh.setRefreshing(false);
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }


    /**
     * Waits one second before restarting the friends loader. getLoaderManager is called when the
     * runnable fires, so the fragment must still be attached then.
     */
    public void UpdateFrendsList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getLoaderManager().restartLoader(getFrendsId, new Bundle(), FriendsFragment.this);
            }
        }, 1000);
    }


    private void SHowPopapProfile(User user) {
        df = new DialogProfile((MainActivity) getActivity(), getActivity(), user, null, mActivity.getImageLoader());
        df.show();
    }

    /**
     * Updates the count label if a list exists and loads the header avatar from link. This is the
     * same path ShowUserDataOnDisplay takes when the user has no stored picture.
     */
    public void SetFbAvatar(final String link) {
        if (frendsAdapter != null) {
            countFrend.setText("Matches (" + frendsAdapter.getCount() + ")");
        }
        ImageHelp.LoadImageFromFb(mActivity.getImageLoader(), profile_image, link);
    }
}
