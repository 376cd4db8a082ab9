/*
 * A lazily created singleton holds an LruCache and a Handler on the main thread. load makes a
 * Request and resize sets its target size. into first records the view's latest key in mTargets
 * and checks the cache. On a miss it starts a thread that decodes and scales the image, then posts
 * the result back to the main thread. The posted step caches the bitmap, but sets it only if the
 * view's key still matches, so a reused view never shows an older load. A failed load leaves the
 * view unchanged.
 */
package soldelix.apiclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.pelrolix.util.CLog;

/**
 * Loads images into ImageViews: load(path).into(view), with an optional resize(w, h) between.
 * The path is a URL (http, https or file) or a plain file path. Decoding runs on its own worker
 * thread and the bitmap is set on the main thread. Decoded bitmaps are kept in a small memory
 * cache, keyed by path and size, so a path shown again is set at once.
 */
public class MkCache {

    private static final String TAG = "MkCache";

    /**
     * Timeouts in milliseconds, for connecting to a URL and for reading from it.
     */
    private final int conn_Time = 10000;
    private final int read_Time = 10000;

    private static MkCache mInstance = null;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final Handler mHandler;

    /**
     * The last key asked for each view. A list row can be reused for another item before an
     * earlier load ends; only the bitmap of the last key asked is set.
     */
    private final Map<ImageView, String> mTargets =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private MkCache() {
        // An eighth of the heap, counted in kilobytes
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in kilobytes to match the capacity, so a 100x100 ARGB_8888 bitmap (40000
                // bytes) counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
        // Bound to the main looper, so whatever is posted runs on the UI thread, where views may
        // be touched.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * One loader for the whole app; context is not kept.
     */
    public static synchronized MkCache getMkCahceInstance(Context context) {
        // synchronized makes sure only one instance is created, even with concurrent first calls.
        if (mInstance == null) {
            mInstance = new MkCache();
        }
        return mInstance;
    }

    public Request load(String path) {
        return new Request(path);
    }

    public class Request {
        private final String mPath;
        /**
         * 0 means no resizing; scaling happens only when both width and height are positive.
         */
        private int mWidth = 0;
        private int mHeight = 0;

        Request(String path) {
            mPath = path;
        }

        /**
         * Scales the bitmap to exactly width x height pixels before it is set.
         */
        public Request resize(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        /**
         * With no path, the view is left as it is.
         */
        public void into(final ImageView view) {
            if (mPath == null || mPath.equals("")) {
                CLog.d(TAG, "into() no image path");
                // Dropping the view's key also stops any load still pending for it from being set
                // later, because that load's key no longer equals the view's entry.
                mTargets.remove(view);
                return;
            }

            // The size is part of the key, so "a.jpg#0x0" and "a.jpg#100x100" are cached
            // separately.
            final String key = mPath + "#" + mWidth + "x" + mHeight;
            // Recorded before the cache check, so a cache hit also overrides a load that is still
            // pending for this view.
            mTargets.put(view, key);

            Bitmap cached = mMemoryCache.get(key);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }

            final String path = mPath;
            final int width = mWidth;
            final int height = mHeight;
            // Each cache miss starts its own thread, and two requests for the same key each decode
            // it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = decode(path);
                    if (bitmap != null && width > 0 && height > 0) {
                        // Scales to exactly width x height, ignoring the aspect ratio.
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }

                    final Bitmap result = bitmap;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed decode neither caches anything nor touches the view.
                            if (result == null) {
                                return;
                            }
                            // Cached even when the view has moved on to another key, so the next
                            // request for this key is a hit.
                            mMemoryCache.put(key, result);
                            if (key.equals(mTargets.get(view))) {
                                view.setImageBitmap(result);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private Bitmap decode(String path) {
        // Any path without "://" is read as a local file.
        if (!path.contains("://")) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                CLog.d(TAG, "decode failed : " + path);
            }
            return bitmap;
        }

        InputStream in = null;
        try {
            // URLConnection handles http, https and file URLs alike.
            URLConnection conn = new URL(path).openConnection();
            conn.setConnectTimeout(conn_Time);
            conn.setReadTimeout(read_Time);
            in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                CLog.d(TAG, "decode failed : " + path);
            }
            return bitmap;
        } catch (Exception e) {
            CLog.d(TAG, "load failed : " + path + " : " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
