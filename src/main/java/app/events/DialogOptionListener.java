package app.events;

import android.content.DialogInterface;

import app.dialog.BackgroundOptionsDialog;
import app.dialog.BorderOptionsDialog;
import app.dialog.BrushOptionsDialog;
import app.dialog.ExportOptionsDialogFragment;
import app.dialog.ScratchColorsDialogFragment;
import app.drawing.ItemConfig;

import com.aw.mandalaapp.MainActivity;

public final class DialogOptionListener implements DialogInterface.OnClickListener {

    /**
     * Shared instances, one per option, so dialogs do not create new listeners. Options 7 and
     * above all take the default branch.
     */
    public static final DialogOptionListener optionZero = new DialogOptionListener(0);
    public static final DialogOptionListener optionOne = new DialogOptionListener(1);
    public static final DialogOptionListener optionTwo = new DialogOptionListener(2);
    public static final DialogOptionListener optionThree = new DialogOptionListener(3);
    public static final DialogOptionListener optionFour = new DialogOptionListener(4);
    public static final DialogOptionListener optionFive = new DialogOptionListener(5);
    public static final DialogOptionListener optionSix = new DialogOptionListener(6);
    public static final DialogOptionListener optionSeven = new DialogOptionListener(7);
    public final int option;

    public DialogOptionListener(int option) {
        this.option = option;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.option) {
            case 0:
                ItemConfig drawingSettings = MainActivity.itemConfig;
                break;

            case 1:
                ItemConfig drawingSettings2 = MainActivity.itemConfig;
                break;

            case 2:
                break;

            case 3:
                int defaultMode = BackgroundOptionsDialog.DEFAULT_MODE;
                break;

            case 4:
                int defaultRemainingLineThickness = BorderOptionsDialog.DEFAULT_MODE;
                break;

            case 5:
                int defaultColor = BrushOptionsDialog.DEFAULT_MODE;
                break;

            case 6:
                int defaultValue = ExportOptionsDialogFragment.DEFAULT_VALUE;
                break;

            default:
                int defaultValue2 = ScratchColorsDialogFragment.DEFAULT_VALUE;
                break;

        }
    }
}
