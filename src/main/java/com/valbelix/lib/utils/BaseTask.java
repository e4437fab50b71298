/*
 * Runs a parameterless background method through InternalAsyncTask and reports each run's start
 * and result to an optional TaskListener. Final onPreExecute and onPostExecute call the
 * superclass, then the overridable onPreTask and onPostTask.
 */
package com.valbelix.lib.utils;

public abstract class BaseTask<Result, Progress> extends InternalAsyncTask<Void, Progress, Result>   {

	private TaskListener<Result> mTaskListener;

	protected abstract Result doInBackground();
	
	@Override
	protected Result doInBackground(Void... params) {
		return doInBackground();
	}
	
	protected void onPreTask() {
		if (mTaskListener != null) {
			mTaskListener.onTaskBegin();
		}
	}

	protected void onPostTask(Result result) {
		if (mTaskListener != null) {
			mTaskListener.onTaskEnd(result);
		}
	}

	public void setTaskListener(TaskListener<Result> listener) {
		mTaskListener = listener;
	}

	public interface TaskListener<Result> {
		public void onTaskBegin();

		public void onTaskEnd(Result result);
	}
	
	/**
	 * Compares against RUNNING only, so PENDING and FINISHED tasks report false.
	 */
	public boolean isRunning() {
		return this.getStatus() == InternalAsyncTask.Status.RUNNING;
	}

	@Override
	protected final void onPostExecute(Result result) {
		super.onPostExecute(result);
		onPostTask(result);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		onPreTask();
	}
	
}
