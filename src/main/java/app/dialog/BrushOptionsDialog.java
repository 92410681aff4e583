/*
 * Builds the brush-options dialog from its argument Bundle, which supplies the brush size, the
 * brush colors, how many colorful colors there are, and the colorful and scratch flags. A
 * BrushPreviewDrawable shows a circle of the brush size in either the first color or all colors. A
 * slider maps its progress quadratically onto sizes 1 to 100. Unless scratch mode is on, a
 * ColorPicker edits either the one color or, in colorful mode, the color at a palette index. Every
 * change is written back into the Bundle and the brushColors field, and the preview is
 * invalidated.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.color.ColorPalette;
import app.events.DialogClickHandler;
import app.events.DialogOptionListener;
import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.ColorPicker;
import app.drawable.BrushPreviewDrawable;
import listener.BlendListener;
import listeners.ColorChangeListener;
import app.util.BundleColors;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * A dialog for options regarding brushes.
 */
public class BrushOptionsDialog extends DialogFragment {

	public final LinkedList<BlendListener> listeners;


	public static final int DEFAULT_MODE;

	static {
		DEFAULT_MODE = 0;
	}

	/**
	 * Current brush colors; the listeners below read and replace this field, so after a mode
	 * switch swaps the array, later color picks edit the new one.
	 */
	public int[] brushColors;


