/*
 * Alarm screen contract: header-button handling plus an on-demand UI refresh.
 */
package com.garnelix.ue.ueminiboom.interfaces;

public interface IAlarmFragment extends IHeaderButtonListener
{
    public abstract void updateUI();
}
