/*
 * Keeps a voice recording's state in CSView fields shared across touch events: recording,
 * recorder, pendingTime, startX/startY and the voice button label. The recording flag guards every
 * stop, so each press stops its recorder once.
 */
package com.ez08.support.control;

import android.view.MotionEvent;
import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.audio.VoiceRecorder;

/**
 * Press-and-hold voice input: ACTION_DOWN starts a recording, ACTION_UP sends it, and moving the
 * finger away or a cancelled gesture (ACTION_CANCEL, e.g. a parent taking the touch) discards it.
 */
final class VoiceTouchListener implements View.OnTouchListener {
	final CSView csView;
	VoiceTouchListener(CSView csView){this.csView = csView;}
	
			@Override
			public final boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						csView.recording = true;
						csView.recorder = new VoiceRecorder(csView.context);
						csView.recorder.prepare();
						// pendingTime marks the press start and drives the 150 ms, 50 s and 60 s
						// checks on move.
						csView.pendingTime = System.currentTimeMillis();
						csView.recorder.update();
						csView.startX = ev.getX();
						csView.startY = ev.getY();
						csView.voiceButton.setText("松开结束");
						break;
					case MotionEvent.ACTION_UP:
						if (csView.recording) {
							byte [] audioData = csView.recorder.stop();
							csView.recording = false;
							csView.voiceButton.setText("按住说话");
							if (audioData != null) {
								csView.sendVoice("", audioData);
							} else {
								EzApp.showToast("语音发送失败");
							}
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						if (csView.recording) {
							csView.recorder.stop();
							csView.recording = false;
							csView.voiceButton.setText("按住说话");
							EzApp.showToast("取消语音发送");
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Moving more than 20 pixels on either axis cancels. For example, x going
						// from 100 to 125 gives 25.
						if (
								Math.abs(ev.getX() - csView.startX) > 20 || 
								Math.abs(ev.getY() - csView.startY) > 20) {
							if (csView.recording) {
								csView.recorder.stop();
								csView.recording = false;
								csView.voiceButton.setText("按住说话");
								EzApp.showToast("取消语音发送");
							}
						}
						// recorder.update() runs on a move only after 150 ms have passed since
						// touch-down.
						if (System.currentTimeMillis() - csView.pendingTime > 150)
							csView.recorder.update();
						// Between 50 and 60 s a toast appears on each move, and the break skips
						// the auto-send below.
						if (System.currentTimeMillis() - csView.pendingTime > 50000 &&
								System.currentTimeMillis() - csView.pendingTime < 60000 )
						{
							EzApp.showToast("录音还剩10s");
							break;
						}
						// From 60 s on, the clip is sent as if released. Since recording is then
						// false, a later ACTION_UP does nothing.
						if (csView.recording && System.currentTimeMillis() - csView.pendingTime >= 60000 ) {
							byte [] audioData = csView.recorder.stop();
							csView.recording = false;
							csView.voiceButton.setText("按住说话");
							if (audioData != null) {
								csView.sendVoice("", audioData);
							} else {
								EzApp.showToast("语音发送失败");
							}
						}
						break;
				}
				
				
				// Returning false reports the touch as not consumed.
				return false;
			}
		}
