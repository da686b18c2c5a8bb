// Stand-in of the ooVoo video-conference SDK (not served here): the video controller. There is no camera or
// codec: a stream is "available" for the local preview while it is open and for each remote participant while
// the conference lists them; every render bound to an available stream is started, the others stopped.
package com.oovoo.sdk.api;

import com.oovoo.sdk.api.ui.VideoPanel;
import com.oovoo.sdk.interfaces.Camera;
import com.oovoo.sdk.interfaces.VideoController;
import com.oovoo.sdk.interfaces.VideoControllerListener;
import com.oovoo.sdk.interfaces.VideoRender;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

class ConferenceVideo implements VideoController {
    private static final String PREVIEW = "";
    private static final String ORIGINAL_EFFECT = "original";

    private final Map<String, DeviceCamera> cameras = new HashMap<>();
    private final Map<VideoRender, String> renders = new IdentityHashMap<>();
    private final Set<String> streams = new HashSet<>();
    private VideoControllerListener listener;
    private DeviceCamera activeCamera;
    private ResolutionLevel resolution = ResolutionLevel.ResolutionLevelMed;
    private boolean transmitting;

    ConferenceVideo() {
        cameras.put("FRONT", new DeviceCamera(ResolutionLevel.ResolutionLevelHigh));
        cameras.put("BACK", new DeviceCamera(ResolutionLevel.ResolutionLevelHD));
        activeCamera = cameras.get("FRONT");
    }

    @Override
    public void setListener(VideoControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public sdk_error openCamera(String cameraName) {
        DeviceCamera camera = cameras.get(cameraName);
        if (camera == null) {
            return sdk_error.NotFound;
        }
        activeCamera = camera;
        if (!camera.isResolutionSupported(resolution)) {
            resolution = camera.maxLevel;
        }
        return sdk_error.OK;
    }

    @Override
    public Camera getActiveCamera() {
        return activeCamera;
    }

    @Override
    public sdk_error setVideoEffect(String effectId) {
        // the stand-in has no effects: only the unchanged picture is there
        return ORIGINAL_EFFECT.equals(effectId) ? sdk_error.OK : sdk_error.NotFound;
    }

    @Override
    public sdk_error setResolution(ResolutionLevel level) {
        if (!activeCamera.isResolutionSupported(level)) {
            return sdk_error.ResolutionNotSupported;
        }
        resolution = level;
        return sdk_error.OK;
    }

    @Override
    public void openPreview() {
        streamStarted(PREVIEW);
    }

    @Override
    public void closePreview() {
        streamStopped(PREVIEW);
    }

    @Override
    public void bindRender(String userId, VideoRender render) {
        renders.put(render, userId);
        if (streams.contains(userId)) {
            ((VideoPanel) render).startRender();
        } else {
            ((VideoPanel) render).stopRender();
        }
    }

    @Override
    public void unbindRender(String userId, VideoRender render) {
        if (userId.equals(renders.get(render))) {
            renders.remove(render);
            ((VideoPanel) render).stopRender();
        }
    }

    void streamStarted(String userId) {
        if (!streams.add(userId)) {
            return;
        }
        for (Map.Entry<VideoRender, String> entry : renders.entrySet()) {
            if (entry.getValue().equals(userId)) {
                ((VideoPanel) entry.getKey()).startRender();
            }
        }
        if (!userId.equals(PREVIEW) && listener != null) {
            listener.onRemoteVideoStateChanged(userId, VideoControllerListener.RemoteVideoState.RVS_Started, sdk_error.OK);
        }
    }

    void streamStopped(String userId) {
        if (!streams.remove(userId)) {
            return;
        }
        for (Map.Entry<VideoRender, String> entry : renders.entrySet()) {
            if (entry.getValue().equals(userId)) {
                ((VideoPanel) entry.getKey()).stopRender();
            }
        }
        if (!userId.equals(PREVIEW) && listener != null) {
            listener.onRemoteVideoStateChanged(userId, VideoControllerListener.RemoteVideoState.RVS_Stopped, sdk_error.OK);
        }
    }

    void setTransmitting(boolean transmit) {
        if (transmitting == transmit) {
            return;
        }
        transmitting = transmit;
        if (listener != null) {
            listener.onTransmitStateChanged(!transmit, sdk_error.OK);
        }
    }

    private static class DeviceCamera implements Camera {
        private final ResolutionLevel maxLevel;

        DeviceCamera(ResolutionLevel maxLevel) {
            this.maxLevel = maxLevel;
        }

        @Override
        public boolean isResolutionSupported(ResolutionLevel level) {
            return level.ordinal() <= maxLevel.ordinal();
        }
    }
}
