/* Stand-in for libVLC (org.videolan.libvlc): a plain player that hands media work to ffprobe/ffmpeg and keeps play state, time, rate and events. Not the real library. */
package org.videolan.libvlc;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.util.MediaProbe;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * A media file. {@link #parse()} reads its length, video size, tags, chapters and cover art with
 * ffprobe; the cover picture is written by ffmpeg when {@link #getMeta(int)} asks for it. The
 * parsed data stays usable after {@link #release()}.
 */
public class Media {

    /**
     * Ids of the metadata that {@link #getMeta(int)} answers.
     */
    public static class Meta {
        public static final int Title = 0;
        public static final int Artist = 1;
        public static final int ArtworkURL = 2;
    }

    private final String oPath;
    private boolean oParsed = false;
    private boolean oValid = false;
    private long oLength = 0;
    private int oVideoWidth = 0;
    private int oVideoHeight = 0;
    private int oSarNum = 0;
    private int oSarDen = 0;
    private String oTitle = null;
    private String oArtist = null;
    private int oCoverIndex = -1;
    private MediaPlayer.Chapter[] oChapters = null;
    private boolean oHWDecoderEnabled = true;

    public Media(LibVLC pLibVLC, String pPath) {
        oPath = pPath != null && pPath.startsWith("file:") ? Uri.parse(pPath).getPath() : pPath;
    }

    public Media(LibVLC pLibVLC, Uri pUri) {
        oPath = pUri != null ? pUri.getPath() : null;
    }

    /**
     * Reads the file with ffprobe. It runs ffprobe once per Media; later calls return the first
     * result. Returns false when ffprobe can't read the file.
     */
    public synchronized boolean parse() {
        if (oParsed) {
            return oValid;
        }
        oParsed = true;
        JSONObject lProbe = MediaProbe.probe(oPath);
        if (lProbe == null) {
            return false;
        }
        oLength = MediaProbe.lengthMs(lProbe);

        JSONObject lVideo = MediaProbe.findVideoStream(lProbe, false);
        if (lVideo != null) {
            oVideoWidth = lVideo.optInt("width");
            oVideoHeight = lVideo.optInt("height");
            String[] lSar = lVideo.optString("sample_aspect_ratio", "").split(":");
            if (lSar.length == 2) {
                try {
                    int lNum = Integer.parseInt(lSar[0].trim());
                    int lDen = Integer.parseInt(lSar[1].trim());
                    if (lNum > 0 && lDen > 0) {
                        oSarNum = lNum;
                        oSarDen = lDen;
                    }
                } catch (NumberFormatException e) {
                    // No usable ratio: 0:0, the same as absent.
                }
            }
        }

        JSONObject lCover = MediaProbe.findVideoStream(lProbe, true);
        oCoverIndex = lCover != null ? lCover.optInt("index", -1) : -1;

        JSONObject lFormat = lProbe.optJSONObject("format");
        oTitle = MediaProbe.tag(lFormat, "title");
        oArtist = MediaProbe.tag(lFormat, "artist");

        JSONArray lChapters = lProbe.optJSONArray("chapters");
        ArrayList<MediaPlayer.Chapter> lList = new ArrayList<>();
        for (int i = 0; lChapters != null && i < lChapters.length(); i++) {
            JSONObject bChapter = lChapters.optJSONObject(i);
            if (bChapter == null) {
                continue;
            }
            long bStart = Math.round(Math.max(0, MediaProbe.seconds(bChapter.optString("start_time", null))) * 1000);
            long bEnd = Math.round(MediaProbe.seconds(bChapter.optString("end_time", null)) * 1000);
            String bName = MediaProbe.tag(bChapter, "title");
            lList.add(new MediaPlayer.Chapter(bStart, Math.max(0, bEnd - bStart), bName != null ? bName : ""));
        }
        oChapters = lList.isEmpty() ? null : lList.toArray(new MediaPlayer.Chapter[0]);
        oValid = true;
        return true;
    }

    /**
     * Title: the title tag, else the file name. Artist: the artist tag, or null. ArtworkURL: a
     * file:// URL of the cover picture in the app's cache dir (written again when missing), or
     * null when there is no cover. Parses the file first when needed.
     */
    public synchronized String getMeta(int pId) {
        parse();
        switch (pId) {
            case Meta.Title:
                return oTitle != null ? oTitle : (oPath != null ? new File(oPath).getName() : null);
            case Meta.Artist:
                return oArtist;
            case Meta.ArtworkURL:
                return writeCover();
            default:
                return null;
        }
    }

    /** Nothing to free: the parsed data stays usable, as the callers read it after release. */
    public void release() {
    }

    /** Keeps the hardware decoding flag. The stand-in decodes nothing, so it changes nothing. */
    public synchronized void setHWDecoderEnabled(boolean pEnabled, boolean pForce) {
        oHWDecoderEnabled = pEnabled;
    }

    synchronized boolean isValid() {
        parse();
        return oValid;
    }

    synchronized long getLength() {
        parse();
        return oLength;
    }

    synchronized int getVideoWidth() {
        parse();
        return oVideoWidth;
    }

    synchronized int getVideoHeight() {
        parse();
        return oVideoHeight;
    }

    synchronized int getSarNum() {
        parse();
        return oSarNum;
    }

    synchronized int getSarDen() {
        parse();
        return oSarDen;
    }

    /** The chapters, or null when the file has none. The array is shared: don't change it. */
    synchronized MediaPlayer.Chapter[] getChapters() {
        parse();
        return oChapters;
    }

    /** Writes the attached picture with ffmpeg, when missing, and returns its file:// URL. */
    private String writeCover() {
        if (oCoverIndex < 0) {
            return null;
        }
        File lDir = cacheDir();
        lDir.mkdirs();
        File lFile = new File(lDir, "vlc-artwork-" + digest(oPath) + "-" + oCoverIndex + ".png");
        if (!lFile.isFile() || lFile.length() == 0) {
            File lPart = new File(lDir, lFile.getName() + "." + System.nanoTime() + ".png");
            byte[] lResult = MediaProbe.run(MediaProbe.FFMPEG, "-nostdin", "-v", "error", "-y", "-i", oPath,
                    "-map", "0:" + oCoverIndex, "-frames:v", "1", lPart.getAbsolutePath());
            if (lResult == null || lPart.length() == 0 || !lPart.renameTo(lFile)) {
                lPart.delete();
                return null;
            }
        }
        return Uri.fromFile(lFile).toString();
    }

    /** The app's cache dir, or java.io.tmpdir when there is no app (plain JVM). */
    private static File cacheDir() {
        try {
            Application lApplication = ActivityThread.currentApplication();
            if (lApplication != null && lApplication.getCacheDir() != null) {
                return lApplication.getCacheDir();
            }
        } catch (RuntimeException | LinkageError e) {
            // No Android runtime: use the JVM's temp dir.
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /** Hex SHA-1 of the path, so each file gets its own picture name. */
    private static String digest(String pText) {
        try {
            byte[] lHash = MessageDigest.getInstance("SHA-1").digest(pText.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, lHash));
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(pText.hashCode());
        }
    }
}
