/*
 * Preference screen for the connected device: EQ, speaker name, alert sound, firmware version, the
 * sticky pairing switch (tws_save_pair), serial number and battery. updateData fills every row
 * from the hosting SettingsActivity's DeviceFullInfo on create and again on each resume. While the
 * fragment is resumed, a Timer polls the charging state through GetDeviceChargingInfoTask, and
 * onBatteryChargingInfoChanged writes each result into the battery row; the timer stops on pause
 * or when the device is no longer connected. Taps on the EQ and name rows go to ISettingsListener,
 * a change to the alert switch runs SetDeviceSonificationTask, and a tap on the firmware row can
 * open a dialog linking to newer firmware. Errors from any task send the user to the home screen.
 */
package com.garnelix.ue.ueminiboom.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.exceptions.UEException;
import com.garnelix.ue.exceptions.UENullResultException;
import com.garnelix.ue.exceptions.UEUnrecognisedCommandException;
import com.garnelix.ue.exceptions.UEWrongLengthAckException;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.UERedRockDevice;
import com.garnelix.ue.ueminiboom.activities.SettingsActivity;
import com.garnelix.ue.ueminiboom.devicedata.UEChargingInfo;
import com.garnelix.ue.ueminiboom.devicedata.UESonificationProfile;
import com.garnelix.ue.ueminiboom.interfaces.IHeaderButtonListener;
import com.garnelix.ue.ueminiboom.models.DeviceFullInfo;
import com.garnelix.ue.ueminiboom.preference.BatteryPreference;
import com.garnelix.ue.ueminiboom.preference.FirmwarePreference;
import com.garnelix.ue.ueminiboom.tasks.GetDeviceChargingInfoTask;
import com.garnelix.ue.ueminiboom.tasks.OnErrorListener;
import com.garnelix.ue.ueminiboom.tasks.OnGetDataListener;
import com.garnelix.ue.ueminiboom.tasks.SetDeviceSonificationTask;
import com.garnelix.ueboom.DeviceFirmwareInfo;
import com.garnelix.ueboom.FirmwareManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainSettingsFragment extends PreferenceFragment implements IHeaderButtonListener, ISettingsFragment {
    public static final String TAG = MainSettingsFragment.class.getSimpleName();
    
    /**
     * Timer values are in milliseconds: the first poll runs at once, then one runs every 5
     * seconds.
     */
    private final static int BATTERY_UPDATE_INITIAL_DELAY = 0;	// Delay before start getting battery info from RR device
    private final static int BATTERY_UPDATE_INTERVAL = 5000;	// Interval of getting battery info from RR device
    private final static int SONIFICATION_HIDE_DIALOG_DELAY = 2500; // Delay to hide Sonification dialog
    /**
     * Kept so that later onCreateView calls reuse the view inflated the first time.
     */
    private View mRoot = null;
    private SwitchPreference mStickyDoubleUpPref = null;
    private Timer mUpdateBatteryTimer;                  // Timer to get battery info from RR device
    /**
     * The most recent poll task; each timer tick cancels it before starting a new one.
     */
    private GetDeviceChargingInfoTask mBatteryChargingInfoTask;
    // Listener
    ISettingsListener _listener;
    
    /**
     * The host is told when the EQ or speaker name row is tapped; opening the matching selector
     * screen is up to the host.
     */
    public interface ISettingsListener {
        void onEQSelected();
        void onNameSelected();
    }
    
    /**
     * Holds the last non-null charging reading; until the first poll returns, it is a
     * default-constructed object.
     */
    UEChargingInfo mChargingInfo = new UEChargingInfo();
    /**
     * Null results are ignored, so the battery row keeps its previous value when a read returns
     * nothing.
     */
    final OnGetDataListener<UEChargingInfo> onBatteryChargingInfoChanged = new OnGetDataListener<UEChargingInfo>() {
        @Override
        public void OnGotData(UEChargingInfo data) {

            if (data != null) {
                mChargingInfo = data;
                BatteryPreference pref = (BatteryPreference) findPreference("battery");
                pref.setValue(data.getCharge(), data.isCharging());
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupPreferencesScreen casts getActivity() to SettingsActivity, so the fragment must
        // already be attached to that activity when onCreate runs.
        setupPreferencesScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.preference_list_fragment, container, false);
        }
        return mRoot;
    }

    private void setupPreferencesScreen() {
        addPreferencesFromResource(R.xml.pref_general);
        // Returning false from the click listeners lets the preference's own click handling
        // continue.
        findPreference("eq").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Log.d(TAG, "Start EQSelector");
                if (_listener != null)
                    _listener.onEQSelected();
                return false;
            }
        });
        findPreference("speaker_name").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(TAG, "Start NameSelector");
                if (_listener != null)
                    _listener.onNameSelected();
                return false;
            }
        });
        findPreference("alert").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d(TAG, "Alert value changed to " + newValue.toString());
                final Boolean newVal = (Boolean) newValue;
                Boolean oldVal;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    oldVal = ((SwitchPreference) preference).isChecked();
                else oldVal = ((CheckBoxPreference) preference).isChecked();
                
                if (oldVal != newVal) {
                    // On maps to GUITAR and off to NONE, which matches updateData treating any
                    // profile other than NONE as checked.
                    final UESonificationProfile profile =
                            newVal ? UESonificationProfile.GUITAR : UESonificationProfile.NONE;
                    Map<String,String> params = new HashMap<String,String>();
                    params.put("setting", App.getInstance().getSonificationName(profile));
                    FlurryAgent.logEvent("sonification_change",params);
                    
                    final SetDeviceSonificationTask task =
                            new SetDeviceSonificationTask(profile, null, new OnErrorListener() {

                                @Override
                                public boolean iterationFailed(AsyncTask<?, ?, ?> task,
                                                               Exception exception) {
                                    SettingsActivity activity = (SettingsActivity)getActivity();
                                    // No activity once this fragment has left the screen
                                    if (activity != null) {
                                        App.getInstance().postErrorLogToFlurry(exception, activity.getTAG());
                                        activity.goToHomeScreen(exception.getMessage());
                                    }
                                    return false;
                                }
                            });
                    // A progress dialog, hidden after the 2500 ms delay, is shown only when
                    // turning the alert on; turning it off runs with no dialog.
                    if (newVal) {
                        task.setEnableProgressDialog(true, SONIFICATION_HIDE_DIALOG_DELAY);
                    }
                    task.execute();
                }
                return true;
            }
        });

        
        findPreference("firmware_version").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d(TAG, "Firmware preference clicked");   
                // The dialog needs three things in turn: latest-firmware info for this device ID
                // and hardware version, a negative compareVersions result (current version older
                // than latest), and current-device firmware info whose latestFirmware differs from
                // the installed version.
                DeviceFullInfo deviceInfo = ((SettingsActivity)getActivity()).getDeviceInfo();
                if(deviceInfo != null){
                	DeviceFirmwareInfo latestFirmwareInfo = 
                			FirmwareManager.getInstance(App.getInstance()).getLatestFirmwareInfo
                			(deviceInfo.deviceID, deviceInfo.hardwareVersion);
                	if(latestFirmwareInfo != null){
                		if(DeviceFirmwareInfo.compareVersions(deviceInfo.firmwareVersion, latestFirmwareInfo.latestFirmware) < 0){
                			DeviceFirmwareInfo firmwareInfo = 
                        			FirmwareManager.getInstance(App.getInstance()).getNewFirmwareInfoForCurrentDevice
                        			(deviceInfo.deviceID, deviceInfo.hardwareVersion, deviceInfo.firmwareVersion);
                			if(firmwareInfo != null){
                				Log.i(TAG, "The device firmware version is " + deviceInfo.firmwareVersion);
                				Log.i(TAG, "The latest URL is " + firmwareInfo.firmwareInfoURL);
                    	        if(!deviceInfo.firmwareVersion.equals(firmwareInfo.latestFirmware)){
                    	        	Log.w(TAG, "New firmware available");                        	        	
                    	        	FlurryAgent.logEvent("firmware_version");
                    	        	String textToDisplay = getString(R.string.pref_firmware_new_version_dialog);
                                    String newhtmlText = String.format("<a href=\"http://%1$s\">%2$s</a>", 
                                    		firmwareInfo.firmwareInfoURL + "?from=FirmwareUpdate", textToDisplay);

                                    App.getInstance().showMessageDialog(newhtmlText, true, R.drawable.connect_usb_win, R.string.cancel_label);
                    	        }
                    	    }
                		} 
                	}
                } 
                return false;
            }
        });

        // Fills the rows as soon as the XML is loaded; onResume calls updateData again with the
        // then-current info.
        DeviceFullInfo info = ((SettingsActivity)getActivity()).getDeviceInfo();
        updateData(info);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Start update battery info from RR device
        DeviceFullInfo deviceInfo = ((SettingsActivity)getActivity()).getDeviceInfo();
        updateData(deviceInfo);
        Log.d(TAG, "Start update battery timer");
        // A new Timer is created on every resume, because StopUpdateBatteryTimer cancels the old
        // one and a cancelled Timer cannot be scheduled again.
        mUpdateBatteryTimer = new Timer();
        mUpdateBatteryTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    if (mBatteryChargingInfoTask != null) {
                        mBatteryChargingInfoTask.cancel(true);
                    }

                    mBatteryChargingInfoTask =
                            new GetDeviceChargingInfoTask(onBatteryChargingInfoChanged,
                                                          new OnErrorListener() {

                                                              @Override
                                                              public boolean iterationFailed(AsyncTask<?, ?, ?> task,
                                                                                             Exception exception) {
                                                                  
                                                                  SettingsActivity activity = (SettingsActivity)getActivity();
                                                                  // No activity once this fragment has left the screen
                                                                  if (activity != null) {
                                                                      App.getInstance().postErrorLogToFlurry(exception, activity.getTAG());
                                                                      activity.goToHomeScreen(exception.getMessage());
                                                                  }
                                                                  return false;
                                                              }
                                                          });
                    mBatteryChargingInfoTask.execute();
                    // get() blocks the timer thread until the read finishes; with fixed-delay
                    // scheduling, a slow read pushes the next poll back instead of overlapping it.
                    mBatteryChargingInfoTask.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, BATTERY_UPDATE_INITIAL_DELAY, BATTERY_UPDATE_INTERVAL);
    }
    
    @Override
    public void onPause() {
        Log.d(TAG, "Stop settings activity");
        // Polling stops before the fragment pauses, and onResume starts it again.
        StopUpdateBatteryTimer();
        super.onPause();
    }
    
    
    private void StopUpdateBatteryTimer() {
        Log.d(TAG, "Stop update battery timer");
        // Stop update battery timer
        if (mUpdateBatteryTimer != null) {
            // cancel stops future runs, purge drops the cancelled task, and setting the field to
            // null makes a second call, from pause and disconnect, do nothing.
            mUpdateBatteryTimer.cancel();
            mUpdateBatteryTimer.purge();
            mUpdateBatteryTimer = null;
        }
    }

    public ISettingsListener getListener() {
        return _listener;
    }
    
    public void setListener(ISettingsListener _listener) {
        this._listener = _listener;
    }
   
    /**
     * Every header button goes home, with a null message, whatever the button ID.
     */
    @Override
    public void onHeaderButtonClicked(int buttonID) {
        ((SettingsActivity)getActivity()).goToHomeScreen(null);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        ObjectAnimator anim;

        if(nextAnim == 0) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }

        
        Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        if(animator instanceof ObjectAnimator) {
            anim = (ObjectAnimator)animator;
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }

        switch(nextAnim) {
            case R.animator.slide_in_left:
                anim.setFloatValues(getView().getWidth(), 0.0f);
                break;
            case R.animator.slide_out_left:
                anim.setFloatValues(0.0f, -getView().getWidth());
                break;
            case R.animator.slide_in_right:
                anim.setFloatValues(-getView().getWidth(), 0.0f);
                break;
            case R.animator.slide_out_right:
                anim.setFloatValues(0.0f, getView().getWidth());
                break;            
        }

        return animator;
    }


	@Override
	public void updateData(DeviceFullInfo deviceInfo) {
		if (deviceInfo != null) {
			
			// mStickyDoubleUpPref
			if(mStickyDoubleUpPref == null){
				mStickyDoubleUpPref = (SwitchPreference) findPreference("tws_save_pair");				
			}
			if(deviceInfo.twsSavePair == 0) {
				mStickyDoubleUpPref.setChecked(false);
			} else if(deviceInfo.twsSavePair == 1) {
				mStickyDoubleUpPref.setChecked(true);
			} else if(deviceInfo.twsSavePair == -1) {
				mStickyDoubleUpPref.setChecked(false);
			}
			mStickyDoubleUpPref.setIcon(R.drawable.icon_hint);
			mStickyDoubleUpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					int newtwsSavePairFlag = 0;
					if(deviceInfo.twsSavePair == -1) {
						mStickyDoubleUpPref.setChecked(false);
						// Check for the firmware
						UERedRockDevice rrDevice = App.getInstance().getRedRockDevice();						
						UEDeviceStatus deviceStatus = null;						
						if(rrDevice != null){
							deviceStatus = rrDevice.getDeviceConnectionStatus();
						}						
						if(rrDevice != null && deviceStatus == UEDeviceStatus.CONNECTED){
							try {
								DeviceFirmwareInfo firmwareInfo = 
										FirmwareManager.getInstance(App.getInstance()).getNewFirmwareInfoForCurrentDevice
										(rrDevice.getDeviceID(), rrDevice.getHardwareRevision(), rrDevice.getFirmwareVersion());
								// The chosen URL is also passed as the format argument of the
								// dialog text, and the text is then wrapped in an anchor pointing
								// to the same place.
								String htmlText = getString(R.string.unsupported_feature_dialog,
										firmwareInfo != null ? firmwareInfo.firmwareInfoURL : getString(R.string.support_link));
	                            String newhtmlText = "";
	                            if(firmwareInfo != null) {
	                            	newhtmlText = String.format("<a href=\"http://%1$s\">%2$s</a>", 
	                            			firmwareInfo.firmwareInfoURL + "?from=StickyDU", htmlText);
	                            } else {
	                            	newhtmlText = String.format("<a href=\"http://%1$s\">%2$s</a>", 
	                            			getString(R.string.support_link), htmlText);
	                            }
	                            App.getInstance().showMessageDialog(newhtmlText, true, R.drawable.connect_usb_win, R.string.cancel_label);
							} catch (UEException e) {
								e.printStackTrace();
							}
						}
					} else {
						newtwsSavePairFlag = (Boolean)newValue ? 1 : 0;
						if(App.getInstance().getRedRockDevice() != null) {
                            try {
								App.getInstance().getRedRockDevice().setTWSSavePairFlag(newtwsSavePairFlag);
							} catch (UENullResultException e) {
								e.printStackTrace();
							} catch (UEWrongLengthAckException e) {
								e.printStackTrace();
							} catch (UEUnrecognisedCommandException e) {
								e.printStackTrace();
							}						
						}
						return true;
					}
					// Only the -1 branch reaches this line, where the flag is still 0, so it
					// returns false and the switch stays off.
					return newtwsSavePairFlag == 1 ? true:false;
				}
			});
			
			// mSerialPref
			Preference mSerialPref = findPreference("serial");
			// A non-empty serial number creates the row if the XML has none and sets its summary;
			// a null or empty one removes any existing row.
			if(deviceInfo.serialNumber != null && deviceInfo.serialNumber.length() != 0) {					
				if (mSerialPref == null) {
					mSerialPref = new Preference(getActivity());
					mSerialPref.setKey("serial");
					mSerialPref.setTitle(getString(R.string.pref_speaker_serial));								
					getPreferenceScreen().addPreference(mSerialPref);
				}
				mSerialPref.setSummary(deviceInfo.serialNumber);
			} else if(mSerialPref != null) {
				getPreferenceScreen().removePreference(mSerialPref);
			}
			// A second pass: an empty serial removes the row, and any other value, null included,
			// becomes its summary.
			if(mSerialPref != null) {
				if(deviceInfo.serialNumber != null && deviceInfo.serialNumber.length() == 0) {
					getPreferenceScreen().removePreference(mSerialPref);
				} else {
					mSerialPref.setSummary(deviceInfo.serialNumber);
				}			
			}
			
			// mSpeakerNamePref
			Preference mSpeakerNamePref = findPreference("speaker_name");
			mSpeakerNamePref.setSummary(deviceInfo.name);

			// mEqPref
			Preference mEqPref = findPreference("eq");
			// The row shows an empty summary until an EQ is known.
			mEqPref.setSummary(deviceInfo.EQSettings != null ? App.getInstance().getEQName(deviceInfo.EQSettings) : "");
						
			// mFirmwarePref
			FirmwarePreference mFirmwarePref = (FirmwarePreference)findPreference("firmware_version");
            mFirmwarePref.setSummary(deviceInfo.firmwareVersion);
            
            DeviceFirmwareInfo newfirmwareInfo = 
    				FirmwareManager.getInstance(App.getInstance()).getLatestFirmwareInfo(deviceInfo.deviceID, deviceInfo.hardwareVersion);            
            if(newfirmwareInfo != null){
            	// The row is marked out of date only when latest info exists and the installed
            	// version compares lower; with no info, it counts as up to date.
            	if(DeviceFirmwareInfo.compareVersions(deviceInfo.firmwareVersion, newfirmwareInfo.latestFirmware) < 0){
            		mFirmwarePref.setIsUpToDate(false);
            	} else {
            		mFirmwarePref.setIsUpToDate(true);
            	}
            } else {
            	mFirmwarePref.setIsUpToDate(true);
            }	
            			
			// mBatteryPref
            BatteryPreference pref = (BatteryPreference) findPreference("battery");
            // The battery row starts from the stored level and charging flag; the polling timer
            // then replaces them with live readings.
            pref.setValue(deviceInfo.level, deviceInfo.isCharging);
            
            // mSwitchPreference
            SwitchPreference switchPreference = (SwitchPreference) findPreference("alert");
            // setChecked does not call the change listener, so syncing the switch here runs no
            // SetDeviceSonificationTask.
            switchPreference.setChecked(deviceInfo.sonificationProfile != UESonificationProfile.NONE);
		}
	}

	@Override
	public void connectionChanged(UEDevice device) {
		// A null device or any status other than CONNECTED stops polling; it only restarts on the
		// next onResume.
		if (device == null || device.getDeviceConnectionStatus() != UEDeviceStatus.CONNECTED) {
            StopUpdateBatteryTimer();
        }		
	}

	@Override
	public void statusChanged(UEDevice device) {
		// don't care
	}
}
