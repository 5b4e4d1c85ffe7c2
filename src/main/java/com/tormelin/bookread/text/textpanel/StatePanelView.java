package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.common.view.Padding;
import com.tormelin.setting.SettingManager;
import com.tormelin.util.DisplayUtils;

/**
 * 章节状态栏
 */
public class StatePanelView extends View {
	// 文字画笔
	private Paint paint;
	private Paint linePaint;
	private float percent;
	private String chapterName = "";
	/**
	 * Captured once at construction. Later padding changes reach measureHeight but not onDraw.
	 */
	private Padding padding = new Padding(getPaddingLeft(), getPaddingTop(),
			getPaddingRight(), getPaddingBottom());

	 public StatePanelView(Context context, AttributeSet attrs, int defStyle) {
	      super(context, attrs, defStyle);
	      init();
	   }
	 public StatePanelView(Context context, AttributeSet attrs) {
	      this(context, attrs, 0);
	   }

	   public StatePanelView(Context context) {
	      this(context, null);
	   }
	
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);

		paint.setColor(Color.BLACK);

		paint.setTextSize(DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10));

		linePaint = new Paint();
		// Read from settings once. Call setLinePaintColor to follow a later setting change.
		linePaint.setColor(SettingManager.getInstance().getStatusLineColor());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 高
		final int h = getHeight();
		// 宽
		final int w = getWidth();
		
		// Recomputed on every draw from the current width, so a resize or new name needs no extra
		// step.
		String panelText = TextPanelDrawer.getDisplayText(paint, w, padding, chapterName);

		TextPanelDrawer.draw(canvas, paint, w, h, padding, panelText, linePaint);
	}

	@Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	      int measuredWidth = measureWidth(widthMeasureSpec);
	      int measuredHeight = measureHeight(heightMeasureSpec);
	      setMeasuredDimension(measuredWidth, measuredHeight);
	  }
	
	private int measureWidth(int measureSpec) {
	      return getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
	  }

	private int measureHeight(int measureSpec) {
	      Padding padding = new Padding(getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom());

	      return TextPanelDrawer.measureHeight(measureSpec, paint, padding);
	  }

	/**
	 * @return 阅读进度
	 */
	public float getPercent() {
		return percent;
	}

	/**
	 * @param percent
	 *            阅读进度
	 */
	public void setPercent(float percent) {
		this.percent = percent;
		invalidate();
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String name) {
		// A null or empty name is ignored and the previous name is kept. There is no invalidate
		// here, so a new name shows only on the next redraw.
		if (!TextUtils.isEmpty(name)) {
			this.chapterName = name;
		}
	}

	/**
	 * 
	 * @param color
	 *            0x{alpha, red, green, blue}
	 */
	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
		invalidate();
	}

	/**
	 * Returns the live paint. Changes made through it affect the next draw without an invalidate.
	 */
	public Paint getLinePaint() {
		return linePaint;
	}

	public void setLinePaintColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}
}
