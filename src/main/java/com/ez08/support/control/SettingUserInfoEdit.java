/*
 * Edits the user's name, description, sex and avatar, and keeps the form in EzApp.settings across
 * trips to the camera or image picker. A fresh attach fills the form from the session and saves
 * it; an attach with EzApp.pendingSwitch set restores the saved name, description and image
 * instead. Camera results (3023) save the form and set a crop flag; the next restoring attach
 * sends the photo to the crop action with code 3021, and 3021 results, from cropping or from the
 * picker, set the avatar. Submitting goes through submitListener and callbackHandler, which is
 * detached when the view leaves.
 */
package com.ez08.support.control;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;
import com.ez08.support.view.Variant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 个人信息编辑
 * 
 */
public class SettingUserInfoEdit extends ScrollView implements ActivityEventListener{
	/**
	 * Looked up on every attach in both branches, before setCallback uses it.
	 */
	PhotoEditorView photoEditor;
	/**
	 * The avatar being edited; saveUserInfo stores it as PNG bytes, or removes the stored image
	 * when null.
	 */
	Bitmap photo;

    public SettingUserInfoEdit(Context context){
		super(context);
	}
	
	public SettingUserInfoEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public SettingUserInfoEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
    
    //  拍照获取图片
    protected static void startCameraCapture(){
    	  try {
    		  // 调用android的相机
    		  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    		  // Both launchers go through EzApp.currentActivity, so the result reaches the
    		  // activity rather than this view.
    		  EzApp.currentActivity.startActivityForResult(intent, 3023);
    	  } catch (ActivityNotFoundException e) {
    		  // Only a missing camera app is caught, and the user sees a toast.
    		  EzApp.showToast("获取照片数据失败！");
    	  }
      }
    
    // 选择图片
  	protected static void startImagePicker(){
  	try {
  	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
  	    intent.setType("image/*");
  	    // The picker is asked to crop to a 1:1, 80x80 image and return it inline in the result's
  	    // data extra, which onActivityResult reads.
  	    intent.putExtra("crop", "true");
  	    intent.putExtra("aspectX", 1);
  	    intent.putExtra("aspectY", 1);
  	    intent.putExtra("outputX", 80);
  	    intent.putExtra("outputY", 80);
  	    intent.putExtra("return-data", true);
  	    EzApp.currentActivity.startActivityForResult(intent, 3021);
  	   } catch (ActivityNotFoundException e) {
  	    EzApp.showToast("获取图片数据失败！");
  	   }
  	}
  	
  	// 将bitmap转成byte[]
    public static byte[] bitmapToBytes(Bitmap btp){
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		btp.compress(Bitmap.CompressFormat.PNG, 100, bao);
		try {
			bao.flush();
			bao.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// toByteArray still works after close, since closing a ByteArrayOutputStream has no
		// effect.
		return bao.toByteArray();
    }
    
    //保存编辑信息
    private void saveUserInfo(){
    	
    	EditText nameEdit = (EditText)findViewById(ViewIds.nameText);
    	// Saved under userinfo_edit_* keys, which the pendingSwitch branch of onAttachedToWindow
    	// reads back.
    	EzApp.settings.putString("userinfo_edit_name", nameEdit.getText().toString());
    	
    	EditText descriptEdit = (EditText)findViewById(ViewIds.descriptionText);
    	EzApp.settings.putString("userinfo_edit_description", descriptEdit.getText().toString());
    	
    	// A null photo removes the stored image so an older one is not restored.
    	if(photo != null){
			EzApp.settings.putValue("userinfo_edit_image", new Variant(bitmapToBytes(photo)));
		}else{
			EzApp.settings.remove("userinfo_edit_image");
		}

    }
  	
  	Handler callbackHandler = new SettingUserInfoResultHandler(this);
   
	 private OnClickListener submitListener = new SettingUserInfoSaveListener(this);
	
	//接口
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancel, changes nothing.
		if(resultCode != Activity.RESULT_OK){
			return;
		}
		
		switch(requestCode){
  		case 3021:
  			// With return-data set, the bitmap comes inline in the data extra; null means nothing
  			// came back and the view is left alone.
  			photo = (Bitmap)data.getParcelableExtra("data");
  			
  			if(photo != null){

		        // 保存现场
		        saveUserInfo();
		        
  	  			// 更新图片
  	  			System.out.println(photo);
  	  			photoEditor.setPhoto(photo);
  	  			photoEditor.setVisibility(View.VISIBLE);
  	  			System.out.println("set new photo");
  	  			// The crop is done, so the flag is cleared and a later attach will not crop again.
  	  			EzApp.settings.remove("userinfo_edit_crop");
  			}
			
			break;
			
		case 3023:
			
			photo = (Bitmap)data.getParcelableExtra("data");
			
			if(photo != null){
				
				// 保存现场
				saveUserInfo();
				
  				// The raw camera photo is saved first; this flag makes the next restoring attach
  				// launch the crop step.
  				EzApp.settings.putBoolean("userinfo_edit_crop", true);
  				
			}else{
				EzApp.settings.remove("userinfo_edit_crop");
			}
			
			break;
		}	
	}

