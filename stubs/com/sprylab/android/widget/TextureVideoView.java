// Stand-in of sprylab's TextureVideoView: the platform VideoView, whose members (setVideoPath, the
// completion/prepared/error/info listeners, start, pause, seekTo, stopPlayback) the callers use;
// it is built from the layouts.
package com.sprylab.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class TextureVideoView extends VideoView {
    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
