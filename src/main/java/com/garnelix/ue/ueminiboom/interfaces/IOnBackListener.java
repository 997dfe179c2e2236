/*
 * Callback for a back action, given the fragment it concerns.
 */
package com.garnelix.ue.ueminiboom.interfaces;

import android.app.Fragment;

public interface IOnBackListener 
{
	public abstract void onBack(Fragment fragment);
}
