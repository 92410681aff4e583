/*
 * Builds a color picker panel from an inflated layout that holds a scrolling ColorView grid, a row
 * of weighted swatches, a checkbox, a panel and a row of mode buttons. The constructor parses the
 * grid's colors from a string-array resource and then wires the checkbox, the panel, the grid and
 * each mode button to listener objects that receive this picker. setPickerMode stores the mode in
 * a static field shared by every instance and shows or hides the swatch row and the colorful
 * panel. It then resets the swatch state, selects the mode's default index from modeColorIndexes
 * and scrolls the grid to it. Registered ColorChangeListeners are told of color and mode changes
 * through the notify methods.
 */
package com.aw.mandalaapp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.color.ColorPalette;
import app.color.ViewHelper;

import com.aw.mandalaapp.R;

import app.util.DisplayUtils;
import listeners.ColorChangeListener;
import listeners.ColorPickerClickListener;
import listeners.ColorPickerLongClickListener;
import listeners.HeightAnimationListener;
import listeners.ModeButtonListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ColorPicker extends LinearLayout {
    /**
     * Read by getModeColor and getColorForPickerMode; a mode with no entry yields black from
     * getModeColor.
     */
    public static final Map<PickerMode, Integer> modeColors = new HashMap<>();

    /**
     * Default grid index that setPickerMode selects for each mode; a mode with no entry, such as
     * Unknown, maps to index 0.
     */
    public static final HashMap<PickerMode, Integer> modeColorIndexes = new HashMap<>();

    static {
        modeColorIndexes.put(PickerMode.Background, 17);
        modeColorIndexes.put(PickerMode.ColorfulExt, 8);
        modeColorIndexes.put(PickerMode.Paint, 8);
        modeColorIndexes.put(PickerMode.Border, 84);
        modeColorIndexes.put(PickerMode.ScratchForeground, 8);
    }

    /**
     * Static, so the mode set on one picker is the mode every picker instance reports.
     */
    public static PickerMode pickerMode = PickerMode.Unknown;
    public final LinkedList<ColorChangeListener> listeners = new LinkedList<>();
    public View[] colorfulSwatches;
    public int[] colorPalette;
    public ScrollView scrollView;
    public LinearLayout colorfulPanel;
    public LinearLayout colorfulColorsPanel;
    public CheckBox colorfulCheckBox;
    public ColorView colorView;
    public int rowHeight;
    public int selectedColor;
    /**
     * collapseCurrentSwatch shrinks swatch currentIndex - 1, and reset sets this back to 0.
     */
    public int currentIndex = 0;
    /**
     * Set by setVisibleItemCount; -1 means no limit, and collapseCurrentSwatch uses this as its
     * index base when currentIndex is 0 or less.
     */
    public int visibleLimit = -1;

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String[] paletteStrings = getResources().getStringArray(R.array.color_picker_colors);
        int[] colorPalette = null;

        if (paletteStrings != null) {
            colorPalette = new int[paletteStrings.length];
            for (int i = 0; i < paletteStrings.length; i++) {
                // Each entry is parsed with Color.parseColor, and an entry that fails to parse
                // becomes black, so the array keeps one color per resource entry.
                try {
                    colorPalette[i] = Color.parseColor(paletteStrings[i]);
                } catch (Exception unused) {
                    colorPalette[i] = Color.BLACK;
                }
            }
        }

        this.colorPalette = colorPalette;
        // Inflated without a parent and then added with MATCH_PARENT params, so the layout fills
        // this picker.
        View root = inflate(context, R.layout.color_picker, null);
        initViews(root);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initViews(View root) {
        colorfulCheckBox = root.findViewById(R.id.cbColorful);
        colorfulPanel = root.findViewById(R.id.panColorful);
        colorfulColorsPanel = root.findViewById(R.id.panColorfulColors);
        // One swatch per PALETTE entry; each is 10dp tall with zero width and weight 1, so the
        // swatches split the row width equally.
        colorfulSwatches = new View[ColorPalette.PALETTE.length];
        int height = (int) DisplayUtils.dpToPx(10f, getContext());
        for (int i = 0; i < colorfulSwatches.length; i++) {
            View swatch = new View(colorfulColorsPanel.getContext());
            swatch.setBackgroundColor(ColorPalette.paletteColor(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height);
            params.weight = 1f;
            swatch.setLayoutParams(params);
            this.colorfulSwatches[i] = swatch;
            colorfulColorsPanel.addView(swatch);
        }

        colorView = root.findViewById(R.id.cv);
        colorView.setColors(colorPalette);
        scrollView = root.findViewById(R.id.svColorView);
        // One click listener, created with 0, serves both the checkbox and the panel, while the
        // grid gets its own listener created with 1.
        ColorPickerClickListener clickListener = new ColorPickerClickListener(this, 0);
        colorfulCheckBox.setOnClickListener(clickListener);
        colorfulPanel.setOnClickListener(clickListener);
        ColorPickerLongClickListener longClickListener = new ColorPickerLongClickListener(this);
        colorfulCheckBox.setOnLongClickListener(longClickListener);
        colorfulPanel.setOnLongClickListener(longClickListener);
        colorView.setOnClickListener(new ColorPickerClickListener(this, 1));

        LinearLayout buttonsPanel = root.findViewById(R.id.buttonsPanel);
        // Each child of buttonsPanel gets a ModeButtonListener carrying its child position, so
        // button order in the layout decides the positions.
        int count = buttonsPanel.getChildCount();
        for (int i = 0; i < count; i++) {
            buttonsPanel.getChildAt(i).setOnClickListener(new ModeButtonListener(this, i));
        }
    }

    /**
     * Animates one swatch back to 10dp: swatch currentIndex - 1, or visibleLimit - 1 when
     * currentIndex is 0 or less. With currentIndex 3, swatch 2 animates; with currentIndex 0 and
     * visibleLimit -1 the index is -2 and nothing happens. The length check skips indexes past the
     * last swatch.
     */
    public final void collapseCurrentSwatch() {
        int index = currentIndex <= 0 ? visibleLimit : currentIndex;
        index--;
        if (index >= 0 && colorfulSwatches.length >= index + 1) {
            animateHeight(colorfulSwatches[index], 10);
        }
    }

    /**
     * Turns a grid index into the top pixel of its row, using the static ColorView.columnCount
     * from the grid's last measure. With 6 columns and 100px cells, index 17 is row 2, giving
     * 200px, or 100px when syncPosition is set.
     */
    public final void scrollToColor(int index, boolean syncPosition) {
        if (colorView == null) {
            return;
        }
        int pixel = ((index / ColorView.columnCount) * colorView.cellHeight);
        if (syncPosition) {
            // Keep the row above the selected one visible
            pixel = (pixel >= colorView.cellHeight) ? pixel - colorView.cellHeight : pixel;
        }
        scrollView.smoothScrollTo(0, pixel);
    }

    public void setPickerMode(PickerMode mode) {
        pickerMode = mode;
        boolean isColorful = false;
        boolean isCustom = false;

        // Only ColorfulExt shows the swatch row, which slides up from 10dp below over 200ms.
        if (mode == PickerMode.ColorfulExt) {
            colorfulColorsPanel.setVisibility(VISIBLE);
            int height = (int) DisplayUtils.dpToPx(10f, getContext());
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, height, 0.0f);
            animation.setDuration(200);
            colorfulColorsPanel.setAnimation(animation);
        } else {
            colorfulColorsPanel.setVisibility(GONE);
        }

        // These modes hide the colorful panel
        switch (mode) {
            case Background:
            case Border:
            case ScratchForeground:
                isCustom = true;
                break;
            case ColorfulExt:
                isColorful = true;
                break;
            default:
                break;
        }

        colorfulCheckBox.setChecked(isColorful);
        collapseCurrentSwatch();
        // reset collapses the current swatch and clears currentIndex; every swatch is then
        // animated back to 10dp.
        reset();
        for (View v : colorfulSwatches) {
            animateHeight(v, 10);
        }
        // The colorful panel stays visible for ColorfulExt, Paint and Unknown and is hidden for
        // Background, Border and ScratchForeground.
        ViewHelper.setViewVisible(colorfulPanel, !isCustom);
        // Border, for example, selects index 84 and, with syncPosition, scrolls to the row above
        // it.
        int index = getColorIndexForPickerMode();
        colorView.setSelectedColorIndex(index);
        scrollToColor(index, true);
    }

    private int getColorIndexForPickerMode() {
        Integer index = modeColorIndexes.get(pickerMode);
        return index == null ? 0 : index;
    }

    /**
     * Duplicates, found by an equals scan of the list, are ignored, so each listener is notified
     * once per event.
     */
    public void addListener(ColorChangeListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Takes the target height in dp, converts it to pixels and animates from the view's current
     * height over 200ms, passing each update to a HeightAnimationListener built with this picker
     * and the view.
     */
    public final void animateHeight(final View v, int newHeight) {
        newHeight = (int) DisplayUtils.dpToPx(newHeight, getContext());
        ValueAnimator animator = ValueAnimator.ofInt(v.getHeight(), newHeight);
        animator.addUpdateListener(new HeightAnimationListener(this, v));
        animator.setDuration(200);
        animator.start();
    }

    public final int getModeColor(PickerMode mode) {
        Integer color = modeColors.get(mode);
        return color == null ? Color.BLACK : color;
    }

    /**
     * Listeners are called in the order they were added, on the calling thread.
     */
    public final void notifyColorChanged(int color, int index, int mode) {
        for (ColorChangeListener listener : listeners) {
            listener.onColorChanged(color, index, mode);
        }
    }

    public final void notifyModeChanged(PickerMode mode) {
        for (ColorChangeListener listener : listeners) {
            listener.onModeChanged(mode);
        }
    }

    public void reset() {
        collapseCurrentSwatch();
        currentIndex = 0;
    }

    public int getColor() {
        return selectedColor;
    }

    /**
     * When the mode's default index is 0, the color comes from modeColors if the mode has an entry
     * there, otherwise from grid cell 0. For any other index, the grid color at that index is
     * returned and modeColors is not used; Background, for instance, returns colorAt(17).
     */
    public int getColorForPickerMode() {
        int index = getColorIndexForPickerMode();
        boolean isFirst = index == 0;
        int color = modeColors.containsKey(pickerMode) ? getModeColor(pickerMode) : colorView.colorAt(getColorIndexForPickerMode());
        return isFirst ? color : colorView.colorAt(getColorIndexForPickerMode());
    }

    public PickerMode getPickerMode() {
        return pickerMode;
    }

    /**
     * The limit is stored even before the panel exists. With -1 every swatch is shown; otherwise
     * only the first count are shown, so 0 hides them all.
     */
    public void setVisibleItemCount(int count) {
        visibleLimit = count;
        if (colorfulColorsPanel == null) {
            return;
        }
        for (int i = 0; i < colorfulColorsPanel.getChildCount(); i++) {
            colorfulColorsPanel
                    .getChildAt(i)
                    .setVisibility(count == -1 || i < count ? VISIBLE : GONE);
        }
    }

    /**
     * Caps each dimension at half of the display's larger side and keeps the incoming spec modes;
     * on a 1080x2400 display both are capped at 1200px.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Point displaySize = DisplayUtils.getDisplaySize(getContext());
        int maxDisplayDimension = Math.max(displaySize.x, displaySize.y);

        width = Math.min(width, maxDisplayDimension / 2);
        height = Math.min(height, maxDisplayDimension / 2);

        setMeasuredDimension(width, height);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec))
        );
    }

    /**
     * Recolors swatches in order and stops at the shorter of the two arrays, leaving extra colors
     * or swatches untouched.
     */
    public void setColorfulColors(int[] colors) {
        for (int i = 0; i < colors.length && i < colorfulSwatches.length; i++) {
            colorfulSwatches[i].setBackgroundColor(colors[i]);
        }
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Unknown is the starting mode and has no default index, so setPickerMode selects grid index 0
     * for it.
     */
    public enum PickerMode {
        Background,
        ColorfulExt,
        Paint,
        Border,
        ScratchForeground,
        Unknown
    }
}
