/*
 * Resets both size sliders when the switch is clicked: checked sets both to a count of 2 and
 * unchecked to 1, and both labels show that count through the txtInteger string.
 */
package app.dialog;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.aw.mandalaapp.R;

public final class SizeToggleListener implements View.OnClickListener {
	public final ExportOptionsDialogFragment owner;
	public final SwitchCompat toggle;
	public final SeekBar firstBar;
	public final SeekBar secondBar;
	public final SeekBar.OnSeekBarChangeListener firstListener;
	public final SeekBar.OnSeekBarChangeListener secondListener;
	public final TextView firstLabel;
	public final TextView secondLabel;

	public SizeToggleListener(ExportOptionsDialogFragment owner, SwitchCompat toggle, SeekBar firstBar, SeekBar secondBar, SeekBar.OnSeekBarChangeListener firstListener, SeekBar.OnSeekBarChangeListener secondListener, TextView firstLabel, TextView secondLabel) {
		this.owner = owner;
		this.toggle = toggle;
		this.firstBar = firstBar;
		this.secondBar = secondBar;
		this.firstListener = firstListener;
		this.secondListener = secondListener;
		this.firstLabel = firstLabel;
		this.secondLabel = secondLabel;
	}

	@Override
	public final void onClick(View v) {
		boolean toggled = toggle.isChecked();
		int count = toggled ? 2 : 1;
		// set the bars without notifying their listeners
		firstBar.setOnSeekBarChangeListener(null);
		secondBar.setOnSeekBarChangeListener(null);
		// Progress is the count minus 1, so checked gives progress 1 and unchecked gives progress
		// 0.
		firstBar.setProgress(count - 1);
		secondBar.setProgress(count - 1);
		// The listeners passed to the constructor are reattached so later user moves are handled
		// again; the labels are set directly because the listeners did not run.
		firstBar.setOnSeekBarChangeListener(firstListener);
		secondBar.setOnSeekBarChangeListener(secondListener);
		firstLabel.setText(owner.getString(R.string.txtInteger, count));
		secondLabel.setText(owner.getString(R.string.txtInteger, count));
	}
}
