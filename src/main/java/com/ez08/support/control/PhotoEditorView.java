/*
 * Displays a bitmap and passes taps to a PickerTrigger. setCallback both stores the trigger and
 * registers this view as its own click listener, so taps do nothing until it has been called.
 */
package com.ez08.support.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The profile photo: shows the picked bitmap, and a tap opens the callback's picker.
 */
public class PhotoEditorView extends ImageView implements View.OnClickListener {
	private PickerTrigger callback;

	public PhotoEditorView(Context context) {
		super(context);
	}

	public PhotoEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setPhoto(Bitmap photo) {
		setImageBitmap(photo);
	}

	public final void setCallback(PickerTrigger callback) {
		this.callback = callback;
		setOnClickListener(this);
	}

	@Override
	public final void onClick(View v) {
		// With a null callback, for example after setCallback(null), a tap does nothing.
		if (callback != null)
			callback.openPicker();
	}
}
