// Stand-in of the ooVoo video-conference SDK (not served here): what the video side reports.
package com.oovoo.sdk.interfaces;

import com.oovoo.sdk.api.sdk_error;

public interface VideoControllerListener {

    enum RemoteVideoState {
        RVS_Started,
        RVS_Paused,
        RVS_Resumed,
        RVS_Stopped
    }

    void onRemoteVideoStateChanged(String userId, RemoteVideoState state, sdk_error error);

    void onTransmitStateChanged(boolean paused, sdk_error error);
}
