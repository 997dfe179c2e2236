/*
 * Contract for an A2DP connection manager: init and shutdown bound its lifetime, between them
 * callers connect, disconnect and query sinks, and one listener receives each device's state
 * change as UEA2DPState values.
 */
package com.garnelix.ue.profiles;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Set;

public interface UEA2DPInterface {
	public interface UEA2DPEventListener {
		public void stateChanged(String address, UEA2DPState prevState, UEA2DPState crrState);
	}
	
	public static enum UEA2DPState {
		/**
		 * The value -1 matches no platform state; the manager also uses it as the fallback for
		 * missing intent extras.
		 */
		STATE_UNKNOWN(-1),
		STATE_DISCONNECTED(0),
		STATE_CONNECTING(1),
		STATE_CONNECTED(2),
		STATE_DISCONNECTING(3);
		
		int state;
		UEA2DPState(int value) {
			state = value;
		}
		
		public int getValue() {
			return state;
		}
	}
		
	public void init(Context context);
	public void shutdown();
	public void connect(BluetoothDevice device);
	public void disconnect(BluetoothDevice device);
	public boolean isConnected(BluetoothDevice device);
	public Set<BluetoothDevice> getConnectedSinks();
	public void setEventsListener(UEA2DPEventListener listener);
}
