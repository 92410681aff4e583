/*
 * Button clicks become a ColorUpdateTask posted to the picker with the target colour index; the
 * page count is the number of buttons in the same parent.
 */
package listeners;

import android.view.View;
import android.view.ViewGroup;

import app.events.ColorUpdateTask;
import com.aw.mandalaapp.view.ColorPicker;
import com.aw.mandalaapp.view.ColorView;

/**
 * The buttons of the picker's button row split the plain colours (after the page cells) into equal
 * pages; button index scrolls the grid to the first colour of its page.
 */
public final class ModeButtonListener implements View.OnClickListener {
    public final ColorPicker picker;
    public final int index;

    public ModeButtonListener(ColorPicker picker, int index) {
        this.picker = picker;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        int pages = ((ViewGroup) view.getParent()).getChildCount();
        int first = ColorView.PAGE_GRAY + 1;
        int plain = Math.max(picker.colorPalette.length - first, 0);
        // Integer division comes after the multiply: 40 plain colours, 4 buttons and index 2 give
        // first + 20. A palette too short for any plain colours sends every button to first.
        picker.post(new ColorUpdateTask(picker, first + index * plain / pages, 1));
    }
}
