/*
 * Turns touches on a video view into playback actions and into pan and zoom of a child view inside
 * its container. onTouch keeps a gesture mode across events. One finger pans while zoomed in, a
 * horizontal swipe changes chapter and a tap toggles the controller. A two-finger pinch zooms
 * around the midpoint of the fingers, a two-finger touch with little spread toggles play or pause,
 * and a third finger resets the zoom. The inner PanZoomCalculator keeps the zoom and pan, clamps
 * or centres the pan, and writes the result into the child's margin layout params. The gesture
 * points and distances are static, so every listener instance shares them.
 */
package com.vellarix.vrpbase.utils;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellarix.vrpbase.VRPVideoActivity;

public class PanAndZoomListener implements View.OnTouchListener {
    public static class Anchor {
        public static final int CENTER = 0;
        public static final int TOPLEFT = 1;
    }

    private static final String TAG = "PanAndZoomListener";
    VRPVideoActivity activity;

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int PLAY_PAUSE = 3;
    static final int UNZOOM = 4;
    /**
     * Set on ACTION_DOWN, POINTER_DOWN and POINTER_UP, and read on MOVE and UP to decide what the
     * gesture does.
     */
    int mode = NONE;

    static PointF start = new PointF();
    static PointF mid = new PointF();
    static float oldDist = 1f;
    /**
     * Reset to 1f on ACTION_DOWN; it is still 1f at ACTION_UP only when no second finger touched,
     * which is how UP tells a one-finger swipe or tap apart from a multi-touch.
     */
    static float startDist = 1f;

    PanZoomCalculator panZoomCalculator;

