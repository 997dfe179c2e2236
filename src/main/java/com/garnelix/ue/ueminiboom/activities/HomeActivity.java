/*
 * Home screen activity that reads its launch extras (device colour, enter-animation style, start
 * coordinates and an error), plays an enter animation once the body is laid out, and then shows a
 * connected, disconnected or error state for the speaker. The enter animation's listener runs when
 * the last label fade ends; it shows the state and registers this activity for device discovery,
 * creating the device manager first if App has none. mState gates the Double Up and Settings
 * buttons and the buy link, and is refreshed by updateHomeState from the device's connection
 * status. Fade animators are kept per target view so a new fade on a view cancels the running one.
 * onPause unregisters discovery and resets the error and enter style, so those extras affect only
 * the first resume.
 */
package com.garnelix.ue.ueminiboom.activities;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.UEDeviceManager;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.fragments.UERedRockFragment;
import com.garnelix.ue.ueminiboom.interfaces.IAnimationFinishedListener;
import com.garnelix.ue.ueminiboom.models.HomeUpdateData;
import com.garnelix.ue.ueminiboom.tasks.GetHomeUpdateInfoTask;
import com.garnelix.ue.ueminiboom.tasks.InitManagerTask;
import com.garnelix.ue.ueminiboom.tasks.OnErrorListener;
import com.garnelix.ue.ueminiboom.tasks.OnGetDataListener;
import com.garnelix.ueboom.DeviceFirmwareInfo;
import com.garnelix.ueboom.FirmwareManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The type Home activity.
 */
public class HomeActivity extends HeadedBaseActivity {


    /**
     * The button move time.
     */
    public static final int BUTTOM_MOVE_TIME = 200;
    /**
     * The red rock move time.
     */
    public static final int RED_ROCK_MOVE_TIME = 500;
    /**
     * The fade labels time.
     */
    public static final int FADE_LABELS_TIME = 300;
    /**
     * The fade labels delay.
     */
    public static final int FADE_LABELS_DELAY = 1700;
    /**
     * Holds at most one fade animator per target view, because playFadeToAnimation stops any
     * existing one first; finished animators stay here until that view is faded again.
     */
    final ArrayList<ObjectAnimator> fadeAnimators = new ArrayList<>();
    /**
     * The Animation style enter normal.
     */
    public static final int ANIMATION_STYLE_ENTER_NORMAL=0;
    /**
     * The Animation style enter move redrock.
     */
    public static final int ANIMATION_STYLE_ENTER_MOVE_REDROCK = ANIMATION_STYLE_ENTER_NORMAL + 1;
    /**
     * The Animation style exit normal.
     */
    public static final int ANIMATION_STYLE_EXIT_NORMAL=ANIMATION_STYLE_ENTER_MOVE_REDROCK - 1;
    /**
     * The Animation style exit not hide redrock.
     */
    public static final int ANIMATION_STYLE_EXIT_NOT_HIDE_REDROCK =ANIMATION_STYLE_ENTER_MOVE_REDROCK;

    /**
     * The constant ENTER_ANIMATION_STYLE_KEY.
     */
    public static final String ENTER_ANIMATION_STYLE_KEY = "deviceMove";
    /**
     * The constant DEVICE_Y_KEY.
     */
    public static final String DEVICE_Y_KEY = "deviceY";
    /**
     * The constant DEVICE_X_KEY.
     */
    public static final String DEVICE_X_KEY = "deviceX";
    /**
     * The constant DEVICE_COLOR_KEY.
     */
    public static final String DEVICE_COLOR_KEY = "deviceColor";
    /**
     * The constant DEVICE_ERROR.
     */
    public static final String DEVICE_ERROR = "error";

