/*
 * A title-less dialog that shows a fixed tip layout; its OK button dismisses it.
 */
package com.garnelix.ue.ueminiboom.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.garnelix.ue.ueminiboom.R;

public class RestreamingTipFragment extends DialogFragment {
    public static final String TAG = "RestreamingTipFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_restreaming_tip, container, false);
        // Window features must be requested before content is attached; inside onCreateView the
        // dialog exists but has no content yet.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Button buttonOK= (Button) view.findViewById(android.R.id.button1);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestreamingTipFragment.this.dismiss();
            }
        });


        return view;
    }
}
