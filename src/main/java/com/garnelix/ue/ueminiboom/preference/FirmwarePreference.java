/*
 * Preference row with its own layout, showing a summary plus either a star or a bracketed
 * up-to-date note. The summary and the up-to-date state are kept in fields because they may be set
 * before a view is bound. onBindView fetches the views and reapplies both values. The state has
 * three values: null hides both markers, true shows the up-to-date note, and false shows the star.
 */
package com.garnelix.ue.ueminiboom.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnelix.ue.ueminiboom.R;

public class FirmwarePreference extends Preference
{
	private ImageView mStarImage;
	private TextView mSummaryText;
	private TextView mUpToDateText;
	private Boolean mIsUpToDate;
	private CharSequence mSummaryString;

	public FirmwarePreference(Context context, AttributeSet attrs)
	{
		super(context);
		// The key comes from index 0 of the BatteryPreference styleable, the same way
		// BatteryPreference reads it.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BatteryPreference, 0, 0);
		String key = ta.getString(0);
		ta.recycle();
		setKey(key);
	}

	public void setIsUpToDate(Boolean isUpToDate)
	{
		// Before binding, the views are null, so only the field is updated and onBindView applies
		// it later.
		if (mStarImage != null && mUpToDateText != null)
		{
			if (isUpToDate == null)
			{
				mStarImage.setVisibility(View.INVISIBLE);
				mUpToDateText.setVisibility(View.INVISIBLE);
			}
			else if (isUpToDate.booleanValue() == true)
			{
				mStarImage.setVisibility(View.INVISIBLE);
				mUpToDateText.setVisibility(View.VISIBLE);
			}
			else
			{
				mStarImage.setVisibility(View.VISIBLE);
				mUpToDateText.setVisibility(View.INVISIBLE);
			}
		}
		mIsUpToDate = isUpToDate;
	}

	/**
	 * Does not call super: the text goes only to the custom summary view and the stored field.
	 */
	@Override
	public void setSummary(CharSequence summary)
	{
		if (mSummaryText != null)
		{
			mSummaryText.setText(summary);
		}
		mSummaryString = summary;
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates without attaching to parent, and the framework adds the returned view to the
		// list.
		return layoutInflater.inflate(R.layout.firmware_preference, parent, false);
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		mStarImage = (ImageView) view.findViewById(R.id.preference_star);
		mSummaryText = (TextView) view.findViewById(R.id.pref_summary);
		mSummaryText.setText(mSummaryString);
		mUpToDateText = (TextView) view.findViewById(R.id.pref_up_to_date);
		// Wraps the up-to-date string in brackets, built from the resource so that binding a
		// view again keeps one pair.
		mUpToDateText.setText("(" + getContext().getString(R.string.up_to_date) + ")");
		// Reapplies the stored state now that the star and note views exist.
		setIsUpToDate(mIsUpToDate);
	}
}
