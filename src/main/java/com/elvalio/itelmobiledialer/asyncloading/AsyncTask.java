/*
 * The calling order is fixed: onPreExecute runs on the caller's thread, doInBackground runs on a
 * worker, and onPostExecute runs on the main looper.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

// Runs doInBackground on an executor and hands its result to onPostExecute on the main thread.
public abstract class AsyncTask {
    /**
     * A cached pool reuses idle threads and creates a new thread whenever all existing ones are
     * busy.
     */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool();

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    public final AsyncTask executeOnExecutor(Executor executor) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        onPreExecute();
        // If doInBackground throws, the post below is skipped and onPostExecute never runs.
        executor.execute(() -> {
            final Object result = doInBackground();
            mainHandler.post(() -> onPostExecute(result));
        });
        return this;
    }
}
