// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (com.google.firebase.crashlytics),
// written from the app's callers (app.util.logException, UnityInterstitialManager,
// DetailsActivity). There is no report server here: reports go to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /** A non-fatal report: written to the log with its stack trace. */
    public void recordException(Throwable throwable) {
        Log.w(TAG, "recordException", throwable);
    }

    /** Whether reports are collected: only logged here, as nothing is sent. */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Log.i(TAG, "collection enabled: " + enabled);
    }

    /** A breadcrumb message: written to the log. */
    public void log(String message) {
        Log.i(TAG, message);
    }
}
