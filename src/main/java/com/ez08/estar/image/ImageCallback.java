/*
 * Receives a loaded bitmap, or null, with the view it was requested for.
 */
package com.ez08.estar.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract interface ImageCallback {
	abstract void onImageLoaded(Bitmap imageBitmap, ImageView imageView);
}
