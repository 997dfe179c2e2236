/*
 * Base for the app's screens that ties each activity's lifecycle to state held by the App
 * singleton. onStart begins an analytics session and retains the device manager, and onStop undoes
 * both. onResume marks this activity as current, and onStop drops it again. onPause cancels every
 * registered task that has not finished and closes the app's message and progress dialogs. Device
 * callbacks and animation hooks do nothing here, so subclasses override only what they need.
 */
package com.garnelix.ue.ueminiboom.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.IUEDeviceDiscoveryListener;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.interfaces.IAnimationFinishedListener;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity implements IUEDeviceDiscoveryListener {

    /** Application TAG that is used for logging */
    protected String TAG = getClass().getSimpleName();

    /** Set when the app was launched while the alarm was running */
    protected static volatile boolean mIsLaunchedWhileAlarmRunning = false;

    /**
     * Filled by registerTask and emptied by abortAllTasks on each pause, so a task is tracked only
     * until the next pause.
     */
    private final ArrayList<AsyncTask<?, ?, ?>> mTaskList = new ArrayList<AsyncTask<?, ?, ?>>();

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        // Retained here and released in onStop, so every start is balanced by exactly one release.
        App.getInstance().retainUEDeviceManager(this);
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        
        App.getInstance().releaseUEDeviceManager();
        App.getInstance().dropCurrentActivity(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        App.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Unfinished tasks are cancelled before the activity leaves the foreground.
        abortAllTasks();

        App.getInstance().dismissMessageDialog();
        App.getInstance().killProgressDialog();
        super.onPause();
    }

    @Override
    public void connectionChanged(UEDevice device) {
    }

    /**
     * Default implementation does nothing
     */
    @Override
    public void statusChanged(UEDevice device) {
    }

    public void playEnterAnimation(int animationStyle, IAnimationFinishedListener listener) {

    }

    public void playExitAnimation(int animationStyle, IAnimationFinishedListener listener) {

    }

    protected void goToOtherActivity(int animationStyle, final Intent intent) {
        startActivity(intent);
    }

    /**
     * Calls the listener once, time milliseconds later, passing this activity; a null listener
     * schedules nothing.
     */
    protected void callListenerAfter(int time, final IAnimationFinishedListener listener) {
        if (listener != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    listener.onAnimationFinished(BaseActivity.this);
                }
            };

            // A Handler built with no argument binds to the calling thread's Looper, so this must
            // run on a thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(runnable, time);
        }
    }

    public void registerTask(AsyncTask<?, ?, ?> task) {
        mTaskList.add(task);
    }

    public void unregisterTask(AsyncTask<?, ?, ?> task) {
        mTaskList.remove(task);
    }

    /**
     * Null entries and finished tasks are skipped; cancel(true) may interrupt a task that is
     * running.
     */
    public void abortAllTasks() {
        for (AsyncTask<?, ?, ?> task : mTaskList) {
            if (task != null) {
                if (task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
        }
        mTaskList.clear();
    }

    /**
     * Computed on each call, so it stays the simple class name even if TAG is reassigned.
     */
    public String getTAG() {
        return this.getClass().getSimpleName();
    }

}
