/*
 * Hides the delete overlay when clicked and tells its listeners which choice was made, passing 0
 * for mode 0 and 1 for any other mode.
 */
package app.dialog;

import android.view.View;

import com.aw.mandalaapp.view.overlay.DeleteOverlay;

public final class DeleteOverlayClickListener implements View.OnClickListener {
	public final DeleteOverlay overlay;
	public final int mode;

	public DeleteOverlayClickListener(DeleteOverlay overlay, int mode) {
		this.mode = mode;
		this.overlay = overlay;
	}

	@Override
	public final void onClick(View v) {
		switch (mode) {
			case 0:
				overlay.getViewManager().setOverlayVisible(false);
				overlay.notifyListeners(0);
				break;
			default:
				// Other modes also detach the message panel's click listener first.
				overlay.messagePanel.setOnClickListener(null);
				overlay.getViewManager().setOverlayVisible(false);
				overlay.notifyListeners(1);
		}
	}
}
