package com.lantemex.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Provides calculations with image sizes, scales, etc.
 */
public final class ImageSizeUtils {

	/**
	 * Lower bound in pixels for the side length of the maximal bitmap size.
	 */
	private static final int defaultMaxDimension = 2048;

	/**
	 * Square size limit used by every calculation here; it is set once, when the class loads.
	 */
	private static ImageSize maxBitmapSize;
	static {
		int[] maxSize = new int[1];
		// Query OpenGL's texture limit, then raise it to at least 2048. A zero or small reported
		// value still gives a 2048 by 2048 bound.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
		int maxWidth = maxSize[0];
		maxWidth = Math.max(maxWidth, defaultMaxDimension);
		maxBitmapSize = new ImageSize(maxWidth, maxWidth);
	}

	private ImageSizeUtils() {
	}

	/**
	 * Computes minimal sample size for downscaling image so result image size
	 * won't exceed max acceptable OpenGL texture size.
	 * 
	 * @param srcSize
	 *            Original image size
	 * @return Minimal sample size
	 */

	public static int computeMinSampleSize(ImageSize srcSize) {
		int width = srcSize.getWidth();
		int height = srcSize.getHeight();
		int tagWidth = maxBitmapSize.getWidth();
		int tagHeight = maxBitmapSize.getHeight();

		// Each side is ceiling-divided by the limit and the larger factor wins. Example: 5000x3000
		// against 2048 gives ceil(2.44)=3 and ceil(1.46)=2, so the result is 3.
		int widthScale = (int) Math.ceil((float) width / tagWidth);
		int heightScale = (int) Math.ceil((float) height / tagHeight);

		return Math.max(widthScale, heightScale);

	}

	/**
	 * Computes sample size for downscaling image size (<b>srcSize</b>) to
	 * target size (<b>targetSize</b>). The result never lets the image exceed
	 * the max bitmap size.
	 * 
	 * @param srcSize
	 *            Original image size
	 * @param targetSize
	 *            Target (or View) size
	 * @param scaleType
	 *            Scale type
	 * @param powerOf2Scale
	 *            Whether the result sample size should be a power of 2
	 * 
	 * @return Computed sample size
	 */
	public static int computeImageSampleSize(ImageSize srcSize,
			ImageSize targetSize, ViewScaleType scaleType,
			boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		int scale = 1;
		// Scale types other than the two below leave scale at 1. In the non-power-of-2 branches
		// both target sides must be nonzero, or the integer division throws ArithmeticException.
		switch (scaleType) {
		case FIT_INSIDE:
			if (powerOf2Scale) {
				final int halfWidth = srcWidth / 2;
				final int halfHeight = srcHeight / 2;
				// Doubles while either half side is still above its target. Example: 1000x800 into
				// 300x300 gives halves 500x400, which go to 2 and then stop at 250x200.
				while ((halfWidth / scale) > targetWidth
						|| (halfHeight / scale) > targetHeight) {
					scale *= 2;
				}
			} else {
				scale = Math.max(srcWidth / targetWidth, srcHeight
						/ targetHeight); // max
			}
			break;
		case CROP:
			if (powerOf2Scale) {
				final int halfWidth = srcWidth / 2;
				final int halfHeight = srcHeight / 2;
				// Stops as soon as either half side fits, so CROP reduces less than FIT_INSIDE and
				// the image can still cover the target.
				while ((halfWidth / scale) > targetWidth
						&& (halfHeight / scale) > targetHeight) {
					scale *= 2;
				}
			} else {
				scale = Math.min(srcWidth / targetWidth, srcHeight
						/ targetHeight); // min
			}
			break;
		default:
			break;
		}

		// Integer division gives 0 when the source is smaller than the target (for example
		// 200/300), and a sample size of 0 is not allowed.
		if (scale < 1) {
			scale = 1;
		}
		// Runs after the view-based scale so the decoded image never exceeds maxBitmapSize.
		scale = computeInSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);

		return scale;
	}

	// Raises the sample size until the decoded image fits the max bitmap size
	private static int computeInSampleSize(int width, int height,
			int initialSize, boolean powerOf2Scale) {
		int sample = initialSize;
		int maxWidth = maxBitmapSize.getWidth();
		int maxHeight = maxBitmapSize.getHeight();

		// Example: width 9000 against a 2048 limit, starting at 1. Stepping by one stops at 5
		// (1800 wide); doubling stops at 8 (1125 wide).
		while ((width / sample > maxWidth) || (height / sample > maxHeight)) {
			if (powerOf2Scale) {
				sample *= 2;
			} else {
				sample++;
			}
		}

		return sample;
	}

	/**
	 * Computes scale of image <b>relatively</b> to target
	 * (<b>targetSize</b>). Computed value indicates whether image requires to
	 * shrink (scale < 1) or to enlarge (scale > 1) or remain untouched (scale =
	 * 1) to fill target size.
	 * 
	 * @param srcSize
	 *            Original image size
	 * @param targetSize
	 *            Target (or View) size
	 * @param scaleType
	 *            Scale type
	 * @param powerOf2Scale
	 *            Whether the result sample size should be a power of 2
	 * @return Computed scale
	 */
	public static float computeScaleRatio(ImageSize srcSize,
			ImageSize targetSize, ViewScaleType scaleType,
			boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();
		final float widthScaleRatio = (float) srcWidth / targetWidth;
		final float heightScaleRatio = (float) srcHeight / targetHeight;
		int destWidth;
		int destHeight;

		// && binds tighter than ||. FIT_INSIDE fits the relatively wider side to the target width,
		// CROP the relatively narrower one, and every other case fits the height. Example:
		// 1000x500 into 200x200 with FIT_INSIDE gives 200x100 and a scale of 0.2.
		if (scaleType == ViewScaleType.FIT_INSIDE
				&& widthScaleRatio >= heightScaleRatio || scaleType == ViewScaleType.CROP
				&& widthScaleRatio < heightScaleRatio) {
			destWidth = targetWidth;
			destHeight = (int) (srcHeight / widthScaleRatio);
		} else {
			destWidth = (int) (srcWidth / heightScaleRatio);
			destHeight = targetHeight;
		}

		float scale = 1;
		// Without power-of-2 the ratio is capped at 1, so images are never enlarged. With
		// power-of-2 a destination wider than the source gives a ratio above 1.
		if (!powerOf2Scale) {
			if (destWidth >= srcWidth || destHeight >= srcHeight) {
				scale = 1;
			} else {
				scale = (float) destWidth / srcWidth;
			}
		} else {
			if ((destWidth == srcWidth) || destHeight == srcHeight) {
				scale = 1;
			} else {
				scale = (float) destWidth / srcWidth;
			}
		}
		return scale;
	}

	/**
	 * 如果size中的值小于等于0则设置为mainSize中对应的值
	 */
	public static ImageSize resolveTargetSize(ImageAware size,
			ImageSize mainSize) {
		int width = size.getWidth();
		// Each side falls back on its own, so the result can take one side from each argument.
		if (width <= 0) {
			width = mainSize.getWidth();
		}
		int height = size.getHeight();
		if (height <= 0) {
			height = mainSize.getHeight();
		}
		return new ImageSize(width, height);
	}

}
