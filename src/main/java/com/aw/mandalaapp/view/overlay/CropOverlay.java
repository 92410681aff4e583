/*
 * Crop selection overlay drawn over an image. borderBounds is the image area, cropBounds is the
 * selected rectangle inside it, and a touch handler set in the constructor receives touches.
 * setBorderBounds resets the crop to the whole border, and the later calculations clamp against
 * that border. setCropMode turns the chosen mode into a width:height ratio and rebuilds cropBounds
 * at that ratio with about the same area, shrunk if needed to fit the border. onDraw dims
 * everything outside the crop, outlines it, marks the corners with dots and can draw a 3x3 grid.
 */
package com.aw.mandalaapp.view.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.drawing.AspectRect;

import app.events.CropTouchHandler;

import com.aw.mandalaapp.R;

import app.util.DisplayUtils;

import androidx.core.content.ContextCompat;

public class CropOverlay extends View
{
	public final static int DEFAULT_VALUE = 0;

	@SuppressWarnings("unused")
	public enum CropMode { free, original, square, mode16x9, mode4x3, mode3x2 }

	/**
	 Содержит границы изображения которое используется для обрезки.
	 */
	public RectF borderBounds = new RectF();

	/**
	 Содержит границы "обрезки" внутри borderBounds.
	 */
	public final AspectRect cropBounds = new AspectRect();

	/**
	 Определяет режим обрезки изображения.
	 */
	public CropMode cropMode = CropMode.free;

	/**
	 Определяет режим обрезки изображения вертикально или горизонтально.
	 */
	public boolean cropModeInverted = false;

	public boolean autoScaleSelection = false;

	/**
	 Некоторые используемые локальные переменные для производительности.
	 */
	public final AspectRect scratchRect = new AspectRect();
	public final AspectRect workRectA = new AspectRect();
	public final AspectRect workRectB = new AspectRect();
	public final PointF tempPoint = new PointF();

	public int activeHandle = 2;
	public boolean showGrid = false;

	/**
	 * Target ratio stored as width and height parts. setCropMode uses them only through ratios, so
	 * 16:9 and 32:18 give the same crop.
	 */
	public float cropRatioWidth = 1.0f;
	public float cropRatioHeight = 1.0f;
	public final float cornerHandleWidth;
	public final float cornerHandleHeight;
	public final float strokeWidthPx;
	public final int primaryColor;
	public final Paint paint = new Paint();

	public CropOverlay(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		setOnTouchListener(new CropTouchHandler(this, 2));

		// dp values are converted to pixels and then truncated to whole pixels by the int casts.
		cornerHandleWidth = (int)DisplayUtils.dpToPx(10, getContext());
		cornerHandleHeight = (int)DisplayUtils.dpToPx(10, getContext());
		strokeWidthPx = (int)DisplayUtils.dpToPx(1, getContext());
		primaryColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
	}

