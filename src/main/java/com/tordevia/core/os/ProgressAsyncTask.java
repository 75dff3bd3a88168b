/*
 * Builds a non-cancelable ProgressDialog at construction, shows it in onPreExecute and dismisses
 * it when the task finishes or is cancelled. Subclasses overriding these hooks must call super to
 * keep the dialog in step.
 */
package com.tordevia.core.os;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * An AsyncTask that shows a modal progress dialog while it runs.
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private final ProgressDialog mDialog;

	public ProgressAsyncTask(Context context, String title, String message) {
		mDialog = new ProgressDialog(context);
		mDialog.setTitle(title);
		mDialog.setMessage(message);
		mDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mDialog.show();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		dismiss();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismiss();
	}

	public void dismiss() {
		// Checked so a second call, or one after the dialog already closed, does nothing.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
