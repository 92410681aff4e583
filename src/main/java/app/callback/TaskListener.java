/*
 * Callback through which a background task delivers its TaskResult to whoever is waiting for it.
 */
package app.callback;

import app.export.TaskResult;

public interface TaskListener {
    void onResult(TaskResult result);
}
