/*
 * Callback taking the new effect, the previous one and the chosen intensity.
 */
package filter;

import app.filter.EffectFilter;

/** Told when another effect, or another intensity of it (0 to 1), is chosen. */
public interface FilterChangeListener {
	void onEffectChanged(EffectFilter newType, EffectFilter oldType, float intensity);
}
