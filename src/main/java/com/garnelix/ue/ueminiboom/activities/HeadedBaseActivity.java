/*
 * Adds header animations to screens that have a header view: entering bounces the header down, and
 * exiting slides it up. The default window transition is turned off on create. The header is
 * looked up by id at start unless a subclass has already set it. Animation styles and listeners
 * are ignored.
 */
package com.garnelix.ue.ueminiboom.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;

import com.garnelix.ue.ueminiboom.R;
import com.garnelix.ue.ueminiboom.interfaces.IAnimationFinishedListener;

public abstract class HeadedBaseActivity extends BaseActivity {

    /**
     * Must be non-null before either header animation runs.
     */
    protected View header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0, 0 disables the system transition, so the header and body animations are the
        // only motion.
        overridePendingTransition(0, 0); 
    }

    @Override
    protected void onStart() {
        // Resolved before super.onStart, ahead of any animation triggered later in the lifecycle.
        if (header == null) {
            header = findViewById(R.id.header);
        }
        super.onStart();
    }

    @Override
    public void playEnterAnimation(int animationStyle, IAnimationFinishedListener listener) {
        playEnterHeaderAnimation(animationStyle);
    }

    public void playEnterHeaderAnimation(int animationStyle) {
        // TODO look for animation style
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
        anim.setInterpolator(new BounceInterpolator());

        header.startAnimation(anim);
    }

    @Override
    public void playExitAnimation(int animationStyle, IAnimationFinishedListener listener) {
        playExitHeaderAnimation(animationStyle);
    }

    public void playExitHeaderAnimation(int animationStyle) {
        // TODO look for animation style
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        header.startAnimation(anim);
    }

}
