/*
 * Shows a bottom bitmap as the ImageView image and draws an optional top bitmap over it with the
 * same image matrix and a paint whose alpha sets its opacity. mergeLayers flattens both into a new
 * bottom bitmap and recycles the old bitmaps, so callers must drop earlier references to them.
 */
package com.aw.mandalaapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LayeredImageView extends AppCompatImageView {

	public Bitmap topBitmap = null;
	public Bitmap bottomBitmap = null;
	public final Paint paint = new Paint();

	public LayeredImageView(Context context, AttributeSet attributes) {
		super(context, attributes);
		// init paint
		paint.setAntiAlias(true);
		setTopAlpha(255);
	}

	/**
	 * Needs a non-null bottom bitmap. The copy is drawn over by the top bitmap with the
	 * translucent paint, installed as the new bottom, and then the old bottom and top are
	 * recycled.
	 */
	public Bitmap mergeLayers() {
        Bitmap bitmap = bottomBitmap;
		Bitmap newBitmap = bitmap.copy(bitmap.getConfig(), true);
		Canvas canvas = new Canvas(newBitmap);
		Matrix matrix = new Matrix();
		canvas.drawBitmap(bottomBitmap, matrix, new Paint());
		boolean hasTop = topBitmap != null && !topBitmap.isRecycled();
		if (hasTop) {
			canvas.drawBitmap(topBitmap, matrix, paint);
		}
		Bitmap oldBitmap = bottomBitmap;
		setBottomBitmap(newBitmap);
		oldBitmap.recycle();
		if (hasTop) {
			topBitmap.recycle();
			topBitmap = null;
		}
		return newBitmap;
	}

	public Bitmap getBottomBitmap() {
		return bottomBitmap;
	}

	/**
	 * Bitmap position in the parent: at MTRANS_X 20, padding 8, x 0 and scale 0.5, a
	 * 1000-pixel-wide drawable spans 28 to 528. A drawable must be set.
	 */
	public RectF getViewsImageBounds() {
        Matrix matrix = this.getImageMatrix();
		float[] values = new float[9];
		matrix.getValues(values);
                                                        // x translation
        float startX = values[Matrix.MTRANS_X] + getPaddingLeft() + this.getX();
        float startY = values[Matrix.MTRANS_Y] + getPaddingTop() + this.getY();
                                                                    // x scale
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        Drawable drawable = getDrawable();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        int scaledWidth = Math.round(drawableWidth * scaleX);
        int scaledHeight =  Math.round(drawableHeight * scaleY);
        return new RectF(startX, startY, startX + scaledWidth, startY + scaledHeight);
    }

	@Override
	public void onDraw(final Canvas canvas) {
        // The image draws only while the bottom bitmap is absent or not recycled.
        if (bottomBitmap == null || !bottomBitmap.isRecycled()){
            super.onDraw(canvas);
        }
        if (topBitmap == null) {
			return;
		}
		if (topBitmap.isRecycled()) {
			return;
		}
		// Drawn with the image matrix so the top layer lines up with the bottom one.
		canvas.drawBitmap(topBitmap, getImageMatrix(), paint);
	}

	public void setBottomBitmap(Bitmap bitmapToDraw) {
		bottomBitmap = bitmapToDraw;
		setImageBitmap(bitmapToDraw);
    }

	/**
	 * Only the alpha matters for drawing a bitmap: 255 is opaque, 128 about half transparent.
	 */
	public void setTopAlpha(int alpha){
		paint.setColor(Color.argb(alpha, 255, 255, 255));
	}

	/**
	 * Replaces the top layer and schedules a redraw.
	 */
	public synchronized void setTopBitmap(Bitmap bitmapToDraw) {
		topBitmap = bitmapToDraw;
    invalidate();
  }
}
