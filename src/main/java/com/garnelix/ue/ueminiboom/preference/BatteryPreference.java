/*
 * Shows the battery level as a text label and a frame icon, with a bolt icon while charging,
 * inside a standard preference row. setValue may run before any view exists: it always stores the
 * level and charging flag, changes the label only once it exists, and changes the icons only after
 * onCreateView has set mPrefReady. onCreateView inflates the battery layout next to the summary
 * view, then replays the stored values through setValue. The label and the icon use the same
 * bands: 75 and up full, 40 to 74 medium, 15 to 39 low, below 15 critical.
 */
package com.garnelix.ue.ueminiboom.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.ue.ueminiboom.R;

public class BatteryPreference extends Preference
{
	private TextView mValueTextLabel;
	public static final int BATTERY_FULL = 95;
	public static final int BATTERY_LOW = 20;
	/**
	 * Starts at 100, so a view created before any setValue shows the full state.
	 */
	private int mCurrentValue = 100;
	private boolean mIsCharging = false;
	/**
	 * Guards updateImage, because the image fields stay null until onCreateView has found them.
	 */
	private boolean mPrefReady = false;
	private ImageView mFrameImage;
	private ImageView mBoltImage;
	int RED = 0xFFCC0000;
    int GREEN = 0xFF33CC33;
    int YELLOW = 0xFFFFCC00;
	/**
	 * Only the context is passed to super, so attrs supply just the key, read from index 0 of the
	 * styleable.
	 */
	public BatteryPreference(Context context, AttributeSet attrs)
	{
		super(context);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BatteryPreference, 0, 0);
		String key = ta.getString(0);
		ta.recycle();
		setKey(key);
	}

	public int getValue()
	{
		return mCurrentValue;
	}

	/**
	 * Example: 50 shows the medium text and 10 shows the critical text in red. The normal colour
	 * is set first, so a later non-critical value clears the red.
	 */
	public void setValue(int value, boolean isCharging)
	{
		mCurrentValue = value;
		mIsCharging = isCharging;
		Log.d("App", "Set battery preference level " + value + " and " + (isCharging ? "is charging" : "not charging"));
		if (mValueTextLabel != null)
		{
		    mValueTextLabel.setTextColor(getContext().getResources().getColorStateList(R.color.preference_text_color_selector));
		    if (value >= 75) {
                mValueTextLabel.setText(R.string.battery_full);
            } else if (value >= 40) {
                mValueTextLabel.setText(R.string.battery_medium);
            } else if (value >= 15) {
                mValueTextLabel.setText(R.string.battery_low);
            } else {
                mValueTextLabel.setTextColor(getContext().getResources().getColorStateList(R.color.preference_battery_value_red_color_selector));
                mValueTextLabel.setText(R.string.battery_critical);
            }
		}
		updateImage();
	}

	private void updateImage()
	{
		// When the summary view or its ViewGroup parent is missing, the flag stays false and
		// nothing here runs.
		if (mPrefReady)
		{
		    mFrameImage.setVisibility(View.VISIBLE);
		    // The bolt is made visible with the frame, then hidden again below when not charging.
		    mBoltImage.setVisibility(View.VISIBLE);
            // Set the right image
            if (mCurrentValue >= 75) {
                mFrameImage.setImageResource(R.drawable.battery_full);
            } else if (mCurrentValue >= 40) {
                mFrameImage.setImageResource(R.drawable.battery_medium);
            } else if (mCurrentValue >= 15) {
                mFrameImage.setImageResource(R.drawable.battery_low);
            } else {
                mFrameImage.setImageResource(R.drawable.battery_critical);
            }
			if (mIsCharging)
			{
				mBoltImage.setVisibility(View.VISIBLE);
				mBoltImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_charge));
			}
			else
			{
				mBoltImage.setVisibility(View.INVISIBLE);
			}
		}
	}


	@Override
	protected View onCreateView(ViewGroup parent)
	{
		// The layout is added to the summary's parent, so the battery views sit beside the summary
		// inside the default row.
		View view = super.onCreateView(parent);
		View summary = view.findViewById(android.R.id.summary);
		if (summary != null)
		{
			ViewParent parentSummary = summary.getParent();
			if (parentSummary instanceof ViewGroup)
			{
				final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

				ViewGroup parentGroup = (ViewGroup) parentSummary;
				// Passing a root attaches the inflated views to parentGroup, which is why the
				// lookups below search parentGroup.
				layoutInflater.inflate(R.layout.battery_preference, parentGroup);
				mValueTextLabel = (TextView) parentGroup.findViewById(R.id.battery_preference_value);
				// Add icon
				mFrameImage = (ImageView) parentGroup.findViewById(R.id.battery_preference_frame);
				// Hidden until a value is shown
				mFrameImage.setVisibility(View.INVISIBLE);
				// Bolt icon
				mBoltImage = (ImageView) parentGroup.findViewById(R.id.battery_preference_bolt);
				// Hidden until a value is shown
				mBoltImage.setVisibility(View.INVISIBLE);
				// Each view creation marks the preference ready and applies the stored level, which
				// may have been set before the first view existed.
				mPrefReady = true;
				setValue(mCurrentValue, mIsCharging);
			}
		}
		// Make the whole row clickable
		view.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Without a preference click listener, a click on the row does nothing.
				if (getOnPreferenceClickListener() != null)
				{
					getOnPreferenceClickListener().onPreferenceClick(BatteryPreference.this);
				}
				
			}
		});
		return view;
	}
}
