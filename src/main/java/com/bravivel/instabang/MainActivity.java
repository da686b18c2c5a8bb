/*
 * Runs the app's main screen: a bottom bar of five tabs above one container, where fragments from
 * a fixed array are swapped by index and currentIndex records which index was shown last. Server
 * calls go through LoaderManager ids from Constants. onCreateLoader builds the request for each
 * id, and onLoadFinished folds the returned HashMap into shared state: the user, the friend list,
 * the option lists and the matching videos. Fragments read that state back through public getters.
 * onResume and onPause start and stop the push receivers, the location client and the refresh
 * loaders. Permission results go back to the fragment that asked, or reopen an explanation dialog,
 * and video-chat operation changes from ooVooSdkApp move the screen between the loading, preview
 * and discovery fragments.
 */
package com.bravivel.instabang;

import android.Manifest;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.interfase.RemoveFrend;
import com.bravivel.instabang.interfase.SendMessage;
import com.bravivel.instabang.services.gcm.QuickstartPreferences;
import com.bravivel.instabang.services.gcm.RegistrationIntentService;
import com.bravivel.instabang.tasks.DELETEAsyncLoaderNS;
import com.bravivel.instabang.tasks.GETAsyncLoaderNS;
import com.bravivel.instabang.tasks.GETAsyncLoaderStringNS;
import com.bravivel.instabang.tasks.GETFrendsAc;
import com.bravivel.instabang.tasks.POSTAsyncLoaderNS;
import com.bravivel.instabang.tasks.RemoveOpenTokSessionAsyncLoaderNS;
import com.bravivel.instabang.tasks.SubscribeToPush;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.FilterBase;
import com.bravivel.instabang.utils.POJO.Filters;
import com.bravivel.instabang.utils.POJO.Friend;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.SharePref;
import com.bravivel.instabang.utils.TabHelper;
import com.bravivel.instabang.utils.Utils;
import com.bravivel.instabang.utils.dataBase.FiltersDataSource;
import com.bravivel.instabang.utils.dataBase.FriendsDataSorce;
import com.bravivel.instabang.utils.dataBase.UserDataSource;
import com.bravivel.instabang.utils.ovoo.ooVooSdkApp;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.bravivel.instabang.view.fragment.main.FriendsFragment;
import com.bravivel.instabang.view.fragment.main.HomeFragment;
import com.bravivel.instabang.view.fragment.main.MessagesFragment;
import com.bravivel.instabang.view.fragment.main.SettingsFragment;
import com.bravivel.instabang.view.fragment.main.discovery.DiscoveryMainFragment;
import com.bravivel.instabang.view.fragment.main.discovery.oovoo.LoadingConferanceFragment;
import com.bravivel.instabang.view.fragment.main.discovery.oovoo.PreviewFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.MatchingVideoFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.RecordVideoFragment;
import com.bravivel.instabang.view.fragment.main.discovery.videos.UserVideoPlayerFragment;
import com.bravivel.instabang.view.fragment.main.messages.MessageChatFragment;
import com.bravivel.instabang.view.fragment.main.messages.MessagesFriendAddFragment;
import com.bravivel.instabang.view.fragment.main.settings.AboutFragment;
import com.bravivel.instabang.view.fragment.main.settings.ChangeParamsFragment;
import com.bravivel.instabang.view.fragment.main.settings.ChangeUserVideoFragment;
import com.bravivel.instabang.view.fragment.main.settings.EditProfileFragment;
import com.bravivel.instabang.view.fragment.signin.ChooseFrendToShareFragment;
import com.bravivel.instabang.view.fragment.signin.SendShareFragment;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for tab clicks, loader callbacks, location client connection
 * and updates, and ooVooSdkApp operation changes. It implements Constants so the loader ids and
 * endpoint values can be used without a prefix, and it implements SendMessage and RemoveFrend so
 * fragments can call back into it.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants, SendMessage, RemoveFrend,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ooVooSdkApp.OperationChangeListener {


    private static final String TAG = "MainActivity";
    /**
     * Has the same value as PLAY_SERVICES_RESOLUTION_REQUEST, and onActivityResult has no case for
     * either one, so results from these resolution screens are passed to super and nothing else.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Request code for single camera requests and for the re-requests made for video fragments.
     * Its result branch looks only at the first grant result.
     */
    public static final int CAMERA_REQUEST = 138;
    /**
     * Request code used by the record-audio explanation dialog. A grant under this code starts the
     * camera in the recording fragment.
     */
    public static final int AUDIO_REQUEST = 141;
    static final String LOG = "MainActivity";
    /**
     * Index into fragmentArray of the fragment set last. It is static, so it is shared by every
     * instance of this activity in the process. The message receiver, onBackPressed and
     * onSaveInstanceState all branch on it, and getVisibleFragment can rewrite it.
     */
    private static int currentIndex;
    /**
     * Unread-message counter shown on the messages tab badge. The message receiver increments it
     * when neither the message list nor the chat is open, and resetMissingMessages sets it back to
     * zero.
     */
    public static int messageCount = 0;
    public Filters filters = new Filters();
    /**
     * Every fragment is created once per activity and reused, and the comment after each entry is
     * the index that SetCurentFragment and onBackPressed use. Indices 0 to 4 are the tab screens.
     * Entries 16 and 17 share one class, so their tag (the simple class name) is the same, and tag
     * lookups cannot tell them apart.
     */
    public final Fragment[] fragmentArray = new Fragment[]{
            new HomeFragment(),//0
            new FriendsFragment(),//1
            new MessagesFragment(),//2
            new DiscoveryMainFragment(),//3
            new SettingsFragment().newInstance(4),//4
            new MessagesFriendAddFragment(),//5
            new MessageChatFragment(),//6
            new AboutFragment(),//7
            new EditProfileFragment(), //8
            new ChangeParamsFragment(), //9
            new SendShareFragment(), //10
            new ChooseFrendToShareFragment(), //11
            new PreviewFragment(),//12
            new LoadingConferanceFragment(),//13
            new RecordVideoFragment(),//14
            new UserVideoPlayerFragment(),//15
            new MatchingVideoFragment().newInstance(17),//16
            new MatchingVideoFragment().newInstance(16), //17
            new ChangeUserVideoFragment()//18


    };
    private final static int INITIAL_REQUEST = 137;
    /**
     * Works out to 137 + 3 = 140, and CONTACTS_REQUEST below works out to 139. Both stay distinct
     * from the other request codes (138 and 141 to 145), which keeps each branch in
     * onRequestPermissionsResult separate.
     */
    public final static int LOCATION_REQUEST = INITIAL_REQUEST + 3;
    /**
     * Used only by the contact explanation dialog, which asks again for READ_CONTACTS alone. The
     * two-permission contacts flow uses REQUEST_CONTACTS_MULTIPLE_PERMISSIONS.
     */
    private final static int CONTACTS_REQUEST = INITIAL_REQUEST + 2;
    /**
     * Written by onConnected and onLocationChanged and read by getCoordinates. Both values are 0.0
     * until the first fix arrives.
     */
    private static double currentLatitude;
    private static double currentLongitude;
    /**
     * The signed-in user. It is static, so it can outlive a recreated activity. It is filled from
     * the launch intent, from the saved state or from the database through getUser_2, and many
     * methods here call getId on it without a null check.
     */
    private static User user;
    /**
     * Option lists the settings screens read through the getters. They start empty and are filled
     * from the launch intent, from the saved state or from the data loaders.
     */
    String[] religionArray = {};
    String[] organizationArray = {};
    String[] genderArray = {};
    /**
     * Lists that come from the intent or are rebuilt by the loaders. They are converted into the
     * arrays above, and the arrays are what the rest of the code reads.
     */
    private List<String> religions = null;
    private List<String> organizations = null;
    private List<String> genders = null;
    private static final int CHOOSEACTIVITY = 9001;
    /**
     * The friend handed over by setFriendFromJoin and returned by getFriendJoin. Nothing else in
     * this class reads it.
     */
    private Friend friendJoin;
    /**
     * Flag that other screens store with setSettingsLogic and read back with getSettingsLogic.
     */
    public boolean settingsLogicEnable;
    /**
     * SetCurentFragment sets this to true only when it opens discovery (index 3) with a non-zero
     * type, and to false for every other navigation.
     */
    public boolean prewHomeScreen = false;
    /**
     * True when onCreate was started from a push-notification intent. That launch opens the chat
     * itself, so the default fragment setup at the end of onCreate is skipped.
     */
    public boolean fromGCM;

    /**
     * Built in onCreate, and built again if null in initGoogleLocation. It connects only through
     * initGoogleLocation and is disconnected in onPause.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private TabHelper tbHelp;
    public Toolbar toolbar;
    /**
     * Request codes for multi-permission requests. The same codes go to
     * startInstalledAppDetailsActivity, so onActivityResult can tell which flow the user is coming
     * back from.
     */
    public final static int REQUEST_CONTACTS_MULTIPLE_PERMISSIONS = 144;
    public final static int REQUEST_VIDEO_MULTIPLE_PERMISSIONS = 142;
    public final static int REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS = 145;
    public final static int REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS = 143;

    /**
     * In-memory mirror of the friend rows this activity has inserted. setMyFriend appends to it,
     * and cleanMyFriend deletes exactly those rows and then empties it.
     */
    private List<Friend> myFriend = new ArrayList<>();
    /**
     * Users parsed from the last matching-video response. getmatchingVideos walks them in a loop,
     * using videoCount as the cursor.
     */
    private List<User> matchingVideos = new ArrayList<>();
    public int videoCount = 0;



    TextView homeTv, setTv, discTv, messTv, friendTv;
    ImageView homeIm, setIm, discIm, messIm, friendIm;
    LinearLayout homeLin, setLin, discLin, messLin, friendLin;
    Button count_messsagesTab;
    LinearLayout tabLayout;
    FriendsDataSorce fDataSorce;
    UserDataSource uDataSorce;
    SharePref sPref;
    ImageLoader imageLoader;
    /**
     * Registered on the application context in onResume for the MESSAGEGCM action. On the messages
     * list (index 2) it refreshes the list, in an open chat (index 6) it passes the sender to the
     * chat, and on any other screen it raises the badge. For example, two messages that arrive
     * while the home tab is shown make the badge read 2. The two Application getters at the top
     * are called and their results are not kept.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            ((Application) getApplication()).getChatState();
            ((Application) getApplication()).getUserId_2();
            String user_id = intent.getStringExtra("user_id");
            String message = intent.getStringExtra("message");
            String user_avatar = intent.getStringExtra("user_avatar");
            String user_name = intent.getStringExtra("user_name");
            Log.e("MESSAGE", "message is comeing from " + user_id + "  / " + message);
            Log.e("MESSAGE", "currentIndex" + currentIndex);
            if (currentIndex == 2) {
                // Fragment tags are the simple class name because SetCurentFragment passes that as
                // the tag to replace, so the lookup finds the fragment committed for this index.
                MessagesFragment messagesFragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag(new MessagesFragment().getClass().getSimpleName());
                messagesFragment.updateChatState();
            } else if (currentIndex == 6) {
                MessageChatFragment messageChatFragment = (MessageChatFragment) getSupportFragmentManager().findFragmentByTag(new MessageChatFragment().getClass().getSimpleName());
                messageChatFragment.UpdateForNewMesages(user_id, user_name);
            } else {
                messageCount++;
                count_messsagesTab.setText("" + messageCount);
                count_messsagesTab.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Runs when the registration service broadcasts REGISTRATION_COMPLETE. It reads the sent flag
     * and the token from the default shared preferences. Only when the flag is set does it start
     * the subscribeOnPush loader with the token; otherwise it only logs.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            boolean sentToken = sharedPreferences
                    .getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
            String token = sharedPreferences.getString(QuickstartPreferences.TOKENGCM, "");
            if (sentToken) {
                Log.e(LOG, "gcm_send_message " + token);
                Bundle b = new Bundle();
                b.putString(QuickstartPreferences.TOKENGCM, token);
                // The token travels in the loader bundle under TOKENGCM, and the subscribeOnPush
                // case of onCreateLoader reads it back from there.
                getLoaderManager().restartLoader(subscribeOnPush, b, MainActivity.this);
            } else {
                Log.e(LOG, "token_error_message");
            }
        }
    };

    public MainActivity() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResuse()");
        ((Application) getApplication()).setActivityState(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));

        // The receiver is registered on the application context, so onPause must unregister it
        // from that same context, which it does.
        getApplicationContext().registerReceiver(mMessageReceiver, new IntentFilter(QuickstartPreferences.MESSAGEGCM));

        getLoaderManager().restartLoader(getFrendsId, null, this);
        LoadUserInfo();
        getLoaderManager().restartLoader(filterGetId, null, MainActivity.this);

        getLoaderManager().restartLoader(setOnlineId, null, MainActivity.this);

        // From API 23, location permission is granted at runtime, so it is checked before
        // connecting. On older versions the permission is granted at install and the client
        // connects directly.
        if (Build.VERSION.SDK_INT >= 23) {
            checkGoogleLocation();
        } else {
            initGoogleLocation();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause()");
        ((Application) getApplication()).setActivityState(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        getApplicationContext().unregisterReceiver(mMessageReceiver);
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
        Log.e("ConferanceFragment", "logout in mainscreeen");

    }

    /**
     * Returns true only when Google Play services is available. For an error the user can resolve,
     * it shows the platform's error dialog and returns false. For any other error it finishes the
     * activity and also returns false. onCreate starts the push registration service only on true.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.e(LOG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregister
        app.removeOperationChangeListener(this);
        app.logout();
    }

    /**
     * The application object cast to ooVooSdkApp. It is set in onCreate and used for login, call
     * teardown and listener registration.
     */
    ooVooSdkApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(LOG, "onCreate()");
        JodaTimeAndroid.init(this);
        setContentView(R.layout.activity_main);
        // The cast requires the application class declared for the app to be an ooVooSdkApp.
        app = (ooVooSdkApp) getApplication();
        app.setContext(this);
        app.addOperationChangeListener(this);

        // The push registration service starts only when Play services is available. Its
        // completion is delivered to mRegistrationBroadcastReceiver once that receiver is
        // registered in onResume.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
        uDataSorce = new UserDataSource(this);
        fDataSorce = new FriendsDataSorce(this);
        sPref = new SharePref(getApplicationContext());
        count_messsagesTab = (Button) findViewById(R.id.count_messsagesTab);

        homeTv = (TextView) findViewById(R.id.homeTv);
        setTv = (TextView) findViewById(R.id.setTv);
        discTv = (TextView) findViewById(R.id.discTv);
        messTv = (TextView) findViewById(R.id.messTv);
        friendTv = (TextView) findViewById(R.id.friendTv);

        homeIm = (ImageView) findViewById(R.id.homeIm);
        setIm = (ImageView) findViewById(R.id.setIm);
        discIm = (ImageView) findViewById(R.id.discIm);
        messIm = (ImageView) findViewById(R.id.messIm);
        friendIm = (ImageView) findViewById(R.id.friendIm);

        homeTv.setTypeface(DialogsHelper.getRegular(getApplicationContext()));
        setTv.setTypeface(DialogsHelper.getRegular(getApplicationContext()));
        discTv.setTypeface(DialogsHelper.getRegular(getApplicationContext()));
        messTv.setTypeface(DialogsHelper.getRegular(getApplicationContext()));
        friendTv.setTypeface(DialogsHelper.getRegular(getApplicationContext()));
        count_messsagesTab.setTypeface(DialogsHelper.getRegular(getApplicationContext()));

        tabLayout = (LinearLayout) findViewById(R.id.tabs);
        homeLin = (LinearLayout) findViewById(R.id.homeLin);
        setLin = (LinearLayout) findViewById(R.id.setLin);
        discLin = (LinearLayout) findViewById(R.id.discLin);
        messLin = (LinearLayout) findViewById(R.id.messLin);
        friendLin = (LinearLayout) findViewById(R.id.friendLin);
        homeLin.setOnClickListener(this);
        setLin.setOnClickListener(this);
        discLin.setOnClickListener(this);
        messLin.setOnClickListener(this);
        friendLin.setOnClickListener(this);
        // Highlights the home tab first. The discovery fragment chosen below calls SetVisualTabs
        // again with its own index.
        SetVisualTabs(0);

        // Sets up the Universal Image Loader singleton with default settings. getImageLoader hands
        // the same instance to fragments.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        //для геолокации
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // High-accuracy requests every 10 seconds, and never faster than one per second. The
        // client is built here but not connected; that happens through initGoogleLocation on the
        // resume path.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds


        // onCreateLoader returns no loader when there is no current Facebook access token, so
        // every server call here depends on this SDK state. When a token exists, the callback only
        // sets the current token to itself again.
        FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                if (AccessToken.getCurrentAccessToken() == null) {
                    Log.e(LOG, "not logged in yet");

                } else {
                    Log.e(LOG, "Logged in");
                    AccessToken.setCurrentAccessToken(AccessToken.getCurrentAccessToken());

                }
            }
        });

        // Starts false so a normal launch goes on to the default fragment setup at the end of this
        // method.
        fromGCM = false;
        if (getIntent() != null) {
            // A "receiver" extra marks a launch from a push notification. The back stack is
            // cleared, the chat (index 6) is opened, and the sender is then passed to the chat
            // fragment.
            if (getIntent().hasExtra("receiver")) {
                fromGCM = true;
                String message = getIntent().getStringExtra("message");
                String user_avatar = getIntent().getStringExtra("user_avatar");
                final String user_id = getIntent().getStringExtra("user_id");
                final String user_name = getIntent().getStringExtra("user_name");
                Log.e(LOG, "mainactivity " + user_id + " / " + user_name);
                DeleteAllFragmentsBackstack();
                SetCurentFragment(6, 1, false, 0, null);
                final Handler handler = new Handler();
                // The 500 ms delay gives the committed transaction time to attach the chat
                // fragment. The lookup can still return null, and in that case the sender is not
                // passed on.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MessageChatFragment messageChatFragment = (MessageChatFragment) getSupportFragmentManager().findFragmentByTag(new MessageChatFragment().getClass().getSimpleName());
                        Log.e(LOG, "messageChatFragment " + messageChatFragment);
                        if (messageChatFragment != null) {
                            messageChatFragment.UpdateForNewMesages(user_id, user_name);
                        }
                    }
                }, 500);
                // A notification launch carries no option lists, so the user is read from the
                // database and all three lists are fetched from the server.
                loadLists();
            } else {
                // A normal launch can carry the user under "datan" and the three option lists.
                // Each list that is missing falls back to its own loader. For example, if genders
                // arrive but religions do not, genderArray is filled from the intent and only the
                // dataReligionId loader starts.
                user = getIntent().getParcelableExtra("datan");
                genders = getIntent().getStringArrayListExtra("gender");
                religions = getIntent().getStringArrayListExtra("religion");
                organizations = getIntent().getStringArrayListExtra("org");

                if (genders != null) {
                    genderArray = genders.toArray(new String[genders.size()]);
                } else {
                    getLoaderManager().restartLoader(dataGenderId, null, this);
                }
                if (organizations != null) {
                    organizationArray = organizations.toArray(new String[organizations.size()]);
                } else {
                    getLoaderManager().restartLoader(dataOrganizationId, null, this);
                }
                if (religions != null) {
                    religionArray = religions.toArray(new String[religions.size()]);
                } else {
                    getLoaderManager().restartLoader(dataReligionId, null, this);
                }

            }

        } else {
            // With no intent at all, the user and lists are loaded the same way as for a
            // notification launch.
            loadLists();
        }


        // Sets the default fragment only when the layout has the container and the launch was not
        // from a notification. A fresh start opens discovery (index 3). A recreation restores the
        // arrays and reopens the saved index.
        if (findViewById(R.id.container) != null&&!fromGCM) {
            if (savedInstanceState == null) {
                Log.e(LOG, "saveinstance is null");
                SetCurentFragment(3, 1, false, 0, null);
            } else { //if user or uthrate is null data is lost
                Log.e(LOG, "saveinstance is not null" + savedInstanceState.getInt("index"));
                // user is static, so it may still hold the instance from before the recreation.
                // The saved copy is read only when it is null.
                if (user == null)
                    user = savedInstanceState.getParcelable("user");
                genderArray = savedInstanceState.getStringArray("gender");
                religionArray = savedInstanceState.getStringArray("religion");
                organizationArray = savedInstanceState.getStringArray("org");
                Log.e(LOG, "saveinstance is not null user" + user.getName());
                // The keys read here must match the ones onSaveInstanceState writes.
                // SetCurentFragment also sets the tab bar for the restored index.
                SetCurentFragment(savedInstanceState.getInt("index"), 1, false, 0, null);
            }
        } else {
            Log.e(LOG, "container null");
        }
    }



        /**
         * Builds the client if it is missing, rebuilds the request with the same 10 s and 1 s
         * intervals, and connects. onConnected then reads the location. It is called from the
         * resume path and when the location permission is granted.
         */
        public void initGoogleLocation() {
            if(mGoogleApiClient==null){
                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }

            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                    .setFastestInterval(1 * 1000); // 1 second, in milliseconds
            mGoogleApiClient.connect();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS:
                    DiscoveryMainFragment discoveryF = (DiscoveryMainFragment) getSupportFragmentManager().findFragmentByTag(new DiscoveryMainFragment().getClass().getSimpleName());
                    if (discoveryF != null) {
                        // checkListPermission gives back the permissions still needed. A null list
                        // means no request is made.
                        List<String> cols = discoveryF.checkListPermission();
                        // ask again for the permissions that are still missing
                        if (cols != null) {
                            // The video re-requests use CAMERA_REQUEST, so their result arrives in
                            // the CAMERA_REQUEST branch of onRequestPermissionsResult, which looks
                            // only at the first grant result.
                            String[] permission = new String[cols.size()];
                            permission = cols.toArray(permission);
                            ActivityCompat.requestPermissions(this,
                                    permission, CAMERA_REQUEST);
                        }
                    }
                    break;
                // Both the recording fragment and the discovery fragment are checked, and each one
                // that is present can issue its own request.
                case REQUEST_VIDEO_MULTIPLE_PERMISSIONS:


                    RecordVideoFragment recordF = (RecordVideoFragment) getSupportFragmentManager().findFragmentByTag(new RecordVideoFragment().getClass().getSimpleName());
                    if (recordF != null) {
                        List<String> cols = recordF.checkListPermission();
                        if (cols != null) {
                            String[] permission = new String[cols.size()];
                            permission = cols.toArray(permission);
                            ActivityCompat.requestPermissions(this,
                                    permission, CAMERA_REQUEST);
                        }
                    }
                    DiscoveryMainFragment discoveryMainF = (DiscoveryMainFragment) getSupportFragmentManager().findFragmentByTag(new DiscoveryMainFragment().getClass().getSimpleName());
                    if (discoveryMainF != null) {
                        List<String> cols = discoveryMainF.checkListPermission();
                        if (cols != null) {
                            String[] permission = new String[cols.size()];
                            permission = cols.toArray(permission);
                            ActivityCompat.requestPermissions(this,
                                    permission, CAMERA_REQUEST);
                        }
                    }
                    break;
                // The profile-image flow asks again under its own code, so its result comes back
                // to the REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS branch rather than the camera
                // branch.
                case REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS:
                    EditProfileFragment frCh = (EditProfileFragment) getSupportFragmentManager().findFragmentByTag(new EditProfileFragment().getClass().getSimpleName());
                    if (frCh != null) {
                        List<String> cols = frCh.checkListPermission();
                        if (cols != null) {
                            String[] permission = new String[cols.size()];
                            permission = cols.toArray(permission);
                            ActivityCompat.requestPermissions(this,
                                    permission, REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS);
                        }
                    }
                    break;
                case REQUEST_CONTACTS_MULTIPLE_PERMISSIONS:
                    // getContacts returns true only when both SMS and contacts are already
                    // granted, and then the share list (index 11) opens on the back stack.
                    // Otherwise getContacts has already made the request, and the permission
                    // result opens the list later.
                    if (getContacts()) {
                        SetCurentFragment(11, 0, true, 0, null);
                    }
                    break;

            }

        }

        /**
         * Each dialog is kept so its show method can skip creating a second one while the first is
         * still showing.
         */
        AlertDialogCastom alertCamera;
        AlertDialogCastom alertRecordAudio;
        AlertDialogCastom alertContact;
        AlertDialogCastom alertLocation;
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case CAMERA_REQUEST: {
                Log.e(LOG, "onRequestPermissionsResult CAMERA_REQUEST ");
                // Only an explicit denial of the first permission shows the camera explanation. A
                // grant does nothing here; the fragment goes on by its own checks.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    showCameraExplainDialog();
                }
            }
            break;

            case CONTACTS_REQUEST: {
                Log.e(LOG, "onRequestPermissionsResult CONTACTS_REQUEST");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant opens the share list (index 11) with a named back-stack entry. Any
                    // other result shows the dialog, and closing the dialog on API 23 and later
                    // asks again.
                    SetCurentFragment(11, 0, true, 0, null);
                } else {
                    showContactExplainDialog();
                }
                return;
            }
            case LOCATION_REQUEST: {
                Log.e(LOG, "onRequestPermissionsResult LOCATION_REQUEST");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant connects the location client, which then reads the last location or
                    // subscribes to updates.
                    initGoogleLocation();
                } else {
                    showLocationExplainDialog();
                }
                return;
            }
            case AUDIO_REQUEST:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant starts the camera in the recording fragment only if that fragment is
                    // attached under its class-name tag.
                    RecordVideoFragment recordF = (RecordVideoFragment) getSupportFragmentManager().findFragmentByTag(new RecordVideoFragment().getClass().getSimpleName());
                    if (recordF != null) {
                        recordF.RunCamera();
                    }
                } else {
                    showRecordAudioExplainDialog();
                }
                break;
            case REQUEST_VIDEO_MULTIPLE_PERMISSIONS: {

                // Each entry is first set to GRANTED, so a permission that was not in this request
                // counts as granted, and then the real results overwrite it. For example, a
                // request for only CAMERA and RECORD_AUDIO with audio denied leaves audio DENIED
                // and storage GRANTED, and the denial branch runs.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        Log.d(TAG, " services permission granted");
                        RecordVideoFragment recordF = (RecordVideoFragment) getSupportFragmentManager().findFragmentByTag(new RecordVideoFragment().getClass().getSimpleName());
                        if (recordF != null) {
                            recordF.RunCamera();
                        }
                    } else {
                        // Permission Denied
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        //double check again and again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // A rationale is available only when the user has denied without
                            // choosing not to be asked again. In that case the dialog offers the
                            // settings page or a re-check. Otherwise only the toast points the
                            // user to settings.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("CAMERA, RECORD AUDIO, WRITE EXTERNAL STORAGE, READ EXTERNAL STORAGE Services Permission required for this app");
                            builder.setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // The settings page is opened with this request code,
                                            // so onActivityResult re-checks the video fragments
                                            // when the user comes back.
                                            startInstalledAppDetailsActivity(REQUEST_VIDEO_MULTIPLE_PERMISSIONS);
                                            break;
                                    }
                                }
                            });
                            builder.setNegativeButton("Check", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // The re-check asks the recording fragment for its
                                            // missing permissions and requests them under
                                            // CAMERA_REQUEST.
                                            RecordVideoFragment recordF = (RecordVideoFragment) getSupportFragmentManager().findFragmentByTag(new RecordVideoFragment().getClass().getSimpleName());
                                            if (recordF != null) {
                                                List<String> cols = recordF.checkListPermission();
                                                if (cols != null) {
                                                    String[] permission = new String[cols.size()];
                                                    permission = cols.toArray(permission);
                                                    ActivityCompat.requestPermissions(MainActivity.this,
                                                            permission, CAMERA_REQUEST);
                                                }
                                            }
                                            break;
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
            break;
            case REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS: {

                // Same pattern as the branch above, but only camera and audio are required, and
                // the re-check asks the discovery fragment instead of the recording fragment.
                Map<String, Integer> permsM = new HashMap<>();
                // Initial
                permsM.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                permsM.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        permsM.put(permissions[i], grantResults[i]);
                    if (permsM.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && permsM.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        Log.d(TAG, " services permission granted");
                        RecordVideoFragment recordF = (RecordVideoFragment) getSupportFragmentManager().findFragmentByTag(new RecordVideoFragment().getClass().getSimpleName());
                        if (recordF != null) {
                            recordF.RunCamera();
                        }
                    } else {
                        // Permission Denied
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        //double check again and again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("CAMERA, RECORD AUDIO Services Permission required for this app");
                            builder.setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            startInstalledAppDetailsActivity(REQUEST_VIDEO_AUDIO_MULTIPLE_PERMISSIONS);
                                            break;
                                    }
                                }
                            });
                            builder.setNegativeButton("Check", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            DiscoveryMainFragment discoveryF = (DiscoveryMainFragment) getSupportFragmentManager().findFragmentByTag(new DiscoveryMainFragment().getClass().getSimpleName());
                                            if (discoveryF != null) {
                                                List<String> cols = discoveryF.checkListPermission();
                                                if (cols != null) {
                                                    String[] permission = new String[cols.size()];
                                                    permission = cols.toArray(permission);
                                                    ActivityCompat.requestPermissions(MainActivity.this,
                                                            permission, CAMERA_REQUEST);
                                                }
                                            }
                                            break;
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
            break;
            case REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS: {

                // Profile-image permissions: camera and both storage permissions. When all are
                // granted this branch only logs, and no fragment is notified from here.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        Log.d(TAG, " services permission granted");

                    } else {
                        // Permission Denied
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        //double check again and again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("CAMERA, WRITE EXTERNAL STORAGE and READ EXTERNAL STORAGE Services Permission required for this app");
                            builder.setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            startInstalledAppDetailsActivity(REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS);
                                            break;
                                    }
                                }
                            });
                            builder.setNegativeButton("Check", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            EditProfileFragment frCh = (EditProfileFragment) getSupportFragmentManager().findFragmentByTag(new EditProfileFragment().getClass().getSimpleName());
                                            if (frCh != null) {
                                                List<String> cols = frCh.checkListPermission();
                                                if (cols != null) {
                                                    String[] permission = new String[cols.size()];
                                                    permission = cols.toArray(permission);
                                                    ActivityCompat.requestPermissions(MainActivity.this,
                                                            permission, REQUEST_IMAGE_CHANGE_MUL_PERMISSIOMS);
                                                }
                                            }
                                            break;
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
            break;
            case REQUEST_CONTACTS_MULTIPLE_PERMISSIONS: {

                // Both SEND_SMS and READ_CONTACTS must be granted to open the share list (index
                // 11). A re-check goes through getContacts, which asks again for any that are
                // still missing.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                        Log.d(TAG, " services permission granted");

                        SetCurentFragment(11, 0, true, 0, null);

                    } else {
                        // Permission Denied
                        Log.d(TAG, "Some permissions are not granted ask again ");
                        //double check again and again
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage("You should  accept contact and sms permission for proper work application, otherwise you cant see any contacts and send them sms from your device");
                            builder.setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            startInstalledAppDetailsActivity(REQUEST_CONTACTS_MULTIPLE_PERMISSIONS);
                                            break;
                                    }
                                }
                            });
                            builder.setNegativeButton("Check", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            if (getContacts()) {
                                                SetCurentFragment(11, 0, true, 0, null);
                                            }
                                            break;
                                    }
                                }
                            });
                            builder.show();
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
            }
            break;
            default: {
            }
        }
    }

    /**
     * Opens the system details page for this package. startActivityForResult with the given code
     * makes onActivityResult run the matching re-check when the user returns.
     */
    public void startInstalledAppDetailsActivity(int code) {
        Log.e(LOG,"startInstalledAppDetailsActivity "+code);
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(i, code);
    }

        /**
         * If location is granted, it connects. If not, and the platform says a rationale should be
         * shown, it shows the explanation dialog, which on API 23 and later asks again when
         * closed. Otherwise it asks directly under LOCATION_REQUEST.
         */
        public void checkGoogleLocation() {
            String permission = Manifest.permission.ACCESS_FINE_LOCATION;
            int permissionCheckLocation = ContextCompat.checkSelfPermission(this,
                    permission);

            // Have permission, do the thing!
            if (permissionCheckLocation == PackageManager.PERMISSION_GRANTED) {
                initGoogleLocation();
            } else {

                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Show an explanation; the request is repeated when it is dismissed.

                        showLocationExplainDialog();

                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
                    }
                }

            }
        }

    /**
     * Collects whichever of SEND_SMS and READ_CONTACTS are not granted. For example, with contacts
     * granted and SMS not, it requests only SEND_SMS and returns false. The answer comes back
     * later in the REQUEST_CONTACTS_MULTIPLE_PERMISSIONS branch.
     */
    public boolean getContacts() {

        int permissionSEND_SMS = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int permissionREAD_CONTACTS = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

        final List<String> listPermissionsNeeded = new ArrayList<>();

        if (permissionSEND_SMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if (permissionREAD_CONTACTS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CONTACTS_MULTIPLE_PERMISSIONS);
            return false;
        } else {
            return true;
        }

    }



    /**
     * Creates a new dialog only when none exists or the last one is no longer showing. On API 23
     * and later, closing it asks again for fine location, so each further denial brings the dialog
     * back.
     */
    private void showLocationExplainDialog()
    {
        if(alertLocation == null||!alertLocation.isShows())
        {
            alertLocation = new AlertDialogCastom(this, "Permission error", "You should  accept location permission for proper work application, otherwise other user can`t see you in application and you can`t find you friends nearby");

            if(Build.VERSION.SDK_INT >= 23) {

                alertLocation.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The Handler is created on the UI thread inside the dismiss callback, so
                        // the request runs there 100 ms after the dialog closes.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        //kick again
                                        ActivityCompat.requestPermissions(MainActivity.this,
                                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST);
                                    }
                                }, 100);

                    }
                });
            }
            alertLocation.show();}
    }

    /**
     * Closing this dialog asks again only for READ_CONTACTS under CONTACTS_REQUEST, whose grant
     * opens the share list.
     */
    private void showContactExplainDialog()
    {
        if(alertContact == null||!alertContact.isShows())
        {
            alertContact = new AlertDialogCastom(this, "Permission error", "You should  accept contact permission for proper work application, otherwise you cant see any contacts on your device");

            if(Build.VERSION.SDK_INT >= 23) {

                alertContact.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        //kick again
                                        ActivityCompat.requestPermissions(MainActivity.this,
                                                new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_REQUEST);
                                    }
                                }, 100);

                    }
                });
            }
            alertContact.show();}
    }

    /**
     * Closing this dialog asks again for CAMERA under CAMERA_REQUEST, and another denial there
     * opens the dialog again.
     */
    public void showCameraExplainDialog()
    {
        if(alertCamera == null||!alertCamera.isShows())
        {
        alertCamera = new AlertDialogCastom(this, "Permission error", "You should  accept camera permission for proper work application, otherwise your friend can`t see you");
        alertCamera.show();

            if(Build.VERSION.SDK_INT >= 23) {

                alertCamera.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        //kick again
                                        ActivityCompat.requestPermissions(MainActivity.this,
                                                new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
                                    }
                                }, 100);

                    }
                });
            }
        alertCamera.show();}

    }

    /**
     * Closing this dialog asks again for RECORD_AUDIO under AUDIO_REQUEST, and a grant there
     * starts the camera in the recording fragment.
     */
    public void showRecordAudioExplainDialog()
    {
        if(alertRecordAudio == null||!alertRecordAudio.isShows())
        {
        alertRecordAudio = new AlertDialogCastom(this, "Permission error", "You should  accept record audio permission for proper work of application, otherwise your can`t write it");
        alertRecordAudio.show();

            if(Build.VERSION.SDK_INT >= 23) {

                alertRecordAudio.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        //kick again
                                        ActivityCompat.requestPermissions(MainActivity.this,
                                                new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_REQUEST);
                                    }
                                }, 100);
                    }
                });
            }
            alertRecordAudio.show();}

    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("access", AccessToken.getCurrentAccessToken() != null ? AccessToken.getCurrentAccessToken().getToken() : null);
        outState.putInt("index", currentIndex);
        outState.putParcelable("user", user);
        outState.putStringArray("gender", genderArray);
        outState.putStringArray("religion", religionArray);
        outState.putStringArray("org", organizationArray);


        Log.e(LOG, "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(LOG, "onRestoreInstanceState");
    }

    /**
     * The central navigation method. It puts fragmentArray[index] in the container, adds the
     * transaction to the back stack, records the index and sets the tab bar. For example, index 2
     * shows the tabs and highlights messages, and index 6 hides the tabs.
     */
    public void SetCurentFragment(int index, int direction, boolean addToBackStack, int type, Bundle bundle) {
        Log.e(LOG, "SetCurentFragment " + index + " addToBackStack= " + addToBackStack);
        Fragment fragment = null;
        fragment = fragmentArray[index];

        // A non-zero type opening discovery is saved as the user's filter type. For example, type
        // 2 is stored, and getFilterType later maps it to "work". This path needs user to be set.
        if (index == 3 && type != 0) {
            prewHomeScreen = true;
            FiltersDataSource filterDS = new FiltersDataSource(this);
            filterDS.open();
            FilterBase filterBase = filterDS.getAllFiltersData(user.getId());

            // With no saved filter row for this user yet, a new one is created, so
            // addUpdateFilters always has a row to write.
            if (filterBase == null)
                filterBase = new FilterBase();
            filterBase.setUserId(user.getId());
            filterBase.setType(type);
            filterDS.addUpdateFilters(filterBase);
            filterDS.close();
        } else {
            prewHomeScreen = false;
        }
        // The fragments are reused, and arguments cannot be replaced once a fragment has been
        // added and its state saved. So an existing Bundle is cleared and refilled instead of
        // being replaced.
        if (bundle != null) {
            if (fragment.getArguments() == null)
                fragment.setArguments(bundle);
            else {
                fragment.getArguments().clear();
                fragment.getArguments().putAll(bundle);
            }
        }


        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The preview screen (index 12) is shown without the slide animations that every other
        // index uses.
        if(index!=12) {
            transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit,
                    R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        }

        // The simple class name becomes the tag, and every findFragmentByTag lookup in this class
        // depends on that.
        transaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());


        // Both branches add a back-stack entry; the flag only decides whether the entry is named
        // with the fragment's tag. That is why several flows call DeleteAllFragmentsBackstack
        // before navigating.
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getTag());
        } else {
            transaction.addToBackStack(null);
        }

        // Commit the transaction
        transaction.commitAllowingStateLoss();
        Log.e(LOG, "Transaction commit");
        // Set right after the commit, so the message receiver and onBackPressed see the new index
        // at once, even before the transaction has run.
        currentIndex = index;
        // Indices 0 to 5 keep the tab bar. Index 5 has no case in SetVisualTabs, so all five tabs
        // stay dimmed there.
        if (index == 0 || index == 1 || index == 2 || index == 3 || index == 4 || index == 5) {
            ShowTabs();
            SetVisualTabs(index);
        } else {
            HideTabs();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof MenuList) {
            MenuList list = (MenuList) tag;
            list.fill(v, menu);
        }
    }

    /**
     * Finds the first visible fragment and maps its class name back to an index in fragmentArray.
     * Because the loop does not stop at the first match, a MatchingVideoFragment leaves
     * currentIndex at 17. Tab indices also reload the user info and show the tabs.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    int i = 0;
                    for (Fragment fr : fragmentArray) {
                        if (fr.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
                            currentIndex = i;
                            Log.e(LOG, "getVisibleFragment curentindex is " + currentIndex);
                            if (currentIndex == 0 || currentIndex == 1 || currentIndex == 2 || currentIndex == 3 || currentIndex == 4 || currentIndex == 5) {
                                LoadUserInfo();
                                ShowTabs();
                                SetVisualTabs(currentIndex);
                            } else {
                                HideTabs();
                            }
                        }
                        i++;
                    }
                    return fragment;
                }
            }
        }

        return null;

    }

    @Override
    public void onBackPressed() {
        try {
            Log.e(LOG, "onBackPressed current index is " + currentIndex);
            if (currentIndex == 0 || currentIndex == 1 || currentIndex == 2 || currentIndex == 3 || currentIndex == 4) {
                this.finish();
            } else if (currentIndex == 6) {
                DeleteAllFragmentsBackstack();
                SetCurentFragment(2, 0, false, 0, null);
            } else if (currentIndex == 8) {
                // The profile screen is left only when its progress bar is hidden. While an upload
                // runs, the dialog's Ok button only closes the dialog.
                EditProfileFragment editProfileFragment = (EditProfileFragment) getSupportFragmentManager().findFragmentByTag(new EditProfileFragment().getClass().getSimpleName());
                if (editProfileFragment != null) {
                    if (editProfileFragment.getProgresBarVisibility()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Upload in progress");
                        builder.setMessage("Please wait for your profile picture to finish uploading");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        // After the normal pop, the getVisibleFragment call inside the log line
                        // syncs currentIndex and the tab bar with whatever fragment the pop
                        // revealed.
                        super.onBackPressed();
                        Log.e(LOG, "onBackPressed fragments is " + getSupportFragmentManager().getFragments());
                        Log.e(LOG, "onBackPressed getVisibleFragment " + this.getVisibleFragment());
                    }
                }
            } else if (currentIndex == 12 || currentIndex == 13 || currentIndex == 16 || currentIndex == 17) {
                if (currentIndex == 12) {

                } else if (currentIndex == 13) {

                }
                // Leaving either matching-video screen puts the video cursor back to 0, so the
                // next round starts from the first user.
                if (currentIndex == 16 || currentIndex == 17) {
                    videoCount = 0;
                }

                //desable transtion onBackPressfor preview and jooing
                DeleteAllFragmentsBackstack();
                ShowTabs();
                SetCurentFragment(3, 0, false, 0, null);
                Log.e(LOG, "onBackPressed current index is 3 ьгые иу" + currentIndex);
            } else {
                super.onBackPressed();
                Log.e(LOG, "onBackPressed fragments is " + getSupportFragmentManager().getFragments());
                Log.e(LOG, "onBackPressed getVisibleFragment " + this.getVisibleFragment());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getfilterValue(FilterBase filterBase) {
        return filters.getfilterValue(filterBase);
    }

    /**
     * Reads the saved filter row for the current user and converts it with Filters. The database
     * is opened and closed on every call, and user must be set.
     */
    public Map<String, String> getMatchingFilters() {

        FiltersDataSource filterDS = new FiltersDataSource(this);
        filterDS.open();
        FilterBase filterBase = filterDS.getAllFiltersData(user.getId());
        filterDS.close();
        return filters.getFiltersForMatching(filterBase);
    }

    /**
     * Returns null when the user has no saved filter row yet. Callers here check for that before
     * using the result.
     */
    public FilterBase getFilterBase() {
        FiltersDataSource filterDS = new FiltersDataSource(this);
        filterDS.open();
        FilterBase filterBase = filterDS.getAllFiltersData(user.getId());
        filterDS.close();
        return filterBase;
    }
    //filters,settingsLogic

    public void sendFilterData(int type) {
        Bundle b = new Bundle();
        b.putInt("sendedType", type);
        getLoaderManager().restartLoader(filterSetId, b, this);
    }

    public void setShareValue(String key, String val) {
        sPref.addValue(key, val);
    }

    public String getShareValue(String key) {
        return sPref.getValue(key);
    }

    public String getStringType(int type) {
        return filters.getTypeText(type);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * restartLoader replaces any request already running for this id with a fresh one. The
     * response updates and saves the user in onLoadFinished.
     */
    public void LoadUserInfo() {
        getLoaderManager().restartLoader(getUserInfoId, null, this);
    }

    public void UpdateUserFriends() {
        getLoaderManager().restartLoader(getFrendsId, null, this);
    }

    /**
     * Starts the server delete, and clears the avatar locally at once without waiting for the
     * response. The friends fragment, if attached, then shows the Facebook avatar instead.
     */
    public void RemovePictureUser() {
        getLoaderManager().restartLoader(removeAvatarId, null, MainActivity.this);
        FriendsFragment mSomeFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag(new FriendsFragment().getClass().getSimpleName());
        user.setPictureAvatar(null);
        if (mSomeFragment != null) {
            mSomeFragment.SetFbAvatar(user.getFbId());
        }
    }

    /**
     * Makes sure the user is loaded from the database, then fetches the three option lists. For
     * religions, initLoader reuses an existing loader with that id and its last result, while the
     * other two always make a fresh request.
     */
    public void loadLists() {
        user = getUser_2();

        getLoaderManager().initLoader(dataReligionId, null, this);

        getLoaderManager().restartLoader(dataOrganizationId, null, this);
        getLoaderManager().restartLoader(dataGenderId, null, this);

    }


    /**
     * Loads the user from the database once. After that the cached static instance is returned
     * without touching the database.
     */
    public User getUser_2() {
        if (user == null) {
            uDataSorce.open();
            user = uDataSorce.getUserDaatFromDb();
            uDataSorce.close();
        }

        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void ShowTabs() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    public void HideTabs() {
        tabLayout.setVisibility(View.GONE);
    }

    public void setFriendFromJoin(Friend friend) {
        this.friendJoin = friend;
    }

    public Friend getFriendJoin() {
        return friendJoin;
    }

    /**
     * Implemented by objects set as a view's tag, so onCreateContextMenu can let them fill the
     * menu.
     */
    public interface MenuList {
        void fill(View v, ContextMenu menu);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeLin:
                SetVisualTabs(0);
                SetCurentFragment(0, 0, false, 0, null);
                break;
            case R.id.friendLin:
                SetVisualTabs(1);
                SetCurentFragment(1, 0, false, 0, null);
                break;
            case R.id.messLin:
                resetMissingMessages();
                SetVisualTabs(2);
                SetCurentFragment(2, 0, false, 0, null);
                break;
            case R.id.discLin:
                SetVisualTabs(3);
                SetCurentFragment(3, 0, false, 0, null);
                break;
            case R.id.setLin:
                SetVisualTabs(4);
                SetCurentFragment(4, 0, false, 0, null);
                break;
        }
    }


    /**
     * popBackStack only queues popping every entry, so the count can still show the old stack
     * right after. popBackStackImmediate makes the manager run the pending work now, so the stack
     * is empty before the caller commits the next fragment.
     */
    public void DeleteAllFragmentsBackstack() {

        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            boolean done = getSupportFragmentManager().popBackStackImmediate();
            Log.e("Fragment", "fragment count is " + getSupportFragmentManager().getBackStackEntryCount() + " / " + done);
        }
        Log.e("Fragment", "fragment count is " + getSupportFragmentManager().getBackStackEntryCount());


    }

    @Override
    public void RemoveFrend(String userId) {
        Bundle b = new Bundle();
        b.putString("id", user.getId());
        b.putString("friendId", userId);
        getLoaderManager().restartLoader(frendsRemId, b, this);
        fDataSorce.open();
        fDataSorce.RemoveFriend(userId);
        fDataSorce.close();
        FriendsFragment mSomeFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag(new FriendsFragment().getClass().getSimpleName());
        if (mSomeFragment != null) {
            mSomeFragment.UpdateFrendsList();
        }

    }

    /**
     * Returns the in-memory list. The database read is used only when the field is null.
     */
    public List<Friend> getMyFriend() {
        List<Friend> list;
        if (myFriend == null) {
            fDataSorce.open();
            list = fDataSorce.getAllFreinds();
            fDataSorce.close();
        } else {
            list = myFriend;
        }
        return list;
    }

    /**
     * The flag is "0" when the friend has a picture and "1" when not, the same convention used for
     * the user in addUserToDB. The friend is then appended to the in-memory list.
     */
    public void setMyFriend(Friend fr) {
        fDataSorce.open();
        fDataSorce.insertFriend(fr, fr.getPictureAvatar() != null ? "0" : "1", String.valueOf(fr.getFbFriend()));
        fDataSorce.close();
        myFriend.add(fr);
    }



    /**
     * Deletes only the rows of friends held in memory, then empties the list. The friends loader
     * calls this before inserting the fresh server list.
     */
    public void cleanMyFriend() {
        fDataSorce.open();
        for (Friend fr : myFriend) {
            fDataSorce.RemoveFriend(fr.getId());
        }
        fDataSorce.close();
        myFriend.clear();
    }

    @Override
    public void SendMessageToUser(String userId, String name) {
        Bundle b = new Bundle();

        b.putString("userId", userId);
        b.putString("frendName", name);
        SetCurentFragment(6, 1, true, 0, b);
    }

    /**
     * Returns null when both the GPS and network providers are off. An exception while checking a
     * provider counts as off. Otherwise it returns longitude first: latitude 50.45 and longitude
     * 30.52 give "30.52,50.45". Before any fix the result is "0.0,0.0".
     */
    public String getCoordinates() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {
            return null;
        } else {
            return currentLongitude + "," + currentLatitude;
        }
    }


    //settings
    public String[] getGenderArray() {
        return genderArray;
    }

    public String[] getOrganizationArray() {
        return organizationArray;
    }

    public String[] getReligionArray() {
        return religionArray;
    }

    public void setSettingsLogic(Boolean val) {
        this.settingsLogicEnable = val;
    }

    public void resetMissingMessages() {
        // The counter is static, so writing it through this also resets it for any other instance
        // of this activity.
        this.messageCount = 0;
        count_messsagesTab.setVisibility(View.GONE);
    }

    //дублирование /получение состояния для выключения включения матчинга видео
    public boolean getSettingsLogic() {
        return this.settingsLogicEnable;
    }

    /**
     * Restarting drops any request already running. The response replaces matchingVideos in
     * onLoadFinished.
     */
    public void StartFindMatchingVideos() {
        getLoaderManager().restartLoader(videoProfilesId, null, MainActivity.this);
    }

    public int getMatchingVideo() {
        return matchingVideos.size();
    }

    /**
     * Steps through the list in a loop, and returns null when it is empty. With three users, calls
     * return users 0, 1 and 2. The next call finds videoCount 3 at or past the size, resets it to
     * 0, returns user 0, and leaves videoCount at 1.
     */
    public User getmatchingVideos() {
        User matchingUser = null;
        if (matchingVideos != null && !matchingVideos.isEmpty()) {
            if (matchingVideos.size() <= videoCount) {
                videoCount = 0;
            }
            matchingUser = matchingVideos.get(videoCount);
            videoCount++;
        }
        return matchingUser;
    }

    /**
     * Dims every tab to half opacity, then shows only the matching one in full: 0 home, 1 friends,
     * 2 messages, 3 discovery, 4 settings. Any other index leaves all five dimmed.
     */
    private void SetVisualTabs(int index) {
        homeIm.setAlpha(0.5f);
        setIm.setAlpha(0.5f);
        discIm.setAlpha(0.5f);
        messIm.setAlpha(0.5f);
        friendIm.setAlpha(0.5f);

        homeTv.setAlpha(0.5f);
        setTv.setAlpha(0.5f);
        discTv.setAlpha(0.5f);
        messTv.setAlpha(0.5f);
        friendTv.setAlpha(0.5f);
        switch (index) {
            case 0: {
                homeIm.setAlpha(1.f);
                homeTv.setAlpha(1.f);
            }
            break;
            case 1: {
                friendIm.setAlpha(1.f);
                friendTv.setAlpha(1.f);
            }
            break;
            case 2: {
                messIm.setAlpha(1.f);
                messTv.setAlpha(1.f);
            }
            break;
            case 3: {
                discIm.setAlpha(1.f);
                discTv.setAlpha(1.f);
            }

            break;
            case 4: {
                setIm.setAlpha(1.f);
                setTv.setAlpha(1.f);
            }
            break;

        }

    }

    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle bundle) {

        Loader<HashMap<String, String>> loader = null;
        if (!Utils.isInternetAvaliable(getApplicationContext())) {
            AlertDialogCastom aa = new AlertDialogCastom(this, getString(R.string.networkEror), getString(R.string.networkErrorText));
            aa.show();
            return loader;
        }
        if (AccessToken.getCurrentAccessToken() == null) {
            return loader;
        }
        HashMap<String, String> send = new HashMap<String, String>();
        Log.e(LOG, "starting send to " + id + " with data : " + bundle);
        switch (id) {

            case getFrendsId:

                Log.e("FRIENDS", "frends start loading main Loader ");
                // The friends request takes the token as a constructor argument, not in a
                // parameter map.
                GETFrendsAc fg = new GETFrendsAc(getApplication(), Constants.frendsGet, AccessToken.getCurrentAccessToken().getToken());
                fg.forceLoad();
                loader = fg;
                break;
            case dataGenderId:
                // The three option lists are fetched without a token or parameters.
                GETAsyncLoaderNS loaderTaskG = new GETAsyncLoaderNS(
                        getApplicationContext(), Constants.dataGenders, null);
                loaderTaskG.forceLoad();
                loader = loaderTaskG;
                break;
            case dataOrganizationId:
                GETAsyncLoaderNS loaderTaskO = new GETAsyncLoaderNS(
                        getApplicationContext(), Constants.dataOrganizaions, null);
                loaderTaskO.forceLoad();
                loader = loaderTaskO;
                break;
            case dataReligionId:
                GETAsyncLoaderNS loaderTaskR = new GETAsyncLoaderNS(
                        getApplicationContext(), Constants.dataReligion, null);
                loaderTaskR.forceLoad();
                loader = loaderTaskR;
                break;
            case getUserInfoId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                GETAsyncLoaderNS loaderTaskInf = new GETAsyncLoaderNS(
                        this, Constants.getUserInfo, send);
                loaderTaskInf.forceLoad();
                loader = loaderTaskInf;
                break;
            case filterGetId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                GETAsyncLoaderNS loaderTasks = new GETAsyncLoaderNS(
                        getApplicationContext(), Constants.filterGet, send);
                loaderTasks.forceLoad();
                loader = loaderTasks;
                break;
            case setOnlineId:
                // Marks the user online. onResume sends this on every resume.
                send.put("online", "1");
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                POSTAsyncLoaderNS loaderTaskPostNs = new POSTAsyncLoaderNS(getApplicationContext(), Constants.setOnline, send);
                loaderTaskPostNs.forceLoad();
                loader = loaderTaskPostNs;
                break;

            case filterSetId:
                // The body comes from Filters for the given type and the saved filter row. When
                // that returns null, the empty map is kept, so only the token is sent. This case
                // needs the bundle from sendFilterData.
                if (filters.getSendedFilter(bundle.getInt("sendedType"), getFilterBase()) != null) {
                    send = filters.getSendedFilter(bundle.getInt("sendedType"), getFilterBase());
                }
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                POSTAsyncLoaderNS loaderTaskPost = new POSTAsyncLoaderNS(getApplicationContext(), Constants.filterSet, send);
                if (send != null)
                    loaderTaskPost.forceLoad();

                loader = loaderTaskPost;
                break;
            case videoProfilesId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                Map<String, String> mFilters = null;
                String stringFilter = null;
                // Only the keys of the matching filters go into the query, as repeated filters[]
                // parameters. For example, keys school and work give
                // "filters[]=school&filters[]=work". HashMap order decides their order.
                if (getMatchingFilters() != null) {
                    if (getMatchingFilters() == null) {
                        mFilters = new HashMap<>();
                    } else {
                        mFilters = getMatchingFilters();
                    }

                    if (mFilters != null && mFilters.size() > 0) {
                        Iterator<Map.Entry<String, String>> it = mFilters.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = it.next();
                            if (stringFilter == null) {
                                stringFilter = "filters[]="+pair.getKey().toString();
                            } else {
                                stringFilter = stringFilter + "&filters[]="+pair.getKey().toString();
                            }
                            send.put("filters[]",pair.getKey().toString());
                            it.remove(); // avoids a ConcurrentModificationException
                        }
                    }
                }
                String make_url;
                // With no filters, the URL carries only the access token. Otherwise the filter
                // string is appended after an ampersand.
                if (stringFilter == null) {
                    make_url = Constants.videoProfiles + "?access_token=" + AccessToken.getCurrentAccessToken().getToken();
                } else {
                    make_url = Constants.videoProfiles + "?access_token=" + AccessToken.getCurrentAccessToken().getToken()+"&"+stringFilter;
                }

                Log.e(LOG, "starting matching with filters : " + stringFilter);
                GETAsyncLoaderStringNS ns = new GETAsyncLoaderStringNS(getApplicationContext(), make_url, null);
                ns.forceLoad();
                loader = ns;
                break;
            case removeAvatarId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                DELETEAsyncLoaderNS delLoad = new DELETEAsyncLoaderNS(getApplicationContext(), Constants.setAvatar, send);
                delLoad.forceLoad();
                loader = delLoad;
                break;
            case subscribeOnPush:
                // The body is a JSON object with the user id, the platform "android" and the push
                // token from the bundle. The user is read from the database first if it is not
                // loaded yet.
                String mytoken = bundle.getString(QuickstartPreferences.TOKENGCM);
                JSONObject jObj = new JSONObject();
                try {
                    if (user == null) {
                        user = getUser_2();
                    }
                    jObj.put("user", user.getId());
                    jObj.put("type", "android");
                    jObj.put("token", mytoken);
                    Log.e("SUBSCRIBE send ", "data: " + Constants.subscribePost);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SubscribeToPush loaderTaskPostSubscribe = new SubscribeToPush(
                        getApplicationContext(), Constants.subscribePost, jObj);

                loaderTaskPostSubscribe.forceLoad();
                loader = loaderTaskPostSubscribe;
                break;
            case frendsRemId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                // The friend's id comes from the bundle built in RemoveFrend.
                send.put("friendId", bundle.get("friendId").toString());
                DELETEAsyncLoaderNS loaderTask = new DELETEAsyncLoaderNS(
                        this, Constants.frendsRem, send);

                loaderTask.forceLoad();
                loader = loaderTask;
                break;
            case removeId:
                // Asks the server to remove the conference session. onOperationChange starts this
                // after a failed call join.
                RemoveOpenTokSessionAsyncLoaderNS loaderTaskRem = new RemoveOpenTokSessionAsyncLoaderNS(this, Constants.sessionRemove, AccessToken.getCurrentAccessToken().getToken());

                loaderTaskRem.forceLoad();
                loader = loaderTaskRem;
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        Iterator it;
        switch (loader.getId()) {
            case videoProfilesId:
                if (data != null) {
                    Log.e(LOG, "onLoadFinished videoProfilesId  data : " + data);
                    // The list is cleared before the code is checked, so a failed response leaves
                    // no matching videos.
                    matchingVideos.clear();
                    if (data.get("code") != null && data.get("code").equals("200")) {

                        try {
                            // Each entry needs id, name, gender, birthday, video, age and likes,
                            // and picture is optional. A missing required field throws, which
                            // stops the loop; users parsed before that stay in the list.
                            JSONArray jsArray = new JSONArray(data.get("lines"));
                            for (int i = 0; i < jsArray.length(); i++) {
                                User thisUser = new User();
                                JSONObject obj = jsArray.getJSONObject(i);
                                thisUser.setId(obj.get("id").toString());
                                thisUser.setName(obj.get("name").toString());
                                thisUser.setGender(obj.get("gender").toString());
                                thisUser.setBirthday(obj.get("birthday").toString());
                                if (obj.has("picture")) {
                                    thisUser.setPictureAvatar(obj.get("picture").toString());
                                }
                                thisUser.setVideo(obj.get("video").toString());
                                thisUser.setAge(obj.get("age").toString());
                                //matching filters
                                if (obj.has("user_filters")) {
                                    JSONObject userFilters = new JSONObject(obj.get("user_filters").toString());
                                    Iterator<String> iter = userFilters.keys();
                                    String myFilterValue = "";
                                    // With no saved row, the value stays empty, and no key
                                    // matches. getFilterType gives null for types it does not
                                    // list, which matches no key either.
                                    if (getFilterBase() != null) {
                                        myFilterValue = getFilterType(getFilterBase());
                                    }
                                    while (iter.hasNext()) {
                                        String key = iter.next();
                                        Object value = userFilters.get(key);
                                        if (key.equals(myFilterValue)) {
                                            thisUser.setFiltersMatchingVideo(value.toString());
                                        } else if (thisUser.getFiltersMatchingVideo() == null) {
                                            if ((key.equals("organization") || key.equals("religion") || key.equals("work") || key.equals("school"))) {
                                                if (!value.toString().equals("any school") && !value.toString().equals("any work") && !value.toString().equals("0")) {
                                                    thisUser.setFiltersMatchingVideo(value.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                                thisUser.setLikes(obj.get("likes").toString());
                                if (thisUser != null) {
                                    Log.e("MATCH", "name " + thisUser.getId() + " / " + thisUser.getName() + " / " + thisUser.getVideo());
                                    matchingVideos.add(thisUser);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.e("MATCH", "videos are loaded " + matchingVideos.size());
                    } else {
                        Log.e("MATCH", "videos are NOT loaded ");
                    }
                }

                break;
            case subscribeOnPush:
                Log.e("SUBSCRIBE unswer", "data: " + data);
                break;
            case dataReligionId:
                if (data != null) {
                    // Every value except the "code" entry becomes an option, in HashMap order.
                    // iterator remove empties the result map as it goes.
                    religions = new ArrayList<String>();
                    it = data.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        if (!pair.getKey().equals("code"))
                            religions.add(pair.getValue().toString());
                        it.remove(); // avoids a ConcurrentModificationException
                    }
                    if (religions != null) {
                        religionArray = religions.toArray(new String[religions.size()]);
                    }
                }
                break;
            case dataOrganizationId:
                if (data != null) {
                    organizations = new ArrayList<String>();
                    it = data.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();

                        if (!pair.getKey().equals("code"))
                            organizations.add(pair.getValue().toString());
                        it.remove(); // avoids a ConcurrentModificationException
                    }
                    if (organizations != null) {
                        organizationArray = organizations.toArray(new String[organizations.size()]);
                    }
                }
                break;
            case dataGenderId:
                if (data != null) {
                    // Only "Male" and "Female" are kept. For example, values Male, Other and
                    // Female give a two-item array.
                    genders = new ArrayList<String>();
                    it = data.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        if (!pair.getKey().equals("code"))
                            if (pair.getValue().equals("Male") || pair.getValue().equals("Female")) {
                                genders.add(pair.getValue().toString());
                            }
                        it.remove(); // avoids a ConcurrentModificationException
                    }
                    if (genders != null) {
                        genderArray = genders.toArray(new String[genders.size()]);
                    }
                }
                break;
            case getFrendsId:
                Log.e("FRIENDS", "frends end loading main Loader ");
                if (data != null) {
                    // The friends held in memory are deleted from the database first, so the
                    // response fully replaces them.
                    cleanMyFriend();
                    Iterator<Map.Entry<String, String>> iteratorfGetFrend = data.entrySet().iterator();
                    while (iteratorfGetFrend.hasNext()) {
                        Map.Entry pair = iteratorfGetFrend.next();
                        try {
                            if (!pair.getKey().equals("code")) {

                                // Each non-code entry is a JSON object whose every key holds an
                                // array of friend objects. Each friend is saved through
                                // setMyFriend. A JSON error stops only the current entry, and
                                // friends already saved stay.
                                JSONObject objct = new JSONObject(pair.getValue().toString());

                                Iterator<String> iter = objct.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    JSONArray value = objct.getJSONArray(key);

                                    for (int i = 0; i < value.length(); i++) {
                                        JSONObject obj = value.getJSONObject(i);
                                        Log.e(LOG, "getFrendsId " + obj.get("name").toString() + " / " + obj.get("gender").toString() + "  / " + obj.get("id").toString());


                                        Friend f = new Friend();
                                        f.setName(obj.get("name").toString());
                                        f.setGender(obj.get("gender").toString());
                                        f.setId(obj.get("id").toString());
                                        f.setFbFriend((Boolean) obj.get("fbFriend"));
                                        // The online field is compared as text, so only "1" counts
                                        // as online.
                                        if (obj.get("online").toString().equals("1")) {
                                            f.setOnline(true);
                                        } else {
                                            f.setOnline(false);
                                        }
                                        f.setCountry(obj.getString("country"));
                                        if (obj.has("picture")) {
                                            f.setPictureAvatar(obj.getString("picture"));
                                        }
                                        f.setBirthday(obj.get("birthday").toString());
                                        Filters filters = new Filters();
                                        if (obj.has("school")) {
                                            filters.setSchool(obj.get("school").toString());
                                        }
                                        if (obj.has("organization")) {
                                            filters.setOrganization(obj.get("organization").toString());
                                        }
                                        if (obj.has("work")) {
                                            filters.setWork(obj.get("work").toString());
                                        }
                                        if (obj.has("religion")) {
                                            filters.setReligion(obj.get("religion").toString());
                                        }
                                        f.setfilters(filters);
                                        setMyFriend(f);
                                    }
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                    FriendsFragment mSomeFragment = (FriendsFragment) getSupportFragmentManager().findFragmentByTag(new FriendsFragment().getClass().getSimpleName());
                    // The list is refreshed only when the friends fragment is visible. A hidden
                    // one reads the new data when it next loads.
                    if (mSomeFragment != null && mSomeFragment.isVisible()) {
                        mSomeFragment.UpdateFrendsList();
                    }

                }
                break;
            case filterGetId:
                if (data != null) {
                    Iterator<Map.Entry<String, String>> iteratorfGet = data.entrySet().iterator();
                    while (iteratorfGet.hasNext()) {
                        Map.Entry pair = iteratorfGet.next();
                        // Only the "parameters" entry is used. Its JSON fills the shared filters
                        // object, while the saved row gets school, work, religion and organization
                        // only where those fields are still empty, so values already saved on the
                        // device are kept.
                        if (pair.getKey().equals("parameters")) {
                            try {
                                JSONObject obj = new JSONObject(pair.getValue().toString());
                                Filters f = filters;
                                FilterBase fb = getFilterBase();
                                if (fb == null)
                                    fb = new FilterBase();
                                fb.setUserId(user.getId());

                                Iterator<String> iter = obj.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();

                                    // Each test is in effect an exact key match, since a string
                                    // that equals the key also contains it. location,
                                    // location_range and location_state all write the same field,
                                    // so whichever comes last in iteration wins.
                                    if (key.contains("school") && key.equals("school")) {
                                        f.setSchool((String) obj.get(key));
                                        if (fb.getSchool() == null)
                                            fb.setSchool((String) obj.get(key));
                                    } else if (key.contains("work") && key.equals("work")) {
                                        f.setWork((String) obj.get(key));
                                        if (fb.getWork() == null)
                                            fb.setWork((String) obj.get(key));
                                    } else if (key.contains("religion") && key.equals("religion")) {
                                        f.setReligion((String) obj.get(key));
                                        if (fb.getReligion() == null)
                                            fb.setReligion((String) obj.get(key));
                                    } else if (key.contains("organization") && key.equals("organization")) {
                                        f.setOrganization((String) obj.get(key));
                                        if (fb.getOrganization() == null)
                                            fb.setOrganization((String) obj.get(key));
                                    } else if (key.contains("age") && key.equals("age")) {
                                        f.setAge((String) obj.get(key));
                                    } else if (key.contains("location") && key.equals("location")) {
                                        f.setLocation((String) obj.get(key));
                                    } else if (key.contains("location_range") && key.equals("location_range")) {
                                        f.setLocation((String) obj.get(key));
                                    } else if (key.contains("location_state") && key.equals("location_state")) {
                                        f.setLocation((String) obj.get(key));
                                    } else if (key.contains("gender") && key.equals("gender")) {
                                        f.setGender((String) obj.get(key));
                                    }
                                }
                                // f is the same object as filters, so this assignment keeps the
                                // same reference.
                                filters = f;
                                FiltersDataSource filterDS = new FiltersDataSource(this);
                                filterDS.open();
                                filterDS.addUpdateFilters(fb);
                                filterDS.close();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;

            case getUserInfoId:
                // Copies known keys onto the static user and ignores the others, so user must
                // already be set. "parameters" and "friends" are skipped. The result is saved with
                // flag "0" when the user has a picture and "1" when not.
                if (data != null) {
                    Log.e("NEW", "LIKES" + data.toString());
                    Iterator<Map.Entry<String, String>> iteratorfGetInfo = data.entrySet().iterator();
                    while (iteratorfGetInfo.hasNext()) {
                        Map.Entry pair = iteratorfGetInfo.next();

                        if (pair.getKey().equals("picture")) {
                            Log.e("PICTURE", pair.getValue().toString());
                            user.setPictureAvatar(pair.getValue().toString());
                        } else if (pair.getKey().equals("likes")) {
                            user.setLikes(pair.getValue().toString());
                        } else if (pair.getKey().equals("parameters")) {
                            // parameters are not handled here
                        } else if (pair.getKey().equals("gender")) {
                            user.setGender(pair.getValue().toString());

                        } else if (pair.getKey().equals("birthday")) {
                            user.setBirthday(pair.getValue().toString());
                        } else if (pair.getKey().equals("age")) {
                            user.setAge(pair.getValue().toString());
                        } else if (pair.getKey().equals("country")) {
                            user.setCountry(pair.getValue().toString());
                        } else if (pair.getKey().equals("location")) {
                            user.setLocation(pair.getValue().toString());
                        } else if (pair.getKey().equals("id")) {
                            user.setId(pair.getValue().toString());

                        } else if (pair.getKey().equals("name")) {
                            user.setName(pair.getValue().toString());

                        } else if (pair.getKey().equals("friends")) {
                            continue;
                        } else if (pair.getKey().equals("auto_add_friends")) {

                            user.setAuto_add_friends(pair.getValue().toString());

                        } else if (pair.getKey().equals("video")) {
                            user.setVideo(pair.getValue().toString());

                        }
                    }

                    if (user != null) {
                        uDataSorce.open();
                        uDataSorce.addUserToDB(user, user.getPictureAvatar() != null ? "0" : "1");
                        uDataSorce.close();
                    }
                }
                break;
        }

    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }


    /**
     * Maps a stored filter type to the key used in server filter data: 1 and 9 give school, 2 and
     * 8 give work, 3 gives religion, 4 gives organization, and any other type gives null.
     */
    public String getFilterType(FilterBase filterBase) {
        String filter = null;
        switch (filterBase.getType()) {
            case 1://school
                filter = "school";
                break;
            case 2://work
                filter = "work";
                break;
            case 3://religion
                filter = "religion";
                break;
            case 4://organization
                filter = "organization";
                break;
            case 9://school
                filter = "school";
                break;
            case 8://work
                filter = "work";
                break;
        }
        return filter;
    }


    /**
     * Builds the same filters[] query fragment as the videoProfilesId case, for example
     * "filters[]=school", and returns null when there are no matching filters. Each pair is also
     * printed to standard output.
     */
    public String getFilter() {
        Map<String, String> filters = getMatchingFilters();
        String stringFilter = null;
        if (filters != null && filters.size() > 0) {
            Iterator it = filters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                System.out.println(pair.getKey() + " = " + pair.getValue());
                if (stringFilter == null) {
                    stringFilter = "filters[]=" + pair.getKey().toString();
                } else {
                    stringFilter = stringFilter + "&filters[]=" + pair.getKey().toString();
                }
                it.remove(); // avoids a ConcurrentModificationException
            }
        }
        return stringFilter;
    }

    @Override
    public void onConnected(Bundle bundle) {


        Location location = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        if (location == null) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        } else {
            //If everything went fine lets get latitude and longitude
            currentLatitude = location.getLatitude();
            currentLongitude = location.getLongitude();

        }
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {

                e.printStackTrace();
            }
        } else {
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }

    @Override
    public void onOperationChange(ooVooSdkApp.Operation state) {
        try {
            LoadingConferanceFragment loadingConferanceFragment;
            Bundle b;
            boolean cr;
            switch (state) {
                case Authorized:
                    // The login call passes the user id as both of its arguments and needs user to
                    // be set.
                    Log.e(LOG, "onOperationChange Authorized");
                    //make login
                    app.login(user.getId(), user.getId());


                    break;

                case LoggedIn:
                    Log.e(LOG, " 3 . onOperationChange LoggedIn");
                    break;
                case AVChatJoined:
                    Log.e(LOG, " 7 .  onOperationChange AVChatJoined");
                    loadingConferanceFragment = (LoadingConferanceFragment) getSupportFragmentManager().findFragmentByTag(new LoadingConferanceFragment().getClass().getSimpleName());
                    if (loadingConferanceFragment != null) {
                        b = new Bundle();
                        // The creator flag always goes to the preview, and the session id is added
                        // only when this side created the conference.
                        cr = loadingConferanceFragment.getCreator();
                        b.putBoolean("creator", cr);
                        if (cr) {
                            b.putString("sessionId", loadingConferanceFragment.getConferanceId());
                        }
                        // Index 12 is the preview, which SetCurentFragment shows without
                        // animations and without the tab bar.
                        SetCurentFragment(12, 0, false, 0, b);

                    }
                    break;
                case Error:
                    // forOperation tells which step failed. Only a failed call join leads to
                    // cleanup and navigation; the other errors are only logged.
                    switch (state.forOperation()) {
                        case Authorized:
                            Log.e(LOG, "onOperationChange AuthorizedError " + state.forOperation());
                            break;
                        case LoggedIn:
                            Log.e(LOG, "onOperationChange LoggedInError " + state.forOperation());
                            break;
                        case AVChatJoined:

                            Log.e(LOG, " onOperationChange AVChatJoined Error " + state.forOperation());
                            app.onEndOfCall();
                            app.sendEndOfCall();
                            Log.e(LOG, "EndCall error");
                            // Removes the conference session on the server through the removeId
                            // loader before discovery is shown again.
                            getLoaderManager().restartLoader(removeId, null, this);
                            SetCurentFragment(3, 0, false, 0, null);
                            ShowTabs();
                            break;
                        default:
                            return;
                    }
                    break;
                case Processing:
                    Log.e(LOG, "onOperationChange Processing " + state.getDescription());
                    // Tells the SDK application that processing has started, with the state's
                    // description logged first.
                    app.onProcessingStarted();
                    break;
                case AVChatRoom:
                    Log.e(LOG, "onOperationChange AVChatRoom");
                    loadingConferanceFragment = (LoadingConferanceFragment) getSupportFragmentManager().findFragmentByTag(new LoadingConferanceFragment().getClass().getSimpleName());
                    if (loadingConferanceFragment != null) {
                        loadingConferanceFragment.setloginedState(true);
                        loadingConferanceFragment.SendMathching();
                    }
                    break;
                case AVChatCall:
                    Log.e(LOG, "onOperationChange AVChatCall");
                    break;
                case PushNotification:
                    Log.e(LOG, "onOperationChange PushNotification");
                    break;
                case AVChatDisconnected:
                    Log.e(LOG, "onOperationChange AVChatDisconnected");
                    return;
                default:
                    return;
            }
            //clening
            System.gc();
            // Together with the System.gc call above, asks for a collection after each handled
            // state. AVChatDisconnected, the default case and errors for operations not listed
            // return before reaching it.
            Runtime.getRuntime().gc();
        } catch (Exception err) {
            err.printStackTrace();
        }

    }
}
