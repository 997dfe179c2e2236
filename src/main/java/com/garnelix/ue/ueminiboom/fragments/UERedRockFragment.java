/*
 * Supplies the images for another device model. The no-colour code and five named colour codes map
 * to bundled drawables. Any other code is fetched from the shared content manager, with a
 * placeholder while it is missing. A link-loss mode swaps the back image.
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

public class UERedRockFragment extends UEDeviceFragment {

    public static final String TAG = "UERedRockFragment";

    boolean linkLossMode;



    @Override
    protected Drawable getDeviceImage(int col) {
    	
    	Drawable ret = null;
    	
    	if(col == UEColour.NO_COLOR.getCode()) {
    		// The no-colour case uses the link-loss art as the device image.
    		ret = getResources().getDrawable(R.drawable.redrock_linkloss);
    	} else if(col == UEColour.BLACK_RED.getCode()) {
    		ret = getResources().getDrawable(R.drawable.redrock_red);
    	} else if(col == UEColour.BLACK_BLACK.getCode()) {
    		ret = getResources().getDrawable(R.drawable.redrock_black);
    	} else if(col == UEColour.BLACK_YELLOW.getCode()) {
    		ret = getResources().getDrawable(R.drawable.redrock_green);
    	} else if(col == UEColour.ORANGE_WHITE.getCode()) {
    		ret = getResources().getDrawable(R.drawable.redrock_orange);
    	} else if(col == UEColour.PURPLE_YELLOW.getCode()) {
    		ret = getResources().getDrawable(R.drawable.redrock_magenta);
    	} else {
    		BitmapDrawable frontImage = null;

            ContentManager manager = ContentManager.getInstance(App.getInstance());
            // For unbundled codes, the code is formatted as two lowercase hex digits with the
            // "frontTilted" component. This fragment is the load listener, so a later load is
            // applied through onLoadSuccess.
            Bitmap frontBitmap = manager.getDeviceImage(String.format("%02x", col), "frontTilted", this);
            if(frontBitmap != null) {
                frontImage = new BitmapDrawable(Resources.getSystem(), frontBitmap);
            }


            // A bitmap that is not loaded yet falls back to the placeholder.
            ret = (frontImage != null) ? frontImage : getResources().getDrawable(R.drawable.redrock_placeholder);

    	}
        
    	return ret;
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it only swaps the back image between
     * link-loss and placeholder art.
     */
    public void setEnableLinkLossMode(boolean value){
        if(value == linkLossMode)
            return;

        if( getResources() == null)
            return;
        
        linkLossMode = value; 
        
        if(value == true) {
        	backImage.setImageDrawable(getResources().getDrawable(R.drawable.redrock_linkloss));
        } else {
        	backImage.setImageDrawable(getResources().getDrawable(R.drawable.redrock_placeholder));
        }
    }    
}
