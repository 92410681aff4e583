/*
 * Builds the border-options dialog from its argument Bundle, where borderSize holds the brush size
 * plus the border width. A two-color BrushPreviewDrawable shows the border color paired with
 * white, sized by computeBrushRadii. A switch shows the border mode, a slider sets the border
 * width between 1 and the brush size, and a ColorPicker in border mode sets the color. The slider
 * and the picker both write their values back into the Bundle and also turn border mode on.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import app.events.DialogClickHandler;
import app.events.DialogOptionListener;
import app.events.ItemClickListener;
import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.ColorPicker;
import app.drawable.BrushPreviewDrawable;
import listener.BlendListener;
import listeners.ColorChangeListener;
import app.util.BundleColors;
import app.util.DisplayUtils;

import java.util.LinkedList;

/**
 * A dialog for options regarding canvas-borders.
 */
public class BorderOptionsDialog extends DialogFragment {

	public final LinkedList<BlendListener> listeners = new LinkedList<BlendListener>();


	public static final int DEFAULT_MODE;


	static {
		DEFAULT_MODE = 0;
	}


	public BorderOptionsDialog() { }


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without arguments there is nothing to read, so an empty Dialog is returned.
		final Bundle args = getArguments();
		if (args == null)
			return new Dialog(requireContext());

		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(requireActivity(), R.style.OptionsDialogTheme);

		LayoutInflater inflater = requireActivity().getLayoutInflater();
		LinearLayout contentView;
		contentView = (LinearLayout) inflater.inflate(R.layout.overlay_border_options, null);

		// START: setup imgBorderOptions

		final float brushSize = args.getFloat("brushSize"),
			borderSize = args.getFloat("borderSize");

		final BrushPreviewDrawable brushPreviewDrawable = new BrushPreviewDrawable();
		final int borderColor = args.getInt("borderColor");
		brushPreviewDrawable.colors = new int[] { borderColor, Color.WHITE };
		brushPreviewDrawable.radii = computeBrushRadii(requireContext(), borderSize, brushSize);

		final ImageView imgBorderOptions;
		imgBorderOptions = contentView.findViewById(R.id.imgBorderOptions);
		imgBorderOptions.setImageDrawable(brushPreviewDrawable);
		imgBorderOptions.invalidate(); // refresh

		// END: setup imgBorderOptions

		// START: checkbox for border-mode (on / off)

		final SwitchCompat swActive = contentView.findViewById(R.id.swActive);
		swActive.setChecked(args.getBoolean("borderMode"));
		final View.OnClickListener activeClicked = new ItemClickListener(args, swActive, 2);

		swActive.setOnClickListener(activeClicked);

		// END: checkbox for border-mode (on / off)

		// START: post border-size-slider (on brush-size)

		SeekBar sbBorderSize = contentView.findViewById(R.id.sbBorderSize);
		final TextView txtBorderSize = contentView.findViewById(R.id.txtBorderSize);

		// SeekBar.setMin exists only from API 26; older devices keep a minimum of 0, which the
		// size listener still lifts to a width of 1.
		if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT)
			sbBorderSize.setMin(1);
		// The slider shows the border width, not the total: borderSize 14 with brushSize 10 gives
		// 4, and a borderSize not above brushSize still shows 1.
		float borderWidth = Math.max(borderSize - brushSize, 1);

		sbBorderSize.setMax((int) brushSize);
		// The progress is set before the listener is attached further down, so opening the dialog
		// does not rewrite borderSize or force border mode on.
		sbBorderSize.setProgress((int) borderWidth);
		txtBorderSize.setText(MainActivity.padToThreeDigits((int) borderWidth));

		final SeekBar.OnSeekBarChangeListener sizeChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float max = seekBar.getMax();
				// Progress is scaled back through the maximum so the width stays proportional to
				// the brush size: brushSize 20, max 20, progress 5 gives a width of 5, so
				// borderSize becomes 25; progress 0 still gives a width of 1.
				float unit = progress / max;
				float size = Math.max(unit * brushSize, 1);

				float borderSize = brushSize + size;
				args.putFloat("borderSize", borderSize);
				txtBorderSize.setText(MainActivity.padToThreeDigits((int) (borderSize - brushSize)));

				brushPreviewDrawable.radii = computeBrushRadii(requireContext(), borderSize, brushSize);
				imgBorderOptions.invalidate();

				// Changing the width implies the border is wanted, so the switch and the stored
				// border mode are both turned on.
				swActive.setChecked(true);
				args.putBoolean("borderMode", true);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		};

		sbBorderSize.setOnSeekBarChangeListener(sizeChangeListener);

		// END: post border-size-slider (on brush-size)

		// START: post color-picker

		ColorPicker colorPicker = contentView.findViewById(R.id.colorPicker);
		colorPicker.setPickerMode(ColorPicker.PickerMode.Border);

		final ColorChangeListener colorChangeListener = new ColorChangeListener() {
			@Override
			public void onColorChanged(int mainColor, int index, int modeIndex) {
				args.putInt("borderColor", mainColor);
				args.putBoolean("borderMode", true);
				// The color is read back from the Bundle just written and paired with white for
				// the preview.
				brushPreviewDrawable.colors = new int[] { BundleColors.getBorderColor(args), Color.WHITE };
				imgBorderOptions.invalidate(); // refresh
				swActive.setChecked(true);
			}

			@Override
			public void onModeChanged(ColorPicker.PickerMode pickerMode) {}
		};

		colorPicker.addListener(colorChangeListener);

		// END: post color-picker

		builder.setView(contentView)
			.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, 3))
			.setNegativeButton(android.R.string.cancel, DialogOptionListener.optionFour);

		return builder.create();
	}



	/**
	 * Returns two preview radii: half of the border width plus a fixed 30 dp preview size, then
	 * half the preview size alone. With 30 dp at 60 px and a border width of 4, that gives 32 and
	 * 30, so the two radii differ by half the border width.
	 */
	public final float[] computeBrushRadii(Context context, final float borderSize, final float brushSize) {
		float brushPreviewSize = DisplayUtils.dpToPx(30.f, context);
		return new float[] {
			(borderSize - brushSize + brushPreviewSize) / 2.0f, // 2: inner- and border-part
			brushPreviewSize / 2.0f // 2: radius from size (width)
		};
	}
}
