/*
 * Callback for a header button click, identified by an integer specifier.
 */
package com.garnelix.ue.ueminiboom.interfaces;

public interface IHeaderButtonListener 
{
	public abstract void onHeaderButtonClicked(int specifier);
}
