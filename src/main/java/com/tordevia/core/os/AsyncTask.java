package com.tordevia.core.os;

/**
 * The platform AsyncTask: doInBackground on a worker, the other hooks on the UI thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
