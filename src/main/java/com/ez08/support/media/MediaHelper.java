/*
 * Turns chat payloads into displayable forms with stateless calls. Emotion codes in text become
 * image spans over the same characters, and image bytes are decoded into a bitmap or written to a
 * cache file for other code to open.
 */
package com.ez08.support.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ez08.support.EzApp;
import com.ez08.support.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat media helpers: emotion codes as images, image bytes as a bitmap or a temp file.
 */
public final class MediaHelper {
	/**
	 * Matches one or more digits in square brackets, such as "[12]". The whole match, brackets
	 * included, is the lookup key.
	 */
	private static final Pattern EMOTION = Pattern.compile("\\[\\d+\\]");

	/** Each "[n]" known to Constants.dic is drawn as its emotion image. */
	public static CharSequence formatText(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		Matcher m = EMOTION.matcher(text);
		while (m.find()) {
			Integer id = Constants.dic.get(m.group());
			// Codes not in the dictionary stay as plain text.
			if (id == null)
				continue;
			Drawable drawable = context.getResources().getDrawable(id);
			// ImageSpan needs bounds. The drawable's natural size is used, so images are not
			// scaled to the text size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// The span covers the whole code, so "[3]" is replaced on screen but remains in the
			// underlying text.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), m.start(), m.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	public static Bitmap decodeBitmap(byte[] data) {
		// Returns null when the bytes are not a decodable image; a null array fails on
		// data.length.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Writes the bytes to a new file in the app's external cache, or returns null. */
	public final File saveToTempFile(byte[] data) {
		try {
			// getExternalCacheDir can be null when external storage is unavailable, and then
			// createTempFile uses the default temp directory.
			File file = File.createTempFile("image", ".jpg", EzApp.appContext.getExternalCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			return file;
		} catch (IOException e) {
			return null;
		}
	}
}
