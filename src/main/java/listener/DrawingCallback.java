/*
 * Single callback with no arguments or result: undo.
 */
package listener;

public interface DrawingCallback {
    void undo();
}