    private UERedRockFragment mRedrock;
    private Button mDoubleUPButton;
    private Button mSettingsButton;
    private Button mGuideButton;
    private TextView mVersionLabel;
    private TextView mDoubleUPButtonLabel;
    private TextView mSettingsButtonLabel;
    private TextView mGuideButtonLabel;
    private TextView mGetOneLabel;
    private RelativeLayout mBodyView;
    private ImageView mStar;
    /**
     * Read from the launch extras in onCreate and set back to normal in onPause, so a later resume
     * never replays the move-from-point animation.
     */
    private int mEnterAnimationStyle = ANIMATION_STYLE_ENTER_NORMAL;
    /**
     * Start position of the fragment's view passed by the previous screen, in the same coordinates
     * that DoubleUpClick writes; it stays 0 unless the move style was requested.
     */
    private float mMoveFromX = 0;
    private float mMoveFromY = 0;
    /**
     * Error text from the launch extras; when set, it replaces the normal state display after the
     * enter animation. Cleared in onPause so it is shown only once.
     */
    private String mError = null;
    private HomeState mState = HomeState.DISCONNECTED;
    /**
     * Connection state used by the click handlers and the buy link; it is set from the device's
     * status, not from the look of the buttons.
     */
    enum HomeState
    {
        DISCONNECTED,
        CONNECTED
    }

    /**
     * Read by playExitAnimation. DoubleUpClick sets it to false only for the duration of its
     * goToOtherActivity call, so the fragment's view keeps its alpha only for an exit animation
     * started inside that call.
     */
    boolean _hideRedrock = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        header = findViewById(R.id.header);
        mState = HomeState.DISCONNECTED;
        // get UI elements after onCreate
        mDoubleUPButton = findViewById(R.id.home_double_up);
        mSettingsButton = findViewById(R.id.home_settings);
        mGuideButton = findViewById(R.id.home_guide);
        mDoubleUPButtonLabel = findViewById(R.id.home_double_up_label);
        mSettingsButtonLabel = findViewById(R.id.home_settings_label);
        mGuideButtonLabel = findViewById(R.id.home_guide_label);
        mGetOneLabel = findViewById(R.id.home_get_one_link);
        mVersionLabel = findViewById(R.id.home_version);
        mBodyView = findViewById(R.id.body);
        mStar = findViewById(R.id.home_star);
        mRedrock = (UERedRockFragment) getSupportFragmentManager().findFragmentById(R.id.redrock);

