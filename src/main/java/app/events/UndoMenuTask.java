/*
 * Runnable that makes the undo item visible in the shared options menu, when that menu exists, and
 * then refreshes the undo title with the undone and total counts.
 */
package app.events;

import android.view.Menu;

import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.R;

public final class UndoMenuTask implements Runnable {
    public final MainActivity activity;
    public final int undoneCount;
    public final int totalCount;

    public UndoMenuTask(MainActivity activity, int undoneCount, int totalCount) {
        this.activity = activity;
        this.undoneCount = undoneCount;
        this.totalCount = totalCount;
    }

    @Override
    public void run() {
        Menu optionsMenu = MainActivity.optionsMenu;
        if(optionsMenu != null) {
            optionsMenu.findItem(R.id.action_undo).setVisible(true);
        }
        activity.updateUndoTitle(undoneCount, totalCount);
    }
}
