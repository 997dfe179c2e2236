/*
 * Drives a wizard that pairs a second speaker with the connected main one for restreaming, shows
 * the pair as left and right fragments, and lets the user pick stereo or double routing. onResume
 * reads the device status and hardware info and feeds them to processDeviceStatus, which sends
 * them to the initial or the normal handler depending on whether mState is null. Status broadcasts
 * come in through StatusReceiver without hardware info. In the connected, pairing-failed and
 * link-loss cases this first starts a hardware-info task, whose listener later replays the saved
 * status together with the fetched colours. Each handler ends in setState, which resets every
 * control and then lays out the view flipper page, labels and device fragments for the new
 * WizardState.
 */
package com.garnelix.ue.ueminiboom.activities;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.devicedata.UEAudioRouting;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ue.ueminiboom.devicedata.UEHardwareInfo;
import com.garnelix.ue.ueminiboom.fragments.RestreamingTipFragment;
import com.garnelix.ue.ueminiboom.fragments.UEDeviceFragment;
import com.garnelix.ue.ueminiboom.fragments.UEKoraFragment;
import com.garnelix.ue.ueminiboom.fragments.UERedRockFragment;
import com.garnelix.ue.ueminiboom.fragments.UEUnknownDeviceFragment;
import com.garnelix.ue.ueminiboom.interfaces.IAnimationFinishedListener;
import com.garnelix.ue.ueminiboom.tasks.GetDeviceHardwareInfoTask;
import com.garnelix.ue.ueminiboom.tasks.GetDeviceNameTask;
import com.garnelix.ue.ueminiboom.tasks.OnErrorListener;
import com.garnelix.ue.ueminiboom.tasks.OnGetDataListener;
import com.garnelix.ueboom.ContentManager;
import com.garnelix.ueboom.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Each exit path to another screen goes through goToHomeScreen or goToOtherActivity.
 * goToHomeScreen passes the main speaker's colour and position so the next screen can continue the
 * speaker animation.
 */
public class RestreamingWizardActivity extends HeadedBaseActivity {
    private static final String DEVICE_REDROCK = "RedRock";
    private static final String DEVICE_KORA = "Kora";
    private static final String DEVICE_UNKNOWN = "Unknown";

    /**
     * The enter and exit style numbers share the values 0 and 1 but are read in different places.
     * Enter styles are chosen in playEnterAnimation, and exit styles are passed to
     * goToOtherActivity.
     */
    public static final int ANIMATION_STYLE_ENTER_NORMAL = 0;
    public static final int ANIMATION_STYLE_ENTER_MOVE_REDROCK = 1;
    public static final int ANIMATION_STYLE_EXIT_NORMAL = 0;
    public static final int ANIMATION_STYLE_EXIT_NOT_HIDE_REDROCK = 1;

    /**
     * These extra keys are read in onCreate and written again in goToHomeScreen, so this screen
     * and the home screen hand the speaker colour and position back and forth under the same
     * names.
     */
    public static final String ANIMATION_STYLE_KEY = "deviceMove";
    public static final String DEVICE_COLOR_KEY = "deviceColor";
    public static final String DEVICE_STATE_KEY = "state";
    public static final String DEVICE_X_KEY = "deviceX";
    public static final String DEVICE_Y_KEY = "deviceY";

    /**
     * The swap animation length is in milliseconds and applies to both X animators in swapBooms.
     */
    private static final int SWAP_ANIMATION_TIME = 500;

    /**
     * These values are child indexes of the ViewFlipper and are passed to switchFlipperView.
     * FLIPPPER_EMPTY is shown only during the exit animation.
     */
    public static final int FLIPPPER_EMPTY = 0;
    public static final int FLIPPPER_START = 1;
    public static final int FLIPPPER_CONNECTION = 2;
    public static final int FLIPPPER_STEREO_DOUBLE = 3;
    public static final int FLIPPPER_MIXED = 4;

    /**
     * This extra holds the string form of the calling activity's class. onBackPressed compares it
     * with GuideActivity to decide where back navigation goes.
     */
    public static final String STARTED_FROM = "started from";

    String mCameFrom = null;

    /**
     * BEGINNING waits for the user to start, CONNECTION waits for discovery, and the CONNECTED_*
     * values tell whether the second speaker is another boom (stereo or double) or a Kora or other
     * device (mixed). LINK_LOST keeps the layout of the mixed state it came from and shows the
     * double layout in other cases.
     */
    enum WizardState {
        BEGINNING,
        CONNECTION,
        CONNECTED_STEREO,
        CONNECTED_DOUBLE,
        LINK_LOST,
        CONNECTED_MIXED_KORA,
        CONNECTED_MIXED_OTHER
    }

    /**
     * onCreate may set this from the intent, and onPause resets it to normal. As a result, a
     * resume after the first one fades in instead of moving the speaker.
     */
    private int mEnterAnimationStyle = ANIMATION_STYLE_ENTER_NORMAL;
    /**
     * These are the coordinates the main speaker flies in from, read from the intent.
     * playEnterAnimationWithMovement makes them relative to mBodyView by subtracting the body's
     * offset.
     */
    private float mMoveFromX = 0;
    private float mMoveFromY = 0;
    /**
     * -1 means the resting X positions of the two boom views have not yet been captured. swapBooms
     * records them on its first call and reuses them for every later swap.
     */
    private float mDefalutLeftDeviceX = -1;
    private float mDefalutRightDeviceX = -1;

    /**
     * These are kept so that a swap started while the previous one is still running can cancel it
     * before starting new animators.
     */
    ObjectAnimator fromLeftToRightAnimator = null;
    ObjectAnimator fromRightToLeftAnimator = null;

    private View mHeader;
    private RelativeLayout mBodyView;

    private WizardState mState;
    private StatusReceiver _receiver;

    private ViewFlipper mViewFlipper;

    /**
     * mLeftBoom and mRightBoom name whichever fragment is on that side right now, and swapBooms
     * exchanges them. mPrimaryBoom stays the fragment with id setup_left_device even after a swap,
     * so "primary on the left" is tested as mPrimaryBoom == mLeftBoom.
     */
    private UERedRockFragment mLeftBoom;
    private UERedRockFragment mRightBoom;
    /**
     * The primary fragment shows the connected main speaker. The secondary fragment is used when
     * the second speaker is the same kind of boom. Kora and unknown devices use their own
     * fragments instead.
     */
    private UERedRockFragment mPrimaryBoom;
    private UERedRockFragment mSecondaryBoom;
    private UEKoraFragment mKora;
    private UEDeviceFragment mUnknownDevice;

    private TextView mLeftBottomLabel;
    private TextView mLeftTopLabel;
    private TextView mRightBottomLabel;
    private TextView mRightTopLabel;
    private TextView mRightTopmostLabel;
    private TextView mSubheader;

    private Button mStartButton;
    private Button mStereoButton;
    private Button mDoubleButton;

    private ImageButton mSwapButton;
    private ImageView mStereoWaves;
    private ImageView mDoubleWaves;
    private ImageView mHintImage;

    private View mSpinner;

    /**
     * This is the status saved when a hardware-info fetch is started. The fetch listener passes it
     * back in, so the colours are paired with the status that asked for them. A later call
     * overwrites it before the fetch ends.
     */
    private UEDeviceStreamingStatus mNewestStatus;
    /**
     * This is the previous status handled by processNormalDeviceStatus. It is only used to ignore
     * streaming updates that arrive right after a link loss.
     */
    private UEDeviceStreamingStatus mLastStatus;
    private GetDeviceHardwareInfoTask mGetHardwareStateInfoTask;
    private GetDeviceNameTask mGetNameTask;

