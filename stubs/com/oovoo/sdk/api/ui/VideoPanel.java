// Stand-in of the ooVoo video-conference SDK (not served here): the video renderer, a plain view. The stand-in's
// video controller starts it when a stream is bound to it and stops it when the stream goes; it then fills itself
// and tells its listener, as a renderer does on its first frame and when frames stop.
package com.oovoo.sdk.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.oovoo.sdk.interfaces.VideoRender;

public class VideoPanel extends View implements VideoRender {

    public interface VideoRenderStateChangeListener {
        void onVideoRenderStart();

        void onVideoRenderStop();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VideoRenderStateChangeListener listener;
    private boolean rendering;

    public VideoPanel(Context context) {
        super(context);
    }

    public VideoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoRenderStateChangeListener(VideoRenderStateChangeListener listener) {
        this.listener = listener;
    }

    /** Called by the stand-in's video controller. */
    public void startRender() {
        setRendering(true);
    }

    /** Called by the stand-in's video controller. */
    public void stopRender() {
        setRendering(false);
    }

    private void setRendering(final boolean start) {
        if (rendering == start) {
            return;
        }
        rendering = start;
        invalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rendering != start || listener == null) {
                    return;
                }
                if (start) {
                    listener.onVideoRenderStart();
                } else {
                    listener.onVideoRenderStop();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rendering) {
            canvas.drawColor(Color.DKGRAY);
        }
    }
}
