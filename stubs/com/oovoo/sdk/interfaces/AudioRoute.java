// Stand-in of the ooVoo video-conference SDK (not served here): one audio output; ids 0 speaker, 1 earpiece,
// 2 headphone; toString() is its label.
package com.oovoo.sdk.interfaces;

public interface AudioRoute {

    int getRouteId();

    boolean isActive();
}
