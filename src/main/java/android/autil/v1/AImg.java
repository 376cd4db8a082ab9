/*
 * Keeps loaded bitmaps in one static LRU cache and offers helpers that scale a bitmap, crop it to
 * a circle, measure a view, or detach and recycle the bitmap a view shows. The cache does not
 * exist until the first saveBitmapToMemoryCache call, so until then lookups give null and
 * recycleImg recycles every bitmap it detaches. rsBitmap works out a scale rate from the screen
 * size and hands the scaling to rsBitmapByRate. recycleImg checks the cache before recycling, so a
 * bitmap that can still be handed out from the cache stays usable.
 */
package android.autil.v1;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

/**
 * 이미지 관련 클래스: a memory cache of loaded bitmaps, resizing, a circle crop, and freeing the
 * bitmap a view shows.
 */
public class AImg {

	private final static String TAG = "AImg";

	/** 메모리 캐시, made on the first save: an eighth of the app's memory class, in bytes. */
	private static LruCache<String, Bitmap> memoryCache;

	/** Width and height of a view in pixels; 0 where not known. */
	public static class RectSize {
		public int width;
		public int height;

		public RectSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Takes the bitmap off the view (an ImageView's image, else its background) and recycles it,
	 * unless the memory cache holds it.
	 */
	public static void recycleImg(View view) {
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		// Other drawables, such as colours or vectors, are left on the view untouched.
		if (!(drawable instanceof BitmapDrawable)) return;
		// The view lets go of the drawable before the bitmap is recycled, so it never draws a
		// recycled bitmap.
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else {
			view.setBackground(null);
		}

		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// A bitmap still in the cache can still be returned by getBitmapFromMemoryCache, so it is
		// only detached from this view and not recycled; snapshot copies the entries, so each
		// check walks the whole cache.
		if (memoryCache != null && memoryCache.snapshot().containsValue(bitmap)) return;
		ALog.p(TAG, "recycleImg " + bitmap.getWidth() + "x" + bitmap.getHeight());
		bitmap.recycle();
	}

	/**
	 * The cached bitmap for the key, or null.
	 */
	public static Bitmap getBitmapFromMemoryCache(String key) {
		if (memoryCache == null) return null;
		return memoryCache.get(key);
	}

	public static void saveBitmapToMemoryCache(Context context, String key, Bitmap bitmap) {
		if (memoryCache == null) {
			// The size is in bytes because sizeOf below counts bytes. Example: a memory class of
			// 256 MB gives 256 * 1024 * 1024 / 8 = 33554432 bytes, which is 32 MB.
			int cacheSize = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024 / 8;
			memoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// Counting each bitmap by its byte size makes the cache evict by total bytes,
					// not by the number of entries.
					return bitmap.getByteCount();
				}
			};
		}
		// put replaces any bitmap already under the key. The cache does not override entryRemoved,
		// so bitmaps that are replaced or evicted are never recycled here.
		memoryCache.put(key, bitmap);
	}

	/**
	 * A square copy of the bitmap's centre, its side the shorter side, cut to a circle (outside it
	 * transparent).
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		// Example: a 400x300 bitmap gives a 300x300 output.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque disc fills the output square; its radius is half the side.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// only the part of the bitmap inside the circle drawn above is kept
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The offsets centre the source on the square: for 400x300 they are (300-400)/2 = -50 and
		// 0, so 50 px are cut from each side.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}

	/**
	 * The bitmap scaled by the rate, each side cut to whole pixels as ConnImgLoad sizes the view;
	 * with isRecycle the source is recycled when a new bitmap was made.
	 */
	public static Bitmap rsBitmapByRate(Bitmap bitmap, float rate, boolean isRecycle) {
		// The int casts drop fractions: a 101 px side at rate 0.5 becomes 50. A side that
		// truncates to 0 makes createScaledBitmap throw.
		Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * rate), (int) (bitmap.getHeight() * rate), true);
		// createScaledBitmap can return the same object when the size does not change. Recycling
		// the source then would also recycle the result.
		if (isRecycle && resized != bitmap) {
			bitmap.recycle();
		}
		return resized;
	}

	/**
	 * Fits the bitmap into the activity's screen: a larger one is scaled down keeping its ratio, a
	 * smaller one comes back as it is.
	 */
	public static Bitmap rsBitmap(Activity activity, Bitmap bitmap, boolean isRecycle) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The smaller of the two ratios makes the whole bitmap fit. Example: a 1080x1920 screen
		// and a 2160x1920 bitmap give min(0.5, 1.0) = 0.5, so the result is 1080x960.
		float rate = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) dm.heightPixels / bitmap.getHeight());
		// In this branch isRecycle is ignored and the caller gets the same object back.
		if (rate >= 1f) {
			return bitmap;
		}
		return rsBitmapByRate(bitmap, rate, isRecycle);
	}

	/**
	 * Size of the view: its laid-out size, else a fixed size from its layout params, else 0.
	 */
	public static RectSize getViewSize(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		// Before layout the size is 0. Layout params then give a fixed size, while MATCH_PARENT
		// (-1) and WRAP_CONTENT (-2) are clamped to 0.
		if (width <= 0 && view.getLayoutParams() != null) width = Math.max(0, view.getLayoutParams().width);
		if (height <= 0 && view.getLayoutParams() != null) height = Math.max(0, view.getLayoutParams().height);
		return new RectSize(width, height);
	}
}
