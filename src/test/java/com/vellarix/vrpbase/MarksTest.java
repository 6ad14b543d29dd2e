/*
 * Robolectric tests of marking time ranges in the player: each opens a 6-second clip through a
 * VIEW intent, plays briefly and switches marking on, then adds marks by the mark button or
 * straight into Realm. They check the coloured overlay under the playhead, the tints of the jump
 * buttons, the order marks are stored in, deletion on pressing inside a mark or on finishing, and
 * the markers drawer.
 */
package com.vellarix.vrpbase;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.entities.VRPMark;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import io.realm.Realm;
import io.realm.RealmList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarksTest {

    /**
     * Mark colours are about a third opaque, with an alpha of 0x55, that is 85 of 255.
     */
    private static final int BLUE = Color.parseColor("#550000ff");
    private static final int YELLOW = Color.parseColor("#55ffff00");
    /**
     * The tint a jump button gets when no mark lies that way.
     */
    private static final int GREY = Color.rgb(102, 102, 102);

    @Rule
    public TemporaryFolder oFolder = new TemporaryFolder();

    private ActivityController<VRPPlayerActivity> oController;
    private VRPPlayerActivity oActivity;
    private Realm oRealm;

    @Before
    public void openPlayer() throws Exception {
        File lClip = TestSupport.clip(oFolder.getRoot(), "clip.mp4", 6);
        // The clip is opened as a file Uri in an ACTION_VIEW intent, the way another app would
        // open it.
        oController = Robolectric.buildActivity(VRPPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(lClip))).setup();
        TestSupport.idle();
        TestSupport.play(300);
        oActivity = oController.get();
        oRealm = Realm.getDefaultInstance();
        // Switches marking on, which shows the flMark overlay.
        oActivity.findViewById(R.id.swMark).performClick();
    }

    private RealmList<VRPMark> marks() {
        return oRealm.where(VRPFile.class).findFirst().getMarks();
    }

    /**
     * Appends a mark directly to the first file's list inside one transaction, with the id the
     * activity would hand out next; an end of -1 leaves the mark open.
     */
    private void addMark(String pName, int pColor, long pStart, long pEnd) {
        oRealm.beginTransaction();
        VRPMark lMark = oRealm.createObject(VRPMark.class);
        lMark.setCdId(oActivity.getNextMarkId());
        lMark.setNmMark(pName);
        lMark.setCdColorId(pColor);
        lMark.settStart(pStart);
        lMark.settEnd(pEnd);
        marks().add(lMark);
        oRealm.commitTransaction();
    }

    /** Presses the mark button; when that opens the dialog, names the mark and picks a colour. */
    private void pressMark(String pName, int pColorButton) {
        // The first press of a pair opens the naming dialog; with pName null it is a press that
        // needs no dialog, such as closing or deleting.
        oActivity.findViewById(R.id.flMarkButton).performClick();
        if (pName != null) {
            View lDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) lDialog.findViewById(R.id.etMarkName)).setText(pName);
            // With pColorButton 0 no colour is picked.
            if (pColorButton != 0) {
                ((RadioButton) lDialog.findViewById(pColorButton)).setChecked(true);
            }
            TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
    }

    private int overlay() {
        // The overlay's background colour: the mark colour under the playhead, or transparent.
        return ((ColorDrawable) oActivity.findViewById(R.id.flMark).getBackground()).getColor();
    }

    /** Seeks with the progress bar, in percent of the 6 s. */
    private void seek(int pPercent) {
        SeekBar lProgress = oActivity.findViewById(R.id.progressBar);
        // For example 25 puts the playhead at 1.5 s; the seek is driven through the stop-tracking
        // callback, called by hand as a drag would.
        lProgress.setProgress(pPercent);
        shadowOf(lProgress).getOnSeekBarChangeListener().onStopTrackingTouch(lProgress);
    }

    @Test
    public void aMarkIsOpenedWithItsColourThenClosedAndListed() {
        assertEquals(View.VISIBLE, oActivity.findViewById(R.id.flMark).getVisibility());

        // rbColor3 gives the yellow mark; it starts at 0 here and stays open with end -1 while
        // playback goes on.
        pressMark("Goal", R.id.rbColor3);
        assertEquals(1, marks().size());
        assertEquals(-1, marks().get(0).gettEnd());
        assertTrue(oActivity.getMediaPlayer().isPlaying());
        TestSupport.play(1000);
        assertEquals(YELLOW, overlay());

        pressMark(null, 0);
        // Closing sets the end to the play time, about 1000 ms, within 250 ms either way.
        assertEquals(0, marks().get(0).gettStart());
        assertEquals(1000, marks().get(0).gettEnd(), 250);
        assertEquals(Color.TRANSPARENT, overlay());

        RecyclerView lList = oActivity.findViewById(R.id.markersList);
        TestSupport.animate(oActivity, 100);
        assertEquals("Goal", ((TextView) lList.getChildAt(0).findViewById(R.id.tvMark)).getText().toString());
        assertEquals(YELLOW, ((ColorDrawable) lList.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void aPressInsideAMarkDeletesIt() {
        addMark("Goal", BLUE, 1000, 2000);
        // 25 % of 6 s is 1500 ms, inside the 1000–2000 mark, so the next press deletes it instead
        // of opening a new one.
        seek(25);
        assertEquals(BLUE, overlay());

        pressMark(null, 0);
        assertTrue(marks().isEmpty());
        assertEquals(0, oRealm.where(VRPMark.class).findAll().size());
    }

    @Test
    public void theTimeShowsTheMarkUnderThePlayheadAndTintsTheJumpButtons() {
        addMark("A", BLUE, 1000, 2000);
        addMark("B", YELLOW, 3000, 4000);
        ImageButton lPrev = oActivity.findViewById(R.id.markPrev);
        ImageButton lNext = oActivity.findViewById(R.id.markNext);

        // At 1500 ms mark A is under the playhead; previous is tinted with A's colour and next
        // with B's.
        seek(25);
        assertEquals(BLUE, overlay());
        assertEquals(new PorterDuffColorFilter(BLUE, PorterDuff.Mode.SRC_ATOP), lPrev.getColorFilter());
        assertEquals(new PorterDuffColorFilter(YELLOW, PorterDuff.Mode.SRC_ATOP), lNext.getColorFilter());

        // Between the marks nothing is shown; past them the previous button aims at the one before.
        seek(40);
        assertEquals(Color.TRANSPARENT, overlay());
        // 75 % is 4500 ms, past B, so next has no mark ahead and turns grey.
        seek(75);
        assertEquals(new PorterDuffColorFilter(BLUE, PorterDuff.Mode.SRC_ATOP), lPrev.getColorFilter());
        assertEquals(new PorterDuffColorFilter(GREY, PorterDuff.Mode.SRC_ATOP), lNext.getColorFilter());

        // Clicking previous jumps to A's start at 1000, and next then to B's at 3000.
        lPrev.performClick();
        assertEquals(1000, oActivity.getMediaPlayer().getTime());
        lNext.performClick();
        assertEquals(3000, oActivity.getMediaPlayer().getTime());

        // An open mark keeps its colour on the overlay wherever the playhead is.
        addMark("Open", YELLOW, 4600, -1);
        // 85 % is 5100 ms, after the open mark's start at 4600.
        seek(85);
        assertEquals(YELLOW, overlay());
    }

    @Test
    public void aNewMarkGoesBeforeTheFirstMarkStartingLater() {
        addMark("A", BLUE, 1000, 2000);
        addMark("C", BLUE, 4000, 5000);
        // 50 % is 3000 ms, so B starts at 3000: it goes after A and before C, which starts at
        // 4000, instead of at the end.
        seek(50);

        pressMark("B", R.id.rbColor7);
        assertEquals("A B C", marks().get(0).getNmMark() + " " + marks().get(1).getNmMark() + " " + marks().get(2).getNmMark());
        // rbColor7 gives the colour #5588ff88.
        assertEquals(Color.parseColor("#5588ff88"), marks().get(1).getCdColorId());
    }

    @Test
    public void theDialogWithoutAColourMakesNoMark() {
        // A name with no colour checked confirms nothing: no mark is stored and the overlay stays
        // transparent.
        pressMark("Nothing", 0);
        TestSupport.idle();
        assertTrue(marks().isEmpty());
        assertEquals(Color.TRANSPARENT, overlay());
    }

    @Test
    public void openMarksAreDeletedWhenThePlayerFinishes() {
        addMark("Closed", BLUE, 1000, 2000);
        addMark("Open", YELLOW, 3000, -1);

        // Finishing and taking the activity down to destroy removes the open mark, end -1, from
        // Realm, and keeps the closed one.
        oActivity.finish();
        oController.pause().stop().destroy();

        assertEquals(1, oRealm.where(VRPMark.class).findAll().size());
        assertEquals("Closed", marks().get(0).getNmMark());
    }

    @Test
    public void theMarkersDrawerSeeksAndEditsOrRemovesAMark() {
        addMark("A", BLUE, 1000, 2000);
        addMark("B", YELLOW, 3000, 4000);
        seek(0);
        RecyclerView lList = oActivity.findViewById(R.id.markersList);

        // Opens the markers drawer; the wait lets its slide-in finish so row positions are
        // settled.
        shadowOf(oActivity).clickMenuItem(R.id.action_list_markers);
        TestSupport.animate(oActivity, 500);
        float lY = lList.getChildAt(1).getTop() + 5;
        // A tap, down then up, on row 1 seeks to B's start at 3000.
        lList.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, lY, 0));
        lList.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, lY, 0));
        assertEquals(3000, oActivity.getMediaPlayer().getTime());

        TestSupport.animate(oActivity, 500);
        // A down with no up, held while 1000 ms pass, becomes a long press, which opens the Edit
        // and Remove popup.
        lList.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, lY, 0));
        TestSupport.play(1000);
        TestSupport.clickPopupItem("Edit");
        TestSupport.typeInDialog("Bee");
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bee", marks().get(1).getNmMark());

        TestSupport.animate(oActivity, 500);
        lList.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, lY, 0));
        TestSupport.play(1000);
        TestSupport.clickPopupItem("Remove");
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, marks().size());
        assertEquals("A", marks().get(0).getNmMark());
    }
}
