/*
 * Shows a list of marks from a Realm list, each row with its text and its own background colour,
 * and highlights one focused row. Focus is set by passing a mark, which is searched for by
 * equality. As in the chapter list, taps and long presses are detected by a touch listener
 * attached to the RecyclerView, which resolves the row under the gesture and reports its adapter
 * position to the delegate.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPMark;

import io.realm.RealmList;

/**
 * Clase para manejar el listado de marcadores
 * Click-Long-Click
 */
public class MarkerAdapter extends RecyclerView.Adapter<MarkerAdapter.MarkHolder> {

    public class MarkHolder extends RecyclerView.ViewHolder {

        private TextView tvMark;
        private FrameLayout flMarkListInto;

        // Constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public MarkHolder(View itemView) {
            super(itemView);
            tvMark = (TextView) itemView.findViewById(VRPApplication.getAppIndentifier("id", "tvMark"));
            // The inner frame carries the focus highlight, so the outer row keeps showing the
            // mark's own colour.
            flMarkListInto = (FrameLayout) itemView.findViewById(VRPApplication.getAppIndentifier("id", "flMarkListInto"));
        }
    }

    private RealmList<VRPMark> oMarkers;
    private OnClickListener oListener;
    /**
     * Index of the highlighted row, or -1 for none; it starts at 0 until setMarker runs.
     */
    private int oFocusedMarker;

    /**
     * Class wrapper for Click-Long-Click delegate
     */
    public static class MarkerTouchListener implements RecyclerView.OnItemTouchListener {
        private Context oContext;
        private OnClickListener oOnClickListener;
        private GestureDetector oGestureDetector;

        public MarkerTouchListener(final Context pContext, final RecyclerView pRecyclerView, OnClickListener pOnClickListener) {
            oContext = pContext;
            oOnClickListener = pOnClickListener;
            // Rows are resolved from the gesture's coordinates each time instead of through
            // listeners on each row.
            oGestureDetector = new GestureDetector(oContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    View lView = pRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (lView != null && oOnClickListener != null) {
                        oOnClickListener.onMarkerLongClick(lView, pRecyclerView.getChildAdapterPosition(lView));
                    }
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View lView = pRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    // Only a non-negative position reaches the delegate on a tap.
                    int lPosition = pRecyclerView.getChildAdapterPosition(lView);
                    if (lView != null && oOnClickListener != null && lPosition >= 0) {
                        oOnClickListener.onMarkerClick(lView, lPosition);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Feeding every event to the detector while returning false lets the RecyclerView keep
            // scrolling and handling touches normally.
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
        void onMarkerClick(View pView, int pPosition);
        boolean onMarkerLongClick(View pView, int pPosition);
    }

    /**
     * Adapter constructor
     * @param pMarkers - markers to be shown
     * @param pListener - delegate for click-long-click events
     */
    public MarkerAdapter(RealmList<VRPMark> pMarkers, OnClickListener pListener) {
        oMarkers = pMarkers;
        oListener = pListener;
    }

    @Override
    public MarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Get layoutinflater :)
        LayoutInflater lLayoutInflater = LayoutInflater.from(parent.getContext());

        // Load item view from custom xml file
        View lView = lLayoutInflater.inflate(VRPApplication.getAppIndentifier("layout", "mark_item"), parent, false);
        return new MarkHolder(lView);
    }

    @Override
    public void onBindViewHolder(MarkHolder holder, final int position) {

        holder.tvMark.setText(oMarkers.get(position).getNmMark());
        // The stored colour value is applied as is to the whole row.
        holder.itemView.setBackgroundColor(oMarkers.get(position).getCdColorId());

        // Both branches set both colours so a recycled row drops any old highlight; with
        // oFocusedMarker at -1 every row takes the plain style.
        if (oFocusedMarker == position) {
            holder.flMarkListInto.setBackgroundColor(ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.darker_gray));
            holder.tvMark.setTextColor(ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.black));
        } else {
            holder.flMarkListInto.setBackgroundColor(ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.transparent));
            holder.tvMark.setTextColor(ContextCompat.getColor(VRPApplication.getAppContext(), android.R.color.darker_gray));
        }
    }

    @Override
    public int getItemCount() {
        // The Realm list must not be null; its current size is read on each call.
        return oMarkers.size();
    }

    /**
     * Setter for Focused marker
     * @param pMark
     */
    public void setMarker(VRPMark pMark) {
        // Reset first so a null mark, or one not in the list, leaves no row highlighted.
        oFocusedMarker = -1;
        if (pMark != null) {
            for (int il = 0; il < oMarkers.size(); il++) {
                // The search stops at the first equal entry, so with duplicates the lowest index
                // wins; e.g. a mark equal to entries 1 and 4 focuses row 1.
                if (pMark.equals(oMarkers.get(il))) {
                    oFocusedMarker = il;
                    break;
                }
            }
            // Both branches refresh the whole list, since the previously focused row must also be
            // rebound to lose its highlight.
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }
}
