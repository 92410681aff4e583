/*
 * One instance per button; the kind given at construction is passed as-is to
 * ImageFilterView.notifyListeners, so kind order must match the codes its listeners expect.
 */
package listener;

import android.view.View;

import com.aw.mandalaapp.view.filter.ImageFilterView;

/** Buttons of the image filter row: blur 0, crop 1, effects 2, emboss 3, passed on as that code. */
public final class ImageFilterClickListener implements View.OnClickListener {
	public final ImageFilterView view;
	public final int kind;

	public ImageFilterClickListener(ImageFilterView view, int kind) {
		this.view = view;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		view.notifyListeners(kind);
	}
}
