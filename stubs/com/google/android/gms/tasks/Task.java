// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks): an already completed task
// (made with forResult / forException) whose listeners run on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    protected Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        if (exception == null) {
            throw new NullPointerException("exception");
        }
        return new Task<>(null, exception);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The result; a failed task throws a RuntimeException wrapping its exception. */
    public TResult getResult() {
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The result; a failure of the given type is thrown as is, any other one wrapped. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null && exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        if (exception != null) {
            post(() -> listener.onFailure(exception));
        }
        return this;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
