/*
 * Runs the discovery video preview: it opens the local camera through the SDK wrapper returned by
 * app(), waits for a remote participant, then shows that participant full screen with a profile
 * card over the video. The fragment registers itself as the SDK participant and controller
 * listener in onCreateView and removes itself in onDestroy. Join and leave callbacks drive the
 * grid adapter, the full-screen panel and the switch to other screens. Profile data comes from
 * MainActivity when joining, or, for the creator, from a GET loader whose JSON reply
 * onLoadFinished parses into friend. Swipes, the speaker button and the heart button end the call,
 * change the audio route or add or remove the friend through loaders.
 */
package com.bravivel.instabang.view.fragment.main.discovery.oovoo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.DELETEAsyncLoader;
import com.bravivel.instabang.tasks.GETAsyncLoader;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.tasks.RemoveOpenTokSessionAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.ImageHelp;
import com.bravivel.instabang.utils.OnSwipeTouchListener;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.ovoo.VideoItem;
import com.bravivel.instabang.utils.ovoo.ooVooSdkApp;
import com.bravivel.instabang.view.adapters.VideoAdapter;
import com.bravivel.instabang.view.fragment.BaseFragment;
import com.facebook.AccessToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oovoo.sdk.api.LogSdk;
import com.oovoo.sdk.api.sdk_error;
import com.oovoo.sdk.api.ui.VideoPanel;
import com.oovoo.sdk.interfaces.AudioRoute;
import com.oovoo.sdk.interfaces.AudioRouteController;
import com.oovoo.sdk.interfaces.VideoController;
import com.oovoo.sdk.interfaces.VideoControllerListener;
import com.oovoo.sdk.interfaces.VideoRender;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for SDK participant, call-controller and network events, as click handler for
 * the speaker and heart buttons, and as callback for the loaders whose ids come from the
 * implemented Constants interface.
 */
public class PreviewFragment extends BaseFragment  implements ooVooSdkApp.ParticipantsListener, ooVooSdkApp.CallControllerListener, Button.OnClickListener, ooVooSdkApp.NetworkListener,   LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants {

    protected final static String TAG = PreviewFragment.class.getSimpleName();
    /**
     * Starts as an empty Friend so its getters can be called before real data arrives. It is
     * replaced by MainActivity's joined friend when not creator, or by a newly parsed Friend in
     * onLoadFinished when creator.
     */
    private Friend friend=new Friend();
    /**
     * Root of the inflated layout; updateRouteButtonImage looks up the speaker button through it
     * long after onCreateView returns.
     */
    private View self = null;

    /**
     * Referenced only in onResume and onPause, where visibility changes run inside try blocks
     * whose exceptions are caught.
     */
    private MenuItem signalStrengthMenuItem = null;
    private MenuItem secureNetworkMenuItem = null;
    private MenuItem informationMenuItem = null;

    private GridView videoGridView = null;
    private VideoAdapter videoAdapter = null;

    /**
     * Holds the VideoPanel from the layout, typed as VideoRender. ShowFullScreen tags it with the
     * shown VideoItem under R.id.video_panel_view, and disableFullScreenView reads that tag back.
     */
    private VideoRender fullScreenRemoteview = null;
    private ImageView fullScreenAvatar = null;
    CircleImageView profile_image;
    LinearLayout profile_layout;
    TextView likes;
    private User user;
    /**
     * Read from the "creator" argument. When true, this side fetches the peer's profile by
     * conference id and asks the server to remove the session in EndCall; when false, the profile
     * comes from MainActivity.
     */
    boolean creator;
    RelativeLayout mainlayout;
    FrameLayout mainWindowSearch;
    TextView loadingText;
    Typeface font,light;
    TextView genderProfileTv,nameAndGender,filtersTv;
    FrameLayout add_friend,likeFrame;
    ImageView add_friend_heart;
    MainActivity mActivity;
    RelativeLayout loadingRelative;

