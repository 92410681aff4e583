/*
 * Applies one of six color effects to a bitmap, picked by the type code given to the constructor
 * and dispatched in apply. Black-and-white, invert, contrast and mosaic read every pixel with
 * getPixels, compute opaque ARGB values and build a new bitmap in the source's config. Brightness
 * and shadow draw the source onto a fresh canvas through a color filter or gradient instead.
 * Strength runs from 0 to 1, and in the pixel effects it blends the plain and full results. Each
 * call returns a new bitmap and leaves the source as it was.
 */
package app.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import com.aw.mandalaapp.R;

import app.color.ColorPalette;

/**
 * カラーフィルタ
 */
public class ColorEffectFilter extends EffectFilter {

	/**
	 * Type codes passed to the constructor; each one picks both the label resource and the branch
	 * taken in apply.
	 */
	private static final int BLACK_AND_WHITE = 0;
	private static final int BRIGHTNESS = 1;
	private static final int CONTRAST = 2;
	private static final int INVERT = 3;
	private static final int MOSAIC = 4;
	private static final int SHADOW = 5;

	public final int type;

	public ColorEffectFilter(final int _type) {
		// Any type outside 1..5 gets the black-and-white label; every type is adjustable with
		// default strength 1.0, and only BRIGHTNESS and MOSAIC set strengthEnabled.
		super(_type == BRIGHTNESS ? R.string.txtEffectFilterBrightness
			: _type == CONTRAST ? R.string.txtEffectFilterContrast
			: _type == INVERT ? R.string.txtEffectFilterInvert
			: _type == MOSAIC ? R.string.txtEffectFilterMosaic
			: _type == SHADOW ? R.string.txtEffectFilterShadow
			: R.string.txtEffectFilterBlackAndWhite,
			true, 1.0f, _type == BRIGHTNESS || _type == MOSAIC);
		type = _type;
	}

    @Override
    public Bitmap apply(final Bitmap src, final float strength) {
    	Bitmap result = null;
        // Any type without its own case, unknown values included, runs shadow.
        switch (type) {
        case BLACK_AND_WHITE:	result = blackAndWhite(src, strength); break;
        case BRIGHTNESS: result = brightness(src, strength); break;
        case CONTRAST:	result = contrast(src, strength); break;
        case INVERT:	result = invert(src, strength); break;
        case MOSAIC:	result = mosaic(src, strength); break;
        case SHADOW:
        default:
    		result = shadow(src, strength); break;

        }
    	return result;
    }

