/*
 * A pass-through filter that ignores strength and returns a mutable copy of the source in the same
 * config.
 */
package app.filter;

import android.graphics.Bitmap;

import com.aw.mandalaapp.R;

/**
 * フィルタ無し
 */
public class OriginalFilter extends EffectFilter {

	public OriginalFilter() {
		super(R.string.txtEffectFilterOriginal, false);
	}

	@Override
	public Bitmap apply(final Bitmap src, final float strength) {
		return src.copy(src.getConfig(), true);
	}
}
