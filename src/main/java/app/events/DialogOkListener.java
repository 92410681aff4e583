/*
 * Button listener that sets the main activity's scratch mode to the value fixed at construction;
 * the dialog and the clicked button index are ignored.
 */
package app.events;

import android.content.DialogInterface;

import com.aw.mandalaapp.MainActivity;

public final class DialogOkListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final boolean scratchMode;

    public DialogOkListener(MainActivity activity, boolean scratchMode) {
        this.activity = activity;
        this.scratchMode = scratchMode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.switchScratchMode(scratchMode);
    }
}
