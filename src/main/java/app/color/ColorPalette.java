package app.color;

import android.graphics.Color;

import java.util.Random;

public class ColorPalette {

	public static final int[] PALETTE = new int[] {

		Color.parseColor("#cd7d9a"), //pink
		Color.parseColor("#9ac4f8"), //agua blue
		Color.parseColor("#99edcc"), //light green
		Color.parseColor("#000000"), //black
		Color.parseColor("#9a275a"), //crimson
		Color.parseColor("#ede3d1"), //bone white
		Color.parseColor("#f04814"), //coral
		Color.parseColor("#efea55"), //jonquil
		Color.parseColor("#7799a1"), //cadet blue
		Color.parseColor("#d74e09"), //orange
		Color.parseColor("#f19a3e"), //atomic tangerine
		Color.parseColor("#0054ff"), //electric blue
		Color.parseColor("#13abde"), //blue
		Color.parseColor("#8c0f71"), //violent purple
		Color.parseColor("#408c74"), //algae holm
		Color.parseColor("#956560"), //rose brown
		Color.parseColor("#decbb7"), //straw
		Color.parseColor("#004489"), //space dark blue
		Color.parseColor("#ffffff"), //white
		Color.parseColor("#f5c79f"), //peach
		Color.parseColor("#951b81"), //purple
		Color.parseColor("#e39ca4"), //delicate red
		Color.parseColor("#fff5f5"), //strawberry slate
		Color.parseColor("#44ff66") //green
	};

	public static final Random random = new Random();

	public static int randomBelow(int upper) {
		return randomInRange(0, upper);
	}

	public static int randomInRange(int lower, int upper) {
		if (upper <= lower) {
			return 0;
		}
		// upper is exclusive, so equal bounds leave no value and get the fallback 0 above.
		return random.nextInt(upper - lower) + lower;
	}

	/**
	 * This is the plain mean of red, green and blue, 0 to 255, with alpha ignored.
	 */
	public static int brightness(final int color) {
		return (Color.red(color) + Color.green(color) +
				Color.blue(color)) / 3;
	}

	public static int paletteColor(int paletteIndex) {
		if (paletteIndex < 0) {
			paletteIndex = Math.abs(paletteIndex);
		}
		// Indexes past the end wrap: 25 picks entry 1 of 24.
		return ColorPalette.PALETTE[
			ColorPalette.PALETTE.length < (paletteIndex + 1) ?
				paletteIndex % ColorPalette.PALETTE.length :
				paletteIndex];
	}

	public static final int[] easeTable = new int[256];
	public static final int[] invEaseTable = new int[easeTable.length];

	static {
		for (int i = 0; i < easeTable.length; i++) {

			// variables used in the algorithm
			double ts = idx(i), tc = ts * ts, t;

			// apply formula
			if (i < easeTable.length / 2) {
				// Quadratic ease in and out over t in [0, 1): i=64 gives 31, and i=192 gives 223.
				t = 2 * tc;
			} else {
				t = -2 * Math.pow(ts - 1, 2) + 1;
			}

			// store result in the ease table
			easeTable[i] = (int) (t * 255);
			// store the "complement" of the ease table
			invEaseTable[i] = Math.min(255, i - easeTable[i] + i);
		}
	}

	/**
	 * Get a progress to be used as an index in the easing tables.
	 *
	 * @return The progress.
	 */
	private static double idx(int currentValue) {
		return (double) currentValue / easeTable.length;
	}
}
