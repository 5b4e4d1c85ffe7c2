package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.tormelin.changdulib.log.Logger;
import com.tormelin.util.DisplayUtils;

import java.lang.reflect.Field;

public class ZoomView extends View {		
		private Bitmap zoomBitmap;
		private Bitmap contentBitmap;
    	private boolean magnifierDown = true;
    	private Paint paint = new Paint();
    	private Path path;
 		 
		public ZoomView(Context context) {
			super(context);
			paint.setAntiAlias(true);
			paint.setColor(0XFF008000);
			paint.setStyle(Paint.Style.STROKE);
			path = new Path();
		}
		
		public void setZoomBitmap(Bitmap bitmap){
			this.zoomBitmap = bitmap;
			// zoomBitmap must be non-null. The rect replaces the clip path. Insets are 3dp at the
			// top and left, 5dp at the right and 13dp at the bottom.
			path.reset();
			path.addRoundRect(new RectF(DisplayUtils.dipToPx(3), DisplayUtils.dipToPx(3), zoomBitmap.getWidth() - DisplayUtils.dipToPx(5), zoomBitmap.getHeight() - DisplayUtils.dipToPx(13)), 5, 5, Path.Direction.CW);
		}
		
		public void setContentBitmap(Bitmap bitmap){
			this.contentBitmap = bitmap;
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			try {
				canvas.save();//保存画布对象
				canvas.clipPath(path);//按照路径形状裁剪画布
				// Resets the alpha because the 220 set below persists on the shared paint into the
				// next draw.
				paint.setAlpha(255);
				if (contentBitmap != null && !contentBitmap.isRecycled()) {
					// The content is drawn 5dp down when the magnifier points down, and 16dp down
					// otherwise.
					if (magnifierDown) {
						canvas.drawBitmap(contentBitmap, DisplayUtils.dipToPx(5), DisplayUtils.dipToPx(5), paint);
					} else {
						canvas.drawBitmap(contentBitmap, DisplayUtils.dipToPx(5), DisplayUtils.dipToPx(16), paint);					
					}
				}
				// Restoring before the overlay keeps the zoom bitmap unclipped.
				canvas.restore();//恢复画布大小
			    paint.setAlpha(220);
				if(zoomBitmap != null && !zoomBitmap.isRecycled()){
					canvas.drawBitmap(zoomBitmap, 0, 0, paint);
				}
			} catch (Exception e) {
				Logger.error(e);
			}			
		}
	
		public void setMagnifierDown(boolean down) {
			magnifierDown = down;
			// setZoomBitmap must have been called first. The rect replaces the clip path.
			path.reset();
			if(magnifierDown){
				path.addRoundRect(new RectF(DisplayUtils.dipToPx(3), DisplayUtils.dipToPx(3), zoomBitmap.getWidth() - DisplayUtils.dipToPx(3), zoomBitmap.getHeight() - DisplayUtils.dipToPx(9)), 5, 5, Path.Direction.CW);
			}else{
				path.addRoundRect(new RectF(DisplayUtils.dipToPx(3), DisplayUtils.dipToPx(3), zoomBitmap.getWidth() - DisplayUtils.dipToPx(3), zoomBitmap.getHeight() - DisplayUtils.dipToPx(9)), 5, 5, Path.Direction.CW);
			}
		}
		
		  @Override
	      protected void onAttachedToWindow()
	      {
	          super.onAttachedToWindow();

	          DisplayUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE);
	          // 通过反射关闭硬件加速
	          try {
	              // Any missing private field throws. The exception is logged, and the view stays
	              // attached with whatever state was set before the failure.
	              Field mAttachInfoField = View.class.getDeclaredField("mAttachInfo");
	              mAttachInfoField.setAccessible(true);
	              Object viewRootImpl = mAttachInfoField.get(this);
	              Class<?> viewRootImplCls = Class.forName("android.view.View$AttachInfo");
	              Field mHardwareAcceleratedField = viewRootImplCls.getDeclaredField("mHardwareAccelerated");
	              mHardwareAcceleratedField.setAccessible(true);
	              mHardwareAcceleratedField.setBoolean(viewRootImpl, false);

	              Field mAttachHardwareRendererField = viewRootImplCls.getDeclaredField("mHardwareRenderer");
	              mAttachHardwareRendererField.setAccessible(true);
	              mAttachHardwareRendererField.set(viewRootImpl, null);
	          } catch (Exception e)
	          {
	              Logger.error(e);
	          }
	      }
	}
