package com.vellarix.vrpbase.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that lays its items out in a grid of its own, with as many columns as
 * android:columnWidth fits into its width.
 */
public class AutoFitRecyclerView extends RecyclerView {

	private GridLayoutManager oLayoutManager;
	private int oColumnWidth;

	public AutoFitRecyclerView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		TypedArray lArray = pContext.obtainStyledAttributes(pAttrs, new int[]{android.R.attr.columnWidth});
		oColumnWidth = lArray.getDimensionPixelSize(0, 0);
		lArray.recycle();
		oLayoutManager = new GridLayoutManager(pContext, 1);
		setLayoutManager(oLayoutManager);
	}

	@Override
	protected void onMeasure(int pWidthSpec, int pHeightSpec) {
		super.onMeasure(pWidthSpec, pHeightSpec);
		if (oColumnWidth > 0) {
			oLayoutManager.setSpanCount(Math.max(1, getMeasuredWidth() / oColumnWidth));
		}
	}
}
