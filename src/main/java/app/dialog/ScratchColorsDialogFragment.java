/*
 * Builds a dialog for editing the array of scratch colors read from the arguments under
 * "scratchColors". A preview image shows one color as its background, with a ColorSwatchDrawable
 * drawn on top whose alpha follows brightness. A ColorPicker in ColorfulExt mode, with its
 * colorful panel hidden, edits the array: each picked color is written in at the picker's index
 * and refreshes the preview. OK goes to DialogClickHandler with code 5, and Cancel goes to
 * DialogOptionListener.optionSeven.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.ColorPicker;

import java.util.LinkedList;

import app.color.ColorPalette;
import app.drawable.ColorSwatchDrawable;
import app.events.DialogClickHandler;
import app.events.DialogOptionListener;
import listener.BlendListener;
import listeners.ColorChangeListener;

public class ScratchColorsDialogFragment extends DialogFragment {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public final LinkedList<BlendListener> listeners = new LinkedList<>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) return new Dialog(requireContext());

        final int[] colors = args.getIntArray("scratchColors");

        AlertDialog.Builder builder =
                new AlertDialog.Builder(requireActivity(), R.style.OptionsDialogTheme);
        // Get the layout inflater
        LayoutInflater inflater = requireActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        LinearLayout layout = (LinearLayout)
            inflater.inflate(R.layout.overlay_scratch_colors_options, null);

        final ImageView colorImage =
                layout.findViewById(R.id.imgScratchColorsOptions);
        // The preview background starts on the first color in the array.
        colorImage.setBackgroundColor(colors[0]);
        final ColorSwatchDrawable swatch = new ColorSwatchDrawable();
        // Fade the swatch in with the average brightness of the colors
        int count = colors.length;
        float total = 0;
        for(int color : colors) {
            total += Color.red(color) + Color.green(color) + Color.blue(color);
        }
        // The sum covers three channels per color, so dividing by count times 3 gives the mean
        // channel value, from 0 to 255.
        int brightness = (int) (total / (count * 3));
        // Bound the test value
        float alpha =
                Math.min(Math.max(0.0f, (brightness - 100)/230.0f), 1.0f);
        // Alpha ramps linearly from 0 at brightness 100 to full at 330, so it tops out near 171 at
        // a mean of 255. A mean of 215 gives (215 - 100) / 230 = 0.5, painted at 127, while a mean
        // of 80 clamps to 0 and hides the swatch.
        swatch.paint.setAlpha((int) (alpha* 255));
        colorImage.setImageDrawable(swatch);

        // Color Picker
        final ColorPicker picker =
                layout.findViewById(R.id.colorPicker);
        picker.setColorfulColors(colors);
        picker.setVisibleItemCount(colors.length);
        picker.setPickerMode(ColorPicker.PickerMode.ColorfulExt);
        picker.reset();
        // Hide the colorful panel
        picker.colorfulPanel.setVisibility(View.GONE);
        picker.addListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int newColor, int idx, int code) {
                // The edit lands in the same array the picker was given, and the preview switches
                // to the new color. The swatch alpha is then recomputed from this one color's
                // ColorPalette.brightness with the same 100 and 230 constants, not from the
                // average.
                colors[idx] = newColor;
                colorImage.setBackgroundColor(newColor);
                float currentBrightness =
                        ColorPalette.brightness(newColor) - 100;
                currentBrightness = Math.min(Math.max(0.0f,
                        currentBrightness/230.0f), 1.0f);
                swatch.paint.setAlpha((int) (currentBrightness* 255));
            }

            @Override
            public void onModeChanged(ColorPicker.PickerMode mode) {}
        });

        builder.setView(layout)
            // Add action buttons
            .setPositiveButton(android.R.string.ok,
                    new DialogClickHandler(this, 5))
            .setNegativeButton(android.R.string.cancel,
                    DialogOptionListener.optionSeven);
        return builder.create();
    }
}