	/**
	 Задает режим обрезки изображения.
	 */
	public void setCropMode(final CropMode mode)
	{
		RectF result;

		// prepare aspect ratio (ratioWidth : ratioHeight)
		cropMode = mode;
		result = null;
		switch (mode)
		{
			// Original takes the border's own size as the ratio and the whole border as the crop,
			// which skips the scaling block below.
			case original:
			{
				cropRatioWidth = borderBounds.width();
				cropRatioHeight = borderBounds.height();
				result = borderBounds;
				break;
			}
			case square:
			{
				cropRatioWidth = 1.0f;
				cropRatioHeight = 1.0f;
				break;
			}
			case mode16x9:
			{
				// cropModeInverted swaps the two parts to give the portrait form, for example
				// 9:16.
				if (cropModeInverted)
				{
					cropRatioWidth = 9.0f;
					cropRatioHeight = 16.0f;
				}
				else
				{
					cropRatioWidth = 16.0f;
					cropRatioHeight = 9.0f;
				}
				break;
			}
			case mode4x3:
			{
				if (cropModeInverted)
				{
					cropRatioWidth = 3.0f;
					cropRatioHeight = 4.0f;
				}
				else
				{
					cropRatioWidth = 4.0f;
					cropRatioHeight = 3.0f;
				}
				break;
			}
			case mode3x2:
			{
				if (cropModeInverted)
				{
					cropRatioWidth = 2.0f;
					cropRatioHeight = 3.0f;
				}
				else
				{
					cropRatioWidth = 3.0f;
					cropRatioHeight = 2.0f;
				}
				break;
			}
		}

		// scale the ratio to the area of the current crop bounds
		if (result == null)
		{
			float ratio;
			float scaledWidth;
			float scaledHeight;
			AspectRect crop;
			AspectRect scaled;
			AspectRect limit;

			crop = cropBounds;
			// This factor keeps the crop's area. For a 300x200 crop at 16:9, sqrt(60000 / 144) ≈
			// 20.41, giving about 326.6 x 183.7, which is still an area of about 60000.
			ratio = (float)Math.sqrt((crop.height() * crop.width()) / (cropRatioWidth * cropRatioHeight));

			scaledWidth = cropRatioWidth * ratio;
			scaledHeight = ratio * cropRatioHeight;

			PointF position = crop.getCenter();
			float left = position.x - scaledWidth / 2.0f;
			float top = position.y - scaledHeight / 2.0f;
			scaled = new AspectRect(left, top, scaledWidth + left, scaledHeight + top);
			position = scaled.getCenter();
			float aspectWidth = cropRatioWidth / cropRatioHeight;

			// largest area around the center that still fits into the border
			float halfWidth = Math.min(position.x - borderBounds.left, borderBounds.right - position.x);
			float halfHeight = Math.min(position.y - borderBounds.top, borderBounds.bottom - position.y);
			limit = new AspectRect(position.x - halfWidth, position.y - halfHeight, position.x + halfWidth, position.y + halfHeight);
			float aspectRatio = limit.getAspectRatio();
			// The limit is trimmed to the target ratio along whichever side is too long. For
			// example, a 200x200 limit at 16:9 has ratio 1 < 1.78, so its height is set to 200 /
			// 1.78 = 112.5.
			if (aspectRatio < aspectWidth)
			{
				limit.resizeHeight(limit.width() / aspectWidth, 5);
			}
			else if (aspectWidth < aspectRatio)
			{
				limit.resizeWidth(limit.height() * aspectWidth, 5);
			}
			// If the area-keeping rectangle is larger than the limit in either direction, the crop
			// falls back to the limit; otherwise it keeps its size and center.
			if (limit.width() < scaled.width() || limit.height() < scaled.height())
			{
				scaled.copyFrom(limit);
			}
			result = scaled;
		}

		// set crop bounds
		cropBounds.copyFrom(result);
		invalidate();
	}

	/**
	 * Keeps the rectangle's height and sets its width to height times the ratio. The new width is
	 * centered on the old horizontal center, then shifted back inside the border. Example: a
	 * 100x90 rect at 16:9 needs width 160, so left moves by (100 - 160) / 2 = -30 and is clamped
	 * to borderBounds.left if that falls outside. The early return needs an exact float match.
	 */
	public final void fitWidthToAspect(final AspectRect rect, final float ratioWidth, final float ratioHeight)
	{
		float width;
		float height;
		float currentRatio;
		float aspectRatio;

		// determine the current ratio from the rectangle coordinates
		width = rect.width();
		height = rect.height();
		currentRatio = rect.getAspectRatio();
		aspectRatio = ratioWidth / ratioHeight;
		if (currentRatio == aspectRatio)
		{
			// no adjustments are needed
			return;
		}

		// adjust the coordinates so that they match the supplied aspect size
		width = aspectRatio * height;
		// Capping the width at the border's width leaves the height unchanged.
		if (borderBounds.width() < width)
		{
			width = borderBounds.width();
		}
		if (borderBounds.height() < height)
		{
			rect.top = borderBounds.top;
			rect.bottom = borderBounds.bottom;
			width = aspectRatio * borderBounds.height();
		}
		// rect.width() still reads the old left and right here, which is what centers the new span
		// on the old center.
		float left = rect.left + (rect.width() - width) / 2.0f;
		if (left < borderBounds.left)
		{
			left = borderBounds.left;
		}
		else if (borderBounds.right < left + width)
		{
			left = borderBounds.right - width;
		}
		rect.left = left;
		rect.right = rect.left + width;
	}

	/**
	 * Mirrors fitWidthToAspect on the vertical axis. It keeps the width, sets height to width
	 * divided by the ratio, centers the result on the old vertical center and shifts it inside the
	 * border.
	 */
	public final void fitHeightToAspect(final AspectRect rect, final float ratioWidth, final float ratioHeight)
	{
		float width;
		float height;
		float currentRatio;
		float aspectRatio;

		// determine the current ratio from the rectangle coordinates
		width = rect.width();
		height = rect.height();
		currentRatio = rect.getAspectRatio();
		aspectRatio = ratioWidth / ratioHeight;
		if (currentRatio == aspectRatio)
		{
			// no adjustments are needed
			return;
		}

		// adjust the coordinates so that they match the supplied aspect size
		height = width / aspectRatio;
		if (borderBounds.height() < height)
		{
			height = borderBounds.height();
		}
		if (borderBounds.width() < width)
		{
			rect.left = borderBounds.left;
			rect.right = borderBounds.right;
			height = borderBounds.width() / aspectRatio;
		}
		float top = rect.top + (rect.height() - height) / 2.0f;
		if (top < borderBounds.top)
		{
			top = borderBounds.top;
		}
		else if (borderBounds.bottom < top + height)
		{
			top = borderBounds.bottom - height;
		}
		rect.top = top;
		rect.bottom = rect.top + height;
	}