    private TextView mCancelButton;
    private TextView mDisconnectButton;
    private TextView mHomeButton;

    /**
     * This runs when GetDeviceHardwareInfoTask delivers its result. It re-enters
     * processDeviceStatus with real hardware info, so the branch that had to wait for colours can
     * now pick a WizardState.
     */
    private final OnGetDataListener<UEHardwareInfo> mColorAndStateGetListener = new OnGetDataListener<UEHardwareInfo>() {
        @Override
        public void OnGotData(UEHardwareInfo data) {
            processDeviceStatus(mNewestStatus, data);
        }
    };

    /**
     * This shows the device name from GetDeviceNameTask in the drop-down subheader that the enter
     * and exit animations slide.
     */
    private final OnGetDataListener<String> mGetNameTaskListener = new OnGetDataListener<String>() {
        @Override
        public void OnGotData(String data) {
            mSubheader.setText(data);
        }
    };

    /**
     * onCreate binds the views and fragments, wires the buttons, and reads the optional intent
     * extras for the start colour and the movement animation. No WizardState is set here. mState
     * stays null until onResume processes the first status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_restreaming_wizard);

        mHeader = findViewById(R.id.header);
        mBodyView = (RelativeLayout)findViewById(R.id.body);
        mSubheader = (TextView) findViewById(R.id.drop_down);
        mCancelButton = (TextView) findViewById(R.id.cancel);
        // Cancel is only visible while waiting for discovery. It stops restreaming on the device
        // and returns to the start page with no second speaker colour.
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDeviceRestreaming();
                // Passing NO_COLOR as the secondary colour makes setState assign it to whichever
                // fragment UEColour's checks select, rather than to a real second device.
                setState(WizardState.BEGINNING,  mPrimaryBoom.getDeviceColor(), UEColour.NO_COLOR.getCode());
            }
        });
        mDisconnectButton = (TextView) findViewById(R.id.disconnect);
        mDisconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDeviceRestreaming();
                goToHomeScreen(null);
            }
        });
        mHomeButton = (TextView) findViewById(R.id.home);
        mHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHomeScreen(null);
            }
        });

        mViewFlipper = (ViewFlipper)findViewById(R.id.setup_view_switcher);

        mStartButton = (Button)findViewById(R.id.wizard_start_button);
        mDoubleButton = (Button)findViewById(R.id.setup_double_button);
        mStereoButton = (Button)findViewById(R.id.setup_stereo_button);

        // mPrimaryBoom and mSecondaryBoom are set up first as the left and right fragments, before
        // any swap has happened.
        mLeftBoom = (UERedRockFragment)getSupportFragmentManager().findFragmentById(R.id.setup_left_device);
        mRightBoom = (UERedRockFragment)getSupportFragmentManager().findFragmentById(R.id.setup_right_device);

        mPrimaryBoom = mLeftBoom;
        mSecondaryBoom = mRightBoom;

        mKora = (UEKoraFragment)getSupportFragmentManager().findFragmentById(R.id.setup_right_kora_device);
        mUnknownDevice = (UEUnknownDeviceFragment)getSupportFragmentManager().findFragmentById(R.id.setup_right_unknown_device);

        // The Kora and unknown-device fragments start out hidden. setState shows one of them only
        // in the mixed and link-lost layouts.
        mKora.getView().setVisibility(View.INVISIBLE);
        mUnknownDevice.getView().setVisibility(View.INVISIBLE);

        mLeftTopLabel = (TextView) findViewById(R.id.setup_left_top_boom_label);
        mLeftBottomLabel = (TextView) findViewById(R.id.setup_left_bottom_boom_label);
        mRightTopLabel = (TextView) findViewById(R.id.setup_right_top_boom_label);
        mRightBottomLabel = (TextView) findViewById(R.id.setup_right_bottom_boom_label);
        mRightTopmostLabel = (TextView) findViewById(R.id.setup_right_topmost_boom_label);

        mSwapButton = (ImageButton)findViewById(R.id.setup_swap_button);

        // Colour changes on the booms are not animated by default. The state handlers turn
        // animation on only around the setState call that reveals a newly connected second
        // speaker.
        mLeftBoom.setWillAnimate(false);
        mRightBoom.setWillAnimate(false);

        mStereoWaves = (ImageView) findViewById(R.id.setup_stereo_waves);
        mDoubleWaves = (ImageView) findViewById(R.id.setup_double_waves);

        // The button is disabled so a second tap cannot start discovery again. setState enables it
        // again when the wizard returns to BEGINNING.
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartButton.setEnabled(false);
                BeginRestreaming();
            }
        });

        // Double is reachable only from stereo. If the device call fails, the method goes home and
        // returns before setState, so the page never shows a mode the device did not accept.
        mDoubleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == WizardState.CONNECTED_STEREO) {
                    UERedRockDevice redrockDevice = App.getInstance().getRedRockDevice();
                    try {
                        redrockDevice.setReStreamingMode(UEAudioRouting.Double);
                        // The routing is read back from the device after the change, and its name
                        // is what gets logged to Flurry, not the requested mode.
                        UEAudioRouting method = redrockDevice.getAudioRouting();

                        Map<String, String> flurryData = new HashMap<String, String>();
                        flurryData.put("setting", method.name());
                        FlurryAgent.logEvent("routing_change", flurryData);

                    } catch (Exception e) {
                        e.printStackTrace();
                        App.getInstance().postErrorLogToFlurry(e, getTAG());
                        goToHomeScreen(e.getMessage());
                        return;
                    }

                    // In CONNECTED_DOUBLE, setState moves the primary boom back to the left if it
                    // had been swapped to the right.
                    setState(WizardState.CONNECTED_DOUBLE, mPrimaryBoom.getDeviceColor(), mSecondaryBoom.getDeviceColor());
                }
            }
        });

        // Stereo is reachable only from double, where the primary is always on the left. For that
        // reason the master position is set to left together with the mode.
        mStereoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == WizardState.CONNECTED_DOUBLE) {
                    UERedRockDevice redrockDevice = App.getInstance().getRedRockDevice();
                    try {
                        redrockDevice.setReStreamingMode(UEAudioRouting.Stereo);
                        redrockDevice.setMasterPosition(UEAudioRouting.MasterLeft);

                        UEAudioRouting method = redrockDevice.getAudioRouting();

                        Map<String, String> flurryData = new HashMap<String, String>();
                        flurryData.put("setting", method.name());
                        FlurryAgent.logEvent("routing_change", flurryData);

                    } catch (Exception e) {
                        e.printStackTrace();
                        App.getInstance().postErrorLogToFlurry(e, getTAG());
                        goToHomeScreen(e.getMessage());
                        return;
                    }

                    setState(WizardState.CONNECTED_STEREO, mPrimaryBoom.getDeviceColor(), mSecondaryBoom.getDeviceColor());
                }
            }
        });

        // Swap is only active in stereo. It tells the device to move the master to the opposite
        // side, animates the two booms into each other's place, and moves the left and right
        // labels to match.
        mSwapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == WizardState.CONNECTED_STEREO) {
                    UERedRockDevice redrockDevice = App.getInstance().getRedRockDevice();
                    // This works out the side before swapBooms changes mLeftBoom. For example, if
                    // the primary is on the left, the master is set to right and after the swap
                    // mPrimaryBoom equals mRightBoom.
                    boolean masterLeft = (mPrimaryBoom == mLeftBoom);
                    try {
                        if (masterLeft) {
                            redrockDevice.setMasterPosition(UEAudioRouting.MasterRight);
                        } else {
                            redrockDevice.setMasterPosition(UEAudioRouting.MasterLeft);
                        }

                        swapBooms();

                        // These label choices repeat the CONNECTED_STEREO layout in setState.
                        // setState is not called here because the state does not change, and it
                        // would do nothing for the same state.
                        if (mPrimaryBoom == mLeftBoom) {
                            mLeftTopLabel.setVisibility(View.VISIBLE);
                            mRightBottomLabel.setVisibility(View.VISIBLE);
                            mLeftBottomLabel.setVisibility(View.INVISIBLE);
                            mRightTopLabel.setVisibility(View.INVISIBLE);
                        } else {
                            mLeftTopLabel.setVisibility(View.INVISIBLE);
                            mRightBottomLabel.setVisibility(View.INVISIBLE);
                            mLeftBottomLabel.setVisibility(View.VISIBLE);
                            mRightTopLabel.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        App.getInstance().postErrorLogToFlurry(e, getTAG());
                        goToHomeScreen(e.getMessage());
                        return;
                    }

                    // Logging has its own try block, so a failed routing read happens only after
                    // the swap has already been shown. It still goes home.
                    try {
                        UEAudioRouting method = redrockDevice.getAudioRouting();

                        Map<String, String> flurryData = new HashMap<String, String>();
                        flurryData.put("setting", method.name());
                        FlurryAgent.logEvent("routing_change", flurryData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.getInstance().postErrorLogToFlurry(e, getTAG());
                        goToHomeScreen(e.getMessage());
                    }
                }
            }
        });

        mSpinner = findViewById(R.id.setup_spinner);

        // Every extra is optional. Without them the primary keeps its default colour and the
        // normal fade-in is used.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mCameFrom = bundle.getString(STARTED_FROM);

            int color = bundle.getInt(DEVICE_COLOR_KEY, UEColour.NO_COLOR.getCode());
            // Animation is turned off while the starting colour is applied and then set back to
            // its old value, so the colour the wizard opens with appears without a transition.
            boolean oldAnimationSetting = mPrimaryBoom.getWillAnimate();
            mPrimaryBoom.setWillAnimate(false);
            if (color == UEColour.NO_COLOR.getCode()) {
                mPrimaryBoom.setDeviceColor(UEColour.NO_COLOR.getCode());
            } else {
                mPrimaryBoom.setDeviceColor(color);
            }
            mPrimaryBoom.setWillAnimate(oldAnimationSetting);

            mEnterAnimationStyle = bundle.getInt(ANIMATION_STYLE_KEY, ANIMATION_STYLE_ENTER_NORMAL);

            // Coordinates are only read for the movement style. For any other style they stay 0
            // and are never used.
            if (mEnterAnimationStyle == ANIMATION_STYLE_ENTER_MOVE_REDROCK) {
                mMoveFromX = bundle.getFloat(DEVICE_X_KEY, 0);
                mMoveFromY = bundle.getFloat(DEVICE_Y_KEY, 0);
            }
        }

        mHintImage = (ImageView) findViewById(R.id.setup_hint_image);
        mHintImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("accessed_manual_restreaming_tip");
                RestreamingTipFragment manualFragment = new RestreamingTipFragment();
                // commitAllowingStateLoss lets the tip be added even if the activity state has
                // already been saved, without the exception a plain commit would throw.
                getFragmentManager().beginTransaction().add(manualFragment, "RestreamingTipFragment").commitAllowingStateLoss();
            }
        });


    }

    /**
     * A null mState means onResume has just reset the wizard, so the status is taken as a full
     * snapshot. After that, each status is treated as a transition from the current state.
     */
    void processDeviceStatus(UEDeviceStreamingStatus deviceStatus, UEHardwareInfo hardwareInfo) {
        if (mState == null) {
            processIntialDeviceStatus(deviceStatus, hardwareInfo);
        } else {
            processNormalDeviceStatus(deviceStatus, hardwareInfo);
        }
    }

