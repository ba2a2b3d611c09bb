/* Stand-in for Mintegral's log helper (the Mintegral SDK is not served): logs an error. */
package com.mbridge.msdk.foundation.tools;

import android.util.Log;

public final class x {
    public static void b(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
