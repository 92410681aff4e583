/*
 * Draws centered bitmaps and vector glyph strokes onto an Android Canvas, and crops bitmaps to
 * fill or square sizes. drawGlyphs picks the glyphs and gathers their path arrays, drawGlyphPaths
 * builds one scale-and-offset matrix per array and runs an optional outline pass before the fill
 * pass, and drawPaths sets width and colors and applies the matrix. The static strokePaint is
 * shared by every outline pass, and paths are transformed in place.
 */
package app.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import app.drawing.PathSet;
import app.drawing.Stroke;

public class CanvasHelper {

	public static final Random random = new Random();

	/**
	 * The origin matrix is applied first and the centering shift after, on a copy, so the caller's
	 * matrix stays as it was; centering uses the unscaled bitmap size. A null canvas, null bitmap
	 * or recycled bitmap draws nothing.
	 */
	public static void drawCenteredBitmap(Canvas canvas, Bitmap bitmap, Matrix originMatrix, Paint paint) {
		if (canvas == null) {
			return;
		}

		if (bitmap == null)
			return;

		int x = (canvas.getWidth() - bitmap.getWidth()) / 2;
		int y = (canvas.getHeight() - bitmap.getHeight()) / 2;

		Matrix clone = new Matrix(originMatrix);

		clone.postTranslate(x, y);

		if (!bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, clone, paint);
		}
	}

	/**
	 * Its style and join are set once below, while each outline pass resets its cap, width and
	 * color.
	 */
	public static final Paint strokePaint = new Paint();

	static {
		CanvasHelper.strokePaint.setStyle(Paint.Style.STROKE);
		CanvasHelper.strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * A negative start is clamped to 0 only after the bounds check, and an amount running past the
	 * end is cut: with 5 glyphs, start 3 and amount 4, 5 < 8, so the amount becomes 2.
	 */
	public static void drawGlyphs(final Canvas canvas, final Stroke[] glyphs,
		final Paint strokePaint, final int baseline, int startGlyph, int glyphAmount,
		final int offsetX, final int offsetY, final float spFontScaling) {
		if (glyphs == null) {
			return;
		} else if (glyphs.length < 1) {
			return;
		}
		if (glyphAmount < 1) {
			return;
		} else if (glyphs.length < startGlyph + 1) {
			return;
		}

		if (startGlyph < 0) {
			startGlyph = 0;
		}

		if (glyphs.length < (startGlyph + glyphAmount + 1)) {
			glyphAmount = glyphs.length - startGlyph;
		}

		for (int i = 0; i < glyphAmount; i++) {
			final Stroke glyph = glyphs[startGlyph + i];

			if (canvas == null || glyph == null) {
				continue;
			} else if ((glyph.filled || glyph.outlined) && !glyph.forceSegments) {
				final int segmentSize = glyph.segmentRanges.size();
				for (int j = 0; j < segmentSize; j++) {
					List<Path[]> segment = null;
					if (j >= 0) {
						if (glyph.segmentRanges.size() >= j + 1) {
							final float[] segmentPos = glyph.segmentRanges.get(j);
							segment = glyph.createSegments(segmentPos[0], segmentPos[1]);
						}
					}
					if (segment != null) {
						for (final Path[] pathSet : segment) {
							CanvasHelper.drawGlyphPaths(canvas, glyph, pathSet, strokePaint, baseline,
								offsetX, offsetY, spFontScaling);
						}
					}
				}
			} else {
				final ArrayList<Path[]> paths = new ArrayList<>();
				for (final PathSet pathSet : glyph.pathSets) {
					// Each path is copied under the path set's lock because drawPaths transforms
					// paths in place, so drawing the copies leaves the stored paths untouched.
					synchronized (pathSet) {
						final Path[] originalPaths = pathSet.paths;
						final int pathSize = originalPaths.length;
						final Path[] path = new Path[pathSize];
						for (int j = 0; j < pathSize; j++) {
							path[j] = new Path(originalPaths[j]);
						}
						paths.add(path);
					}
				}
				for (final Path[] path : paths) {
					CanvasHelper.drawGlyphPaths(canvas, glyph, path, strokePaint, baseline,
						offsetX, offsetY, spFontScaling);
				}
			}
		}
	}

	public static void drawGlyphPaths(final Canvas canvas, final Stroke glyph, final Path[] path,
		final Paint strokePaint, final int baseline, int offsetX, int offsetY,
		final float phi) {
		Objects.requireNonNull(glyph);

		int cursor = baseline;
		if (baseline == -1) {
			cursor = 0;
		} else {
			// A baseline of -1 means no shift. Otherwise the shift is half the gap to the canvas
			// size the glyph was drawn on, applied to both axes after scaling. For example,
			// baseline 40, canvas size 10 and phi 2 give cursor 15 and add 30 to each offset.
			cursor = (cursor - glyph.canvasSize) / 2;
		}
		// No matrix is built when there is nothing to scale or shift, so such glyphs are drawn
		// with their paths as they are.
		final boolean offsetCanvas =
			!(offsetX == 0 && offsetY == 0 && cursor == 0);
		final boolean scaleCanvas = phi != 1;
		Matrix matrix = null;
		if (scaleCanvas || offsetCanvas) {
			matrix = new Matrix();
			if (scaleCanvas) {
				matrix.preScale(phi, phi);
			}
			if (offsetCanvas) {
				if (cursor != 0) {
					final float finalPhi = cursor * phi;
					offsetX += finalPhi;
					offsetY += finalPhi;
				}
				matrix.postTranslate(offsetX, offsetY);
			}
		}

		// The outline pass runs only when the outline is wider than the fill stroke; the fill is
		// then drawn on top with the caller's paint and the glyph's own colors.
		if (glyph.outlined && glyph.width < glyph.totalWidth) {
			if (glyph.roundCap) {
				CanvasHelper.strokePaint.setStrokeCap(Paint.Cap.ROUND);
			} else {
				CanvasHelper.strokePaint.setStrokeCap(Paint.Cap.BUTT);
			}
			CanvasHelper.drawPaths(canvas, path, CanvasHelper.strokePaint, glyph.totalWidth, phi, matrix, glyph.outlineColors);
			matrix = null; // the paths were already transformed by the outline pass
		}
		CanvasHelper.drawPaths(canvas, path, strokePaint, glyph.width, phi, matrix, glyph.colors);
	}

	public static void drawPaths(final Canvas canvas, final Path[] path, final Paint strokePaint,
		float width, final float phi, final Matrix matrix, final int... colors) {
		if (path == null) {
			return;
		}
		// Width is scaled with the paths, so width 3 at phi 2 strokes 6 pixels.
		if (phi != 1) {
			width *= phi;
		}
		strokePaint.setStrokeWidth(width);

		for (int i = 0; i < path.length; i++) {
			final Path p = path[i];
			if (p != null) {
				// Colors cycle when there are fewer colors than paths: with 3 colors, path 4 uses
				// colors[1]. With no colors the paint keeps its current color.
				if (colors.length > 0) {
					final int pColor = colors[
						colors.length < (i + 1) ? i % colors.length : i];
					strokePaint.setColor(pColor);
				}
				if (matrix != null) {
					p.transform(matrix);
				}
				canvas.drawPath(p, strokePaint);
			}
		}
	}

	public static final PorterDuffXfermode srcInMode =
		new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	public static final PorterDuffXfermode srcOverMode =
		new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
	public static final PorterDuffXfermode dstOverMode =
		new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

	/**
	 * Scales the image to cover w by h at its own aspect ratio, then cuts the centered w by h
	 * part. For a 200 by 100 image and a 100 by 100 request, the width becomes 200 and the crop
	 * starts at x 50. The image height and h must be nonzero.
	 */
	public static Bitmap cropToFill(Bitmap image, int w, int h) {
		Bitmap scaled = image;

		float imageRatio = image.getWidth() / (float) image.getHeight();
		float reqRatio = w / (float) h;

		int constrainedWidth = w;
		int constrainedHeight = h;

		if (imageRatio < reqRatio) {
			constrainedHeight = (int) (w / imageRatio);
		} else if (reqRatio < imageRatio) {
			constrainedWidth = (int) (h * imageRatio);
		}

		scaled = Bitmap.createScaledBitmap(image, constrainedWidth, constrainedHeight, false);
		if (scaled.getWidth() == w && scaled.getHeight() == h) {
			return scaled;
		}

		return Bitmap.createBitmap(scaled,
			(scaled.getWidth() - w) / 2,
			(scaled.getHeight() - h) / 2,
			w, h);
	}

	public static boolean colorsLoaded = false;

	/**
	 * A bitmap that is already square is returned unchanged; otherwise the cut starts at half the
	 * overhang on each axis.
	 */
	public static Bitmap cropSquare(Bitmap bitmap, int dim) {
		if (bitmap.getWidth() == dim && bitmap.getHeight() == dim) {
			return bitmap;
		} else if (bitmap.getWidth() == bitmap.getHeight()) {
			return bitmap;
		}

		int startWidth = Math.max(0, (bitmap.getWidth() - dim) / 2);
		int startHeight = Math.max(0, (bitmap.getHeight() - dim) / 2);

		int extentWidth = Math.min(bitmap.getWidth(), dim);
		int extentHeight = Math.min(bitmap.getHeight(), extentWidth);

		return Bitmap.createBitmap(bitmap, startWidth, startHeight,
			extentHeight,
			extentHeight);
	}

	public static void drawRectWithMode(Canvas canvas, int width, int height,
		final int color,
		final Xfermode mode) {
		// A new paint per call keeps the transfer mode from carrying over to other drawing.
		final Paint p = new Paint();
		p.setColor(color);
		p.setXfermode(mode);

		// The rectangle is centered on the canvas.
		int left = (canvas.getWidth() - width) / 2;
		int top = (canvas.getHeight() - height) / 2;

		Rect srcRect = new Rect(left, top,
			width + left,
			height + top);

		canvas.drawRect(srcRect, p);
	}

	public static int[] colors;
}
