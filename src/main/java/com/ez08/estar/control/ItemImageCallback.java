/*
 * Shows a loaded image in an article row's image view; a null bitmap leaves the view unchanged.
 */
package com.ez08.estar.control;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ez08.estar.image.ImageCallback;

final class ItemImageCallback implements ImageCallback {

	final ArticleListAdapter adapter;
	
	ItemImageCallback(ArticleListAdapter adapter) {
		this.adapter = adapter;
	}
	
	
	@Override
	public void onImageLoaded(Bitmap imageBitmap, ImageView img) {
		if (imageBitmap != null) {
			img.setImageBitmap(imageBitmap);
		}
	}

	
}
