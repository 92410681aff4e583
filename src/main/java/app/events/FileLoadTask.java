/*
 * Runnable that passes a media item to MainActivity.showSaveResult when it runs; TaskResultHandler
 * posts it to the progress view once a save finishes. Kinds 0, 1 and any other value all take this
 * same path.
 */
package app.events;

import com.aw.mandalaapp.MainActivity;

import app.media.MediaItem;

public final class FileLoadTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final MediaItem file;

    public FileLoadTask(MainActivity activity, MediaItem file, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                activity.showSaveResult(file);
                break;
            }
            case 1: {
                activity.showSaveResult(file);
                break;
            }
            default: {
                activity.showSaveResult(file);
            }
        }
    }
}
