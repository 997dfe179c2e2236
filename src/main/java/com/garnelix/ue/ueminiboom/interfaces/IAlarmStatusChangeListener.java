package com.garnelix.ue.ueminiboom.interfaces;

/**
 * Interface to get notified about alarm status changes
 */
public interface IAlarmStatusChangeListener
{
    /**
     * Receives the new alarm status as a raw byte.
     */
    public abstract void onAlarmStatusChanged(byte alarmStatus);
}
