/*
 * Draws a grid of color cells whose column count comes from the measured width and is kept in a
 * static field that ColorPicker also reads. Index 0 is a gradient cell and indexes 1 to 7 are page
 * cells, each filled with a resource color and topped with a centered mark. Later indexes take
 * their color from colorAt, which reads the array passed to setColors or falls back to
 * ColorPalette. setColors and setSelectedColorIndex update the selected color and redraw, and
 * onDraw relies on the cellWidth that onMeasure sets.
 */
package com.aw.mandalaapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.color.ColorPalette;
import app.events.CropTouchHandler;

import com.aw.mandalaapp.R;

import androidx.core.content.ContextCompat;

import app.util.DisplayUtils;

public class ColorView extends View {
    public static final int PAGE_RED = 1;
    public static final int PAGE_RED_GREEN = 2;
    public static final int PAGE_GREEN = 3;
    public static final int PAGE_GREEN_BLUE = 4;
    public static final int PAGE_BLUE = 5;
    public static final int PAGE_BLUE_RED = 6;
    public static final int PAGE_GRAY = 7;
    /**
     * Static and overwritten by each ColorView's onMeasure, so all instances and
     * ColorPicker.scrollToColor share the last measured value.
     */
    public static int columnCount = 6;

    /**
     * Stops of the gradient in cell 0, placed at 0, 0.5 and 1 along the cell's diagonal.
     */
    public final int[] gradientColors = {
            Color.parseColor("#FF5252"),
            Color.parseColor("#69F0AE"),
            Color.parseColor("#40C4FF")
    };

    public final int cellHeight;
    public final Paint paint;
    public final Rect cellRect;
    public final Rect textBounds;
    public final float textSize;

