/*
 * Runs a Facebook login, then a server authorization, then moves on to the next screen. onCreate
 * registers facebookCallBack and schedules MyTask, which shows the login button only when a
 * network is available. Tapping fbLayout starts the login, and onActivityResult forwards the
 * result to callbackManager. On success, GetUserData chains two Graph requests that fill the
 * shared user object, and the second request starts the authorize loader. onLoadFinished copies
 * the server reply into user, and OpenActivity picks the next screen from the invited_friends and
 * firsttime flags, at most once until onPause.
 */
package com.bravivel.instabang;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.POSTAsyncLoaderNS;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.utils.Utils;
import com.bravivel.instabang.utils.ovoo.ooVooSdkApp;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing Constants lets authorizeId, authorize, blue and blueDark be used without a prefix.
 */
public class LoginActivity  extends AppCompatActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants {
    private static final String TAG = "LoginActivity";
    public CallbackManager callbackManager;
    ProgressBar splashProgress;
    LinearLayout fbLayout;
    ImageView imageOval,cote;
    /**
     * Passed to logInWithReadPermissions when fbLayout is tapped.
     */
    final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends"
            , "user_birthday", "user_about_me", "user_education_history", "user_location", "user_hometown", "user_work_history", "email");
    /**
     * One instance fills up in steps: the profile request, the work/education request, then
     * onLoadFinished. It is then sent to the next activity under the extra "datan".
     */
    final User user = new User();
    /**
     * Runs MyTask on its own background thread, which is why MyTask moves its view work onto the
     * UI thread.
     */
    Timer timer;
    /**
     * One-shot network check. Views may only be touched on the UI thread, so the body is posted
     * with runOnUiThread.
     */
    private class MyTask extends  TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With a network, the cat image, the login button and its oval are shown.
                    // Without one, only an error dialog appears, and this task does not make the
                    // button visible.
                    if (Utils.isInternetAvaliable(getApplicationContext())){
                        cote.setImageResource(R.drawable.cat_crop);
                        fbLayout.setVisibility(View.VISIBLE);
                        imageOval.setVisibility(View.VISIBLE);
                    } else {
                        AlertDialogCastom aa = new AlertDialogCastom(LoginActivity.this, getString(R.string.networkEror), getString(R.string.networkErrorText));
                        aa.show();


                    }
                }
            });
        }}

    /**
     * Set from the authorize reply. It selects the target screen in OpenActivity and is also sent
     * as an extra.
     */
    boolean invited_friends=false;
    FacebookCallback<LoginResult> facebookCallBack = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Stored as the current token because GetUserData and onCreateLoader both read
            // AccessToken.getCurrentAccessToken().
            AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
            Log.e(TAG, "TOKEN"+loginResult.getAccessToken());
            GetUserData();
        }

        @Override
        public void onCancel() {
            Log.e(TAG, "activity onCancel");
        }

        @Override
        public void onError(FacebookException exception) {
            // The user stays on this screen after an error and can tap the button again.
            Toast.makeText(LoginActivity.this, "" + exception, Toast.LENGTH_LONG).show();
            Log.e(TAG, "activity onError " + exception);
            exception.printStackTrace();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        timer=new Timer();
        // Must run before the Facebook calls below, such as app link fetching, CallbackManager and
        // LoginManager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Uri targetUrl =
                AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        // An app link target is only logged. When there is none, deferred app link data is fetched
        // asynchronously and also only logged.
        if (targetUrl != null) {
            Log.e(TAG, "App Link Target URL: " + targetUrl.toString());
        } else{
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                            Log.e(TAG, "App Link Target fetchDeferredAppLinkData URL: " + appLinkData);

                        }
                    });
        }

        callbackManager = CallbackManager.Factory.create();
        // Links login results, which arrive through onActivityResult, to facebookCallBack.
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallBack);
        cote = (ImageView) findViewById(R.id.cote);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Makes the image a square two fifths of the screen width; for a width of 1080 px, 1080 /
        // 2.5 = 432 px per side.
        cote.getLayoutParams().height = (int) (width / 2.5);
        cote.getLayoutParams().width = (int) (width / 2.5);
        splashProgress = (ProgressBar) findViewById(R.id.splashProgress);
        fbLayout = (LinearLayout)findViewById(R.id.fbLayout);
        final TextView studentsId = (TextView)findViewById(R.id.studentsId);
        final TextView textView = (TextView)findViewById(R.id.textView);
        TextView title = (TextView)findViewById(R.id.titleSplash);
        TextView slogan = (TextView)findViewById(R.id.sloganSplash);
        ImageView imageView3 = (ImageView)findViewById(R.id.imageView3);
        // Integer division: a width of 1080 shifts the image down 360 px.
        imageView3.setTranslationY(width / 3);
        title.setTypeface(DialogsHelper.getRegular(this));
        slogan.setTypeface(DialogsHelper.getRegular(this));
        textView.setTypeface(DialogsHelper.getRegular(this));
        studentsId.setTypeface(DialogsHelper.getRegular(this));
        imageOval = (ImageView)findViewById(R.id.imageOval);

        imageOval.setColorFilter(Color.parseColor(blue));
        // Only tints the oval darker on press and back on release. It returns false so the touch
        // still reaches the click listener that starts the login.
        fbLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageOval.setColorFilter(Color.parseColor(blueDark));
                        break;

                    case MotionEvent.ACTION_UP:
                        imageOval.setColorFilter(Color.parseColor(blue));
                        break;
                }
                return false;
            }
        });

        fbLayout.setOnClickListener(this);
        MyTask t = new MyTask();
        // A delay of 0 runs MyTask once, as soon as the timer thread picks it up.
        timer.schedule(t, 0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // activateApp here and deactivateApp in onPause bracket the visible time for Facebook app
        // event logging.
        AppEventsLogger.activateApp(this);
        MyTask t = new MyTask();
    }
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // Clearing the flag lets a later onLoadFinished open the next screen again. While it is
        // true, OpenActivity starts nothing.
        androidBug = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, facebookCallBack never receives the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbLayout:
                LoginManager.getInstance().logInWithReadPermissions(this, READ_PERMISSIONS);
                break;
        }
    }

    /**
     * Shows the progress bar, then runs the steps in this order: requestUser, then
     * getUserWorkEducation from inside its callback, then the authorize loader from inside that
     * callback. The loader therefore starts only after both Graph responses arrive, even if either
     * one carries an error.
     */
    private void GetUserData(){
        splashProgress.setVisibility(View.VISIBLE);
        final GraphRequest getUserWorkEducation = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                if (response.getError() == null) {
                    try {
                        Log.e(TAG, "obnject "+object);
                        // Each work entry with an employer overwrites workName, so the last one
                        // wins. For employers A then B, the result is B, and an employer without a
                        // name sets "".
                        if (object.has("work")) {
                            JSONArray work = object.getJSONArray("work");
                            for (int w = 0; w < work.length(); w++) {
                                JSONObject jWork = work.getJSONObject(w);
                                if (jWork.has("employer")) {
                                    JSONObject work_name = (JSONObject) jWork.get("employer");
                                    user.setWorkName(work_name.has("name") ? (String) work_name.get("name") : "");
                                }
                            }
                            Log.e(TAG, "work " + work + " / " + user.getWorkName());
                        }

                        if (object.has("education")) {
                            JSONArray education = object.getJSONArray("education");
                            List<String> schoolNames = new ArrayList<String>();
                            for (int e = 0; e < education.length(); e++) {
                                JSONObject jEdu = education.getJSONObject(e);
                                Log.e(TAG, "education jEdu" + jEdu);
                                if (jEdu.has("school")) {
                                    JSONObject edu_name = (JSONObject) jEdu.get("school");
                                    // Schools are collected in response order and only the first
                                    // is kept: for [X, Y] the result is X. A school without a name
                                    // adds "", which can end up first.
                                    schoolNames.add(edu_name.has("name") ? (String) edu_name.get("name") : "");
                                }
                            }

                            if (schoolNames.size()>0) {
                                user.setSchoolName(schoolNames.get(0));
                            }
                            Log.e(TAG, "education" + " " + education + " / " + user.getSchoolName());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // If a loader with authorizeId already exists, initLoader reuses it and does not
                // call onCreateLoader again.
                getLoaderManager().initLoader(authorizeId, null, LoginActivity.this);


            }
        });

        GraphRequest requestUser = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                try {

                    if (response.getError() == null) {
                        // Missing fields become "" rather than null. Timezone uses getString,
                        // which turns a non-string value into text, while the casts used for the
                        // other fields need a String value.
                        user.setFbAccessToken(AccessToken.getCurrentAccessToken().getToken());
                        user.setFbId(object.has("id") ? (String) object.get("id") : "");
                        user.setLocale(object.has("locale") ? (String) object.get("locale") : "");
                        user.setLink(object.has("link") ? (String) object.get("link") : "");
                        user.setGender(object.has("gender") ? (String) object.get("gender") : "");
                        user.setBirthday(object.has("birthday") ? (String) object.get("birthday") : "");
                        user.setEmail(object.has("email") ? (String) object.get("email") : "");
                        user.setTimezone(object.has("timezone") ? object.getString("timezone") : "");
                        user.setUpdated_time(object.has("updated_time") ? (String) object.get("updated_time") : "");
                    } else {
                        // After an error the user fields stay unset, but the work/education
                        // request below still runs.
                        Toast.makeText(LoginActivity.this, "" + response.getError(), Toast.LENGTH_LONG).show();
                    }


                    // Reuses the request's own bundle and only sets the fields it asks for.
                    Bundle parameters = getUserWorkEducation.getParameters();
                    parameters.putString("fields", "work, education");
                    getUserWorkEducation.setParameters(parameters);
                    getUserWorkEducation.executeAsync();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,locale,link,gender,birthday,email,timezone,updated_time");
        requestUser.setParameters(parameters);
        requestUser.executeAsync();
    }

    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than authorizeId, so only that id yields a loader.
        POSTAsyncLoaderNS loaderTask = null;
        HashMap<String, String> send = new HashMap<String, String>();

        switch (id) {

            case authorizeId:
                send.put("type", "facebook");
                // Sends the current Facebook token to Constants.authorize. forceLoad starts the
                // background load at once.
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                loaderTask = new POSTAsyncLoaderNS(getApplicationContext(), Constants.authorize, send);
                loaderTask.forceLoad();
                break;
        }
        return loaderTask;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        // Both a null reply and a success value other than "true" lead to a toast and finish().
        if (data != null) {
            switch (loader.getId()) {
                case authorizeId:
                    if ("true".equals(data.get("success"))) {
                        user.setApikey(data.get("apikey"));
                        user.setSecret(data.get("secret"));
                        user.setId(data.get("id"));
                        user.setPictureAvatar(data.get("picture"));
                        user.setFirstname(data.get("firstname"));
                        user.setName(data.get("name"));
                        user.setLocation(data.get("location"));
                        user.setCountry(data.get("country"));
                        user.setOnline(data.get("online"));
                        // True only when the value's text is exactly "1"; a missing key gives
                        // false.
                        invited_friends =data.containsKey("invited_friends") ? data.get("invited_friends").toString().equals("1") : false;
                        boolean firstTime = false;
                        // Accepts "1" or "true"; a missing key or any other text leaves firstTime
                        // false.
                        if (data.containsKey("firsttime"))  firstTime = ((data.get("firsttime").toString().equals("1") || data.get("firsttime").toString().equals("true")));
                        Log.e(TAG, "data.containsKey(\"firsttime\") "+ (data.containsKey("firsttime")));
                        Log.e(TAG, "(data.get(\"firsttime\").toString().equals(\"1\") "+("1".equals(data.get("firsttime")))+" /*/ "+(("true".equals(data.get("firsttime")))));
                        Log.e(TAG, "scheet "+String.valueOf(data.get("firsttime"))+" /*/ "+firstTime);
                        Log.e(TAG, firstTime +" invited_friends: "+invited_friends+String.valueOf(data.get("invited_friends")));
                        OpenActivity(user,firstTime);
                    } else {
                        Toast.makeText(getApplicationContext(), "Error authorization, please try again", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
            }
        } else {
            Toast.makeText(getApplicationContext(), "Error authorization, please try again", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }
    /**
     * Casts the running application object to ooVooSdkApp, which throws ClassCastException if it
     * is another type, and calls its onMainActivityCreated hook.
     */
    private void ooVooAuth() {
        ooVooSdkApp app = (ooVooSdkApp)LoginActivity.this.getApplication();
        app.onMainActivityCreated();
    }
    /**
     * Defaults to false. OpenActivity sets it before starting a screen, and onPause clears it.
     */
    boolean androidBug;


        /**
         * The hook runs whenever user has a server id, even when navigation is skipped.
         * MainActivity is chosen only when invited_friends and not firstTime; every other
         * combination goes to SignInActivity. The one call in this class passes the shared user as
         * u.
         */
        public void OpenActivity(User u, Boolean firstTime) {
            if (user!=null&&user.getId()!=null){
                ooVooAuth();
            }

            if (!androidBug) {
                androidBug = true;
                Intent intent;
                if (invited_friends) {
                    if (firstTime) {
                        intent = new Intent(this, SignInActivity.class);
                    } else {
                        intent = new Intent(this, MainActivity.class);
                    }
                } else {
                    intent = new Intent(this, SignInActivity.class);
                }
                // The receiving activity reads the keys "datan" and "invited_friends".
                intent.putExtra("datan", u);
                intent.putExtra("invited_friends", invited_friends);
                startActivity(intent);
                // Finishing removes the login screen, so Back does not return to it.
                finish();
            }
        }

    /**
     * Shows the progress bar and finishes the activity 3000 ms later. new Handler() binds to the
     * calling thread's looper, so this must be called on a looper thread such as the UI thread.
     */
    private void Exit(){
        splashProgress.setVisibility(View.VISIBLE);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();

            }
        }, 3000);
    }
}
