/*
 * Thin static wrappers: d and v pass the tag and message straight to Log.d and Log.v, with no
 * level filtering of their own.
 */
package net.pelrolix.util;

import android.util.Log;

/**
 * The app's log calls: each level writes one line through android.util.Log under the caller's
 * tag.
 */
public class CLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
