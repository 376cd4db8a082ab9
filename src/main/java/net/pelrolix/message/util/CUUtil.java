/*
 * Static helpers that keep no state. To stand a photo upright, the EXIF conversion and rotate work
 * together: the orientation tag becomes degrees, and the bitmap is turned by them. getPath
 * resolves a Uri by branching first on its scheme and then on the document provider's authority,
 * and every provider query goes through getDataColumn. A lookup that fails returns null rather
 * than throwing.
 */
package net.pelrolix.message.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import net.pelrolix.util.CLog;

/**
 * Image helpers of the photo and report missions: the turn that a photo's EXIF orientation asks
 * for, turning a bitmap, and the file path behind a picked image's Uri.
 */
public class CUUtil {

	private static final String TAG = "CUUtil";

	/**
	 * Degrees to turn a photo clockwise for the given ExifInterface.TAG_ORIENTATION value; 0 for
	 * normal, unknown or mirrored values.
	 */
	public static int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	/**
	 * Returns the bitmap turned clockwise by the given degrees. For 0 (or a null bitmap) the same
	 * bitmap comes back. The source is not recycled: callers recycle what they own.
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}

		Matrix m = new Matrix();
		// The turn is about the bitmap's centre. createBitmap then sizes the result to the turned
		// bounds, so 90 or 270 degrees on a 400x300 bitmap gives 300x400.
		m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

		// Passing true asks for filtering, which smooths the pixels that are resampled under the
		// matrix.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * File path of a picked image: a file Uri gives its own path; a document or content Uri is
	 * looked up in its provider's _data column. Returns null when no path can be found (for
	 * example a provider that keeps no file path).
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}

		CLog.d(TAG, "getPath uri is " + uri);

		// A file Uri already carries its path, so it is answered before any document or provider
		// lookup.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();

			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/a.jpg" is a path under the primary external storage
				String[] split = docId.split(":", 2);
				// split[0] always exists. The length check turns "primary" with no colon into
				// null, and any volume other than primary also falls through to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// newer download providers give the path itself as "raw:/storage/..."
				if (docId.startsWith("raw:")) {
					// substring(4) drops the "raw:" prefix, so "raw:/storage/x.pdf" gives
					// "/storage/x.pdf".
					return docId.substring(4);
				}
				try {
					// Any other download id must be a numeric row id. A non-numeric id throws
					// NumberFormatException, which returns null.
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:42" is row 42 of the media store's table for that type
				String[] split = docId.split(":", 2);
				// A document id with no colon has no row id, so nothing can be looked up.
				if (split.length < 2) {
					return null;
				}
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				// The part after the colon is bound as a selection argument, so "image:42" queries
				// the images table with _id=42.
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { split[1] });
			}
			// Documents from any other provider return null.
			return null;
		}

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// A content Uri that is not a document Uri is asked directly for its _data column.
			return getDataColumn(context, uri, null, null);
		}

		return null;
	}

	/**
	 * Value of the _data column of the first row the query finds, or null.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String path = null;
		Cursor cursor = null;
		try {
			// Only the _data column is requested, with no sort order, and only the first row is
			// read.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// getColumnIndex returns -1 when the provider has no _data column, which leaves
				// path null.
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			// Any exception from the query or the cursor is logged and becomes a null result.
			CLog.d(TAG, "getDataColumn failed : " + e);
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
