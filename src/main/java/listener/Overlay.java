/*
 * Paired begin and end hooks with no arguments.
 */
package listener;

/**
 * Called around DrawingView.onDraw.
 */
public interface Overlay {
    void begin();

    void end();
}
