/*
 * An editor for the connected device's name, shown inside SettingsActivity, which it casts to
 * reach the shared DeviceFullInfo. onResume fills the field from that info and remembers the
 * starting name. Saving happens through the keyboard's Done or Enter key or the header save
 * button. saveResult checks the text, writes it into the shared info and starts a
 * SetDeviceNameTask. Backing out through the Back key or the header home button calls
 * cancelResult, which only warns if the text changed. The keyboard and the drop-down name label
 * appear only when the entering fragment animation ends.
 */
package com.garnelix.ue.ueminiboom.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garnelix.ue.comm.model.UEDevice;
import com.garnelix.ue.comm.model.UEDeviceStatus;
import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.activities.SettingsActivity;
import com.garnelix.ue.ueminiboom.interfaces.IHeaderButtonListener;
import com.garnelix.ue.ueminiboom.interfaces.IOnBackListener;
import com.garnelix.ue.ueminiboom.models.DeviceFullInfo;
import com.garnelix.ue.ueminiboom.tasks.OnErrorListener;
import com.garnelix.ue.ueminiboom.tasks.OnSetDeviceDataListener;
import com.garnelix.ue.ueminiboom.tasks.SetDeviceNameTask;
import com.garnelix.ue.ueminiboom.views.EditTextWithPreIme;

public class NameSelectorFragment extends Fragment implements IHeaderButtonListener, ISettingsFragment {


    public static final String TAG = "NameSelector";
    private View mRoot;
    private EditText mTextEdit;
    private String mInitialDeviceName;
    /**
     * Set by the host. It is told to leave after a keyboard save or the Back key; the header
     * buttons call the activity's onBackPressed instead.
     */
    IOnBackListener backListener;
    /**
     * Label that slides down on entry and slides up on exit.
     */
    private View mDropdownNameLabel;

