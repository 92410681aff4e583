/*
 * Filter screen panels expose their ViewManager, through which they are shown and hidden.
 */
package filter;

import manager.ViewManager;

/** A panel of the filter screen that can be shown and hidden. */
public interface FilterView {
	ViewManager getViewManager();
}
