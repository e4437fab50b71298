package com.valbelix.lib.utils;

/**
 * The part of android.os.AsyncTask's API that BaseTask builds on.
 */
public abstract class InternalAsyncTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private Status mStatus = Status.PENDING;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	public final Status getStatus() {
		return mStatus;
	}
}
