/*
 * Holds two fixed kernels and a Runnable that applies a kernel to one rectangle of a packed ARGB
 * image. A Worker reads only src and writes only its own region of dst. Several workers over
 * regions that do not overlap can therefore fill one output together. The kernel sum decides
 * normalisation: blur divides by its sum, and emboss keeps a zero sum and adds the 128 offset
 * instead.
 */
package app.drawing;

/**
 * Convolution kernels for the filter screen and the worker that applies one to a region.
 */
public final class ConvolutionFilter {

	/** Gaussian blur, 5 x 5 (sum 256). */
	public static final double[][] blurKernel = {
			{1, 4, 6, 4, 1},
			{4, 16, 24, 16, 4},
			{6, 24, 36, 24, 6},
			{4, 16, 24, 16, 4},
			{1, 4, 6, 4, 1}
	};

	/** Emboss (sum 0: the result is offset by 128, flat areas become grey). */
	public static final double[][] embossKernel = {
			{-1, -1, 0},
			{-1, 0, 1},
			{0, 1, 1}
	};

	/**
	 * Only the static kernels and Worker are used; no instance is made.
	 */
	private ConvolutionFilter() {
	}

	/**
	 * Convolves the RGB channels of src (width x height, ARGB ints) inside the region x0, y0,
	 * regionWidth x regionHeight into dst. Pixels beyond the image edge repeat the edge pixel. Each
	 * sum is divided by the kernel sum, or offset by 128 when the sum is 0, and clamped to 0-255;
	 * the alpha of the source pixel is kept.
	 */
	public static final class Worker implements Runnable {
		public final int[] src;
		public final int[] dst;
		public final int width;
		public final int height;
		public final double[][] kernel;
		public final int x0;
		public final int y0;
		public final int regionWidth;
		public final int regionHeight;

		public Worker(int[] src, int[] dst, int width, int height, double[][] kernel,
				int x0, int y0, int regionWidth, int regionHeight) {
			this.src = src;
			this.dst = dst;
			this.width = width;
			this.height = height;
			this.kernel = kernel;
			this.x0 = x0;
			this.y0 = y0;
			this.regionWidth = regionWidth;
			this.regionHeight = regionHeight;
		}

		@Override
		public void run() {
			int rows = kernel.length;
			int columns = kernel[0].length;
			// The centre is rows / 2 and columns / 2, so odd-sized kernels line up on the target
			// pixel. A 5 x 5 kernel reaches 2 pixels in each direction.
			int centerY = rows / 2;
			int centerX = columns / 2;
			double sum = 0;
			for (double[] row : kernel) {
				for (double value : row) {
					sum += value;
				}
			}
			// Blur: sum 256, so the offset is 0 and the divisor 256. Emboss: sum 0, so the offset
			// is 128 and the divisor 1, which avoids dividing by zero.
			double offset = sum == 0 ? 128 : 0;
			double divisor = sum == 0 ? 1 : sum;
			for (int y = y0; y < y0 + regionHeight; y++) {
				for (int x = x0; x < x0 + regionWidth; x++) {
					double r = 0, g = 0, b = 0;
					for (int ky = 0; ky < rows; ky++) {
						// Clamping the coordinate repeats edge pixels. At y 0 with a 5-row kernel,
						// rows -2 and -1 both read row 0.
						int sy = Math.min(height - 1, Math.max(0, y + ky - centerY));
						for (int kx = 0; kx < columns; kx++) {
							int sx = Math.min(width - 1, Math.max(0, x + kx - centerX));
							int pixel = src[sy * width + sx];
							double k = kernel[ky][kx];
							r += ((pixel >> 16) & 0xff) * k;
							g += ((pixel >> 8) & 0xff) * k;
							b += (pixel & 0xff) * k;
						}
					}
					// Indexes by the full image width, not the region width, so dst has the same
					// layout as src.
					dst[y * width + x] = (src[y * width + x] & 0xff000000)
							| (clamp(r / divisor + offset) << 16)
							| (clamp(g / divisor + offset) << 8)
							| clamp(b / divisor + offset);
				}
			}
		}

		private static int clamp(double value) {
			// Rounds before clamping. An emboss sum of -200 gives -72, which becomes 0; 300
			// becomes 255.
			return (int) Math.max(0, Math.min(255, Math.round(value)));
		}
	}
}
