/*
 * Turns seek bar moves into effect changes through EffectFilterView.applyEffectChange, using the
 * panel's public selected effect and applying flag.
 */
package listener;

import android.widget.SeekBar;

import com.aw.mandalaapp.view.filter.EffectFilterView;

/**
 * Passes the user's intensity changes (progress / 100) on for the selected effect. Changes made by
 * code, and changes while a filter is still being applied, are skipped.
 */
public final class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
	public final EffectFilterView view;

	public EffectSeekListener(EffectFilterView view) {
		this.view = view;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!fromUser || view.applyingFilter) {
			return;
		}
		// Passing the same effect as old and new marks a change of intensity only; progress 35
		// gives 0.35.
		EffectFilterView.applyEffectChange(view, view.selectedEffectType, view.selectedEffectType,
				progress / 100f);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
