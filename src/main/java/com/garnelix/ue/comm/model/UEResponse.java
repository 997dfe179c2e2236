package com.garnelix.ue.comm.model;

/**
 * Super type for all possible responses from the device to all possible commands
 */
public abstract class UEResponse {
}
