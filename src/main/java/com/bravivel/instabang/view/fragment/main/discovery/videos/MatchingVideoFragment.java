/*
 * Shows one matching user's video profile: the video plays through the app's caching HTTP proxy
 * while the name, age, gender, likes, filters and avatar fill the overlay. The user comes from the
 * activity's getmatchingVideos() when the view is created, or is parsed from the result of a
 * loader with id videoProfilesId. The MediaPlayer listeners and the controlIm clicks share
 * currentState to drive play, pause and replay, and the heart button sends add or remove friend
 * requests through loaders. A right swipe or the "No videos" dialog returns to the discovery
 * screen, and a left swipe or a playback error loads the next video; the close flag stops the
 * second path from running after the first.
 */
package com.bravivel.instabang.view.fragment.main.discovery.videos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.instabang.Application;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.AlertAction;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.DELETEAsyncLoader;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.OnSwipeTouchListener;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sprylab.android.widget.TextureVideoView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment acts as its own loader callback, click listener, proxy cache listener and the
 * AlertAction for its dialogs, so all these callbacks read and write the same view fields and the
 * same user.
 */
public class MatchingVideoFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants, AlertAction, View.OnClickListener, CacheListener {
    /**
     * The fragment argument representing the section number for this
     * fragment.
     */

    private static final String ARG_SECTION_NUMBER = "section_number";
    TextureVideoView mVideoView;
    CircleImageView profile_image;
    TextView genderProfileTv, nameAndGender, filters, likes;
    User user;
    RelativeLayout controlRel;
    MainActivity mActivity;

    ImageView controlIm;
    /**
     * Null until the first video frame renders, then set to Stop; after that only the controlIm
     * click handler and the completion listener change it.
     */
    ControlState currentState;
    FrameLayout add_friend;
    ImageView add_friend_heart;
    FrameLayout likeFrame;
    Typeface font;
    LinearLayout profile_layout;
    /**
     * Filled only while a user_filters JSON object is parsed in onLoadFinished, and each value
     * overwrites the previous one.
     */
    String userFilters = "";
    ProgressBar progressBar;
    private ProgressBar mLoadingSub;


