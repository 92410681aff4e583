/*
 * Extends RectF with moves and resizes chosen by small integer codes. The resize methods change
 * one dimension while the anchored edge or centre stays put. offsetAlong and alignEdge move the
 * rectangle without changing its size. Codes outside the listed cases leave the rectangle
 * unchanged.
 */
package app.drawing;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A RectF that resizes about an anchor: 1 left, 2 top, 3 right, 4 bottom, 5 centre. The anchor is
 * the edge (or the centre) that stays where it is.
 */
public class AspectRect extends RectF {

	public AspectRect() {
		super();
	}

	public AspectRect(float left, float top, float right, float bottom) {
		super(left, top, right, bottom);
	}

	public void copyFrom(RectF rect) {
		set(rect);
	}

	public PointF getCenter() {
		// Returns a new point on each call, so callers may change it freely.
		return new PointF(centerX(), centerY());
	}

	/** Width divided by height. */
	public float aspectRatio() {
		// Float division: a zero height gives Infinity, or NaN when the width is zero too.
		return width() / height();
	}

	public float getAspectRatio() {
		return aspectRatio();
	}

	/** Anchor 1 keeps the left edge, 3 the right edge, 5 the centre. */
	public void resizeWidth(float width, int anchor) {
		// Example with left 0 and right 50: resizeWidth(100, 5) keeps the centre at 25, giving -25
		// to 75. With anchor 1 the result is 0 to 100.
		switch (anchor) {
			case 1:
				right = left + width;
				break;
			case 3:
				left = right - width;
				break;
			case 5:
				float centerX = centerX();
				left = centerX - width / 2.0f;
				right = centerX + width / 2.0f;
				break;
		}
	}

	/** Anchor 2 keeps the top edge, 4 the bottom edge, 5 the centre. */
	public void resizeHeight(float height, int anchor) {
		// Codes 1 and 3 are horizontal anchors and do nothing here, as does any other code.
		switch (anchor) {
			case 2:
				bottom = top + height;
				break;
			case 4:
				top = bottom - height;
				break;
			case 5:
				float centerY = centerY();
				top = centerY - height / 2.0f;
				bottom = centerY + height / 2.0f;
				break;
		}
	}

	/** Moves the rectangle by distance along axis 1 (x) or 2 (y). */
	public void offsetAlong(float distance, int axis) {
		// Any axis other than 1 or 2 leaves the rectangle where it is.
		if (axis == 1) {
			offset(distance, 0);
		} else if (axis == 2) {
			offset(0, distance);
		}
	}

	/** Moves the rectangle, keeping its size, until edge 1 left, 2 top, 3 right or 4 bottom lies at value. */
	public void alignEdge(float value, int edge) {
		// Example with left 20 and right 60: alignEdge(100, 3) offsets by 40, giving 60 to 100.
		switch (edge) {
			case 1:
				offset(value - left, 0);
				break;
			case 2:
				offset(0, value - top);
				break;
			case 3:
				offset(value - right, 0);
				break;
			case 4:
				offset(0, value - bottom);
				break;
		}
	}
}
