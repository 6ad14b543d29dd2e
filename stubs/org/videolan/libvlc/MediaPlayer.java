/* Stand-in for libVLC (org.videolan.libvlc): a plain player that hands media work to ffprobe/ffmpeg and keeps play state, time, rate and events. Not the real library. */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that decodes, draws and plays nothing: it keeps play state, time and rate, advancing
 * the time with the main looper's clock while playing, and sends the events of a real player on
 * the main thread. Lengths, sizes and chapters come from the {@link Media} (ffprobe).
 */
public class MediaPlayer {

    /**
     * A chapter of the media: start and length in ms and its title ("" when untitled).
     */
    public static class Chapter {
        public final long timeOffset;
        public final long duration;
        public final String name;

        Chapter(long pTimeOffset, long pDuration, String pName) {
            timeOffset = pTimeOffset;
            duration = pDuration;
            name = pName;
        }
    }

    /**
     * An event sent to the {@link EventListener}. Vout events carry the number of video outputs.
     */
    public static class Event {
        public static final int Opening = 0x100;
        public static final int Playing = 0x101;
        public static final int Paused = 0x102;
        public static final int Stopped = 0x103;
        public static final int EndReached = 0x104;
        public static final int EncounteredError = 0x105;
        public static final int TimeChanged = 0x106;
        public static final int PositionChanged = 0x107;
        public static final int SeekableChanged = 0x108;
        public static final int PausableChanged = 0x109;
        public static final int Vout = 0x10a;
        public static final int ESAdded = 0x10b;

        public final int type;
        private final int oVoutCount;

        Event(int pType, int pVoutCount) {
            type = pType;
            oVoutCount = pVoutCount;
        }

        public int getVoutCount() {
            return oVoutCount;
        }
    }

    /**
     * Receives the player's events, on the main thread.
     */
    public interface EventListener {
        void onEvent(MediaPlayer.Event event);
    }

    private static final long TICK_MS = 250;
    /** How long after the start of playback the first picture, and so the video output, comes. */
    private static final long FIRST_PICTURE_MS = 100;

