/*
 * Callbacks for the undo depth, as depth out of max, and for a clear that carries only the
 * maximum.
 */
package listener;

/**
 * Told how many strokes can be undone.
 */
public interface Listener {
    void showDepth(int depth, int max);

    void clear(int max);
}
