/* Stand-in for ExoPlayer 2 (r2.4 API, not served here): the user agent helper. */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // This stub leaves out the app's version name and the library's version, which ExoPlayer's
        // Util adds.
        return applicationName + " (Android " + Build.VERSION.RELEASE + ")";
    }
}
