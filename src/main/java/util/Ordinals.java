/*
 * Shifts 1-based codes to 0-based ordinals: code 1 gives 0, code 4 gives 3, and code 0 gives -1.
 */
package util;

public final class Ordinals {
    private Ordinals() {
    }

    /** Turns a 1-based code into the 0-based ordinal of its case. */
    public static int ordinal(int code) {
        return code - 1;
    }
}
