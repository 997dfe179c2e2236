package com.garnelix.ue.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.garnelix.ue.comm.model.UEDevice;

/**
 * Contains utility methods for the SDK.
 * 
 */
public class UEUtils {
	
	/**
	 * Flag for debug and testing capability.
	 */
	public static final boolean isDebug = true;
    
	/**
	 * Retrieves {@code UEDevice} for the given {@code BluetoothDevice}.
	 * 
	 * @param device {@code BluetoothDevice} as found in the Bluetooth search around.
	 * @return {@code UEDevice} created from the address of the {@code BluetoothDevice}.
	 */
	public static UEDevice getUEDeviceForBTDevice(BluetoothDevice device) {
		// The UEDevice is keyed by the Bluetooth hardware address, not the device's display name.
		return new UEDevice(device.getAddress());
	}

	
	/**
	 * Returns the same data as byteArrayToNormalHexString, but it surrounds the result in "[" and "]" characters.
	 */
	public static String byteArrayToHexString(byte[] byteArray) {
		
		// Null passes through as null rather than the string "[]"; an empty array gives "[]".
		if(byteArray == null) {
			return null;
		} else {
			return "[" + byteArrayToNormalHexString(byteArray) + "]";
		}
	}

	/**
	 * Returns the hex String that represents the passed byte array.
	 */
	public static String byteArrayToNormalHexString(byte[] byteArray) {

		if(byteArray == null) {
			return null;
		} else {
	        StringBuilder res = new StringBuilder();
	        for (int i =0; i<byteArray.length; i++) {
	        	if(i==0) {
	        		// Bytes are uppercase and space-separated, e.g. {0x0A, -1} gives "0A FF"; %02X
	        		// prints a negative byte as its unsigned two digits.
	        		res.append(String.format("%02X", byteArray[i]));
	        	} else {
	        		res.append(String.format(" %02X", byteArray[i]));
	        	}
	        }
	        return res.toString();
		}
    }
	
	/**
	 * Parses a hex String (spaces are ignored) into a byte array.
	 */
	public static byte[] hexStringToByteArray(String s) {
		// All spaces are removed first, so "0A FF" and "0AFF" parse alike. A null input throws.
		String hexString = s.replace(" ", "");
	    int len = hexString.length();
	    byte[] data = new byte[len / 2];
	    // An odd digit count makes the last charAt(i+1) throw. Invalid characters give -1 from
	    // Character.digit and produce wrong bytes without an error.
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
	                             + Character.digit(hexString.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/**
	 * Checks if the Background Service is already running.
	 * 
	 * @param context Application Context
	 * @param serviceClassName Name of the Background Service Class
	 * @return True if service with the given Class Name is actively running.
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName){
	    
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		
	    // The class name is compared with equals, so it must be the fully qualified name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (service.service.getClassName().equals(serviceClassName)) {
	            return true;
	        }
	    }
	    return false;
	}
}
