// Stand-in of the ooVoo video-conference SDK (not served here): cameras, local preview, effect, resolution, and
// which render shows whose video. User id "" is the local preview.
package com.oovoo.sdk.interfaces;

import com.oovoo.sdk.api.sdk_error;

public interface VideoController {

    enum ResolutionLevel {
        ResolutionLevelLow,
        ResolutionLevelMed,
        ResolutionLevelHigh,
        ResolutionLevelHD
    }

    void setListener(VideoControllerListener listener);

    sdk_error openCamera(String cameraName);

    Camera getActiveCamera();

    sdk_error setVideoEffect(String effectId);

    sdk_error setResolution(ResolutionLevel level);

    void openPreview();

    void closePreview();

    void bindRender(String userId, VideoRender render);

    void unbindRender(String userId, VideoRender render);
}
