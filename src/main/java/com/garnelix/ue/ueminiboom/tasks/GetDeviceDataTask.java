/*
 * Base for one-shot device reads: a subclass supplies backgroundWork, which runs on the worker
 * thread and is retried after each failure while the error listener answers yes. A failure may
 * block the worker on a message dialog until it is dismissed, then on the listener's answer, which
 * the UI thread hands back through IterationRunnable's lock. onPostExecute dismisses the progress
 * dialog, passes the result on only after success, and unregisters the task from the activity it
 * joined when it was built.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.activities.BaseActivity;

public abstract class GetDeviceDataTask<ResultType> extends AsyncTask<Void, ResultType, ResultType> {
	protected OnGetDataListener<ResultType> mListener;
	protected boolean mEnableProgressDialog = false;
	protected boolean mEnableErrorDialog = false;
	/**
	 * Set by doInBackground. A successful read that returns null still counts as success, while a
	 * failure the listener declines to retry clears it.
	 */
	protected boolean mDidSuccess = false;
	protected OnErrorListener mIterationListener;
	protected final BaseActivity mHostActivity;

	public GetDeviceDataTask() {
		// The current activity must be a BaseActivity or null; any other activity type makes this
		// cast throw.
		mHostActivity = (BaseActivity) App.getInstance().getCurrentActivity();
		if (mHostActivity != null) {
			mHostActivity.registerTask(this);
		}
	}

	public GetDeviceDataTask(OnGetDataListener<ResultType> resultListener, OnErrorListener iterationFailListener) {
		this();
		mListener = resultListener;
		mIterationListener = iterationFailListener;
	}

	@Override
	protected void onPreExecute() {
		if (mEnableProgressDialog) {
			App.getInstance().showProgressDialog();
		}
		super.onPreExecute();
	}

	@Override
	protected ResultType doInBackground(Void... params) {
		ResultType result = null;
		if (isCancelled()) {
			cancel(true);
		} else {
			try {
				result = backgroundWork();
				mDidSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				// Once the task is cancelled, a failure skips the dialog and the listener and
				// returns at once.
				if (isCancelled()) {
					cancel(true);
					return null;
				}
				if (mEnableErrorDialog) {
					showAndWaitErrorDialog(e.getMessage());
				}
				// Retry recursively while the iteration listener asks for it
				if (shouldRepeat(e)) {
					// Example: the first attempt throws, the listener answers true and the second
					// attempt succeeds, so both this result and mDidSuccess come from the nested
					// call.
					result = doInBackground(params);
				} else {
					mDidSuccess = false;
				}
			}
			if (isCancelled()) {
				cancel(true);
				result = null;
			}
		}
		return result;
	}

	protected abstract ResultType backgroundWork() throws Exception;

	@Override
	protected void onPostExecute(ResultType result) {
		if (mEnableProgressDialog) {
			App.getInstance().dismissProgressDialog();
		}
		// After a declined retry mDidSuccess is false, so the listener is skipped, but the dialog
		// is still dismissed and the task still unregistered.
		if (mListener != null && mDidSuccess) {
			mListener.OnGotData(result);
		}
		if (mHostActivity != null) {
			mHostActivity.unregisterTask(this);
		}
		super.onPostExecute(result);
	}
	
	protected class IterationRunnable implements Runnable {
		public final Object iterationLocker = new Object();
		public Boolean willContinue;
		public Exception error = null;
		
		public IterationRunnable(Exception error) {
			this.error = error;
		}
		
		@Override
		public void run() {
			willContinue = mIterationListener.iterationFailed(GetDeviceDataTask.this, error);
			synchronized (iterationLocker) {
				iterationLocker.notifyAll();
			}
		}
	}
	
	protected boolean shouldRepeat(Exception error) {
		Activity activity = App.getInstance().getCurrentActivity();
		boolean willRepeat = false;
		// Without a listener or a current activity there is no one to ask, so the failure is
		// final.
		if (mIterationListener != null && activity != null) {
			IterationRunnable iterationRunnable = new IterationRunnable(error);
			// This blocks until the UI thread answers, so calling it on the UI thread would
			// deadlock; doInBackground calls it from the worker.
			activity.runOnUiThread(iterationRunnable);
			synchronized (iterationRunnable.iterationLocker) {
				// Checked under the lock so an answer given before the wait is not missed, and
				// again after an interrupt or a spurious wakeup.
				while (iterationRunnable.willContinue == null) {
					try {
						iterationRunnable.iterationLocker.wait();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			return iterationRunnable.willContinue;
		}
		return willRepeat;
	}

	protected void showAndWaitErrorDialog(String message) {
		final Object locker = new Object();
		App.getInstance().showMessageDialog(message, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				synchronized (locker) {
					locker.notifyAll();
				};
			}
		});
		try {
			synchronized (locker) {
				locker.wait();
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	public boolean getEnableProgressDialog() {
		return mEnableProgressDialog;
	}

	public void setEnableProgressDialog(boolean enableProgressDialog) {
		mEnableProgressDialog = enableProgressDialog;
	}

	public boolean getEnableErrorDialog() {
		return mEnableErrorDialog;
	}

	public void setEnableErrorDialog(boolean enableErrorDialog) {
		mEnableErrorDialog = enableErrorDialog;
	}

}
