/*
 * Applies the export dialog's inputs when a dialog button is clicked. It stores the size and the
 * column and row counts in the settings Bundle, then notifies each listener of the owning dialog
 * with code 1.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.SeekBar;

import listener.BlendListener;

public final class ExportClickListener implements DialogInterface.OnClickListener {
	public final ExportOptionsDialogFragment owner;
	public final EditText sizeInput;
	public final int defaultSize;
	public final Bundle settings;
	public final SeekBar columnBar;
	public final SeekBar rowBar;

	public ExportClickListener(ExportOptionsDialogFragment owner, EditText sizeInput, int defaultSize, Bundle settings, SeekBar columnBar, SeekBar rowBar) {
		this.owner = owner;
		this.sizeInput = sizeInput;
		this.defaultSize = defaultSize;
		this.settings = settings;
		this.columnBar = columnBar;
		this.rowBar = rowBar;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		int exportSize = this.defaultSize;
		try {
			// Text that is not an integer, overflows int, or is below 1 leaves defaultSize in
			// place.
			int parsedSize = Integer.parseInt(sizeInput.getText().toString());
			if (parsedSize >= 1) {
				exportSize = parsedSize;
			}
		} catch (Exception ignored) {
			// keep the default size on invalid input
		}
		settings.putInt("exportSize", exportSize);
		// Progress starts at 0, so adding 1 gives counts from 1: progress 2 means 3 columns.
		settings.putInt("columnCount", columnBar.getProgress() + 1);
		settings.putInt("rowCount", rowBar.getProgress() + 1);
		for (BlendListener listener : owner.listeners) {
			listener.onChange(owner, 1);
		}
	}
}
