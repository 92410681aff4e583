package app.export;

import listener.DrawingCallback;

/**
 * Calls undo on each non-null callback in array order on this thread. Null entries are skipped.
 */
public class TaskChain extends ListenerThread {
    public final DrawingCallback[] tasks;

    public TaskChain(final DrawingCallback ... tasks) {
        super();
        this.tasks = tasks;
    }

    @Override
    public void run() {
        for (final DrawingCallback task : tasks) {
            if (task != null) {
                task.undo();
            }
        }
        // Listeners always get a null media item, whatever the callbacks did.
        notifyListeners(new TaskResult(null));
    }
}
