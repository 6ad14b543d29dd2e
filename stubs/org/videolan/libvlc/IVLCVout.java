/* Stand-in for libVLC (org.videolan.libvlc): a plain player that hands media work to ffprobe/ffmpeg and keeps play state, time, rate and events. Not the real library. */
package org.videolan.libvlc;

import android.view.SurfaceView;

/**
 * The video output of a {@link MediaPlayer}: the views it would draw on and the callbacks told
 * about the video layout. The stand-in draws nothing; it only keeps the views' attached state and
 * reports the stream's size through {@link Callback#onNewLayout}.
 */
public interface IVLCVout {

    /**
     * Told about the video layout and the surfaces. The stand-in only calls onNewLayout; it
     * never reports surfaces or a hardware acceleration error.
     */
    interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);

        void onHardwareAccelerationError(IVLCVout vlcVout);
    }

    void setVideoView(SurfaceView pVideoView);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();

    void addCallback(Callback pCallback);

    void removeCallback(Callback pCallback);

    void setWindowSize(int pWidth, int pHeight);
}
