/*
 * Plays voice bytes by writing them to a temp .amr file in the cache dir and handing its path to a
 * new MediaPlayer. On completion it releases the player, deletes the file and unselects the
 * button. button and file are single fields shared by the latest playAudio call and onCompletion.
 */
package com.ez08.support.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays a voice message's bytes; the button shows as selected while it plays.
 */
public final class AudioPlayer implements MediaPlayer.OnCompletionListener {
	private final Context context;
	private ImageButton button;
	private File file;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	/** type is the message row's type (1 own, else received); playback is the same for both. */
	public final void playAudio(ImageButton button, byte[] audio, int type) {
		this.button = button;
		try {
			// The name and place of the file only matter to MediaPlayer through its path.
			file = File.createTempFile("play", ".amr", context.getCacheDir());
			FileOutputStream out = new FileOutputStream(file);
			out.write(audio);
			out.close();
			MediaPlayer player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			player.start();
			button.setSelected(true);
		} catch (Exception e) {
			Log.e("AudioPlayer", "play failed: " + e);
			// On failure the temp file is removed and the button stays unselected; no completion
			// callback follows.
			if (file != null)
				file.delete();
		}
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		player.release();
		file.delete();
		button.setSelected(false);
	}
}