    private final VideoOutput oVout = new VideoOutput();
    private final Runnable oTick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };
    private Handler oHandler = null;
    private Media oMedia = null;
    private EventListener oListener = null;
    /** The time in ms; while playing, the time at oBaseUptime, moving on from there at oRate. */
    private long oTime = 0;
    private long oBaseUptime = 0;
    private float oRate = 1f;
    private boolean oPlaying = false;
    /** True from the start of playback until stop, the end or a new media. */
    private boolean oOpened = false;
    private boolean oVoutSent = false;
    private boolean oReleased = false;
    /** Bumped by setMedia, stop and release, so events posted before them are dropped. */
    private int oGeneration = 0;

    public MediaPlayer(LibVLC pLibVLC) {
    }

    /** Sets the media and stops what was playing, silently. */
    public synchronized void setMedia(Media pMedia) {
        haltTicks();
        oMedia = pMedia;
        oPlaying = false;
        oOpened = false;
        oVoutSent = false;
        oTime = 0;
        oGeneration++;
    }

    public synchronized Media getMedia() {
        return oMedia;
    }

    public synchronized void setEventListener(EventListener pListener) {
        oListener = pListener;
    }

    /**
     * Starts or resumes playback. A start (not a resume from pause) sends Opening; then Playing,
     * and the layout and a Vout event once the views are attached. An unreadable media sends
     * EncounteredError instead.
     */
    public synchronized void play() {
        if (oReleased || oMedia == null || oPlaying) {
            return;
        }
        if (!oOpened) {
            post(Event.Opening, 0);
        }
        if (!oMedia.isValid()) {
            post(Event.EncounteredError, 0);
            return;
        }
        long lLength = oMedia.getLength();
        if (oTime >= lLength) {
            oTime = 0;
        }
        oOpened = true;
        oPlaying = true;
        oBaseUptime = SystemClock.uptimeMillis();
        post(Event.Playing, 0);
        sendVoutIfReady();
        handler().removeCallbacks(oTick);
        handler().postDelayed(oTick, nextTickDelay());
    }

    public synchronized void pause() {
        if (!oPlaying) {
            return;
        }
        oTime = currentTime();
        oPlaying = false;
        haltTicks();
        post(Event.Paused, 0);
    }

    /** Stops playback and goes back to 0. Only the Stopped event follows. */
    public synchronized void stop() {
        if (oReleased) {
            return;
        }
        haltTicks();
        oPlaying = false;
        oOpened = false;
        oTime = 0;
        oGeneration++;
        post(Event.Stopped, 0);
    }

    public synchronized boolean isPlaying() {
        return oPlaying;
    }

    public synchronized long getTime() {
        return currentTime();
    }

    /** Seeks, keeping the time within 0..length. */
    public synchronized void setTime(long pTime) {
        oTime = Math.max(0, Math.min(pTime, length()));
        if (oPlaying) {
            oBaseUptime = SystemClock.uptimeMillis();
        }
    }

    public synchronized long getLength() {
        return length();
    }

    /** Seeks to a fraction of the length. */
    public synchronized void setPosition(float pPosition) {
        setTime((long) (pPosition * length()));
    }

    public synchronized float getRate() {
        return oRate;
    }

    /** Sets the speed; the time moves on at this rate from now on. Ignores rates of 0 or less. */
    public synchronized void setRate(float pRate) {
        if (pRate <= 0) {
            return;
        }
        oTime = currentTime();
        if (oPlaying) {
            oBaseUptime = SystemClock.uptimeMillis();
        }
        oRate = pRate;
    }

    /** The chapters of the media, or null when it has none. Titles aren't modelled: pTitle is ignored. */
    public synchronized Chapter[] getChapters(int pTitle) {
        Chapter[] lChapters = oMedia != null ? oMedia.getChapters() : null;
        return lChapters != null ? lChapters.clone() : null;
    }

    /** Index of the chapter holding the current time (the last one holds its end), or -1. */
    public synchronized int getChapter() {
        Chapter[] lChapters = oMedia != null ? oMedia.getChapters() : null;
        if (lChapters == null) {
            return -1;
        }
        long lTime = currentTime();
        for (int i = lChapters.length - 1; i >= 0; i--) {
            long bEnd = lChapters[i].timeOffset + lChapters[i].duration;
            if (lTime >= lChapters[i].timeOffset && (lTime < bEnd || (i == lChapters.length - 1 && lTime <= bEnd))) {
                return i;
            }
        }
        return -1;
    }

    public IVLCVout getVLCVout() {
        return oVout;
    }

    /** Stops everything; no event is sent from now on. */
    public synchronized void release() {
        haltTicks();
        oPlaying = false;
        oOpened = false;
        oReleased = true;
        oListener = null;
        oGeneration++;
    }

    public synchronized boolean isReleased() {
        return oReleased;
    }

    private long length() {
        return oMedia != null ? oMedia.getLength() : 0;
    }

    private long currentTime() {
        if (!oPlaying) {
            return oTime;
        }
        long lElapsed = (long) ((SystemClock.uptimeMillis() - oBaseUptime) * (double) oRate);
        return Math.min(oTime + lElapsed, length());
    }

    /** Up to TICK_MS, less when the end comes sooner, so the end is met on time. */
    private long nextTickDelay() {
        long lLeft = (long) Math.ceil((length() - currentTime()) / (double) oRate);
        return Math.max(1, Math.min(TICK_MS, lLeft));
    }

    /** Every tick sends TimeChanged and PositionChanged; the tick at the end sends EndReached. */
    private synchronized void onTick() {
        if (!oPlaying || oReleased) {
            return;
        }
        long lLength = length();
        if (currentTime() >= lLength) {
            oTime = lLength;
            oPlaying = false;
            oOpened = false;
            post(Event.EndReached, 0);
            return;
        }
        post(Event.TimeChanged, 0);
        post(Event.PositionChanged, 0);
        handler().postDelayed(oTick, nextTickDelay());
    }

    private void haltTicks() {
        if (oHandler != null) {
            oHandler.removeCallbacks(oTick);
        }
    }

    /** Once per media, when playback has started and the views are attached: layout, then Vout. */
    private void sendVoutIfReady() {
        if (oVoutSent || !oOpened || !oVout.areViewsAttached()) {
            return;
        }
        final int lWidth = oMedia.getVideoWidth();
        final int lHeight = oMedia.getVideoHeight();
        if (lWidth <= 0 || lHeight <= 0) {
            // No video stream: no video output.
            return;
        }
        oVoutSent = true;
        final int lSarNum = oMedia.getSarNum();
        final int lSarDen = oMedia.getSarDen();
        final int lGeneration = oGeneration;
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (MediaPlayer.this) {
                    if (lGeneration != oGeneration || oReleased) {
                        return;
                    }
                }
                for (IVLCVout.Callback bCallback : oVout.oCallbacks) {
                    bCallback.onNewLayout(oVout, lWidth, lHeight, lWidth, lHeight, lSarNum, lSarDen);
                }
                deliver(lGeneration, new Event(Event.Vout, 1));
            }
        }, FIRST_PICTURE_MS);
    }

    /** Posts an event on the main thread; it is dropped if setMedia, stop or release come first. */
    private void post(int pType, int pVoutCount) {
        final int lGeneration = oGeneration;
        final Event lEvent = new Event(pType, pVoutCount);
        handler().post(new Runnable() {
            @Override
            public void run() {
                deliver(lGeneration, lEvent);
            }
        });
    }

    private void deliver(int pGeneration, Event pEvent) {
        EventListener lListener;
        synchronized (this) {
            if (pGeneration != oGeneration || oReleased) {
                return;
            }
            lListener = oListener;
        }
        if (lListener != null) {
            lListener.onEvent(pEvent);
        }
    }

    /** Made on first use, on the main looper: players are also built on background threads. */
    private Handler handler() {
        if (oHandler == null) {
            oHandler = new Handler(Looper.getMainLooper());
        }
        return oHandler;
    }

    /**
     * The player's video output: keeps its attached state and the callbacks. Draws nothing.
     */
    private class VideoOutput implements IVLCVout {
        private final CopyOnWriteArrayList<IVLCVout.Callback> oCallbacks = new CopyOnWriteArrayList<>();
        private boolean oAttached = false;

        @Override
        public void setVideoView(SurfaceView pVideoView) {
            // Nothing is drawn.
        }

        @Override
        public void attachViews() {
            synchronized (MediaPlayer.this) {
                oAttached = true;
                sendVoutIfReady();
            }
        }

        @Override
        public void detachViews() {
            synchronized (MediaPlayer.this) {
                oAttached = false;
            }
        }

        @Override
        public boolean areViewsAttached() {
            synchronized (MediaPlayer.this) {
                return oAttached;
            }
        }

        @Override
        public void addCallback(IVLCVout.Callback pCallback) {
            if (pCallback != null) {
                oCallbacks.addIfAbsent(pCallback);
            }
        }

        @Override
        public void removeCallback(IVLCVout.Callback pCallback) {
            oCallbacks.remove(pCallback);
        }

        @Override
        public void setWindowSize(int pWidth, int pHeight) {
            // Nothing is drawn.
        }
    }
}
