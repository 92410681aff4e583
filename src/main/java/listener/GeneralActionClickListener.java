/*
 * One listener class serves the general action row, with the kind chosen per button. Delete opens
 * the DeleteOverlay; the others report their kind to the GeneralActionView's listeners.
 */
package listener;

import android.view.View;

import com.aw.mandalaapp.view.filter.GeneralActionView;
import com.aw.mandalaapp.view.overlay.DeleteOverlay;

import app.dialog.DeleteOverlayClickListener;

/**
 * Buttons of the general action row: 0 (delete) asks first through the delete overlay, 1 to 4
 * are passed on as that code.
 */
public final class GeneralActionClickListener implements View.OnClickListener {
	public final GeneralActionView view;
	public final int kind;

	public GeneralActionClickListener(GeneralActionView view, int kind) {
		this.view = view;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		if (kind == 0) {
			DeleteOverlay overlay = view.deleteOverlay;
			// A confirmation detaches the message's click handler, so it is attached again here.
			overlay.messagePanel.setOnClickListener(new DeleteOverlayClickListener(overlay, 1));
			// The overlay is shown animated; this click notifies no listeners, so delete waits for
			// the answer.
			overlay.getViewManager().setOverlayVisible(true);
		} else {
			view.notifyListeners(kind);
		}
	}
}