    /**
     * This handles statuses after the first one and changes state only for specific status and
     * state pairs. Any other pair is ignored apart from being saved in mLastStatus. A null status
     * returns early and leaves mLastStatus unchanged.
     */
    void processNormalDeviceStatus(UEDeviceStreamingStatus deviceStatus, UEHardwareInfo hardwareInfo) {
        if (deviceStatus == null) {
            return;
        }

        switch (deviceStatus) {
            case TWS_CONNECTED:
            case TWS_STREAMING:
            case TWS_STREAMING_STOPPED:
                // A connected status is used only from CONNECTION, LINK_LOST or BEGINNING, and not
                // when it follows a link loss as a streaming update. For example, with mLastStatus
                // TWS_LINK_LOSS, TWS_STREAMING is ignored but TWS_CONNECTED goes on.
                if (!(mLastStatus == UEDeviceStreamingStatus.TWS_LINK_LOSS &&
                        (deviceStatus == UEDeviceStreamingStatus.TWS_STREAMING || deviceStatus == UEDeviceStreamingStatus.TWS_STREAMING_STOPPED)) &&
                        (mState == WizardState.CONNECTION || mState == WizardState.LINK_LOST || mState == WizardState.BEGINNING)) {

                    // Broadcasts carry no colours, so the hardware info is fetched first. The
                    // fetch listener brings the code back here with the data.
                    if (hardwareInfo == null) {
                        startGetHardwareInfoForNewStateTask(deviceStatus);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            WizardState prevState = mState;
                            final UERedRockDevice redrockDevice = App.getInstance().getRedRockDevice();

                                try {
                                    // Double routing is forced when the link comes from discovery
                                    // or from a link loss. From BEGINNING, the routing already on
                                    // the device is left unchanged.
                                    if (mState != WizardState.BEGINNING) {
                                        redrockDevice.setReStreamingMode(UEAudioRouting.Double);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    App.getInstance().postErrorLogToFlurry(e, getTAG());
                                    goToHomeScreen(e.getMessage());
                                    return;
                                }

                                // The second speaker's colour decides which fragment is revealed.
                                // Animation is turned on for that fragment only while setState
                                // applies its colour.
                                final String deviceName = calculateDeviceName(hardwareInfo.getSecondaryDeviceColour());
                                if (TextUtils.equals(deviceName, DEVICE_REDROCK)) {
                                    mSecondaryBoom.setWillAnimate(true);
                                    setState(WizardState.CONNECTED_DOUBLE, hardwareInfo.getPrimaryDeviceColour(), hardwareInfo.getSecondaryDeviceColour());
                                    mSecondaryBoom.setWillAnimate(false);

                                } else if (TextUtils.equals(deviceName, DEVICE_KORA)) {
                                    mKora.setWillAnimate(true);
                                    setState(WizardState.CONNECTED_MIXED_KORA, hardwareInfo.getPrimaryDeviceColour(), hardwareInfo.getSecondaryDeviceColour());
                                    mKora.setWillAnimate(false);
                                } else {
                                    Log.w(TAG, "Secondary device is unknown");
                                    mUnknownDevice.setWillAnimate(true);
                                    setState(WizardState.CONNECTED_MIXED_OTHER, hardwareInfo.getPrimaryDeviceColour(), hardwareInfo.getSecondaryDeviceColour());
                                    mUnknownDevice.setWillAnimate(false);
                                }

                                // A connection reached from LINK_LOST is logged as a recovery.
                                // Every other connection is logged as a new restream with both
                                // speakers' colour names.
                                if (prevState == WizardState.LINK_LOST) {
                                    FlurryAgent.logEvent("secondary_link_loss_recovery");
                                } else {
                                    Map<String, String> flurryData = new HashMap<>();
                                    flurryData.put("color", App.getInstance().getSpeakerColorName(hardwareInfo.getPrimaryDeviceColour()));
                                    flurryData.put("secondary_color", App.getInstance().getSpeakerColorName(hardwareInfo.getSecondaryDeviceColour()));
                                    FlurryAgent.logEvent("successfully_established_restreaming", flurryData);
                                }
                            }
                        });
                    }
                }
                break;

