/*
 * An ImageView that reads a name attribute from its layout XML. Each time it is attached outside
 * the layout editor, it shows the bitmap EzResources.loadBitmap returns for that name. A null or
 * empty name, or a null bitmap, leaves the XML image in place.
 */
package com.ez08.support.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ez08.support.data.EzResources;

public class EzImage extends ImageView {
	
	public EzImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		readName(attrs);
	}

	public EzImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readName(attrs);
	}

	private String imageName;
	
	private void readName(AttributeSet attrs) {
		final String ns = "http://www.ez08.com/apk/res/ez08";
		imageName = attrs.getAttributeValue(ns, "name");
	}
	
	private boolean attached;
	
	@Override
	protected void onAttachedToWindow() {
		if (this.isInEditMode())
			return;
		
		attached = true;
		if (imageName != null && !imageName.equalsIgnoreCase("")) {
			Bitmap bitmap = EzResources.loadBitmap(imageName);
			if (bitmap != null)
				this.setImageBitmap(bitmap);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		attached = false;
	}
}
