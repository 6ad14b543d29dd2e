/* Stand-in for libVLC (org.videolan.libvlc): a plain player that hands media work to ffprobe/ffmpeg and keeps play state, time, rate and events. Not the real library. */
package org.videolan.libvlc.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Internal helper of the stand-in (not part of the libVLC API): runs Debian's ffprobe/ffmpeg and
 * reads the JSON that ffprobe prints. Shared by {@link org.videolan.libvlc.Media} and
 * {@link VLCUtil}.
 */
public final class MediaProbe {

    public static final String FFPROBE = "/usr/bin/ffprobe";
    public static final String FFMPEG = "/usr/bin/ffmpeg";

    private MediaProbe() {
    }

    /**
     * Runs a command and returns what it printed on stdout, or null when it could not start or
     * exited with an error. stderr is discarded.
     */
    public static byte[] run(String... pCommand) {
        ProcessBuilder lBuilder = new ProcessBuilder(pCommand);
        lBuilder.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process lProcess = null;
        try {
            lProcess = lBuilder.start();
            lProcess.getOutputStream().close();
            byte[] lOutput;
            try (InputStream lStream = lProcess.getInputStream()) {
                lOutput = lStream.readAllBytes();
            }
            return lProcess.waitFor() == 0 ? lOutput : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            if (lProcess != null) {
                lProcess.destroy();
            }
        }
    }

    /**
     * The format, streams and chapters of a file as ffprobe reports them, or null when ffprobe
     * can't read it.
     */
    public static JSONObject probe(String pPath) {
        if (pPath == null) {
            return null;
        }
        byte[] lOutput = run(FFPROBE, "-v", "error", "-print_format", "json",
                "-show_format", "-show_streams", "-show_chapters", pPath);
        if (lOutput == null) {
            return null;
        }
        try {
            return new JSONObject(new String(lOutput, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Length in ms: the format's duration, else the longest stream duration, else 0.
     */
    public static long lengthMs(JSONObject pProbe) {
        JSONObject lFormat = pProbe.optJSONObject("format");
        double lSeconds = lFormat != null ? seconds(lFormat.optString("duration", null)) : -1;
        if (lSeconds < 0) {
            JSONArray lStreams = pProbe.optJSONArray("streams");
            for (int i = 0; lStreams != null && i < lStreams.length(); i++) {
                JSONObject bStream = lStreams.optJSONObject(i);
                if (bStream != null) {
                    lSeconds = Math.max(lSeconds, seconds(bStream.optString("duration", null)));
                }
            }
        }
        return lSeconds > 0 ? Math.round(lSeconds * 1000) : 0;
    }

    /**
     * The first video stream that is (pAttachedPic true) or is not (false) an attached picture,
     * or null.
     */
    public static JSONObject findVideoStream(JSONObject pProbe, boolean pAttachedPic) {
        JSONArray lStreams = pProbe.optJSONArray("streams");
        for (int i = 0; lStreams != null && i < lStreams.length(); i++) {
            JSONObject bStream = lStreams.optJSONObject(i);
            if (bStream == null || !"video".equals(bStream.optString("codec_type"))) {
                continue;
            }
            JSONObject bDisposition = bStream.optJSONObject("disposition");
            boolean bAttached = bDisposition != null && bDisposition.optInt("attached_pic") == 1;
            if (bAttached == pAttachedPic) {
                return bStream;
            }
        }
        return null;
    }

    /** A tag of an object holding "tags", with a case-insensitive key, or null. */
    public static String tag(JSONObject pObject, String pKey) {
        JSONObject lTags = pObject != null ? pObject.optJSONObject("tags") : null;
        if (lTags == null) {
            return null;
        }
        JSONArray lNames = lTags.names();
        for (int i = 0; lNames != null && i < lNames.length(); i++) {
            String bName = lNames.optString(i);
            if (bName.equalsIgnoreCase(pKey)) {
                return lTags.optString(bName, null);
            }
        }
        return null;
    }

    /** Seconds from an ffprobe time string, or -1 when it is missing or not a number. */
    public static double seconds(String pValue) {
        if (pValue == null) {
            return -1;
        }
        try {
            return Double.parseDouble(pValue);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