	public BrushOptionsDialog() {
		listeners = new LinkedList<>();
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		if (args == null)
			return new Dialog(requireContext());

		brushColors = args.getIntArray("brushColors");
		final int amountOfColorfulColors = args.getInt("amountOfColorfulColors");
		final float brushSize = args.getFloat("brushSize");
		final boolean colorfulMode = args.getBoolean("colorfulMode");
		final boolean scratchMode = args.getBoolean("scratchMode");

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(requireActivity(), R.style.OptionsDialogTheme);

		LayoutInflater inflater = requireActivity().getLayoutInflater();
		LinearLayout contentView;
		contentView = (LinearLayout) inflater.inflate(R.layout.overlay_brush_options, null);

		// START: setup imgBrushOptions

		final BrushPreviewDrawable brushPreviewDrawable = new BrushPreviewDrawable();
		brushPreviewDrawable.radii = new float[] { brushSize / 2.0f }; // radius from size (width)

		brushPreviewDrawable.colorful = colorfulMode;

		final ImageView imgBrushOptions = contentView.findViewById(R.id.imgBrushOptions);
		imgBrushOptions.setImageDrawable(brushPreviewDrawable);

		// A null or empty array falls back to black, so brushColors[0] below has a value.
		if (null == brushColors || 1 > brushColors.length)
			brushColors = new int[] { Color.BLACK }; // set default main-color
		// Colourful colours are one per copy. When the copies grew since, the palette (which holds
		// the chosen colours cycled) gives one for each, so every swatch index has a colour.
		if (colorfulMode && brushColors.length < amountOfColorfulColors)
			brushColors = Arrays.copyOf(ColorPalette.PALETTE, Math.min(amountOfColorfulColors, ColorPalette.PALETTE.length));

		if (colorfulMode)
			brushPreviewDrawable.colors = brushColors;
		else
			brushPreviewDrawable.colors = new int[] { brushColors[0] };

		imgBrushOptions.invalidate(); // refresh

		// END: setup imgBrushOptions

		// START: post brush-size-slider

		SeekBar sbBrushSize = contentView.findViewById(R.id.sbBrushSize);
		final TextView txtBrushSize = contentView.findViewById(R.id.txtBrushSize);

		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
			sbBrushSize.setMin(1);

		// quadratic mapping between slider progress and brush sizes 1..100
		final int progressMax = 100;

		sbBrushSize.setMax(progressMax);
		// Inverts the listener's size mapping: brushSize 26 gives sqrt(10000 * 25 / 99) ≈ 50.25,
		// truncated to progress 50. It runs before the listener is attached, so opening the dialog
		// does not rewrite brushSize.
		sbBrushSize.setProgress((int) Math.sqrt(Math.pow(progressMax, 2) * ((brushSize - 1) / 99.0)));

		txtBrushSize.setText(MainActivity.padToThreeDigits((int) brushSize));

		sbBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Size = round(99 * progress² / max² + 1): progress 0 gives 1, 50 gives
				// round(25.75) = 26, and 100 gives 100, so small sizes get finer steps near the
				// start of the slider.
				float fineBrushSize = (int) Math.round(99 * (Math.pow(progress, 2) / Math.pow(seekBar.getMax(), 2)) + 1);
				args.putFloat("brushSize", fineBrushSize);

				brushPreviewDrawable.radii = new float[] { fineBrushSize / 2.0f }; // half width / radius
				imgBrushOptions.invalidate();

				txtBrushSize.setText(MainActivity.padToThreeDigits((int) fineBrushSize));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
		});

		// END: post brush-size-slider

		// START: post ColorPicker

		final ColorPicker colorPicker = contentView.findViewById(R.id.colorPicker);
		// In scratch mode the picker is hidden and no listener is attached, so the brush colors
		// stay as they were read.
		colorPicker.setVisible(!scratchMode);

		if (!scratchMode) {
			colorPicker.setColorfulColors(brushColors);
			colorPicker.setVisibleItemCount(amountOfColorfulColors);
			colorPicker.setPickerMode(colorfulMode ? ColorPicker.PickerMode.ColorfulExt : ColorPicker.PickerMode.Paint);
			colorPicker.reset();

			final ColorChangeListener colorChangeListener = new ColorChangeListener() {

				@Override
				public void onColorChanged(int mainColor, int paletteIndex, int viewModeIndex) {
					// The mode is read from the Bundle rather than the local flag, so it follows
					// switches made in onModeChanged.
					if (BundleColors.isColorfulMode(args)) {
						// Edits the colorful array in place at the picker's palette index, which
						// must lie within brushColors.
						brushColors[paletteIndex] = mainColor;
						brushPreviewDrawable.colors = brushColors;
					} else {
						// Outside colorful mode the brush keeps exactly one color.
						brushColors = new int[] { mainColor };
						brushPreviewDrawable.colors = new int[] { mainColor };
					}

					args.putIntArray("brushColors", brushColors);

					imgBrushOptions.invalidate(); // refresh
				}

				@Override
				public void onModeChanged(ColorPicker.PickerMode pickerMode) {
					final boolean colorfulMode = pickerMode == ColorPicker.PickerMode.ColorfulExt;
					args.putBoolean("colorfulMode", colorfulMode);
					brushPreviewDrawable.colorful = colorfulMode;

					// Switching to colorful starts from the first amountOfColorfulColors palette
					// colors, capped at the palette length: with 3 colorful colors, that is
					// palette entries 0 to 2.
					if (colorfulMode) {
						int[] defaultColors = ColorPalette.PALETTE;
						int maxColors = Math.min(amountOfColorfulColors, defaultColors.length);

						int[] colorfulBrushColors = new int[maxColors];
						System.arraycopy(defaultColors, 0, colorfulBrushColors, 0, maxColors);
						brushColors = colorfulBrushColors;
						brushPreviewDrawable.colors = brushColors;
					} else {
						// Switching back takes the picker's current color for its mode as the
						// single brush color.
						int color = colorPicker.getColorForPickerMode();
						brushColors = new int[] { color };
						brushPreviewDrawable.colors = new int[] { color };
					}

					args.putIntArray("brushColors", brushColors);

					imgBrushOptions.invalidate(); // refresh
				}

			};

			colorPicker.addListener(colorChangeListener);
		}

		// END: post ColorPicker

		builder.setView(contentView)
			.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 4))
			.setNegativeButton(android.R.string.cancel, DialogOptionListener.optionFive);

		return builder.create();
	}

}
