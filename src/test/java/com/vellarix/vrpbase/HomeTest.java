/*
 * Robolectric tests of the home screen, each starting from a Realm holding one favourite clip with
 * one favourite chapter named Goal at 2000. They check the application setup, the device,
 * favourite-file and favourite-chapter lists, the player intents started from them and the
 * long-press dialogs that edit or remove favourites.
 */
package com.vellarix.vrpbase;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFavChapter;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.fragments.VRPMainFragment;
import com.vellarix.vrpbase.utils.FileAttributes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public TemporaryFolder oFolder = new TemporaryFolder();

    private Realm oRealm;
    private File oStorage;
    private File oClip;

    @Before
    public void storeFavourites() throws Exception {
        oStorage = oFolder.newFolder("0");
        oClip = TestSupport.clip(oStorage, "clip.mp4", 6, "Intro", "Middle", "Outro");
        // Points the first device row at the temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(oStorage.toPath());

        oRealm = Realm.getDefaultInstance();
        oRealm.beginTransaction();
        VRPFile lFile = oRealm.createObject(VRPFile.class);
        // The record is created by hand with id 1 and linked to the chapter, so the home screen
        // has one favourite file and one favourite chapter from the start.
        lFile.setCdId(1);
        lFile.setNmPath(oClip.getPath());
        lFile.setIsFavorite(true);
        VRPFavChapter lChapter = oRealm.createObject(VRPFavChapter.class);
        lChapter.setCdId(1);
        lChapter.setNmTitle("Goal");
        lChapter.settStart(2000);
        lFile.getCdFavoriteChapters().add(lChapter);
        oRealm.commitTransaction();
    }

    /**
     * setup() runs create, start and resume, so the home lists are built when this returns.
     */
    private VRPMainActivity start() {
        return Robolectric.buildActivity(VRPMainActivity.class).setup().get();
    }

    private static String row(RecyclerView pList, int pPosition) {
        return ((TextView) pList.getChildAt(pPosition).findViewById(R.id.TVFile)).getText().toString();
    }

    @Test
    public void startSetsUpTheApplicationAndShowsTheHomeScreen() {
        VRPMainActivity lActivity = start();

        assertTrue(lActivity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof VRPMainFragment);
        // VRPMainActivity.onCreate stores the package name as the application name.
        assertEquals("com.vellarix.vrpbase", VRPApplication.getAppName());
        // The default Realm the app configures lives in the file vrp-database.realm.
        assertTrue(oRealm.getPath().endsWith("vrp-database.realm"));
        FileAttributes lAttributes = new FileAttributes();
        lAttributes.setNmName("clip");
        // One add fills both caches, so the same key reads back from memory and from disk.
        VRPApplication.addFileAttributeToCache("key", lAttributes);
        assertEquals("clip", VRPApplication.getFileAttributesFromMemCache("key").getNmName());
        assertEquals("clip", VRPApplication.getFileAttributesFromDiskCache("key").getNmName());
    }

    @Test
    public void homeScreenListsDevicesFavouriteFilesAndFavouriteChapters() throws Exception {
        VRPMainActivity lActivity = start();
        RecyclerView lFiles = lActivity.findViewById(R.id.rvFavFile);

        // The storage folder is named 0 and is shown as internal memory.
        assertEquals("Internal memory", row(lActivity.findViewById(R.id.rvDevices), 0));
        assertEquals("Goal", row(lActivity.findViewById(R.id.rvFavChap), 0));
        // The favourite file shows its name, then its title once read from the media.
        assertTrue(TestSupport.waitFor(() -> row(lFiles, 0).equals("Clip")));
    }

    @Test
    public void devicesAreNamedAfterTheirFolder() throws Exception {
        VRPMainFragment lHome = (VRPMainFragment) start().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Each case pairs a storage folder name with the label its device row should get.
        String[][] lCases = {{"usbdisk1", "USB"}, {"extSdCard", "SD card"}, {"sdcard0", "Internal memory"}};
        for (String[] bCase : lCases) {
            File bStorage = oFolder.newFolder(bCase[0]);
            new File(bStorage, "file").createNewFile();
            ShadowEnvironment.setExternalStorageDirectory(bStorage.toPath());
            // loadAdapters rebuilds the lists for the newly pointed storage, and animate gives the
            // RecyclerView time to lay out the new row.
            lHome.loadAdapters();
            TestSupport.animate(lHome.getActivity(), 50);
            assertEquals(bCase[1], row(lHome.rvDevices, 0));
        }
    }

    @Test
    public void favouritesOpenThePlayerAtTheirStart() {
        VRPMainActivity lActivity = start();

        ((RecyclerView) lActivity.findViewById(R.id.rvFavChap)).getChildAt(0).performClick();
        Intent lIntent = shadowOf(lActivity).getNextStartedActivity();
        assertEquals(VRPPlayerActivity.class.getName(), lIntent.getComponent().getClassName());
        assertEquals(oClip.getPath(), lIntent.getStringExtra("FILE_PATH"));
        // A favourite chapter starts the player at its stored start of 2000.
        assertEquals(2000, lIntent.getLongExtra("TIME_INIT", 0));

        ((RecyclerView) lActivity.findViewById(R.id.rvFavFile)).getChildAt(0).performClick();
        // The favourite file itself starts at -1.
        assertEquals(-1, shadowOf(lActivity).getNextStartedActivity().getLongExtra("TIME_INIT", 0));
    }

    @Test
    public void aLongPressRemovesAFavouriteFile() {
        VRPMainActivity lActivity = start();
        RecyclerView lFiles = lActivity.findViewById(R.id.rvFavFile);

        // The long press opens a confirmation dialog; its positive button clears isFavorite, and
        // the row leaves the list at once.
        lFiles.getChildAt(0).performLongClick();
        TestSupport.idle();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertFalse(oRealm.where(VRPFile.class).findFirst().isFavorite());
        assertEquals(0, lFiles.getAdapter().getItemCount());
    }

    @Test
    public void aLongPressEditsOrRemovesAFavouriteChapter() {
        VRPMainActivity lActivity = start();
        RecyclerView lChapters = lActivity.findViewById(R.id.rvFavChap);

        lChapters.getChildAt(0).performLongClick();
        TestSupport.idle();
        // The popup's Edit item opens a text dialog whose confirmed text becomes the chapter
        // title, in the database and in the row after layout.
        TestSupport.clickPopupItem("Edit");
        TestSupport.typeInDialog("Great goal");
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Great goal", oRealm.where(VRPFavChapter.class).findFirst().getNmTitle());
        TestSupport.animate(lActivity, 50);
        assertEquals("Great goal", row(lChapters, 0));

        lChapters.getChildAt(0).performLongClick();
        TestSupport.idle();
        // Remove deletes the chapter object itself, not only its link from the file's list.
        TestSupport.clickPopupItem("Remove");
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, oRealm.where(VRPFavChapter.class).findAll().size());
        assertTrue(oRealm.where(VRPFile.class).findFirst().getCdFavoriteChapters().isEmpty());
        assertEquals(0, lChapters.getAdapter().getItemCount());
    }
}
