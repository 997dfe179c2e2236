package com.garnelix.ue.ueminiboom;

/**
 * The Class FlurryAppID provides constants for retrieving related strings
 * for the Flurry Application ID
 */
public class FlurryAppID {

	/** The unique key for the application at Flurry. */
	public static final String UEApp_FlurryEvent_AppKey="YOUR_FLURRY_API_KEY";
}
