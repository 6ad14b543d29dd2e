package com.vellarix.vrpbase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README, not part of the test run: starts the app in Robolectric the
 * way Android does. Given a folder (-Dvrp.start), it makes it the device's external storage and
 * starts the launcher activity; given a video file, it sends the player the VIEW intent with the
 * file's URI. It prints what each list on screen shows and writes a screenshot. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VRPStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        File lStart = new File(System.getProperty("vrp.start", ".")).getAbsoluteFile();
        Context lContext = RuntimeEnvironment.getApplication();
        Intent lIntent;
        if (lStart.isDirectory()) {
            ShadowEnvironment.setExternalStorageDirectory(lStart.toPath());
            lIntent = lContext.getPackageManager().getLaunchIntentForPackage(lContext.getPackageName());
        } else {
            lIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(lStart), "video/*");
        }
        String lActivityName = lContext.getPackageManager().resolveActivity(lIntent, 0).activityInfo.name;
        Activity lActivity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(lActivityName), lIntent).setup().get();

        // Let the screen settle: the looper's clock and the list loaders' background threads.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        System.out.println("Screen of " + lActivityName + ": " + lActivity.getTitle());
        printLists(lActivity.getWindow().getDecorView());

        View lRoot = lActivity.getWindow().getDecorView();
        Bitmap lBitmap = Bitmap.createBitmap(lRoot.getWidth(), lRoot.getHeight(), Bitmap.Config.ARGB_8888);
        lRoot.draw(new Canvas(lBitmap));
        File lScreenshot = new File("target/vrp-start.png").getAbsoluteFile();
        try (FileOutputStream lOut = new FileOutputStream(lScreenshot)) {
            lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
        }
        System.out.println("Screenshot: " + lScreenshot);
    }

    private void printLists(View pView) {
        if (pView instanceof RecyclerView) {
            System.out.println("List " + pView.getResources().getResourceEntryName(pView.getId()) + ":");
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                StringBuilder lRow = new StringBuilder("  -");
                appendTexts(((ViewGroup) pView).getChildAt(i), lRow);
                System.out.println(lRow);
            }
        } else if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                printLists(((ViewGroup) pView).getChildAt(i));
            }
        }
    }

    private void appendTexts(View pView, StringBuilder pRow) {
        if (pView instanceof TextView) {
            pRow.append(' ').append(((TextView) pView).getText());
        } else if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                appendTexts(((ViewGroup) pView).getChildAt(i), pRow);
            }
        }
    }
}
