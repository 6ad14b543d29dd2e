/*
 * Shows a chapter list in a RecyclerView, one text row per chapter, with one row highlighted as
 * the current chapter. The row count always comes from the chapter array. The row text comes
 * either from each chapter's name or, in alternative mode, from a parallel string array. Taps and
 * long presses are not wired on each row; the nested touch listener, added to the RecyclerView,
 * finds the row under the gesture and reports its adapter position to the delegate.
 */
package com.vellarix.vrpbase.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellarix.vrpbase.application.VRPApplication;

import org.videolan.libvlc.MediaPlayer;

/**
 * Clase que recibe la lista de capitulos y la muestra en textView
 * Click-Long-Click
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapHolder> {

    /**
     * When true, rows take their text from oAlternativeChapters instead of the chapter names;
     * changing it does not refresh the list by itself.
     */
    private boolean isAlternative = false;
    private MediaPlayer.Chapter[] oChapters;
    /**
     * Indexed by the same positions as oChapters, so in alternative mode it must hold at least as
     * many entries as oChapters or binding a row throws.
     */
    private String[] oAlternativeChapters;
    private OnClickListener oListener;
    /**
     * Position of the highlighted row; it starts at 0, so the first row is highlighted until
     * setChapter is called.
     */
    private int oFocusedChapter;

    /**
     * Class holder handles the views
     */
    public class ChapHolder extends RecyclerView.ViewHolder {

        private TextView tvChap;

        public ChapHolder(View itemView) {
            super(itemView);
            tvChap = (TextView) itemView.findViewById(VRPApplication.getAppIndentifier("id", "tvChap"));
        }
    }

    /**
     * Class wrapper for Click-Long-Click delegate
     */
    public static class ChapterTouchListener implements RecyclerView.OnItemTouchListener {
        private Context oContext;
        private ChapterAdapter.OnClickListener oOnClickListener;
        private GestureDetector oGestureDetector;

        public ChapterTouchListener(final Context pContext, final RecyclerView pRecyclerView, ChapterAdapter.OnClickListener pOnClickListener) {
            oContext = pContext;
            oOnClickListener = pOnClickListener;
            // The detector only turns raw events into a single tap or a long press; the row is
            // resolved from the event coordinates each time, so no listener is needed on each row.
            oGestureDetector = new GestureDetector(oContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    View lView = pRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (lView != null && oOnClickListener != null) {
                        oOnClickListener.onChapterLongClick(lView, pRecyclerView.getChildAdapterPosition(lView));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View lView = pRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    // A negative position, such as for a row that has no adapter position, is
                    // filtered out below so the delegate only gets valid positions on a tap.
                    int lPosition = pRecyclerView.getChildAdapterPosition(lView);
                    if (lView != null && oOnClickListener != null && lPosition >= 0) {
                        oOnClickListener.onChapterClick(lView, lPosition);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Every event is fed to the detector, and false is returned so the RecyclerView still
            // scrolls and handles the event itself; since nothing is intercepted, onTouchEvent is
            // never reached and stays empty.
            oGestureDetector.onTouchEvent(e);
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Click listeners delegated
     */
    public interface OnClickListener {
        void onChapterClick(View pView, int pPosition);
        boolean onChapterLongClick(View pView, int pPosition);
    }

    /**
     * Adapter constructor
     * @param pChapters - chapters to be shown
     * @param pListener - delegate for click-long-click events
     */
    public ChapterAdapter(MediaPlayer.Chapter[] pChapters, OnClickListener pListener) {
        oChapters = pChapters;
        oListener = pListener;
    }

    @Override
    public ChapHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Get layoutinflater :)
        LayoutInflater lLayoutInflater = LayoutInflater.from(parent.getContext());

        // Load item view from custom xml file
        View lView = lLayoutInflater.inflate(VRPApplication.getAppIndentifier("layout", "chap_item"), parent, false);
        return new ChapHolder(lView);
    }

    @Override
    public void onBindViewHolder(ChapHolder holder, int position) {

        if (isAlternative) {
            holder.tvChap.setText(oAlternativeChapters[position]);
        } else {
            holder.tvChap.setText(oChapters[position].name);
        }

        // Example: after setChapter(2), row 2 gets a gray background with black text and every
        // other row a transparent background with gray text; both branches set both colours so a
        // recycled view never keeps an old highlight.
        if (oFocusedChapter == position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.darker_gray));
            holder.tvChap.setTextColor(ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.black));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.transparent));
            holder.tvChap.setTextColor(ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.darker_gray));
        }
    }

    /**
     * Set current chapter
     * @param pPosition - chapter to be set
     */
    public void setChapter(int pPosition) {
        this.oFocusedChapter = pPosition;
        // A full refresh is used because both the old and the new highlighted rows need rebinding.
        notifyDataSetChanged();
    }

    /**
     * Getter for the chapter list
     * @return
     */
    public MediaPlayer.Chapter[] getChapters() {
        return oChapters;
    }

    /**
     * Getter for the current chapter
     * @return
     */
    public int getChapter() {
        return oFocusedChapter;
    }

    /**
     * Set alternative chapter names
     * @param pAlternativeChapters
     */
    public void setAlternativeChapters(String[] pAlternativeChapters) {
        this.oAlternativeChapters = pAlternativeChapters;
    }

    /**
     * Indicate alternative or original chapters adapter
     * @param isAlternative
     */
    public void setIsAlternative(boolean isAlternative) {
        // This only switches the text source; the list shows the change once it is refreshed, for
        // example through setChapter.
        this.isAlternative = isAlternative;
    }

    @Override
    public int getItemCount() {
        // A null chapter array shows an empty list instead of failing; the alternative names never
        // change the count.
        return (oChapters != null) ? oChapters.length : 0;
    }

}
