/*
 * Static scaling helper around Bitmap.createScaledBitmap with filtering on; the private
 * constructor keeps it from being instantiated.
 */
package helper;

import android.graphics.Bitmap;

public final class BitmapHelper {
	private BitmapHelper() {
	}

	/** A filtered copy scaled to width x height. */
	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