	/**
	 * 白黒変換
	 * @param src ソースビットマップ
	 * @param strength 0.0f - 1.0f
	 */
	public final Bitmap blackAndWhite(final Bitmap src, final float strength) {
		if(src == null)	{
			Log.e("ColorHelper","blackAndWhite: srcBitmap must not be null");
			return null;
		}
		Bitmap bitmap = null;
		final int width = src.getWidth();
		final int height = src.getHeight();
		final int numPix = width*height;
		final int[] srcPix = new int[numPix];
		src.getPixels(srcPix, 0, width, 0, 0, width, height);
		// 白黒変換
		int[] pix = null;
		int r, g, b;
		// Above 0.99 the full gray is written directly and the blend is skipped; the weights 0.21,
		// 0.72 and 0.07 sum to 1, so gray stays within 0..255.
		if (0.99f < strength) {
			pix = new int[numPix];
			for (int i = 0; i < numPix; i++) {
				r = (srcPix[i] >> 16) & 0xff;
				g = (srcPix[i] >> 8) & 0xff;
				b = srcPix[i] & 0xff;
				g = r = b = (int)(0.21 * r + 0.72 * g + 0.07 * b);
				// The source alpha is dropped, so every output pixel is opaque.
				pix[i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		} else {
			pix = new int[numPix];
			final float alpha = 1.0f - strength;
			for (int i = 0; i < numPix; i++) {
				r = (srcPix[i] >> 16) & 0xff;
				g = (srcPix[i] >> 8) & 0xff;
				b = srcPix[i] & 0xff;
				// The original channel is weighted by 1-strength and the gray by strength; at 0.5,
				// r=200, g=100, b=0 gives luminance 114 and gray 57, so the output is 157, 107,
				// 57.
				final int gray = (int)((0.21 * r + 0.72 * g + 0.07 * b) * strength);
				pix[i] = 0xff000000
					| (((int)(r * alpha) + gray) << 16)
					| (((int)(g * alpha) + gray) << 8)
					| ((int)(b * alpha) + gray);
			}
		}
		bitmap = Bitmap.createBitmap(pix,width,height, src.getConfig());
		return bitmap;
	}

	/**
	 * ネガポジ反転
	 * @param src ソースビットマップ
	 * @param strength 0.0f - 1.0f
	 */
	public final Bitmap invert(final Bitmap src, final float strength) {
		if(src == null)	{
			Log.e("ColorHelper","invert: srcBitmap must not be null");
			return null;
		}
		Bitmap bitmap = null;
		final int width = src.getWidth();
		final int height = src.getHeight();
		final int numPix = width*height;
		final int[] srcPix = new int[numPix];
		src.getPixels(srcPix, 0, width, 0, 0, width, height);
		// ネガポジ反転
		int[] pix = null;
		int r, g, b;
		if (0.99f < strength) {
			pix = new int[numPix];
			for (int i = 0; i < numPix; i++) {
				r = (srcPix[i] >> 16) & 0xff;
				g = (srcPix[i] >> 8) & 0xff;
				b = srcPix[i] & 0xff;
				pix[i] = 0xff000000 | ((255 - r) << 16) | ((255 - g) << 8) | (255 - b);
			}
		} else {
			pix = new int[numPix];
			final float alpha = 1.0f - strength;
			for (int i = 0; i < numPix; i++) {
				r = (srcPix[i] >> 16) & 0xff;
				g = (srcPix[i] >> 8) & 0xff;
				b = srcPix[i] & 0xff;
				// Each channel is a linear mix of itself and its inverse, so at strength 0.5 every
				// channel becomes 127 and the image turns flat gray.
				pix[i] = 0xff000000
					| ((int)(r * alpha + (255 - r) * strength) << 16)
					| ((int)(g * alpha + (255 - g) * strength) << 8)
					| (int)(b * alpha + (255 - b) * strength);
			}
		}
		bitmap = Bitmap.createBitmap(pix,width,height, src.getConfig());
		return bitmap;
	}

	/**
	 * 輝度変更
	 * @param src ソースビットマップ
	 * @param strength 強度
	 */
	public final Bitmap brightness(final Bitmap src, final float strength) {
		// 輝度変更
		final Bitmap bitmap =
			Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		final Canvas canvas = new Canvas(bitmap);
		//
		final int hi = (int)Math.min(255, (strength + 0.5) * 255);
		final int low = (int)Math.max(0, (strength - 0.5) * 127);
		//
		final int highColor = Color.argb(hi, hi, hi, hi);
		final int lowcolor = Color.argb(low, low, low, low);
		//
		final Paint paint = new Paint();
		// LightingColorFilterを使う
		final ColorFilter filter = new LightingColorFilter(highColor, lowcolor);
		paint.setColorFilter(filter);
		//
		canvas.drawBitmap(src, 0, 0, paint);

		//
		return bitmap;
	}

	/**
	 * コントラスト変更
	 * @param src ソースビットマップ
	 * @param strength 0.0f - 1.0f
	 */
	public final Bitmap contrast(final Bitmap src, final float strength) {
		if(src == null)	{
			Log.e("ColorHelper","blackAndWhite: srcBitmap must not be null");
			return null;
		}
		Bitmap bitmap = null;
		final int width = src.getWidth();
		final int height = src.getHeight();
		final int numPix = width*height;
		final int[] srcPix = new int[numPix];
		src.getPixels(srcPix, 0, width, 0, 0, width, height);
		int[] pix = null;
		int r, g, b;
		if (0.99f < strength) {
			pix = new int[numPix];
			for (int i = 0; i < numPix; i++) {
				// テーブルでコントラスト変換
				r = (srcPix[i] >> 16) & 0xff;
				g = (srcPix[i] >> 8) & 0xff;
				b = srcPix[i] & 0xff;
				// Each channel value from 0 to 255 indexes easeTable directly, so the table needs
				// at least 256 entries.
				pix[i] = 0xff000000
					| (ColorPalette.easeTable[r] << 16)
					| (ColorPalette.easeTable[g] << 8)
					| ColorPalette.easeTable[b];
			}
		} else {
			pix = new int[numPix];
			final float alpha = 1.0f - strength;
			for (int i = 0; i < numPix; i++) {
				r = (srcPix[i] >> 16) & 0xff;
				g = (srcPix[i] >> 8) & 0xff;
				b = srcPix[i] & 0xff;
				// Below the threshold easeTable is weighted by strength and invEaseTable by
				// 1-strength, so strength 0 gives invEaseTable alone rather than the unchanged
				// source.
				pix[i] = 0xff000000
					| (((int)(ColorPalette.easeTable[r] * strength
						+ ColorPalette.invEaseTable[r] * alpha)) << 16)
					| (((int)(ColorPalette.easeTable[g] * strength
						+ ColorPalette.invEaseTable[g] * alpha)) << 8)
					| ((int)(ColorPalette.easeTable[b] * strength
						+ ColorPalette.invEaseTable[b] * alpha));
			}
		}
		bitmap = Bitmap.createBitmap(pix,width,height, src.getConfig());
		return bitmap;
	}

	/**
	 * モザイク加工
	 * @param src ソースビットマップ
	 * @param strength 0.0f - 1.0f 0.0fで弱く/1.0fでモザイク強め
	 */
	public final Bitmap mosaic(final Bitmap src, final float strength) {
		//
		if(src == null)	{
			return null;
		}
		int i,j;
		// This is the number of cells across the width: 16 at strength 1 (coarse) and 64 at
		// strength 0 (fine).
		int tileSizer = (int)((1.0f - strength) * 48 + 16);
		final int width = src.getWidth();
		final int height = src.getHeight();
		final int numPix = width * height;
		final int[] srcPix = new int[numPix];
		src.getPixels(srcPix, 0, width, 0, 0, width, height);
		// This is the side of one square cell in pixels, and it is used for both axes.
		final float divpos = (float)width / (float)tileSizer;
		int[] pix = new int[numPix];
		// An image narrower than tileSizer pixels is copied unchanged.
		if (divpos < 1.0f) {
			System.arraycopy(srcPix, 0, pix, 0, numPix);
		} else {
			int pos = 0;
			// For 640x480 at strength 1, divpos is 40, so nx is 16 and ny is ceil(480/40) = 12.
			final int nx = (int)Math.ceil((float)width / divpos);
			final int ny = (int)Math.ceil((float)height / divpos);
			//
			final long[][] av_r = new long[ny][nx];
			final long[][] av_g = new long[ny][nx];
			final long[][] av_b = new long[ny][nx];
			final int[][] samples = new int[ny][nx];
			//
			final float tile = Math.max(divpos / 4.0f, 1);
			final float size = (tile % 1.0f == 0) ? tile : tile + 1;
			//
			for (j = 0; j < ny; j++) {
				for(i = 0; i < nx; i++) {
					// A fractional step is added to an int through +=, so each new offset is
					// truncated.
					for (int jj = 0; jj < divpos; jj += size) {
						for (int ii = 0; ii < divpos; ii += size) {
							pos = ((int)(j * divpos) + jj) * width + ((int)(i * divpos) + ii);
							// Offsets past the end of the pixel array are skipped, so cells below
							// the last row collect no samples.
							if ((numPix >= pos+1)) {
								av_r[j][i] += (srcPix[pos] >> 16) & 0xff;
								av_g[j][i] += (srcPix[pos] >> 8) & 0xff;
								av_b[j][i] += srcPix[pos] & 0xff;
								samples[j][i]++;
							}
						}
					}
				}
			}
			//
			for (j = 0; j < ny; j++) {
				for(i = 0; i < nx; i++) {
					// Each sum is divided by the samples taken in its cell, fewer in the bottom
					// cells. A cell that starts past the last row has none and paints nothing.
					final int taken = Math.max(samples[j][i], 1);
					av_r[j][i] /= taken;
					if (av_r[j][i] < 0) av_r[j][i] = 0;
					else if (255 < av_r[j][i]) av_r[j][i] = 255;
					av_g[j][i] /= taken;
					if (av_g[j][i] < 0) av_g[j][i] = 0;
					else if (255 < av_g[j][i]) av_g[j][i] = 255;
					av_b[j][i] /= taken;
					if (av_b[j][i] < 0) av_b[j][i] = 0;
					else if (255 < av_b[j][i]) av_b[j][i] = 255;
				}
			}
			//
			pos = 0;
			for (j = 0; j < ny; j++) {
				for(i = 0; i < nx; i++) {
					// Every pixel of the cell, not only the sampled ones, is painted with the
					// cell's average.
					for (int jj = 0; jj < divpos; jj++) {
						for(int ii = 0; ii < divpos; ii++) {
							pos = ((int)(j * divpos) + jj) * width + ((int)(i * divpos) + ii);
							if ((numPix >= pos+1)) {
								pix[pos] = 0xff000000
									| ((int)av_r[j][i] << 16)
									| ((int)av_g[j][i] << 8)
									| (int)av_b[j][i];
							}
						}
					}
				}
			}
		}
		return Bitmap.createBitmap(pix, width, height, src.getConfig());
	}

	/**
	 * 暗い陰を周囲に付ける
	 * @param src ソースビットマップ
	 * @param strength 0.0f - 1.0f
	 */
	public final Bitmap shadow(final Bitmap src, final float strength) {
		// The output is always ARGB_8888, whatever the source config, so the translucent gradient
		// blends over it.
		final Bitmap bitmap =
			Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint();
		canvas.drawBitmap(src, 0, 0, paint);
		// For a 600x400 image the radius is 400 and a corner lies about 361 pixels from the center
		// (0.9 of the radius), so it falls between the 0.8 and 1.0 stops.
		final int radius = Math.max(src.getWidth(), src.getHeight()) * 2 / 3;
		final Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		final RectF rectf = new RectF(rect);
		// The first two colors are fully transparent, so the center up to 35% of the radius stays
		// untouched; the black darkens to alpha 170*strength at 80% and 240*strength at the edge.
		final int[] _colors = new int[] {
			0, 0,
			Color.argb((int)(170.0f * strength), 0, 0, 0),
			Color.argb((int)(240.0f * strength), 0, 0, 0)
		};
		final float[] stops = new float[]{0.0f, 0.35f, 0.8f, 1.0f};
		// CLAMP keeps the last color beyond the radius, so a wide image's corners get the full
		// edge darkness.
		final RadialGradient gradient = new RadialGradient(
			rect.centerX(), rect.centerY(), radius,
			_colors, stops,
			Shader.TileMode.CLAMP);
		final Paint _paint = new Paint();
		_paint.setShader(gradient);
		_paint.setAntiAlias(true);
		_paint.setDither(true);
		_paint.setAlpha(255);
		canvas.drawRect(rectf, _paint);
		return bitmap;
	}

}
