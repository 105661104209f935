// Stand-in for Play services' Tasks (com.google.android.gms.tasks): the way the other stand-ins
// (Firebase messaging and installations) make their completed tasks. Written from what those
// stand-ins need; the app itself does not call it.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    /** A task that has already succeeded with value. */
    public static <TResult> Task<TResult> forResult(TResult value) {
        return new Task<>(value);
    }
}
