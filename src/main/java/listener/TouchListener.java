/*
 * Paired callbacks for the start and the end of a touch.
 */
package listener;

public interface TouchListener {
    void onTouchStart();

    void onTouchEnd();
}
