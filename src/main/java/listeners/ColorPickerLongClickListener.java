/*
 * Long-press handler that sets the colourful mode, reloads the palette into the picker and reports
 * the mode, without touching the check box.
 */
package listeners;

import android.view.View;

import app.color.ColorPalette;
import com.aw.mandalaapp.view.ColorPicker;

/**
 * A long click on the colourful toggle turns the colourful mode on afresh: the copies start again
 * from the palette colours.
 */
public final class ColorPickerLongClickListener implements View.OnLongClickListener {
    public final ColorPicker picker;

    public ColorPickerLongClickListener(ColorPicker picker) {
        this.picker = picker;
    }

    @Override
    public boolean onLongClick(View view) {
        picker.setPickerMode(ColorPicker.PickerMode.ColorfulExt);
        picker.setColorfulColors(ColorPalette.PALETTE);
        picker.notifyModeChanged(ColorPicker.PickerMode.ColorfulExt);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
