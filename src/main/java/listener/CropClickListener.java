/*
 * Routes every click of the crop panel through one class, with the kind fixed at construction
 * choosing the branch. Clicks either change the CropFilterView's public panels and selected label
 * and the CropOverlay's mode and orientation directly, or pass a result code to the view's
 * listeners. Ratio labels are mapped back to modes by their shown text.
 */
package listener;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.aw.mandalaapp.R;
import com.aw.mandalaapp.view.filter.CropFilterView;
import com.aw.mandalaapp.view.overlay.CropOverlay;

import app.color.ViewHelper;

/**
 * Clicks of the crop panel, by kind: 0 shows the aspect ratios, 1 picks the clicked ratio label,
 * 2 hides the ratios, 3 done (notifies 0), 4 reset (notifies 1), 5 toggles portrait/landscape.
 */
public final class CropClickListener implements View.OnClickListener {
	public final CropFilterView view;
	public final int kind;

	public CropClickListener(CropFilterView view, int kind) {
		this.view = view;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		CropOverlay overlay = view.getCropOverlay();
		switch (kind) {
			case 0:
				ViewHelper.setViewVisible(view.wrapperPanel, true);
				break;
			case 1: {
				TextView label = (TextView) v;
				CropOverlay.CropMode mode = modeOf(label);
				// The previous label is cleared before the new one is marked, so a click on the
				// already selected label leaves it selected.
				view.setLabelSelected(view.selectedLabel, false);
				view.setLabelSelected(label, true);
				view.selectedLabel = label;
				// Only the fixed ratios other than square have an orientation.
				ViewHelper.setViewVisible(view.orientationPanel, mode.ordinal() > CropOverlay.CropMode.square.ordinal());
				overlay.setCropMode(mode);
				break;
			}
			case 2:
				view.hideWrapper();
				break;
			case 3:
				view.notifyListeners(0);
				break;
			case 4:
				view.notifyListeners(1);
				break;
			case 5: {
				boolean inverted = !overlay.cropModeInverted;
				// The flag is flipped before the mode is set again, so that call runs with the new
				// orientation.
				overlay.setCropModeInverted(inverted);
				// The label offers the orientation that a click switches to.
				view.aspectRatioOrientationLabel.setText(inverted
						? R.string.txtAspectRatioLandscape : R.string.txtAspectRatioPortrait);
				overlay.setCropMode(overlay.getCropMode());
				break;
			}
		}
	}

	/** The crop mode whose name the label shows; free when none matches. */
	public static CropOverlay.CropMode modeOf(TextView label) {
		// Text is compared with the strings of the label's own resources, so the match holds in
		// whatever language the labels are shown.
		Resources resources = label.getResources();
		String text = label.getText().toString();
		if (text.equals(resources.getString(R.string.txtAspectRatioOriginal))) {
			return CropOverlay.CropMode.original;
		} else if (text.equals(resources.getString(R.string.txtAspectRatioSquare))) {
			return CropOverlay.CropMode.square;
		} else if (text.equals(resources.getString(R.string.txtAspectRatio16x9))) {
			return CropOverlay.CropMode.mode16x9;
		} else if (text.equals(resources.getString(R.string.txtAspectRatio4x3))) {
			return CropOverlay.CropMode.mode4x3;
		} else if (text.equals(resources.getString(R.string.txtAspectRatio3x2))) {
			return CropOverlay.CropMode.mode3x2;
		}
		return CropOverlay.CropMode.free;
	}
}
