// Stand-in of the ooVoo video-conference SDK (not served here): a device camera as the SDK sees it.
package com.oovoo.sdk.interfaces;

public interface Camera {

    boolean isResolutionSupported(VideoController.ResolutionLevel level);
}
