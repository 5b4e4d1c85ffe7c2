package com.tormelin.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.tormelin.ApplicationInit;
import com.tormelin.home.Changdu;

/**
 * A floating window view that is dragged by rewriting the WindowManager layout x and y. Its
 * position is saved on release and it can slide to the screen edge.
 */
public class SuspendingView extends LinearLayout {

	private class DockAnimationThread extends Thread {

		@Override
		public void run() {
			// Runs off the UI thread. Each step posts its position to the UI thread and sleeps
			// until the scroller finishes.
			while(!scroller.isFinished()){
				scroller.computeScrollOffset();
				moveAndSleep(null);
			}
		}
	}
	
	private class MoveToAndWaitTask implements Runnable {
		private int x;
		private int y;
		MoveToAndWaitTask(int x, int y){
			this.x = x;
			this.y = y;
		}
		@Override
		public void run() {
			moveTo(x, y);
		}
	}
	private class MoveToTask implements Runnable {
		private int x;
		private int y;
		private Object token;

		MoveToTask(int x, int y, Object token){
			this.x = x;
			this.y = y;
			this.token = token;
		}
		@Override
		public void run() {
			moveToWithToken(x, y, token);
		}
	}
	
	private Changdu activity;
	private float touchRawX;
	private float touchRawY;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private float downX;
	private float downY;
	private float startRawX;
	private float startRawY;
	private OnClickListener clickListener;
	private boolean clickable;
	/**
	 * Integer milliseconds. With 4 cores it is 30/5 = 6 ms, with 1 core it is 15 ms, and with 30
	 * or more cores it is 0.
	 */
	private final long sleepInterval = 30 / (Runtime.getRuntime().availableProcessors() + 1);
	private final float speedFactor = 0.7f;
	Scroller scroller;
	boolean docked = false;
	private int originalFlags;
	public SuspendingView(Changdu changdu, WindowManager wm, WindowManager.LayoutParams params){
		super(changdu);
		this.activity = changdu;
		this.windowManager = wm;
		this.layoutParams = params;
		this.scroller = new Scroller(changdu);
		this.originalFlags = this.layoutParams.flags;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While a dock animation is running, touches are consumed and ignored. Only the animation
		// thread advances the scroller.
		if(scroller.isFinished()){
			Rect frame = new Rect();
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);//status_bar_height
			touchRawX = event.getRawX();
			// Made relative to the visible frame top so that it matches layoutParams.y.
			touchRawY = event.getRawY() - frame.top;
	
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				startRawX = touchRawX;
				startRawY = touchRawY;
				// If the flags were changed by animateToEdge or dockToEdge, this touch cannot
				// count as a click. The flags are restored either way.
				if(layoutParams.flags != originalFlags){
					clickable = false;
				}else{
					clickable = true;
				}
				layoutParams.flags = originalFlags;
				break;
			case MotionEvent.ACTION_MOVE:
				updateLayoutPosition();
				break;
			case MotionEvent.ACTION_UP:
				
				updateLayoutPosition();
				downY = 0;
				downX = 0;
				// Both coordinates are written synchronously on the UI thread at every release.
				SharedPreferences settings = ApplicationInit.applicationContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
				settings.edit().putInt("sign_suspending_view_x", layoutParams.x).commit();
				settings.edit().putInt("sign_suspending_view_y", layoutParams.y).commit();
				// A click means less than 5 px of movement on each axis since ACTION_DOWN.
				if(Math.abs(touchRawX - startRawX) < 5 && Math.abs(touchRawY - startRawY) < 5
						&& clickable){
					if(clickListener != null){
						clickListener.onClick(this);
					}
				}
				break;
			}
			return false;
		}
		return true;
	}
	@Override
	public void setOnClickListener(OnClickListener listener) {
			clickListener = listener;
	}

	private void updateLayoutPosition(){
			// Subtracting the touch point inside the view keeps the view from jumping so its
			// corner sits under the finger.
			layoutParams.x = (int) (touchRawX - downX);
			layoutParams.y = (int) (touchRawY - downY);
			windowManager.updateViewLayout(this, layoutParams);
	}
	
	public void animateToEdge(){
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);//status_bar_height
		
		int targetX = frame.right - activity.getSuspendingViewWidth();
		int targetY = activity.getDockY(frame.bottom);
		int startdx = targetX - layoutParams.x;
		int startdy = targetY - layoutParams.y;
		// The duration in ms is 0.7 times the Manhattan distance. For dx 300 and dy 100 that gives
		// 280 ms. Below the minimum dock distance, the view stays where it is.
		int desiredTime = (int)(speedFactor * (Math.abs(startdx) + Math.abs(startdy)));
		if(desiredTime < speedFactor * activity.getMinDockDistance()){//太近了
			
		}else{
			// Lets the window extend past the screen bounds during the slide. The next ACTION_DOWN
			// restores originalFlags.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | originalFlags;
			scroller.startScroll(layoutParams.x, layoutParams.y, startdx, startdy, desiredTime);
			startAnimationThread();
		}
	}
	
	public void dockToEdge(){
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);//status_bar_height
		
		int targetX = frame.right - activity.getSuspendingViewWidth();
		int targetY = activity.getDockY(frame.bottom);

		layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | originalFlags;
		moveToWithToken(targetX, targetY, null);
	}
	
	final synchronized void moveTo(int x, int y)
	{
		layoutParams.x = x;
		layoutParams.y = y;
		windowManager.updateViewLayout(this, layoutParams);
		// Wakes the thread blocked in moveToAndWait.
		notifyAll();
	}
	final void moveToWithToken(int x, int y, Object token)
	{
		layoutParams.x = x;
		layoutParams.y = y;
		windowManager.updateViewLayout(this, layoutParams);
	}
	
	/**
	 * Must not run on the UI thread. The posted move runs there, and it is the only thing that
	 * ends this wait.
	 */
	public synchronized void moveToAndWait(){
		int x = scroller.getCurrX();
		int y = scroller.getCurrY();
		post(new MoveToAndWaitTask(x, y));
		try {
			wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void moveAndSleep(Object token){
		int x = scroller.getCurrX();
		int y = scroller.getCurrY();
		// Does not wait for the move to run, so posts can queue up if the UI thread falls behind.
		post(new MoveToTask(x, y, token));
		try {
			Thread.sleep(this.sleepInterval);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void startAnimationThread(){
		new DockAnimationThread().start();
	}
}
