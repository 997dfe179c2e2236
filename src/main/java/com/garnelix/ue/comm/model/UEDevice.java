package com.garnelix.ue.comm.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garnelix.ue.comm.IUEDeviceCommands;
import com.garnelix.ue.comm.services.UEDeviceCommandService;
import com.garnelix.ue.exceptions.UENullResultException;
import com.garnelix.ue.exceptions.UEUnrecognisedCommandException;
import com.garnelix.ue.exceptions.UEWrongLengthAckException;
import com.garnelix.ue.utils.UEUtils;

import java.io.UnsupportedEncodingException;

/**
 * The model object representing a Logitech UE Speaker
 *
 */
public class UEDevice implements Parcelable {

    private static final String TAG = "UEDevice";
    private static final int TIMEOUT_SESSION_CREATION = 3000; // 3s
    /**
     * Status, session and timeout fields are static, so every UEDevice instance shares one
     * connection state and one session flag.
     */
    private static volatile boolean mIsSessionCreated;
    private static volatile UEDeviceStatus mDeviceConnectionStatus = null;
    private static volatile UEDeviceStreamingStatus mDeviceStreamingStatus = null;

    public static final Parcelable.Creator<UEDevice> CREATOR = new Parcelable.Creator<UEDevice>() {
        @Override
        public UEDevice createFromParcel(Parcel in) {
            return new UEDevice(in);
        }

        @Override
        public UEDevice[] newArray(int size) {
            return new UEDevice[size];
        }
    };
    private static final Object mLockForOpeningSession = new Object();
    private static volatile boolean mIsTimeout = false;
    public UEDeviceCommandService mCommandService = null;
    private final ServiceConnection mUEDeviceCommandServiceConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected called: " + System.currentTimeMillis());
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected called: " + System.currentTimeMillis());
            UEDeviceCommandService.CommandServiceBinder serviceBinder =
                    (UEDeviceCommandService.CommandServiceBinder) service;
            mCommandService = serviceBinder.getService();
            // The wait runs on a thread of its own, so the main thread that delivers this callback
            // is not blocked while the session comes up.
            new Thread("SessionWait") {
                @Override
                public void run() {
                    mIsSessionCreated = false;
                    // Polls every 200ms until the service reports a session or openSession has given
                    // up; mIsTimeout is what ends this loop when no session ever appears.
                    while (!mIsTimeout && (mCommandService.getSession() == null)) {
                        Log.d(TAG, "Waiting 200ms for BT session creation...");
                        try {
                            synchronized (this) {
                                wait(200);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only a session that exists counts, so a loop ended by the timeout leaves the
                    // flag false.
                    mIsSessionCreated = mCommandService.getSession() != null;
                    Log.i(TAG, "Connnection Session Established: " + mIsSessionCreated);
                    // Notify the threads waiting on this lock object
                    synchronized (mLockForOpeningSession) {
                        mLockForOpeningSession.notifyAll();
                    }
                }
            }.start();
        }
    };
    protected String mAddress;

    public UEDevice(Parcel in) {
        readFromParcel(in);
    }

    public UEDevice(String address) {
        mAddress = address;
        // Only fills the shared statuses the first time, so a new instance never resets a status
        // set through another one.
        if(mDeviceConnectionStatus == null) {
            mDeviceConnectionStatus = UEDeviceStatus.UNKNOWN;
        }
        if(mDeviceStreamingStatus == null) {
            mDeviceStreamingStatus = UEDeviceStreamingStatus.UNDEFINED;
        }
    }

    public String getHardwareAddress() {
        return mAddress;
    }

    /**
     * Gets the device ID returned by the given command
     *
     * @return device ID
     * @throws com.garnelix.ue.exceptions.UENullResultException
     * @throws com.garnelix.ue.exceptions.UEWrongLengthAckException
     * @throws com.garnelix.ue.exceptions.UEUnrecognisedCommandException
     */
    public String getDeviceID(IUEDeviceCommands<?> command)
            throws UENullResultException, UEWrongLengthAckException, UEUnrecognisedCommandException {

        byte[] returnMessage = execCommand(command);
        // Drops the 3 leading bytes and 1 trailing byte, e.g. a 10-byte reply yields a 6-byte ID;
        // a reply shorter than 4 bytes gives a negative length and the array allocation throws.
        int length = returnMessage.length - 4;
        byte[] messageValue = new byte[length];
        System.arraycopy(returnMessage, 3, messageValue, 0, length);

        String deviceId = null;

        try {
            deviceId = new String(messageValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return deviceId;

    }

    public UEDeviceStatus getDeviceConnectionStatus() {
        return mDeviceConnectionStatus;
    }

    public void setDeviceConnectionStatus(UEDeviceStatus deviceConnectionStatus) {
        UEDevice.mDeviceConnectionStatus = deviceConnectionStatus;
    }

    public UEDeviceStreamingStatus getDeviceStreamingStatus() {
        return mDeviceStreamingStatus;
    }

    public void setDeviceStreamingStatus(UEDeviceStreamingStatus deviceStreamingStatus) {
        UEDevice.mDeviceStreamingStatus = deviceStreamingStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        // Only the address and connection status are written; streaming status is not, and a null
        // connection status throws here.
        dest.writeString(mDeviceConnectionStatus.name());
    }

    private void readFromParcel(Parcel in) {
        mAddress = in.readString();
        // Reads overwrite the shared static status, so unparcelling one device changes it for all
        // instances.
        mDeviceConnectionStatus = UEDeviceStatus.valueOf(in.readString());
    }

    @SuppressWarnings({"rawtypes"})
    public synchronized byte[] execCommand(IUEDeviceCommands command)
            throws UENullResultException, UEWrongLengthAckException, UEUnrecognisedCommandException {

        Log.d(TAG, "STARTING: " + command.getCommandName());

        // execute command
        byte[] returnMessage = UEDeviceCommandService.sendMessageAndGetResponse(command);

        Log.d(TAG, "ENDING: " + command.getCommandName());

        // if there is no response
        if (returnMessage == null) {
            Log.w(TAG, "Result NULL on " + command);
            throw new UENullResultException(command, returnMessage);
        }

        int msgSize = returnMessage.length;

        // a return command of 0 expects a 6-byte ACK
        if (command.getReturnCommand() == 0) {
            if (msgSize != 6) {
                Log.e(TAG, "Result error on " + command + ". ");
                throw new UEWrongLengthAckException(command, UEUtils.byteArrayToHexString(returnMessage));
            } else if (returnMessage[1] != 0x00 || returnMessage[2] != 0x00
                    || (returnMessage[3] != (byte) ((command.getCommandHex() >> 8) & 0xff))
                    || (returnMessage[4] != (byte) (command.getCommandHex() & 0xff))) {
                throw new UEUnrecognisedCommandException(command, UEUtils.byteArrayToHexString(returnMessage));
            } else {
                Log.d(TAG, "SET ACK is good for " + command.getCommandName());
            }
        } else {
            // for commands set on a RETURN_COMMAND we don't have an ACK.
            // therefore, we know that the data starts at returnMessage[3]
            if (msgSize == 6
                    && ((returnMessage[1] == 0x00 && returnMessage[2] == 0x00
                    && returnMessage[3] == (byte) ((command.getCommandHex() >> 8) & 0xff))
                    || ((returnMessage[4] == (byte) (command.getCommandHex() & 0xff)) && (returnMessage[5] != 0x00)))) {
                throw new UEUnrecognisedCommandException(command, UEUtils.byteArrayToHexString(returnMessage));
            }

        }

        // The whole reply is returned, including its framing bytes; callers strip them themselves,
        // as getDeviceID does.
        return returnMessage;

    }

    /**
     * This method is responsible for:
     * <p/>
     * 1. Setup BT Connection session within the given Android context object. This operation is synchronous.
     * 2. Waits 3seconds for the session to be created. If the BT socket is not created within the timeout specified,
     * the method returns false
     *
     * @param context The Android component using this library
     * @return whether the session was created - successfully waits 3sec to establish session
     */
    public synchronized boolean openSession(Context context) {
        Log.i(TAG, "Opening new BT connection session");
        // Cleared before the service is asked, so the callback of this call polls afresh and an
        // earlier call's result does not count.
        mIsTimeout = false;
        mIsSessionCreated = false;

        // Initiate Bluetooth connection asynchronously
        Intent intent = new Intent(context, UEDeviceCommandService.class);
        intent.setAction("INTENT_OPEN_SESSION");
        intent.putExtra("EXTRA_BLUETOOTH_ADDRESS", mAddress);
        context.startService(intent);

        // Start the UEDeviceCommandService to establish session and wait for it to be created so that the calling
        // thread need not worry about waiting for BT session to come alive
        context.bindService(intent, mUEDeviceCommandServiceConn, 0);

        // Synchronously wait for 3 seconds for the session to be created
        synchronized (mLockForOpeningSession) {
            try {
                // notifyAll from the service callback ends the wait early, otherwise it lasts the
                // full 3000ms; a session already found before this point needs no wait.
                if (!mIsSessionCreated) {
                    mLockForOpeningSession.wait(TIMEOUT_SESSION_CREATION);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Set after the wait so any callback still polling stops on its next pass.
        mIsTimeout = true;

        // Unbinding happens whether or not a session came up; the started service keeps running
        // because it was also started with startService.
        context.unbindService(mUEDeviceCommandServiceConn);

        return mIsSessionCreated;
    }

    /**
     * Use this method to just initiate BT connection session asynchronously
     *
     * @param context The Android component using this library
     */
    public synchronized void openSessionForService(Context context) {
        Log.i(TAG, "Opening new BT connection session for service");
        Intent intent = new Intent(context, UEDeviceCommandService.class);
        intent.setAction("INTENT_OPEN_SESSION");
        intent.putExtra("EXTRA_BLUETOOTH_ADDRESS", mAddress);
        context.startService(intent);
    }
}
