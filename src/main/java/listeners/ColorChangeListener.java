/*
 * Two callbacks: a colour with its index and mode ordinal, and a change of ColorPicker.PickerMode.
 */
package listeners;

import com.aw.mandalaapp.view.ColorPicker;

/**
 * Told when a colour is picked in the ColorPicker, and when its mode changes.
 */
public interface ColorChangeListener {
    void onColorChanged(int color, int index, int mode);

    void onModeChanged(ColorPicker.PickerMode mode);
}
