/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): the stand-ins'
 * work is done at once, so a Task is made already complete, with its result. Listeners hear of it
 * on the main thread's next turn, as with a real task.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
