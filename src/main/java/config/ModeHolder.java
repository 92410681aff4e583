/*
 * Keeps the current PaintMode in one static field, PAINT until something sets it.
 */
package config;

public final class ModeHolder {
    public static PaintMode mode = PaintMode.PAINT;

    private ModeHolder() {
    }
}
