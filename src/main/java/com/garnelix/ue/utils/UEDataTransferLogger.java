package com.garnelix.ue.utils;

/**
 * Logger for data transfers between UE Host app and UE Device.
 * 
 */
public interface UEDataTransferLogger {
	
	/**
	 * Log the received (incoming) Data
	 * 
	 * @param data the data.
	 * @param timestamp time of transfer.
	 */
	void dataReceived(byte [] data, long timestamp);
	
	/**
	 * Log the sent (outgoing) data
	 * 
	 * @param data the data.
	 * @param timestamp time of transfer.
	 */
	void dataSent(byte [] data, long timestamp);

}
