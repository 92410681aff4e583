/*
 * Three no-argument callbacks: centred, origin moved and refreshed.
 */
package listener;

public interface ViewListener {
    void onCentered();

    void onOriginMoved();

    void onRefreshed();
}