    /**
     * Stays -1 until onMeasure runs.
     */
    public int cellWidth = -1;
    public int selectedIndex = 0;
    public int[] colors = null;
    public int selectedColor;

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellRect = new Rect();
        textBounds = new Rect();
        paint = new Paint();
        // Cell height of 40dp and text size of 20dp are converted to pixels once, here.
        cellHeight = (int) DisplayUtils.dpToPx(40f, getContext());
        textSize = DisplayUtils.dpToPx(20f, getContext());
        setMinimumHeight(400);
        setOnTouchListener(new CropTouchHandler(this, 1));
        paint.setStrokeWidth(7.0f);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int index = 0;
        // The row count rounds up: 20 colors with 6 columns gives 4 rows.
        // Without colors, 11 cells are drawn, as the stop below shows.
        int rowCount = (int) Math.ceil(((float) (colors == null ? 11 : colors.length)) / columnCount);
        // Offsets inside a cell that are added to each cell's left and top to center the mark.
        float centerX = cellWidth * 0.5f;
        float centerY = cellHeight * 0.5f;

        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < columnCount; col++) {
                int left = col * cellWidth;
                // Right and bottom end one pixel before the next cell's start.
                int right = (left + cellWidth) - 1;
                int top = row * cellHeight;
                int bottom = (top + cellHeight) - 1;

                cellRect.left = left;
                cellRect.top = top;
                cellRect.right = right;
                cellRect.bottom = bottom;

                // The first cells are page cells, the rest are plain colors
                if (index == PAGE_GRAY) {
                    drawPageCell(canvas, R.color.colorPickerPageGray, centerX, centerY);
                } else if (index == PAGE_RED) {
                    drawPageCell(canvas, R.color.colorPickerPageRed, centerX, centerY);
                } else if (index == PAGE_RED_GREEN) {
                    drawPageCell(canvas, R.color.colorPickerPageRedGreen, centerX, centerY);
                } else if (index == PAGE_GREEN) {
                    drawPageCell(canvas, R.color.colorPickerPageGreen, centerX, centerY);
                } else if (index == PAGE_GREEN_BLUE) {
                    drawPageCell(canvas, R.color.colorPickerPageGreenBlue, centerX, centerY);
                } else if (index == PAGE_BLUE) {
                    drawPageCell(canvas, R.color.colorPickerPageBlue, centerX, centerY);
                } else if (index == PAGE_BLUE_RED) {
                    drawPageCell(canvas, R.color.colorPickerPageBlueRed, centerX, centerY);
                } else if (index == 0) {
                    // A fresh Paint holds the gradient shader so the shared paint stays plain; the
                    // mark drawn after it uses the shared paint.
                    Paint paint = new Paint();
                    paint.setShader(new LinearGradient(
                            left, top, right, bottom,
                            gradientColors,
                            new float[]{0.0f, 0.5f, 1.0f},
                            Shader.TileMode.CLAMP
                    ));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    canvas.drawRect(cellRect, paint);
                    drawIndexMark(canvas, left, top, centerX, centerY);
                } else {
                    this.paint.setColor(colorAt(index));
                    canvas.drawRect(cellRect, this.paint);
                }

                // The selection outline uses the shared paint's 7px stroke, and the style is set
                // back to FILL for the next cell.
                if (index == selectedIndex) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(cellRect, paint);
                    paint.setStyle(Paint.Style.FILL);
                }

                index++;

                if (colors == null) {
                    if (index > 10) return;
                } else {
                    // With colors, drawing stops after the last one, so a partial last row leaves
                    // its remaining columns empty.
                    if (colors.length < index + 1) return;
                }
            }
        }
    }

    /**
     * The minimum height counts only full rows: 20 colors in 6 columns give 3 cell heights. With
     * null the previous minimum stays, and the selected color is recomputed for the current index.
     */
    public void setColors(int[] colors) {
        this.colors = colors;

        if (colors != null) {
            setMinimumHeight((colors.length / columnCount) * cellHeight);
        }

        selectedColor = colorAt(selectedIndex);
        invalidate();
    }

    /**
     * Fills cellRect, which onDraw sets before each call, then draws the mark on top.
     */
    public final void drawPageCell(Canvas canvas, int colorResId, float centerX, float centerY) {
        paint.setColor(ContextCompat.getColor(getContext(), colorResId));
        canvas.drawRect(cellRect, paint);
        drawIndexMark(canvas, cellRect.left, cellRect.top, centerX, centerY);
    }

    /**
     * Offsets by the center of the "?" text bounds because drawText places the baseline, not the
     * glyph center, at the given point.
     */
    public final void drawIndexMark(Canvas canvas, int left, int top, float centerX, float centerY) {
        paint.setColor(Color.BLACK);
        paint.getTextBounds("?", 0, 1, textBounds);
        canvas.drawText("?", left + centerX - textBounds.centerX(), top + centerY - textBounds.centerY(), paint);
    }

    /**
     * Without colors, the index goes straight to ColorPalette. Otherwise negative indexes are made
     * positive and indexes past the end wrap: with 20 colors, index 25 gives colors[5] and -3
     * gives colors[3].
     */
    public int colorAt(int index) {
        if (colors == null || colors.length == 0) {
            return ColorPalette.paletteColor(index);
        }

        if (index < 0) {
            index = Math.abs(index);
        }

        return colors[colors.length < index + 1 ? index % colors.length : index];
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public int getSelectedColorIndex() {
        return selectedIndex;
    }

    /**
     * Columns are the width divided by cellHeight rounded up, at least one, so cells are at most
     * cellHeight wide: 1080px with 100px cells gives 11 columns of 98px. Height is rows times
     * cellHeight plus vertical padding, assuming 11 cells when colors is null; the height spec is
     * not read.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columns = Math.max(1, (int) Math.ceil(width / (float) cellHeight));

        columnCount = columns;
        cellWidth = width / columns;

        int rows = (int) Math.ceil((colors == null ? 11 : colors.length) / (float) columns);
        int height = rows * cellHeight + getPaddingTop() + getPaddingBottom();
        if (height <= 0) {
            height = 0;
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The index is stored as given, while colorAt wraps it when working out the selected color.
     */
    public void setSelectedColorIndex(int index) {
        selectedIndex = index;
        selectedColor = colorAt(index);
        invalidate();
    }
}
