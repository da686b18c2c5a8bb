/*
 * Plays the user's profile video with a play/pause control and offers to change or delete it. The
 * path comes from the "videoPath" argument at attach and is kept in a static field. onResume loads
 * it through the app's caching HTTP proxy into a TextureVideoView, whose listeners drive the
 * progress bar, control overlay and play state. Delete opens a confirm dialog whose callback
 * starts a DELETE loader, clears the user's video and resets the proxy, and the loader's result
 * posts a back press. Change resets the proxy and hands navigation to the activity.
 */
package com.bravivel.instabang.view.fragment.main.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivel.instabang.Application;
import com.bravivel.instabang.MainActivity;
import com.bravivel.instabang.R;
import com.bravivel.instabang.interfase.AlertAction;
import com.bravivel.instabang.interfase.Constants;
import com.bravivel.instabang.tasks.DELETEAsyncLoader;
import com.bravivel.instabang.utils.DialogsHelper;
import com.bravivel.instabang.utils.POJO.User;
import com.bravivel.instabang.view.dialog.AlertDialogCastom;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.AccessToken;
import com.sprylab.android.widget.TextureVideoView;

import java.io.File;
import java.util.HashMap;

public class ChangeUserVideoFragment extends Fragment implements Constants, View.OnClickListener, AlertAction,LoaderManager.LoaderCallbacks<HashMap<String, String>> ,CacheListener{

    FrameLayout changeFrame, deleteFrame;
    Typeface font;
    TextView deleteTv, changeTv;
    ImageView controlIm;
    RelativeLayout controlRel;
    MainActivity mActivity;
    TextureVideoView mVideoView;
    ProgressBar progressBar;
    /**
     * Drives the control button: Play pauses, while Pause and Stop start playback; the completion
     * listener sets Stop.
     */
    ControlState currentState = ControlState.Stop;
    /**
     * Static, so a path from an earlier instance stays when a later one is attached without a
     * "videoPath" argument.
     */
    static String videoPath=null;
    private static final String TAG = "ChangeUserVideoFragment";

    @Override
    public void AlertActionClick() {
        Log.e("DELETE","delete trigered interface");
        getLoaderManager().initLoader(userVideoId, null,ChangeUserVideoFragment.this);
        User u = mActivity.getUser_2();
        u.setVideo(null);
        mActivity.setUser(u);

        Application app= ((Application)getActivity().getApplication());
        app.resetProxy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.deleteFrame:
                // The dialog gets this fragment as its AlertAction, so confirming calls
                // AlertActionClick.
                AlertDialogCastom aa = new AlertDialogCastom(this, getActivity(), getString(R.string.warning), getString(R.string.delete_text), "Delete", "Cancel");
                aa.show();
                break;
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
                }
                // Applies the red tint again after the icon image is replaced.
                controlIm.setColorFilter(Color.parseColor(red));
                break;
            case R.id.changeFrame:

                Application app= ((Application)getActivity().getApplication());
                app.resetProxy();

