// Stand-in of the ooVoo video-conference SDK (not served here): the audio outputs and the active one.
package com.oovoo.sdk.interfaces;

import java.util.ArrayList;

public interface AudioRouteController {

    interface AudioRouteControllerListener {
        void onAudioRouteChanged(AudioRoute oldRoute, AudioRoute newRoute);
    }

    ArrayList<AudioRoute> getRoutes();

    void setListener(AudioRouteControllerListener listener);

    void setRoute(AudioRoute route);
}
