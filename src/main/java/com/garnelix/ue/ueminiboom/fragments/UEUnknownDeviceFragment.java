/*
 * Supplies the device image for a speaker whose colour code may be unknown. The no-colour code
 * gets the link-loss drawable. Any other code is looked up through ContentManager as a hex string,
 * and the placeholder is used when no bitmap comes back.
 */
package com.garnelix.ue.ueminiboom.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garnelix.ue.ueminiboom.App;
import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ueboom.ContentManager;

public class UEUnknownDeviceFragment extends UEDeviceFragment
{
	@Override
	protected Drawable getDeviceImage(int deviceColor)
	{
		Drawable image = null;
		if (deviceColor == UEColour.NO_COLOR.getCode())
		{
			image = getResources().getDrawable(R.drawable.speaker_linkloss);
		}
		else
		{
			ContentManager cm = ContentManager.getInstance(App.getInstance());
			// %02x gives lowercase hex padded to at least two digits, so code 10 becomes "0a" and
			// code 255 becomes "ff".
			Bitmap bitmap = cm.getDeviceImage(String.format("%02x", deviceColor), "frontTilted", this);
			if (bitmap != null)
			{
				image = new BitmapDrawable(Resources.getSystem(), bitmap);
			}
			else
			{
				image = getResources().getDrawable(R.drawable.speaker_placeholder);
			}
		}
		return image;
	}

}
