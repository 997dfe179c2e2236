package com.garnelix.ue.ueminiboom.interfaces;

import com.garnelix.ue.ueminiboom.activities.BaseActivity;

/**
 * Notified when an animation ends, with the activity it ran in.
 */
public interface IAnimationFinishedListener 
{
	/**
	 * Called if a animation finished
	 * @param activity
	 */
	public void onAnimationFinished(BaseActivity activity);
}
