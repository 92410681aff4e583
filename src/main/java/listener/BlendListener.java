/*
 * Single callback carrying a sender and an integer result code.
 */
package listener;

/**
 * Receives the result of a dialog, a panel or an overlay: who sent it and its code.
 */
public interface BlendListener {
    void onChange(Object sender, int code);
}
