// Stand-in of the ooVoo video-conference SDK (not served here): a surface a participant's video is bound to
// (VideoController.bindRender); the stand-in's only render is api.ui.VideoPanel.
package com.oovoo.sdk.interfaces;

public interface VideoRender {
}
