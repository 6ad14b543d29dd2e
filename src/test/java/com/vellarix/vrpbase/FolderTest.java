/*
 * Robolectric tests of the folder browser: each test builds a small storage tree in a temporary
 * folder, points the external storage at it, starts VRPMainActivity and opens the first device
 * row. It then checks the listed rows, the VRPFile records kept in the default Realm, the
 * thumbnails and titles read from the media, the player intent and favourites. The Realm instance
 * held here sees what the app writes, so assertions query it directly.
 */
package com.vellarix.vrpbase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellarix.vrpbase.adapters.FileHolder;
import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.utils.Util;
import com.vellarix.vrpbase.utils.VRPInstance;
import com.vellarix.vrpbase.utils.VideoFileFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.nio.file.Files;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make decoded bitmaps hold real pixels, which centre() reads to tell the
 * thumbnails apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderTest {

    @Rule
    public TemporaryFolder oFolder = new TemporaryFolder();

    private File oStorage;
    private File oClip;
    private Realm oRealm;
    private ActivityController<VRPMainActivity> oController;

    /**
     * art/ (a video with cover art), clip.mp4, cover.mp4, covered/ (its own covered.jpg),
     * nothing/ (empty); and what the list leaves out: .hidden.mp4, void.mp4 (empty), notes.txt.
     */
    @Before
    public void makeStorage() throws Exception {
        oStorage = oFolder.newFolder("0");
        oClip = TestSupport.clip(oStorage, "clip.mp4", 6, "Intro", "Middle", "Outro");
        File lCover = TestSupport.coverClip(oStorage, "cover.mp4");
        new File(oStorage, "art").mkdir();
        Files.copy(lCover.toPath(), new File(oStorage, "art/cover.mp4").toPath());
        new File(oStorage, "covered").mkdir();
        Files.copy(oClip.toPath(), new File(oStorage, "covered/inside.mp4").toPath());
        // A single 64x64 solid blue frame written as a JPEG, the folder picture that centre()
        // later reports as blue.
        TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=blue:size=64x64", "-frames:v", "1", new File(oStorage, "covered/covered.jpg").getPath());
        new File(oStorage, "nothing").mkdir();
        Files.copy(oClip.toPath(), new File(oStorage, ".hidden.mp4").toPath());
        new File(oStorage, "void.mp4").createNewFile();
        Files.write(new File(oStorage, "notes.txt").toPath(), "notes".getBytes());
        // The device list puts the primary external storage first, so the first device row opens
        // this temporary tree.
        ShadowEnvironment.setExternalStorageDirectory(oStorage.toPath());
        oRealm = Realm.getDefaultInstance();
    }

    /** Starts the app and opens the storage device. */
    private RecyclerView openStorage() {
        // setup() drives the activity through create, start and resume so the home fragment's
        // lists are laid out before the click.
        oController = Robolectric.buildActivity(VRPMainActivity.class).setup();
        ((RecyclerView) oController.get().findViewById(R.id.rvDevices)).getChildAt(0).performClick();
        // Waits for the folder fragment to be shown before its list is looked up.
        TestSupport.idle();
        return oController.get().findViewById(R.id.rvFile);
    }

    private static TextView title(RecyclerView pList, int pPosition) {
        return pList.getChildAt(pPosition).findViewById(R.id.TVFile);
    }

    /** The colour at the centre of the row's picture, as "red", "blue" or "other". */
    private static String centre(RecyclerView pList, int pPosition) {
        Bitmap lBitmap = ((BitmapDrawable) ((ImageView) pList.getChildAt(pPosition).findViewById(R.id.IVFile)).getDrawable()).getBitmap();
        int lPixel = lBitmap.getPixel(lBitmap.getWidth() / 2, lBitmap.getHeight() / 2);
        // Decoded colours may drift slightly, so a channel counts as full above 240 and as empty
        // below 16; a pixel of (250, 3, 5) is red, (128, 128, 128) other.
        if (Color.red(lPixel) > 240 && Color.green(lPixel) < 16 && Color.blue(lPixel) < 16) {
            return "red";
        }
        return Color.red(lPixel) < 16 && Color.green(lPixel) < 16 && Color.blue(lPixel) > 240 ? "blue" : "other";
    }

    @Test
    public void aFolderListsItsVideosAndFoldersAndRegistersEachOnce() {
        RecyclerView lList = openStorage();

        // The five rows are art, clip.mp4, cover.mp4, covered and nothing, in name order; the
        // hidden file, the empty void.mp4 and notes.txt are left out.
        assertEquals(5, lList.getAdapter().getItemCount());
        assertEquals("art", title(lList, 0).getText().toString());
        assertEquals("nothing", title(lList, 4).getText().toString());
        // One record per listed row, none for the empty video.
        assertEquals(5, oRealm.where(VRPFile.class).findAll().size());
        assertNull(oRealm.where(VRPFile.class).equalTo("nmPath", new File(oStorage, "void.mp4").getPath()).findFirst());

        oController.get().onBackPressed();
        // Listing the same folder again must find the existing records rather than add a second
        // set.
        openStorage();
        assertEquals(5, oRealm.where(VRPFile.class).findAll().size());
    }

    @Test
    public void clickingAFolderOpensItAndAnEmptyOneShowsNoList() {
        RecyclerView lList = openStorage();

        // Row 3 is covered, whose only video is inside.mp4; covered.jpg is not listed, and the
        // activity title becomes the folder's name.
        lList.getChildAt(3).performClick();
        TestSupport.idle();
        RecyclerView lCovered = oController.get().findViewById(R.id.rvFile);
        assertEquals(1, lCovered.getAdapter().getItemCount());
        assertEquals("covered", oController.get().getTitle());

        oController.get().onBackPressed();
        TestSupport.idle();
        ((RecyclerView) oController.get().findViewById(R.id.rvFile)).getChildAt(4).performClick();
        TestSupport.idle();
        assertNull(((RecyclerView) oController.get().findViewById(R.id.rvFile)).getAdapter());
    }

    @Test
    public void thumbnailsAndTitlesComeFromTheMediaAndAreKept() throws Exception {
        RecyclerView lList = openStorage();

        // Titles load in the background, so this polls; the clip shows its media title, while the
        // other three store their names as titles.
        assertTrue(TestSupport.waitFor(() -> title(lList, 1).getText().toString().equals("Clip")
                && oRealm.where(VRPFile.class).equalTo("nmTitle", "cover.mp4").findFirst() != null
                && oRealm.where(VRPFile.class).equalTo("nmTitle", "covered").findFirst() != null
                && oRealm.where(VRPFile.class).equalTo("nmTitle", "art").findFirst() != null));
        // Cover art is red, covered.jpg blue, the clip's frame neither.
        assertEquals("red other red blue", centre(lList, 0) + " " + centre(lList, 1) + " " + centre(lList, 2) + " " + centre(lList, 3));

        VRPFile lFile = oRealm.where(VRPFile.class).equalTo("nmPath", oClip.getPath()).findFirst();
        assertEquals("Clip", lFile.getNmTitle());
        assertNotNull(lFile.getCdThumbnail());
        // Both caches are keyed by the MD5 hex of the path, so the clip's attributes are found
        // under that key in memory and on disk.
        String lKey = Util.hashKeyForDisk(oClip.getPath());
        assertEquals("Clip", VRPApplication.getFileAttributesFromMemCache(lKey).getNmName());
        assertEquals("Clip", VRPApplication.getFileAttributesFromDiskCache(lKey).getNmName());
    }

    @Test
    public void aFolderWhosePictureCannotBeDecodedGetsNoThumbnail() throws Exception {
        // Text bytes under an image name, so the folder's picture fails to decode.
        Files.write(new File(oStorage, "nothing/nothing.jpg").toPath(), "not a picture".getBytes());
        RecyclerView lList = openStorage();

        // Row 4's holder keeps the thumbnail task, whose result is null when no bitmap could be
        // made.
        FileHolder lHolder = (FileHolder) lList.getChildViewHolder(lList.getChildAt(4));
        assertTrue(TestSupport.waitFor(() -> lHolder.getTask() != null));
        assertNull(lHolder.getTask().get());
    }

    @Test
    public void aRestartedLibVLCGivesTheThumbnailsANewPlayer() {
        // restart() must release the player the thumbnails used and hand out a different one.
        MediaPlayer lOld = VRPInstance.getMediaPlayer();
        VRPInstance.restart();
        assertTrue(lOld.isReleased());
        assertNotSame(lOld, VRPInstance.getMediaPlayer());
    }

    @Test
    public void storedTitlesAndThumbnailsAreShownAndNewFilesTakeTheNextIds() throws Exception {
        // A record stored before listing, with id 7, its own title and the blue picture as
        // thumbnail, so the row should show these instead of what the media holds.
        oRealm.beginTransaction();
        VRPFile lFile = oRealm.createObject(VRPFile.class);
        lFile.setCdId(7);
        lFile.setNmPath(oClip.getPath());
        lFile.setNmTitle("Stored");
        lFile.setCdThumbnail(Files.readAllBytes(new File(oStorage, "covered/covered.jpg").toPath()));
        oRealm.commitTransaction();

        RecyclerView lList = openStorage();
        assertEquals("Stored", title(lList, 1).getText().toString());
        assertTrue(TestSupport.waitFor(() -> ((ImageView) lList.getChildAt(1).findViewById(R.id.IVFile)).getDrawable() instanceof BitmapDrawable));
        assertEquals("blue", centre(lList, 1));
        // New records take ids above the current maximum: art gets 8 and the other three new rows
        // take 9 to 11, the clip keeping 7.
        assertEquals(8, oRealm.where(VRPFile.class).equalTo("nmPath", new File(oStorage, "art").getPath()).findFirst().getCdId());
        assertEquals(11, oRealm.where(VRPFile.class).max("cdId").intValue());
    }

    @Test
    public void clickingAVideoStartsThePlayerAtItsStoredPosition() {
        RecyclerView lList = openStorage();

        // Row 1 is clip.mp4; a plain file sends -1 as its start.
        lList.getChildAt(1).performClick();
        Intent lIntent = shadowOf(oController.get()).getNextStartedActivity();
        assertEquals(VRPPlayerActivity.class.getName(), lIntent.getComponent().getClassName());
        assertEquals(oClip.getPath(), lIntent.getStringExtra("FILE_PATH"));
        assertEquals(-1, lIntent.getLongExtra("TIME_INIT", 0));
    }

    @Test
    public void aLongPressMakesAFileAFavouriteOnTheHomeScreen() {
        RecyclerView lList = openStorage();

        // The long press marks the record as favourite; going back shows it in the home screen's
        // favourite files.
        lList.getChildAt(1).performLongClick();
        assertTrue(oRealm.where(VRPFile.class).equalTo("nmPath", oClip.getPath()).findFirst().isFavorite());
        oController.get().onBackPressed();
        TestSupport.idle();
        assertEquals(1, ((RecyclerView) oController.get().findViewById(R.id.rvFavFile)).getAdapter().getItemCount());
    }

    @Test
    public void theVideoFilterTakesFoldersAndVideoExtensionsInAnyCase() throws Exception {
        // Directories pass whatever their name; file extensions are matched without regard to
        // case, and mkv is not among the accepted ones.
        VideoFileFilter lFilter = new VideoFileFilter();
        assertTrue(lFilter.accept(new File(oStorage, "nothing")));
        assertTrue(lFilter.accept(new File("CLIP.MP4")));
        assertTrue(lFilter.accept(new File("a.webm")));
        assertTrue(lFilter.accept(new File("a.vob")));
        assertFalse(lFilter.accept(new File("notes.txt")));
        assertFalse(lFilter.accept(new File("a.mkv")));
    }
}
