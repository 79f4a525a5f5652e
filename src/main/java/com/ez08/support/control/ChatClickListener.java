/*
 * Handles clicks on the chat view's controls, choosing the action by view id. It sends text, shows
 * or hides the image and emotion panels, and confirms deleting the whole conversation in a dialog.
 * It also opens the friend's profile, sends an SMS reminder at most once per ten minutes, and
 * switches between text and voice input. The current input mode is kept in the toggle button's
 * content description.
 */
package com.ez08.support.control;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.ez08.support.StringIds;
import com.ez08.support.DrawableIds;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.view.Tools;

final class ChatClickListener implements View.OnClickListener {
	final CSView csView;
	ChatClickListener(CSView csView){this.csView = csView;}
	
			@Override
			public final void onClick(View v) {
				int id = v.getId();
				if (id == ViewIds.sendTextButton){
					if (csView.inputText != null) {
						String content = csView.inputText.getText().toString();
						// The field is cleared before the check, so empty input also ends with a
						// cleared field.
						csView.inputText.setText("");
	
						// Only an exactly empty string shows the toast; whitespace such as "  " is
						// still sent.
						if (content == null || content.equalsIgnoreCase("")) {
							EzApp.showToast("请输入要发送的内容");
						} else {
							csView.sendText(content);
						}
					}
	
					// Both panels close after a send attempt, even when inputText is null.
					Tools.setVisibility(csView, ViewIds.imagePanel, View.GONE);
					Tools.setVisibility(csView, ViewIds.emotionPanel, View.GONE);
				} else if (id == ViewIds.imageButton) {
					//图片
					Tools.setVisibility(csView, ViewIds.imagePanel, View.VISIBLE);
					Tools.setVisibility(csView, ViewIds.emotionPanel, View.GONE);
					EzApp.settings.remove("GetImage");
				} else if (id == ViewIds.deleteButton) {
					//删除
					csView.clearSelection();
					// The open panels close before the dialog appears. Confirming
					// deletes the stored conversation and reloads it. Cancelling only closes the
					// dialog.
					csView.resetSlide();
					// Because setCancelable(false) is set, the back key cannot dismiss the dialog;
					// only its two buttons close it.
					AlertDialog.Builder builder = new AlertDialog.Builder(EzApp.currentActivity);
					builder.setMessage("您确认要删除所有记录吗？")
					       .setCancelable(false)
					       .setNegativeButton("取消", new DeleteAllCancelListener(this))
					       .setPositiveButton("确定", new ConfirmDeleteListener(this));
					builder.create().show();
				
				} else if (id == ViewIds.profileButton) {
					//个人信息
					Intent intent = new Intent("ez08.show.set.layout");
					intent.putExtra("title", "详细资料");
					intent.putExtra("layout", EzApp.friendDetailFile);
					// The cid lets the detail layout show this conversation's friend.
					intent.putExtra("cid", csView.cid);
					EzApp.dispatchShowIntent(intent);
					
				} else if (id == ViewIds.smsRemindButton) {
					//短信提醒
					//判断时间
					if (csView.lastRequestTime == 0 || System.currentTimeMillis() - csView.lastRequestTime > 600000) {
						EzApp.sendSms(csView.info.getString("mobile"), 
								"我通过" + EzApp.appContext.getResources().getString(StringIds.appName) + "给你发送了消息，请注意查看", null);
						Tools.setVisibility(csView, ViewIds.smsRemindBar, View.GONE);
						EzApp.showToast("短信已发送");
						// The timestamp is set only after a send, so a refused tap does not
						// restart the ten-minute window.
						csView.lastRequestTime = System.currentTimeMillis();
					} else {
						EzApp.showToast("您刚才刚发过提醒短信（十分钟之内），建议您稍等再发");
					}
				} else if (id == ViewIds.inputModeButton) {
					//文字、音频切换
					if ("chatting".equals((String) v.getContentDescription())) {
						v.setContentDescription("keyboard");
						Tools.setVisibility(csView, ViewIds.voiceInputLayout, View.VISIBLE);
						Tools.setVisibility(csView, ViewIds.textInputLayout, View.GONE);
						v.setBackgroundResource(DrawableIds.keyboardIcon);
					} else {
						Tools.setVisibility(csView, ViewIds.textInputLayout, View.VISIBLE);
						Tools.setVisibility(csView, ViewIds.voiceInputLayout, View.GONE);
						v.setContentDescription("chatting");
						v.setBackgroundResource(DrawableIds.voiceIcon);
					}
					
					//同时要讲其它的进行隐藏
					Tools.setVisibility(csView, ViewIds.imagePanel, View.GONE);
					Tools.setVisibility(csView, ViewIds.emotionPanel, View.GONE);
				} else if (id == ViewIds.emotionButton) {
					//表情
					Tools.setVisibility(csView, ViewIds.imagePanel, View.GONE);
					Tools.setVisibility(csView, ViewIds.emotionPanel, View.VISIBLE);				
				} else if (id == ViewIds.albumButton) {
					//打开相册
					Tools.setVisibility(csView, ViewIds.emotionPanel, View.GONE);
					Tools.setVisibility(csView, ViewIds.imagePanel, View.GONE);
					// Clears the last picked image, as imageButton does, before opening the album.
					EzApp.settings.remove("GetImage");
					CSView.pickImage();
				} else {
					// Any id without a branch above lands here.
					EzApp.showToast("暂时不提供此功能");
				}
			}
		}
