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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 이미지 관련 클래스: a memory cache of loaded bitmaps, resizing, a circle crop, and freeing the
 * bitmap a view shows.
 */
public class AImg {

	private final static String TAG = "AImg";

	/** Part of the app's memory class that the cache may hold (1/8). */
	private final static int CACHE_DIVIDER = 8;

	/** 메모리 캐시; made on the first save, sized in bytes. */
	private static LruCache<String, Bitmap> memoryCache;

	/**
	 * Bitmaps that this class made (resized or circled). recycleImg recycles only these, so a
	 * bitmap shared through the resources or held by the cache is never recycled under another
	 * view.
	 */
	private static final Set<Bitmap> madeBitmaps = Collections.newSetFromMap(new WeakHashMap<Bitmap, Boolean>());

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
	 * Takes the image off the view (an ImageView's drawable, otherwise a bitmap background) and
	 * recycles its bitmap when this class made it and the memory cache does not hold it.
	 */
	public static void recycleImg(View view) {
		if (view == null) return;

		Drawable drawable;
		if (view instanceof ImageView) {
			drawable = ((ImageView) view).getDrawable();
			((ImageView) view).setImageDrawable(null);
		} else {
			drawable = view.getBackground();
			if (!(drawable instanceof BitmapDrawable)) return;
			view.setBackground(null);
		}

		if (!(drawable instanceof BitmapDrawable)) return;

		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		if (bitmap == null || bitmap.isRecycled() || isInMemoryCache(bitmap)) return;

		synchronized (madeBitmaps) {
			if (!madeBitmaps.remove(bitmap)) return;
		}
		ALog.p(TAG, "recycleImg " + bitmap.getWidth() + "x" + bitmap.getHeight());
		bitmap.recycle();
	}

	/**
	 * The cached bitmap for the key, or null when none is cached (or it was recycled meanwhile).
	 */
	public static Bitmap getBitmapFromMemoryCache(String key) {
		LruCache<String, Bitmap> cache = getCache();
		if (cache == null || key == null) return null;

		Bitmap bitmap = cache.get(key);
		if (bitmap != null && bitmap.isRecycled()) {
			cache.remove(key);
			return null;
		}
		return bitmap;
	}

	/**
	 * Keeps the bitmap under the key; a key already cached keeps its first bitmap. The cache is
	 * made on the first call, holding up to an eighth of the app's memory class.
	 */
	public static void saveBitmapToMemoryCache(Context context, String key, Bitmap bitmap) {
		if (key == null || bitmap == null) return;

		LruCache<String, Bitmap> cache = getCache(context);
		if (cache.get(key) == null) {
			cache.put(key, bitmap);
		}
	}

	/**
	 * A square copy of the bitmap's centre, cut to a circle (outside the circle transparent). The
	 * side is the shorter side of the bitmap.
	 */
	public static Bitmap getCircleBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// only the part of the bitmap inside the circle drawn above is kept
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);

		remember(output);
		return output;
	}

	/**
	 * The bitmap scaled by the rate (each side at least 1 px). The same bitmap comes back when the
	 * size does not change; otherwise the source is recycled when isRecycle is true.
	 */
	public static Bitmap rsBitmapByRate(Bitmap bitmap, float rate, boolean isRecycle) {
		int width = Math.max(1, Math.round(bitmap.getWidth() * rate));
		int height = Math.max(1, Math.round(bitmap.getHeight() * rate));

		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap;
		}

		Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
		if (isRecycle && resized != bitmap) {
			forget(bitmap);
			bitmap.recycle();
		}
		remember(resized);
		return resized;
	}

	/**
	 * Fits the bitmap into the activity's screen: a larger one is scaled down keeping its ratio, a
	 * smaller one comes back as it is.
	 */
	public static Bitmap rsBitmap(Activity activity, Bitmap bitmap, boolean isRecycle) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		float rate = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) dm.heightPixels / bitmap.getHeight());
		if (rate >= 1f) {
			return bitmap;
		}
		return rsBitmapByRate(bitmap, rate, isRecycle);
	}

	/**
	 * Size of the view: its laid-out size, else its measured size, else a fixed size from its
	 * layout params; a side still unknown (wrap or match before layout) is 0.
	 */
	public static RectSize getViewSize(View view) {
		int width = view.getWidth();
		int height = view.getHeight();

		if (width <= 0) width = view.getMeasuredWidth();
		if (height <= 0) height = view.getMeasuredHeight();

		LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			if (width <= 0 && lp.width > 0) width = lp.width;
			if (height <= 0 && lp.height > 0) height = lp.height;
		}

		return new RectSize(Math.max(0, width), Math.max(0, height));
	}

	private static synchronized LruCache<String, Bitmap> getCache() {
		return memoryCache;
	}

	private static synchronized LruCache<String, Bitmap> getCache(Context context) {
		if (memoryCache == null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			int cacheSize = am.getMemoryClass() * 1024 * 1024 / CACHE_DIVIDER;
			ALog.p(TAG, "memory cache size : " + cacheSize);
			memoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount();
				}
			};
		}
		return memoryCache;
	}

	private static boolean isInMemoryCache(Bitmap bitmap) {
		LruCache<String, Bitmap> cache = getCache();
		return cache != null && cache.snapshot().containsValue(bitmap);
	}

	private static void remember(Bitmap bitmap) {
		synchronized (madeBitmaps) {
			madeBitmaps.add(bitmap);
		}
	}

	private static void forget(Bitmap bitmap) {
		synchronized (madeBitmaps) {
			madeBitmaps.remove(bitmap);
		}
	}
}
