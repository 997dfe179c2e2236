/*
 * Supplies the images for one device model: the placeholder when there is no colour, otherwise a
 * picture from the shared content manager, and separate link-loss or placeholder art for the back
 * image.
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

public class UEKoraFragment extends UEDeviceFragment {

    boolean linkLossMode;

    @Override
    protected Drawable getDeviceImage(int col) {
    	
    	Drawable ret = null;
    	
    	if(col == UEColour.NO_COLOR.getCode()) {
    		ret = getResources().getDrawable(R.drawable.kora_placeholder);
    	} else {
    		BitmapDrawable frontImage = null;

            ContentManager manager = ContentManager.getInstance(App.getInstance());
            // The colour code is formatted as two lowercase hex digits (10 gives "0a"). Passing
            // this fragment as listener lets a picture that loads later arrive through
            // onLoadSuccess; until then a null bitmap means the placeholder.
            Bitmap frontBitmap = manager.getDeviceImage(String.format("%02x", col), "bowery", this);
            if(frontBitmap != null) {
                frontImage = new BitmapDrawable(Resources.getSystem(), frontBitmap);
            }


            ret = (frontImage != null) ? frontImage : getResources().getDrawable(R.drawable.kora_placeholder);

    	}
        
    	return ret;
    }

    /**
     * Only the back image changes; asking for the current mode again returns early.
     */
    public void setEnableLinkLossMode(boolean value){
        if(value == linkLossMode)
            return;

        if( getResources() == null)
            return;
        
        linkLossMode = value; 
        
        if(value == true) {
        	backImage.setImageDrawable(getResources().getDrawable(R.drawable.kora_linkloss));
        } else {
        	backImage.setImageDrawable(getResources().getDrawable(R.drawable.kora_placeholder));
        }
    }    
}
