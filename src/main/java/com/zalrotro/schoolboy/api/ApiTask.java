/*
 * Runs one blocking server call on an AsyncTask worker and hands the outcome back to an activity
 * on the main thread. A subclass supplies the call in the no-argument doInBackground. The
 * framework version wraps either the value or any exception in a Result, and onPostExecute routes
 * that Result to onSuccess or onException. It does so only while the activity is still reachable
 * and resumed.
 */
package com.zalrotro.schoolboy.api;

import android.os.AsyncTask;

import com.zalrotro.schoolboy.App;
import com.zalrotro.schoolboy.R;
import com.zalrotro.schoolboy.api.exceptions.NetworkException;
import com.zalrotro.schoolboy.ui.ActivityState;

import java.lang.ref.WeakReference;

public abstract class ApiTask<T, A extends ActivityState> extends AsyncTask<Void, Void, ApiTask.Result<T>> {
    /**
     * Held weakly so a running task does not keep a closed activity alive; if the activity has
     * been collected, the result is dropped.
     */
    protected WeakReference<A> mActivityWeakReference;
    protected App mApp = App.getInstance();

    protected ApiTask(final A activity) {
        mActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    protected Result<T> doInBackground(final Void... params) {
        Result<T> result = new Result<>();

        try {
            result.setResult(doInBackground());
        } catch (Exception e) {
            // Any failure, whatever its type, reaches onException as a NetworkException with the
            // connection-error text and the original exception as its cause.
            result.setException(new NetworkException(mApp.getString(R.string.task_error_connection), e));
        }

        return result;
    }

    public abstract T doInBackground() throws Exception;

    public void onException(final Exception e, final A activity) {
    }

    @Override
    protected void onPostExecute(final Result<T> result) {
        A activity = mActivityWeakReference.get();
        // A result that arrives after the activity paused or was collected is discarded, not
        // queued for later.
        if (activity != null && activity.isResumedActivity()) {
            if (result.getException() != null) {
                onException(result.getException(), activity);
            } else {
                onSuccess(result.getResult(), activity);
            }
        }
    }

    public void onSuccess(final T res, final A activity) {

    }

    public static class Result<T> {
        private T result;
        private Exception exception;

        public Exception getException() {
            return exception;
        }

        public T getResult() {
            return result;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public void setResult(T result) {
            this.result = result;
        }
    }
}
