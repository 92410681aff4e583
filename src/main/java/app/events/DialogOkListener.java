package app.events;

import android.content.DialogInterface;

import app.drawing.ItemConfig;

import com.aw.mandalaapp.MainActivity;

public final class DialogOkListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final boolean enabled;

    public DialogOkListener(MainActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity activity = this.activity;
        boolean scratchMode = this.enabled;
        ItemConfig drawingSettings = MainActivity.itemConfig;
        // The mode is fixed when the listener is built, so there is one instance per target mode.
        activity.switchScratchMode(scratchMode);
    }
}