    /**
     * On the first rendered frame this hides the spinner, shows the profile and controls, and
     * seeks to 100 ms; it then sets Stop and fires a click, so the Stop branch of onClick starts
     * playback and shows the pause icon.
     */
    MediaPlayer.OnInfoListener myVideoViewOnInfoListeer = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                progressBar.setVisibility(View.GONE);
                profile_layout.setVisibility(View.VISIBLE);
                mVideoView.seekTo(100);
                controlRel.setVisibility(View.VISIBLE);
                currentState = ControlState.Stop;
                controlIm.performClick();
            }
            // Returning false marks the info event as not handled here.
            return false;
        }
    };
    /**
     * After playback ends, Stop plus the refresh icon means the next control click calls start()
     * again to replay.
     */
    MediaPlayer.OnCompletionListener myVideoViewCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    currentState = ControlState.Stop;
                    controlIm.setImageResource(R.drawable.ic_refresh_black_24dp);

                }
            };

    /**
     * Playback starts as soon as the player is prepared, without waiting for a user tap.
     */
    MediaPlayer.OnPreparedListener MyVideoViewPreparedListener =
            new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    startVideoPlayback();
                }
            };

    /**
     * Any playback error skips to the next video; returning true marks the error as handled, so
     * the completion listener is not called for it.
     */
    MediaPlayer.OnErrorListener myVideoViewErrorListener =
            new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    NextSearchFragment();
                    return true;
                }
            };

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static MatchingVideoFragment newInstance(int sectionNumber) {
        MatchingVideoFragment fragment = new MatchingVideoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Undoes the registerCacheListener call made in LoadVideo, so the proxy stops calling into
     * this detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Application.getProxy(mActivity).unregisterCacheListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a MainActivity; any other host throws
        // ClassCastException.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The font is loaded here because onViewCreated applies it to the text views right after
        // inflation.
        font = DialogsHelper.getRegular(getActivity());

        return inflater.inflate(R.layout.fragment_matching_video, container, false);
    }

    /**
     * The profile overlay stays invisible and the controls stay gone until the first frame
     * renders, so the user sees only the progress bar while the video loads.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        profile_layout = (LinearLayout) rootView.findViewById(R.id.mProfile_layout);
        profile_layout.setVisibility(View.INVISIBLE);

        mVideoView = (TextureVideoView) rootView.findViewById(R.id.videoView);
        likeFrame = (FrameLayout) rootView.findViewById(R.id.likeFrame);
        likeFrame.setOnClickListener(this);
        controlRel = (RelativeLayout) rootView.findViewById(R.id.controlRel);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mLoadingSub = (ProgressBar) rootView.findViewById(R.id.loadingSpinner);

        profile_image = (CircleImageView) rootView.findViewById(R.id.profile_image);
        nameAndGender = (TextView) rootView.findViewById(R.id.nameAndAge);
        nameAndGender.setTypeface(font);
        nameAndGender.setSelected(true);
        genderProfileTv = (TextView) rootView.findViewById(R.id.genderProfileTv);
        filters = (TextView) rootView.findViewById(R.id.filters);
        likes = (TextView) rootView.findViewById(R.id.likes);
        add_friend = (FrameLayout) rootView.findViewById(R.id.add_friend);
        nameAndGender.setTypeface(font);
        genderProfileTv.setTypeface(font);
        likes.setTypeface(font);
        filters.setTypeface(font);
        add_friend_heart = (ImageView) rootView.findViewById(R.id.add_friend_heart);

        controlIm = (ImageView) rootView.findViewById(R.id.controlIm);
        controlIm.setOnClickListener(this);
        controlIm.setColorFilter(Color.parseColor(red));
        controlRel.setVisibility(View.GONE);
        // Right swipe returns to the discovery screen and left swipe moves to the next video; top
        // and bottom swipes do nothing.
        mVideoView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeTop() {

            }

            public void onSwipeRight() {
                openMainDiscoveryScreen(null);


            }

            public void onSwipeLeft() {
                NextSearchFragment();

            }

            public void onSwipeBottom() {
            }

        });
        // With no user from the activity, the dialog's button leads to AlertActionClick, which
        // returns to the discovery screen.
        user = mActivity.getmatchingVideos();
        if (user != null) {
            StartShowingData(user);
        } else {
            final AlertDialogCastom dialog = new AlertDialogCastom(this, getActivity(), "No videos", "There are no video profiles matching your preference. Try selecting fewer filters", "Ok");
            dialog.show();
            progressBar.setVisibility(View.GONE);
            profile_layout.setVisibility(View.GONE);
        }
        // Resetting close lets NextSearchFragment navigate again for this new view.
        close = false;

    }


    /**
     * Starts loading the video first and then fills the overlay from the user, so the text and
     * avatar are set while the player prepares.
     */
    private void StartShowingData(User user) {
        LoadVideo(user.getVideo());

        // The age is skipped when it is null or the literal string "null"; for example, age "25"
        // gives "name, 25 y.o".
        if(user.getAge() != null && !user.getAge().equals("null")) {
            nameAndGender.setText(user.getName() + ", " + user.getAge() + " y.o");
        }else{
            nameAndGender.setText(user.getName());
        }

        genderProfileTv.setText(user.getGender());
        likes.setText(user.getLikes());
        // CheckMyFrend always puts "friend", so unboxing the Boolean here cannot hit a missing
        // key.
        if (CheckMyFrend().get("friend") == true) {
            // The heart's alpha doubles as the friend state: 1.0 means friend, 0.9 means not, and
            // onClick reads it back to choose add or remove.
            add_friend_heart.setAlpha(1.0f);
            add_friend_heart.setImageResource(R.drawable.red_heart);
        } else {
            add_friend_heart.setAlpha(0.9f);
        }
        // The heart only gets a click listener when the user is not a Facebook friend.
        if (!CheckMyFacebookFrend())
            add_friend.setOnClickListener(this);

        try {
            if (user.getFiltersMatchingVideo() != null) {
                filters.setText(user.getFiltersMatchingVideo());
            } else filters.setText("Hookups");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // create default options and image loader configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        String userId = user.getId();


        // A stored avatar wins; otherwise the picture is fetched by id, for example "x-123"
        // becomes "123".
        if (user.getPictureAvatar() != null) {
            ImageHelp.LoadUserAvatar(mActivity.getImageLoader(), profile_image, user.getPictureAvatar());
        } else if (userId != null) {
            // Facebook id is the part after the dash
            userId = userId.split("-")[1];
            ImageHelp.LoadImageFromFb(imageLoader, profile_image, userId);
        }
        profile_layout.setVisibility(View.VISIBLE);
    }


    /**
     * Called from the prepared listener, so start() only runs once the player is ready.
     */
    private void startVideoPlayback() {

        mVideoView.start();
    }

    /**
     * Does nothing for a null path, so no listeners are attached and the progress bar keeps
     * showing. Otherwise the relative path is appended to Constants.videoUrl, this fragment is
     * registered for cache progress on that URL, and the proxy URL is played so the video is
     * served from the local cache when available.
     */
    private void LoadVideo(String userVideoUri) {
        if (userVideoUri != null)
            try {

                String url = Constants.videoUrl + userVideoUri;
                Application application = (Application) getActivity().getApplication();
                HttpProxyCacheServer proxy = Application.getProxy(getActivity());
                proxy.registerCacheListener(this, url);
                mVideoView.setVideoPath(proxy.getProxyUrl(url));
                Log.e("NEW", "uri video: " + userVideoUri);
                mVideoView.requestFocus();
                mVideoView.setOnCompletionListener(myVideoViewCompletionListener);
                mVideoView.setOnPreparedListener(MyVideoViewPreparedListener);
                mVideoView.setOnErrorListener(myVideoViewErrorListener);
                // MEDIA_INFO_VIDEO_RENDERING_START exists from API 17, so the info listener is
                // attached only on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mVideoView.setOnInfoListener(myVideoViewOnInfoListeer);
                }


            } catch (Exception e) {
                e.printStackTrace();

            }
    }

    /**
     * Only logs the cache progress; nothing in the view depends on it.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Log.e("CASH", String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
    }

    /**
     * Set by openMainDiscoveryScreen so that a later left swipe or playback error does not replace
     * the discovery screen with another video.
     */
    boolean close;

    /**
     * Marks the fragment closed, resets the activity's videoCount to 0, switches to fragment 3,
     * shows the tabs, and then stops the video.
     */
    private void openMainDiscoveryScreen(Bundle b) {
        close = true;
        ((MainActivity) getActivity()).videoCount = 0;
        ((MainActivity) getActivity()).SetCurentFragment(3, 0, false, 0, b);
        ((MainActivity) getActivity()).ShowTabs();
        mVideoView.stopPlayback();

    }

    /**
     * Reloads this section from its argument unless the fragment is closed; playback is stopped in
     * either case.
     */
    private void NextSearchFragment() {

        if (!close) {
            ((MainActivity) getActivity()).SetCurentFragment(getArguments().getInt(ARG_SECTION_NUMBER), 0, false, 0, null);

        }
        mVideoView.stopPlayback();

    }


    /**
     * Builds the add or remove friend request. Add takes friendId from the current user, while
     * remove takes it from the bundle passed to restartLoader. An unknown id returns null.
     */
    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle arg1) {
        Loader<HashMap<String, String>> loaderTask = null;
        HashMap<String, String> send = new HashMap<>();


        switch (id) {


            case frendsAddId:

                send.put("friendId", user.getId());
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(), Constants.frendsAdd, send);
                // forceLoad starts the request at once instead of waiting for the loader to be
                // started.
                loaderTask.forceLoad();


                break;
            case frendsRemId:

                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                send.put("friendId", arg1.get("friendId").toString());

                loaderTask = new DELETEAsyncLoader(getActivity().getApplicationContext(), Constants.frendsRem, send);
                loaderTask.forceLoad();
                break;

            default:
                break;
        }
        return loaderTask;

    }

    /**
     * Only videoProfilesId results are handled here; the add and remove friend results are
     * ignored.
     */
    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        if (data != null) {

            switch (loader.getId()) {
                case videoProfilesId:
                    // Only a "code" of exactly "200" builds a user; a missing code or any other
                    // value shows the "No videos" dialog.
                    if (data.get("code") != null && data.get("code").equals("200")) {
                        user = new User();


                        // Each known key is copied into the new User, and unknown keys are
                        // skipped.
                        Iterator it = data.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();
                            Log.e("NEW", "USer videoProfilesId pair " + pair);
                            if (pair.getKey().equals("age")) {
                                user.setAge(pair.getValue().toString());
                            } else if (pair.getKey().equals("likes")) {
                                user.setLikes(pair.getValue().toString());
                            } else if (pair.getKey().equals("id")) {
                                user.setId(pair.getValue().toString());
                            } else if (pair.getKey().equals("video")) {
                                user.setVideo(pair.getValue().toString());
                            } else if (pair.getKey().equals("name")) {
                                user.setName(pair.getValue().toString());
                            } else if (pair.getKey().equals("gender")) {
                                user.setGender(pair.getValue().toString());
                            } else if (pair.getKey().equals("user_filters")) {
                                // The value is parsed as a JSON object. Each key's value
                                // overwrites userFilters, so for {"a":"x","b":"y"} whichever key
                                // iterates last remains, because JSONObject does not guarantee key
                                // order. A parse failure is only logged.
                                try {
                                    String parameters = pair.getValue().toString();
                                    Log.e("NEW", "parametrs is " + parameters);

                                    JSONObject jsonObject = new JSONObject(parameters);

                                    Iterator<String> iter = jsonObject.keys();
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        Object value = jsonObject.get(key);
                                        userFilters = value.toString();
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else if (pair.getKey().equals("birthday")) {
                                user.setBirthday(pair.getValue().toString());
                            }
                            // Removing each entry as it is read empties the data map by the end of
                            // the loop.
                            it.remove();
                        }


                        if (user != null) {
                            StartShowingData(user);
                        }

                    } else {
                        // The dialog is posted to the handler, so it is shown on a later
                        // message-loop turn rather than inside the loader callback.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                final AlertDialogCastom dialog = new AlertDialogCastom(MatchingVideoFragment.this, getActivity(), "No videos", "There are no video profiles matching your preference. Try selecting fewer filters", "Ok");
                                dialog.show();
                                progressBar.setVisibility(View.GONE);
                                profile_layout.setVisibility(View.GONE);
                            }
                        });

                    }
                    break;


                default:
                    break;
            }

        }

    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> arg0) {

    }

    /**
     * Stop covers both "not yet started" and "finished"; both Stop and Pause resume with start().
     */
    enum ControlState {
        Play, Pause, Stop
    }

    /**
     * Control taps cycle between Play and Pause, and the red tint is set again after each icon
     * change. Heart taps send the friend request and update the screen at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlIm:

                switch (currentState) {
                    case Play:
                        mVideoView.pause();
                        currentState = ControlState.Pause;
                        controlIm.setImageResource(android.R.drawable.ic_media_play);
                        break;
                    case Pause:
                        mVideoView.start();
                        currentState = ControlState.Play;
                        controlIm.setImageResource(android.R.drawable.ic_media_pause);
                        break;
                    case Stop:
                        mVideoView.start();
                        currentState = ControlState.Play;
                        controlIm.setImageResource(android.R.drawable.ic_media_pause);
                        break;
                    default:
                        break;
                }
                controlIm.setColorFilter(Color.parseColor(red));
                break;
            case R.id.add_friend:
                // full alpha marks an existing friend
                if (add_friend_heart.getAlpha() == 1) {
                    Bundle b = new Bundle();
                    b.putString("friendId", user.getId());
                    getLoaderManager().restartLoader(frendsRemId, b, this);
                    add_friend_heart.setAlpha(0.9f);

                    add_friend_heart.setImageResource(R.drawable.grey_heart);
                    likes.setText("" + (Integer.valueOf(likes.getText().toString()) - 1));

                } else {
                    // Adding a friend needs no bundle because onCreateLoader reads the id from
                    // user.
                    getLoaderManager().restartLoader(frendsAddId, null, this);
                    add_friend_heart.setAlpha(1.0f);
                    add_friend_heart.setImageResource(R.drawable.red_heart);
                    likes.setText("" + (Integer.valueOf(likes.getText().toString()) + 1));

                }
                // The activity's friend list is refreshed 500 ms after the request is started, not
                // in the same step.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mActivity.UpdateUserFriends();
                    }
                }, 500);

                break;
            default:
                break;
        }

    }


    /**
     * True only when a friend entry with the same id is flagged as a Facebook friend; the first
     * such entry ends the search.
     */
    private boolean CheckMyFacebookFrend() {
        List<Friend> fbFrend = ((MainActivity) getActivity()).getMyFriend();
        boolean result = false;
        String friendId = user.getId();

        for (Friend f : fbFrend) {
            if (f.getId().equals(friendId))
                if (f.getFbFriend()) {
                    result = true;
                    break;
                }

        }

        return result;
    }

    /**
     * Always returns both "friend" and "fbfriend" keys; the first entry whose id matches decides
     * both, and no match gives false for both.
     */
    private HashMap<String, Boolean> CheckMyFrend() {
        List<Friend> fbFrend = ((MainActivity) getActivity()).getMyFriend();

        HashMap<String, Boolean> m = new HashMap<>();

        for (Friend f : fbFrend) {
            if (f.getId().equals(user.getId())) {

                m.put("friend", true);
                if (f.getFbFriend())
                    m.put("fbfriend", true);
                else m.put("fbfriend", false);
                return m;
            }
        }


        m.put("friend", false);
        m.put("fbfriend", false);
        return m;
    }


    /**
     * Both "No videos" dialogs get this fragment as their AlertAction, so their button leads back
     * to the discovery screen.
     */
    @Override
    public void AlertActionClick() {
        openMainDiscoveryScreen(null);
    }


}
