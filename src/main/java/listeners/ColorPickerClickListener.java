/*
 * Handles clicks for the colour picker and the About stars in one class, with the kind choosing
 * the branch. Kind 0 turns the check box state into a picker mode and reports it. Kind 1 reads the
 * colour the ColorView has selected, stores it as that mode's colour and reports it with a swatch
 * or cell index. Any other kind opens the store page.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.color.ColorPalette;
import com.aw.mandalaapp.view.ColorPicker;
import com.aw.mandalaapp.view.ColorView;

/**
 * Click listener chosen by kind: 0 toggles the colourful mode of a ColorPicker, 1 takes the colour
 * cell just touched in its ColorView and tells the picker's listeners, 2 opens the app's store page
 * from the About overlay's stars.
 */
public final class ColorPickerClickListener implements View.OnClickListener {
    /**
     * A ColorPicker for kinds 0 and 1; other kinds read nothing from it.
     */
    public final Object target;
    public final int kind;

    public ColorPickerClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                ColorPicker picker = (ColorPicker) target;
                // A click on the check box has already toggled it; a click on the panel toggles it.
                if (view != picker.colorfulCheckBox) {
                    picker.colorfulCheckBox.setChecked(!picker.colorfulCheckBox.isChecked());
                }
                ColorPicker.PickerMode mode = picker.colorfulCheckBox.isChecked()
                        ? ColorPicker.PickerMode.ColorfulExt : ColorPicker.PickerMode.Paint;
                picker.setPickerMode(mode);
                // Only a switch into the colourful mode loads the palette; switching to Paint sets
                // no colours here.
                if (mode == ColorPicker.PickerMode.ColorfulExt) {
                    picker.setColorfulColors(ColorPalette.PALETTE);
                }
                picker.notifyModeChanged(mode);
                break;
            }
            case 1: {
                ColorPicker picker = (ColorPicker) target;
                ColorView colorView = picker.colorView;
                // The touch handler of the ColorView has just selected the touched cell.
                int color = colorView.getSelectedColor();
                picker.selectedColor = color;
                ColorPicker.PickerMode mode = picker.getPickerMode();
                // modeColors is static, so the last colour of each mode is shared by every picker.
                ColorPicker.modeColors.put(mode, color);
                colorView.invalidate();
                if (mode == ColorPicker.PickerMode.ColorfulExt) {
                    // The colour goes to the copy at currentIndex, whose swatch grows; the one set
                    // before shrinks back. The next pick goes to the next copy, cycling.
                    int count = picker.visibleLimit < 0 ? picker.colorfulSwatches.length
                            : Math.min(picker.visibleLimit, picker.colorfulSwatches.length);
                    int index = picker.currentIndex < count ? picker.currentIndex : 0;
                    picker.collapseCurrentSwatch();
                    picker.colorfulSwatches[index].setBackgroundColor(color);
                    picker.animateHeight(picker.colorfulSwatches[index], 20);
                    picker.currentIndex = (index + 1) % count;
                    picker.notifyColorChanged(color, index, mode.ordinal());
                } else {
                    // In Paint mode the reported index is that of the selected ColorView cell.
                    picker.notifyColorChanged(color, colorView.getSelectedColorIndex(), mode.ordinal());
                }
                break;
            }
            default: {
                // About stars: the store page of this app.
                String packageName = view.getContext().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                // NEW_TASK lets the start work from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
                break;
            }
        }
    }
}
