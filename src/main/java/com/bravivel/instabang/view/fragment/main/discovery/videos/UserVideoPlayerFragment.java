/*
 * Plays back a recorded video from the path in its arguments, with a play/pause control, and
 * uploads the file as a multipart request. The path is read on attach and the player is set up on
 * every resume. When the first frame renders, the info listener shows the controls and starts
 * playback through the control button. currentState tracks play, pause and stop for that button.
 * Save posts the file with the Facebook token and disables itself while the request runs. On
 * success it shows a dialog, with this fragment as its AlertAction, that clears the back stack and
 * opens the next screen. Retake stops playback and goes back.
 */
package com.bravivel.instabang.view.fragment.main.discovery.videos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.AlertAction;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.VolleyMultipartRequest;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.facebook.AccessToken;
import com.sprylab.android.widget.TextureVideoView;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Plays back the video just recorded (argument "videoPath") and uploads it as the user's profile
 * video; then returns to Edit profile or to Discovery, wherever the recording was started.
 */
public class UserVideoPlayerFragment extends Fragment implements Constants, View.OnClickListener, AlertAction {
    private static final String TAG = "UserVideoPlayerFragment";

    FrameLayout retakeFrame, saveFrame;
    Typeface font;
    TextView retakeTv, saveTv;
    ImageView controlIm;
    RelativeLayout controlRel;
    MainActivity mActivity;
    TextureVideoView mVideoView;
    ProgressBar progressBar;
    /**
     * Starts at Stop so the first tap, or the info listener's performClick, takes the start
     * branch.
     */
    ControlState currentState = ControlState.Stop;
    /**
     * Stays null when no argument was passed; LoadVideo then leaves the player unset.
     */
    String videoPath;

    enum ControlState {
        Play, Pause, Stop
    }

