package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.common.view.Padding;
import com.tormelin.util.DisplayUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 状态栏：时间、进度与电量
 */
public class StateBannerView extends View{
	// 文字画笔
	private Paint paint;
	private String timeText;
	private String percentText;
	/**
	 * 电池宽度
	 */
	private float batteryWidth;
	/**
	 * 电池高度
	 */
	private float batteryHeight;
	/**
	 * 电量
	 */
	private float battery;
	/**
	 * Captured once, after the View constructor has applied XML padding. onDraw uses only this
	 * copy, so later setPadding calls do not move the drawn text, while measureHeight reads the
	 * current padding.
	 */
	private Padding padding = new Padding(getPaddingLeft(), getPaddingTop(),
			getPaddingRight(), getPaddingBottom());

	 public StateBannerView(Context context, AttributeSet attrs, int defStyle) {
	      super(context, attrs, defStyle);
	      init();
	   }
	 public StateBannerView(Context context, AttributeSet attrs) {
	      this(context, attrs, 0);
	   }

	   public StateBannerView(Context context) {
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
		
		batteryWidth = DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17);
		batteryHeight = DisplayUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9);

		// Fills every text field before the first draw, so onDraw never receives null time or
		// percent text.
		setToNow();
		setPercent(0);
		setBattery(0);
	}

	/**
	 * 设置为当前时间
	 */
	public void setToNow() {
		// 24-hour time. The text stays fixed until setToNow is called again.
		timeText = (new SimpleDateFormat("HH:mm")).format(new Date());
		invalidate();
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 *            范围 0 ~ 1
	 */
	public void setPercent(float progress) {
		// At least one integer digit and exactly one fraction digit, using the default locale's
		// separator. For example, 0.1234 gives "12.3%", 0 gives "0.0%" and 1 gives "100.0%".
		DecimalFormat df = new DecimalFormat("###0.0");
		percentText = df.format(progress * 100) + "%";
		invalidate();
	}

	/**
	 * 
	 * @param battery
	 *            电量
	 */
	public void setBattery(float battery) {
		// Stored as given, without clamping. BannerDrawer decides how out-of-range values are
		// shown.
		this.battery = battery;
		invalidate();
	}
	
	public float getBattery(){
		return battery;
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 高
		final int h = getHeight();
		// 宽
		final int w = getWidth();

		// All three parts share one paint, so setColor and setTextSize change all of them
		// together.
		BannerDrawer.drawTime(canvas, paint, h, padding, timeText, 0);
		BannerDrawer.drawPercent(canvas, paint, w, h, padding, percentText, 0);
		BannerDrawer.drawBattery(canvas, paint, w, h, padding, batteryWidth,
				batteryHeight, battery, 0);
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
	
	/**
	 * Uses the current padding, unlike the field copy used when drawing.
	 */
	private int measureHeight(int measureSpec) {
	      Padding padding = new Padding(getPaddingLeft(), getPaddingTop(),
					getPaddingRight(), getPaddingBottom());

	      return BannerDrawer.measureHeight(measureSpec, paint, padding, batteryHeight);
	  }
}
