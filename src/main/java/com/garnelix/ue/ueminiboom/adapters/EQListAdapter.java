package com.garnelix.ue.ueminiboom.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.devicedata.UERedRockEQSetting;

import java.util.List;

/**
 * EQ preset list with one selected row. Rows are R.layout.eq_item whatever resource is passed in;
 * a tap on a row selects it.
 */
public class EQListAdapter extends ArrayAdapter<UERedRockEQSetting> {

    public interface OnSelectionChangedListener {
        /**
         * oldPosition is -1 when no row was selected before.
         */
        void OnSelectionChanged(int newPosition, int oldPosition);
    }

    private final LayoutInflater mInflater;
    private OnSelectionChangedListener mSelectionListener;
    /**
     * -1 means no row is selected. It is also the oldPosition reported on the first selection.
     */
    private int mSelected = -1;

    public EQListAdapter(Context context, int resource, List<UERedRockEQSetting> objects) {
        super(context, R.layout.eq_item, objects);
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        mSelectionListener = listener;
    }

    /**
     * Selects the row and redraws the list. Selecting the row that is already selected changes
     * nothing and reports nothing.
     */
    public void setSelected(int position) {
        // The early return avoids a needless redraw and a second callback for the same row, for
        // example on a repeated tap.
        if (position == mSelected)
            return;

        int oldPosition = mSelected;
        // The field is updated before the listener runs, so a listener calling getValue already
        // sees the new row.
        mSelected = position;
        notifyDataSetChanged();

        if (mSelectionListener != null) {
            mSelectionListener.OnSelectionChanged(position, oldPosition);
        }
    }

    /**
     * The selected setting, or null when no row is selected.
     */
    public UERedRockEQSetting getValue() {
        // The bounds check covers -1 and a selection left beyond the end after the list shrinks.
        return (mSelected >= 0 && mSelected < getCount()) ? getItem(mSelected) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call. setChecked runs both ways
        // to clear a recycled row's old state.
        View row = convertView;
        if (row == null) {
            row = mInflater.inflate(R.layout.eq_item, parent, false);
        }

        UERedRockEQSetting setting = getItem(position);

        TextView name = (TextView)row.findViewById(R.id.eq_item_name);
        TextView description = (TextView)row.findViewById(R.id.eq_item_description);
        RadioButton radioButton = (RadioButton)row.findViewById(R.id.eq_item_radio_button);

        name.setText(App.getInstance().getEQName(setting));
        description.setText(App.getInstance().getEQDescription(setting));
        // The radio button only shows the state; taps on it go to the row.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        radioButton.setChecked(position == mSelected);

        // The listener is replaced on each bind because a recycled row's old listener holds its
        // previous position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(position);
            }
        });

        return row;
    }
}
