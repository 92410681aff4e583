/*
 * Draws an interactive crop selection over an image area. cropRect is the selection and borderRect
 * the area it must stay inside. onDraw dims everything in borderRect outside cropRect, then draws
 * a white outline, four corner dots and an optional three-by-three grid. Touches go to a
 * CropTouchListener built with this view. setCropMode reshapes cropRect to a fixed aspect ratio,
 * while resizeCropRect computes in dragStartRect the largest ratio-keeping rectangle that grows
 * from activeHandle toward the border. fitRectHorizontal and fitRectVertical trim a rectangle to a
 * ratio along one axis, and setBorderBounds sets the border and resets cropRect to fill it.
 */
package com.aw.mandalaapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.core.common.listener.CropTouchListener;
import app.core.common.util.RatioRect;
import app.util.DisplayUtils;

import com.aw.mandalaapp.R;

public class CropOverlay extends View {

    public enum CropHandle {
        left,
        topLeft,
        top,
        topRight,
        right,
        bottomRight,
        bottom,
        bottomLeft,
        center
    }

    public enum CropMode {
        free,
        original,
        square,
        mode16x9,
        mode4x3,
        mode3x2
    }

    /**
     * Aspect ratio parts set by setCropMode; only their quotient is used, e.g. 16 and 9, or the
     * border's own width and height.
     */
    public float cropRatioWidth = 1;
    public float cropRatioHeight = 1;
    /**
     * Scratch rectangle reused by onDraw for every band, outline and handle, so drawing allocates
     * no rectangles.
     */
    public final RatioRect drawRect = new RatioRect();
    /**
     * Area the selection is kept inside; after setBorderBounds it is the caller's RectF object
     * itself, not a copy.
     */
    public RectF borderRect = new RectF();
    /**
     * Output of resizeCropRect, which leaves cropRect itself unchanged.
     */
    public final RatioRect dragStartRect = new RatioRect();
    public final RatioRect cropRect = new RatioRect();
    public final RatioRect bufferRect = new RatioRect();
    /**
     * Size of the round corner handles drawn by onDraw.
     */
    public final float handleWidth;
    public final float handleHeight;
    public final PointF tempPoint = new PointF();
    public final int accentColor;
    public final float strokeWidth;
    /**
     * Chooses the branch of resizeCropRect; center has no branch there, so dragStartRect keeps its
     * previous contents.
     */
    public CropHandle activeHandle = CropHandle.topLeft;
    public CropMode cropMode = CropMode.free;
    public boolean showGrid;
    public boolean autoScaleSelection = false;
    /**
     * Swaps the two ratio parts of the fixed-ratio modes; read only by setCropMode, so a change
     * shows at the next setCropMode call.
     */
    public boolean cropModeInverted = false;

    public final Paint paint = new Paint();


    public CropOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(new CropTouchListener(this));

