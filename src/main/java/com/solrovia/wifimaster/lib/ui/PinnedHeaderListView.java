/*
 * Measures and lays out a separate header view itself, outside the list's children, and draws it
 * after the rows so it sits on top. Each layout asks the adapter, for the first visible position,
 * whether a heading shows there and whether it is being pushed out. The adapter fills the header
 * view with the right content and alpha. Only an adapter that implements PinnedHeaderAdapter
 * drives the heading.
 */
package com.solrovia.wifimaster.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the heading of the section at its top drawn over the rows, pushed up by the
 * next section's heading as it arrives. Positions given to the adapter do not count the list's
 * header views.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0: no heading; 1: heading at the top; 2: the section ends at this row, push it up. */
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;
	private PinnedHeaderAdapter adapter;
	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places the heading for the list position at the top of the list.
	 */
	public void configureHeaderView(int position) {
		if (headerView == null || adapter == null) {
			return;
		}
		// Can be negative while a list header view is the first visible row.
		position -= getHeaderViewsCount();
		switch (adapter.getPinnedHeaderState(position)) {
			case 1:
				adapter.configurePinnedHeader(headerView, position, MAX_ALPHA);
				// Lays the heading out again only when its top changed, so repeated calls skip the
				// layout.
				if (headerView.getTop() != 0) {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
				headerVisible = true;
				break;
			case 2:
				View firstView = getChildAt(0);
				// With no rows, the heading stays fully in place.
				int bottom = firstView == null ? headerHeight : firstView.getBottom();
				int y = 0;
				int alpha = MAX_ALPHA;
				// Once the first row's bottom rises above the heading's height, the heading moves
				// up by the difference and fades. A height of 40 and a bottom of 10 give y = -30
				// and alpha 255 * 10 / 40 = 63.
				if (bottom < headerHeight) {
					y = bottom - headerHeight;
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
				}
				adapter.configurePinnedHeader(headerView, position, alpha);
				if (headerView.getTop() != y) {
					headerView.layout(0, y, headerWidth, headerHeight + y);
				}
				headerVisible = true;
				break;
			default:
				headerVisible = false;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after the children, so the heading covers the top rows.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
