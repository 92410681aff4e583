/*
 * Base for worker threads that report a TaskResult to registered listeners, kept in registration
 * order without duplicates, each called on the worker thread when a subclass calls
 * notifyListeners.
 */
package app.export;

import app.callback.TaskListener;

import java.util.LinkedList;
import java.util.List;

public abstract class ListenerThread extends Thread {
    public final List<TaskListener> listeners;

    public ListenerThread() {
        this.listeners = new LinkedList<>();
    }

    public void addListener(TaskListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void notifyListeners(TaskResult result) {
        for (TaskListener listener : listeners) {
            listener.onResult(result);
        }
    }
}
