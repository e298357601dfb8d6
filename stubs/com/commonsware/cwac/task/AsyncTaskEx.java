package com.commonsware.cwac.task;

import android.os.AsyncTask;

/**
 * Stand-in for CWAC's AsyncTaskEx: AsyncTask's contract, handed on to an inner android.os.AsyncTask
 * run on AsyncTask's thread pool, so tasks run side by side as they did in the library.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {
    private final Task task = new Task();

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected final void publishProgress(Progress... values) {
        task.publish(values);
    }

    public final AsyncTaskEx<Params, Progress, Result> execute(Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        return this;
    }

    private class Task extends AsyncTask<Params, Progress, Result> {
        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTaskEx.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            AsyncTaskEx.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTaskEx.this.onPostExecute(result);
        }

        void publish(Progress... values) {
            publishProgress(values);
        }
    }
}