	@Override
	public final void onNewIntent(Intent newIntent) {
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		if(isInEditMode()) return;
		
		// pendingSwitch chooses between loading from the session and restoring the saved form.
		if(!EzApp.pendingSwitch){
			
			Bundle cfg = UserSession.getConfig();
			
			photoEditor = (PhotoEditorView)findViewById(ViewIds.photoEditor);
			
			photo = UserSession.getAvatar();
			String description = cfg.getString("cfg_descript");
			
			// 填充界面
			if(description != null){
				Tools.setTextOf(this, ViewIds.descriptionText, description);
				Tools.setVisibility(this, ViewIds.descriptionText, View.VISIBLE);
			}
			
   			if(photo != null){
   				photoEditor.setPhoto(photo);
   			}
			
   			Tools.setTextOf(this, ViewIds.nameText, UserSession.getLoginIntent().getStringExtra("name"));
   			
   			// Only sex 1 checks sexRadio; any other value leaves the layout default.
   			if(UserSession.getLoginIntent().getIntExtra("sex", 0) == 1){
   				RadioButton radioBtn = (RadioButton)findViewById(ViewIds.sexRadio);
   				radioBtn.setChecked(true);
   			}
   			
   			// Saving here seeds the userinfo_edit_* keys so a later restore has the session
   			// values.
   			saveUserInfo();
   			
		}else{
			
			photoEditor = (PhotoEditorView)findViewById(ViewIds.photoEditor);
			
			String name = EzApp.settings.getString("userinfo_edit_name","");

			byte[] avatarBuffer = EzApp.settings.getBlob("userinfo_edit_image");
			
			String description = EzApp.settings.getString("userinfo_edit_description","");
			
			// An empty string means nothing was saved, so the layout text is kept.
			if(! description.equals("")){
				Tools.setTextOf(this, ViewIds.descriptionText, description);
				Tools.setVisibility(this, ViewIds.descriptionText, View.VISIBLE);
			}
			
			if(avatarBuffer != null){
				photo = avatarBuffer != null ? BitmapFactory.decodeByteArray(avatarBuffer, 0, avatarBuffer.length) : null;
				if(photo != null){
					photoEditor.setPhoto(photo);
				}
			}
			
			if(!name.equals("")){
				Tools.setTextOf(this, ViewIds.nameText, name);
			}
			
			// The flag is removed before launching, so the crop runs once per camera shot.
			if(EzApp.settings.getBoolean("userinfo_edit_crop", false)){
				EzApp.settings.remove("userinfo_edit_crop");
				
				if(photo != null){
					
	  	  			try{
	  	  				
	  	  				// 启动剪切程序
	  	  				Intent intent = new Intent("com.android.camera.action.CROP");
	  	  				intent.setType("image/*");
	  	  				intent.putExtra("data", photo);
	  	  				intent.putExtra("crop", "true");
	  	  				intent.putExtra("aspectX", 1);
	  	  				intent.putExtra("aspectY", 1);
	  	  				intent.putExtra("outputX", 80);
	  	  				intent.putExtra("outputY", 80);
	  	  				intent.putExtra("return-data", true);
	  	  				// Cropped output comes back with 3021, the same path as the picker.
	  	  				EzApp.currentActivity.startActivityForResult(intent, 3021);
	  	  			}catch(Exception ex){
	  	  				EzApp.showToast("获取图片数据失败!");
	  	  			}
				}
			}
		}
		
   	photoEditor.setCallback(new AvatarPicker(this));
		
		//设置提交按钮
   	Tools.setOnClick(this, ViewIds.submitButton, submitListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		//清空回调
		RequestDispatcher.detachHandler(callbackHandler);
		
		EzApp.refreshPage();
	}
	
}
