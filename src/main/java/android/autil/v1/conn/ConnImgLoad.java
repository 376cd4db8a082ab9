/*
 * Loads a Bitmap from a URL on a background thread and hands it to a CallBack on the thread of a
 * Handler. The static loadImg and loadCircledImg methods first call AImg.recycleImg on the target
 * view, stop if the URL is empty, and otherwise build and start the thread. run() posts the
 * progress dialog, then either takes the bitmap from the AImg memory cache or downloads and
 * decodes it, optionally circle-cropping it and saving it to the cache. Finally it posts back to
 * dismiss the dialog, resize the bitmap against the target view's layout params and invoke the
 * callback.
 */
package android.autil.v1.conn;

import android.app.Activity;
import android.app.ProgressDialog;
import android.autil.v1.AImg;
import android.autil.v1.ALog;
import android.autil.v1.AString;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ConnImgLoad extends Thread 
{
	private final static String TAG = "conn";

	public static final String EDIT_TYPE_CIRCLE = "circle_";

	/**
	 * URLConnection timeouts are in milliseconds, so both are ten seconds.
	 */
	private final int conn_Time = 10000;					// 연결 Time Limit
	private final int read_Time = 10000;					// 읽기 Time Limit

	private Context context;
	private ProgressDialog pDialog;
	private String strUrl;
	private Handler handler;
	private boolean isShowDialog;
	private boolean isUseCash;
	private View targetView;										// Bitmap으로 사진을 세팅하려고 하는 View
	/**
	 * The prefix becomes part of the cache key, so a circled image and a plain image from the same
	 * URL are cached separately.
	 */
	private String prefix = "";
	/**
	 * Written on the worker thread before the final post, then read and replaced on the handler's
	 * thread by rsBitmap and passed to the callback.
	 */
	private Bitmap resultBitmap;

	private CallBack result;
	private boolean isLoadFromCash = false;

	public static void loadImg(Context context, String strUrl, boolean isShowDialog, View targetView, CallBack result) {
		// This overload always enables the memory cache.
		loadImg(context, strUrl, isShowDialog, true, targetView, result);
	}

	public static void loadImg(Context context, String strUrl, boolean isShowDialog, boolean isUseCash, View targetView, CallBack result) {
		// AImg.recycleImg runs on the view even when the URL turns out empty and nothing is
		// loaded; in that case the callback is never called.
		AImg.recycleImg(targetView);
		if (AString.isEmpty(strUrl)) {
			ALog.p(context, TAG, "~~~~~~~~~~~~~~~~~~~~ UrlConnThreadForImg strUrl == null ~~~~~~~~~~~~~~~~~~~~");
			return;
		}
		new ConnImgLoad(context, strUrl, null, isShowDialog, isUseCash, targetView, result).start();
	}

	public static void loadCircledImg(Context context, String strUrl, boolean isShowDialog, String prefix, boolean isUseCash, View targetView, CallBack result) {
		AImg.recycleImg(targetView);
		if (AString.isEmpty(strUrl)) {
			ALog.p(context, TAG, "~~~~~~~~~~~~~~~~~~~~ UrlConnThreadForImg strUrl == null ~~~~~~~~~~~~~~~~~~~~");
			return;
		}
		// A circle crop is applied only when prefix equals EDIT_TYPE_CIRCLE; any other prefix only
		// changes the cache key.
		new ConnImgLoad(context, strUrl, null, isShowDialog, prefix, isUseCash, targetView, result).start();
	}

	/**
	 * 생성자
	 * @param Context context
	 * @param String strUrl
	 * @param Handler handler
	 * @param boolean isShowDialog
	 * @param String prefix
	 * @param View targetView
	 */
	public ConnImgLoad(Context context, String strUrl, Handler handler, boolean isShowDialog, String prefix, boolean isUseCash, View targetView, CallBack result) {
		ALog.p(context, TAG, "~~~~~~~~~~~~~~~~~~~~ UrlConnThreadForImg ~~~~~~~~~~~~~~~~~~~~");
		this.context = context;
		this.strUrl = strUrl;
		this.prefix = prefix;
		this.handler = handler;
		// new Handler() binds to the Looper of the constructing thread, so the constructor must
		// run on a thread with a Looper. The dialog, the view resizing and the callback all run on
		// that thread.
		if (handler == null) {
			this.handler = new Handler();
		}
		this.isShowDialog = isShowDialog;
		this.isUseCash = isUseCash;
		this.targetView = targetView;
		this.result = result;
	}

	/**
	 * 생성자
	 * @param Context context
	 * @param String strUrl
	 * @param Handler handler
	 * @param boolean isShowDialog
	 * @param View targetView
	 */
	public ConnImgLoad(Context context, String strUrl, Handler handler, boolean isShowDialog, boolean isUseCash, View targetView, CallBack result) {
		// This constructor leaves prefix as "", so the cache key is the bare URL and no circle
		// crop happens.
		ALog.p(context, TAG, "~~~~~~~~~~~~~~~~~~~~ UrlConnThreadForImg ~~~~~~~~~~~~~~~~~~~~");
		this.context = context;
		this.strUrl = strUrl;
		this.handler = handler;
		if (handler == null) {
			this.handler = new Handler();
		}
		this.isShowDialog = isShowDialog;
		this.isUseCash = isUseCash;
		this.targetView = targetView;
		this.result = result;
	}

	@Override
	public void run() 
	{
		// The dialog is shown through the handler because the worker thread must not touch UI
		// objects.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showDialog();
			}
		});

		// With caching on, a strUrl u and prefix circle_ give the key circle_u. A cache hit skips
		// the network entirely; with caching off, resultBitmap stays null here and the image is
		// downloaded.
		if (isUseCash && (resultBitmap = AImg.getBitmapFromMemoryCache(AString.isEmpty(prefix) ? strUrl : prefix + strUrl)) != null) {
			isLoadFromCash = true; 
		} else {
			URL url;
			BufferedInputStream bi = null;
			int nByte;
			try 
			{
				url = new URL(strUrl);
				ALog.p(context, TAG, "url : " + strUrl);

				URLConnection urlConn = url.openConnection();				
				urlConn.setDoInput(true);
				urlConn.setConnectTimeout(conn_Time);
				urlConn.setReadTimeout(read_Time);
				// The HTTP cache is bypassed, so the AImg memory cache is the only cache used.
				urlConn.setUseCaches(false);
				urlConn.connect();

				// getContentLength returns -1 when the length is unknown, which also makes
				// getBtmOpts return no downsampling.
				nByte = urlConn.getContentLength();
				ALog.p(context, TAG, "read nByte : " + nByte);

				// 길이를 모르는 응답(-1)은 기본 버퍼 크기로 읽는다
				bi = nByte > 0 ? new BufferedInputStream(urlConn.getInputStream(), nByte)
						: new BufferedInputStream(urlConn.getInputStream());
				resultBitmap = BitmapFactory.decodeStream(bi, new Rect(0,0,0,0), getBtmOpts(nByte));
				// The circle transform happens only for the EDIT_TYPE_CIRCLE prefix, with or
				// without caching.
				if (resultBitmap != null && "circle_".equals(prefix)) {
					resultBitmap = AImg.getCircleBitmap(resultBitmap);
				}
				// The cached bitmap is the decoded, possibly circled one, before any resize to the
				// view.
				if (isUseCash && resultBitmap != null) {
					if (AString.isEmpty(prefix)) {
						AImg.saveBitmapToMemoryCache(context, strUrl, resultBitmap);	
					} else {
						AImg.saveBitmapToMemoryCache(context, prefix + strUrl, resultBitmap);
					}
				}
			} catch(Exception e) {
				// A failed connect or decode leaves resultBitmap null, but run still continues to
				// the posted callback.
				e.printStackTrace();
			} finally {
				try {
					if (bi != null)
						bi.close();
				} catch (Exception e) {
				}
			}
		}

		// The callback always runs, even after a failure, and then receives a null bitmap;
		// resizing is skipped in that case.
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissDialog();

				if (resultBitmap != null) {
					rsBitmap();
				}

				result.onResult(isLoadFromCash, resultBitmap);
			}
		});
		ALog.p(context, TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	/**
	 * The sample size grows with each full 256,000 bytes: 100,000 bytes gives 0, which
	 * BitmapFactory treats as 1; 600,000 bytes gives 2 * 2 = 4, decoding at a quarter of the width
	 * and height.
	 */
	private BitmapFactory.Options getBtmOpts(int nByte) {
		int ceilSize = 256;	// kb단위
		int incNum = nByte / (ceilSize * 1000);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 2 * incNum;
		return opts;
	}

	/**
	 * Bitmap resize 작업을 수행하는 함수
	 */
	private void rsBitmap() {
		// -1 means both sides are WRAP_CONTENT, 1 only the height, 2 only the width, and 0
		// neither.
		int sdDir = -1;	 // resize 방향을 찾는 flag
		if (targetView.getLayoutParams().width == LayoutParams.WRAP_CONTENT 
				&& targetView.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			sdDir = -1;
		} else if (targetView.getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
			sdDir = 1;
		} else if (targetView.getLayoutParams().width == LayoutParams.WRAP_CONTENT) {
			sdDir = 2;
		} else {
			sdDir = 0;
		}
		ALog.p(context, TAG, "sdDir : " + sdDir + " / targetView.getWidth() : " + targetView.getWidth() +
				" / targetView.getHeight() : " + targetView.getHeight() +
				" / targetView.getLayoutParams().width : " + targetView.getLayoutParams().width +
				" / targetView.getLayoutParams().height : " + targetView.getLayoutParams().height);
		if (sdDir == 0 && (targetView.getWidth() > 0) && (targetView.getHeight() > 0)) { // 가로와 세로가 다 WRAP_CONTENT가 아닐 때
			// Fits the bitmap inside the view: a 200x100 view and a 400x400 bitmap give rates 0.5
			// and 0.25, so 0.25 is used and the result is 100x100.
			float w = (float) targetView.getWidth() / resultBitmap.getWidth();
			float h = (float) targetView.getHeight() / resultBitmap.getHeight();
			float resizeRate = Math.min(w, h);
			resultBitmap = AImg.rsBitmapByRate(resultBitmap, resizeRate, !isUseCash);
		} else if (sdDir == 1 && (targetView.getWidth() > 0)) { // 세로만 WRAP_CONTENT일 때
			// Scales to the view's measured width and rewrites the layout params to the scaled
			// size: a 300-wide view and a 600x400 bitmap give rate 0.5 and params of 300x200.
			float resizeRate = (float) targetView.getWidth() / resultBitmap.getWidth();
			targetView.getLayoutParams().width  = (int) (resultBitmap.getWidth() * resizeRate);
			targetView.getLayoutParams().height  = (int) (resultBitmap.getHeight() * resizeRate);
			resultBitmap = AImg.rsBitmapByRate(resultBitmap, resizeRate, !isUseCash);
		} else if (sdDir == 2 && (targetView.getHeight() > 0)) { // 가로만 WRAP_CONTENT일 때
			float resizeRate = (float) targetView.getHeight() / resultBitmap.getHeight();
			targetView.getLayoutParams().width  = (int) (resultBitmap.getWidth() * resizeRate);
			targetView.getLayoutParams().height = (int) (resultBitmap.getHeight() * resizeRate);
			resultBitmap = AImg.rsBitmapByRate(resultBitmap, resizeRate, !isUseCash);
		} else {
			// Reached when both sides wrap or the needed side has not been measured yet (size 0);
			// the cast requires the context to be an Activity.
			resultBitmap = AImg.rsBitmap((Activity) context, resultBitmap, !isUseCash);
		}
	}

	/**
	 * stream을 Bitmap으로 decode해서 인스턴스 변수에 담아놓는 함수
	 * @param is InputStream
	 * @return float 축소 비율
	 */
	private float decodeToBitmap(InputStream is) {
		float scale = 1.0f;
		if (targetView != null) {
			AImg.RectSize rect = AImg.getViewSize(targetView);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, new Rect(0,0,0,0), opts);
			if (rect.width > 0 || rect.height > 0) {
				scale = Math.max((float) opts.outWidth / rect.width, (float) opts.outHeight / rect.height);	
			}
			int sampleSize = (int) scale;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sampleSize < 1 ? 1 : sampleSize;
			opts.inPurgeable = true;
			resultBitmap = BitmapFactory.decodeStream(is, new Rect(0,0,0,0), opts);
		} else {
			resultBitmap = BitmapFactory.decodeStream(is);
		}
		return scale;
	}

	private void showDialog() {
		if (isShowDialog) {
			// The dialog is created at most once per loader, and any exception while showing it is
			// swallowed so the load goes on.
			if (pDialog == null) {
				try {
					pDialog = ProgressDialog.show(context, null, null, true);
					pDialog.getWindow().setContentView(new ProgressBar(context));
				} catch (Exception e) {
				}
			}
		}
	}

	private void dismissDialog() {
		if (pDialog != null) {
			try {
				pDialog.dismiss();
				// Clearing the reference lets dismissDialog be called again without effect.
				pDialog = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called on the handler's thread; isLoadFromCash is true only when the bitmap came from the
	 * memory cache, and resultBitmap may be null.
	 */
	public interface CallBack {
		public void onResult (boolean isLoadFromCash, Bitmap resultBitmap);
	}
}
