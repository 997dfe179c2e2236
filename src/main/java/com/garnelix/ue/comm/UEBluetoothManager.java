package com.garnelix.ue.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.utils.UEUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements functionality to discover paired Bluetooth devices and select the connected Logitech UE device
 * (device is both paired and connected)
 */
public class UEBluetoothManager implements UEDiscoveryInterface<BluetoothDevice>
{
    private static final String TAG = "UEBluetoothManager";

    // Wait 4 seconds for the A2DP profile of the Bluetooth service to be bound
    private static final int WAITING_FOR_SERVICE = 4000; // Time in miliseconds

    // Sync Object used for creating the A2DP profile in a separate thread
    private static final Object mLockForA2dp = new Object();

    // Basic MAC address Prefix for Logitech devices
    private static final String LOGITECH_MACADDRESS_PREFIX = "00:0D:44";
    /**
     * Either prefix marks a device as UE. The match covers the first three octets of the address.
     */
    private static final String LOGITECH_MACADDRESS_PREFIX_2 = "88:C6:26";

    private BluetoothAdapter mBluetoothAdapter = null;
    // Written by the profile callback on another thread; stays null if the profile never binds
    private volatile List<BluetoothDevice> mA2dpDevices = null;
    
    /**
     * Weak reference holder for the context, cached by
     * UEBluetoothManager constructor, used to obtain the A2DP proxy
     */
    private final WeakReference<Context> mContextReference;

    /**
     * Creates the manager and collects the devices currently connected over A2DP
     * 
     * @param context the context used to obtain the A2DP proxy
     */
    public UEBluetoothManager(Context context)
    {
        // Looper.prepare throws on a thread that already has a looper, such as the main thread.
        // The catch lets construction go on either way.
        try
        {
            // Prepare a looper for the current thread; fails if one already exists
            Looper.prepare();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null on hardware without Bluetooth. Every method below checks for that before using the
        // adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The context is read only when the A2DP thread runs, and the manager does not hold it
        // strongly.
        mContextReference = new WeakReference<Context>(context);

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
        {
            // Linger here up to 4s while we wait for the A2DP service to bind
            Thread a2dpThread = new Thread()
            {
                @Override
                public void run()
                {
                    // This call only requests the binding. The device list arrives later through
                    // onServiceConnected.
                    mBluetoothAdapter.getProfileProxy(mContextReference.get(),
                            new BluetoothProfile.ServiceListener()
                            {
                                @Override
                                public void onServiceDisconnected(final int profile)
                                {
                                    Log.i(TAG, "A2DP Service Disconnected");
                                }

                                @Override
                                public void onServiceConnected(final int profile,
                                        final BluetoothProfile proxy)
                                {
                                    Log.i(TAG, "A2DP Service Connected");
                                    // retrieve connected devices
                                    mA2dpDevices = proxy.getConnectedDevices();

                                    // Return A2dpProxy to the system
                                    mBluetoothAdapter.closeProfileProxy(
                                            BluetoothProfile.A2DP,
                                            proxy);

                                    // notifyAll must hold the same lock the constructor waits on.
                                    synchronized (mLockForA2dp)
                                    {
                                        mLockForA2dp.notifyAll();
                                    }
                                }
                            }, BluetoothProfile.A2DP);
                }
            };

            a2dpThread.start();

            // Checking and waiting under one lock keeps the callback's notify from landing between
            // the check and the wait.
            synchronized (mLockForA2dp)
            {
                try
                {
                    // The callback may already have run, and its notify would not be seen again
                    if (mA2dpDevices == null)
                    {
                        // Returns on notify or after 4000 ms. On timeout the list stays null until
                        // the callback runs, and getConnectedUEDevice returns null meanwhile.
                        mLockForA2dp.wait(WAITING_FOR_SERVICE);
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // With the adapter absent or off, an empty list means no wait and no devices.
            mA2dpDevices = new ArrayList<BluetoothDevice>(0);
        }
    }

    /**
     * Checks if BluetoothAdapter is not null and is enabled
     * 
     * @return true if BluetoothAdapter is not null and is enabled; false otherwise
     */
    @Override
    public boolean isAdapterEnabled()
    {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() ? true : false;
    }

    /**
     * Calls startDiscovery() of BlutoothAdapter, if adapter not null
     * 
     * @return true if BluetoothAdapter not null and starts BlutoothAdapter returns true; false otherwise
     */
    @Override
    public boolean startDiscovery()
    {
        return (mBluetoothAdapter != null ? mBluetoothAdapter.startDiscovery() : false);
    }

    /**
     * Calls cancelDiscovery() of BlutoothAdapter, if adapter not null
     * 
     * @return true if BluetoothAdapter not null and cancels BlutoothAdapter discovery returns true
     *         false otherwise
     */
    @Override
    public boolean stopDiscovery()
    {
        return (mBluetoothAdapter != null ? mBluetoothAdapter.cancelDiscovery() : false);
    }

    /**
     * Returns the connected UE device, address wise from the currently connected A2DP devices
     * 
     * @return connected UE device; null otherwise, if Bluetooth adapter not enabled or if the A2DP
     *         profile did not bind in time
     */
    @Override
    public UEDevice getConnectedUEDevice()
    {
        UEDevice target = null;
        // No devices are known while the A2DP profile has not bound
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mA2dpDevices != null)
        {
            // Every device is checked and target is overwritten, so the last matching device wins.
            for (BluetoothDevice device : mA2dpDevices)
            {
                // Upper-casing makes the prefix match independent of hex letter case, e.g.
                // 00:0d:44:aa:bb:cc matches 00:0D:44.
                String deviceAddress = device.getAddress().toUpperCase();
                Log.i(TAG, "Device BT address is: " + deviceAddress);
                
                if (deviceAddress.startsWith(LOGITECH_MACADDRESS_PREFIX)
                        || deviceAddress.startsWith(LOGITECH_MACADDRESS_PREFIX_2))
                {
                    Log.i(TAG, "Device is UE device");
                    target = UEUtils.getUEDeviceForBTDevice(device);
                }
                else
                {
                    Log.w(TAG, "Trying to connect to a non-Logitech device.");
                }
            }
        }
        return target;
    }
}
