// Stand-in for Play services' OnCompleteListener (com.google.android.gms.tasks), written from the
// app's callers (Kotlin lambdas passed to Task.addOnCompleteListener).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
