/*
 * Bundles a saved media item with an optional bitmap holder. Both fields are final, so a result
 * never changes after it is handed to listeners.
 */
package app.export;

import app.canvas.BitmapHolder;
import app.media.MediaItem;

/**
 * What a background task hands to its listeners: the saved item and its bitmap, if any.
 */
public class TaskResult {
    public final MediaItem item;
    public final BitmapHolder holder;

    /**
     * The holder stays null when the task produced no bitmap.
     */
    public TaskResult(MediaItem item) {
        this(item, null);
    }

    public TaskResult(MediaItem item, BitmapHolder holder) {
        this.item = item;
        this.holder = holder;
    }
}
