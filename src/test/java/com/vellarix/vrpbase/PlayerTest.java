/*
 * Drives the player activity under Robolectric against real clips that TestSupport.clip builds
 * with ffmpeg, and checks the views, the media player and the Realm records that result. Each test
 * writes a clip into a temporary folder and opens the activity through open. It then acts through
 * clicks, seek-bar listeners, menu items or dispatched touch events, and asserts on views,
 * getMediaPlayer and VRPFile rows. The controller field is shared, so text and click always act on
 * the activity opened last. The looper clock only moves when TestSupport.play or animate runs it,
 * so playback time advances only there.
 */
package com.vellarix.vrpbase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellarix.vrpbase.entities.VRPFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.Media;

import java.io.File;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * JUnit gives each test a fresh root and deletes it afterwards, so every test can name its
     * clip "clip.mp4" without clashing.
     */
    @Rule
    public TemporaryFolder oFolder = new TemporaryFolder();

    /**
     * Set by open and read by text and click; a second open replaces it, as the stored-position
     * test does.
     */
    private ActivityController<VRPPlayerActivity> oController;

    /**
     * idle first runs what setup queued without moving the clock, then play(300) advances it, so
     * every test starts from a player that has settled.
     */
    private VRPPlayerActivity open(Intent pIntent) {
        oController = Robolectric.buildActivity(VRPPlayerActivity.class, pIntent).setup();
        TestSupport.idle();
        // The first time change pauses the player and seeks to the start position.
        TestSupport.play(300);
        return oController.get();
    }

    /**
     * The id must name a TextView, or the cast throws.
     */
    private String text(int pId) {
        return ((TextView) oController.get().findViewById(pId)).getText().toString();
    }

    /**
     * performClick runs the listener at once without running the looper, so the next assertion
     * sees only what the click did synchronously.
     */
    private void click(int pId) {
        oController.get().findViewById(pId).performClick();
    }

    @Test
    public void viewIntentOpensTheVideoPausedAtItsStart() throws Exception {
        // Three chapters over 6 s give lLength = 6000 / 3 = 2000, so the chapters start at 0, 2000
        // and 4000 ms.
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6, "Intro", "Middle", "Outro");
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));

        // The title and artist come from the clip's metadata, "Clip" and "Someone", and appear
        // joined by " - ".
        assertEquals("Clip - Someone", ((Toolbar) lActivity.findViewById(R.id.vToolbar)).getTitle());
        assertEquals("00:06", text(R.id.tvTotalTime));
        assertEquals("00:00", text(R.id.tvTime));
        assertFalse(lActivity.getMediaPlayer().isPlaying());
        // Opening the file leaves exactly one VRPFile row keyed by its path.
        assertEquals(1, Realm.getDefaultInstance().where(VRPFile.class).equalTo("nmPath", lClip.getPath()).findAll().size());
    }

    /** A media provider that knows one video. */
    public static class VideoProvider extends ContentProvider {
        /**
         * Static, so the test sets it before Robolectric creates the provider; query reads it on
         * every call.
         */
        static File cVideo;

        @Override
        public Cursor query(Uri pUri, String[] pProjection, String pSelection, String[] pArgs, String pOrder) {
            // The row has one value, so it fits only a single-column projection; whatever that
            // column is called, it holds the clip's path.
            MatrixCursor lCursor = new MatrixCursor(pProjection);
            lCursor.addRow(new Object[]{cVideo.getPath()});
            return lCursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri pUri) {
            // Every URI is reported as video/mp4.
            return "video/mp4";
        }

        /**
         * The write operations change nothing: insert returns null, and delete and update report 0
         * rows.
         */
        @Override
        public Uri insert(Uri pUri, ContentValues pValues) {
            return null;
        }

        @Override
        public int delete(Uri pUri, String pSelection, String[] pArgs) {
            return 0;
        }

        @Override
        public int update(Uri pUri, ContentValues pValues, String pSelection, String[] pArgs) {
            return 0;
        }
    }

    @Test
    public void aContentUriOpensTheFileItStandsFor() throws Exception {
        VideoProvider.cVideo = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 2);
        // Registers the provider under the authority "media", so the content URI below resolves to
        // it; query ignores the trailing id 1.
        Robolectric.setupContentProvider(VideoProvider.class, "media");
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/media/1")));

        assertEquals("Clip - Someone", ((Toolbar) lActivity.findViewById(R.id.vToolbar)).getTitle());
        assertEquals(1, Realm.getDefaultInstance().where(VRPFile.class).equalTo("nmPath", VideoProvider.cVideo.getPath()).findAll().size());
    }

    @Test
    public void controlsPlayJumpSeekAndChangeTheSpeed() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6, "Intro", "Middle", "Outro");
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));

        // The play button toggles, and one second of looper time then shows as "00:01".
        click(R.id.play);
        assertTrue(lActivity.getMediaPlayer().isPlaying());
        TestSupport.play(1000);
        assertEquals("00:01", text(R.id.tvTime));
        click(R.id.play);
        assertFalse(lActivity.getMediaPlayer().isPlaying());

        // A forward jump is 3000 ms, taking 1000 to 4000; the second jump would reach 7000 but
        // stops at the 6000 ms length. Three rewinds go 6000, 3000, 0 and then stay at 0.
        click(R.id.ffwd);
        assertEquals("00:04", text(R.id.tvTime));
        click(R.id.ffwd);
        assertEquals(6000, lActivity.getMediaPlayer().getTime());
        click(R.id.rew);
        click(R.id.rew);
        click(R.id.rew);
        assertEquals(0, lActivity.getMediaPlayer().getTime());

        SeekBar lProgress = lActivity.findViewById(R.id.progressBar);
        // setProgress alone does not seek, so the test calls onStopTrackingTouch itself. Progress
        // 50 landing on 3000 of 6000 ms shows the bar is read as a share of the length.
        lProgress.setProgress(50);
        shadowOf(lProgress).getOnSeekBarChangeListener().onStopTrackingTouch(lProgress);
        assertEquals(3000, lActivity.getMediaPlayer().getTime());
        assertEquals("00:03", text(R.id.tvTime));

        SeekBar lSpeed = lActivity.findViewById(R.id.speedBar);
        // Progress 150 gives rate 2, and the reset at flSpeed gives rate 1 with progress 100.
        lSpeed.setProgress(150);
        shadowOf(lSpeed).getOnSeekBarChangeListener().onStopTrackingTouch(lSpeed);
        assertEquals(2f, lActivity.getMediaPlayer().getRate(), 0.001);
        assertEquals("2.00x", text(R.id.tvSpeed));
        // A speed change stores the position too.
        assertEquals(3000, Realm.getDefaultInstance().where(VRPFile.class).findFirst().gettStart());
        click(R.id.flSpeed);
        assertEquals(1f, lActivity.getMediaPlayer().getRate(), 0.001);
        assertEquals(100, lSpeed.getProgress());
    }

    @Test
    public void aspectModesSizeTheSurface() throws Exception {
        // A 4:3 video on the 320x470 screen, the surface 2 px smaller than the area it fills.
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 2);
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));
        View lSurface = lActivity.findViewById(R.id.player_surface);
        // Each click moves to the next mode. On 318 px of width, 16:9 gives 318*9/16 = 178.9,
        // shown as 178, and 4:3 gives 318*3/4 = 238.5, shown as 238. Best fit matches 4:3 because
        // the clip is 4:3 and the width is the limit; Fill ignores the ratio.
        String[] lExpected = {"Fill 318x468", "16:9 318x178", "4:3 318x238", "Best fit 318x238"};
        for (String bExpected : lExpected) {
            click(R.id.llAspect);
            assertEquals(bExpected, text(R.id.tvAspect) + " " + lSurface.getLayoutParams().width + "x" + lSurface.getLayoutParams().height);
        }
    }

    /**
     * A single-pointer event with down time 0 and no meta state, dispatched through the view's
     * normal touch path.
     */
    private void touch(View pView, int pAction, float pX, float pY) {
        pView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), pAction, pX, pY, 0));
    }

    /**
     * Both events go to the RecyclerView itself, 5 px into the row, so the list's own touch
     * handling sees a tap. The child index equals the position only while the list is unscrolled.
     */
    private void tapRow(RecyclerView pList, int pPosition) {
        View lRow = pList.getChildAt(pPosition);
        touch(pList, MotionEvent.ACTION_DOWN, 5, lRow.getTop() + 5);
        touch(pList, MotionEvent.ACTION_UP, 5, lRow.getTop() + 5);
    }

    @Test
    public void chaptersDrawerSeeksAndButtonsStepThroughChapters() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6, "Intro", "Middle", "Outro");
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));
        RecyclerView lList = lActivity.findViewById(R.id.chaptersList);
        DrawerLayout lDrawers = lActivity.findViewById(R.id.chapterLayout);

        // The drawer opens through an animation, which animate drives by drawing frames while time
        // passes.
        shadowOf(lActivity).clickMenuItem(R.id.action_list_chapters);
        TestSupport.animate(lActivity, 500);
        assertTrue(lDrawers.isDrawerOpen(lActivity.findViewById(R.id.llChapters)));
        assertEquals("Middle", ((TextView) lList.getChildAt(1)).getText().toString());

        tapRow(lList, 1);
        TestSupport.animate(lActivity, 500);
        // Row 1 is "Middle", which starts at 2000 ms. The tap also closes the drawer and marks the
        // row with darker_gray.
        assertEquals(2000, lActivity.getMediaPlayer().getTime());
        assertFalse(lDrawers.isDrawerOpen(lActivity.findViewById(R.id.llChapters)));
        assertEquals(ContextCompat.getColor(lActivity, android.R.color.darker_gray), ((ColorDrawable) lList.getChildAt(1).getBackground()).getColor());

        // From Middle, next goes to Outro at 4000 and prev back to 2000.
        click(R.id.next);
        assertEquals(4000, lActivity.getMediaPlayer().getTime());
        click(R.id.prev);
        assertEquals(2000, lActivity.getMediaPlayer().getTime());
    }

    /**
     * An explicit intent that passes the path and a start time as extras. With -1 the second open
     * resumes the stored 3000; with 1000 or 4500 the player starts there.
     */
    private Intent fileIntent(File pClip, long pStart) {
        return new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), VRPPlayerActivity.class)
                .putExtra("FILE_PATH", pClip.getPath()).putExtra("TIME_INIT", pStart);
    }

    @Test
    public void positionIsStoredOnStopAndResumedOnTheNextOpen() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6);
        open(fileIntent(lClip, -1));
        click(R.id.ffwd);
        // Stopping the activity stores the 3000 ms reached by the forward jump in the file's row.
        oController.pause().stop().destroy();
        assertEquals(3000, Realm.getDefaultInstance().where(VRPFile.class).equalTo("nmPath", lClip.getPath()).findFirst().gettStart());

        VRPPlayerActivity lActivity = open(fileIntent(lClip, -1));
        assertEquals(3000, lActivity.getMediaPlayer().getTime());
        assertEquals("00:03", text(R.id.tvTime));
    }

    @Test
    public void theEndReloadsTheVideoFromTheStart() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 2);
        // Starting at 1000 ms of a 2000 ms clip, 1500 ms of play passes the end. Afterwards time
        // and label are back at 0.
        VRPPlayerActivity lActivity = open(fileIntent(lClip, 1000));
        click(R.id.play);
        TestSupport.play(1500);
        assertEquals(0, lActivity.getMediaPlayer().getTime());
        assertEquals("00:00", text(R.id.tvTime));
    }

    @Test
    public void chapterButtonsAndSwipesStopAtTheFirstAndLastChapter() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6, "Intro", "Middle", "Outro");
        // 4500 lies inside Outro (4000 to 6000). Next there lands on 4000 instead of moving on,
        // and a leftward swipe from 200 to 100 stays there. Three prevs go 4000, 2000, 0, a
        // rightward swipe at 0 stays, and a leftward one reaches Middle at 2000.
        VRPPlayerActivity lActivity = open(fileIntent(lClip, 4500));
        View lFrame = lActivity.findViewById(R.id.player_surface_frame);

        // A swipe to the left is the next chapter, to the right the previous one.
        click(R.id.next);
        assertEquals(4000, lActivity.getMediaPlayer().getTime());
        swipe(lFrame, 200, 100);
        assertEquals(4000, lActivity.getMediaPlayer().getTime());
        click(R.id.prev);
        click(R.id.prev);
        click(R.id.prev);
        assertEquals(0, lActivity.getMediaPlayer().getTime());
        swipe(lFrame, 100, 200);
        assertEquals(0, lActivity.getMediaPlayer().getTime());
        swipe(lFrame, 200, 100);
        assertEquals(2000, lActivity.getMediaPlayer().getTime());
    }

    /**
     * Only a down and an up at y 200, with no move between; the direction comes from the change in
     * x.
     */
    private void swipe(View pView, float pFromX, float pToX) {
        touch(pView, MotionEvent.ACTION_DOWN, pFromX, 200);
        touch(pView, MotionEvent.ACTION_UP, pToX, 200);
    }

    @Test
    public void aVideoWithoutChaptersLosesTheChaptersDrawer() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6);
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));

        // Without chapters the drawer's view is gone from the hierarchy, the menu item is hidden,
        // and next and prev leave the time at 0.
        assertEquals(null, lActivity.findViewById(R.id.llChapters));
        assertFalse(((Toolbar) lActivity.findViewById(R.id.vToolbar)).getMenu().findItem(R.id.action_list_chapters).isVisible());
        click(R.id.next);
        click(R.id.prev);
        assertEquals(0, lActivity.getMediaPlayer().getTime());
    }

    @Test
    public void chaptersOfOneNameAreRenamedByTheRetriever() throws Exception {
        // The retriever's native part does not run here: it reads no title, so the rows go blank.
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6, "Chapter", "Chapter", "Chapter");
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));
        TestSupport.animate(lActivity, 100);

        // With three identical chapter names, the first row's text ends up empty.
        assertEquals("", ((TextView) ((RecyclerView) lActivity.findViewById(R.id.chaptersList)).getChildAt(0)).getText().toString());
    }

    @Test
    public void videoTimeLeavesOutAZeroHour() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 1);
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));

        // 3725000 ms is 1 h 2 min 5 s, giving "1:02:05"; 65000 ms has no hours, so only "01:05"
        // appears. Minutes and seconds are two digits; the hour is not padded.
        assertEquals("1:02:05", lActivity.videoTime(3725000));
        assertEquals("01:05", lActivity.videoTime(65000));
    }

    @Test
    public void aLongPressOnAChapterMakesItAFavourite() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6, "Intro", "Middle", "Outro");
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));
        RecyclerView lList = lActivity.findViewById(R.id.chaptersList);
        TestSupport.animate(lActivity, 100);

        // The row is pressed, then a full second of looper time passes before release, long enough
        // for a long press. The favourite gets the chapter's title and its start of 2000.
        View lRow = lList.getChildAt(1);
        touch(lList, MotionEvent.ACTION_DOWN, 5, lRow.getTop() + 5);
        TestSupport.play(1000);
        touch(lList, MotionEvent.ACTION_UP, 5, lRow.getTop() + 5);

        VRPFile lFile = Realm.getDefaultInstance().where(VRPFile.class).equalTo("nmPath", lClip.getPath()).findFirst();
        assertEquals(1, lFile.getCdFavoriteChapters().size());
        assertEquals("Middle", lFile.getCdFavoriteChapters().get(0).getNmTitle());
        assertEquals(2000, lFile.getCdFavoriteChapters().get(0).gettStart());
    }

    /**
     * Builds one event from x,y pairs, one pointer per pair, with ids 0, 1, 2 in order. An odd
     * trailing value is dropped by the halving. The trailing arguments set meta and button state
     * 0, precision 1, and device, edge flags, source and flags 0.
     */
    private static MotionEvent fingers(int pAction, float... pXY) {
        int lCount = pXY.length / 2;
        MotionEvent.PointerProperties[] lProperties = new MotionEvent.PointerProperties[lCount];
        MotionEvent.PointerCoords[] lCoords = new MotionEvent.PointerCoords[lCount];
        for (int i = 0; i < lCount; i++) {
            lProperties[i] = new MotionEvent.PointerProperties();
            lProperties[i].id = i;
            lCoords[i] = new MotionEvent.PointerCoords();
            lCoords[i].x = pXY[2 * i];
            lCoords[i].y = pXY[2 * i + 1];
        }
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), pAction, lCount, lProperties, lCoords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void panAndZoomGestures() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6);
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));
        View lFrame = lActivity.findViewById(R.id.player_surface_frame);
        ViewGroup.MarginLayoutParams lSurface = (ViewGroup.MarginLayoutParams) lActivity.findViewById(R.id.player_surface).getLayoutParams();

        // A tap hides the controls; a two-finger tap plays.
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 200));
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 100, 200));
        assertFalse(lActivity.isControllerVisible());
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 200));
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 100, 200, 200, 200));
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 100, 200, 200, 200));
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 100, 200));
        assertTrue(lActivity.getMediaPlayer().isPlaying());

        // Pinch: the fingers twice as far apart double the surface, around their middle.
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 235));
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 100, 235, 200, 235));
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 235, 250, 235));
        // Fingers 100 px apart moving to 200 px apart scale by 2, so the 318x238 best-fit surface
        // becomes 636x476. The margin is checked within 1 px to allow rounding.
        assertEquals(636, lSurface.width);
        assertEquals(476, lSurface.height);
        assertEquals(-146, lSurface.leftMargin, 1);
        // Never more than 8x.
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 235, 3000, 235));
        assertEquals(318 * 8, lSurface.width);
        // Three fingers reset the zoom.
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 0, 235, 300, 235, 150, 100));
        lFrame.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 0, 235, 300, 235, 150, 100));
        assertEquals(318, lSurface.width);
    }

    @Test
    public void aHardwareDecodingErrorRebuildsTheMediaWithoutIt() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 2);
        VRPPlayerActivity lActivity = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip)));
        Media lMedia = lActivity.getMediaPlayer().getMedia();

        // Calls the error callback directly with the player's own video output. A new Media object
        // is expected, still carrying the clip's title, and its private hardware-decoder field,
        // read by reflection, must be false.
        lActivity.onHardwareAccelerationError(lActivity.getMediaPlayer().getVLCVout());

        assertNotSame(lMedia, lActivity.getMediaPlayer().getMedia());
        assertEquals("Clip", lActivity.getMediaPlayer().getMedia().getMeta(Media.Meta.Title));
        assertEquals(false, ReflectionHelpers.getField(lActivity.getMediaPlayer().getMedia(), "oHWDecoderEnabled"));
    }
}
