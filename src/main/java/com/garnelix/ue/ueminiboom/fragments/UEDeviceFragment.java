/*
 * Draws a device as two stacked images. The back image shows the uncoloured device. The front
 * image sits in a ClipDrawable that is revealed from the bottom as its level goes from 0 to 10000.
 * setDeviceColor picks the front picture through the subclass's getDeviceImage and either snaps or
 * animates the fill, and the fill animators hide or show the back image. onLoadSuccess swaps in a
 * picture that finishes loading later, waiting for any running fill first.
 */
package com.garnelix.ue.ueminiboom.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.devicedata.UEColour;
import com.garnelix.ueboom.ContentLoadListener;

public abstract class UEDeviceFragment extends Fragment implements
        ContentLoadListener {

    protected ImageView backImage;
    protected ImageView frontImage;
    /**
     * Level 0 hides the coloured image and 10000 shows it fully. It is built only once, the first
     * time a view is created, but its level is reset to 0 with each new view.
     */
    protected ClipDrawable frontClipImage;
    protected Animator animator;
    protected int color;
    /**
     * Milliseconds for a full sweep from level 0 to 10000; partial sweeps get a proportional
     * share.
     */
    static final protected int FILL_TIME = 1000;
    protected boolean willAnimate;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ue_device, container,
                false);
        frontImage = (ImageView)view.findViewById(R.id.uedevice_front);
        backImage = (ImageView)view.findViewById(R.id.uedevice_back);

        if(frontClipImage == null) {
            frontClipImage = new ClipDrawable(frontImage.getDrawable(), Gravity.BOTTOM, ClipDrawable.VERTICAL);
        }
        frontClipImage.setLevel(0);
        color = UEColour.NO_COLOR.getCode();
        frontImage.setImageDrawable(frontClipImage);

        backImage.setImageDrawable(getDeviceImage(UEColour.NO_COLOR.getCode()));

        willAnimate = true;

        updateImageNoAnimation();

        return view;
    }

    public void setDeviceColor(int value) {
        if(getActivity() != null && getView() != null) {
            // An unchanged colour does nothing. Without a view, the value is only stored.
            if(value!= color) {
                color = value;
                if(willAnimate) {
                    updateImageWithAnimation();
                } else {
                    updateImageNoAnimation();
                }
            }
        } else {
            color = value;
        }
    }

    public void setWillAnimate(Boolean will) {
        willAnimate = will;
    }

    public boolean getWillAnimate(){
        return willAnimate;
    }

    public int getDeviceColor()
    {
        return color;
    }


    public void updateImageNoAnimation() {
        setFrontImage(getDeviceImage(color));

        // A colour code of zero or above shows the front fully and hides the back; a negative code
        // shows only the back.
        if(color>=0) {
            frontClipImage.setLevel(10000);
            backImage.setVisibility(View.INVISIBLE);
        } else {
            frontClipImage.setLevel(0);
            backImage.setVisibility(View.VISIBLE);

        }

    }

    public void updateImageWithAnimation() {
        if(color<0) {
            AnimateFillOutColor(frontClipImage);
        } else {
            setFrontImage(getDeviceImage(color));
            AnimateFillInColor(frontClipImage);
        }

    }


    protected abstract Drawable getDeviceImage(int col);

    protected void stopAnimator() {
        if(animator != null){
            animator.cancel();
        }
    }

    /**
     * The duration is proportional to the distance left: from level 2500, the ratio is 0.75,
     * giving 750 ms after a 200 ms delay. ObjectAnimator drives the drawable's setLevel through
     * the "level" property. The end listener hides the back image once the front covers it.
     */
    protected void AnimateFillInColor(final ClipDrawable image) {

        int target = 10000;
        int current = image.getLevel();
        float ratio = 1.0f*(target - current) / target;
        int time = Math.round(FILL_TIME * ratio);

        stopAnimator();
        animator = ObjectAnimator.ofInt(image, "level", new int[] {target});

        animator.setStartDelay(200);
        animator.setDuration(time);

        animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				backImage.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
        	
		});
        animator.start();


    }

    /**
     * From level 2500 the fade takes 250 ms. The back image is shown before the fill drains so the
     * device never looks empty.
     */
    protected void AnimateFillOutColor(final ClipDrawable image){

        int target = 0;
        int current = image.getLevel();
        float ratio = 1.0f*(current - target) / 10000;
        int time = Math.round(FILL_TIME * ratio);

        // A running fill-in is stopped first: its end listener hides the back image.
        stopAnimator();
        backImage.setVisibility(View.VISIBLE);

        animator = ObjectAnimator.ofInt(image, "level", new int[] {target});

        animator.setStartDelay(200);
        animator.setDuration(time);


        animator.start();
    }

    public ClipDrawable getFrontImage() {
        return frontClipImage;
    }


    /**
     * A new ClipDrawable wraps each new picture at the old level, so the fill amount carries over.
     * An animator that is already running still drives the previous ClipDrawable, which is why
     * onLoadSuccess waits for it.
     */
    public void setFrontImage(Drawable frontImageDrawable ) {
        int level = frontClipImage.getLevel();
        frontClipImage = new ClipDrawable(frontImageDrawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        frontImage.setImageDrawable(frontClipImage);
        frontClipImage.setLevel(level);
        frontImage.invalidate();
    }

    @Override
    public void onLoadSuccess(Bitmap texture, String colorCode, String component){

        // A result that arrives after the fragment has lost its activity or view is dropped.
        final Activity act = getActivity();
        if(act == null || getView() == null)
            return;

        final BitmapDrawable image = new BitmapDrawable(getResources(), texture);

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // While a fill animation is running, its listeners are replaced with one that
                // swaps the picture only when it ends.
                if(animator != null && animator.isRunning()) {
                    animator.removeAllListeners();
                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            setFrontImage(image);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
                else
                    setFrontImage(image);

            }
        });            

	}
}
