/*
 * Shows the screen that asks a user to invite friends, either by sharing a Facebook link or by
 * text message, and handles logging out from the toolbar. onCreateView inflates the layout, and
 * onViewCreated wires the buttons to onClick and onTouch. The Facebook path creates a
 * CallbackManager, which onActivityResult must feed so the share callbacks fire. A successful
 * share or a confirmed logout starts a loader whose onCreateLoader builds a POST carrying the
 * current access token, and the replies are ignored. Whether the host is a SignInActivity or a
 * MainActivity decides the text shown and where navigation goes.
 */
package com.bravivel.instabang.view.fragment.signin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivel.instabang.LoginActivity;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.SignInActivity;
import com.bravivel.instabang.interfase.AlertAction;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.POSTAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.HashMap;

public class SendShareFragment extends Fragment implements View.OnClickListener, Constants, View.OnTouchListener, LoaderManager.LoaderCallbacks<HashMap<String,String>>, AlertAction {
    /**
     * Root view kept from onCreateView so that onResume can use its window token to hide the
     * keyboard.
     */
    View self;
    /**
     * Two round buttons whose color filter onTouch switches between the red and darkRed constants
     * to show the pressed state.
     */
    ImageView  imageOvalFb,imageOvalTxt;
    /**
     * Created anew on each Facebook share click and null until the first one, so onActivityResult
     * skips it before any share.
     */
    CallbackManager callbackManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        self = inflater.inflate(R.layout.fragment_send_share, container, false);
        return self;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Without an inflated view there is no window token to pass, so the keyboard hide is
        // skipped and only logged.
        if(self != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(self.getWindowToken(), 0);
        }else{
            Log.e("sendshare fragment"," view is null hide keuyboard not working");
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In the sign-in flow the activity's own app bar is hidden, because this layout brings its
        // own toolbar.
        if (getActivity() instanceof SignInActivity)
            ((SignInActivity)getActivity()).appbLay.setVisibility(View.GONE);


        Toolbar tb = (Toolbar)view.findViewById(R.id.toolbar);
        TextView tolbarTitleTv = (TextView)tb.findViewById(R.id.tolbarTv);


        ImageView tolbarIm = (ImageView)tb.findViewById(R.id.tolbarIm);
        tolbarIm.setOnClickListener(this);


        TextView tolbarDontTv = (TextView)tb.findViewById(R.id.tolbarDontTv);
        TextView noTextView = (TextView)view.findViewById(R.id.noTextView);
        TextView fbInviteTv = (TextView)view.findViewById(R.id.fbInviteTv);
        TextView txtInviteTv = (TextView)view.findViewById(R.id.txtInviteTv);
        //invites

        FrameLayout tolbarFrame = (FrameLayout) tb.findViewById(R.id.tolbarFrame);
        imageOvalTxt = (ImageView)view.findViewById(R.id.imageOvalTxt);
        imageOvalFb = (ImageView)view.findViewById(R.id.imageOvalFb);

        tolbarFrame.setOnClickListener(this);
        imageOvalTxt.setOnClickListener(this);
        imageOvalFb.setOnClickListener(this);

        // onTouch returns false, so these touch listeners only tint the buttons, and the click
        // still reaches onClick.
        imageOvalTxt.setOnTouchListener(this);
        imageOvalFb.setOnTouchListener(this);



        // Both buttons start in the normal, unpressed tint.
        imageOvalTxt.setColorFilter(Color.parseColor(red));
        imageOvalFb.setColorFilter(Color.parseColor(red));
        Typeface font = DialogsHelper.getRegular(getActivity());
        Typeface sfui_text_regular = DialogsHelper.getRegular(getActivity());

        TextView tolbarTv = (TextView)tb.findViewById(R.id.tolbarTv);

        tolbarDontTv.setTypeface(font);
        noTextView.setTypeface(font);
        fbInviteTv.setTypeface(font);
        txtInviteTv.setTypeface(font);
        tolbarTv.setTypeface(sfui_text_regular);


        // The same text view shows the invite wording during sign-in and the share wording in the
        // main app, and any other host keeps the layout's text.
        if (getActivity() instanceof SignInActivity) {
            noTextView.setText(getResources().getString(R.string.inviteText));
        }else if (getActivity() instanceof MainActivity) {
            noTextView.setText(getResources().getString(R.string.shareText));
        }





    }
    @Override
    public void onClick(View v) {
        Bundle send = new Bundle();

        switch (v.getId()){
            case R.id.tolbarIm:
                // The dialog gets this fragment as its AlertAction, so confirming calls
                // AlertActionClick, which performs the logout.
                AlertDialogCastom aa = new AlertDialogCastom(this,getActivity(), "Log out?", "Are you sure you wish to log out?" , "Log out" , "Cancel");
                aa.show();

                break;
            case R.id.imageOvalFb:
                // A fresh manager per click replaces the previous one, so onActivityResult feeds
                // only the latest dialog's callback.
                callbackManager = CallbackManager.Factory.create();
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.app_name))
                        .setContentDescription(getString(R.string.fbInviteText))
                        .setContentUrl(Uri.parse("https://fb.me/YOUR_APP_LINK_ID"))
                        .setImageUrl(Uri.parse(Constants.baseUrl + "/Share_Laid.png"))
                                .build();