    public UserVideoPlayerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (MainActivity) getActivity();
        if (getArguments() != null && getArguments().containsKey("videoPath")) {
            videoPath = getArguments().getString("videoPath");
            Log.e(TAG, "video path is " + videoPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        font = DialogsHelper.getRegular(getActivity());
        return inflater.inflate(R.layout.fragment_user_video_player, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        mVideoView = (TextureVideoView) rootView.findViewById(R.id.videoView);
        controlIm = (ImageView) rootView.findViewById(R.id.controlIm);
        controlRel = (RelativeLayout) rootView.findViewById(R.id.controlRel);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        retakeFrame = (FrameLayout) rootView.findViewById(R.id.retakeFrame);
        saveFrame = (FrameLayout) rootView.findViewById(R.id.saveFrame);
        retakeTv = (TextView) rootView.findViewById(R.id.retakeTv);
        saveTv = (TextView) rootView.findViewById(R.id.saveTv);

        retakeTv.setTypeface(font);
        saveTv.setTypeface(font);
        // The controls stay hidden until the first frame renders or playback fails.
        controlRel.setVisibility(View.GONE);
        controlIm.setColorFilter(Color.parseColor(red));

        controlIm.setOnClickListener(this);
        retakeFrame.setOnClickListener(this);
        saveFrame.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the fragment opens the video again.
        LoadVideo(videoPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlIm:
                // Pause and Stop both start playback; Stop covers both the initial state and the
                // end of the video.
                switch (currentState) {
                    case Play:
                        mVideoView.pause();
                        currentState = ControlState.Pause;
                        controlIm.setImageResource(android.R.drawable.ic_media_play);
                        break;
                    case Pause:
                    case Stop:
                        mVideoView.start();
                        currentState = ControlState.Play;
                        controlIm.setImageResource(android.R.drawable.ic_media_pause);
                        break;
                }
                controlIm.setColorFilter(Color.parseColor(red));
                break;
            case R.id.retakeFrame:
                // back to the record screen
                mVideoView.stopPlayback();
                mActivity.onBackPressed();
                break;
            case R.id.saveFrame:
                UploadVideo();
                break;
        }
    }

    /**
     * Shows progress and disables Save, so one tap sends one request. Save is enabled again only
     * on error, because success leaves this screen through the dialog.
     */
    private void UploadVideo() {
        progressBar.setVisibility(View.VISIBLE);
        saveFrame.setEnabled(false);
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "volley " + response);
                // User info is reloaded even when the fragment is gone; only the UI work below
                // needs the fragment to be attached.
                mActivity.LoadUserInfo();
                if (!isAdded())
                    return;
                progressBar.setVisibility(View.GONE);
                AlertDialogCastom aa = new AlertDialogCastom(UserVideoPlayerFragment.this, getActivity(),
                        getString(R.string.user_video_saved_title), getString(R.string.user_video_saved_text), "Ok");
                // Not cancelable, so back presses and outside taps do not dismiss it; it closes
                // only through its button.
                aa.setCancelable(false);
                aa.show();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "volley onErrorResponse " + error.toString());
                // getActivity, getString and the views are only usable while the fragment is
                // attached.
                if (!isAdded())
                    return;
                progressBar.setVisibility(View.GONE);
                saveFrame.setEnabled(true);
                String message = error.toString();
                // The server's reply body, decoded as UTF-8, replaces the Volley error text. UTF-8
                // is always supported, so the catch is never reached in practice.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        message = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Unlike the success dialog, this one is built without the fragment as its
                // listener.
                AlertDialogCastom dialog = new AlertDialogCastom(getActivity(), "Error sending file", message);
                dialog.show();
            }
        };
        // Sends the file at videoPath with the current Facebook token. A new request queue is
        // created for each upload.
        VolleyMultipartRequest requestFile = new VolleyMultipartRequest(userVideo,
                errorListener,
                successListener, new File(videoPath), AccessToken.getCurrentAccessToken().getToken());
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(requestFile);
    }

    @Override
    public void AlertActionClick() {
        // the video is saved: back to where the recording was started
        mVideoView.stopPlayback();
        mActivity.DeleteAllFragmentsBackstack();
        // With getSettingsLogic true, screens 4 and then 8 are opened in that order after the back
        // stack is cleared; otherwise only screen 3 is opened.
        if (mActivity.getSettingsLogic()) {
            mActivity.SetCurentFragment(4, 0, false, 0, null);
            mActivity.SetCurentFragment(8, 0, true, 0, null);
        } else {
            mActivity.SetCurentFragment(3, 0, false, 0, null);
        }
    }

    /**
     * Fires when rendering begins. It hides the spinner and shows the controls, then resets the
     * state to Stop so performClick always takes the start branch. That way the state and the
     * pause icon match the playback onPrepared already began.
     */
    MediaPlayer.OnInfoListener myVideoViewOnInfoListeer = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                progressBar.setVisibility(View.GONE);
                controlRel.setVisibility(View.VISIBLE);
                currentState = ControlState.Stop;
                controlIm.performClick();
            }
            return false;
        }
    };

    MediaPlayer.OnCompletionListener myVideoViewCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stop makes the next tap start playback again; the refresh icon marks that the video
            // has ended.
            currentState = ControlState.Stop;
            controlIm.setImageResource(R.drawable.ic_refresh_black_24dp);
        }
    };

    MediaPlayer.OnPreparedListener MyVideoViewPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as the file is ready; the controls only appear later, on the
            // first rendered frame.
            mVideoView.start();
        }
    };

    MediaPlayer.OnErrorListener myVideoViewErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            progressBar.setVisibility(View.GONE);
            controlRel.setVisibility(View.VISIBLE);
            // Returning true marks the error as handled; the controls are shown so the user is not
            // left with a spinner only.
            return true;
        }
    };

    private void LoadVideo(String userVideoPath) {
        if (userVideoPath != null) {
            Log.e(TAG, "video: " + userVideoPath);
            mVideoView.setVideoPath(userVideoPath);
            mVideoView.requestFocus();
            mVideoView.setOnCompletionListener(myVideoViewCompletionListener);
            mVideoView.setOnPreparedListener(MyVideoViewPreparedListener);
            mVideoView.setOnErrorListener(myVideoViewErrorListener);
            // setOnInfoListener needs API 17. Below it the first-frame callback never comes, so
            // playback still starts from onPrepared but the controls stay hidden unless an error
            // occurs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mVideoView.setOnInfoListener(myVideoViewOnInfoListeer);
            }
        }
    }
}
