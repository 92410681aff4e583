/*
 * Measures wall-clock time between start and stop and logs the elapsed milliseconds, prefixed by
 * the name when it is non-empty. Only intervals of 50 ms or more are logged, and those go to the
 * warning level.
 */
package app.drawing;

import android.util.Log;

public class Stopwatch {
    public final String name;
    public long startTime;
    public long endTime;

    public Stopwatch(String description) {
        name = description;
    }

    public void start() {
        // An endTime of -1 makes stop read the current time. Any other value set before stop is
        // used as the end instead.
        endTime = -1;
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        long msElapsed = 0;
        if (startTime != -1) {
            long stopTime = endTime==-1 ? System.currentTimeMillis() : endTime;
            msElapsed = stopTime - startTime;
        }
        if (msElapsed < 50) return;
        StringBuilder builder = new StringBuilder();
        if (name != null && !name.equals("")) {
            builder.append(name).append(":\t");
        }
        builder.append(msElapsed);
        builder.append(" ms");
        String message = builder.toString();
        if (msElapsed < 10) Log.d("Stopwatch", message);
        else if (msElapsed < 50) Log.i("Stopwatch", message);
        else Log.w("Stopwatch", message);
    }
}