    public NameSelectorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_name_selector, container, false);

        mTextEdit = (EditText)mRoot.findViewById(R.id.name_text);
        mDropdownNameLabel = mRoot.findViewById(R.id.drop_down);
        mTextEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes as a down and an up event; only the down one saves.
                if((event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Get value
                    String value = mTextEdit.getText().toString();
                    // Save value
                    if (saveResult(value)) {
                        // and Exit fragment
                        if (backListener != null)
                            backListener.onBack(NameSelectorFragment.this);
                    }
                }

                // Every editor action is reported as handled, even ones that saved nothing, so the
                // field's default action handling never runs.
                return true;
            }
        });
        ((EditTextWithPreIme)mTextEdit).setPreImeListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    cancelResult();
                    if (backListener != null)
                        backListener.onBack(NameSelectorFragment.this);
                }
                // Returning false leaves the Back key unconsumed, so normal handling still follows
                // the cancel.
                return false;
            }
        });

        return mRoot;
    }

    @Override
    public void onStop() {
        // The keyboard is hidden on stop so it does not stay up after the fragment leaves the
        // screen.
        hideKeyboard();
        super.onStop();
    }

    // drop down animations
    void playEnterDropDownAnimation(int delay) {
        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_down);
        anim.setStartOffset(delay);
        mDropdownNameLabel.setVisibility(View.VISIBLE);
        mDropdownNameLabel.startAnimation(anim);
    }

    void playExitDropDownAnimation(int delay) {
        final Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_up);
        anim.setStartOffset(delay);
        // With no visibility change after the slide-out, fillAfter keeps the label at its end
        // position instead of snapping back.
        anim.setFillAfter(true);
        mDropdownNameLabel.startAnimation(anim);
    }

    /**
     * The check rejects empty and whitespace-only names: "  " trims to length 0, so the user gets
     * a centred toast and false. A valid name goes into the activity's shared device info right
     * away, before the device write finishes. The task runs without a progress dialog, and true is
     * returned as soon as it starts, not when the device confirms.
     */
    private boolean saveResult(String value) {
        boolean ret = false;
        if(value.length() != 0 && value.trim().length() != 0) {
            Log.d(TAG, "Save device name");
            ((SettingsActivity)getActivity()).getDeviceInfo().name = value;

            // save new device name to device
            SetDeviceNameTask setTask = new SetDeviceNameTask(value, new OnSetDeviceDataListener() {
                @Override
                public void SetDataFinished() {
                    // NOP
                }
            }, new OnErrorListener() {

                @Override
                public boolean iterationFailed(AsyncTask<?, ?, ?> task, Exception error) {
                    // Go to home screen
                    SettingsActivity activity = (SettingsActivity)getActivity();
                    // A failed write leaves settings and goes home with the error message; there
                    // is no activity once this fragment has left the screen.
                    if (activity != null) {
                        App.getInstance().postErrorLogToFlurry(error, activity.getTAG());
                        activity.goToHomeScreen(error.getMessage());
                    }
                    return false;
                }
            });
            // Disables the task's own progress dialog for this background write.
            setTask.setEnableProgressDialog(false);
            setTask.execute();
            FlurryAgent.logEvent("changed_name_of_device");
            ret = true;
        } else {
            Log.d(TAG, "Invalid name set");
            Toast t = Toast.makeText(getActivity(), R.string.settings_enter_name_alert, Toast.LENGTH_SHORT);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
            ret = false;
        }

        return ret;
    }

    /**
     * Compares the field with the name captured in onResume; TextUtils.equals copes with null. If
     * onResume found no device info, the initial name stays null and never equals the field's
     * string, so the toast always shows.
     */
    private void cancelResult() {
        String deviceNewName = mTextEdit.getText().toString();
        if (!TextUtils.equals(mInitialDeviceName, deviceNewName)) {
            Toast.makeText(getActivity(), R.string.name_change_cancel, Toast.LENGTH_LONG).show();
        }
    }

    public IOnBackListener getBackListener() {
        return backListener;
    }

    public void setBackListener(IOnBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Start Name Selector fragment");

        // The field is refilled from the shared info on every resume, replacing whatever unsaved
        // text it held.
        DeviceFullInfo info = ((SettingsActivity)getActivity()).getDeviceInfo();
        if(info != null) {
            mTextEdit.setText(info.name);
            mInitialDeviceName = info.name;
        }
    }

    @Override
    public void onHeaderButtonClicked(int id) {
        // Home always leaves without saving. Save leaves only if saveResult accepted the name;
        // after a rejected name the screen stays with its toast. Other ids are ignored.
        switch(id) {
            case SettingsActivity.HEADER_HOME_ID:
                // Exit without save name
                cancelResult();
                playExitDropDownAnimation(0);
                getActivity().onBackPressed();
                break;

            case SettingsActivity.HEADER_SAVE_ID:
                // Get value
                String value = mTextEdit.getText().toString();
                // Save value
                if (saveResult(value)) {
                    // and Exit fragment
                    playExitDropDownAnimation(0);
                    getActivity().onBackPressed();
                }
                break;
        }
    }

    /**
     * Fragment animator resources that load as an ObjectAnimator get their float values replaced
     * with the window's current width. For example, with a 1080-pixel-wide decor view,
     * slide_out_left runs 0 to -1080 and slide_in_left runs 1080 to 0. A nextAnim of 0, or an
     * animator of another type, is handled by the superclass.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {

        if (nextAnim != 0) {

            Animator animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);

            if (animator instanceof ObjectAnimator) {

                ObjectAnimator objAnim = (ObjectAnimator)animator;
                int width = getActivity().getWindow().getDecorView().getWidth();

                // Slide horizontally across the width of the window
                switch(nextAnim)
                {
                    case R.animator.slide_out_left:
                        objAnim.setFloatValues(0, -width);
                        break;

                    case R.animator.slide_out_right:
                        objAnim.setFloatValues(0, width);
                        break;

                    case R.animator.slide_in_left:
                        objAnim.setFloatValues(width, 0);
                        break;

                    case R.animator.slide_in_right:
                        objAnim.setFloatValues(-width, 0);
                        break;
                }

                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // NOP
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The keyboard and name label appear only after the entering slide ends.
                        if (enter) {
                            // Shows the keyboard and the drop-down label.
                            onAnimationFinished();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });

                return animator;

            }
        }


        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    public void onAnimationFinished() {
        showKeyboard();
        playEnterDropDownAnimation(0);
    }

    /**
     * Device data updates are not used by this screen.
     */
    @Override
    public void updateData(DeviceFullInfo dInfo) {

    }

    @Override
    public void connectionChanged(UEDevice mDevice) {
        // A missing or disconnected device hides the keyboard.
        if (mDevice == null || mDevice.getDeviceConnectionStatus() != UEDeviceStatus.CONNECTED) {
            hideKeyboard();
        }
    }

    @Override
    public void statusChanged(UEDevice mDevice) {

    }

    void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard only as an implicit request, not a forced one.
        imm.showSoftInput(mTextEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
    }
}
