/*
 * Turns a dialog button click into one of six actions, chosen by type. Type 0 reloads the current
 * image into a FilterActivity and swaps the filter panel for the general action panel, type 1
 * opens the main activity's color settings, and the remaining types notify every BlendListener
 * registered on one of four option dialogs. The button index is not used.
 */
package app.events;

import android.content.DialogInterface;

import app.dialog.BackgroundOptionsDialog;
import app.dialog.BorderOptionsDialog;
import app.dialog.BrushOptionsDialog;
import app.dialog.ScratchColorsDialogFragment;
import listener.BlendListener;
import com.aw.mandalaapp.FilterActivity;
import com.aw.mandalaapp.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * Fixes which of the six actions onClick runs, and so which class target is cast to.
     */
    public final int type;
    public final Object target;

    public DialogClickHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * A target whose class does not match the type fails with a ClassCastException at the cast.
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (this.type) {
            case 0:
                // The current image is loaded before the panels are swapped, so the action view
                // comes back showing it.
                final FilterActivity filterActivity = (FilterActivity) target;
                filterActivity.loadBitmap(FilterActivity.currentImage);
                filterActivity.imageFilterView.getViewManager().hide(true);
                filterActivity.generalActionView.getViewManager().show(true);
                filterActivity.showToolbar();
                break;
            case 1:
                final MainActivity mainActivity = (MainActivity) target;
                mainActivity.showColorSettings();
                break;
            case 2:
                // Each listener gets the dialog and the code 1, in list order. An empty list does
                // nothing.
                BackgroundOptionsDialog backgroundDialog = (BackgroundOptionsDialog) target;
                for (final BlendListener listener : backgroundDialog.listeners) {
                    listener.onChange(backgroundDialog, 1);
                }
                break;
            case 3:
                BorderOptionsDialog borderDialog = (BorderOptionsDialog) target;
                for (final BlendListener listener : borderDialog.listeners) {
                    listener.onChange(borderDialog, 1);
                }
                break;
            case 4:
                BrushOptionsDialog brushDialog = (BrushOptionsDialog) target;
                for (final BlendListener listener : brushDialog.listeners) {
                    listener.onChange(brushDialog, 1);
                }
                break;
            default:
                final ScratchColorsDialogFragment colorsDialog = (ScratchColorsDialogFragment) target;
                for (final BlendListener listener : colorsDialog.listeners) {
                    listener.onChange(colorsDialog, 1);
                }
                break;
        }
    }
}
