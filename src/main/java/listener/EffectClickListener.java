/*
 * One instance per button: the kind fixed at construction is the only data a click carries, and it
 * goes unchanged to the panel's notifyListeners.
 */
package listener;

import android.view.View;

import com.aw.mandalaapp.view.filter.EffectFilterView;

/** Done (kind 0) keeps the effect, Reset (kind 1) drops it: both are passed on as that code. */
public final class EffectClickListener implements View.OnClickListener {
	public final EffectFilterView view;
	public final int kind;

	public EffectClickListener(EffectFilterView view, int kind) {
		this.view = view;
		this.kind = kind;
	}

	@Override
	public void onClick(View v) {
		view.notifyListeners(kind);
	}
}
