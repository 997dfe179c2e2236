/*
 * Hosts the speaker settings screens as fragments swapped into one body container, with two header
 * buttons whose clicks are forwarded to whichever fragment was shown last. Device data comes from
 * GetDeviceFullInfoTask once on create and then every ten seconds while the activity is started.
 * Each result is cached and pushed to the visible fragment and to those found by back-stack names;
 * the first result also picks the starting fragment from the intent extras. Connection changes are
 * relayed the same way, and losing the connection sends the user to HomeActivity, which
 * goToHomeScreen starts at most once per instance.
 */
package com.garnelix.ue.ueminiboom.activities;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.garnelix.ue.comm.UEDeviceManager;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.fragments.EQSelectorFragment;
import com.garnelix.ue.ueminiboom.fragments.ISettingsFragment;
import com.garnelix.ue.ueminiboom.fragments.MainSettingsFragment;
import com.garnelix.ue.ueminiboom.fragments.NameSelectorFragment;
import com.garnelix.ue.ueminiboom.interfaces.IAnimationFinishedListener;
import com.garnelix.ue.ueminiboom.interfaces.IHeaderButtonListener;
import com.garnelix.ue.ueminiboom.interfaces.IOnBackListener;
import com.garnelix.ue.ueminiboom.models.DeviceFullInfo;
import com.garnelix.ue.ueminiboom.tasks.GetDeviceFullInfoTask;
import com.garnelix.ue.ueminiboom.tasks.OnErrorListener;
import com.garnelix.ue.ueminiboom.tasks.OnGetDataListener;

import java.util.Timer;
import java.util.TimerTask;

public class SettingsActivity extends HeadedBaseActivity implements MainSettingsFragment.ISettingsListener, IOnBackListener{
	public final static String STYLE_KEY = "style";
	public final static String STYLE_EQ = "EQ";
	public final static String STARTED_FROM = "started from";
	public final static int HEADER_HOME_ID = 1;
	public final static int HEADER_SAVE_ID = 4;
	/**
	 * Milliseconds, used as both delay and period, so the first scheduled refresh runs 10 s after
	 * onResume and then every 10 s.
	 */
	private final static int REFRESH_TIMER_DELAY = 10000;
	private final static int REFRESH_TIMER_INTERVAL = REFRESH_TIMER_DELAY;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		Log.d(getTAG(), "Create settings activity");
		mRoot = findViewById(R.id.root);
		mSettingsBody = findViewById(R.id.body);
		
		mHomeButton = (TextView)findViewById(R.id.home);
		mSaveButton = (TextView)findViewById(R.id.save);

		mHomeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mHeaderListener != null){
					mHeaderListener.onHeaderButtonClicked(HEADER_HOME_ID);
				}
			}
		});
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHeaderListener != null){
					mHeaderListener.onHeaderButtonClicked(HEADER_SAVE_ID);
				}
			}
		});
		// The body stays empty until this first result arrives, because OnGotData only builds the
		// initial fragment when the body container has none.
		updateDeviceFullInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Check if the device is still connected
		UERedRockDevice rrDevice = App.getInstance().getRedRockDevice();
		if (rrDevice == null || rrDevice.getDeviceConnectionStatus() != UEDeviceStatus.CONNECTED){
			// No animation here, so the non-animated branch of goToHomeScreen calls startActivity
			// directly.
			goToHomeScreen(null, false);
		}else{
			// Animate in
			if(mRoot.getWidth() == 0){
				ViewTreeObserver vto = mRoot.getViewTreeObserver(); 
				ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener() { 
				    @SuppressWarnings("deprecation")
				    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
				    @Override 
				    public void onGlobalLayout() { 
				        // removeGlobalOnLayoutListener is the name available before API 16; both
				        // calls do the same job.
				        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { 
				        	mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				        } else { 
				        	mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
				        } 
				        playEnterAnimation(0, new IAnimationFinishedListener() {
							@Override
							public void onAnimationFinished(BaseActivity activity) {
								UEDeviceManager deviceManager = App.getInstance().getUEDeviceManager(); 
								if (deviceManager != null){
									// Discovery callbacks are registered only after the 700 ms
									// enter animation finishes, so connectionChanged cannot reach
									// this activity before then.
									deviceManager.addDiscoveryListener(SettingsActivity.this);
								}
							}
						});
				    } 
				}; 
				vto.addOnGlobalLayoutListener(treeListener);
			}else{
				playEnterAnimation(0, new IAnimationFinishedListener() {
					@Override
					public void onAnimationFinished(BaseActivity activity) {
						App.getInstance().getUEDeviceManager().addDiscoveryListener(SettingsActivity.this);
					}
				});
			}
			// onStop nulls the timer, so a new one is created and scheduled on each return; a
			// resume without a stop keeps the running one.
			if (mRefreshTimer == null){
				mRefreshTimer = new Timer();
				mRefreshTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the Timer's own background thread, so the refresh is
						// posted to the UI thread, where the task and its fragment updates are
						// started.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								updateDeviceFullInfo();
							}
						});
					}
				}, REFRESH_TIMER_DELAY, REFRESH_TIMER_INTERVAL);
			}
		}
	}

	@Override
	protected void onPause() {
		Log.d(getTAG(), "Stop settings activity");
		if (App.getInstance().getUEDeviceManager() != null){
			// Undoes the registration made in onResume's animation callback, so a paused activity
			// gets no connection events.
			App.getInstance().getUEDeviceManager().removeDiscoveryListener(this);
		}
		super.onPause();
	}
	

	@Override
	protected void onStop() {
		if (mRefreshTimer != null){
			// A cancelled Timer cannot take new tasks, so the field is also cleared to let the
			// next onResume build a fresh one.
			mRefreshTimer.cancel();
			mRefreshTimer.purge();
			mRefreshTimer = null;
		}
		super.onStop();
	}

	/**
	 * Runs on the thread-pool executor rather than AsyncTask's default serial one, so a slow task
	 * elsewhere does not hold up the refresh. On success the data is cached for getDeviceInfo and
	 * pushed to fragments; on failure the error is logged and the user is sent home with the
	 * exception message.
	 */
	private void updateDeviceFullInfo() {
		new GetDeviceFullInfoTask(new OnGetDataListener<DeviceFullInfo>() {

			@Override
			public void OnGotData(DeviceFullInfo data) {
				mDeviceInfo = data;
				FragmentManager fm = getFragmentManager();
				Fragment currentFragment = getFragmentManager().findFragmentById(R.id.body);
				// A fragment already in the body means this is a periodic refresh; the else branch
				// only runs on the first result.
				if (currentFragment != null) {
					if (currentFragment instanceof ISettingsFragment) {
						((ISettingsFragment) currentFragment).updateData(data);
					}
					// Back-stack entry names come from setBodyFragment, and each one is looked up
					// as a fragment tag so hidden screens also receive the data.
					for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
						FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
						String tag = entry.getName();
						Fragment f = getFragmentManager().findFragmentByTag(tag);
						if ((f != null) && (f instanceof ISettingsFragment)){
							((ISettingsFragment) f).updateData(data);
						}
					}
				} else { // No fragments in the stack (== just start activity)
					Bundle args = getIntent().getExtras();
					if (args != null) {
						mCameFrom = args.getString(STARTED_FROM);
						mStyle = args.getString(STYLE_KEY, null);
						
						// An EQ-style start skips the main menu: the header label changes and the
						// EQ selector opens without its subheader.
						if (TextUtils.equals(mStyle, STYLE_EQ)) {
							final TextView headerLabel = (TextView) findViewById(R.id.header_label);
							headerLabel.setText(getString(R.string.eq_setting_label));
					        
							goToEQSelector(false);
						} else {
							goToMainFragment();
						}
					} else { // Get to main screen if no info was passed to the activity
						goToMainFragment();
					}
				}
			}
		}, new OnErrorListener() {
			
			@Override
			public boolean iterationFailed(AsyncTask<?, ?, ?> task, Exception e) {
				App.getInstance().postErrorLogToFlurry(e, getTAG());
				goToHomeScreen(e.getMessage());
				return false;
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Reuses the fragment already registered under its tag if there is one, otherwise creates it;
	 * either way it becomes the header-button target, and Save is hidden.
	 */
	public void goToMainFragment() {
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentByTag(MainSettingsFragment.TAG);
		MainSettingsFragment fragment = null;
		if ((f!=null) && (f instanceof MainSettingsFragment)){
			fragment = (MainSettingsFragment)f;
		}else{
			fragment = new MainSettingsFragment();
		}
		mHeaderListener = fragment;
		mHomeButton.setText(R.string.home_label);
		mSaveButton.setVisibility(View.GONE);
		fragment.setListener(this);
		setBodyFragment(fragment, MainSettingsFragment.TAG);
	}
	
	/**
	 * Save is shown only on this screen, and the home button reads as Cancel; both clicks go to
	 * the name fragment.
	 */
	public void goToNameSelector() {
		Fragment f = getFragmentManager().findFragmentByTag("NameSelector");
		NameSelectorFragment fragment = null;
		if ((f!=null) && (f instanceof NameSelectorFragment)){
			fragment = (NameSelectorFragment)f;
		}else{
			fragment = new NameSelectorFragment();
		}
		mHeaderListener = fragment;
		fragment.setBackListener(this);
		mHomeButton.setText(R.string.cancel_label);
		mSaveButton.setVisibility(View.VISIBLE);
		setBodyFragment(fragment, "NameSelector");
	}

	/**
	 * addSubheader is true when reached from the main menu through onEQSelected and false when the
	 * activity starts straight into EQ style.
	 */
	public void goToEQSelector(boolean addSubheader) {
		Fragment f = getFragmentManager().findFragmentByTag("EQSelector");
		EQSelectorFragment fragment = null;
		if ((f!=null) && (f instanceof EQSelectorFragment)){
			fragment = (EQSelectorFragment)f;
		}else{
			fragment = new EQSelectorFragment();
		}
		fragment.setEnableSubheader(addSubheader);
		mHeaderListener = fragment;
		fragment.setBackListener(this);
		mHomeButton.setText(R.string.done_label);
		mSaveButton.setVisibility(View.GONE);
		setBodyFragment(fragment, "EQSelector");
	}

	/**
	 * A null fragment is ignored. When a fragment is already showing, the swap is pushed on the
	 * back stack under that fragment's class string and slides; otherwise it simply replaces the
	 * empty body.
	 */
	public void setBodyFragment (Fragment fragment, String tag) {
		if (fragment != null) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment currentFragment = fm.findFragmentById(R.id.body);
			if (currentFragment != null) {
				ft.addToBackStack(currentFragment.getClass().toString());
				// Enter, exit, pop-enter and pop-exit animations; they must be set before replace
				// to apply to it.
				ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_left, 
									   R.animator.slide_in_right, R.animator.slide_out_right);
			}else{
				// With no current fragment this overrides the label the caller set. For example,
				// goToEQSelector(false) sets Done and then this line resets it to Home.
				mHomeButton.setText(R.string.home_label);
			}
			ft.replace(R.id.body, fragment, tag);
			// Allows the commit even after state has been saved, as can happen when a task result
			// arrives late; the change may then be lost on restore.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public void playEnterAnimation(int enterDirection, IAnimationFinishedListener listener) {
		// The body slides up for 700 ms beside the header, and the listener fires after the same
		// 700 ms; fillAfter keeps the final position.
		playEnterHeaderAnimation(enterDirection);
		Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
		bottomAnimation.setDuration(700L);
		bottomAnimation.setFillAfter(true);
		mSettingsBody.startAnimation(bottomAnimation);
		callListenerAfter(700, listener);
	}

	@Override
	public void playExitAnimation(int exitDirection, IAnimationFinishedListener listener) {
		playExitHeaderAnimation(exitDirection);
		Animation bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_down);
		bottomAnimation.setDuration(700L);
		bottomAnimation.setFillAfter(true);
		mSettingsBody.startAnimation(bottomAnimation);
		callListenerAfter(700, listener);
	}

	@Override
	public void connectionChanged(UEDevice device) {
		// Connection events are relayed to the same fragments OnGotData updates before the
		// activity decides whether to leave.
		FragmentManager fm = getFragmentManager();
		Fragment currentFragment = getFragmentManager().findFragmentById(R.id.body);
		if (currentFragment instanceof ISettingsFragment) {
			((ISettingsFragment) currentFragment).connectionChanged(device);
		}
		for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
			FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
			String tag = entry.getName();
			Fragment f = getFragmentManager().findFragmentByTag(tag);
			if ((f != null) && (f instanceof ISettingsFragment)){
				((ISettingsFragment) f).connectionChanged(device);
			}
		}
		
		// A null device or any status other than CONNECTED ends the settings screen.
		if (device == null || device.getDeviceConnectionStatus() != UEDeviceStatus.CONNECTED){
			goToHomeScreen(null);
		}
	}
	
	public void goToHomeScreen(String errorMsg){
		goToHomeScreen(errorMsg, true);
	}
	
	/**
	 * mGoingHome makes every call after the first a no-op, so repeated timer errors or connection
	 * events start HomeActivity only once. The error extra and no-colour code are added only when
	 * animating with a non-null message; with animate false any message is dropped.
	 */
	public void goToHomeScreen(String errorMsg, boolean animate){
		if (!mGoingHome){
			Intent startNewActivity = new Intent(this, HomeActivity.class);
			startNewActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startNewActivity.putExtra("deviceMove", HomeActivity.ANIMATION_STYLE_ENTER_NORMAL);
			if (animate){
				if (errorMsg != null){
					startNewActivity.putExtra("error", errorMsg);
					startNewActivity.putExtra("deviceColor", UEColour.NO_COLOR.getCode());
				}
				goToOtherActivity(0, startNewActivity);
			}else{
				startActivity(startNewActivity);
			}
			mGoingHome = true;
		}
	}

	@Override
	public void statusChanged(UEDevice device) { }
	
	@Override
	public void onBackPressed() {
		// With a sub-screen showing and a back stack, the header is reset and the stack popped
		// after 500 ms. Otherwise the user returns to GuideActivity if it started this activity,
		// or else goes home.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.body);
		if (!(fragment instanceof MainSettingsFragment) &&
			(getFragmentManager().getBackStackEntryCount() != 0)){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mHomeButton.setText(getString(R.string.home_label));
					mSaveButton.setVisibility(View.GONE);
					Fragment fragment = getFragmentManager().findFragmentByTag(MainSettingsFragment.TAG);
					// The main fragment found by tag becomes the header target again before its
					// screen is popped back into view.
					mHeaderListener = (IHeaderButtonListener)fragment;
					getFragmentManager().popBackStack();
				}
			}, 500L);
		} else if (mCameFrom != null && TextUtils.equals(mCameFrom, GuideActivity.class.toString())) {
			Intent startNewActivity = new Intent(this, GuideActivity.class);
			startNewActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			goToOtherActivity(0, startNewActivity);
		} else {
			goToHomeScreen(null);
		}
	}
	
	@Override
	public void onNameSelected() {
		goToNameSelector();
	}

	@Override
	public void onEQSelected() {
		goToEQSelector(true);
	}

	@Override
	public void onBack(Fragment currentFragment) {
		// Fragment back requests take the same path as the hardware back key.
		onBackPressed();
	}

	private View mRoot;
	private View mSettingsBody;
	private TextView mHomeButton;
	private TextView mSaveButton;
	/**
	 * Null until the first fragment is shown, and header clicks are ignored while it is null.
	 */
	private IHeaderButtonListener mHeaderListener;
	private String mCameFrom = null;
	private String mStyle = null;
	private Timer mRefreshTimer = null;
	/**
	 * Starts as an empty object, so getDeviceInfo never returns null before the first task result.
	 */
	private DeviceFullInfo mDeviceInfo = new DeviceFullInfo();
	/**
	 * Set once the first HomeActivity intent is started and never cleared.
	 */
	private boolean mGoingHome = false;
	
	public DeviceFullInfo getDeviceInfo(){
		return mDeviceInfo;
	}
	
	public void tipIconClicked(View v){
		App.getInstance().showMessageDialog(getString(R.string.tws_save_pair_description), false);
	}
}
