// Stand-in for Google Play services tasks (not rebuilt here): a task that has already finished.
package com.google.android.gms.tasks;

public class Task<TResult> {
    /**
     * The listener runs at once on the caller's thread; Play services tasks run it on the main
     * thread.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
