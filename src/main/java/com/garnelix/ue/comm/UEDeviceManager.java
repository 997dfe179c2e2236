/*
 * Keeps one process-wide manager that tracks a single connected UE device, opens its session,
 * optionally checks its device ID against a client ID, and tells registered listeners about
 * connection and streaming-status changes. Construction asks a UEBluetoothManager for the device
 * already connected, then registers three broadcast receivers that all run on a dedicated
 * HandlerThread. The receivers update mConnectedUEDevice and post listener callbacks to the UI
 * thread of the activity given to setActivity; while no activity is set, no receiver calls any
 * listener. getDeviceManager must be called first, since it stores the ID and command that every
 * later check reads, and removeDeviceManager tears everything down and clears the singleton so the
 * next getDeviceManager call builds a new manager.
 */
package com.garnelix.ue.comm;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.comm.services.UEDeviceCommandService;
import com.garnelix.ue.exceptions.UENullResultException;
import com.garnelix.ue.exceptions.UEUnrecognisedCommandException;
import com.garnelix.ue.exceptions.UEWrongLengthAckException;
import com.garnelix.ue.utils.UEUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UEDeviceManager
{
    private static final String TAG = "UEDeviceManager";

    public static final String EXTRA_UEDEVICE = "com.garnelix.ue.extra_device";

    /**
     * Both statics are rewritten by every getDeviceManager call and read by the constructor and
     * the A2DP receiver; if either is null the device-ID check is skipped ("console mode").
     */
    private static IUEDeviceCommands<?> mDeviceIdCommand;
    private static String mClientDeviceId;

    /**
     * The one device this manager tracks; the A2DP receiver replaces it on every connect, and a
     * failed ID check sets it to null.
     */
    private UEDevice mConnectedUEDevice = null;
    /**
     * Needed for runOnUiThread; while it is null, broadcasts update state but no listener is
     * called from a receiver.
     */
    private Activity mActivity;

    // Changed on the UI thread and read by the receivers on the receiver thread
    private List<IUEDeviceDiscoveryListener> mDiscoveryListeners = null;

    /*
     * Using Bluetooth Manager
     */
    private UEDiscoveryInterface<BluetoothDevice> mDiscoveryManager = null;

    /**
     * The same context registers and unregisters the receivers, so removeReceivers must run
     * against this object.
     */
    final private Context mContext;
    private BroadcastReceiver mConnectionReceiver;
    private BroadcastReceiver mStatusChangeReceiver;

    private BroadcastReceiver mA2DPReceiver;
    /**
     * Supplies the looper on which all three receivers' onReceive calls run, off the main thread;
     * removeDeviceManager quits it.
     */
    private HandlerThread mReceiverThread;

    /**
     * volatile so that another thread reading it outside the lock in getDeviceManager sees a fully
     * built instance.
     */
    private static volatile UEDeviceManager mDeviceManager = null;
    
    /**
     * Precondition: getDeviceManager has already stored mClientDeviceId and mDeviceIdCommand,
     * because the ID check below reads those statics.
     */
    private UEDeviceManager(Context context)
    {
        mContext = context;
        mActivity = null;
        mDiscoveryListeners = new CopyOnWriteArrayList<IUEDeviceDiscoveryListener>();

        // System specific, case is Bluetooth Manager implementation
        mDiscoveryManager = new UEBluetoothManager(mContext);
        // Null when the Bluetooth adapter is off, when the A2DP profile did not bind within the
        // wait, or when no connected A2DP device has one of the two accepted address prefixes.
        mConnectedUEDevice = mDiscoveryManager.getConnectedUEDevice();

        // Check Connection status
        if (mConnectedUEDevice != null)
        {
            // Only an opened session marks the device CONNECTED; if it fails, the device stays
            // tracked but marked DISCONNECTED, so startDeviceDiscovery does not report it.
            if (mConnectedUEDevice.openSession(context))
            {
                mConnectedUEDevice.setDeviceConnectionStatus(UEDeviceStatus.CONNECTED);

                /*
                 * Begin protocol-specific DeviceID check
                 */
                if (mDeviceIdCommand != null && mClientDeviceId != null)
                {
                    // Each of the three exceptions is only printed, so the device stays tracked
                    // and CONNECTED just as if its ID had matched.
                    try
                    {
                        String deviceId = mConnectedUEDevice.getDeviceID(mDeviceIdCommand);
                        // Calling equals on the stored ID means a null result from getDeviceID
                        // counts as a mismatch instead of throwing.
                        if (!mClientDeviceId.equals(deviceId))
                        {
                            Log.e(TAG, "Client device ID " + mClientDeviceId + " did not match "
                                    + deviceId);
                            // The command service is stopped before the device is dropped; the
                            // dropped object keeps its CONNECTED status.
                            stopCommandService(context);
                            mConnectedUEDevice = null;
                        }
                        else
                        {
                            Log.i(TAG, "Connected device matches client ID: " + mClientDeviceId);
                        }
                    }
                    catch (UENullResultException e)
                    {
                        e.printStackTrace();
                    }
                    catch (UEWrongLengthAckException e)
                    {
                        e.printStackTrace();
                    }
                    catch (UEUnrecognisedCommandException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Log.i(TAG, "Console mode, skipping DEVICE ID check");
                }

                Log.i(TAG, "UEDeviceManager is instantialised");
            }
            else
            {
                Log.e(TAG, "Fail to open session");
                mConnectedUEDevice.setDeviceConnectionStatus(UEDeviceStatus.DISCONNECTED);
            }
        }
        else
        {
            Log.i(TAG, "No UE device connected at this moment");
        }

        // The receivers are dispatched on a background handler thread
        mReceiverThread = new HandlerThread("ReceiverThread");
        // The receivers are registered only after mConnectedUEDevice is settled, so no broadcast
        // can change it while the constructor still works on it.
        mReceiverThread.start();
        // getLooper blocks until the started thread has created its looper, so the Handler below
        // never gets a null looper.
        Looper looper = mReceiverThread.getLooper();
        Handler handler = new Handler(looper);
        addReceivers(handler);
    }

    /**
     * All three receivers share one handler, so their onReceive calls run one at a time on the
     * receiver thread and never overlap one another.
     */
    private void addReceivers(Handler handler)
    {
        // Adding Connection Receiver
        mConnectionReceiver = new ConnectionReceiver();
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("INTENT_CONNECTION_LOST_OR_FAILED");
        mContext.registerReceiver(mConnectionReceiver, connectionFilter, null, handler);

        mA2DPReceiver = new UEA2DPStateChangeReceiver();
        IntentFilter a2dpFilter = new IntentFilter();
        a2dpFilter.addAction(UEA2DPStateChangeReceiver.ACTION_A2DP_STATE_CHANGED);
        mContext.registerReceiver(mA2DPReceiver, a2dpFilter, null, handler);

        // Adding Status Receiver
        mStatusChangeReceiver = new DeviceStatusChangeReceiver();
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("INTENT_UEDEVICE_STATUS");
        mContext.registerReceiver(mStatusChangeReceiver, statusFilter, null, handler);
    }

    /**
     * Get the instance of UEManager
     * 
     * @return UEDeviceManager instance
     */
    public static UEDeviceManager getDeviceManager(Context context, String deviceId, IUEDeviceCommands<?> deviceIdCommand)
    {
        // Rewritten on every call, even when the instance already exists: a new ID or command
        // applies to later A2DP reconnections but not to the check the constructor already ran.
        mClientDeviceId = deviceId;
        mDeviceIdCommand = deviceIdCommand;
    	
        // double-checked locking, callers may be on different threads
        if (mDeviceManager == null) 
        {
        	synchronized(UEDeviceManager.class)
        	{
        		// Checked again inside the lock because another thread may have built the instance
        		// while this one waited for it.
        		if (mDeviceManager == null)
        		{
        			// Only the first call's context is kept; contexts passed in later calls are
        			// ignored.
        			mDeviceManager = new UEDeviceManager(context);
        		}
        	}
        }
        
        return mDeviceManager;
    }

    public void addDiscoveryListener(IUEDeviceDiscoveryListener listener)
    {
        // The CopyOnWriteArrayList lets this run while a receiver iterates the list on the
        // receiver thread; a listener added twice is called twice.
        mDiscoveryListeners.add(listener);
    }

    public void removeDiscoveryListener(IUEDeviceDiscoveryListener listener)
    {
        mDiscoveryListeners.remove(listener);
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public void setActivity(Activity newActivity)
    {
        // Must be set before listeners can hear about broadcasts, because every receiver skips
        // notification while this is null.
        mActivity = newActivity;
    }

    public boolean startDeviceDiscovery()
    {
        Log.i(TAG, "Starting discovery");
        // check whether there is already a connected device
        if (mConnectedUEDevice != null)
        {
            /*
             * Report an already connected device to the listeners
             * before discovery starts.
             */
            for (IUEDeviceDiscoveryListener listener : mDiscoveryListeners)
            {
                // A listener gets the device only while it is CONNECTED; these callbacks run on
                // the caller's thread, not through the activity.
                if (mConnectedUEDevice.getDeviceConnectionStatus() == UEDeviceStatus.CONNECTED)
                {
                    listener.connectionChanged(mConnectedUEDevice);
                }
            }
        }
        // The adapter's own result; UEBluetoothManager returns false when there is no adapter.
        return mDiscoveryManager.startDiscovery();
    }

    /**
     * Stop the discovery of devices
     */
    public boolean stopDeviceDiscovery()
    {
        return mDiscoveryManager.stopDiscovery();
    }

    public UEDevice getConnectedDevice()
    {
        return mConnectedUEDevice;
    }

    public void setConnectedDevice(UEDevice connDevice)
    {
        // Replaces the tracked device directly, without opening a session or running the ID check.
        mConnectedUEDevice = connDevice;
    }

    /**
     * Stops discovery if the given device is the one already connected
     */
    public void connectToDevice(UEDevice deviceSelected)
    {
        // Addresses are compared ignoring case, and deviceSelected must not be null; for any other
        // device the method does nothing.
        if (mConnectedUEDevice != null
                && deviceSelected.getHardwareAddress().compareToIgnoreCase(
                        mConnectedUEDevice.getHardwareAddress()) == 0)
        {
            mDiscoveryManager.stopDiscovery();
        }
    }

    /**
     * A second call throws IllegalArgumentException from the first unregisterReceiver, before the
     * other two receivers are reached.
     */
    public void removeReceivers() throws IllegalArgumentException
    {
        mContext.unregisterReceiver(mConnectionReceiver);
        mContext.unregisterReceiver(mA2DPReceiver);
        mContext.unregisterReceiver(mStatusChangeReceiver);
    }

    /**
     * After this the instance must not be used: mDiscoveryListeners is null, so adding a listener
     * or starting discovery would throw NullPointerException, while getDeviceManager builds a new
     * manager.
     */
    public void removeDeviceManager()
    {
        Log.i(TAG, "Removing device manager");
        removeReceivers();
        mReceiverThread.quit();
        stopCommandService(mContext);
        if (mConnectedUEDevice != null)
        {
            Log.d(TAG, "About to stop service");
            mConnectedUEDevice = null;
        }

        mDiscoveryListeners = null;
        
        mDeviceManager = null;
    }

    private void stopCommandService(Context context)
    {
        // stop data transfer service on session close
        Intent commServiceIntent = new Intent(context,
                UEDeviceCommandService.class);
        // Stopping a service that is not running just returns false, so this is harmless after a
        // session has already closed.
        context.stopService(commServiceIntent);
        Log.w(TAG, "UECommandService stopped (Session closed)");
    }

    /*
     * Private inner class that handles lost or failed connections
     */
    private class ConnectionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // The filter registers only this action, so every delivered intent passes this check.
            if ("INTENT_CONNECTION_LOST_OR_FAILED".equals(action))
            {
                // With no tracked device the broadcast is ignored; the field itself is not cleared
                // on a lost connection.
                if (mConnectedUEDevice != null)
                {
                    // the device has been disconnected
                    mConnectedUEDevice.setDeviceConnectionStatus(UEDeviceStatus.DISCONNECTED);
                    // The listeners get the device of this change, whatever the field holds later
                    final UEDevice device = mConnectedUEDevice;
                    if (mActivity != null)
                    {
                        for (final IUEDeviceDiscoveryListener listener : mDiscoveryListeners)
                        {
                            // One runnable is posted per listener and runs later, so a listener
                            // removed after posting is still called once.
                            mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listener.connectionChanged(device);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /*
    * Private inner class that handles A2DP connection state changes
    */
    private class UEA2DPStateChangeReceiver extends BroadcastReceiver
    {
        /**
         * System A2DP broadcast action and extra keys, together with this receiver's log tag.
         */
        public static final String ACTION_A2DP_STATE_CHANGED = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
        public static final String EXTRA_PREVIOUS_STATE = "android.bluetooth.profile.extra.PREVIOUS_STATE";
        public static final String EXTRA_STATE = "android.bluetooth.profile.extra.STATE";
        final static String TAG = "UEA2DPStateChangeReceiver";

        // Bluetooth A2DP states, taken from UEDeviceStatus
        public final int STATE_DISCONNECTED = UEDeviceStatus.getValue(UEDeviceStatus.DISCONNECTED);
        /**
         * The intent's raw state ints are compared against these values, so a state is recognised
         * only where getValue returns the number the system sends.
         */
        public final int STATE_CONNECTING = UEDeviceStatus.getValue(UEDeviceStatus.CONNECTING);
        public final int STATE_CONNECTED = UEDeviceStatus.getValue(UEDeviceStatus.CONNECTED);
        public final int STATE_DISCONNECTING = UEDeviceStatus.getValue(UEDeviceStatus.DISCONNECTING);
        public final int STATE_PLAYING = UEDeviceStatus.getValue(UEDeviceStatus.PLAYING);
        
        // define UEDeviceStatus states
        private int currentState = STATE_DISCONNECTED;
        /**
         * Both states persist across broadcasts, which lets each broadcast be compared with the
         * one before it.
         */
        private int previousState = STATE_DISCONNECTED;
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The device whose A2DP state changed; its address is matched against the tracked
            // device below.
            BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            /*android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED
             * Issued whenever the connection state is changed to 
             * BluetoothProfile#STATE_DISCONNECTED or BluetoothProfile#STATE_CONNECTED for a Bluetooth A2DP source device 
             *
             * android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED 
             * Issued whenever the playing state has changed for devices profiles which currently have a connection established;
             */

            if (intent.getAction().equals(ACTION_A2DP_STATE_CHANGED))
            {

               // The stored states serve as defaults, so an intent missing an extra keeps the last
               // known value.
               currentState = intent.getIntExtra(EXTRA_STATE, currentState);
               previousState = intent.getIntExtra(EXTRA_PREVIOUS_STATE, previousState);
            } else if (intent.getAction().equals("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED")) {
               // a playing device is treated as connected
               currentState = STATE_CONNECTED;
            }
            
            // A disconnect is acted on only for the tracked device, matched by case-sensitive
            // address; the field keeps pointing at that device afterwards.
            if (currentState == STATE_DISCONNECTED)
            {
               if (mConnectedUEDevice == null)
               {
                  Log.i(TAG, "A non-expected UE device got disconnected");
               }
               else
               {
                   // Disconnect only if A2DP is disconnected of our device
                   if (mConnectedUEDevice.getHardwareAddress().equals(btDevice.getAddress()))
                   {
                       // The command service is stopped before the device is marked DISCONNECTED.
                       stopCommandService(context);
                       mConnectedUEDevice.setDeviceConnectionStatus(UEDeviceStatus.DISCONNECTED);
                   }
                   else
                   {
                    Log.e(TAG, "Odd! Disconnected device is NOT previous connected UE device");
                   }
                   
                   Log.i(TAG, "Device : " + mConnectedUEDevice.getHardwareAddress()
                                   + " State " + previousState + " -> " + currentState);
                  }
            } 
            else if (currentState == STATE_CONNECTED ||
                     currentState == STATE_PLAYING)
            {
               // Every CONNECTED or PLAYING broadcast replaces the tracked device with a new one
               // built for the broadcast's device.
               mConnectedUEDevice = UEUtils.getUEDeviceForBTDevice(btDevice);
               if (mConnectedUEDevice != null)
               {
            	   // If the session fails to open, the new device stays tracked but no status is
            	   // set on it here.
            	   if (mConnectedUEDevice.openSession(context))
            	   {
                       if (mDeviceIdCommand != null && mClientDeviceId != null)
                       {
                           try
                           {
                             // A mismatch, including a null ID, stops the command service and
                             // clears the tracked device; the exceptions below are only printed
                             // and leave it tracked.
                             String deviceId = mConnectedUEDevice.getDeviceID(mDeviceIdCommand);
                             if (!mClientDeviceId.equals(deviceId))
                             {        
                              Log.w(TAG, "Client device ID " + mClientDeviceId +
                    			  " did not match " + deviceId);
                              stopCommandService(context);
                              mConnectedUEDevice = null;
                            }
                            else
                            {
                            	Log.i(TAG, "Connected device matches client ID: " + mClientDeviceId);
                            }
                          }
                          catch (UENullResultException e)
                          {
                        	  e.printStackTrace();
                          }
                          catch (UEWrongLengthAckException e)
                          {
                        	  e.printStackTrace();
                          }
                          catch (UEUnrecognisedCommandException e)
                          {
                        	  e.printStackTrace();
                          }
                       }
                       else
                       {
                            Log.i(TAG, "Console mode, skipping DEVICE ID check");
                       }
                  
                      // continue with setting connection status on this device
                      if (mConnectedUEDevice != null)
                      {
                          mConnectedUEDevice.setDeviceConnectionStatus(UEDeviceStatus.CONNECTED);
                          Log.i(TAG, "Device : " + mConnectedUEDevice.getHardwareAddress()
                               + " State " + previousState + " -> " + currentState);
                      }
                  }
               }
               else
               {
                  Log.e(TAG, "mConnectedUEDevice is NULL");
               }
            }

            // Notify clients of changed state
            if (currentState != previousState && 
                currentState != STATE_CONNECTING && 
                currentState != STATE_DISCONNECTING)
            {
               // The listeners get the device of this change, whatever the field holds later
               final UEDevice device = mConnectedUEDevice;
               // Reached only when the state changed to a settled one: DISCONNECTED to CONNECTING
               // reports nothing, CONNECTING to CONNECTED reports, and a tracked device's
               // disconnect reports it with status DISCONNECTED, while a failed ID check leaves
               // nothing to report.
               if (device != null && mActivity != null)
               {
                 for (final IUEDeviceDiscoveryListener listener : mDiscoveryListeners)
                 {
                	mActivity.runOnUiThread(new Runnable()
                    {
                      @Override
                      public void run()
                      {
                         listener.connectionChanged(device);
                      }
                    });
                 }
               }
            }
         }
    }
    
    /*
     * Private inner class that handles device streaming status changes
     */
    private class DeviceStatusChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Update the UE device status variable then let the listeners handle it
            final UEDeviceStreamingStatus status = (UEDeviceStreamingStatus) intent.getExtras().get("status");

            // The listeners get the device of this change, whatever the field holds later
            final UEDevice device = mConnectedUEDevice;
            // With no tracked device the status is dropped and no listener is told.
            if (device != null) {
               device.setDeviceStreamingStatus(status);

               if (mActivity != null)
               {
                  for (final IUEDeviceDiscoveryListener listener : mDiscoveryListeners) {
                     mActivity.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           // Streaming changes go to statusChanged, while connection changes go to
                           // connectionChanged.
                           listener.statusChanged(device);
                       }
                     });
                  }
               }
            }
        }
    }
}
