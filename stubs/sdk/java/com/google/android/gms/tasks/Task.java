// Stand-in for Play services' Task (com.google.android.gms.tasks), written from the app's
// callers (CloudMessage.initialize, StartActivity.initServices); the real library is not
// available here. Every task is already complete when it is handed out (see Tasks).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A finished result. Listeners are called back on the main looper. */
public final class Task<TResult> {

    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    /** Posts listener.onComplete(this) to the main looper. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
