/*
 * Shows a splash screen that starts crash reporting and the Facebook SDK, sizes two images to the
 * screen, and starts three loaders that fetch gender, religion and organization lists. The first
 * resume runs StartInit, which checks connectivity and the current Facebook access token. Without
 * a token it opens LoginActivity after two seconds. With a token it chains a basic-profile Graph
 * request, a work-and-education request, the authorize loader and, three seconds later, the
 * user-info loader, whose result picks LoginActivity or MainActivity. The shared User, the three
 * lists and invited_friends are filled along that path, and OpenActivity packs them into the
 * Intent before finishing.
 */
package com.bravivel.instabang;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.GETAsyncLoaderNS;
import com.bravivel.instabang.tasks.POSTAsyncLoaderNS;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.Utils;
import com.bravivel.instabang.utils.ovoo.ooVooSdkApp;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader results arrive as string maps. Loader ids and endpoint values come from Constants and are
 * used unqualified in the switch statements.
 */
public class SplashActivity extends Activity implements LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants {

    /**
     * LoginManager callbacks fire only because onActivityResult forwards results to this manager.
     */
    public CallbackManager callbackManager;
    /**
     * Guard for StartInit: set true on entry and reset to false only in the delayed retry after
     * the network-error dialog is dismissed, so later resumes do nothing.
     */
    boolean androidBug;
    /**
     * Filled step by step: Graph profile fields first, then the authorize response, then the
     * user-info response, each overwriting earlier values for the same field; sent as the "datan"
     * extra.
     */
    User user = new User();
    ProgressBar splashProgress;

    Timer timer;
    /**
     * Stays false unless the authorize response carries "1", and validateActivity then sends the
     * user to LoginActivity.
     */
    boolean invited_friends = false;