            // A pairing failure matters only while waiting for discovery. It shows a centred toast
            // and returns to the start page.
            case TWS_PAIRING_FAILED:
                if (mState == WizardState.CONNECTION) {
                    Toast toast = Toast.makeText(this, R.string.second_speaker_not_found, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    setState(WizardState.BEGINNING, mPrimaryBoom.getDeviceColor(), UEColour.NO_COLOR.getCode());
                }
                break;

            // A link loss is handled only from a connected state. Animation is turned on for all
            // three second-device fragments first, because setState in LINK_LOST clears or hides
            // whichever one was showing.
            case TWS_LINK_LOSS:
                if (mState == WizardState.CONNECTED_DOUBLE || mState == WizardState.CONNECTED_STEREO
                        || mState == WizardState.CONNECTED_MIXED_KORA || mState == WizardState.CONNECTED_MIXED_OTHER) {
                    Toast toast = Toast.makeText(this, getString(R.string.speaker_out_of_range), Toast.LENGTH_SHORT);
                    toast.show();
                    mSecondaryBoom.setWillAnimate(true);
                    mUnknownDevice.setWillAnimate(true);
                    mKora.setWillAnimate(true);
                    setState(WizardState.LINK_LOST, mPrimaryBoom.getDeviceColor(), UEColour.NO_COLOR.getCode());
                    FlurryAgent.logEvent("secondary_link_loss");
                }
                break;
            // This is the status that follows BeginRestreaming putting the device into discovery
            // mode. It moves the start page to the waiting page with the spinner.
            case PAIRING_IN_DISCOVERY_MODE:
                if (mState == WizardState.BEGINNING) {
                    setState(WizardState.CONNECTION, mPrimaryBoom.getDeviceColor(), UEColour.NO_COLOR.getCode());
                }
                break;
            // Any of these statuses means restreaming has ended. From a connected or link-lost
            // state the wizard closes to the home screen. From BEGINNING or CONNECTION it is
            // ignored.
            case A2DP_STREAMING:
            case A2DP_STREAMING_STOPPED:
            case A2DP_CONNECTED:
            case UNDEFINED:
            case TWS_STOPPED:
            case TWS_DISCONNECTED:
                if (mState == WizardState.CONNECTED_DOUBLE || mState == WizardState.CONNECTED_STEREO || mState == WizardState.LINK_LOST
                        || mState == WizardState.CONNECTED_MIXED_KORA || mState == WizardState.CONNECTED_MIXED_OTHER) {
                    goToHomeScreen(null);
                }
                break;
            default:
                break;
        }
        // This is saved after every non-null status, including ignored ones, so the link-loss
        // filter above always compares with the status received just before.
        mLastStatus = deviceStatus;
    }

    /**
     * This maps a status snapshot straight to a state, with no transition checks. It always needs
     * hardware info first, and without it the method starts a fetch and comes back later through
     * the listener.
     */
    void processIntialDeviceStatus(UEDeviceStreamingStatus deviceStatus, UEHardwareInfo hardwareInfo) {
        if (hardwareInfo == null) {
            startGetHardwareInfoForNewStateTask(deviceStatus);
        } else {
            // With no status at all the wizard starts at BEGINNING. It keeps the main speaker's
            // colour and shows no second speaker.
            if (deviceStatus == null) {
                setState(WizardState.BEGINNING, hardwareInfo.getPrimaryDeviceColour(), UEColour.NO_COLOR.getCode());
            } else {
                switch (deviceStatus) {
                    case TWS_CONNECTED:
                    case TWS_STREAMING:
                    case TWS_STREAMING_STOPPED:
                        final String deviceName = calculateDeviceName(hardwareInfo.getSecondaryDeviceColour());
                        if (TextUtils.equals(deviceName, DEVICE_REDROCK)) {
                            UERedRockDevice redrockDevice = App.getInstance().getRedRockDevice();
                            try {
                                UEAudioRouting method = redrockDevice.getAudioRouting();
                                // The device's routing tells which side the primary sits on.
                                // swapBooms(false) moves the booms at once, so the stereo layout
                                // that setState builds next already has the right label side.
                                if (method == UEAudioRouting.MasterLeft) {
                                    if (mPrimaryBoom != mLeftBoom) {
                                        swapBooms(false);
                                    }
                                    setState(WizardState.CONNECTED_STEREO, hardwareInfo.getPrimaryDeviceColour(), hardwareInfo.getSecondaryDeviceColour());
                                } else if (method == UEAudioRouting.MasterRight) {
                                    if (mPrimaryBoom != mRightBoom) {
                                        swapBooms(false);
                                    }
                                    setState(WizardState.CONNECTED_STEREO, hardwareInfo.getPrimaryDeviceColour(), hardwareInfo.getSecondaryDeviceColour());
                                } else {
                                    // Any routing other than MasterLeft or MasterRight is shown as
                                    // double.
                                    setState(WizardState.CONNECTED_DOUBLE, hardwareInfo.getPrimaryDeviceColour(), hardwareInfo.getSecondaryDeviceColour());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                App.getInstance().postErrorLogToFlurry(e, getTAG());
                                goToHomeScreen(e.getMessage());
                                return;
                            }
                        } else  if (TextUtils.equals(deviceName, DEVICE_KORA)) {
                            setState(WizardState.CONNECTED_MIXED_KORA, hardwareInfo.getPrimaryDeviceColour(), hardwareInfo.getSecondaryDeviceColour());
                        } else {
                            setState(WizardState.CONNECTED_MIXED_OTHER, hardwareInfo.getPrimaryDeviceColour(), hardwareInfo.getSecondaryDeviceColour());
                        }
                        break;
                    // The link-lost layout here has no previous mixed state to copy. setState
                    // therefore shows the double-style link-loss layout with the secondary boom.
                    case TWS_LINK_LOSS:
                        setState(WizardState.LINK_LOST, hardwareInfo.getPrimaryDeviceColour(), UEColour.NO_COLOR.getCode());
                        break;
                    case PAIRING_IN_DISCOVERY_MODE:
                        setState(WizardState.CONNECTION, hardwareInfo.getPrimaryDeviceColour(), UEColour.NO_COLOR.getCode());
                        break;
                    case PAIRING_IN_INQUIRY_MODE:
                        setState(WizardState.CONNECTION, hardwareInfo.getPrimaryDeviceColour(), UEColour.NO_COLOR.getCode());
                        break;
                    // Any status not listed, including the A2DP ones and UNDEFINED, opens the
                    // wizard at BEGINNING.
                    default:
                        setState(WizardState.BEGINNING, hardwareInfo.getPrimaryDeviceColour(), UEColour.NO_COLOR.getCode());
                        break;
                }
            }
        }

    }

    /**
     * This only asks the device to enter discovery. The page changes later, when the
     * PAIRING_IN_DISCOVERY_MODE status comes in. The Flurry event is logged even when no device is
     * present.
     */
    void BeginRestreaming() {
        try {
            UERedRockDevice redrockDevice = App.getInstance().getRedRockDevice();
            if (redrockDevice != null) {
                redrockDevice.beginDeviceDiscoveryMode();
            }

            FlurryAgent.logEvent("initiate_restream");

        } catch (Exception e) {
            e.printStackTrace();
            App.getInstance().postErrorLogToFlurry(e, getTAG());
            goToHomeScreen(e.getMessage());
        }
    }

    /**
     * setState does nothing when the state is unchanged. This is why onResume clears mState: the
     * first status after a resume then always rebuilds the layout.
     */
    void setState(WizardState state, int primaryBoomColor, int secondaryBoomColor) {
        if (mState != state) {
            final WizardState prevState = mState;
            mState = state;
            mPrimaryBoom.setDeviceColor(primaryBoomColor);

            // The secondary colour goes to one fragment only, picked by colour family. The mixed
            // and link-lost cases set the colour on their shown fragment again.
            if (UEColour.isThisRedRockColor(secondaryBoomColor)) {
                mSecondaryBoom.setDeviceColor(secondaryBoomColor);
            } else if (UEColour.isThisKoraColor(secondaryBoomColor)) {
                mKora.setDeviceColor(secondaryBoomColor);
            } else {
                mUnknownDevice.setDeviceColor(secondaryBoomColor);
            }

            // Each control is hidden again here, so every case below only turns on what its layout
            // needs. The Kora and unknown fragments start hidden, and the two booms start shown.
            mPrimaryBoom.getView().setVisibility(View.VISIBLE);
            mSecondaryBoom.getView().setVisibility(View.VISIBLE);
            mKora.getView().setVisibility(View.INVISIBLE);
            mUnknownDevice.getView().setVisibility(View.INVISIBLE);

            mLeftBottomLabel.setVisibility(View.INVISIBLE);
            mLeftTopLabel.setVisibility(View.INVISIBLE);
            mRightBottomLabel.setVisibility(View.INVISIBLE);
            mRightTopLabel.setVisibility(View.INVISIBLE);
            mRightTopmostLabel.setVisibility(View.INVISIBLE);

            mSwapButton.setVisibility(View.INVISIBLE);
            mSpinner.setVisibility(View.INVISIBLE);

            mHintImage.setVisibility(View.INVISIBLE);

            mCancelButton.setVisibility(View.GONE);
            mDisconnectButton.setVisibility(View.GONE);

            // Each case picks a flipper page and, except CONNECTION, moves or keeps the primary
            // boom on the left for every layout apart from stereo. Stereo keeps the side that the
            // swap or the device routing set.
            switch (state) {
                case BEGINNING:
                    switchFlipperView(FLIPPPER_START, true);
                    mStartButton.setEnabled(true);

                    mHintImage.setVisibility(View.VISIBLE);

                    mSecondaryBoom.setEnableLinkLossMode(false);
                    mKora.setEnableLinkLossMode(false);

                    // A primary left on the right from an earlier stereo swap is animated back to
                    // the left for the start page.
                    if (mPrimaryBoom != mLeftBoom) {
                        swapBooms();
                    }

                    break;

                case CONNECTION:
                    mSecondaryBoom.setEnableLinkLossMode(false);
                    mKora.setEnableLinkLossMode(false);
                    switchFlipperView(FLIPPPER_CONNECTION, true);
                    mSpinner.setVisibility(View.VISIBLE);

                    mCancelButton.setVisibility(View.VISIBLE);

                    break;

                case CONNECTED_STEREO:
                    switchFlipperView(FLIPPPER_STEREO_DOUBLE, true);

                    // Stereo shows one label per speaker. The primary's side decides whether the
                    // top or the bottom label is used on each side.
                    if (mPrimaryBoom == mLeftBoom) {
                        mLeftTopLabel.setVisibility(View.VISIBLE);
                        mRightBottomLabel.setVisibility(View.VISIBLE);
                    } else {
                        mLeftBottomLabel.setVisibility(View.VISIBLE);
                        mRightTopLabel.setVisibility(View.VISIBLE);
                    }

                    mLeftBottomLabel.setText(getString(R.string.left_label));
                    mLeftTopLabel.setText(getString(R.string.left_label));
                    mRightBottomLabel.setText(getString(R.string.right_label));
                    mRightTopLabel.setText(getString(R.string.right_label));

                    mDisconnectButton.setVisibility(View.VISIBLE);
                    mSwapButton.setVisibility(View.VISIBLE);
                    mStereoWaves.setVisibility(View.VISIBLE);
                    mDoubleWaves.setVisibility(View.INVISIBLE);
                    mDoubleButton.setSelected(false);
                    mStereoButton.setSelected(true);

                    break;

                case CONNECTED_DOUBLE:
                    switchFlipperView(FLIPPPER_STEREO_DOUBLE, true);
                    // Double has no side, so the primary is put back on the left. Every label gets
                    // the combined left/right text.
                    if (mPrimaryBoom != mLeftBoom) {
                        swapBooms();
                    }

                    mLeftBottomLabel.setText(getString(R.string.left_right_label));
                    mLeftTopLabel.setText(getString(R.string.left_right_label));
                    mRightBottomLabel.setText(getString(R.string.left_right_label));
                    mRightTopLabel.setText(getString(R.string.left_right_label));

                    mStereoButton.setVisibility(View.VISIBLE);
                    mDoubleButton.setVisibility(View.VISIBLE);
                    mDisconnectButton.setVisibility(View.VISIBLE);
                    mStereoWaves.setVisibility(View.INVISIBLE);
                    mDoubleWaves.setVisibility(View.VISIBLE);

                    if (mPrimaryBoom == mLeftBoom) {
                        mLeftTopLabel.setVisibility(View.VISIBLE);
                        mRightBottomLabel.setVisibility(View.VISIBLE);
                    } else {
                        mLeftBottomLabel.setVisibility(View.VISIBLE);
                        mRightTopLabel.setVisibility(View.VISIBLE);
                    }

                    mDoubleButton.setSelected(true);
                    mStereoButton.setSelected(false);

                    break;

                case CONNECTED_MIXED_KORA:
                    switchFlipperView(FLIPPPER_MIXED, true);
                    if (mPrimaryBoom != mLeftBoom) {
                        swapBooms();
                    }

                    mLeftBottomLabel.setText(getString(R.string.left_right_label));
                    mLeftTopLabel.setText(getString(R.string.left_right_label));
                    mRightBottomLabel.setText(getString(R.string.left_right_label));
                    mRightTopLabel.setText(getString(R.string.left_right_label));


                    // mRightBoom is the boom on the right after the swap check above, which is the
                    // secondary. It is hidden so the Kora fragment takes its place.
                    mRightBoom.getView().setVisibility(View.INVISIBLE);
                    mKora.getView().setVisibility(View.VISIBLE);
                    mKora.setDeviceColor(secondaryBoomColor);

                    mRightTopmostLabel.setVisibility(View.VISIBLE);
                    mLeftTopLabel.setVisibility(View.VISIBLE);

                    mDisconnectButton.setVisibility(View.VISIBLE);

                    break;

                case CONNECTED_MIXED_OTHER:
                    switchFlipperView(FLIPPPER_MIXED, true);

                    mLeftBottomLabel.setText(getString(R.string.left_right_label));
                    mLeftTopLabel.setText(getString(R.string.left_right_label));
                    mRightBottomLabel.setText(getString(R.string.left_right_label));
                    mRightTopLabel.setText(getString(R.string.left_right_label));

                    if (mPrimaryBoom != mLeftBoom) {
                        swapBooms();
                    }

                    mRightBoom.getView().setVisibility(View.INVISIBLE);
                    mUnknownDevice.getView().setVisibility(View.VISIBLE);
                    mUnknownDevice.setDeviceColor(secondaryBoomColor);

                    mRightTopmostLabel.setVisibility(View.VISIBLE);
                    mLeftTopLabel.setVisibility(View.VISIBLE);

                    mDisconnectButton.setVisibility(View.VISIBLE);

                    break;

                case LINK_LOST:

                    mLeftBottomLabel.setText(getString(R.string.left_right_label));
                    mLeftTopLabel.setText(getString(R.string.left_right_label));
                    mRightBottomLabel.setText(getString(R.string.left_right_label));
                    mRightTopLabel.setText(getString(R.string.left_right_label));

                    if (mPrimaryBoom != mLeftBoom) {
                        swapBooms();
                    }

                    mLeftTopLabel.setVisibility(View.VISIBLE);

                    // The link-lost layout copies the mixed layout it came from. The Kora gets
                    // link-loss mode and no colour, while the unknown device is only shown again.
                    // Any other earlier state falls through to the double-style layout.
                    if (prevState != null && prevState == WizardState.CONNECTED_MIXED_KORA) {
                        mKora.getView().setVisibility(View.VISIBLE);
                        mKora.setEnableLinkLossMode(true);
                        mKora.setDeviceColor(UEColour.NO_COLOR.getCode());
                        mSecondaryBoom.getView().setVisibility(View.INVISIBLE);
                        switchFlipperView(FLIPPPER_MIXED, true);
                    } else if (prevState != null && prevState == WizardState.CONNECTED_MIXED_OTHER) {
                        mUnknownDevice.getView().setVisibility(View.VISIBLE);
                        mSecondaryBoom.getView().setVisibility(View.INVISIBLE);
                        switchFlipperView(FLIPPPER_MIXED, true);
                    }else {
                        // This branch also covers LINK_LOST reached from a null state in the
                        // initial handler. The secondary boom is drawn in link-loss mode with no
                        // colour.
                        mDoubleButton.setSelected(true);
                        mStereoButton.setSelected(false);
                        mDoubleWaves.setVisibility(View.VISIBLE);
                        mStereoWaves.setVisibility(View.INVISIBLE);
                        switchFlipperView(FLIPPPER_STEREO_DOUBLE, true);
                        mSecondaryBoom.setEnableLinkLossMode(true);
                        mSecondaryBoom.setDeviceColor(UEColour.NO_COLOR.getCode());
                    }

                    mDisconnectButton.setVisibility(View.VISIBLE);

                    break;
            }
        }
    }

    /**
     * This asks the device to end restreaming. If that fails, it goes home with the error message.
     * Callers go on to their own navigation either way.
     */
    private void stopDeviceRestreaming() {
        try {
            UERedRockDevice redRockDevice = App.getInstance().getRedRockDevice();
            if (redRockDevice != null) {
                redRockDevice.stopRestreamingMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            App.getInstance().postErrorLogToFlurry(e, getTAG());
            goToHomeScreen(e.getMessage());
        }
    }

    private void swapBooms() {
        swapBooms(true);
    }

    /**
     * swapBooms moves each boom view to the other's resting X, then exchanges mLeftBoom and
     * mRightBoom. Because of this, the view moved to the right is the new mRightBoom and the role
     * references stay unchanged.
     */
    private void swapBooms(boolean animate) {
        // The resting X values are read from the laid-out views on the first call. onResume delays
        // its first status handling until layout is done, so these are not the zeros of an unlaid
        // view.
        if (mDefalutLeftDeviceX < 0) {
            mDefalutLeftDeviceX = mLeftBoom.getView().getX();
            mDefalutRightDeviceX = mRightBoom.getView().getX();
        }

        if (animate) {
            if (fromLeftToRightAnimator != null && fromLeftToRightAnimator.isRunning()) {
                fromLeftToRightAnimator.cancel();
            }
            if (fromRightToLeftAnimator != null && fromRightToLeftAnimator.isRunning()) {
                fromRightToLeftAnimator.cancel();
            }

            // The targets are absolute X values, so swapping twice returns each view to its own
            // resting place rather than moving it further.
            fromLeftToRightAnimator = ObjectAnimator.ofFloat(mLeftBoom.getView(), "X", mDefalutRightDeviceX);
            fromRightToLeftAnimator = ObjectAnimator.ofFloat(mRightBoom.getView(), "X", mDefalutLeftDeviceX);

            fromLeftToRightAnimator.setDuration(SWAP_ANIMATION_TIME);
            fromRightToLeftAnimator.setDuration(SWAP_ANIMATION_TIME);

            fromLeftToRightAnimator.start();
            fromRightToLeftAnimator.start();
        } else {
            // Without animation the views move at once. processIntialDeviceStatus uses this so the
            // wizard opens already swapped.
            mLeftBoom.getView().setX(mDefalutRightDeviceX);
            mRightBoom.getView().setX(mDefalutLeftDeviceX);
        }

        // The references are exchanged after the movement is set up. The animators above target
        // the views that were on each side before the swap.
        UERedRockFragment temp = mRightBoom;
        mRightBoom = mLeftBoom;
        mLeftBoom = temp;
    }

    /**
     * On exit, every visible body child except the primary boom fades out over 250 ms. This leaves
     * only the main speaker for the next screen to pick up. super gets no listener, and this
     * listener is called once by callListenerAfter after the same 250 ms.
     */
    @Override
    public void playExitAnimation(int animationStyle, IAnimationFinishedListener listener) {
        super.playExitAnimation(animationStyle, null);

        playExitDropDownAnimation(0);

        switchFlipperView(FLIPPPER_EMPTY, true);

        // Each child gets its own animation. When it ends, the child is set to INVISIBLE so it
        // does not reappear after the fade.
        for (int i = 0; i < mBodyView.getChildCount(); i++) {
            final  View nextChild = mBodyView.getChildAt(i);
            if (nextChild.getVisibility() == View.VISIBLE && nextChild != mPrimaryBoom.getView()) {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        nextChild.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                nextChild.startAnimation(anim);
            }
        }
        callListenerAfter(250, listener);
    }

    /**
     * This opens the home screen with the movement enter style. It passes the primary's colour and
     * its position in body-plus-view coordinates, the same form this activity reads into
     * mMoveFromX and mMoveFromY. A non-null error message is added as the "error" extra.
     */
    void goToHomeScreen(String error) {
        Intent intent = new Intent(this, HomeActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(ANIMATION_STYLE_KEY, ANIMATION_STYLE_ENTER_MOVE_REDROCK);
        intent.putExtra(DEVICE_COLOR_KEY, mPrimaryBoom.getDeviceColor());
        // The body's offset is added so the coordinates are relative to the screen content and not
        // only to mBodyView.
        intent.putExtra(DEVICE_X_KEY, mBodyView.getX()+mPrimaryBoom.getView().getX());
        intent.putExtra(DEVICE_Y_KEY, mBodyView.getY()+mPrimaryBoom.getView().getY());

        if (error != null) {
            intent.putExtra("error", error);
        }

        goToOtherActivity(ANIMATION_STYLE_EXIT_NOT_HIDE_REDROCK, intent);
    }

    /**
     * Back returns to the guide only when the intent said the wizard was started from
     * GuideActivity. Otherwise it goes home through goToHomeScreen, with the speaker animation.
     */
    @Override
    public void onBackPressed() {
        if (mCameFrom != null && mCameFrom.equals(GuideActivity.class.toString())) {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            goToOtherActivity(ANIMATION_STYLE_EXIT_NORMAL, intent);
        } else {
            goToHomeScreen(null);
        }
    }

    /**
     * onResume closes the wizard if the main speaker is not connected. It then rebinds the
     * fragments, reads the device status and hardware info, and handles them once layout is done.
     * Only after the enter animation does it start listening for status broadcasts and discovery
     * events.
     */
    @Override
    protected void onResume() {
        super.onResume();

        UERedRockDevice redrockDevice = App.getInstance().getRedRockDevice();

        if (redrockDevice == null || redrockDevice.getDeviceConnectionStatus() != UEDeviceStatus.CONNECTED) {
            finish();
            return;
        }

        // The setup_left_device fragment stays the primary in both branches. The branch only
        // decides whether it is currently mLeftBoom or mRightBoom, which keeps the side from an
        // earlier swap.
        if (mPrimaryBoom == mLeftBoom) {
            mLeftBoom = (UERedRockFragment)getSupportFragmentManager().findFragmentById(R.id.setup_left_device);
            mRightBoom = (UERedRockFragment)getSupportFragmentManager().findFragmentById(R.id.setup_right_device);

            mPrimaryBoom = mLeftBoom;
            mSecondaryBoom = mRightBoom;
        } else {
            mRightBoom = (UERedRockFragment)getSupportFragmentManager().findFragmentById(R.id.setup_left_device);
            mLeftBoom = (UERedRockFragment)getSupportFragmentManager().findFragmentById(R.id.setup_right_device);

            mPrimaryBoom = mRightBoom;
            mSecondaryBoom = mLeftBoom;
        }
        mKora = (UEKoraFragment)getSupportFragmentManager().findFragmentById(R.id.setup_right_kora_device);
        mUnknownDevice = (UEUnknownDeviceFragment)getSupportFragmentManager().findFragmentById(R.id.setup_right_unknown_device);

        UEDeviceStreamingStatus deviceStatusTmp;
        UEHardwareInfo hardwareInfoTmp;

        // Clearing the state sends the next status to the initial handler and makes setState
        // rebuild the layout even if the state is the same as before the pause.
        mState = null;

        try {
            deviceStatusTmp = redrockDevice.queryDeviceStatus();
            hardwareInfoTmp = redrockDevice.getHardwareInfo();
        } catch (Exception e) {
            e.printStackTrace();
            App.getInstance().postErrorLogToFlurry(e, getTAG());
            goToHomeScreen(e.getMessage());
            return;
        }

        final UEDeviceStreamingStatus deviceStatus = deviceStatusTmp;
        final UEHardwareInfo hardwareInfo = hardwareInfoTmp;

        // The name task runs in parallel with the status handling. Its result only sets the
        // subheader text.
        startUpdateNameTask();

        // The receiver is registered only after the enter animation. Before registering, the
        // connection is checked again, and if the speaker has been lost in the meantime the wizard
        // goes home.
        final IAnimationFinishedListener animationListener = new IAnimationFinishedListener() {
            @Override
            public void onAnimationFinished(BaseActivity activity) {
                final  UERedRockDevice redrockDevice = App.getInstance().getRedRockDevice();
                if (redrockDevice != null && redrockDevice.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED) {
                    // This action name must match the broadcast sent by the device layer.
                    // StatusReceiver reads the "status" extra from it.
                    final IntentFilter filter = new IntentFilter("INTENT_UEDEVICE_STATUS");
                    _receiver = new StatusReceiver();
                    registerReceiver(_receiver, filter);

                    App.getInstance().getUEDeviceManager().addDiscoveryListener(RestreamingWizardActivity.this);
                } else {
                    goToHomeScreen(null);
                }
            }
        };

        // A width of 0 means the header has not been laid out yet. The wizard waits for layout so
        // the view positions used by swapBooms and the entry animation are valid.
        if (mHeader.getWidth() == 0) {
            ViewTreeObserver vto = mHeader.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener treeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs on only one layout pass. Before
                    // Jelly Bean the older, deprecated method name has to be used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    processDeviceStatus(deviceStatus, hardwareInfo);

                    playEnterAnimation(mEnterAnimationStyle, animationListener);
                }
            };
            vto.addOnGlobalLayoutListener(treeListener);
        } else {
            processDeviceStatus(deviceStatus, hardwareInfo);
            playEnterAnimation(mEnterAnimationStyle, animationListener);
        }

    }

    /**
     * This undoes what onResume's animation listener registered. A receiver that was never
     * registered, or was already removed by connectionChanged, is null and is skipped.
     */
    @Override
    protected void onPause() {
        if (_receiver != null) {
            try {
                unregisterReceiver(_receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            _receiver = null;
        }

        if (App.getInstance().getUEDeviceManager() != null) {
            App.getInstance().getUEDeviceManager().removeDiscoveryListener(RestreamingWizardActivity.this);
        }
        // Returning to this activity without a new intent should fade in, not replay the flight
        // from the home screen.
        mEnterAnimationStyle = ANIMATION_STYLE_ENTER_NORMAL;
        super.onPause();
    }

    /**
     * A new fetch starts unless the previous task was cancelled, and the triggering status is
     * saved for the listener. An error is logged and sends the wizard home.
     */
    private void startGetHardwareInfoForNewStateTask(UEDeviceStreamingStatus newStatus) {
        if (mGetHardwareStateInfoTask == null || !mGetHardwareStateInfoTask.isCancelled()) {
            mGetHardwareStateInfoTask = new GetDeviceHardwareInfoTask(mColorAndStateGetListener, new OnErrorListener() {
                @Override
                public boolean iterationFailed(AsyncTask<?, ?, ?> task, Exception e) {
                    App.getInstance().postErrorLogToFlurry(e, getTAG());
                    goToHomeScreen(e.getMessage());
                    return false;
                }
            });
            mGetHardwareStateInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            // This is set after the task has started. The listener reads it only when the result
            // comes back.
            mNewestStatus = newStatus;
        }
    }

    /**
     * Only the move style gives the animation where the main speaker flies in. Every other value,
     * including ANIMATION_STYLE_ENTER_NORMAL, fades the body in.
     */
    @Override
    public void playEnterAnimation(int style, IAnimationFinishedListener listener) {
        if (style == ANIMATION_STYLE_ENTER_MOVE_REDROCK) {
            playEnterAnimationWithMovement(listener);
        } else {
            playEnterAnimationWithNoMovement(listener);
        }
    }

    /**
     * The finished listener is scheduled with no delay, so receiver registration in onResume
     * starts as soon as the fade begins.
     */
    public void playEnterAnimationWithNoMovement(IAnimationFinishedListener listener) {
        playEnterHeaderAnimation(0);

        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        mBodyView.startAnimation(fadein);

        callListenerAfter(0, listener);
    }

    /**
     * The primary flies from its start point to its laid-out position in 500 ms. The second device
     * then scales in over the next 500 ms, the header appears as that scale starts, and the
     * subheader drops in at 1000 ms.
     */
    public void playEnterAnimationWithMovement(IAnimationFinishedListener listener) {
        mBodyView.setVisibility(View.VISIBLE);
        mHeader.setVisibility(View.INVISIBLE);

        final int RED_ROCK_MOVE_TIME = 500;
        final int SHOW_SECONDARY_RED_ROCK_TIME = 500;

        View root = findViewById(R.id.root);

        // The screen centre is used as the default start point. The divisions are integer
        // divisions, so odd sizes round down. For example, a root height of 801 gives 400 before
        // the offsets are subtracted.
        float centerY = root.getHeight()/2 - mBodyView.getY() - mPrimaryBoom.getView().getHeight()/2;
        float centerX = root.getWidth()/2 - mBodyView.getX() - mPrimaryBoom.getView().getWidth()/2;
        // For the move style the given coordinates replace the centre. For example, mMoveFromX 300
        // with a body X of 20 starts the view at 280 inside the body.
        if (mEnterAnimationStyle == ANIMATION_STYLE_ENTER_MOVE_REDROCK){
            centerX = mMoveFromX - mBodyView.getX();
            centerY = mMoveFromY - mBodyView.getY();
        }

        // The target is the position the layout or an earlier swap already gave the primary. The
        // view is only animated from the start point back to it.
        final float toY = mPrimaryBoom.getView().getY();
        final float toX = mPrimaryBoom.getView().getX();

        ObjectAnimator moveRockToYAnimation = ObjectAnimator.ofFloat(mPrimaryBoom.getView(), "Y", centerY, toY);
        moveRockToYAnimation.setDuration(RED_ROCK_MOVE_TIME);
        moveRockToYAnimation.start();

        ObjectAnimator moveRockToXAnimation = ObjectAnimator.ofFloat(mPrimaryBoom.getView(), "X", centerX, toX);
        moveRockToXAnimation.setDuration(RED_ROCK_MOVE_TIME);
        moveRockToXAnimation.start();

        // The start offset holds the scale-in until the primary has finished moving.
        Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale_in);
        scaleAnimation.setStartOffset(RED_ROCK_MOVE_TIME);
        // The drop-down starts at twice the move time, 1000 ms, which is when the scale-in of the
        // second device ends.
        playEnterDropDownAnimation(RED_ROCK_MOVE_TIME*2);

        scaleAnimation.setDuration(SHOW_SECONDARY_RED_ROCK_TIME);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                playEnterHeaderAnimation(1);
                mHeader.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The fragment that scales in matches the state set by the first status. In BEGINNING the
        // hint image also fades in over 1.5 s.
        if (mState == WizardState.CONNECTED_MIXED_KORA) {
            mKora.getView().startAnimation(scaleAnimation);
        } else if (mState == WizardState.CONNECTED_MIXED_OTHER) {
            mUnknownDevice.getView().startAnimation(scaleAnimation);
        } else if (mState == WizardState.BEGINNING) {
            ObjectAnimator hintShowAnimation = ObjectAnimator.ofInt(mHintImage, "Alpha", 0, 255);
            hintShowAnimation.setDuration(1500);
            hintShowAnimation.start();

            mSecondaryBoom .getView().startAnimation(scaleAnimation);
        } else {
            mSecondaryBoom.getView().startAnimation(scaleAnimation);
        }

        // The listener fires after 500 ms, before the scale-in and drop-down have finished.
        callListenerAfter(SHOW_SECONDARY_RED_ROCK_TIME, listener);
    }

    /**
     * The same subheader view is used by both drop-down methods. The delay is a start offset in
     * milliseconds.
     */
    void playEnterDropDownAnimation(int delay) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
        anim.setStartOffset(delay);
        mSubheader.startAnimation(anim);
    }

    void playExitDropDownAnimation(int delay) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        anim.setStartOffset(delay);
        mSubheader.startAnimation(anim);
    }

    /**
     * As with the hardware task, a new name fetch starts unless the previous one was cancelled. An
     * error is logged and sends the wizard home.
     */
    private void startUpdateNameTask() {
        if (mGetNameTask == null || !mGetNameTask.isCancelled()) {
            mGetNameTask = new GetDeviceNameTask(mGetNameTaskListener, new OnErrorListener() {
                @Override
                public boolean iterationFailed(AsyncTask<?, ?, ?> task, Exception e) {
                    App.getInstance().postErrorLogToFlurry(e, getTAG());
                    goToHomeScreen(e.getMessage());
                    return false;
                }
            });
            // Both dialogs are turned off, so fetching the name never blocks the wizard with a
            // progress or error popup.
            mGetNameTask.setEnableProgressDialog(false);
            mGetNameTask.setEnableErrorDialog(false);
            mGetNameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }

    /**
     * A lost or null master device unregisters the status receiver before going home, so no more
     * broadcasts reach a wizard that is closing.
     */
    @Override
    public void connectionChanged(UEDevice masterDevice) {

        super.connectionChanged(masterDevice);
        if (masterDevice != null && masterDevice.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED) {
            super.connectionChanged(masterDevice);
        } else {
            // _receiver is cleared here, so the onPause that follows skips unregistering it a
            // second time.
            if (_receiver != null) {
                try {
                    unregisterReceiver(_receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                _receiver = null;
            }

            goToHomeScreen(null);
        }
    }

    /**
     * Nothing happens if the page is already shown. animate=false removes the flipper's in and out
     * animations for the change and then puts them back.
     */
    public void switchFlipperView(int index, boolean animate) {
        if (mViewFlipper.getDisplayedChild() != index) {
            if (animate) {
                mViewFlipper.setDisplayedChild(index);
            } else {
                // The current animations are saved so the flipper's own transitions can be
                // restored for later animated switches.
                Animation in = mViewFlipper.getInAnimation();
                Animation out = mViewFlipper.getOutAnimation();

                mViewFlipper.setInAnimation(null);
                mViewFlipper.setOutAnimation(null);

                mViewFlipper.setDisplayedChild(index);

                mViewFlipper.setInAnimation(in);
                mViewFlipper.setOutAnimation(out);
            }
        }
    }

    /**
     * Boom and Kora colours are recognised by UEColour. Any other colour is looked up as a device
     * type in ContentManager, and "Unknown" is returned when nothing is found. Callers compare the
     * result only with the boom and Kora names, so any other name leads to the mixed-other layout.
     */
    String calculateDeviceName(int color) {
        String deviceName;
        if (UEColour.isThisRedRockColor(color)) {
            deviceName = DEVICE_REDROCK;
        } else if (UEColour.isThisKoraColor(color)) {
            deviceName = DEVICE_KORA;
        } else {
            ContentManager manager = ContentManager.getInstance(App.getInstance());
            // The colour code is used as an upper-case hex key of at least two digits. For
            // example, colour 10 becomes "0A" and colour 255 becomes "FF".
            DeviceInfo deviceInfo = manager.getDeviceInfo(String.format("%02X", color));
            if (deviceInfo != null) {
                deviceName = deviceInfo.deviceType;
            } else {
                deviceName = DEVICE_UNKNOWN;
            }

        }
        return deviceName;
    }

    /**
     * Each broadcast carries only a streaming status. It is handed to processDeviceStatus on the
     * UI thread with null hardware info, so a status that needs colours starts a fetch first.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "status" extra is expected to be a UEDeviceStreamingStatus object. The cast and
            // the log call both assume it is present.
            final UEDeviceStreamingStatus state = (UEDeviceStreamingStatus) intent.getExtras().get("status");

            Log.d(getTAG(),"Receive status broadcast. Status: " + state.toString());

            // The status is handled on the UI thread because the handlers change views and start
            // animations.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processDeviceStatus(state, null);
                }
            });
        }
    }
}