        // get device color
        Bundle extras = getIntent().getExtras();
        // Without extras, no colour is applied here and mState stays DISCONNECTED until onResume
        // checks the device.
        if (extras != null) {
            int deviceColor = UEColour.NO_COLOR.getCode();
            // A colour passed by the previous screen wins. Otherwise the colour is read from the
            // current device, and only a successful read marks the screen CONNECTED; an exception
            // leaves the state DISCONNECTED and keeps NO_COLOR.
            if (extras.containsKey(DEVICE_COLOR_KEY)) {
                deviceColor = extras.getInt(DEVICE_COLOR_KEY);
            } else {
                final UERedRockDevice device = App.getInstance().getRedRockDevice();
                if (device != null) {
                    try {
                        deviceColor = device.getDeviceColor();
                        mState = HomeState.CONNECTED;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The colour is set while setWillAnimate is false, and the flag is left true
            // afterwards for later colour changes.
            mRedrock.setWillAnimate(false);
            mRedrock.setDeviceColor(deviceColor);
            mRedrock.setWillAnimate(true);
            mEnterAnimationStyle = extras.getInt(ENTER_ANIMATION_STYLE_KEY, ANIMATION_STYLE_ENTER_NORMAL);
            // Start coordinates are read only for the move style; for any other style they stay 0
            // and are not used.
            if (mEnterAnimationStyle == ANIMATION_STYLE_ENTER_MOVE_REDROCK) {
                mMoveFromX = extras.getFloat(DEVICE_X_KEY, 0.0f);
                mMoveFromY = extras.getFloat(DEVICE_Y_KEY, 0.0f);
            }
            mError = extras.getString(DEVICE_ERROR);
        }
        // set click listeners
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsClick(v);
            }
        });
        mDoubleUPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoubleUpClick(v);
            }
        });
        mGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("accessed_immersion_guide");
                GuideClick(v);
            }
        });

        mGetOneLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open buy url in a browser only if it is not connected

                if (mState == HomeState.DISCONNECTED)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.get_one_link)));
                    startActivity(browserIntent);
                }
            }
        });

        // Shows the version string returned by App.
        mVersionLabel.setText(App.getInstance().getAppVersion());
    }

    @Override
    protected void onResume() {
        // restore transparency
        super.onResume();
        // Brings back the body children that the exit animation faded to 0 when this screen was
        // left.
        restoreUIElementsAlpha();
        mRedrock = (UERedRockFragment) getSupportFragmentManager().findFragmentById(R.id.redrock);
        UEDevice device = App.getInstance().getRedRockDevice();
        // With no device, the fragment is reset to NO_COLOR and the menu buttons get their
        // disabled look; mState is not changed on this path.
        if (device == null) {
            mRedrock.setWillAnimate(false);
            mRedrock.setDeviceColor(UEColour.NO_COLOR.getCode());
            mRedrock.setWillAnimate(true);
            setEnableMenuButton(false);
        } else {
            // CONNECTED is set only when no launch error is pending and the device reports
            // CONNECTED; this branch never sets DISCONNECTED.
            if (mError == null && device.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED)
            {
                mState = HomeState.CONNECTED;
            }
        }
        // once the enter animation finishes, show the state and register for discovery
        IAnimationFinishedListener animationListener = new IAnimationFinishedListener() {
            @Override
            public void onAnimationFinished(BaseActivity activity) {
                if (mError != null) {
                    showErrorHome(mError);
                }else {
                    updateHomeState();
                }
                // register for device discovery, only while this activity is still in front, as
                // onPause has already removed a screen the user has left
                if (App.getInstance().getUEDeviceManager() != null) {
                    if (App.getInstance().getCurrentActivity() == HomeActivity.this) {
                        App.getInstance().getUEDeviceManager().setActivity(HomeActivity.this);
                        App.getInstance().getUEDeviceManager().addDiscoveryListener(HomeActivity.this);
                    }
                } else {
                    // When no manager exists, the init task is started only if this activity is
                    // still current; otherwise neither the task nor a state update happens.
                    Log.w(TAG, "Initialising a new device manager...");
                    if (App.getInstance().getCurrentActivity() == HomeActivity.this) {
                        InitManagerTask task = new InitManagerTask() {
                            @Override
                            public void onPostExecute(UEDeviceManager deviceManager) {
                                // The manager is read back from App rather than from the task's
                                // result, and registration is skipped if App still has none.
                                // updateHomeState runs in both cases.
                                UEDeviceManager manager = App.getInstance().getUEDeviceManager();
                                // Likewise registered only while this activity is in front
                                if (manager != null && App.getInstance().getCurrentActivity() == HomeActivity.this) {
                                    manager.setActivity(HomeActivity.this);
                                    manager.addDiscoveryListener(HomeActivity.this);
                                }
                                updateHomeState();
                            }
                        };
                        task.execute();
                    }


                }
            }
        };
        // after layout
        if (mBodyView.getWidth() == 0) {
            ViewTreeObserver vto = mBodyView.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener treeListener;
            treeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    // deallocate listener
                    if (mBodyView.getViewTreeObserver() != null) {
                        // Before Jelly Bean only the older removeGlobalOnLayoutListener name
                        // exists. Removing the listener keeps the animation from replaying on
                        // every later layout.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mBodyView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mBodyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                    // run animation
                    playEnterAnimation(mEnterAnimationStyle, animationListener);
                }
            };
            if (vto != null) vto.addOnGlobalLayoutListener(treeListener);
        } else {
            playEnterAnimation(mEnterAnimationStyle, animationListener);
        }

        // When a device exists, the buy link is hidden at once.
        if (App.getInstance().getRedRockDevice() != null){
            mGetOneLabel.setAlpha(0.0f);
        }
    }


    /**
     * Restores label, body and image alpha after bluring animation
     */
    void restoreUIElementsAlpha() {
        // Resets every body child to full opacity. The star is then hidden again because it is
        // faded in only after a firmware check.
        for (int i = 0; i < mBodyView.getChildCount(); i++) {
            mBodyView.getChildAt(i).setAlpha(1.0f);
        }
        mStar.setAlpha(0.0f);
    }

    @Override
    protected void onPause() {
        // Stops discovery callbacks while the screen is in the background; onResume registers
        // again after its enter animation.
        if (App.getInstance().getUEDeviceManager() != null)
        App.getInstance().getUEDeviceManager().removeDiscoveryListener(this);
        mError = null;
        mEnterAnimationStyle = ANIMATION_STYLE_ENTER_NORMAL;
        super.onPause();
    }

    /**
     * Double up click.
     *
     * @param view the view
     */
    public void DoubleUpClick(View view) {
        Log.d(getTAG(),"Click Double Up");
        UERedRockDevice device = App.getInstance().getRedRockDevice();
        // All three checks must pass: the screen's own state, a present device, and a live
        // CONNECTED status. Otherwise the disconnected alert is shown.
        if (mState ==HomeState.CONNECTED && device != null && device.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED) {
            Log.d("App", "Go to wizard activity");
            Intent intent = new Intent(this, RestreamingWizardActivity.class);
            intent.putExtra( ENTER_ANIMATION_STYLE_KEY, ANIMATION_STYLE_ENTER_MOVE_REDROCK);
            intent.putExtra(DEVICE_COLOR_KEY, mRedrock.getDeviceColor());
            // The start point is the fragment's position plus the body's offset, both from
            // getX/getY. For example, a fragment at x 100 inside a body at x 20 gives 120, and
            // playEnterAnimation subtracts the body offset again when it reads such a value.
            intent.putExtra(DEVICE_X_KEY, mRedrock.getView().getX() + mBodyView.getX());
            intent.putExtra(DEVICE_Y_KEY, mRedrock.getView().getY() + mBodyView.getY());
            _hideRedrock = false;
            goToOtherActivity(ANIMATION_STYLE_ENTER_MOVE_REDROCK, intent);
            _hideRedrock = true;
        } else {
            App.getInstance().showMessageDialog(getString(R.string.home_disconnected_alert), false);
        }
    }

    /**
     * Settings click.
     *
     * @param view the view
     */
    public void SettingsClick(View view) {
        Log.d(getTAG(), "Click Settings");
        UERedRockDevice device =  App.getInstance().getRedRockDevice();
        // Uses the same three checks as DoubleUpClick; only the target screen differs.
        if (mState ==HomeState.CONNECTED && device != null && device.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED) {
            Log.d("App", "Go to settings activity");
            Intent intent = new Intent(this, SettingsActivity.class);
            goToOtherActivity(ANIMATION_STYLE_ENTER_NORMAL, intent);
        } else  {
            App.getInstance().showMessageDialog(getString(R.string.home_disconnected_alert), false);
        }
    }

    /**
     * Guide click.
     *
     * @param view the view
     */
    public void GuideClick(View view) {
        Log.d(getTAG(), "Click Tour");
        // The guide needs no connected device, so it is never gated.
        Intent intent = new Intent(this, GuideActivity.class);
        goToOtherActivity(ANIMATION_STYLE_ENTER_NORMAL, intent);
    }


    @Override
    public void playEnterAnimation(int animationStyle, IAnimationFinishedListener listener) {
        // The base class gets a null listener, so this method decides when the listener fires
        // through callListenerAfter.
        super.playEnterAnimation(animationStyle, null);

        mBodyView.setVisibility(View.VISIBLE);

        View rootView = findViewById(R.id.root);
        // by default the redrock fragment starts from the center of the screen
        float moveNegYDistance = rootView.getHeight() / 2 - mBodyView.getY() - mRedrock.getView().getHeight() / 2;
        float moveNegXDistance = rootView.getWidth() / 2 - mBodyView.getX() - mRedrock.getView().getWidth() / 2;


        if (animationStyle == ANIMATION_STYLE_ENTER_MOVE_REDROCK) {
            // the circle has to be shown from the point of click
            moveNegXDistance = mMoveFromX - mBodyView.getX();
            moveNegYDistance = mMoveFromY - mBodyView.getY();
        }

        // the final position is the fragment's laid-out position
        float toYDistance = mRedrock.getView().getY();
        float toXDistance = mRedrock.getView().getX();
        mRedrock.getView().setVisibility(View.VISIBLE);
        // redrock animation
        ObjectAnimator moveRockToYAnimation = ObjectAnimator.ofFloat(
                mRedrock.getView(), "Y", moveNegYDistance, toYDistance);
        moveRockToYAnimation.setDuration(RED_ROCK_MOVE_TIME);
        moveRockToYAnimation.start();

        ObjectAnimator moveRockToXAnimation = ObjectAnimator.ofFloat(
                mRedrock.getView(), "X", moveNegXDistance, toXDistance);
        moveRockToXAnimation.setDuration(RED_ROCK_MOVE_TIME);
        moveRockToXAnimation.start();
        // Buttons slide in one after another, starting at 500, 700 and 900 ms and lasting 200 ms
        // each. Their labels then fade in at 700, 900 and 1100 ms.
        PlayButtonAnimation(mDoubleUPButton, mDoubleUPButtonLabel, BUTTOM_MOVE_TIME, RED_ROCK_MOVE_TIME);
        PlayButtonAnimation(mGuideButton, mGuideButtonLabel, BUTTOM_MOVE_TIME, RED_ROCK_MOVE_TIME + 200);
        PlayButtonAnimation(mSettingsButton, mSettingsButtonLabel, BUTTOM_MOVE_TIME, RED_ROCK_MOVE_TIME + 400);



        mGetOneLabel.setAlpha(0);
        // A negative colour code enables the buy link and fades it in after 1700 ms. Any other
        // code leaves it transparent and disabled.
        if (mRedrock.getDeviceColor() < 0) {
            mGetOneLabel.setEnabled(true);
            playFadeToAnimation(mGetOneLabel, 1.0f, FADE_LABELS_TIME, FADE_LABELS_DELAY);
        } else {
            mGetOneLabel.setEnabled(false);
        }
        mStar.setAlpha(0.0f);

        mVersionLabel.setAlpha(0.0f);

        playFadeToAnimation(mVersionLabel, 1.0f, FADE_LABELS_TIME, FADE_LABELS_DELAY);
        // 2000 ms is when the version label's fade, delayed 1700 ms and lasting 300 ms, ends.
        callListenerAfter(FADE_LABELS_TIME + FADE_LABELS_DELAY, listener);
    }

    private void PlayButtonAnimation(final Button button, final TextView label, int time, int delay) {
        // The button stays INVISIBLE during the start offset so it does not appear at its final
        // spot before sliding. onAnimationStart shows it.
        label.setAlpha(0.0f);
        button.setAlpha(1.0f);
        button.setVisibility(View.INVISIBLE);
        button.clearAnimation();
        final View bodyView = findViewById(R.id.body);
        // Slides the button up from half the body's height below its place to its laid-out
        // position.
        TranslateAnimation forwardAnimation = new TranslateAnimation(0, 0,
                bodyView.getHeight() / 2, 0);
        forwardAnimation.setDuration(time);
        forwardAnimation.setStartOffset(delay);
        forwardAnimation.setInterpolator(new LinearInterpolator());
        // The label starts fading in exactly when the button's slide ends, at time + delay.
        playFadeToAnimation(label, 1.0f, FADE_LABELS_TIME, time + delay );
        forwardAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                button.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        button.startAnimation(forwardAnimation);
    }

    /**
     * Matches by identity and returns the first animator for the target, or null if there is none.
     */
    ObjectAnimator findFadeAnimatorByTarget(Object target) {
        for (ObjectAnimator animator : fadeAnimators) {
            if (animator.getTarget() == target)
                return animator;
        }
        return null;
    }

    void stopFadeAnimator(Object target) {
        ObjectAnimator animator = findFadeAnimatorByTarget(target);
        if (animator != null) {
            // Cancelling leaves the view at whatever alpha the fade had reached, and the new fade
            // continues from there.
            animator.cancel();
            fadeAnimators.remove(animator);
        }
    }

    private void playFadeToAnimation(View view, float endAlpha, int time, int delay)
    {
        stopFadeAnimator(view);
        // With a single value, the animator runs from the view's current alpha to endAlpha, so
        // repeated fades never jump.
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", endAlpha);
        fadeAnimator.setDuration(time);
        fadeAnimator.setStartDelay(delay);
        fadeAnimator.start();
        fadeAnimators.add(fadeAnimator);
    }

    @Override
    public void playExitAnimation(int animationStyle, IAnimationFinishedListener listener) {
        // Running tasks are aborted before the fade-out. Every body child fades to 0 over 250 ms,
        // except the fragment's view while _hideRedrock is false. The listener is then called
        // after the same 250 ms.
        super.playExitAnimation(animationStyle, null);
        abortAllTasks();
        for (int i = 0; i < mBodyView.getChildCount(); i++) {
            View nextChild = mBodyView.getChildAt(i);
            if (nextChild != mRedrock.getView() || _hideRedrock) {
                playFadeToAnimation(nextChild, 0.0f, 250, 0);
            }
        }

        callListenerAfter(250, listener);
    }

    private void updateHomeState() {
        final UERedRockDevice device = App.getInstance().getRedRockDevice();
        // Only a present device with a CONNECTED status shows the connected state; a null device
        // or any other status shows the disconnected state.
        if (device != null && device.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED) {
            showConnectedHome();
        } else {
            showDisconnectedHome();
        }
    }

    private void showConnectedHome() {
        // Loads the device data in the background and applies it in the callback.
        GetHomeUpdateInfoTask gettingDataTask = new GetHomeUpdateInfoTask(
                new OnGetDataListener<HomeUpdateData>() {
                    @Override
                    public void OnGotData(HomeUpdateData data) {

                        // Firmware info is looked up by device ID and hardware version. The star
                        // fades in only when info exists and the device firmware compares lower
                        // than the latest, for example when compareVersions returns a negative
                        // value.
                        DeviceFirmwareInfo info=FirmwareManager.getInstance(App.getInstance()).getLatestFirmwareInfo(data.deviceID, data.hardwareVersion);
                        setEnableMenuButton(true);
                        if(info != null && DeviceFirmwareInfo.compareVersions(data.firmwareVersion, info.latestFirmware) < 0)
                        {
                            playFadeToAnimation(mStar, 1.0f, FADE_LABELS_TIME, 0);
                        }else
                        {
                            playFadeToAnimation(mStar, 0.0f, FADE_LABELS_TIME, 0);
                        }
                        mRedrock.setDeviceColor(data.color);
                        playFadeToAnimation(mGetOneLabel, 0.0f, FADE_LABELS_TIME, 0);
                        mGetOneLabel.setEnabled(false);
                        // mState becomes CONNECTED only once the data has arrived.
                        mState = HomeState.CONNECTED;
                    }
                },
                new OnErrorListener() {
                    @Override
                    public boolean iterationFailed(AsyncTask<?, ?, ?> task,
                            Exception error) {
                        // Any fetch error moves the screen to the error state, using the
                        // exception's message as the text.
                        showErrorHome(error.getMessage());
                        return false;
                    }
                });
        gettingDataTask.execute();
    }


    private void showDisconnectedHome() {
        // Resets everything that showConnectedHome set: the state, buy link, star, colour and menu
        // look.
        mState = HomeState.DISCONNECTED;
        playFadeToAnimation(mGetOneLabel, 1.0f, FADE_LABELS_TIME, 0);
        mGetOneLabel.setEnabled(true);
        playFadeToAnimation(mStar, 0.0f, FADE_LABELS_TIME, 0);
        mRedrock.setDeviceColor(UEColour.NO_COLOR.getCode());
        setEnableMenuButton(false);
    }

    /**
     * Only the background drawables change, and the buttons stay clickable. DoubleUpClick and
     * SettingsClick enforce the connection check themselves.
     */
    private void setEnableMenuButton(boolean enable) {
        if (enable) {
            Log.d(getTAG(), "Enable menu buttons");
            mSettingsButton
                    .setBackgroundResource(R.drawable.btn_settings_selector);
            mDoubleUPButton
                    .setBackgroundResource(R.drawable.btn_double_up_selector);
        } else {
            Log.d(getTAG(), "Disable menu buttons");
            mSettingsButton
                    .setBackgroundResource(R.drawable.btn_settings_disabled);
            mDoubleUPButton
                    .setBackgroundResource(R.drawable.btn_doubleup_disabled);
        }
    }

    private void showErrorHome(String error) {
        Log.d(getTAG(), "Show error home. Error: " + error);
        // The disconnected look is shown first. The device's cache is dropped, and the state is
        // checked again when the error dialog is dismissed.
        showDisconnectedHome();
        UERedRockDevice device = App.getInstance().getRedRockDevice();
        if (device != null) {
            device.dropDeviceCache();
        }

        App.getInstance().showErrorDialog(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateHomeState();
            }
        });
    }

    @Override
    public void connectionChanged(UEDevice device) {
        // Any connection change re-checks the device and redraws the connected or disconnected
        // state.
        updateHomeState();
    }

    @Override
    public void statusChanged(UEDevice device) {
    }

}
