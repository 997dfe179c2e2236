/*
 * Callback that receives a loaded bitmap with its display name and version.
 */
package com.garnelix.ueboom;

import android.graphics.Bitmap;

public interface ContentLoadListener
{
	void onLoadSuccess( Bitmap image, String displayName, String version );
}
