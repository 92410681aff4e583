/*
 * Builds the background-options dialog from its argument Bundle. The current background color
 * fills an image view, and a ColorSwatchDrawable on top of it gets an alpha that grows with that
 * color's brightness. A ColorPicker in background mode writes each newly picked color back into
 * the same argument Bundle and updates the image and the swatch alpha in the same way. OK goes to
 * a DialogClickHandler and Cancel to a DialogOptionListener.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import app.color.ColorPalette;
import app.events.DialogClickHandler;
import app.events.DialogOptionListener;
import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.ColorPicker;
import app.drawable.ColorSwatchDrawable;
import listener.BlendListener;
import listeners.ColorChangeListener;

import java.util.LinkedList;

/**
 * A dialog for options regarding backgrounds.
 */
public class BackgroundOptionsDialog extends DialogFragment {

	public final LinkedList<BlendListener> listeners;


	public static final int DEFAULT_MODE;

	static {
		DEFAULT_MODE = 0;
	}


	public BackgroundOptionsDialog() {
		listeners = new LinkedList<>();
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Every later step reads from the arguments, so without them a bare empty Dialog is
		// returned and no views are set up.
		final Bundle args = getArguments();
		if (args == null)
			return new Dialog(requireContext());

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(requireActivity(), R.style.OptionsDialogTheme);

		LayoutInflater inflater = requireActivity().getLayoutInflater();
		LinearLayout contentView;
		contentView = (LinearLayout) inflater.inflate(R.layout.overlay_background_options, null);

		// START: Post ColorPicker

		final int backgroundColor = args.getInt("backgroundColor"),
			minBrightness = 100, maxBrightness = 330, brightnessRange = maxBrightness - minBrightness,
			alphaUnit = 255;
		float brightness = ColorPalette.brightness(backgroundColor);
		// Brightness 215 gives (215 - 100) / 230 = 0.5; after clamping, values at or below 100 end
		// at 0 and values at or above 330 end at 1.
		brightness = (brightness - minBrightness) / brightnessRange; // linear normalization, clamped to 0..1 below
		brightness = Math.max(0.f, brightness);
		brightness = Math.min(brightness, 1);

		final ImageView imgBackgroundOptions;
		imgBackgroundOptions = contentView.findViewById(R.id.imgBackgroundOptions);
		imgBackgroundOptions.setBackgroundColor(backgroundColor);

		final ColorSwatchDrawable swatchDrawable = new ColorSwatchDrawable();
		// The 0..1 factor scales to an alpha of 0..255, truncated by the int cast: 0.5 gives 127.
		swatchDrawable.paint.setAlpha((int) (alphaUnit * brightness));
		imgBackgroundOptions.setImageDrawable(swatchDrawable);

		final ColorPicker colorPicker = contentView.findViewById(R.id.colorPicker);
		colorPicker.setPickerMode(ColorPicker.PickerMode.Background);

		final ColorChangeListener colorChangeListener = new ColorChangeListener() {
			@Override
			public void onColorChanged(int mainColor, int index, int modeIndex) {
				// Storing the pick in the argument Bundle keeps the latest color there, not only
				// in the views.
				args.putInt("backgroundColor", mainColor);
				imgBackgroundOptions.setBackgroundColor(mainColor);

				float brightness = ColorPalette.brightness(mainColor);
				brightness = (brightness - minBrightness) / brightnessRange; // linear normalization, clamped to 0..1 below
				brightness = Math.max(0.f, brightness);
				brightness = Math.min(brightness, 1);

				swatchDrawable.paint.setAlpha((int) (alphaUnit * brightness));
			}

			@Override
			public void onModeChanged(ColorPicker.PickerMode pickerMode) {}
		};

		colorPicker.addListener(colorChangeListener);

		// END: Post ColorPicker

		builder.setView(contentView)
			.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 2))
			.setNegativeButton(android.R.string.cancel, DialogOptionListener.optionThree);

		return builder.create();
	}

}
