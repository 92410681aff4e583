/*
 * The two values ModeHolder.mode can take, PAINT and SCRATCH.
 */
package config;

public enum PaintMode {
    PAINT, SCRATCH
}
