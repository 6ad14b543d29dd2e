/* Stand-in for libVLC (org.videolan.libvlc): a plain player that hands media work to ffprobe/ffmpeg and keeps play state, time, rate and events. Not the real library. */
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the libVLC instance. It only keeps the options it was built with; media work is
 * done by {@link Media} (ffprobe/ffmpeg) and play state by {@link MediaPlayer}.
 */
public class LibVLC {

    /**
     * Told when the native engine crashes. The stand-in has no native engine, so it is never
     * called.
     */
    public interface OnNativeCrashListener {
        void onNativeCrash();
    }

    private static OnNativeCrashListener oOnNativeCrashListener = null;

    private final ArrayList<String> oOptions;
    private boolean oReleased = false;

    public LibVLC(ArrayList<String> pOptions) {
        oOptions = pOptions != null ? new ArrayList<>(pOptions) : new ArrayList<String>();
    }

    public LibVLC(String[] pOptions) {
        oOptions = pOptions != null ? new ArrayList<>(Arrays.asList(pOptions)) : new ArrayList<String>();
    }

    /** Marks the instance released. There is nothing native to free. */
    public synchronized void release() {
        oReleased = true;
    }

    /** Keeps the listener. The stand-in never crashes natively, so it is never called. */
    public static synchronized void setOnNativeCrashListener(OnNativeCrashListener pListener) {
        oOnNativeCrashListener = pListener;
    }
}
