// Stand-in for Play services' Task (named as the tree calls it): a result or a failure that
// arrives once; listeners added before or after hear it on the main looper.
package com.google.android.gms.b;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class g<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean done;
    private T result;
    private Exception failure;

    /** Completes the task with a result. */
    public void complete(T value) {
        finish(value, null);
    }

    /** Completes the task with a failure. */
    public void fail(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<Runnable> run;
        synchronized (this) {
            // A second complete or fail is ignored here, while Play services'
            // TaskCompletionSource.setResult and setException throw once the task is complete.
            if (done) return;
            done = true;
            result = value;
            failure = e;
            run = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : run) main.post(r);
    }

    private void whenDone(Runnable r) {
        synchronized (this) {
            if (!done) {
                waiting.add(r);
                return;
            }
        }
        main.post(r);
    }

    /** The result; throws f when the task failed. */
    public synchronized T d() {
        // For a task that has not finished this returns null, while Play services' getResult
        // throws IllegalStateException.
        if (failure != null) throw new f(failure);
        return result;
    }

    /** On success. */
    public g<T> a(final e<T> listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                if (failure == null) listener.a(result);
            }
        });
        return this;
    }

    /** On failure. */
    public g<T> a(final d listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                if (failure != null) listener.a(failure);
            }
        });
        return this;
    }

    /** On completion. */
    public g<T> a(final c<T> listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                listener.a(g.this);
            }
        });
        return this;
    }
}