	/**
	 Задает границы изображения которое используется для обрезки.
	 */
	public void setBorderBounds(final RectF bounds)
	{
		// Keeps the caller's RectF object itself rather than a copy, so later changes to that
		// object move the border. The crop is reset to cover the full border.
		borderBounds = bounds;
		cropBounds.copyFrom(bounds);
	}

	public RectF getCropBounds() { return cropBounds; }
	public CropMode getCropMode() { return cropMode; }

	@Override
    public void onDraw(Canvas canvas)
	{
		float width = this.cropBounds.width();
		float height = this.cropBounds.height();

		// prepare paint
		paint.setColor(Color.argb(200, 0, 0, 0));
		paint.setStyle(Paint.Style.FILL);

		// draw cropped area rectangles
		scratchRect.left = borderBounds.left; scratchRect.right = borderBounds.right;
		scratchRect.top = borderBounds.top; scratchRect.bottom = cropBounds.top;
		canvas.drawRect(scratchRect, paint);

		scratchRect.top = cropBounds.bottom; scratchRect.bottom = borderBounds.bottom;
		canvas.drawRect(scratchRect, paint);

		scratchRect.left = borderBounds.left; scratchRect.right = cropBounds.left;
		scratchRect.top = cropBounds.top; scratchRect.bottom = cropBounds.bottom;
		canvas.drawRect(scratchRect, paint);

		scratchRect.left = cropBounds.right; scratchRect.right = borderBounds.right;
		canvas.drawRect(scratchRect, paint);

		// draw bounds rectangle
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(strokeWidthPx);
		paint.setStyle(Paint.Style.STROKE);
		scratchRect.left = cropBounds.left + 0; scratchRect.right = width - 0 + cropBounds.left;
		scratchRect.top = cropBounds.top + 0; scratchRect.bottom = height - 0 + cropBounds.top;
		canvas.drawRect(scratchRect, paint);

		// draw resize round anchors
		paint.setColor(primaryColor);
		paint.setStyle(Paint.Style.FILL);

		// draw top left circle
		float halfWidth = cornerHandleWidth / 2.0f;
		float halfHeight = cornerHandleHeight / 2.0f;
		scratchRect.top = -halfHeight + cropBounds.top;
		scratchRect.bottom = halfHeight + cropBounds.top;
		scratchRect.left = -halfWidth + cropBounds.left;
		scratchRect.right = halfWidth + cropBounds.left;
		canvas.drawOval(scratchRect, paint);

		// draw top right circle
		scratchRect.left = width - halfWidth + cropBounds.left;
		scratchRect.right = width + halfWidth + cropBounds.left;
		canvas.drawOval(scratchRect, paint);

		// draw bottom right circle
		scratchRect.top = height - halfHeight + cropBounds.top;
		scratchRect.bottom = height + halfHeight + cropBounds.top;
		canvas.drawOval(scratchRect, paint);

		// draw bottom left circle
		scratchRect.left = -halfWidth + cropBounds.left;
		scratchRect.right = halfWidth + cropBounds.left;
		canvas.drawOval(scratchRect, paint);

		// draw Grid lines on innerBounds
		if (showGrid == false) return;

		int rowsCount = 3;
		int columnsCount = 3;
		float rowHeight = height / rowsCount;
		float columnWidth = width / columnsCount;
		paint.setColor(Color.argb(150, 255, 255, 255));

		// Rows and columns share this loop because both counts are 3. Indexes 1 and 2 draw the two
		// inner vertical and two inner horizontal lines at thirds of the crop, using the outline's
		// stroke width.
		for (int index = 1; index < columnsCount; index++)
		{
			float x = index * columnWidth + cropBounds.left;
			canvas.drawLine(x, cropBounds.top, x, cropBounds.top + height, paint);
			float y = index * rowHeight + cropBounds.top;
			canvas.drawLine(cropBounds.left, y, cropBounds.left + width, y, paint);
		}
	}

	public void setAutoScaleCropSelection(boolean value) { autoScaleSelection = value; }

	/**
	 Определяет режим обрезки изображения вертикально или горизонтально.
	 */
	public synchronized void setCropModeInverted(boolean value) { cropModeInverted = value; }
}
