// Stand-in of the ooVoo video-conference SDK (not served here): the audio route controller, with the speaker (0),
// earpiece (1, active at first) and headphone (2) outputs; it switches no real device.
package com.oovoo.sdk.api;

import com.oovoo.sdk.interfaces.AudioRoute;
import com.oovoo.sdk.interfaces.AudioRouteController;

import java.util.ArrayList;

class ConferenceAudio implements AudioRouteController {
    private final ArrayList<AudioRoute> routes = new ArrayList<>();
    private Route active;
    private AudioRouteControllerListener listener;

    ConferenceAudio() {
        routes.add(new Route(0, "Speaker"));
        active = new Route(1, "Earpiece");
        routes.add(active);
        routes.add(new Route(2, "Headphone"));
    }

    @Override
    public ArrayList<AudioRoute> getRoutes() {
        return new ArrayList<>(routes);
    }

    @Override
    public void setListener(AudioRouteControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRoute(AudioRoute route) {
        if (route == active || !routes.contains(route)) {
            return;
        }
        Route old = active;
        active = (Route) route;
        if (listener != null) {
            listener.onAudioRouteChanged(old, active);
        }
    }

    private class Route implements AudioRoute {
        private final int id;
        private final String name;

        Route(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getRouteId() {
            return id;
        }

        @Override
        public boolean isActive() {
            return this == active;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
