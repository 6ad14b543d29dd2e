package com.vellarix.vrpbase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the tests: clips made with ffmpeg, and the main looper's clock.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * A 320x240 clip of pSeconds with the title "Clip", the artist "Someone" and one chapter per
     * name, of equal length.
     */
    static File clip(File pDir, String pName, int pSeconds, String... pChapters) throws Exception {
        StringBuilder lMeta = new StringBuilder(";FFMETADATA1\ntitle=Clip\nartist=Someone\n");
        long lLength = pSeconds * 1000L / Math.max(1, pChapters.length);
        for (int i = 0; i < pChapters.length; i++) {
            lMeta.append("[CHAPTER]\nTIMEBASE=1/1000\nSTART=").append(i * lLength).append("\nEND=")
                    .append((i + 1) * lLength).append("\ntitle=").append(pChapters[i]).append('\n');
        }
        File lMetaFile = new File(pDir, pName + ".txt");
        try (FileWriter lWriter = new FileWriter(lMetaFile)) {
            lWriter.write(lMeta.toString());
        }
        File lClip = new File(pDir, pName);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-i", lMetaFile.getPath(), "-map", "0:v",
                "-map_metadata", "1", "-map_chapters", "1", "-t", String.valueOf(pSeconds), "-pix_fmt", "yuv420p", lClip.getPath());
        lMetaFile.delete();
        return lClip;
    }

    /**
     * A two-second clip without tags whose cover art is a red picture.
     */
    static File coverClip(File pDir, String pName) throws Exception {
        File lCover = new File(pDir, pName + ".png");
        ffmpeg("-f", "lavfi", "-i", "color=c=red:size=64x64", "-frames:v", "1", lCover.getPath());
        File lClip = new File(pDir, pName);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-i", lCover.getPath(), "-map", "0:v", "-map", "1:v",
                "-t", "2", "-pix_fmt:v:0", "yuv420p", "-c:v:1", "png", "-disposition:v:1", "attached_pic", lClip.getPath());
        lCover.delete();
        return lClip;
    }

    static void ffmpeg(String... pArgs) throws IOException, InterruptedException {
        List<String> lCommand = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        lCommand.addAll(Arrays.asList(pArgs));
        Process lProcess = new ProcessBuilder(lCommand).inheritIO().start();
        if (lProcess.waitFor() != 0) {
            throw new IOException("ffmpeg failed: " + lCommand);
        }
    }

    /** Runs the main looper for pMillis of its clock. */
    static void play(long pMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
    }

    /**
     * Runs the main looper for pMillis, drawing the screen at each frame, which drives the
     * drawers' animations.
     */
    static void animate(Activity pActivity, long pMillis) {
        View lDecor = pActivity.getWindow().getDecorView();
        Canvas lCanvas = new Canvas(Bitmap.createBitmap(lDecor.getWidth(), lDecor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long i = 0; i < pMillis; i += 20) {
            play(20);
            lDecor.draw(lCanvas);
        }
    }

    /** Picks the item of that title in the popup menu shown last. */
    static void clickPopupItem(String pTitle) {
        View lContent = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView lList = lContent instanceof ListView ? (ListView) lContent : (ListView) ((ViewGroup) lContent).getChildAt(0);
        for (int i = 0; i < lList.getCount(); i++) {
            if (lList.getItemAtPosition(i).toString().equals(pTitle)) {
                lList.performItemClick(null, i, lList.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("No popup item " + pTitle);
    }

    /** Types into the text field of the dialog shown last. */
    static void typeInDialog(String pText) {
        findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(pText);
    }

    private static EditText findEditText(View pView) {
        if (pView instanceof EditText) {
            return (EditText) pView;
        }
        for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
            EditText lFound = findEditText(((ViewGroup) pView).getChildAt(i));
            if (lFound != null) {
                return lFound;
            }
        }
        return null;
    }

    /** Clicks a button of the dialog shown last. */
    static void clickDialogButton(int pWhich) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(pWhich).performClick();
        idle();
    }

    /** Runs what is due on the main looper, without moving its clock. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until pDone holds, while background tasks run; false after 20 s. */
    static boolean waitFor(BooleanSupplier pDone) throws InterruptedException {
        for (int i = 0; i < 400 && !pDone.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        return pDone.getAsBoolean();
    }
}
