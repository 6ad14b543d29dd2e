/* Stand-in for libVLC (org.videolan.libvlc): a plain player that hands media work to ffprobe/ffmpeg and keeps play state, time, rate and events. Not the real library. */
package org.videolan.libvlc.util;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * CPU checks, machine specs and video thumbnails (one frame from ffmpeg).
 */
public class VLCUtil {

    private static final String MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String CPU_INFO_FILE = "/proc/cpuinfo";

    /**
     * Processor count and the top frequency in MHz (-1 when unknown).
     */
    public static class MachineSpecs {
        public int processors;
        public float frequency;
    }

    /** Always true: the stand-in runs on any CPU. */
    public static boolean hasCompatibleCPU(Context pContext) {
        return true;
    }

    /** The CPU check never fails here, so there is no error: "". */
    public static String getErrorMsg() {
        return "";
    }

    public static MachineSpecs getMachineSpecs() {
        MachineSpecs lSpecs = new MachineSpecs();
        lSpecs.processors = Runtime.getRuntime().availableProcessors();
        lSpecs.frequency = readFrequency();
        return lSpecs;
    }

    /**
     * One frame of the first video stream (at a tenth of the length, else at 0), scaled to fit and
     * padded to pWidth x pHeight, as RGBA bytes; null when there is no frame.
     */
    public static byte[] getThumbnail(LibVLC pLibVLC, Uri pUri, int pWidth, int pHeight) {
        if (pUri == null || pWidth <= 0 || pHeight <= 0) {
            return null;
        }
        String lPath = pUri.getPath();
        JSONObject lProbe = MediaProbe.probe(lPath);
        JSONObject lVideo = lProbe != null ? MediaProbe.findVideoStream(lProbe, false) : null;
        if (lVideo == null) {
            return null;
        }
        int lIndex = lVideo.optInt("index");
        long lAt = MediaProbe.lengthMs(lProbe) / 10;
        byte[] lFrame = grabFrame(lPath, lIndex, lAt, pWidth, pHeight);
        if (lFrame == null && lAt > 0) {
            lFrame = grabFrame(lPath, lIndex, 0, pWidth, pHeight);
        }
        return lFrame;
    }

    private static byte[] grabFrame(String pPath, int pIndex, long pAtMs, int pWidth, int pHeight) {
        String lFilter = String.format(Locale.ROOT,
                "scale=%1$d:%2$d:force_original_aspect_ratio=decrease,pad=%1$d:%2$d:(ow-iw)/2:(oh-ih)/2",
                pWidth, pHeight);
        byte[] lOutput = MediaProbe.run(MediaProbe.FFMPEG, "-nostdin", "-v", "error",
                "-ss", String.format(Locale.ROOT, "%.3f", pAtMs / 1000.0), "-i", pPath,
                "-map", "0:" + pIndex, "-frames:v", "1", "-vf", lFilter,
                "-f", "rawvideo", "-pix_fmt", "rgba", "-");
        int lSize = pWidth * pHeight * 4;
        if (lOutput == null || lOutput.length < lSize) {
            return null;
        }
        return lOutput.length == lSize ? lOutput : Arrays.copyOf(lOutput, lSize);
    }

    /** cpuinfo_max_freq (kHz), else the "cpu MHz" line of /proc/cpuinfo, else -1. */
    private static float readFrequency() {
        try (BufferedReader lReader = new BufferedReader(new FileReader(MAX_FREQ_FILE))) {
            String lLine = lReader.readLine();
            if (lLine != null) {
                return Long.parseLong(lLine.trim()) / 1000f;
            }
        } catch (IOException | NumberFormatException e) {
            // Not there: try /proc/cpuinfo.
        }
        try (BufferedReader lReader = new BufferedReader(new FileReader(CPU_INFO_FILE))) {
            String lLine;
            while ((lLine = lReader.readLine()) != null) {
                if (lLine.startsWith("cpu MHz") && lLine.indexOf(':') > 0) {
                    return Float.parseFloat(lLine.substring(lLine.indexOf(':') + 1).trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            // Unknown.
        }
        return -1;
    }
}
