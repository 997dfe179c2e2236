/*
 * Shows a splash animation while a background task creates the device manager and registers any
 * connected device with App, then moves to HomeActivity. Once the spinner is laid out, the device
 * view scales in; when that ends the spinner appears and exitRunnable is posted to run endSpinner
 * 2.5 s later. If a device is connected, its hardware info sets the device colour and the fade-out
 * plays before leaving; otherwise the activity leaves at once. goToHomeScene passes the device
 * view's position and colour with the move-redrock style.
 */
package com.garnelix.ue.ueminiboom.activities;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garnelix.ue.comm.UEDeviceManager;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.exceptions.UEException;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.devicedata.UEHardwareInfo;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockCommands;
import com.garnelix.ue.ueminiboom.fragments.UERedRockFragment;
import com.garnelix.ue.ueminiboom.interfaces.IAnimationFinishedListener;
import com.garnelix.ue.ueminiboom.tasks.GetDeviceHardwareInfoTask;
import com.garnelix.ue.ueminiboom.tasks.OnErrorListener;
import com.garnelix.ue.ueminiboom.tasks.OnGetDataListener;

public class SplashActivity extends BaseActivity{
	View spinner;
	Handler mSplashHandler;
	UERedRockFragment mRedrockFragment;
	/**
	 * Kept in a field so onPause can remove the pending post made by startSpinner.
	 */
	final Runnable exitRunnable = new Runnable() {
		@Override
		public void run() {
			endSpinner();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		spinner = findViewById(R.id.splash_spinner);
		mRedrockFragment = (UERedRockFragment) getSupportFragmentManager().findFragmentById(R.id.redrock);
		
		// Start task to get connected device
		GetConnectedDeviceTask getConnectedDeviceTask = new GetConnectedDeviceTask();
		// Runs alongside the animations; the device endSpinner checks is the one this task
		// registers through App.
		getConnectedDeviceTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRedrockFragment = (UERedRockFragment) getSupportFragmentManager()
				.findFragmentById(R.id.redrock);
		
		// Animate in
		mSplashHandler = new Handler();
		ViewTreeObserver vto = spinner.getViewTreeObserver();
		ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					spinner.getViewTreeObserver().removeGlobalOnLayoutListener(
							this);
				} else {
					spinner.getViewTreeObserver().removeOnGlobalLayoutListener(
							this);
				}
				playEnterAnimation(0, null);
			}
		};
		vto.addOnGlobalLayoutListener(treeListener);
	}

	@Override
	protected void onPause() {
		// Stops endSpinner from running while the activity is paused.
		mSplashHandler.removeCallbacks(exitRunnable);
		super.onPause();
	}

	/*
	 * Animation Methods
	 */

	@Override
	public void playEnterAnimation(int enterDirection, IAnimationFinishedListener listener) {
		Animation stretch = AnimationUtils.loadAnimation(this, R.anim.scale_in);
		stretch.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				startSpinner();
			}
		});
		// The scale-in plays on the device fragment's view, and its end starts the spinner.
		mRedrockFragment.getView().startAnimation(stretch);
	}

	@Override
	public void playExitAnimation(int exitDirection, IAnimationFinishedListener listener) {
		Animation fadeout = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeout.setDuration(1000);
		fadeout.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				spinner.setVisibility(View.INVISIBLE);
			}
		});
		spinner.startAnimation(fadeout);
		// The fade lasts 1000 ms but the listener is called after 1500 ms, leaving a 500 ms pause
		// with the spinner hidden before moving on.
		callListenerAfter(1500, listener);
	}
	
	public void startSpinner(){
		spinner.setVisibility(View.VISIBLE);
		// The spinner shows for 2500 ms before endSpinner runs.
		mSplashHandler.postDelayed(exitRunnable, 2500);
	}

	/** Animate out splash screen, End spinner and launch Home Scene **/
	void endSpinner() {
		final UERedRockDevice rrDevice = App.getInstance().getRedRockDevice();
		final IAnimationFinishedListener animationListener = new IAnimationFinishedListener() {
			@Override
			public void onAnimationFinished(BaseActivity activity) {
				goToHomeScene();
			}
		};
		
		// Check if redrock is connected before animating out
		if (rrDevice != null && rrDevice.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED){
			GetDeviceHardwareInfoTask task = new GetDeviceHardwareInfoTask(new OnGetDataListener<UEHardwareInfo>() {
									
				@Override
				public void OnGotData(UEHardwareInfo data) {
					playExitAnimation(0, animationListener);
					// The fade-out starts first; the colour is set on the device view while it
					// plays.
					mRedrockFragment.setDeviceColor(data.getPrimaryDeviceColour());
				}
			}, new OnErrorListener() {
			
				@Override
				public boolean iterationFailed(AsyncTask<?, ?, ?> task, Exception e) {
					App.getInstance().postErrorLogToFlurry(e, getTAG());
					// Only UEException shows a dialog, and dismissing it retries endSpinner. Other
					// errors end the splash and go home.
					if (e instanceof UEException){
						App.getInstance().showMessageDialog(getString(R.string.speaker_stopped_responding),
															new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								endSpinner();
							}
						});
					} else {
						playExitAnimation(0, animationListener);
					}
					return false;
				}
			});
			task.execute();
		}else{
			// Without a connected device there is no exit animation, and the listener is called at
			// once to leave.
			animationListener.onAnimationFinished(this);
		}
	}

	/** Goto the next scene **/
	void goToHomeScene() {
		Intent startNewActivity = new Intent(this, HomeActivity.class);
		startNewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With CLEAR_TOP, SINGLE_TOP lets an existing HomeActivity at the top receive this intent
		// instead of being recreated.
		startNewActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startNewActivity.putExtra("deviceMove", HomeActivity.ANIMATION_STYLE_ENTER_MOVE_REDROCK);
		if ((mRedrockFragment != null) && (mRedrockFragment.getView() != null)){
			startNewActivity.putExtra("deviceX", mRedrockFragment.getView().getX());
			startNewActivity.putExtra("deviceY", mRedrockFragment.getView().getY());
			startNewActivity.putExtra("deviceColor", mRedrockFragment.getDeviceColor());
		}
		startActivity(startNewActivity);
		// Turns off the default window transition so only the extras-driven device move is seen.
		overridePendingTransition(0, 0);
		finish(); // Finish and remove current activity from the stack
	}
	
	/** 
	 * Task Class to get connected device.
	 */
	private class GetConnectedDeviceTask extends AsyncTask<Void, Void, UEDeviceManager> {
		private final static String TAG = "GetConnectedDeviceTask";
		private String address = null;
		
		@Override
		protected UEDeviceManager doInBackground(Void... params) {
			UEDeviceManager deviceManager = UEDeviceManager.getDeviceManager(getApplicationContext(),
					"RedRock", 
					UERedRockCommands.newCommand(UERedRockCommands.Commands.QueryDeviceId, null));
			
			// Stored in App before the discovery listener and connectionChanged calls, so later
			// screens can get the manager from App.
			App.getInstance().setUEDeviceManager(deviceManager);
			deviceManager.setActivity(SplashActivity.this);
			deviceManager.addDiscoveryListener(App.getInstance());
			
			if (deviceManager.getConnectedDevice() != null) {
				App.getInstance().connectionChanged(deviceManager.getConnectedDevice());
				// The address is read from App's device after App has been told about the
				// connection.
				address = App.getInstance().getRedRockDevice().getHardwareAddress();
				Log.i(TAG, "Connected device is " + address);
			} else {
				Log.w(TAG, "No Redrock found");
			}
			
			return deviceManager;
		}

		@Override
		protected void onPostExecute(UEDeviceManager result) { }
	}
}
