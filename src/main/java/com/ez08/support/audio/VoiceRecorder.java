package com.ez08.support.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Records the microphone (AMR) into a temp file; stop() returns the recorded bytes.
 */
public final class VoiceRecorder {
	private final Context context;
	private MediaRecorder recorder;
	private File file;

	public VoiceRecorder(Context context) {
		this.context = context;
	}

	/** Starts recording. On failure nothing records and stop() returns null. */
	public final void prepare() {
		try {
			file = File.createTempFile("voice", ".amr", context.getCacheDir());
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e("VoiceRecorder", "record failed: " + e);
			release();
		}
	}

	/** The loudest level since the last call, 0 when not recording. */
	public final int update() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}

	/** Stops recording and returns the audio, or null when nothing was recorded. */
	public final byte[] stop() {
		if (recorder == null)
			return null;
		byte[] data = null;
		try {
			recorder.stop();
			FileInputStream in = new FileInputStream(file);
			data = new byte[(int) file.length()];
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					break;
				n += r;
			}
			in.close();
		} catch (Exception e) {
			Log.e("VoiceRecorder", "stop failed: " + e);
			data = null;
		}
		release();
		return data != null && data.length > 0 ? data : null;
	}

	private void release() {
		if (recorder != null)
			recorder.release();
		recorder = null;
		if (file != null)
			file.delete();
		file = null;
	}
}
