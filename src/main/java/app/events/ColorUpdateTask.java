package app.events;

import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.view.ColorPicker;

/**
 * For kind 0, value is the undo total: undo state is cleared and the undo title is updated with 0
 * and that total. For other kinds, value is the colour index passed to scrollToColor.
 */
public final class ColorUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public ColorUpdateTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch(this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                int totalCount = this.value;
                MainActivity.hideUndoItem();
                activity.updateUndoTitle(0, totalCount);
                break;
            }
            default: {
                ColorPicker picker = (ColorPicker) this.target;
                int index = this.value;
                picker.scrollToColor(index, false);
            }
        }
    }
}
