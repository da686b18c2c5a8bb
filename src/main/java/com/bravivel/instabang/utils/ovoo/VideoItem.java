/*
 * Holds the display state of one participant's tile in a video list: the ids, the attached video
 * render, and the avatar, error and full-screen flags. setVideo registers a render-state listener
 * through the preview fragment. When rendering starts, the listener hides the avatar and the error
 * message; when it stops, it shows the avatar. After either change it asks the adapter to redraw,
 * and the adapter reads these flags through the getters.
 */
package com.bravivel.instabang.utils.ovoo;

import com.bravivel.instabang.view.adapters.VideoAdapter;
import com.bravivel.instabang.view.fragment.main.discovery.oovoo.PreviewFragment;
import com.oovoo.sdk.api.LogSdk;
import com.oovoo.sdk.api.ui.VideoPanel;
import com.oovoo.sdk.interfaces.VideoRender;

public class VideoItem {
    private static final String TAG = "VideoItem";
    private final String userId;
    private final String userData;
    private VideoRender video = null;
    private boolean isAvatarVisible = true;
    private boolean isErrorMessageVisible = false;
    private boolean isFullScreen = false;
    VideoAdapter videoAdapter;
    PreviewFragment previewFragment;
    private VideoPanel.VideoRenderStateChangeListener listener = null;

    /**
     * Calling showAvatar here keeps a new item in the avatar state until a render-start callback
     * arrives.
     */
    public VideoItem(String userId, String userData, VideoAdapter videoAdapter, PreviewFragment previewFragment) {
        this.userId = userId;
        this.userData = userData;
        this.videoAdapter = videoAdapter;
        this.previewFragment = previewFragment;
        showAvatar();
    }

    /**
     * A null render skips building a listener, so any listener built earlier is kept and later
     * reused by enableListener.
     */
    public void setVideo(VideoRender video) {
        if (video != null) {
            listener = new VideoPanel.VideoRenderStateChangeListener() {
                @Override
                public String toString() {
                        // An empty userId prints as "preview", for example in the debug logs
                        // below.
                        return userId.isEmpty() ? "preview" : userId;
                }

                @Override
                public void onVideoRenderStart() {
                    // Errors are caught and logged, so a failing adapter refresh does not escape
                    // into the SDK callback.
                    try {
                        hideAvatar();
                        LogSdk.d(TAG, "VideoControllerWrap -> VideoPanel -> Application  onVideoRenderStop hideAvatar " + this.toString());
                        videoAdapter.notifyDataSetChanged();
                    } catch (Exception err) {
                        LogSdk.e(TAG, "onVideoRenderStart " + err);
                    }
                }

                @Override
                public void onVideoRenderStop() {
                    try {
                        showAvatar();
                        LogSdk.d(TAG, "VideoControllerWrap -> VideoPanel -> Application  onVideoRenderStop showAvatar " + this.toString());
                        videoAdapter.notifyDataSetChanged();
                    } catch (Exception err) {
                        LogSdk.e(TAG, "onVideoRenderStop " + err);
                    }
                }
            };
            previewFragment.setVideoRenderStateChangeListener(video, listener);
        }
        this.video = video;
    }


    public VideoRender getVideo() {
        return this.video;
    }

    public boolean isAvatarVisible() {
        return isAvatarVisible;
    }

    public boolean isErrorMessageVisible() {
        return isErrorMessageVisible;
    }

    public void showAvatar() {
        isAvatarVisible = true;
    }

    /**
     * Hiding the avatar also clears the error flag, so a render start removes both overlays at
     * once.
     */
    public void hideAvatar() {
        isAvatarVisible = false;
        isErrorMessageVisible = false;
    }

    /**
     * Before any non-null setVideo the listener is still null, so this call does the same as
     * disableListener.
     */
    public void enableListener() {
        previewFragment.setVideoRenderStateChangeListener(video, listener);
    }

    public void disableListener() {
        previewFragment.setVideoRenderStateChangeListener(video, null);
    }

    public void showErrorMessage() {
        isErrorMessageVisible = true;
    }

    public void hideErrorMessage() {
        isErrorMessageVisible = false;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserData() {
        return userData;
    }
}
