/*
 * Robolectric tests of the pieces the lists build on: the on-disk FileAttributes cache, the
 * application's memory and disk caches, the shared LibVLC and player held by VRPInstance, and the
 * favourites adapter's rows and clicks.
 */
package com.vellarix.vrpbase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellarix.vrpbase.adapters.FavChapAdapter;
import com.vellarix.vrpbase.adapters.FileHolder;
import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.utils.DiskLruFileAttributesCache;
import com.vellarix.vrpbase.utils.FileAttributes;
import com.vellarix.vrpbase.utils.VRPInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.realm.RealmList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private static FileAttributes attributes(String pName) {
        FileAttributes lAttributes = new FileAttributes();
        lAttributes.setNmName(pName);
        // Every file lives under /videos, so its path is /videos/ plus the name.
        lAttributes.setFile(new File("/videos/" + pName));
        return lAttributes;
    }

    @Test
    public void theDiskCacheKeepsFileAttributesUntilCleared() {
        // The cache folder is named test, which getCacheFolder later reports.
        DiskLruFileAttributesCache lCache = new DiskLruFileAttributesCache(RuntimeEnvironment.getApplication(), "test", 1024 * 1024);
        FileAttributes lAttributes = attributes("clip.mp4");
        lAttributes.setStart(2000);
        // A 4x4 ARGB bitmap, so the round trip is checked byte for byte through
        // getBitmapByteArray.
        lAttributes.setBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        lCache.put("key", lAttributes);
        assertTrue(lCache.containsKey("key"));
        assertFalse(lCache.containsKey("other"));
        // Reading back must restore name, file, start and picture.
        FileAttributes lRead = lCache.getFileAttributes("key");
        assertEquals("clip.mp4", lRead.getNmName());
        assertEquals(lAttributes.getFile(), lRead.getFile());
        assertEquals(2000, lRead.getStart());
        assertArrayEquals(lAttributes.getBitmapByteArray(), lRead.getBitmapByteArray());

        File lFolder = lCache.getCacheFolder();
        assertEquals("test", lFolder.getName());
        // clearCache leaves the folder itself but with no entries.
        lCache.clearCache();
        assertEquals(0, lFolder.list().length);
    }

    @Test
    public void theApplicationCachesKeepTheFirstValueOfAKey() {
        VRPApplication.addFileAttributeToCache("key", attributes("first"));
        // A second add under a used key changes neither cache.
        VRPApplication.addFileAttributeToCache("key", attributes("second"));

        assertEquals("first", VRPApplication.getFileAttributesFromMemCache("key").getNmName());
        assertEquals("first", VRPApplication.getFileAttributesFromDiskCache("key").getNmName());
    }

    @Test
    public void theSharedInstanceKeepsOneLibVLCAndPlayerUntilReplaced() {
        // The CPU check passes under Robolectric.
        assertTrue(VRPInstance.testCompatibleCPU(RuntimeEnvironment.getApplication()));
        LibVLC lLibVLC = VRPInstance.get();
        assertSame(lLibVLC, VRPInstance.get());
        MediaPlayer lPlayer = VRPInstance.getMediaPlayer();
        assertSame(lPlayer, VRPInstance.getMediaPlayer());

        // A released player is not reused: the next getMediaPlayer() call gives a new one, and
        // restart() replaces LibVLC itself.
        lPlayer.release();
        assertNotSame(lPlayer, VRPInstance.getMediaPlayer());
        VRPInstance.restart();
        assertNotSame(lLibVLC, VRPInstance.get());
    }

    @Test
    public void theFavouritesAdapterShowsARowPerFileAndPassesClicksOn() {
        Activity lActivity = Robolectric.buildActivity(VRPMainActivity.class).setup().get();
        RealmList<VRPFile> lFiles = new RealmList<>();
        // The second file has no title; each path uses the list size before the add, giving
        // clip0.mp4 and clip1.mp4.
        for (String bTitle : new String[]{"Clip", null}) {
            VRPFile bFile = new VRPFile();
            bFile.setNmPath("/videos/clip" + lFiles.size() + ".mp4");
            bFile.setNmTitle(bTitle);
            lFiles.add(bFile);
        }
        final List<String> lClicked = new ArrayList<>();
        // FavChapAdapter is given VRPFile rows here, not chapters, and reports clicks through
        // onFavChapClick.
        FavChapAdapter lAdapter = new FavChapAdapter(lActivity, lFiles, new FavChapAdapter.OnClickListener() {
            @Override
            public void onFavChapClick(View pView, FileAttributes pFAttributes) {
                lClicked.add(pFAttributes.getFile().getPath());
            }
        });

        assertEquals(2, lAdapter.getItemCount());
        List<String> lRows = new ArrayList<>();
        for (int i = 0; i < lAdapter.getItemCount(); i++) {
            // Each row gets its own holder inside a bare FrameLayout parent, with view type 0.
            FileHolder bHolder = lAdapter.onCreateViewHolder(new FrameLayout(lActivity), 0);
            lAdapter.onBindViewHolder(bHolder, i);
            lRows.add(((TextView) bHolder.getTextView()).getText().toString());
            // The click hands the row's FileAttributes to the listener, whose file path is
            // recorded.
            bHolder.itemView.performClick();
        }
        // An untitled file falls back to its file name.
        assertEquals("[Clip, clip1.mp4]", lRows.toString());
        assertEquals("[/videos/clip0.mp4, /videos/clip1.mp4]", lClicked.toString());
    }
}
