/*
 * Adds an inflated refresh bar as the first list header and hides it with a negative top padding
 * equal to its measured height. dispatchTouchEvent follows each gesture that starts at, or scrolls
 * back to, the top of the list, reveals the bar by half the finger's travel, and moves through
 * IDLE, PULL, RELEASE and REFRESHING. setState updates the arrow, spinner, tip text and padding
 * for each state.
 */
package com.solrovia.wifimaster.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrovia.wifimaster.lib.R;

/**
 * A pinned-header list with a refresh bar above its first row: pulling the top of the list down
 * past the bar's height and letting go asks the listener to refresh, and the bar shows progress
 * until onRefreshComplete.
 */
public class PullDownListView extends PinnedHeaderListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	private final View refreshBar;
	private final View arrowView;
	private final View progressView;
	private final TextView tipView;
	private final int barHeight;
	private int state = IDLE;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public PullDownListView(Context context) {
		this(context, null);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshBar = LayoutInflater.from(context).inflate(R.layout.refresh_bar, this, false);
		arrowView = refreshBar.findViewById(R.id.pulldown_arrow);
		progressView = refreshBar.findViewById(R.id.pulldown_progressbar);
		tipView = refreshBar.findViewById(R.id.tv_title);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Measured once with no constraints, before any layout, so the pull threshold is known
		// from the start.
		refreshBar.measure(unspecified, unspecified);
		barHeight = refreshBar.getMeasuredHeight();
		// Not selectable. As header 0 it also shifts by one the positions the pinned header sees.
		addHeaderView(refreshBar, null, false);
		setState(IDLE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(IDLE);
	}

	/**
	 * Follows the gesture here rather than in onTouchEvent, which misses it when a row takes the
	 * touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A negative startY means no pull is being tracked. A gesture that starts lower
				// begins tracking once it scrolls back to the top.
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && atTop()) {
					startY = ev.getY();
				}
				if (startY >= 0 && state != REFRESHING) {
					// Half the finger's travel, so the bar follows at a resisting pace.
					int pull = (int) (ev.getY() - startY) / 2;
					// With a 60 px bar, a finger move of 80 gives pull 40, PULL and padding -20; a
					// move of 150 gives pull 75, RELEASE and padding 15.
					if (pull > 0) {
						setState(pull >= barHeight ? RELEASE : PULL);
						refreshBar.setPadding(0, pull - barHeight, 0, 0);
						setSelection(0);
					} else if (state != IDLE) {
						// Dragging back above the start point collapses the bar again.
						setState(IDLE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				// REFRESHING lasts until onRefreshComplete and moves are ignored meanwhile, so one
				// release triggers one onRefresh.
				if (state == RELEASE) {
					setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL) {
					setState(IDLE);
				}
				break;
			default:
		}
		// Always passed on, so the list still scrolls and rows still get their touches.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The collapsed bar has no height and so never counts as visible: the list is at its top when
	 * the row after it starts there.
	 */
	private boolean atTop() {
		// && binds before ||, so an empty list always counts as at top.
		return getChildCount() == 0 || getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0;
	}

	private void setState(int newState) {
		state = newState;
		arrowView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrowView.setRotation(state == RELEASE ? 180 : 0);
		progressView.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
			case IDLE:
				// Only IDLE and REFRESHING set the padding here; in PULL and RELEASE the touch
				// code sets it right after this call.
				refreshBar.setPadding(0, -barHeight, 0, 0);
				tipView.setText(R.string.mobowifi_drop_dowm);
				break;
			case PULL:
				tipView.setText(R.string.mobowifi_drop_dowm);
				break;
			case RELEASE:
				tipView.setText(R.string.mobowifi_release_refresh);
				break;
			default:
				refreshBar.setPadding(0, 0, 0, 0);
				tipView.setText(R.string.mobowifi_refresh_list);
		}
	}
}
