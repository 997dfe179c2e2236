/*
 * Shows every UERedRockEQSetting in a single-choice list and keeps the selection in step with the
 * EQ held in the hosting SettingsActivity's DeviceFullInfo, re-read on each resume. When the user
 * picks a different EQ, OnSelectionChanged logs an analytics event, writes the choice into that
 * shared DeviceFullInfo and runs a SetDeviceEQSettingsTask to send it to the device. updateData
 * detaches the adapter's listener while it selects a row, so syncing from device data does not
 * send a write back. An optional subheader label slides down after the entering slide transition
 * and slides up when the home header button is pressed. The fragment casts its activity to
 * SettingsActivity, so it only works inside that activity.
 */
package com.garnelix.ue.ueminiboom.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.activities.SettingsActivity;
import com.garnelix.ue.ueminiboom.adapters.EQListAdapter;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;
import com.garnelix.ue.ueminiboom.interfaces.IHeaderButtonListener;
import com.garnelix.ue.ueminiboom.interfaces.IOnBackListener;
import com.garnelix.ue.ueminiboom.models.DeviceFullInfo;
import com.garnelix.ue.ueminiboom.tasks.OnErrorListener;
import com.garnelix.ue.ueminiboom.tasks.SetDeviceEQSettingsTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EQSelectorFragment extends Fragment implements
                                                 EQListAdapter.OnSelectionChangedListener,
                                                 IHeaderButtonListener,
                                                 ISettingsFragment {

    public final static String TAG = "EQSelector";
    private ListView mList;
    private EQListAdapter mListAdapter;
    private View mRoot;
    private TextView mSubheaderLabel;
    
    private IOnBackListener backListener;

    /**
     * Defaults to false; it is read in onCreateView to hide the label and in the animation paths
     * to decide whether the drop-down plays, so it should be set before the view is created.
     */
    private boolean mEnableSubheader;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_eqselector, container, false);
        mList = (ListView)mRoot.findViewById(android.R.id.list);
        mSubheaderLabel = (TextView)mRoot.findViewById(R.id.drop_down);
        // Enabling the subheader does not make the label visible here; playEnterDropDownAnimation
        // sets it VISIBLE when the enter transition runs.
        if(!mEnableSubheader){
        	mSubheaderLabel.setVisibility(View.GONE);
        }
        // The list is built from values() in declaration order, so a row's position equals the
        // constant's ordinal, which updateData relies on.
        List<UERedRockEQSetting> data = new ArrayList<UERedRockEQSetting>();
        Collections.addAll(data, UERedRockEQSetting.values());

        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListAdapter = new EQListAdapter(getActivity(), 0, data);
        mList.setAdapter(mListAdapter);
        
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Start EQSelector fragment");
        // Re-reading the shared device info on every resume makes the list reflect EQ changes made
        // while this fragment was not showing.
        DeviceFullInfo info = ((SettingsActivity)getActivity()).getDeviceInfo();
        updateData(info);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "Stop EQSelector activity");
        super.onPause();
    }

    @Override
    public void OnSelectionChanged(int newPosition, int oldPosition) {
        if (mListAdapter.getValue() != null && oldPosition != -1) {
            Log.d(TAG, "New EQ selected " + newPosition);

            final UERedRockEQSetting newSetting = mListAdapter.getValue();
            Map<String,String> params = new HashMap<String,String>();
            // The event parameter uses the unlocalized EQ name, so the analytics value does not
            // depend on the UI language.
            params.put("setting", App.getInstance().getUnlocalizedEQName(newSetting));
            FlurryAgent.logEvent("eq_change",params);
            
            final SetDeviceEQSettingsTask task =
                    new SetDeviceEQSettingsTask(newSetting, null, new OnErrorListener() {

                        @Override
                        public boolean iterationFailed(AsyncTask<?, ?, ?> task, Exception exception) {
                            // getActivity() returns null once the fragment is detached, which can
                            // happen before the task fails; with an activity, the error is logged
                            // and the user is sent to the home screen with the exception message.
                            SettingsActivity activity = (SettingsActivity)getActivity();
                            // No activity once this fragment has left the screen
                            if (activity != null) {
                                App.getInstance().postErrorLogToFlurry(exception, activity.getTAG());
                                activity.goToHomeScreen(exception.getMessage());
                            }
                            return false;
                        }
                    });
            ((SettingsActivity)getActivity()).getDeviceInfo().EQSettings = newSetting;
            task.setEnableProgressDialog(true);
            task.execute();
        }
    }

    @Override
    public void onHeaderButtonClicked(int buttonID) {
        // Only the home header button is handled. The subheader exit animation starts before the
        // back navigation so it plays while the fragment leaves.
        if (buttonID == SettingsActivity.HEADER_HOME_ID) {
        	if(mEnableSubheader)
        		playExitDropDownAnimation(0);
            getActivity().onBackPressed();            
        }
    }

    public IOnBackListener getBackListener() {
         return backListener;
    }

    public void setBackListener(IOnBackListener listener) {
        this.backListener = listener;
    }
    
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        int width;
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

        width = getActivity().getWindow().getDecorView().getWidth();

        switch(nextAnim) {
            case R.animator.slide_in_left:
                anim.setFloatValues(width, 0.0f);
                break;
            case R.animator.slide_out_left:
                anim.setFloatValues(0.0f, -width);
                break;
            case R.animator.slide_in_right:
                anim.setFloatValues(-width, 0.0f);
                break;
            case R.animator.slide_out_right:
                anim.setFloatValues(0.0f, width);
                break;
        }
        // The drop-down starts when the entering slide ends. For example, a start delay of 0 and a
        // duration of 300 gives an offset of 300 ms.
        if(mEnableSubheader && enter)
        	playEnterDropDownAnimation(anim.getStartDelay() + anim.getDuration());
        
        return animator;
    }
    
    /**
     * The label is made visible before the animation starts, because onCreateView may have set it
     * to GONE and the slide-in would not show otherwise.
     */
    void playEnterDropDownAnimation(long delay) {    	
	    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
	    animation.setStartOffset(delay);
	    mSubheaderLabel.setVisibility(View.VISIBLE);
	    mSubheaderLabel.startAnimation(animation);	  
		    
	}
	
	void playExitDropDownAnimation(int delay) {		
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
		animation.setStartOffset(delay);
		// fillAfter keeps the label at its slid-out end position after the animation, since its
		// visibility is left unchanged.
		animation.setFillAfter(true);
		mSubheaderLabel.startAnimation(animation);		
	}

	@Override
	public void updateData(DeviceFullInfo deviceInfo) {
		// Remove the listener for updates and select current value in the list
        if (deviceInfo != null && deviceInfo.EQSettings != null) {
            // Clearing the listener stops the programmatic setSelected from reaching
            // OnSelectionChanged and sending the same EQ back to the device; null info or a null
            // EQ leaves the selection as it is.
            mListAdapter.setSelectionListener(null);
            mListAdapter.setSelected(deviceInfo.EQSettings.ordinal());
            mListAdapter.setSelectionListener(this);
        }
	}

	@Override
	public void connectionChanged(UEDevice device) {
		// don't care
	}

	@Override
	public void statusChanged(UEDevice device) {
		// don't care
	}
	
	public boolean isEnableSubheader() {
		return mEnableSubheader;
	}

	/**
	 * This can be called before onCreateView, while the label is still null; in that case only the
	 * flag is stored, and onCreateView applies it later.
	 */
	public void setEnableSubheader(boolean enableSubheader) {
		mEnableSubheader = enableSubheader;
		if(!enableSubheader && mSubheaderLabel != null){
			mSubheaderLabel.setVisibility(View.GONE);
		}
	}

}
