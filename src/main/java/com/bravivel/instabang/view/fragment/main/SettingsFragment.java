/*
 * Settings screen with navigation rows, an auto-add-friends switch and logout. Most rows ask
 * MainActivity to switch screens. Help opens an email chooser and rate opens the store page.
 * Logout first shows a confirmation dialog. Network work goes through support loaders built in
 * onCreateLoader by id, and their results are ignored. Confirming logout (AlertActionClick)
 * restarts the go-offline and push-unsubscribe loaders, logs out of Facebook, opens LoginActivity
 * and finishes the host activity.
 */
package com.bravivel.instabang.view.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravivel.instabang.LoginActivity;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.AlertAction;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.services.gcm.QuickstartPreferences;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.tasks.UnsubscribeFromPush;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<HashMap<String, String>>, Constants, AlertAction {

    private static final String ARG_SECTION_NUMBER = "section_number";
    TextView logoutTv, profileTv, shareTv, rateTv, helpTv, aboutTv, fbFriendAddTv;
    RelativeLayout logout, profile, share, rate, help, about;
    Switch fbFriendAddSw;
    Typeface font, sfui_text_regular;
    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar tb = (Toolbar)view.findViewById(R.id.toolbar);
        TextView tolbarTv = (TextView)tb.findViewById(R.id.tolbarTv);


        // initialization TextViews
        fbFriendAddTv = (TextView) view.findViewById(R.id.fbFriendAddTv);
        aboutTv = (TextView) view.findViewById(R.id.aboutTv);
        helpTv = (TextView) view.findViewById(R.id.helpTv);
        rateTv = (TextView) view.findViewById(R.id.rateTv);
        shareTv = (TextView) view.findViewById(R.id.shareTv);
        profileTv = (TextView) view.findViewById(R.id.profileTv);
        logoutTv = (TextView) view.findViewById(R.id.logoutTv);

        // initialization RelativeLayouts
        logout = (RelativeLayout) view.findViewById(R.id.logout);
        profile = (RelativeLayout) view.findViewById(R.id.profile);
        share = (RelativeLayout) view.findViewById(R.id.share);
        rate = (RelativeLayout) view.findViewById(R.id.rate);
        help = (RelativeLayout) view.findViewById(R.id.help);
        about = (RelativeLayout) view.findViewById(R.id.about);

        // initialization SWITCHES
        fbFriendAddSw = (Switch) view.findViewById(R.id.fbFriendAddSw);
        // The starting state comes from the user held by MainActivity. The switch is only touched
        // when the flag is true, so false leaves the layout's default.
        boolean add = ((MainActivity)getActivity()).getUser_2().isAuto_add_friends();

        if(add == true){
            // getThumbDrawable needs API 16 (Jelly Bean). Inside this branch add is true, so the
            // thumb is always tinted red here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                fbFriendAddSw.getThumbDrawable().setColorFilter(add == true ? Color.parseColor(red) : Color.BLACK, PorterDuff.Mode.MULTIPLY);
            }
            // This runs before the change listener is attached below, so restoring the saved state
            // does not send a request.
            fbFriendAddSw.setChecked(add);
        }

        // initialization Fonts
        font = DialogsHelper.getRegular(getActivity());
        sfui_text_regular = DialogsHelper.getRegular(getActivity());

        // apply fonts to Views
        tolbarTv.setTypeface(sfui_text_regular);
        fbFriendAddTv.setTypeface(font);
        aboutTv.setTypeface(font);
        helpTv.setTypeface(font);
        rateTv.setTypeface(font);
        shareTv.setTypeface(font);
        profileTv.setTypeface(font);
        logoutTv.setTypeface(font);


        // apply listeners
        logout.setOnClickListener(this);
        profile.setOnClickListener(this);
        share.setOnClickListener(this);
        rate.setOnClickListener(this);
        help.setOnClickListener(this);
        about.setOnClickListener(this);


        // Every toggle restarts the same loader id, so a newer request replaces an older one. The
        // thumb is tinted at once (red on, black off) without waiting for the server.
        fbFriendAddSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Bundle b = new Bundle();
                // The server receives the flag as 1 or 0.
                b.putInt("autoAdd", (isChecked == true ? 1 : 0));
                getLoaderManager().restartLoader(setAutoAddFriendsId, b, SettingsFragment.this);
                fbFriendAddSw.getThumbDrawable().setColorFilter(isChecked == true ? Color.parseColor(red) : Color.BLACK, PorterDuff.Mode.MULTIPLY);

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.about:
                ((MainActivity) getActivity()).SetCurentFragment(7, 0, true, 0, null);
                break;
            case R.id.help:
                // Opens a chooser for an email with fixed recipient and subject and an empty body.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "CumCrash help");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send Email"));
                break;
            case R.id.rate:
                Uri uri = Uri.parse("market://details?id=" + getActivity().getApplicationContext().getPackageName());
                Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
                if (getActivity().getPackageManager().queryIntentActivities(rateAppIntent, 0).size() > 0) {
                    startActivity(rateAppIntent);
                }

                break;
            case R.id.share:
                ((MainActivity) getActivity()).SetCurentFragment(10, 0, true, 0, null);
                break;
            case R.id.profile:
                ((MainActivity) getActivity()).SetCurentFragment(8, 0, true, 0, null);
                break;
            case R.id.logout:
                // The fragment is passed as the AlertAction, so confirming the dialog calls
                // AlertActionClick.
                AlertDialogCastom aa = new AlertDialogCastom(this, getActivity(), "Log out?", "Are you sure you wish to log out?", "Log out", "Cancel");
                aa.show();

                break;
        }
    }

    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        HashMap<String, String> send = new HashMap<>();
        Loader<HashMap<String, String>> loaderTask = null;
        switch (id) {

            case unSubscribeOnPush:
                // The push token stored in default preferences, or an empty string if none was
                // saved.
                String token = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(QuickstartPreferences.TOKENGCM, "");
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("UNSUBSCRIBE send ", "data: " + Constants.subscribePost);
                UnsubscribeFromPush loaderTaskPostUnsubscribe = new UnsubscribeFromPush(getActivity(), Constants.unSubscribePost, jObj);
                loaderTaskPostUnsubscribe.forceLoad();
                loaderTask = loaderTaskPostUnsubscribe;
                break;
            case setOnlineId: {
                // Tells the server the user is offline, with the current access token.
                send.put("online", "0");
                AccessToken token2 = AccessToken.getCurrentAccessToken();
                send.put("access_token", token2.getToken());
                loaderTask = new POSTAsyncLoader(getActivity(), Constants.setOnline, send);
                loaderTask.forceLoad();
                break;
            }
            case setAutoAddFriendsId:
                // args must be non-null for this id. Only the switch listener starts it, and it
                // always passes the autoAdd bundle.
                send.put("auto_add_friends", "" + args.getInt("autoAdd"));
                AccessToken token2 = AccessToken.getCurrentAccessToken();
                send.put("access_token", token2.getToken());
                loaderTask = new POSTAsyncLoader(getActivity(), Constants.setAutoAddFriends, send);
                loaderTask.forceLoad();
                break;
        }
        return loaderTask;
    }

    /**
     * Results are ignored; the switch has already been updated locally and logout does not wait.
     */
    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {


    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }

    @Override
    public void AlertActionClick() {
        // restartLoader calls onCreateLoader right away, so both requests read the access token
        // and push token before logOut below clears the Facebook session.
        getLoaderManager().restartLoader(setOnlineId, null, this);
        getLoaderManager().restartLoader(unSubscribeOnPush, null, this);
        LoginManager.getInstance().logOut();
        // Finishing after starting LoginActivity removes the main screen, so back does not return
        // to it.
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }
}
