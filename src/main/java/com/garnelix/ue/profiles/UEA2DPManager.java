/*
 * Tracks A2DP audio connections through Android's Bluetooth profile proxy and passes connection
 * broadcasts to one listener. getA2DPManager hands out a new UENativeA2DPManager; init binds the
 * A2DP proxy asynchronously and registers a receiver for ACTION_CONNECTION_STATE_CHANGED, and
 * shutdown releases both. The proxy field is shared by the service callbacks and the query
 * methods, which treat a null proxy as nothing connected. Each broadcast's platform state integers
 * are mapped to UEA2DPState before reaching the listener.
 */
package com.garnelix.ue.profiles;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class UEA2DPManager {
	/**
	 * Each call returns a separate instance with its own proxy and receiver, so the caller must
	 * keep it and run init before any query and shutdown at the end.
	 */
	public static UEA2DPInterface getA2DPManager() {
			return new UENativeA2DPManager();
	}
	
	static class UENativeA2DPManager implements UEA2DPInterface {
		private final static String TAG = "UENativeA2DPManager";
		private BluetoothA2dp mA2DPProfile;
		private UEA2DPEventListener mListener;
		private Context mContext;
		
		final BroadcastReceiver mBroadcastsReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if (intent.getAction().equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
	                // A missing extra yields -1, which transformState maps to STATE_UNKNOWN
	                // because no platform case equals it.
	                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, UEA2DPState.STATE_UNKNOWN.getValue());
	                int prevState = intent.getIntExtra(BluetoothA2dp.EXTRA_PREVIOUS_STATE, UEA2DPState.STATE_UNKNOWN.getValue());
	                BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                // An intent without a device still reaches the listener, with an empty
	                // address.
	                String address = dev != null ? dev.getAddress() : "";
	                // mListener is read without a null check, so setEventsListener must run before
	                // the first broadcast arrives.
	                mListener.stateChanged(address, transformState(prevState),transformState(state));
	            }
	        }
	    };
		
		@Override
		public void init(Context context) {
			mContext = context;
			Log.i(TAG, "UENativeA2DPManager init is called");
			final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			// The proxy arrives later through onServiceConnected; until then mA2DPProfile stays
			// null, isConnected returns false and getConnectedSinks an empty set.
			btAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {

				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					Log.i(TAG, "A2dp service connected");
					// The cast holds because the proxy was requested for BluetoothProfile.A2DP.
					mA2DPProfile = (BluetoothA2dp) proxy;
					
				}

				@Override
				public void onServiceDisconnected(int profile) {
					Log.i(TAG, "A2dp service disconnected");
					// Clearing the field makes later queries fall back to the unbound answers
					// instead of using a dead proxy.
					mA2DPProfile = null;
				}

			}, BluetoothProfile.A2DP);
			
			final IntentFilter filter = new IntentFilter();
	        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
	        // Registration happens here, so shutdown, which unregisters this receiver through
	        // mContext, must come after init.
	        mContext.registerReceiver(mBroadcastsReceiver, filter);	      
		}

		@Override
		public void shutdown() {
			mContext.unregisterReceiver(mBroadcastsReceiver);
			// The proxy bound in init goes back to the system
			if (mA2DPProfile != null) {
				BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP, mA2DPProfile);
				mA2DPProfile = null;
			}
		}

		@Override
		public void connect(BluetoothDevice device) {
		}

		@Override
		public void disconnect(BluetoothDevice device) {
		}

		@Override
		public Set<BluetoothDevice> getConnectedSinks() {
			// The sinks the proxy reports connected; an empty set while the proxy is unbound.
			Set<BluetoothDevice> sinks = new HashSet<BluetoothDevice>();
			if (mA2DPProfile != null) {
				sinks.addAll(mA2DPProfile.getConnectedDevices());
			}
			return sinks;
		}

		@Override
		public void setEventsListener(UEA2DPEventListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isConnected(BluetoothDevice device) {
			// The null check first keeps this false while the proxy is unbound, before
			// getConnectionState is reached.
			return mA2DPProfile != null && mA2DPProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED;
		}
		
		/**
		 * Maps by the platform constants rather than by UEA2DPState values; for example 2 becomes
		 * STATE_CONNECTED, while -1 or any other unlisted integer becomes STATE_UNKNOWN.
		 */
		private UEA2DPState transformState(int state) {
			UEA2DPState crrState;
	        switch (state) {
            case BluetoothA2dp.STATE_DISCONNECTED:
            	crrState = UEA2DPInterface.UEA2DPState.STATE_DISCONNECTED;
            	break;
            case BluetoothA2dp.STATE_CONNECTING:
            	crrState = UEA2DPInterface.UEA2DPState.STATE_CONNECTING;
            	break;
            case BluetoothA2dp.STATE_CONNECTED:
            	crrState = UEA2DPInterface.UEA2DPState.STATE_CONNECTED;
            	break;
            case BluetoothA2dp.STATE_DISCONNECTING:
            	crrState = UEA2DPInterface.UEA2DPState.STATE_DISCONNECTING;
            	break;
            default:
            	crrState = UEA2DPInterface.UEA2DPState.STATE_UNKNOWN;
            }
	        
	        return crrState;
		}
	}
}
