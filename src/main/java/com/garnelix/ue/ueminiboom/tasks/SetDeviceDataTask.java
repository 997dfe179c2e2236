/*
 * Base for device writes: a subclass's backgroundWork runs on the worker thread. After a failure
 * it may show a blocking message dialog, then ask the error listener on the UI thread whether to
 * try again. There is no success flag, so onPostExecute always notifies the finish listener, after
 * dismissing the progress dialog and before unregistering from the host activity. A configurable
 * delay keeps the progress dialog up for a while after the write.
 */
package com.garnelix.ue.ueminiboom.tasks;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.activities.BaseActivity;

public abstract class SetDeviceDataTask extends AsyncTask<Void, Void, Void> {
	protected OnSetDeviceDataListener mListener;
	protected boolean mEnableProgressDialog = false;
	protected boolean mEnableErrorDialog = false;
	protected OnErrorListener mIterationListener;
	/**
	 * Milliseconds the worker sleeps before finishing, only when the progress dialog is enabled
	 * and the value is positive; it is zero by default.
	 */
	protected int mDelayHideProgressDialog;
	protected final BaseActivity mHostActivity;

	public SetDeviceDataTask() {
		// The current activity must be a BaseActivity or null; otherwise this cast throws.
		mHostActivity = (BaseActivity) App.getInstance().getCurrentActivity();
		if (mHostActivity != null) {
			mHostActivity.registerTask(this);
		}
	}

	public SetDeviceDataTask(OnSetDeviceDataListener resultListener, OnErrorListener iterationFailedListener) {
		this();
		mListener = resultListener;
		mIterationListener = iterationFailedListener;
	}
	
	@Override
	protected void onPreExecute() {
		if (mEnableProgressDialog) {
			App.getInstance().showProgressDialog();
		}
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (isCancelled()) {
			cancel(true);
		} else {
			try {
				backgroundWork();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure after cancellation skips both the dialog and the retry prompt.
				if (isCancelled()) {
					cancel(true);
					return null;
				}
				if (mEnableErrorDialog) {
					showAndWaitErrorDialog(e.getMessage());
				}
				// Retry recursively while the iteration listener asks for it
				if (shouldRepeat(e)) {
					// Example: the write throws and the listener answers false. The catch block
					// ends, the delay below still runs, and onPostExecute still calls
					// SetDataFinished.
					doInBackground(params);
				}
			}
			if (isCancelled()) {
				cancel(true);
			} else {
				if (mEnableProgressDialog && mDelayHideProgressDialog > 0) {
					try {
						// Example: after setEnableProgressDialog(true, 500), the worker sleeps
						// about 500 ms, which delays onPostExecute and so the dismissal of the
						// dialog.
						Thread.sleep(mDelayHideProgressDialog);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (isCancelled()) {
					cancel(true);
				}
			}
		}
		return null;
	}

	protected abstract void backgroundWork() throws Exception;

	@Override
	protected void onPostExecute(Void result) {
		if (mEnableProgressDialog) {
			App.getInstance().dismissProgressDialog();
		}
		if (mListener != null) {
			mListener.SetDataFinished();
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
			willContinue = mIterationListener.iterationFailed(SetDeviceDataTask.this, error);
			synchronized (iterationLocker) {
				iterationLocker.notifyAll();
			}
		}
	}

	/**
	 * Returns false without asking when there is no listener or no current activity. Otherwise it
	 * blocks the worker until the UI thread has stored the answer, so it must not be called from
	 * the UI thread.
	 */
	protected boolean shouldRepeat(Exception error) {
		Activity activity = App.getInstance().getCurrentActivity();
		boolean willRepeat = false;
		if (mIterationListener != null && activity != null) {
			IterationRunnable iterationRunnable = new IterationRunnable(error);
			activity.runOnUiThread(iterationRunnable);
			synchronized (iterationRunnable.iterationLocker) {
				while (iterationRunnable.willContinue == null) {
					try {
						iterationRunnable.iterationLocker.wait();
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				willRepeat = iterationRunnable.willContinue;
			}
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

	public void setEnableProgressDialog(boolean enableProgressDialog, int delayHideTime) {
		mEnableProgressDialog = enableProgressDialog;
		mDelayHideProgressDialog = delayHideTime;
	}

	public boolean getEnableErrorDialog() {
		return mEnableErrorDialog;
	}

	public void setEnableErrorDialog(boolean enableErrorDialog) {
		mEnableErrorDialog = enableErrorDialog;
	}
}