                // Building the dialog from the fragment returns the share result through this
                // fragment's onActivityResult, which hands it to callbackManager.
                ShareDialog d = new ShareDialog(this);
                d.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
                {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.e("NEW","Result onSuccess ");
                       
                        // During sign-in, the activity is marked as having invited friends and
                        // moves on to the main activity; in any other host the share just closes
                        // this screen with a back press.
                        if (getActivity() instanceof SignInActivity) {
                            ((SignInActivity)getActivity()).invited_friends=true;

                            ((SignInActivity)getActivity()).startMainActivity();

                        }else {
                            getActivity().onBackPressed();
                        }



                        // Records the invite on the server through the setInvitedId loader;
                        // initLoader reuses an existing loader with this id rather than creating a
                        // new POST.
                        getLoaderManager().initLoader(setInvitedId, null, SendShareFragment.this);


                    }

                    @Override
                    public void onCancel() {

                        // Only the sign-in flow warns the user that sharing is needed; in other
                        // hosts a cancel is just logged.
                        if (getActivity() instanceof SignInActivity) {
                            AlertDialogCastom aa = new AlertDialogCastom(getActivity(), "Canceled", "Share canceled, please send post  for use the app");
                            aa.show();
                        }


                        Log.e("NEW","Result onCancel");

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        AlertDialogCastom aa = new AlertDialogCastom(getActivity(), "Error", "Share error, please try again later");
                        aa.show();
                        Log.e("NEW","Result onError "+exception);

                    }
                });

                d.show(linkContent);

                break;
            case R.id.imageOvalTxt:


                // From API level 23 (M) on, moving to the contacts screen waits until the host's
                // getContacts() returns true, while older versions go there directly; the same
                // rule applies to both hosts, each with its own fragment index.
                if (getActivity() instanceof SignInActivity){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (((SignInActivity) getActivity()).getContacts())
                            ((SignInActivity) getActivity()).SetCurentFragment(3, 0, true, 0);
                    }else   ((SignInActivity)getActivity()).SetCurentFragment(3,0,true,0);}
                else if (getActivity() instanceof MainActivity){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (((MainActivity) getActivity()).getContacts())
                            ((MainActivity)getActivity()).SetCurentFragment(11,0,true,0, null);
                    }else   ((MainActivity)getActivity()).SetCurentFragment(11,0,true,0, null);

                }


                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Facebook callback, which stays unset until a share has
        // been started.
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press sets darkRed on the touched button and a release restores red; any view other
        // than imageOvalFb is treated as imageOvalTxt.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(v.getId() ==  R.id.imageOvalFb)
                    imageOvalFb.setColorFilter(Color.parseColor(darkRed));
                else imageOvalTxt.setColorFilter(Color.parseColor(darkRed));
                break;
            case MotionEvent.ACTION_UP:
                if(v.getId() == R.id.imageOvalFb)
                    imageOvalFb.setColorFilter(Color.parseColor(red));
                else imageOvalTxt.setColorFilter(Color.parseColor(red));

                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than the two handled below.
        Loader<HashMap<String, String>> loaderTask = null;
        HashMap<String,String> send = new HashMap<String,String>();
        Log.e("NEW","starting send to "+id +" with data : "+args);
        switch (id)
        {

            /**
             *set online status to 0 on log out
             */
            case setOnlineId:
                // Logging out tells the server that the user is offline ("online" = 0), using the
                // token of the session that is about to end.
                send.put("online", "0");
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                loaderTask = new POSTAsyncLoader(getActivity(), Constants.setOnline, send);
                loaderTask.forceLoad();
                break;

            case setInvitedId:
                // Marks the account as having invited friends, keyed by the current session's
                // token.
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                send.put("invited_friends", "1");

                loaderTask = new POSTAsyncLoader(getActivity().getApplicationContext(), Constants.setInvited, send);
                loaderTask.forceLoad();
                break;

            default:
                break;
        }

        return loaderTask;

    }

    /**
     * Both requests are sent without reading the response, so nothing happens when they finish.
     */
    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {

    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }

    @Override
    public void AlertActionClick() {
        // Order matters: onCreateLoader reads the current access token, so the offline POST is
        // built before logOut clears the session, and restartLoader sends a new request even if
        // one with this id ran before.
        getLoaderManager().restartLoader(setOnlineId, null, this);
        LoginManager.getInstance().logOut();
        // Opens the login screen and finishes the host activity, so pressing back does not return
        // to this screen.
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();


    }
}
