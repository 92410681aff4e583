package app.events;

import android.view.Menu;

import com.aw.mandalaapp.MainActivity;
import com.aw.mandalaapp.R;

/**
 * The undo item is shown only if the options menu exists yet. The undo title is updated with the
 * two values either way.
 */
public final class UndoMenuTask implements Runnable {
    public final MainActivity activity;
    public final int posX;
    public final int posY;

    public UndoMenuTask(MainActivity activity, int posX, int posY) {
        this.activity = activity;
        this.posX = posX;
        this.posY = posY;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        int posX = this.posX;
        int posY = this.posY;
        Menu optionsMenu = MainActivity.optionsMenu;
        if(optionsMenu != null) {
            optionsMenu.findItem(R.id.action_undo).setVisible(true);
        }
        activity.updateUndoTitle(posX, posY);
    }
}