                // Navigation goes through the activity's SetCurentFragment, after the same proxy
                // reset that delete does.
                mActivity.SetCurentFragment(14, 0, true, 0, null);
                break;
        }

    }

    @Override
    public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
        HashMap<String, String> send = new HashMap<String, String>();
        Log.e(TAG, "onCreateLoader "+id);
        Loader<HashMap<String, String>> loaderTask = null;
        switch (id) {
            case userVideoId:
                send.put("access_token", AccessToken.getCurrentAccessToken().getToken());
                loaderTask = new DELETEAsyncLoader(getActivity(), Constants.userVideo, send);
                loaderTask.forceLoad();
                break;

        }
        return loaderTask;
    }

    @Override
    public void onLoadFinished(Loader<HashMap<String, String>> loader, HashMap<String, String> data) {
        Log.e(TAG, TAG + " onLoadFinished   " + data);
        switch (loader.getId()) {
            case userVideoId:
                // Finishing the delete returns to the previous screen, whatever the response
                // holds.
                BackPress();
                break;
        }
    }

    /**
     * Posts the back press to run later on this thread's looper rather than calling it inside
     * onLoadFinished, where changing the fragment back stack directly is not allowed.
     */
    private void BackPress() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mActivity.onBackPressed();
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<HashMap<String, String>> loader) {

    }

    enum ControlState
    {
        Play, Pause, Stop
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        font= DialogsHelper.getRegular(getActivity());
        return inflater.inflate(R.layout.fragment_change_user_video, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        mVideoView=(TextureVideoView)rootView.findViewById(R.id.videoView);

        deleteTv=(TextView)rootView.findViewById(R.id.deleteTv);
        changeTv=(TextView)rootView.findViewById(R.id.changeTv);

        controlIm = (ImageView) rootView.findViewById(R.id.controlIm);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        controlRel = (RelativeLayout) rootView.findViewById(R.id.controlRel);

        // Controls stay hidden until the first frame renders or an error occurs.
        controlRel.setVisibility(View.GONE);
        controlIm.setColorFilter(Color.parseColor(red));

        changeFrame = (FrameLayout) rootView.findViewById(R.id.changeFrame);
        deleteFrame = (FrameLayout) rootView.findViewById(R.id.deleteFrame);

        changeTv.setTypeface(font);
        deleteTv.setTypeface(font);

        changeFrame.setOnClickListener(this);
        deleteFrame.setOnClickListener(this);
        controlIm.setOnClickListener(this);

        controlIm.setColorFilter(Color.parseColor(red));
        // Only logs here; the video is loaded in onResume.
        if(videoPath!=null)

        {
            Uri uri=Uri.parse(Constants.videoUrl + videoPath);
            Log.e(TAG,"uri video: "+uri);
        }
        else

        {
            Log.e("VIDEO", "user video is instabang" );
        }


    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mActivity=(MainActivity)getActivity();
        // Read at attach so the path is in place when onResume loads it.
        if(getArguments()!=null&&getArguments().containsKey("videoPath"))
        {
            videoPath= getArguments().getString("videoPath");
            Log.e(TAG,"video path is "+videoPath);
        }

    }

    @Override
    public void onResume()
    {

        super.onResume();
        // Loading on each resume re-registers the cache listener that onPause removes.
        LoadVideo(videoPath);

    }


    @Override
    public void onPause()
    {

        super.onPause();
        // Stops cache progress reports to a paused fragment; LoadVideo registers them again on
        // resume.
        Application.getProxy(getActivity()).unregisterCacheListener(this);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    MediaPlayer.OnInfoListener myVideoViewOnInfoListeer = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // On the first rendered frame: hides the spinner, seeks to 100 ms, shows the controls,
            // and sets Stop before a simulated click, which through onClick starts playback and
            // shows the pause icon. Returning false leaves the event unhandled.
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what)
            {
                progressBar.setVisibility(View.GONE);
                mVideoView.seekTo(100);
                controlRel.setVisibility(View.VISIBLE);
                currentState= ControlState.Stop;
                controlIm.performClick();
            }
            return false;
        }
    };

    MediaPlayer.OnCompletionListener myVideoViewCompletionListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(MediaPlayer arg0)
        {
            // Shows the refresh icon; with Stop set, the next tap starts playback again.
            currentState= ControlState.Stop;
            controlIm.setImageResource(R.drawable.ic_refresh_black_24dp);
        }
    };

    MediaPlayer.OnPreparedListener MyVideoViewPreparedListener = new MediaPlayer.OnPreparedListener()
    {
        @Override
        public void onPrepared(MediaPlayer mp)
        {
            // Playback starts as soon as the player is prepared, whatever the control state.
            startVideoPlayback();
        }
    };

    MediaPlayer.OnErrorListener myVideoViewErrorListener = new MediaPlayer.OnErrorListener()
    {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra)
        {
            // Shows the controls so the user has a button; returning true tells the player the
            // error is handled.
            controlRel.setVisibility(View.VISIBLE);
            return true;
        }
    };

    private void startVideoPlayback()
    {
        mVideoView.start();
    }

    private void LoadVideo(String userVideoUri)
    {
        if (userVideoUri != null) {
            try {

                Log.e(TAG, "uri video: " + userVideoUri);

                String url = Constants.videoUrl + userVideoUri;

                Application application = (Application) getActivity().getApplication();
                HttpProxyCacheServer proxy = Application.getProxy(getActivity());
                proxy.registerCacheListener(this, url);

                Log.e(TAG, "uri video url: " + url);
                mVideoView.setVideoPath(proxy.getProxyUrl(url));
                mVideoView.requestFocus();
                mVideoView.setOnCompletionListener(myVideoViewCompletionListener);
                mVideoView.setOnPreparedListener(MyVideoViewPreparedListener);
                mVideoView.setOnErrorListener(myVideoViewErrorListener);

                // MEDIA_INFO_VIDEO_RENDERING_START exists from API 17; on older devices the
                // controls appear only through the error listener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mVideoView.setOnInfoListener(myVideoViewOnInfoListeer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        Log.e("CASH",String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable, cacheFile, url));
    }
}
