/*
 * Shows a loaded image on a page of the top article pager; a null bitmap leaves the page's image
 * view unchanged.
 */
package com.ez08.estar.control;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ez08.estar.image.ImageCallback;

final class TopImageCallback implements ImageCallback {

	final ArticleListAdapter adapter;
	
	TopImageCallback(ArticleListAdapter adapter) {
		this.adapter = adapter;
	}
	
	
	@Override
	public void onImageLoaded(Bitmap imageBitmap, ImageView img) {
		if (imageBitmap != null) {
			img.setImageBitmap(imageBitmap);
		}
	}

	
}
