package com.garnelix.ue.comm.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.garnelix.ue.comm.IUEDeviceCommands;
import com.garnelix.ue.comm.model.UEDeviceStreamingStatus;
import com.garnelix.ue.utils.UEDataTransferLogger;
import com.garnelix.ue.utils.UEUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class UEDeviceCommandService extends Service {
	public static final String INTENT_BROADCAST_STATUS = "INTENT_UEDEVICE_STATUS";
	public static final String INTENT_BROADCAST_ALARM_STATUS = "INTENT_BROADCAST_ALARM_STATUS";
	public static final String INTENT_CONNECTION_LOST_OR_FAILED = "INTENT_CONNECTION_LOST_OR_FAILED";
	public static final String INTENT_OPEN_SESSION = "INTENT_OPEN_SESSION";
	public static final String EXTRA_BLUETOOTH_ADDRESS = "EXTRA_BLUETOOTH_ADDRESS";

	private static final String TAG = "UEDeviceCommandService";
	private static final int STREAM_BUFFER = 256;
	private static final int CALL_TIMEOUT = 1000;

	private final IBinder mBinder = new CommandServiceBinder();
	public static final UUID UE_BOOM_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static byte[] mReturnMessage = null;
	private static final Object mLockForWaitingResponse = new Object();
	private static final Object mLockForThreadSafeWork = new Object();
	private static volatile byte[] _commandData;
	private static boolean _isUnsupportedCommand = false;

	// member fields
	private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	private ConnectThread mConnectThread;
	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;
	private static SessionThread mSessionThread;
	private ConnectionState mState;
	private static UEDataTransferLogger logger;

	// connection state
	enum ConnectionState {
		STATE_NONE, STATE_LISTENING, STATE_CONNECTED, STATE_CONNECTING
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Session and connect threads are static, so a previous service instance may have left
		// them running.
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mSessionThread != null) {
			mSessionThread.cancel();
			mSessionThread = null;
		}
		setState(ConnectionState.STATE_LISTENING);

		Log.i(TAG, "UEDeviceCommandService launched");
	}

	@Override
	public void onDestroy() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mSessionThread != null) {
			mSessionThread.cancel();
			mSessionThread = null;
		}
		super.onDestroy();
		Log.i(TAG, "Destroyed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand receives " + intent.getAction());
		if (intent.getAction().equals(INTENT_OPEN_SESSION)) {
			String btAddress = intent.getStringExtra(EXTRA_BLUETOOTH_ADDRESS);
			BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(btAddress.toUpperCase());
			Log.d(TAG, "mState = " + mState.name());
			// Ignores repeated open requests while a connection is up or under way.
			if(mState != ConnectionState.STATE_CONNECTED && mState != ConnectionState.STATE_CONNECTING){
				connectToDevice(btDevice, false);
			}

		}

		// Not restarted by the system after being killed.
		return START_NOT_STICKY;
	}

	/**
	 * Start the ConnectThread to initiate a connection to a remote device.
	 *
	 * @param device
	 *            The BluetoothDevice to connect
	 * @param secure
	 *            Socket Security type - Secure (true) , Insecure (false)
	 */
	public synchronized void connectToDevice(BluetoothDevice device,
			boolean secure) {
		Log.i(TAG, "connectToDevice called");

		// Only one session may exist, so any current one is closed before dialing.
		if (mSessionThread != null) {
			mSessionThread.cancel();
			mSessionThread = null;
		}
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		// The state is set after start(), so for a short time the thread runs while the state
		// still reads the old value.
		setState(ConnectionState.STATE_CONNECTING);
	}

	public synchronized void disconnectFromDevice(boolean lostOrFailed) {
		Log.i(TAG, "Disconnecting from Device...");

		if (mSessionThread != null) {
			mSessionThread.cancel();
			mSessionThread = null;
		}

		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		// Broadcast only for failures and drops, not for a disconnect the app asks for.
		if (lostOrFailed) {
			this.sendOrderedBroadcast(new Intent(
					INTENT_CONNECTION_LOST_OR_FAILED), null);
		}
		setState(ConnectionState.STATE_LISTENING);
		Log.i(TAG, "Disconnected From UE device");
	}

	/**
	 * Returns the binder for local clients.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind receives " + intent.getAction());
		return mBinder;
	}

	/**
	 * Writes an IUEDeviceCommands to the session and reads the response
	 * synchronously, retrying up to twice while no response arrives.
	 * 
	 * @param message
	 *            IUEDeviceCommand object to be written to the commandservice
	 * @return the response, or null if none was received
	 */
	public static byte[] sendMessageAndGetResponse(IUEDeviceCommands<?> message) {
		byte[] ret = null;
		short retried = 0;
		if (mSessionThread != null) {
			ret = writeToSession(message);
			// Retry at most twice, which makes three attempts in all, and only while no reply came
			// and the reader did not mark the command unsupported. The flag is then reset for the
			// next command.
			while (!_isUnsupportedCommand && ret == null && retried < 2) {
				retried++;
				Log.i(TAG, "Retrying " + retried + " time(s)");
				ret = writeToSession(message);
			}
			_isUnsupportedCommand = false;
		}

		return ret;
	}

	/**
	 * Method that sends a single command over to the socket. Synchronizes on
	 * mLockForThreadSafeWork so that only one command runs at any given time.
	 * 
	 * @param message
	 *            - message to write
	 * @return the response, or null if none was received
	 */
	private static byte[] writeToSession(IUEDeviceCommands<?> message) {
		byte[] ret = null;
		// Serializes commands, since the single mReturnMessage slot and mmReturnCommandExpected
		// can track only one outstanding request.
		synchronized (mLockForThreadSafeWork) {

			_commandData = message.buildCommandData();

			try {

				mSessionThread.write(_commandData, message.getReturnCommand());
				if (logger != null) {
					logger.dataSent(_commandData, System.currentTimeMillis());
				}
				synchronized (mLockForWaitingResponse) {
					try {
						// Waits up to CALL_TIMEOUT ms. A reply that arrives before wait() starts
						// is missed, so this call returns null, and the stale mReturnMessage is
						// cleared here.
						mLockForWaitingResponse.wait(CALL_TIMEOUT);
						ret = mReturnMessage;
						mReturnMessage = null;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "mSessionThread failed. Still connected?");
			}

			return ret;
		}

	}

	/***
	 * 
	 * @param message
	 *            Takes in a byte message and sends it over to the Socket.
	 * @return the response, or null if none was received
	 */
	public static byte[] writeToSession(byte[] message) {
		byte[] ret = null;

		// Console commands get a one-byte length prefix. Payloads over 127 bytes turn into a
		// negative length byte.
		int length = message.length;
		byte[] command = new byte[length + 1];
		command[0] = (byte) length;

		System.arraycopy(message, 0, command, 1, length);
		// Serialized with the other commands, which share the reply slot; with no session there
		// is no reply.
		synchronized (mLockForThreadSafeWork) {
			if (mSessionThread == null) {
				return null;
			}
			// -2 switches the reader into console parsing.
			mSessionThread.write(command, -2);
			if (logger != null) {
				logger.dataSent(command, System.currentTimeMillis());
			}
			synchronized (mLockForWaitingResponse) {
				try {
					mLockForWaitingResponse.wait(CALL_TIMEOUT);
					ret = mReturnMessage;
					mReturnMessage = null;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;

	}

	/**
	 * Binder giving local clients access to the service.
	 */
	public class CommandServiceBinder extends Binder {
		public UEDeviceCommandService getService() {
			return UEDeviceCommandService.this;
		}
	}

	/**
	 * Takes ownership of the socket. It cancels every other connect, session and accept thread
	 * before starting the new session at max priority.
	 */
	public synchronized void openSession(BluetoothSocket socket,
			BluetoothDevice device, final String socketType) {
		debug("connected, Socket Type:" + socketType);

		// Cancel the thread that completed the connection
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}

		// Cancel any thread currently running a connection
		if (mSessionThread != null) {
			mSessionThread.cancel();
			mSessionThread = null;
		}

		// Cancel the accept thread because we only want to connect to one
		// device
		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}

		if (mInsecureAcceptThread != null) {
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}

		// Start the thread to manage the connection and perform transmissions
		mSessionThread = new SessionThread(socket, socketType);
		mSessionThread.setPriority(Thread.MAX_PRIORITY);
		mSessionThread.start();

		setState(ConnectionState.STATE_CONNECTED);
	}

	private synchronized void setState(ConnectionState state) {
		mState = state;
	}

	/***
	 * 
	 * @return the Runnable Thread responsible for keeping the session open
	 *         between the device and the application
	 */

	public SessionThread getSession() {
		return mSessionThread;
	}

	/***
	 * 
	 * A simple log method to reduce the number of code changes when debugging
	 * 
	 * @param message
	 *            logs a given message string to the logcat with a TAG
	 */

	public static void debug(String message) {
		Log.i(TAG, message);
	}

	/**
	 * This thread runs while attempting to make an outgoing connection with a
	 * device. It will straight through; the connection either succeeds or
	 * fails.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private final String mSocketType;
		private volatile boolean inCancel = false;

		public ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			mSocketType = secure ? "Secure" : "Insecure";

			// Get a BluetoothSocket for a connection with the
			// given BluetoothDevice
			try {
				if (secure) {
					tmp = device
							.createRfcommSocketToServiceRecord(UE_BOOM_UUID);
				} else {
					tmp = device
							.createInsecureRfcommSocketToServiceRecord(UE_BOOM_UUID);
				}
			} catch (IOException e) {
				debug("Socket Type: " + mSocketType + "create() failed");
			}
			mmSocket = tmp;
		}

		public void run() {
			debug("BEGIN mConnectThread SocketType:" + mSocketType);
			setName("ConnectThread" + mSocketType);

			// Always cancel discovery because it will slow down a connection
			mBluetoothAdapter.cancelDiscovery();

			// Make a connection to the BluetoothSocket
			try {
				// This is a blocking call and will only return on a
				// successful connection or an exception
				mmSocket.connect();
			} catch (IOException e) {
				e.printStackTrace();
				// Close the socket
				try {
					mmSocket.close();
				} catch (IOException e2) {
					debug("unable to close() " + mSocketType
							+ " socket during connection failure");
				}
				// Secure mode is worked out back from the socket type name. A connect the app
				// cancelled ends quietly; only a real failure is reported.
				if (!inCancel) {
					connectionFailed(mmDevice, !"Insecure".equals(mSocketType));
				}
				return;
			}

			// Reset the ConnectThread because we're done
			synchronized (UEDeviceCommandService.this) {
				mConnectThread = null;
			}

			// Start the connected thread
			openSession(mmSocket, mmDevice, mSocketType);
		}

		public void cancel() {
			debug("Connect thread cancel");
			// Guards against closing twice when both onDestroy and disconnect cancel.
			if (!inCancel) {
				inCancel = true;
				try {
					mmSocket.close();
				} catch (IOException e) {
					debug("close() of connect " + mSocketType
							+ " socket failed");
				}
			} else {
				debug("Already in cancel");
			}
		}
	}

	/***
	 * Acceptor Thread that essentially listens to any incoming call and
	 * synchronizes with the Connect Thread. **NOT CURRENTLY USED BY THIS SERVICE
	 * ***
	 */
	private class AcceptThread extends Thread {
		// The local server socket
		private final BluetoothServerSocket mmServerSocket;
		private final String mSocketType;

		public AcceptThread(boolean secure) {
			BluetoothServerSocket tmp = null;
			mSocketType = secure ? "Secure" : "Insecure";

			// Create a new listening server socket
			try {
				if (secure) {
					tmp = mBluetoothAdapter
							.listenUsingRfcommWithServiceRecord(
									"UEDeviceCommandService", UE_BOOM_UUID);
				} else {
					tmp = mBluetoothAdapter
							.listenUsingInsecureRfcommWithServiceRecord(
									"UEDeviceCommandService", UE_BOOM_UUID);
				}
			} catch (IOException e) {
				debug("Socket Type: " + mSocketType + "listen() failed");
			}
			mmServerSocket = tmp;
		}

		public void run() {
			debug("Socket Type: " + mSocketType + "BEGIN mAcceptThread" + this);
			setName("AcceptThread" + mSocketType);

			BluetoothSocket socket = null;

			// Listen to the server socket if we're not connected
			while (mState != ConnectionState.STATE_CONNECTED) {
				try {
					// This is a blocking call and will only return on a
					// successful connection or an exception
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					debug("Socket Type: " + mSocketType + "accept() failed");
					break;
				}

				// If a connection was accepted
				if (socket != null) {
					synchronized (UEDeviceCommandService.this) {
						switch (mState) {
						case STATE_LISTENING:
						case STATE_CONNECTING:
							// Situation normal. Start the connected thread.
							openSession(socket, socket.getRemoteDevice(),
									mSocketType);
							break;
						case STATE_NONE:
						case STATE_CONNECTED:
							// Either not ready or already connected. Terminate
							// new socket.
							try {
								socket.close();
							} catch (IOException e) {
								debug("Could not close unwanted socket");
							}
							break;
						}
					}
				}
			}
			debug("END mAcceptThread, socket Type: " + mSocketType);

		}

		public void cancel() {
			debug("Socket Type" + mSocketType + "cancel " + this);
			try {
				mmServerSocket.close();
			} catch (IOException e) {
				debug("Socket Type" + mSocketType + "close() of server failed");
			}
		}
	}

	/**
	 * this thread run during a connection with a remote device. It handles all
	 * incoming and outgoing transmissions.
	 * 
	 */
	public class SessionThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private volatile boolean inCancel;

		private final byte[] mmReturnCommandExpected = new byte[2];
		private boolean _isConsole = false;

		public SessionThread(BluetoothSocket socket, String socketType) {
			debug("create SessionThread: " + socketType);
			inCancel = false;
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				debug("temp sockets not created");
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		public void run() {
			debug("BEGIN mSessionThread");
			byte[] buffer = new byte[STREAM_BUFFER];
			int bytes;
			int length;

			// Keep listening to the InputStream while connected
			while (true) {

				try {
					// Read from the InputStream
					bytes = mmInStream.read(buffer);

					// Frames are length-prefixed: byte 0 holds the payload length, so a frame is
					// buffer[0] + 1 bytes. Only one frame per read is taken; any bytes after it in
					// the same read are dropped. A negative first byte, a frame longer than the
					// bytes read, or a non-console frame under 3 bytes is logged and skipped.
					if (bytes > 0 && buffer[0] >= 0
							&& buffer[0] + 1 <= bytes
							&& (_isConsole || buffer[0] + 1 >= 3)) {
						// Example: a read of 8 bytes starting 0x05 gives length 6, and the
						// remaining 2 bytes are ignored.
						length = buffer[0] + 1;
					} else {
						Log.e(TAG, "Insufficient return length"
								+ UEUtils.byteArrayToHexString(buffer));
						continue;
					}
					byte[] returnMsg = new byte[length];
					System.arraycopy(buffer, 0, returnMsg, 0, length);

					if (logger != null) {
						logger.dataReceived(returnMsg,
								System.currentTimeMillis());
					}

					// An ACK is always 6 bytes: length 5, a zero command word, the two command
					// bytes being acknowledged, then a trailing 0.
					byte[] ACKCommand = new byte[6];
					Log.d(TAG, "<-- " + UEUtils.byteArrayToHexString(returnMsg)
							+ "@" + System.currentTimeMillis());

					// handle console command response
					if (_isConsole) {
						if (returnMsg.length >= 3
								&& (returnMsg[1] != 0 || returnMsg[2] != 0)) {

							// ACK transmit
							ACKCommand[0] = 5;
							ACKCommand[1] = 0;
							ACKCommand[2] = 0;
							ACKCommand[3] = returnMsg[1];
							ACKCommand[4] = returnMsg[2];
							ACKCommand[5] = 0;
							write(ACKCommand, -1);

						} else {
							Log.e("UEDeviceCommandService",
									"Console path with insufficient return length, not sending ACK");
						}

						synchronized (mLockForWaitingResponse) {
							mReturnMessage = returnMsg;
							mLockForWaitingResponse.notifyAll();
						}
						continue;
					} else {
						// Command 0x0167 is an unsolicited streaming status push. When it is not
						// the awaited reply it is acknowledged and broadcast, and it never wakes a
						// waiting caller.
						if (returnMsg.length > 3
								&& returnMsg[1] == 0x01
								&& returnMsg[2] == 0x67) {
							if (mmReturnCommandExpected[0] != returnMsg[1]
									|| mmReturnCommandExpected[1] != returnMsg[2]) {

								Log.i(TAG,
										"<-- Device Status CHANGED: "
												+ UEDeviceStreamingStatus
														.getStatus(returnMsg[3]));

								// ACK transmit
								ACKCommand[0] = 5;
								ACKCommand[1] = 0;
								ACKCommand[2] = 0;
								ACKCommand[3] = returnMsg[1];
								ACKCommand[4] = returnMsg[2];
								ACKCommand[5] = 0;
								write(ACKCommand, -1);

								Intent intent = new Intent(INTENT_BROADCAST_STATUS);
								intent.putExtra(
										"status",
										UEDeviceStreamingStatus
												.getStatus(returnMsg[3]));
								sendOrderedBroadcast(intent, null);
								continue;
							}
						}
					}

					// A frame with command 0x0001 is acknowledged here, and may be acknowledged a
					// second time further down.
					if (returnMsg[1] == 0x00
							&& returnMsg[2] == 0x01) {

						// ACK transmit
						ACKCommand[0] = 5;
						ACKCommand[1] = 0;
						ACKCommand[2] = 0;
						ACKCommand[3] = returnMsg[1];
						ACKCommand[4] = returnMsg[2];
						ACKCommand[5] = 0;
						write(ACKCommand, -1);
					}

					// Command 0x017f with sub-byte 0x40 is an alarm push. It is acknowledged and
					// broadcast with returnMsg[4] as the status, then still goes on to the
					// expected-reply check.
					if (returnMsg.length > 4
							&& returnMsg[1] == 0x01
							&& returnMsg[2] == 0x7f
							&& returnMsg[3] == 0x40) {
						// ACK transmit
						ACKCommand[0] = 5;
						ACKCommand[1] = 0;
						ACKCommand[2] = 0;
						ACKCommand[3] = returnMsg[1];
						ACKCommand[4] = returnMsg[2];
						ACKCommand[5] = 0;
						write(ACKCommand, -1);
						//sending alarm broadcast
						Intent alarmIntent = new Intent(INTENT_BROADCAST_ALARM_STATUS);
						alarmIntent.putExtra("status", returnMsg[4]);
						sendOrderedBroadcast(alarmIntent, null);
					}

					// The unsupported flag is set from this thread and read by
					// sendMessageAndGetResponse to stop its retries early.
					if (mmReturnCommandExpected[1] != returnMsg[2]
							|| mmReturnCommandExpected[0] != returnMsg[1]) {
						// a bare ACK echoing the sent command means the device
						// does not support it; anything else is ignored
						if (returnMsg.length != 6
								|| returnMsg[1] != 0
								|| returnMsg[2] != 0
								|| returnMsg[3] != _commandData[1]
								|| returnMsg[4] != _commandData[2]) {
							continue;
						}
						Log.w("UEDeviceCommandService",
								"Command might not be supported.");
						_isUnsupportedCommand = true;
					}

					// A reply with a non-zero command word is acknowledged. A reply with a zero
					// command word is itself an ACK and gets no ACK back.
					if (bytes >= 3
							&& (returnMsg[1] != 0 || returnMsg[2] != 0)) {

						// ACK transmit
						ACKCommand[0] = 5;
						ACKCommand[1] = 0;
						ACKCommand[2] = 0;
						ACKCommand[3] = returnMsg[1];
						ACKCommand[4] = returnMsg[2];
						ACKCommand[5] = 0;
						write(ACKCommand, -1);

					} else {
						Log.d("UEDeviceCommandService",
								"Not sending ACK for ACK from device");
					}

					// Hand the frame to the caller blocked in writeToSession. The caller clears
					// mReturnMessage after reading it.
					synchronized (mLockForWaitingResponse) {
						mReturnMessage = returnMsg;
						mLockForWaitingResponse.notifyAll();
					}

				} catch (IOException e) {
					// A session the app cancelled ends quietly; only a real loss is reported.
					if (!inCancel) {
						connectionLost();
					}
					break;
				}
			}
		}

		/**
		 * Write to the connected OutStream
		 * 
		 * @param buffer
		 *            The bytes to write
		 * @param returnCommand
		 *            the expected return command, -1 for an ACK or -2 for a
		 *            console command
		 */
		public synchronized void write(byte[] buffer, int returnCommand) {
			// Console mode lasts until the next write. ACK writes (-1) also clear it, so they
			// change how the next incoming frame is parsed.
			_isConsole = false;
			if (returnCommand == -2) {
				_isConsole = true;
			} else {
				// Example: returnCommand 0x0167 stores {0x01, 0x67}. An ACK (-1) stores {0xFF,
				// 0xFF}.
				mmReturnCommandExpected[0] = (byte) ((returnCommand >> 8) & 0xFF);
				mmReturnCommandExpected[1] = (byte) (returnCommand & 0xFF);
			}

			try {
				mmOutStream.write(buffer);
				if (returnCommand == -1) {
					Log.d(TAG, "ACK --> "
							+ UEUtils.byteArrayToHexString(buffer) + "@"
							+ System.currentTimeMillis());
				} else {
					Log.d(TAG, "--> " + UEUtils.byteArrayToHexString(buffer)
							+ "@" + System.currentTimeMillis());
				}
			} catch (IOException e) {
				debug("Exception during write");
				e.printStackTrace();
			}
		}

		public void cancel() {

			Log.w(TAG, "Canceling session thread at "
					+ System.currentTimeMillis());
			// Closing the streams makes the blocking read throw, which ends run() without
			// reporting a loss.
			if (!inCancel) {
				inCancel = true;
				try {
					mmInStream.close();
					mmOutStream.close();
				} catch (IOException e) {
					debug("close() of connect socket failed");
				}
			} else {
				debug("Already in cancel");
			}

		}
	}

	/**
	 * Indicate that the connection attempt failed and notify the UI Activity.
	 */

	private void connectionFailed(BluetoothDevice device, boolean secure) {
		Log.w(TAG, "Connection Failed at " + System.currentTimeMillis());

		// disconnect from device
		disconnectFromDevice(true);

	}

	/**
	 * Indicate that the connection was lost and notify the UI Activity.
	 */
	private void connectionLost() {
		Log.w(TAG, "Connection Lost at " + System.currentTimeMillis());

		disconnectFromDevice(true);

	}

	/**
	 * @return the logger
	 */
	public static UEDataTransferLogger getLogger() {
		return logger;
	}

	/**
	 * @param logger
	 *            the logger to set
	 */
	public static void setLogger(UEDataTransferLogger logger) {
		UEDeviceCommandService.logger = logger;
	}

}