        //get dimensions from resources
        handleWidth = (int) DisplayUtils.dpToPx(10, getContext());
        handleHeight = (int) DisplayUtils.dpToPx(10, getContext());
        strokeWidth = (int) DisplayUtils.dpToPx(1, getContext());
        accentColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
    }


    /**
     * Reshapes rect to the ratio width/height by changing its width around its old horizontal
     * center, clamped to cropWindow.borderRect. Example: a rect 200 wide and 100 high at ratio 1:1
     * gives newWidth 100 and cutOff 50, so left moves in by 50 and right lands 100 further on.
     * Nothing changes when the two ratios compare equal as floats.
     */
    public static void fitRectHorizontal(CropOverlay cropWindow, RatioRect rect, float width, float height) {
        float cropWidth = rect.width();
        float cropHeight = rect.height();
        float cropRatio = rect.getRatio();
        float targetRatio = width/height;

        if (cropRatio != targetRatio) {
            float newWidth = cropHeight*targetRatio;
            //exceeding max width
            if(cropWindow.borderRect.width() < newWidth) {
                newWidth = cropWindow.borderRect.width();
            }
            // A rect taller than the border is stretched to the border's full height, and the
            // width is recomputed from that height, overriding the cap above.
            if(cropWindow.borderRect.height() < cropHeight) {
                newWidth = cropWindow.borderRect.height()*targetRatio;
                rect.top = cropWindow.borderRect.top;
                rect.bottom = cropWindow.borderRect.bottom;
            }
            float cutOff = (cropWidth - newWidth)/2;
            float newLeft = rect.left + cutOff;
            // Slides the trimmed rect back inside the border when the centered placement would
            // cross its left or right edge.
            if(newLeft < cropWindow.borderRect.left) {
                rect.left = cropWindow.borderRect.left;
            }
            else if(cropWindow.borderRect.right < newLeft + newWidth) {
                rect.left = cropWindow.borderRect.right - newWidth;
            }
            else {
                rect.left = newLeft;
            }
            rect.right = rect.left + newWidth;
        }
    }


    /**
     * Mirror of fitRectHorizontal: keeps the width and changes the height around the old vertical
     * center. Example: a rect 100 wide and 200 high at ratio 1:1 gives newHeight 100, with top
     * moved down by 50.
     */
    public static void fitRectVertical(CropOverlay cropWindow, RatioRect rect, float width, float height) {
        float cropWidth = rect.width();
        float cropHeight = rect.height();
        float cropRatio = rect.getRatio();
        float targetRatio = width/height;

        if(cropRatio != targetRatio) {
            float newHeight = cropWidth/targetRatio;

            if(cropWindow.borderRect.height() < newHeight) {
                newHeight = cropWindow.borderRect.height();
            }
            // A rect wider than the border is set to the border's full width, and the height is
            // recomputed from that width.
            if(cropWindow.borderRect.width() < cropWidth) {
                newHeight = cropWindow.borderRect.width()/targetRatio;
                rect.left = cropWindow.borderRect.left;
                rect.right = cropWindow.borderRect.right;
            }
            float cutOff = (cropHeight - newHeight)/2;
            float newTop = rect.top + cutOff;
            if(newTop < cropWindow.borderRect.top) {
                rect.top = cropWindow.borderRect.top;
            }
            else if(cropWindow.borderRect.bottom < newTop + newHeight) {
                rect.top = cropWindow.borderRect.bottom - newHeight;
            }
            else {
                rect.top = newTop;
            }
            rect.bottom = rect.top + newHeight;

        }
    }

    /**
     * Sets cropRatioWidth and cropRatioHeight for the chosen mode, replaces cropRect and redraws.
     * original takes the border's own proportions and fills the whole border. The other modes keep
     * the selection's area and center at the new ratio, shrunk to fit inside the border if needed.
     * free leaves the ratio fields at their previous values.
     */
    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        RectF centeredBounds = null;
        switch(cropMode) {
            case original:
                cropRatioWidth=borderRect.width();
                cropRatioHeight=borderRect.height();
                centeredBounds = borderRect;
                break;
            case square:
                cropRatioWidth = 1;
                cropRatioHeight = 1;
                break;
            case mode16x9:
                cropRatioWidth = cropModeInverted ? 9f : 16f;
                cropRatioHeight = cropModeInverted ? 16f : 9f;
                break;
            case mode4x3:
                cropRatioWidth = cropModeInverted ? 3f : 4f;
                cropRatioHeight = cropModeInverted ? 4f : 3f;
                break;
            case mode3x2:
                cropRatioWidth = cropModeInverted ? 2f : 3f;
                cropRatioHeight = cropModeInverted ? 3f : 2f;
                break;
            case free:
                // nothing
                break;
        }

        if (centeredBounds == null) {
            // inscribe centered crop window to current selection area
            RatioRect buff = cropRect;
            float cropWidth = buff.width();
            float cropHeight = buff.height();
            float cropArea = cropWidth*cropHeight;
            float newWidth = cropRatioWidth;
            float newHeight = cropRatioHeight;

            // calculating with:
            // cropRatioWidth * cropRatioHeight * factor^2 = cropArea
            // restrict with:
            // newWidth/newHeight = cropRatioWidth / cropRatioHeight
            float factor = (float)Math.sqrt(cropArea / (cropRatioWidth * cropRatioHeight));
            // Example: a 200x50 selection (area 10000) switched to square gives factor sqrt(10000
            // / 1) = 100, so the new window is 100x100.
            newWidth *= factor;
            newHeight *= factor;

            // center rectangle to old selection area
            PointF oldCenter = buff.getCenter();
            float newLeft = oldCenter.x - newWidth/2;
            float newTop = oldCenter.y - newHeight/2;
            RatioRect newBounds = new RatioRect(newLeft, newTop, newLeft + newWidth, newTop + newHeight);

            // if selection is still outside, rectangle will be clipped at border window bounds (while maintaining aspect ratio)
            RatioRect.Anchor corner = RatioRect.Anchor.center;
            float newRatio = cropRatioWidth/cropRatioHeight;
            PointF center = newBounds.getCenter();
            // maxCx and maxCy are the distances from the center to the nearer border edge on each
            // axis, so buff2 is the largest rectangle inside the border with that center.
            float maxCx = Math.min(center.x - borderRect.left, borderRect.right - center.x);
            float maxCy = Math.min(center.y - borderRect.top, borderRect.bottom - center.y);
            RatioRect buff2 = new RatioRect(center.x - maxCx, center.y - maxCy, center.x + maxCx, center.y + maxCy);
            float buffRatio = buff2.getRatio();
            // Trims buff2 around its center (Anchor.center) to the target ratio: the height is cut
            // when buff2 is too narrow for the ratio, the width when it is too wide.
            if (buffRatio < newRatio) {
                float frac = buff2.width() / newRatio;
                buff2.setHeight(frac, corner);
            }
            else if (newRatio < buffRatio) {
                float frac = buff2.height() * newRatio;
                buff2.setWidth(frac, corner);
            }
            // buff2 replaces the new window only when the window would not fit. Example: a 100x100
            // window centered 30 px from the left border gives maxCx 30 and a 60x60 buff2, which
            // is used instead.
            if (buff2.width() < newBounds.width() || buff2.height() < newBounds.height()) {
                newBounds.copyFrom(buff2);
            }
            centeredBounds = newBounds;
        }

        // apply bounds
        cropRect.copyFrom(centeredBounds);
        invalidate();
    }

    /**
     * Computes into dragStartRect, from cropRect, the largest rectangle with ratio
     * newRatioWidth/newRatioHeight reachable by pulling activeHandle out to borderRect. The
     * opposite edge or corner stays fixed. Each branch first measures the room up to the border,
     * then shrinks whichever dimension overshoots the ratio so that both fit.
     */
    public final void resizeCropRect(float newRatioWidth, float newRatioHeight) {

        float widthIntersectance, heightIntersectance;
        RatioRect rect;
        float ratio = newRatioWidth/newRatioHeight;

        switch (activeHandle) {
            case left:
                float dy, dx;
                rect = cropRect;

                // expand to full height
                dy = Math.min(rect.top - borderRect.top, borderRect.bottom - rect.bottom);
                // dx is the left margin with its sign flipped (zero or negative), so subtracting
                // it widens the rect.
                dx = borderRect.left - rect.left;

                float newWidth = rect.width() - dx;
                float newHeight = 2*dy + rect.height();

                // maintain ratio (fit bigger dimension)
                float rectRatio = newWidth / newHeight;
                // A room relatively too tall has its height cut and one too wide has its width
                // cut; either cut keeps the result within the measured room.
                if(rectRatio < ratio) {
                    newHeight = newWidth / ratio;
                }
                else if(ratio < rectRatio) {
                    newWidth = newHeight * ratio;
                }

                // resize from right
                dragStartRect.copyFrom(cropRect);
                dragStartRect.setWidth(newWidth, RatioRect.Anchor.right);
                dragStartRect.setHeight(newHeight, RatioRect.Anchor.center);
                break;
            case topRight:
                // expand until it reaches borders
                rect = cropRect;
                // Corner handles grow both dimensions by their full margins on the handle's side,
                // with the opposite corner, here bottom-left, as the anchor.
                dx = borderRect.right - rect.right;
                dy = rect.top - borderRect.top;
                newWidth = dx + rect.width();
                newHeight = dy + rect.height();

                rectRatio = newWidth / newHeight;
                if(rectRatio < ratio) {
                    newHeight = newWidth / ratio;
                }
                else if(ratio < rectRatio) {
                    newWidth = newHeight * ratio;
                }

                dragStartRect.copyFrom(rect);
                dragStartRect.setWidth(newWidth, RatioRect.Anchor.left);
                dragStartRect.setHeight(newHeight, RatioRect.Anchor.bottom);
                break;
            case bottomRight:
                // expand until it reaches borders
                rect = cropRect;
                dx = borderRect.right - rect.right;
                dy = borderRect.bottom - rect.bottom;
                newWidth = dx + rect.width();
                newHeight = dy + rect.height();

                rectRatio = newWidth / newHeight;
                if(rectRatio < ratio) {
                    newHeight = newWidth / ratio;
                }
                else if(ratio < rectRatio) {
                    newWidth = newHeight * ratio;
                }

                dragStartRect.copyFrom(rect);
                dragStartRect.setWidth(newWidth, RatioRect.Anchor.left);
                dragStartRect.setHeight(newHeight, RatioRect.Anchor.top);
                break;
            case bottomLeft:
                // expand until it reaches borders
                rect = cropRect;
                dx = rect.left - borderRect.left;
                dy = borderRect.bottom - rect.bottom;
                newWidth = dx + rect.width();
                newHeight = dy + rect.height();

                rectRatio = newWidth / newHeight;
                if(rectRatio < ratio) {
                    newHeight = newWidth / ratio;
                }
                else if(ratio < rectRatio) {
                    newWidth = newHeight * ratio;
                }

                dragStartRect.copyFrom(rect);
                dragStartRect.setWidth(newWidth, RatioRect.Anchor.right);
                dragStartRect.setHeight(newHeight, RatioRect.Anchor.top);
                break;
            case topLeft:
                // expand top left corner until it reaches borders while maintaining ratio
                rect = cropRect;
                // Measured from the fixed right and bottom edges to the border, which equals the
                // width or height plus the margin, as in the other corner cases.
                widthIntersectance = rect.right - borderRect.left;
                heightIntersectance = rect.bottom - borderRect.top;

                rectRatio = widthIntersectance / heightIntersectance;
                if(rectRatio < ratio) {
                    heightIntersectance = widthIntersectance / ratio;
                }
                else if(ratio < rectRatio) {
                    widthIntersectance = heightIntersectance * ratio;
                }

                dragStartRect.copyFrom(rect);
                dragStartRect.setWidth(widthIntersectance, RatioRect.Anchor.right);
                dragStartRect.setHeight(heightIntersectance, RatioRect.Anchor.bottom);
                break;
            case right:
                // expand to full height
                rect = cropRect;
                dy = Math.min(rect.top - borderRect.top, borderRect.bottom - rect.bottom);
                widthIntersectance = borderRect.right - rect.left;
                heightIntersectance = 2*dy + rect.height();

                rectRatio = widthIntersectance / heightIntersectance;
                if(rectRatio < ratio) {
                    heightIntersectance = widthIntersectance / ratio;
                }
                else if(ratio < rectRatio) {
                    widthIntersectance = heightIntersectance * ratio;
                }

                dragStartRect.copyFrom(rect);
                dragStartRect.setWidth(widthIntersectance, RatioRect.Anchor.left);
                dragStartRect.setHeight(heightIntersectance, RatioRect.Anchor.center);
                break;
            case bottom:
                // expand to full width
                rect = cropRect;
                // bottom and top mirror right and left on the other axis, growing the width by
                // twice the smaller side margin so it stays centered.
                dx = Math.min(rect.left - borderRect.left, borderRect.right - rect.right);
                heightIntersectance = borderRect.bottom - rect.top;
                widthIntersectance = 2*dx + rect.width();

                rectRatio = widthIntersectance / heightIntersectance;
                if(rectRatio < ratio) {
                    heightIntersectance = widthIntersectance / ratio;
                }
                else if(ratio < rectRatio) {
                    widthIntersectance = heightIntersectance * ratio;
                }

                dragStartRect.copyFrom(rect);
                dragStartRect.setWidth(widthIntersectance, RatioRect.Anchor.center);
                dragStartRect.setHeight(heightIntersectance, RatioRect.Anchor.top);
                break;
            case top:
                // expand to full width
                rect = cropRect;
                dx = Math.min(rect.left - borderRect.left, borderRect.right - rect.right);
                heightIntersectance = rect.bottom - borderRect.top;
                widthIntersectance = 2*dx + rect.width();

                rectRatio = widthIntersectance / heightIntersectance;
                if(rectRatio < ratio) {
                    heightIntersectance = widthIntersectance / ratio;
                }
                else if(ratio < rectRatio) {
                    widthIntersectance = heightIntersectance * ratio;
                }

                dragStartRect.copyFrom(rect);
                dragStartRect.setWidth(widthIntersectance, RatioRect.Anchor.center);
                dragStartRect.setHeight(heightIntersectance, RatioRect.Anchor.bottom);
                break;
        }
    }

    public CropMode getCropMode() {
        return cropMode;
    }


    // main drawing method
    @Override
    public void onDraw(Canvas canvas) {
        // cropStartX is 0, so cropWidth and cropHeight equal the selection size and the Start/Stop
        // values are offsets from cropRect's top-left corner.
        float cropStartX = 0;
        float cropWidth = cropRect.width() - cropStartX;
        float cropHeight = cropRect.height() - cropStartX;
        float cropStopX = cropStartX + cropWidth;
        float cropStopY = cropStartX + cropHeight;
        float halfHandleW = handleWidth / 2f;
        float halfHandleH = handleHeight / 2f;

        // draw overlay color
        paint.setColor(Color.argb(200, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL);
        drawRect.left = borderRect.left;
        drawRect.right = borderRect.right;
        drawRect.top = borderRect.top;
        drawRect.bottom = cropRect.top;
        canvas.drawRect(drawRect, paint);
        drawRect.top = cropRect.bottom;
        drawRect.bottom = borderRect.bottom;
        canvas.drawRect(drawRect, paint);
        drawRect.left = borderRect.left;
        drawRect.right = cropRect.left;
        drawRect.top = cropRect.top;
        drawRect.bottom = cropRect.bottom;
        canvas.drawRect(drawRect, paint);
        drawRect.left = cropRect.right;
        drawRect.right = borderRect.right;
        canvas.drawRect(drawRect, paint);

        // draw cropping outline
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        drawRect.left = cropStartX + cropRect.left;
        drawRect.right = cropStopX + cropRect.left;
        drawRect.top = cropStartX + cropRect.top;
        drawRect.bottom = cropStopY + cropRect.top;
        canvas.drawRect(drawRect, paint);

        // draw cropping handles
        paint.setColor(accentColor);
        paint.setStyle(Paint.Style.FILL);
        // Corner dots are placed by shifting drawRect one axis at a time: top-left, top-right,
        // bottom-right, then bottom-left, each keeping the other axis from the step before.
        drawRect.top = cropRect.top - halfHandleH;
        drawRect.bottom = cropRect.top + halfHandleH;
        drawRect.left = cropRect.left - halfHandleW;
        drawRect.right = cropRect.left + halfHandleW;
        canvas.drawOval(drawRect, paint);
        drawRect.left = cropRect.left - halfHandleW + cropWidth;
        drawRect.right = cropRect.left + halfHandleW + cropWidth;
        canvas.drawOval(drawRect, paint);
        drawRect.top = cropRect.top - halfHandleH + cropHeight;
        drawRect.bottom = cropRect.top + halfHandleH + cropHeight;
        canvas.drawOval(drawRect, paint);
        drawRect.left = cropRect.left - halfHandleW;
        drawRect.right = cropRect.left + halfHandleW;
        canvas.drawOval(drawRect, paint);

        if(showGrid) {
            // draw grid
            float cell = 3;
            float cellWidth = cropWidth / cell;
            float cellHeight = cropHeight / cell;
            paint.setColor(Color.argb(150, 255, 255, 255));

            for (int i = 1; i < cell; i++) {
                float vLine = i * cellWidth;
                canvas.drawLine(cropRect.left + vLine, cropRect.top, cropRect.left + vLine, cropRect.top + cropHeight, paint);
                float hLine = i * cellHeight;
                canvas.drawLine(cropRect.left, cropRect.top + hLine, cropRect.left + cropWidth, cropRect.top + hLine, paint);
            }
        }
    }

    public void setAutoScaleCropSelection(boolean autoScale) {
        autoScaleSelection = autoScale;
    }

    /**
     * Keeps the caller's RectF object, so later changes to it move the border; the selection is
     * reset to cover the new border.
     */
    public void setBorderBounds(RectF bounds) {
        borderRect = bounds;
        cropRect.copyFrom(bounds);
    }

    /**
     * Only stored here; setCropMode reads it, so the swap takes effect at the next setCropMode
     * call.
     */
    public synchronized void setCropModeInverted(boolean isInverted) {
        cropModeInverted = isInverted;
    }

}
