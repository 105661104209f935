// Stand-in for SafeDK's instrumentation Logger (com.safedk.android.utils), written from the app's
// callers (AppDT.onCreate, app.util.startActivityWithSafeDkLog, BrowserActivity), which pass one
// string. SafeDK is not in the build: the lines go to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String... messages) {
        Log.d("SafeDK", String.join(" ", messages));
    }
}
