package com.garnelix.ue.ueminiboom.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.garnelix.ue.ueminiboom.R;

/**
 * Dialog fragment whose look comes from a type argument; DIALOG_PROGRESS_SPINNER is the only type
 * that builds a dialog.
 */
public class ProgressDialogFragment extends DialogFragment {
	
	public static final int DIALOG_PROGRESS_SPINNER = 1;
	
	public static final String TAG = "ProgressDialogFragment";
	
	private int mType = 0;
	
	public static ProgressDialogFragment getInstance(final int type) {
		ProgressDialogFragment me = new ProgressDialogFragment();
		
		Bundle args = new Bundle();
		args.putInt("type", type);
		me.setArguments(args);
		
		return me;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mType = getArguments().getInt("type");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		
		switch (mType) {
			case DIALOG_PROGRESS_SPINNER:
				final ProgressDialog pdialog = new ProgressDialog(getActivity()) {
					public void show() {
					    super.show();
					    // The layout is swapped in after show(), which replaces the default
					    // progress view with one that has no message.
					    setContentView(R.layout.no_message_progres_dialog);
					}
				};
				
				pdialog.setIndeterminate(true);
				// The user cannot dismiss it; the code that showed it must dismiss it. Set on the
				// fragment, which applies its own flag to the dialog once it is shown.
				setCancelable(false);
				
				dialog = pdialog;
				
				break;
			default:
				// Unknown types return null, so the fragment's default dialog is used.
				break;
		}

		
		
		return dialog;
	}
}
