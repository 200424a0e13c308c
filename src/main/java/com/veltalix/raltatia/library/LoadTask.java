package com.veltalix.raltatia.library;

import android.os.AsyncTask;

/**
 * A load that runs off the main thread and hands its result to the main thread, unless it was
 * cancelled first. execute returns the task itself, so callers keep it to cancel it later.
 */
public abstract class LoadTask<Result> {

    private final AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
        @Override
        protected Result doInBackground(Void... params) {
            return load();
        }

        @Override
        protected void onPostExecute(Result result) {
            loaded(result);
        }
    };

    protected abstract Result load();

    protected abstract void loaded(Result result);

    public LoadTask execute(Void... params) {
        task.execute(params);
        return this;
    }

    public void cancel() {
        task.cancel(true);
    }
}
