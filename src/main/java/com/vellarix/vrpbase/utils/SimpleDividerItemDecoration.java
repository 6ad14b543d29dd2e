/*
 * Paints a grey bar along the bottom edge of each visible child of a RecyclerView, spanning the
 * list's width less its left and right padding, over the drawn items.
 */
package com.vellarix.vrpbase.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin line under each row of a list.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

	private Paint oPaint = new Paint();
	private float oHeight;

	public SimpleDividerItemDecoration(Context pContext) {
		oPaint.setColor(ContextCompat.getColor(pContext, android.R.color.darker_gray));
		// One dp in pixels, so the bar is one dp tall: at density 3.0 it covers the child's bottom
		// 3 pixels, from getBottom() - 3 to getBottom().
		oHeight = pContext.getResources().getDisplayMetrics().density;
	}

	@Override
	public void onDrawOver(Canvas pCanvas, RecyclerView pParent, RecyclerView.State pState) {
		for (int i = 0; i < pParent.getChildCount(); i++) {
			View bChild = pParent.getChildAt(i);
			pCanvas.drawRect(pParent.getPaddingLeft(), bChild.getBottom() - oHeight,
					pParent.getWidth() - pParent.getPaddingRight(), bChild.getBottom(), oPaint);
		}
	}
}