    /**
     * Each list stays null until its loader delivers a non-null map, and OpenActivity passes
     * whatever is present at that moment, null included.
     */
    private List<String> religions = null;
    private List<String> organizations = null;
    private List<String> genders = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Crash reporting
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        timer = new Timer();
        // The SDK is initialized before the app-link lookups and LoginManager calls below, which
        // rely on it.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // A target URL from the inbound intent is only logged; when there is none, deferred link
        // data is fetched asynchronously and also only logged.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
            Log.e("Activity", "App Link Target URL: " + targetUrl.toString());
        } else {
            // Make a GET API call to obtain parameters specific to the deferredAppLink contained in the short URL
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            Log.e("Activity", "appLinkData" + appLinkData);
                        }
                    });
        }


        //FACEBOOK
        callbackManager = CallbackManager.Factory.create();
        // Ties facebookCallBack to callbackManager, so login results reach it through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallBack);

        //FONTS
        ImageView cote = (ImageView) findViewById(R.id.cote);
        ImageView imageView3 = (ImageView) findViewById(R.id.imageView3);
        TextView title = (TextView) findViewById(R.id.titleSplash);
        TextView slogan = (TextView) findViewById(R.id.sloganSplash);

        title.setTypeface(DialogsHelper.getRegular(this));
        slogan.setTypeface(DialogsHelper.getRegular(this));


        //Display INIT
        //SIZE
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Example: a 1080 px wide screen gives 1080 / 2.5 = 432.0, cast to 432 px; the width gets
        // the same value further down, so the image is square.
        cote.getLayoutParams().height = (int) (width / 2.5);

        //SPHERE MARGIN
        if ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
                || ((getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {

            imageView3.setTranslationY(size.y / 8);

        } else {

            imageView3.setTranslationY((float) (width / 2.5));
        }
        cote.getLayoutParams().width = (int) (width / 2.5);

        splashProgress = (ProgressBar) findViewById(R.id.splashProgress);

        /* для получения списка для регистрации*/
        getLoaderManager().initLoader(dataReligionId, null, this);  /*для получения списка религий для регистрации*/
        getLoaderManager().restartLoader(dataOrganizationId, null, this);    /*для получения списка работы и образования для именения данных о себе*/
        getLoaderManager().restartLoader(dataGenderId, null, this);  /*для получения списка полов*/



        //LINK

        Intent intent = getIntent();
        // The intent's action and data are only logged here.
        String action = intent.getAction();
        Uri data = intent.getData();
        Log.e("LINKA", "link is " + data + action);

    }

    @Override
    protected void onResume() {
        super.onResume();

        /*for install application*/
        AppEventsLogger.activateApp(this);

/*FACEBOOK*/
        StartInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //FACEBOOK
        /*for install application*/
        AppEventsLogger.deactivateApp(this);
    }

    //FACEBOOK
    private void StartInit() {
        if (!androidBug) {
            androidBug = true;
            // Without connectivity a dialog is shown; on API 17 and above, dismissing it schedules
            // a retry two seconds later that restarts the three list loaders, clears the guard and
            // calls StartInit again. Below API 17 no listener is attached, so dismissing does not
            // retry.
            if (Utils.isInternetAvaliable(getApplicationContext())) {

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // With no token, the still-empty user goes to LoginActivity after two seconds; its
                // id is null, so OpenActivity skips the application hook.
                if (accessToken != null) {
                    GetUserData();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OpenActivity(user, LoginActivity.class);
                        }
                    }, 2000);
                }
            } else {
                AlertDialogCastom aa = new AlertDialogCastom(SplashActivity.this, getString(R.string.networkEror), getString(R.string.networkErrorText));
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    aa.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getLoaderManager().restartLoader(dataReligionId, null, SplashActivity.this);  /*для получения списка религий для регистрации*/
                                    getLoaderManager().restartLoader(dataOrganizationId, null, SplashActivity.this);    /*для получения списка работы и образования для именения данных о себе*/
                                    getLoaderManager().restartLoader(dataGenderId, null, SplashActivity.this);  /*для получения списка полов*/
                                    androidBug = false;
                                    StartInit();
                                }
                            }, 2000);
                        }
                    });
                }
                aa.show();
            }
        }
    }

                    /**
                     * Builds two me-requests but executes only requestUser directly; its callback
                     * fills basic fields and then executes getUserWorkEducation, whose callback
                     * starts the authorize loader. A basic-profile error ends in LoginActivity
                     * instead, so authorization runs only after the first request succeeds.
                     */
                    private void GetUserData() {

                GraphRequest getUserWorkEducation = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.e("NEW", "requestUser3 getError: " + response.getError());
                                Log.e("NEW", "requestUser3 responce: " + response.toString());

                                JSONObject jWork_name;
                                if (response.getError() == null) {
                                    try {

                                        // Every work entry with an employer overwrites the work
                                        // name, so the last one wins: employers A then B leave B,
                                        // and an employer without a name leaves "".
                                        if (object.has("work")) {
                                            JSONArray jWork =  object.getJSONArray("work");

                                            for (int i = 0; i < jWork.length(); i++) {
                                                JSONObject work = jWork.getJSONObject(i);

                                                if (work.has("employer")) {
                                                    jWork_name = (JSONObject) work.get("employer");

                                                    user.setWorkName(jWork_name.has("name") ? (String) jWork_name.get("name") : "");
                                                }
                                            }
                                        }
                                        // Only entries whose type is "High School" are collected.
                                        // get("type") throws JSONException when the key is absent,
                                        // which ends parsing in the catch block; the authorize
                                        // loader still starts afterwards.
                                        if (object.has("education")) {
                                            JSONArray jEducation = object.getJSONArray("education");
                                            List<String> schoolName = new ArrayList<>();
                                            for (int i = 0; i < jEducation.length(); i++) {
                                                JSONObject jEducationL = jEducation.getJSONObject(i);

                                                 if (jEducationL.get("type").equals("High School")) {
                                                    if (jEducationL.has("school")) {
                                                        JSONObject school = (JSONObject) jEducationL.get("school");
                                                        schoolName.add(school.has("name") ? (String) school.get("name") : "");

                                                        Log.e("NEW", "high school is: " + school.get("name"));
                                                    }
                                                }

                                            }
                                            // With two high-school entries X then Y, X is kept;
                                            // with none, the school name is left unchanged.
                                            if (schoolName.size() > 0) {
                                                user.setSchoolName(schoolName.get(0));
                                            }

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Authorization starts whether work and education were parsed,
                                    // partly parsed or returned a Graph error.
                                    SplashActivity.this.getLoaderManager().initLoader(authorizeId, null, SplashActivity.this);
                                } else {
                                    Log.e("NEW", "" + response.getError());
                                    SplashActivity.this.getLoaderManager().initLoader(authorizeId, null, SplashActivity.this);
                                }
                            }
                        });

                GraphRequest requestUser = GraphRequest.newMeRequest(
                        AccessToken.getCurrentAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                try {
                                    Log.e("NEW", "requestUser responce received");
                                    Log.e("NEW", "requestUser getError: " + response.getError());
                                    Log.e("NEW", "requestUser responce: " + response.toString());

                                    if (response.getError() == null) {
                                        // The token is read from the current AccessToken again,
                                        // not from the request.
                                        user.setFbAccessToken(AccessToken.getCurrentAccessToken().getToken());
                                        user.setFbId(object.has("id") ? (String) object.get("id") : "");
                                        user.setLocale(object.has("locale") ? (String) object.get("locale") : "");
                                        user.setLink(object.has("link") ? (String) object.get("link") : "");
                                        user.setGender(object.has("gender") ? (String) object.get("gender") : "");
                                        user.setBirthday(object.has("birthday") ? (String) object.get("birthday") : "");
                                        user.setEmail(object.has("email") ? (String) object.get("email") : "");
                                        // getString turns a numeric timezone into text, while the
                                        // other fields are cast directly to String.
                                        user.setTimezone(object.has("timezone") ? object.getString("timezone") : "");
                                        user.setUpdated_time(object.has("updated_time") ? (String) object.get("updated_time") : "");

                                        // The work-and-education request reuses its own parameter
                                        // bundle with only the fields replaced, and runs only
                                        // after the basic profile has been stored.
                                        Bundle params = getUserWorkEducation.getParameters();
                                        params.putString("fields", "work, education");
                                        getUserWorkEducation.setParameters(params);
                                        getUserWorkEducation.executeAsync();

                                    } else {
                                        // On a Graph error the user is shown the error and sent to
                                        // LoginActivity with whatever fields were already set.
                                        Toast.makeText(SplashActivity.this, "" + response.getError(), Toast.LENGTH_LONG).show();
                                        OpenActivity(user, LoginActivity.class);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                // These fields define the first request; requestUser is the only request started
                // directly here.
                Bundle params = new Bundle();
                params.putString("fields", "id,name,locale,link,gender,birthday,email,timezone,updated_time");
                requestUser.setParameters(params);
                requestUser.executeAsync();
            }
    /*FACEBOOK_new*/
/*обработчик получения ответа фейсбука onSuccess, onCancel, onError*/
    FacebookCallback<LoginResult> facebookCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.e("NEW", "activity onSuccess ");
            AccessToken.setCurrentAccessToken(loginResult.getAccessToken());

            Log.e("TOKEN", "" + loginResult.getAccessToken());
        }

        @Override
        public void onCancel() {
            Log.e("NEW", "activity onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            Toast.makeText(SplashActivity.this, "" + error, Toast.LENGTH_LONG).show();
            Log.e("NEW", "SplashActivity facebookCallBack onError " + error);
            error.printStackTrace();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, facebookCallBack would never be invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /* COMMON */
    /*LOADERS*/
    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {

        // Builds request parameters for the given id and force-loads the new loader so fetching
        // starts at once; an id not listed returns null.
        HashMap<String, String> send = new HashMap<>();
        AsyncTaskLoader loader = null;

        switch (id) {

                    case authorizeId:        /*для авторизации*/
                        send.put("type", "facebook");
                        // The authorize and user-info loaders read the current token; both are
                        // started only after GetUserData, which runs only when a token exists.
                        send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                        loader = new POSTAsyncLoaderNS(getApplicationContext(), Constants.authorize, send);
                        loader.forceLoad();
                        break;
                    case getUserInfoId:        /*для получения данных о себе*/
                        send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                        loader = new GETAsyncLoaderNS(this, Constants.getUserInfo, send);
                        loader.forceLoad();
                        break;
                    case dataGenderId:  /*для получения списка полов*/
                        loader = new GETAsyncLoaderNS(getApplicationContext(), Constants.dataGenders, null);
                        loader.forceLoad();
                        break;
                    case dataReligionId:  /*для получения списка религий для регистрации*/
                        loader = new GETAsyncLoaderNS(getApplicationContext(), Constants.dataReligion, null);
                        loader.forceLoad();
                        break;
                    case dataOrganizationId:  /*для получения списка работы и образования для именения данных о себе*/
                        loader = new GETAsyncLoaderNS(getApplicationContext(), Constants.dataOrganizaions, null);
                        loader.forceLoad();
                        break;

            }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {

        // Dispatches on the loader id, so each result lands in the branch matching the request
        // made in onCreateLoader.
        switch (loader.getId()) {
            case authorizeId:       /*для авторизации*/
                if (data != null) {
                    // Comparing with the literal first gives false rather than an exception when
                    // "success" is absent.
                    if ("true".equals(data.get("success"))) {

                        user.setApikey(data.get("apikey"));
                        user.setSecret((data.get("secret")));

                        user.setId(data.get("id"));
                        user.setPictureAvatar(data.get("picture"));
                        user.setFirstname(data.get("firstname"));
                        user.setName(data.get("name"));
                        user.setLocation(data.get("location"));
                        user.setCountry(data.get("country"));
                        user.setOnline(data.get("online"));

                        // True only when the key exists and its value is "1"; "0" or a missing key
                        // gives false.
                        invited_friends = data.containsKey("invited_friends") ? data.get("invited_friends").toString().equals("1") ? true : false : false;

                        // The firsttime flag is only logged and affects nothing else.
                        Log.e("NEW", (data.containsKey("firsttime") ? data.get("firsttime").toString().equals("1") : false)
                                + " invited_friends: " + invited_friends + String.valueOf(data.get("invited_friends")));

                        // The progress bar shows during the three-second pause before the
                        // user-info loader starts.
                        splashProgress.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SplashActivity.this.getLoaderManager().initLoader(getUserInfoId, null, SplashActivity.this);
                            }
                        }, 3000);
                    } else {
                        OpenActivity(user, LoginActivity.class);
                    }
                } else {
                    // A null result (no usable server response) shows an error dialog, hides
                    // progress and finishes the activity three seconds later.
                    AlertDialogCastom aa = new AlertDialogCastom(SplashActivity.this, "Server error", "There was a server error processing your request. Please try again later");
                    aa.show();
                    splashProgress.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SplashActivity.this.finish();
                        }
                    }, 3000);
                }
                break;
            case getUserInfoId:        /*для получения данных о себе*/
                if (data != null) {
                    // Known keys overwrite fields set earlier; "parameters" and "friends" are
                    // matched but ignored, and any unknown key is skipped. validateActivity then
                    // chooses the next screen.
                    Iterator iterator = data.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry pair = (Map.Entry) iterator.next();
                        if (pair.getKey().equals("picture")) {
                            user.setPictureAvatar(pair.getValue().toString());
                        } else if (pair.getKey().equals("likes")) {
                            user.setLikes(pair.getValue().toString());
                        } else if (pair.getKey().equals("parameters")) {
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
                        } else if (pair.getKey().equals("auto_add_friends")) {
                            user.setAuto_add_friends(pair.getValue().toString());
                        } else if (pair.getKey().equals("video")) {
                            user.setVideo(pair.getValue().toString());
                        }
                    }
                    validateActivity();
                } else {
                    AlertDialogCastom aa = new AlertDialogCastom(SplashActivity.this, "Server error", "There was a server error processing your request. Please try again later");
                    aa.show();
                    splashProgress.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SplashActivity.this.finish();
                        }
                    }, 3000);
                }
                break;
            case dataReligionId:  /*для получения списка религий для регистрации*/
                if (data != null) {
                    // Every entry except "code" becomes a list item in HashMap iteration order, so
                    // list order is not fixed. Removing through the iterator avoids
                    // ConcurrentModificationException and leaves the delivered map empty.
                    religions = new ArrayList<>();
                    Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> pair = iterator.next();
                        if (!pair.getKey().equals("code")) {
                            religions.add(pair.getValue().toString());
                        }
                        iterator.remove();
                    }
                }
                break;
            case dataOrganizationId:  /*для получения списка работы и образования для именения данных о себе*/
                if (data != null) {
                    // Built the same way as religions: every value except "code", in map iteration
                    // order, with the map emptied.
                    organizations = new ArrayList<>();
                    Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> pair = iterator.next();
                        if (!pair.getKey().equals("code")) {
                            organizations.add(pair.getValue().toString());
                        }
                        iterator.remove();
                    }
                }
                break;
            case dataGenderId:  /*для получения списка полов*/
                if (data != null) {
                    // Like the other lists, but only the values "Male" and "Female" are kept; any
                    // other value is dropped.
                    genders = new ArrayList<>();
                    Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> pair = iterator.next();
                        if (!pair.getKey().equals("code")) {
                            if (pair.getValue().equals("Male") || pair.getValue().equals("Female")) {
                                genders.add(pair.getValue().toString());
                            }
                        }
                        iterator.remove();
                    }

                }
                break;
        }
    }

    /**
     * Nothing is cleared here, so the lists keep their last values.
     */
    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {
    }

    /**
     * Shows progress and finishes the activity after three seconds.
     */
    private void Exit() {
        splashProgress.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.finish();
            }
        }, 3000);
    }
    /**
     * Branches only on invited_friends: false goes to LoginActivity, true to MainActivity.
     */
    private void validateActivity() {
        if (!invited_friends) {
            OpenActivity(user, LoginActivity.class);
        } else {
            OpenActivity(user, MainActivity.class);
        }
    }

    /*ooVoo login && setup*/
    private void ooVooAuth() {
        // The cast requires the application class to be ooVooSdkApp; otherwise it throws
        // ClassCastException.
        ooVooSdkApp app = (ooVooSdkApp) getApplication();

        //Registering to the ooVoo SDK
        app.onMainActivityCreated();
    }

    //OPEN ACTIVITY

    private void OpenActivity(User user, Class c) {

        // The application hook runs only for a user with a server-assigned id, which the authorize
        // or user-info response sets.
        if ((user != null) && (user.getId() != null)) {
            ooVooAuth();
        }
        Intent intent = new Intent(SplashActivity.this, c);
        // This putExtra overload compiles only if User is Serializable or Parcelable.
        intent.putExtra("datan", user);

        // The casts hold because these fields are only ever assigned ArrayList instances or left
        // null.
        intent.putStringArrayListExtra("gender", (ArrayList<String>) genders);
        intent.putStringArrayListExtra("religion", (ArrayList<String>) religions);
        intent.putStringArrayListExtra("org", (ArrayList<String>) organizations);
        intent.putExtra("invited_friends", invited_friends);

        startActivity(intent);
        // Finishing removes the splash screen from the back stack, so Back does not return to it.
        SplashActivity.this.finish();
    }

}
