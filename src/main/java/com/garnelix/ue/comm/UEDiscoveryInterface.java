package com.garnelix.ue.comm;

import com.garnelix.ue.comm.model.UEDevice;

/**
 * Interface implemented by the connection manager which deals with
 * discovering and connecting to devices
 * T is BluetoothDevice for example, since the devices are 
 * Bluetooth A2DP devices
 *
 * @param <T> class of the underlying device
 */
public interface UEDiscoveryInterface<T>
{
    /**
     * Stop the discovery of available devices
     * 
     * @return true if discovery was stopped
     */
    public boolean stopDiscovery();

    /**
     * Start the discovery of available devices
     * 
     * @return true if discovery was started
     */
    public boolean startDiscovery();
    
    /**
     * Return a device connected to the mobile phone
     */
    public UEDevice getConnectedUEDevice();
    
    /**
     * Whether the underlying radio is usable. UEBluetoothManager returns false when no adapter
     * exists or when it is switched off.
     */
    public boolean isAdapterEnabled();
    
}
