/* Stand-in for libVLC (org.videolan.libvlc): a plain player that hands media work to ffprobe/ffmpeg and keeps play state, time, rate and events. Not the real library. */
package org.videolan.libvlc;

import java.util.ArrayList;

/**
 * Stand-in for the libVLC instance, with nothing in it: media work is done by {@link Media}
 * (ffprobe/ffmpeg) and play state by {@link MediaPlayer}.
 */
public class LibVLC {

    /**
     * Told when the native engine crashes. The stand-in has no native engine, so it is never
     * called.
     */
    public interface OnNativeCrashListener {
        void onNativeCrash();
    }

    /** The options tune the native engine, which the stand-in doesn't have. */
    public LibVLC(ArrayList<String> pOptions) {
    }

    public LibVLC(String[] pOptions) {
    }

    /** There is nothing native to free. */
    public void release() {
    }

    /** The stand-in never crashes natively, so the listener is never called. */
    public static void setOnNativeCrashListener(OnNativeCrashListener pListener) {
    }
}