    /**
     * Shared by the search window and the loading overlay. A right swipe returns to the main
     * discovery screen and a left swipe moves on to the next search. Vertical swipes do nothing.
     */
    OnSwipeTouchListener swipeTouch = new OnSwipeTouchListener(getActivity()) {
        @Override
        public void onSwipeTop() {
        }

        @Override
        public void onSwipeRight() {
            openMainDiscoveryScreen();
        }

        @Override
        public void onSwipeLeft() {
            // Posting with zero delay runs the screen switch after the current touch dispatch
            // returns, rather than inside the listener callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NextSearchFragment();
                }
            }, 0);
        }

        @Override
        public void onSwipeBottom() {
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("TAG","onCreateView "+app().conferenceId);
        // Setup order matters here: views and fonts are bound first, then the adapter and the
        // local panel, then the SDK listeners, then the arguments, and finally the audio routes
        // and camera preview.
        self = inflater.inflate(R.layout.fragment_discovery_preview , container, false);
        font = DialogsHelper.getRegular(getActivity());
        light= DialogsHelper.getLight(getActivity());
        mActivity = ((MainActivity) getActivity());
        user=mActivity.getUser_2();
        profile_layout=(LinearLayout)self.findViewById(R.id.include4);
        likeFrame = (FrameLayout)self.findViewById(R.id.likeFrame);
        add_friend= (FrameLayout)self.findViewById(R.id.add_friend);
        profile_image=(CircleImageView)self.findViewById(R.id.profile_image);
        nameAndGender= (TextView)self.findViewById(R.id.nameAndAge);
        add_friend_heart = (ImageView)self.findViewById(R.id.add_friend_heart);
        nameAndGender.setSelected(true);
        genderProfileTv=(TextView)self.findViewById(R.id.genderProfileTv);
        loadingText = (TextView)self.findViewById(R.id.loadingText);
        filtersTv = (TextView)self.findViewById(R.id.filters);
        likes = (TextView)self.findViewById(R.id.likes);
        nameAndGender.setTypeface(font);
        genderProfileTv.setTypeface(font);
        likes.setTypeface(font);
        filtersTv.setTypeface(font);
        loadingText.setTypeface(light);

        fullScreenRemoteview = (VideoPanel) self.findViewById(R.id.full_screen_video_panel_remoteview);
        mainlayout = (RelativeLayout)self.findViewById(R.id.mainlayout);
        mainWindowSearch = (FrameLayout)self.findViewById(R.id.mainWindowSearch);
        fullScreenAvatar = (ImageView) self.findViewById(R.id.full_screen_avatar_image_view);
        loadingRelative = (RelativeLayout) self.findViewById(R.id.loadingRelative);
        // The loading overlay stays visible until the delayed runnable in addParticipantVideoPanel
        // hides it after a remote participant joins.
        loadingRelative.setVisibility(View.VISIBLE);

        videoGridView = (GridView) self.findViewById(R.id.video_grid_view);
        // The adapter receives the full-screen panel, the avatar and this fragment, so the grid
        // items and the full-screen view work on the same objects.
        videoAdapter = new VideoAdapter(getActivity(), fullScreenRemoteview, fullScreenAvatar, this);
        videoGridView.setAdapter(videoAdapter);

        // Both surfaces get the same swipe listener, so the user can skip or leave while still
        // waiting for a partner.
        mainWindowSearch.setOnTouchListener(swipeTouch);
        loadingRelative.setOnTouchListener(swipeTouch);

        // Adds the local panel with an empty id and the name "Me"; addParticipantVideoPanel treats
        // that name as local and skips the remote setup.
        addParticipantVideoPanel("", "Me");

        app().addParticipantListener(this);
        app().setControllerListener(this);
        // With no arguments, creator stays false and friend stays the empty Friend, so no profile
        // card is filled here.
        if(getArguments()!=null){
            creator = getArguments().getBoolean("creator");
            if(!creator) {
                friend = mActivity.getFriendJoin();
                Log.e(TAG,"Preview onCreateView "+mActivity.getFriendJoin());
                setFriendInfo();
            }
            Log.e("TAG","friend data is "+friend+"  / "+friend.getSessionId());
        }

        // Each audio route change from the SDK updates the speaker button's background through
        // updateRouteButtonImage.
        app().getAudioRouteController().setListener(new AudioRouteController.AudioRouteControllerListener() {
            @Override
            public void onAudioRouteChanged(AudioRoute old_route, AudioRoute new_route) {
                onAudioRouteChangedEvent(old_route, new_route);
            }
        });
        // The speaker button gets a context menu built when it opens. There is one checkable item
        // per SDK route, checked when that route is active, and picking an item passes its route
        // to changeRoute. Returning false leaves the click unconsumed.
        prepareButtonMenu((Button) self.findViewById(R.id.speaker), new MainActivity.MenuList() {
            public void fill(View view, ContextMenu menu) {
                try {
                    menu.setHeaderTitle(R.string.audio_routes);
                    ArrayList<AudioRoute> routes = app().getAudioRouteController().getRoutes();
                    for (AudioRoute route : routes) {
                        MenuItem item = menu.add(route.toString());
                        item.setOnMenuItemClickListener(new AudioRouteMenuClickListener(route) {
                            @Override
                            public boolean onMenuItemClick(AudioRoute route, MenuItem item) {
                                Log.e("NEW", "rout is " + route);
                                app().changeRoute(route);
                                return false;
                            }
                        });

                        item.setCheckable(true);
                        item.setChecked(route.isActive());
                    }
                    menu.setGroupCheckable(view.getId(), true, true);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        });
        // Sets the initial speaker image from whichever route is active now; later changes arrive
        // through the listener above.
        ArrayList<AudioRoute> routes = app().getAudioRouteController().getRoutes();
        for (AudioRoute route : routes) {
            if (route.isActive()) {
                updateRouteButtonImage(route);
            }
        }
        // Starts the local preview with the "original" effect on the front camera. The stored
        // resolution setting becomes "Medium" through toResolutionString.
        app().selectVideoEffect("original");
        app().selectCamera("FRONT");
        app().openPreview();
        settings().put("resolution_level", toResolutionString(VideoController.ResolutionLevel.ResolutionLevelMed));

        app().setMicMuted(false);
        app().setSpeakerMuted(false);

        return self;
    }


    /**
     * Captures one AudioRoute per menu item at construction. The final single-argument callback
     * forwards the click together with that route, so each anonymous subclass gets its own route
     * without a lookup.
     */
    abstract class AudioRouteMenuClickListener implements MenuItem.OnMenuItemClickListener {
        private AudioRoute route = null;

        AudioRouteMenuClickListener(AudioRoute route) {
            this.route = route;
        }

        public final boolean onMenuItemClick(MenuItem item) {
            return this.onMenuItemClick(this.route, item);
        }

        public abstract boolean onMenuItemClick(AudioRoute route, MenuItem menuItem);
    }

    protected void onAudioRouteChangedEvent(AudioRoute old_route, AudioRoute new_route) {
        updateRouteButtonImage(new_route);
    }

    /**
     * Maps route id 0 to the speakers drawable, 1 to the earpiece drawable and 2 to the headphone
     * drawable. Any other id leaves the background unchanged, and exceptions are caught and
     * printed.
     */
    private void updateRouteButtonImage(AudioRoute new_route) {
        try {
            Button button = (Button) self.findViewById(R.id.speaker);
            switch (new_route.getRouteId()) {
            case 0:
                button.setBackgroundResource(R.drawable.speakers_selector);
                break;
            case 1:
                button.setBackgroundResource(R.drawable.earpiece_selector);
                break;
            case 2:
                button.setBackgroundResource(R.drawable.headphone_selector);
                break;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Stores the MenuList as the button's tag and makes this fragment its click listener, so
     * onClick finds the tag and opens the context menu registered with the activity.
     */
    private void prepareButtonMenu(Button button, MainActivity.MenuList menuList) {
        button.setOnClickListener(this);
        button.setTag(menuList);
        getActivity().registerForContextMenu(button);
    }
    /**
     * Switches to each route whose id is 0, the id that updateRouteButtonImage pairs with the
     * speakers drawable. It is called 100 ms after a remote participant joins.
     */
    private void changeSound() {
        List<AudioRoute> rout = app().getAudioRouteController().getRoutes();
        for (AudioRoute audioRoute : rout) {
            if (audioRoute.getRouteId() == 0){
                app().changeRoute(audioRoute);
            }
        }
    }
    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle bundles) {
        Loader<HashMap<String, String>> loaderTask = null;
        HashMap<String,String> send = new HashMap<>();
        switch (id) {
            case removeId:
                loaderTask = new RemoveOpenTokSessionAsyncLoader(getActivity().getApplicationContext(),Constants.sessionRemove,AccessToken.getCurrentAccessToken().getToken());
                loaderTask.forceLoad();
                break;
            case frendsAddId:
                send.put("friendId",friend.getId());
                send.put("access_token",AccessToken.getCurrentAccessToken().getToken());
                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(),Constants.frendsAdd, send);
                loaderTask.forceLoad();
                break;
            case frendsRemId:
                send.put("access_token",AccessToken.getCurrentAccessToken().getToken());
                send.put("friendId",friend.getId());
                loaderTask = new DELETEAsyncLoader(getActivity().getApplicationContext(),Constants.frendsRem, send);
                loaderTask.forceLoad();
                break;
            case getUserInfoId:
                send.put("access_token",AccessToken.getCurrentAccessToken().getToken());
                loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(),Constants.getUserInfo, send);
                loaderTask.forceLoad();
                break;
            case getConnectedUserInfoId:
                // The SDK conference id is sent as qb_id, which is how the creator asks the server
                // who is connected to this conference.
                Log.e("TAG","onCreateLoader getConnectedUserInfoId"+getArguments().getString("sessionId")+" / "+app().getConferenceId());
                send.put("qb_id",app().getConferenceId());
                send.put("access_token",AccessToken.getCurrentAccessToken().getToken());
                loaderTask = new GETAsyncLoader(getActivity().getApplicationContext(),Constants.getConnectedUserInfo, send);
                loaderTask.forceLoad();
                break;
        }
        return loaderTask;
    }
    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader,HashMap<String, String> data) {
        Log.e(TAG, "Preview data incaming is "+data );
        if(data!=null) {
            switch (loader.getId()) {
                case getConnectedUserInfoId:
                    if (creator) {
                        Log.e("TAG","onLoadFinished getConnectedUserInfoId "+data);
                        // Parsing goes ahead only when the reply's code is "200"; otherwise friend
                        // and the card are left as they were.
                        if (data.get("code").equals("200")) {
                             friend = new Friend();
                             try {
                                 User us = new User();
                                 JSONObject userObj = new JSONObject(data.get("user"));
                                 Bundle b = new Bundle();
                                 b.putString("getUserId",userObj.get("id").toString());
                                 // Missing keys fall back to an empty string, likes fall back to
                                 // "0", and the picture is left unset so setFriendInfo can fall
                                 // back to an id-based avatar.
                                 friend.setId(userObj.has("id")?userObj.get("id").toString():"");
                                 friend.setName(userObj.has("name")?userObj.get("name").toString():"");
                                 friend.setGender(userObj.has("gender")?userObj.get("gender").toString():"");
                                 String age="";
                                 // Age stays an empty string when there is no birthday or when
                                 // getAgeFromBirthsDay throws ParseException.
                                 if(userObj.has("birthday")){
                                    us.setBirthday(userObj.get("birthday").toString());
                                     try {
                                         age = us.getAgeFromBirthsDay();
                                     } catch (ParseException e) {
                                         e.printStackTrace();
                                     }
                                 }
                                 Log.e(TAG,"friend set age is  "+age+" / "+userObj.optString("birthday"));
                                 friend.setAge(age);
                                 friend.setLikes(userObj.has("likes")?userObj.get("likes").toString():"0");
                                 if(userObj.has("picture")){
                                     friend.setPictureAvatar(userObj.get("picture").toString());
                                 }
                                 try {
                                     // Chooses one filter label from the peer's parameters. A key
                                     // equal to the user's own filter type always wins, even over
                                     // a value set earlier. For example, with parameters
                                     // {"work":"X","religion":"Y"} and a filter type of
                                     // "religion", work may set "X" first, but religion then
                                     // overwrites it with "Y".
                                     String parameters =userObj.has("parameters")?userObj.get("parameters").toString():"";
                                     if(parameters.length()>0){
                                         JSONObject jsonObject = new JSONObject(parameters);
                                         Iterator<String> iter = jsonObject.keys();
                                         String myFilterValue = "";
                                         if(mActivity.getFilterBase()!=null){
                                             myFilterValue=mActivity.getFilterType(mActivity.getFilterBase());
                                         }
                                         while (iter.hasNext()) {
                                             String key = iter.next();
                                             Object value = jsonObject.get(key);
                                             if(key.equals(myFilterValue)){
                                                 friend.setFiltersString(value.toString());
                                                 continue;
                                             }
                                             // Used only while no label is set yet. The first
                                             // organization, religion, work or school value that
                                             // is not "any school", "any work" or "0" becomes the
                                             // label.
                                             if(friend.getFiltersString()==null&&(key.equals("organization")||key.equals("religion")||key.equals("work")||key.equals("school"))) {
                                                 if (!value.toString().equals("any school") && !value.toString().equals("any work") && !value.toString().equals("0")) {
                                                     friend.setFiltersString(value.toString());
                                                 }
                                             }
                                         }
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 } catch (NullPointerException e){
                                     e.printStackTrace();
                                 }
                                 // Runs even when the parameters block failed, so name, age, likes
                                 // and avatar are still shown.
                                 setFriendInfo();

                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }



    /**
     * Returns an instance with no arguments, so creator is false unless arguments are supplied
     * before onCreateView.
     */
    public static final PreviewFragment  newInstance()
    {
        PreviewFragment instance = new PreviewFragment();
        return instance;
    }
    /**
     * Only the creator restarts the session-removal loader. Both sides then end the call locally
     * and signal the end to the peer. It runs on every pause and every swipe.
     */
    private void EndCall(){
        if(creator){
            Bundle b  = new Bundle();
            b.putString("frendSessionId",friend.getSessionId());
            b.putString("userId",user.getId());
            getLoaderManager().restartLoader(removeId,b,this);
        }
        Log.e(TAG,"EndCall");
        app().onEndOfCall();
        app().sendEndOfCall();

    }
    /**
     * Ends the call, then asks MainActivity to switch screens and show its tabs again.
     */
    private void openMainDiscoveryScreen(){
        EndCall();
       ((MainActivity) getActivity()).SetCurentFragment(3,0,false,0,null);
        ((MainActivity) getActivity()).ShowTabs();
    }
    /**
     * Ends the call and asks MainActivity for another screen. It then calls onDestroy directly,
     * which removes this fragment's SDK listeners.
     */
    private void NextSearchFragment(){
        EndCall();
        ((MainActivity) getActivity()).SetCurentFragment(13,0,false,0,null);
        onDestroy();
    }

    @Override
    public void onResume() {
        try {
            this.app().setNetworkListener(this);
            this.signalStrengthMenuItem.setVisible(true);
            this.secureNetworkMenuItem.setVisible(true);
            this.informationMenuItem.setVisible(true);
        } catch (Exception err) {
            LogSdk.e(TAG, "onResume" + err);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG,"Pause");
        EndCall();

        try {
            app().setNetworkListener(null);
            this.signalStrengthMenuItem.setVisible(false);
            this.secureNetworkMenuItem.setVisible(false);
            this.informationMenuItem.setVisible(false);
        } catch (Exception err) {
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        try {
            Log.e(TAG,"onDestroy");

            this.app().removeParticipantListener(this);
            this.app().setControllerListener(null);
            super.onDestroy();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        Log.e(TAG,"onDestroyView");
        // Remove all holders here in main thread. This is only UI operation, it is safe here.
        videoAdapter.removeAllItems();
        super.onDestroyView();
    }

    @Override
    public void onRemoteVideoStateChanged(final String id, final VideoControllerListener.RemoteVideoState state, final sdk_error error) {
                switch (state) {
                    case RVS_Started:
                    case RVS_Resumed:
                        videoAdapter.hideNoVideoMessage(id);
                        break;

                    case RVS_Paused:
                        videoAdapter.showNoVideoMessage(id);
                        break;
                }

                if (error == sdk_error.ResolutionNotSupported) {
                    videoAdapter.showAvatar(id);
                }
    }

    // ooVooSdkApp.ParticipantsListener
    @Override
    public void onParticipantJoined(final String id, final String name) {
        // Each join, local or remote, goes through addParticipantVideoPanel; exceptions are
        // printed.
        Log.e(TAG, "onParticipantJoined " + id + " / " + name);
        try{
            addParticipantVideoPanel(id, name);
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    protected void addParticipantVideoPanel(String id, String name) {
        // Every participant gets a VideoItem in the adapter. Any name other than "Me" also starts
        // the remote flow: a profile fetch when creator, then a delayed switch to full screen.
        try {
            final VideoItem videoItem =new VideoItem(id, name, videoAdapter, this);
            if(!name.equals("Me")){
                if(creator){
                    getLoaderManager().restartLoader(getConnectedUserInfoId,null,this);
                }else{
                    Log.e(TAG,"I am  not creator for call getConnectedUserInfoId");
                }
                // After 100 ms the item is shown full screen and the loading overlay is hidden.
                // Sending resolution drops to Low, the route switches to id 0, and r is scheduled
                // 5000 ms later to raise the resolution again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShowFullScreen(videoItem);
                        loadingRelative.setVisibility(View.GONE);
                        app().changeResolution(VideoController.ResolutionLevel.ResolutionLevelLow);
                        new Handler().postDelayed(r, 5000);
                        changeSound();

                    }
                }, 100);

            }else{
                Log.e(TAG,"its me joined");
            }

            videoAdapter.addItem(videoItem);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onParticipantLeft(final String id) {
        Log.e(TAG, "onParticipantLeft " + id);

        removeParticipantVideoPanel(id);

    }
    /**
     * Removes the item, puts the full-screen stream back in the grid, then moves on through
     * NextSearchFragment, which also ends the call.
     */
    protected void removeParticipantVideoPanel(String id) {
        try {
            videoAdapter.removeItem(id);
            disableFullScreenView();
            NextSearchFragment();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Tags the full-screen panel with the item and shows it. A render listener hides the avatar
     * while video renders and shows it when rendering stops.
     */
    private void ShowFullScreen(VideoItem item){
        Log.e(TAG,"ShowFullScreen");
        ((View)fullScreenRemoteview).setTag(R.id.video_panel_view, item);
        ((View)fullScreenRemoteview).setVisibility(View.VISIBLE);
        // hide the avatar while the full screen video renders and show it again when rendering stops
        this.setVideoRenderStateChangeListener(fullScreenRemoteview, new VideoPanel.VideoRenderStateChangeListener() {
            public void onVideoRenderStart() {
                try {
                    // video panel will be shown
                    fullScreenAvatar.setVisibility(View.INVISIBLE);

                } catch (Exception err) {
                    LogSdk.e(TAG, "onVideoRenderStart " + err);
                }
            }

            public void onVideoRenderStop() {
                try {
                    // video panel will be hidden
                    fullScreenAvatar.setVisibility(View.VISIBLE);
                } catch (Exception err) {
                    LogSdk.e(TAG, "onVideoRenderStop " + err);
                }
            }
        });
        // subscribe on full screen video view
        if (item.getVideo() != null) {
            // Moves the remote stream from the item's grid panel to the full-screen panel. The
            // item's own listener is disabled while it is shown full screen.
            app().unbindVideoPanel(item.getUserId(), item.getVideo());
            app().bindVideoPanel(item.getUserId(), fullScreenRemoteview);
            item.disableListener();
        }
    }
    // raises the resolution to the best one the active camera supports
    Runnable r = new Runnable() {
        public void run() {
            // Runs only while still in a conference. It tries HD, then High, then Medium; if the
            // camera supports none of them, the Low level set on join stays.
            if ((app() != null) && (app().isInConference())) {
                if(app().getActiveCamera().isResolutionSupported(VideoController.ResolutionLevel.ResolutionLevelHD)){
                    app().changeResolution(VideoController.ResolutionLevel.ResolutionLevelHD);
                }else if (app().getActiveCamera().isResolutionSupported(VideoController.ResolutionLevel.ResolutionLevelHigh)){
                    app().changeResolution(VideoController.ResolutionLevel.ResolutionLevelHigh);
                }else if(app().getActiveCamera().isResolutionSupported(VideoController.ResolutionLevel.ResolutionLevelMed)) {
                    app().changeResolution(VideoController.ResolutionLevel.ResolutionLevelMed);
                }
            }
        }
    };
    /**
     * Reverses ShowFullScreen: makes every grid video and its tagged grid item visible, then reads
     * the item tagged on the full-screen panel. That item is unbound and the panel hidden, the
     * render listener cleared, and the stream bound back to the item's own panel with its listener
     * enabled.
     */
    private void disableFullScreenView() {
        Log.e(TAG,"disableFullScreenView");
        try {
            for(int i=0; i<videoAdapter.getCount(); i++) {
                VideoItem item = videoAdapter.getItem(i);
                if (item.getVideo() != null) {
                    ((View) item.getVideo()).setVisibility(View.VISIBLE);
                    ((View) ((View) item.getVideo()).getTag(R.layout.video_grid_item)).setVisibility(View.VISIBLE);
                }
            }

            VideoItem fullScreenItem = (VideoItem) ((View) fullScreenRemoteview).getTag(R.id.video_panel_view);
            app().unbindVideoPanel(fullScreenItem.getUserId(), fullScreenRemoteview);
            ((View) fullScreenRemoteview).setVisibility(View.GONE);
            this.setVideoRenderStateChangeListener(fullScreenRemoteview, null);
            fullScreenAvatar.setVisibility(View.GONE);
            if (fullScreenItem.getVideo() != null) {
                app().bindVideoPanel(fullScreenItem.getUserId(), fullScreenItem.getVideo());
                fullScreenItem.enableListener();
            }
            videoAdapter.notifyDataSetChanged();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Casts the VideoRender to VideoPanel to set its render-state listener; passing null removes
     * it.
     */
    public void setVideoRenderStateChangeListener(VideoRender video, VideoPanel.VideoRenderStateChangeListener listener) {
        ((VideoPanel)video).setVideoRenderStateChangeListener(listener);
    }

    // ooVooSdkApp.NetworkListener
    @Override
    public void onNetworkSignalStrength(int quality) {

    }

    @Override
    public void onNetworkSecurityState(boolean secure) {

    }

    // ooVooSdkApp.CallControllerListener
    @Override
    public void updateController() {

    }
    @Override
    public void onTransmitStateChanged(boolean paused, sdk_error error) {
    }



    /**
     * Fills the profile card from friend. With a name N and an age of 25 the title reads "N, 25
     * y.o"; with a null or "null" age, only the name is shown. The filter label defaults to
     * "Hookups".
     */
    private void setFriendInfo(){
        Log.e("TAG","fill friend data "+friend.getId()+" / "+ friend.getPictureAvatar());

        if(friend.getAgeInteger()!=null&&!friend.getAgeInteger().equals("null")){
            nameAndGender.setText(friend.getName()+", "+friend.getAgeInteger()+" y.o");
        }else{
            nameAndGender.setText(friend.getName());
        }
        genderProfileTv.setText(friend.getGender());
        likes.setText(friend.getLikes());
        // A current friend gets a fully opaque red heart. Alpha 1f is the marker that onClick
        // later reads to decide between remove and add.
        if(CheckMyFrend().get("friend") == true ){
            add_friend_heart.setAlpha(1f);
            add_friend_heart.setImageResource(R.drawable.red_heart);
        }else{
            add_friend_heart.setAlpha(0.9f);
        }
        // The heart becomes clickable only when the peer is not a Facebook friend.
        if(CheckMyFacebookFrend()== false ){
            add_friend.setOnClickListener(this);
        }
        MainActivity mActivity = ((MainActivity) getActivity());

        try {
            if(friend.getFiltersString()!=null){
                filtersTv.setText(friend.getFiltersString());
            }else{
                filtersTv.setText("Hookups");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        final String userId = friend.getId();
        // Loads the avatar from the picture value when there is one, otherwise from the friend id
        // plus ".jpg". With neither, the image is left unchanged.
        if(friend.getPictureAvatar()!=null){
             ImageHelp.LoadUserAvatar(mActivity.getImageLoader(),profile_image,friend.getPictureAvatar());
         }else{
             if(userId!=null){
                 ImageHelp.LoadUserAvatar(mActivity.getImageLoader(),profile_image,userId+".jpg");
             }
         }
        profile_layout.setVisibility(View.VISIBLE);

    }
    /**
     * Returns true only when an entry in MainActivity's friend list has the same id as friend and
     * is marked as a Facebook friend.
     */
    private boolean CheckMyFacebookFrend(){
        List<Friend> fbFrend = ((MainActivity) getActivity()).getMyFriend();
        boolean b = false;
        String friendId = friend.getId();
        for(Friend f : fbFrend){
            if(f.getId().equals(friendId)){
                if(f.getFbFriend()){
                    b=true;
                    break;
                }
            }
        }
        return b;
    }
    /**
     * Scans MainActivity's friend list for friend's id and returns at the first match. Both
     * "friend" and "fbfriend" keys are always set, both false when there is no match, so
     * get("friend") never returns null.
     */
    private HashMap<String,Boolean> CheckMyFrend(){
        List<Friend> fbFrend = ((MainActivity) getActivity()).getMyFriend();
        HashMap<String,Boolean> m = new HashMap<>();
        String friendId = friend.getId();
        for(Friend f : fbFrend){
            if(f.getId().equals(friendId)){
                m.put("friend",true);
                if(f.getFbFriend()){
                    m.put("fbfriend",true);
                }else {
                    m.put("fbfriend",false);
                }
                return m;
            }
        }
        m.put("friend",false);
        m.put("fbfriend",false);
        return m;
    }

    /**
     * Turns a resolution level into the label stored under "resolution_level", for example Med
     * becomes "Medium". Any level without a case gives an empty string.
     */
    private String toResolutionString(VideoController.ResolutionLevel level) {
        String friendlyName = "";

        switch (level) {
            case ResolutionLevelLow:
                friendlyName = "Low";
                break;
            case ResolutionLevelMed:
                friendlyName ="Medium";
                break;
            case ResolutionLevelHigh:
                friendlyName = "High";
                break;
            case ResolutionLevelHD:
                friendlyName = "HD";
                break;
        }

        return friendlyName;
    }
    @Override
    public void onClick(View v) {
        if (v instanceof Button && v.getTag() instanceof MainActivity.MenuList) {
            v.showContextMenu();
        } else

            switch (v.getId()) {

                case R.id.add_friend:
                    // Alpha 1f means the peer is currently a friend, so a click removes them,
                    // greys the heart and lowers the count; otherwise it adds them, turns the
                    // heart red and raises the count.
                    if(add_friend_heart.getAlpha()==1f){
                        Bundle b = new Bundle();
                        b.putString("friendId",user.getId());
                        getLoaderManager().restartLoader(frendsRemId,b,this);
                        add_friend_heart.setAlpha(0.9f);
                        add_friend_heart.setImageResource(R.drawable.grey_heart);
                        // The count shown is updated at once without waiting for the loader: "5"
                        // becomes "4" here, and "5" becomes "6" in the add branch.
                        likes.setText(""+(Integer.valueOf(likes.getText().toString()) - 1));
                    }else {
                        getLoaderManager().restartLoader(frendsAddId,null,this);
                        add_friend_heart.setAlpha(1f);
                        add_friend_heart.setImageResource(R.drawable.red_heart);
                        likes.setText(""+(Integer.valueOf(likes.getText().toString()) + 1));
                    }
                    // After 500 ms MainActivity refreshes its friend list, so later CheckMyFrend
                    // calls see the change.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ((MainActivity) getActivity()).UpdateUserFriends();
                        }
                    }, 500);
                    break;
                default:
                    break;
            }
    }

}