    public PanAndZoomListener(VRPVideoActivity vrpVideoActivity, FrameLayout container, View view, float xRate, float yRate) {
        super();
        this.panZoomCalculator = new PanZoomCalculator(container, view, xRate, yRate);
        this.activity = vrpVideoActivity;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            start.set(event.getX(), event.getY());

            Log.d(TAG, "start.x=" + start.x);
            Log.d(TAG, "mode=DRAG");
            startDist = 1f;
            mode = DRAG;
            break;

        case MotionEvent.ACTION_UP:
            // PLAY_PAUSE is set by POINTER_UP after a two-finger touch whose spread changed by at
            // most 48 px.
            Log.d(TAG, "start.x=" + start.x);
            // voir si un deplacement est suffisament grand
            if (mode == PLAY_PAUSE) {
                // Play Pause
                if (activity.getMediaPlayer().isPlaying()) {
                    activity.pause();
                }
                else {
                    activity.play();
                }

            }
            else {
                // Swipe
                if (startDist == 1f) {
                    // Swipes need more than 48 px of horizontal travel: a touch going down at
                    // x=100 and up at x=160 gives 60 and goes to the previous chapter, while going
                    // up at x=40 goes to the next chapter.
                    if (event.getX() - start.x > 48) {
                        activity.previousChapter();
                    }
                    else if (start.x - event.getX() > 48) {

                        activity.nextChapter();
                    }
                    else if (Math.abs(start.y - event.getY()) < 48) {
                        // A tap moves less than 48 px on both axes, and it toggles the controller
                        // only at zoom 1 or below while the window is larger than the child in at
                        // least one dimension.
                        if (panZoomCalculator.currentZoom <= 1f && (panZoomCalculator.window.getHeight() > panZoomCalculator.child.getHeight() || panZoomCalculator.window.getWidth() > panZoomCalculator.child.getWidth())) {
                            if (activity.isControllerVisible()) {
                                activity.setControllerVisibility(false);
                            }
                            else {
                                activity.setControllerVisibility(true);
                            }
                        }
                    }
                }
            }

            break;
        case MotionEvent.ACTION_MOVE:
            // deplacement
            if (mode == DRAG && panZoomCalculator.currentZoom > 1f) {
                // Resetting start after each pan makes every move event apply only its own
                // increment.
                panZoomCalculator.doPan(event.getX() - start.x, event.getY() - start.y);
                start.set(event.getX(), event.getY());
            }
            // deux doigts, zoom
            else if (mode == ZOOM) {
                float newDist = spacing(event);
                Log.d(TAG, "newDist=" + newDist);

                // Spreads of 10 px or less are ignored. The scale is relative to the last applied
                // distance: oldDist 200 and newDist 220 give scale 1.1, and oldDist becomes 220.
                if (newDist > 10f) {
                    float scale = newDist / oldDist;
                    // At minimum zoom, scales up to 1.1 leave oldDist unchanged, so the spread
                    // keeps building until it is more than 10% larger than the last applied
                    // distance.
                    if (panZoomCalculator.isMinimum() && scale <= 1.1) {
                    }
                    else {
                        oldDist = newDist;
                        panZoomCalculator.doZoom(scale, mid);
                    }

                }
            }
            else if (mode == UNZOOM) {
                // The reset runs on every move event while the three-finger gesture lasts.
                panZoomCalculator.reset();
            }
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // startDist keeps the spread at the second finger's touch, so POINTER_UP can compare
            // it with the last applied spread.
            startDist = spacing(event);
            oldDist = spacing(event);
            Log.d(TAG, "oldDist=" + oldDist);

            if (oldDist > 10f) {
                midPoint(mid, event);
                mode = ZOOM;
                Log.d(TAG, "mode=ZOOM");
            }
            // A third finger overrides ZOOM, whatever the spread.
            if (event.getPointerCount() == 3) {
                mode = UNZOOM;
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            if (mode != UNZOOM) {
                // oldDist is the last spread applied by a zoom: going from 300 to 320 keeps the
                // difference within 48 and gives PLAY_PAUSE, while pinching out to 400 gives 100
                // and NONE.
                if (Math.abs(startDist - oldDist) <= 48) {
                    mode = PLAY_PAUSE;
                }
                else {
                    // With NONE, later moves do nothing, and because startDist is no longer 1f,
                    // the final UP triggers neither a swipe nor a tap.
                    mode = NONE;
                }
            }

            Log.d(TAG, "event.getPointerCount()=" + event.getPointerCount());
            break;
        }
        // Consuming every event keeps the later MOVE and UP events of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * An inner, non-static class, so finalizeZoom can reach the outer activity.
     */
    public class PanZoomCalculator {

        View window;

        View child;

        /**
         * Toggled between 0 and 1 on each finalizeZoom, so consecutive calls set left margins that
         * differ by one pixel.
         */
        int panJitter = 0;

        /**
         * Captured once in the constructor from the margins and sizes at that moment; every later
         * zoomed size and pan limit is computed from these rectangles.
         */
        RectF minimumWindow;

        RectF minimumChild;

        float currentZoom = 1f;

        PointF currentPan;

        float windowAR;

        float childAR;

        /**
         * Multiply the child's width and height when computing pan limits and centring, but not
         * the layout size set in finalizeZoom.
         */
        float xRate;
        float yRate;

        PanZoomCalculator(View container, View child, float xRate, float yRate) {
            this.window = container;
            this.child = child;
            this.xRate = xRate;
            this.yRate = yRate;
            FrameLayout.MarginLayoutParams childLayout = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            currentPan = new PointF(childLayout.leftMargin, childLayout.topMargin);

            minimumChild = new RectF(
                    childLayout.leftMargin,
                    childLayout.topMargin,
                    childLayout.leftMargin + child.getWidth(),
                    childLayout.topMargin + child.getHeight()
                    );

            FrameLayout.MarginLayoutParams windowLayout = (ViewGroup.MarginLayoutParams) window.getLayoutParams();
            minimumWindow = new RectF(
                    windowLayout.leftMargin,
                    windowLayout.topMargin,
                    windowLayout.leftMargin + window.getWidth(),
                    windowLayout.topMargin + window.getHeight()
                    );

            // Comparing the two aspect ratios picks the axis that can be centred: a relatively
            // wider window centres x, and a relatively taller one centres y.
            windowAR = minimumWindow.width() / minimumWindow.height();
            childAR = minimumChild.width() / minimumChild.height();

            onPanZoomChanged();

        }

        public void doZoom(float ratio, PointF pivot) {
            float oldZoom = currentZoom;
            currentZoom *= ratio;

            // Clamps the zoom to the range 1 to 8.
            currentZoom = Math.max(getMinimumZoom(), currentZoom);
            currentZoom = Math.min(8.0f, currentZoom);

            float minW = minimumWindow.width();
            float minH = minimumWindow.height();

            float oldScaledW = minW * oldZoom, oldScaledH = minH * oldZoom;
            float newScaledW = minW * currentZoom, newScaledH = minH * currentZoom;

            float reqX = (pivot.x - currentPan.x) / oldScaledW;
            float reqY = (pivot.y - currentPan.y) / oldScaledH;
            float actX = (pivot.x - currentPan.x) / newScaledW;
            float actY = (pivot.y - currentPan.y) / newScaledH;

            // The net shift is (pivot - pan) * (1 - newZoom/oldZoom), which keeps the content
            // under the pivot in place: with pan 0 and pivot 100, going from zoom 1 to 2 moves the
            // pan to -100.
            currentPan.x += (actX - reqX) * newScaledW;
            currentPan.y += (actY - reqY) * newScaledH;

            onPanZoomChanged();

        }

        public void doPan(float dx, float dy) {
            currentPan.x += dx;
            currentPan.y += dy;

            onPanZoomChanged();

        }

        private float getMinimumZoom() {
            return 1.0f;
        }

        public void reset()
        {
            currentZoom = getMinimumZoom();
            // Both coordinates are replaced by the centring values on the next two lines.
            currentPan = new PointF(
                    minimumChild.top,
                    minimumChild.left);
            currentPan.x = (int) ((minimumWindow.width() - (double) minimumChild.width() * currentZoom * xRate) / 2);
            currentPan.y = (int) ((minimumWindow.height() - (double) minimumChild.height() * currentZoom * yRate) / 2);
            // Calls finalizeZoom directly, so the clamping in onPanZoomChanged is skipped.
            finalizeZoom();
        }

        public boolean isMinimum() {
            // The exact float comparison works because the zoom is set to getMinimumZoom's value
            // itself by the clamp in doZoom and by reset.
            return currentZoom == getMinimumZoom();
        }

        public void onPanZoomChanged() {
            // How far the scaled child extends past the window: a child 1000 wide at zoom 2 with
            // xRate 1 in a 1000-wide window gives 1000, so the pan is kept within -1000 to 0.
            float maxPanX = (currentZoom * xRate) * minimumChild.width() - minimumWindow.width();
            float maxPanY = (currentZoom * yRate) * minimumChild.height() - minimumWindow.height();

            // Centres horizontally when the window is relatively wider, the pan is not negative
            // and the window is at least as wide as the scaled child: a window 1000 wide and a
            // child 800 wide at zoom 1 give x = 100.
            if (windowAR > childAR && currentPan.x >= 0 && window.getWidth() >= child.getWidth() * xRate){
                currentPan.x = (int) ((minimumWindow.width() - (double) minimumChild.width() * currentZoom * xRate) / 2);
            }
            else {
                currentPan.x = Math.max(-maxPanX, Math.min(0f, currentPan.x));
            }
            if (windowAR < childAR && currentPan.y >= 0 && window.getHeight() >= child.getHeight() * yRate){
                currentPan.y = (int) ((minimumWindow.height() - (double) minimumChild.height() * currentZoom * yRate) / 2);
            }

            else {
                currentPan.y = Math.max(-maxPanY, Math.min(0f, currentPan.y));
            }



            finalizeZoom();

        }

        public void finalizeZoom() {

            Log.i(TAG, "finalizeZoom()");
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            // Pan becomes the child's margins, and its size is the captured size times the zoom.
            lp.leftMargin = (int) currentPan.x + panJitter;
            lp.topMargin = (int) currentPan.y;
            lp.width = (int) (minimumChild.width() * currentZoom);
            lp.height = (int) (minimumChild.height() * currentZoom);

            panJitter ^= 1;

            child.setLayoutParams(lp);
            // getWidth and getHeight still report the last completed layout, not the params just
            // set; when the child fills the window in either dimension, the controller is hidden.
            if (window.getHeight() <= child.getHeight() || window.getWidth() <= child.getWidth()){
                if (activity != null){
                    activity.setControllerVisibility(false);
                }
            }
        }

    }

}
