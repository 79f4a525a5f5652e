/*
 * Single-value text editor page configured from the intent passed to onNewIntent, which must run
 * before attach because onAttachedToWindow reads that intent. Attach fills in the tips text, hint,
 * old value and input type from its extras and wires the submit button to a shared click listener.
 * sendResult hands newValue, valueName and the request code to the enclosing page host and then
 * goes back.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.BasePage;
import com.ez08.support.PageHost;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;

public class EzStringEditer extends LinearLayout implements ActivityEventListener{

	private OnClickListener clickListener = new EzStringEditerClickListener(this);
	Intent intent;

	String newValue;
	String oldValue;
	Handler handler = new EzStringEditerHandler(this);
	
	public EzStringEditer(Context context) {
		super(context);
	}
	public EzStringEditer(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}

	// 将新值返回给请求方并关闭当前页面
	void sendResult() {
		PageHost target = BasePage.findPageHost(this);
		Intent result = new Intent();
		result.putExtra("newValue", this.newValue);
		String valueName = this.intent.getStringExtra("valueName");
		if (valueName != null)
			result.putExtra("valueName", valueName);
		// The request code goes in the result too, where StandardInfoEdit matches it.
		result.putExtra("requestCode", this.intent.getIntExtra("requestCode", -1));
		// getIntExtra gives -1 when the request intent carried no code; with no enclosing page
		// host the result is dropped, but the page still closes.
		if (target != null)
			target.handleResult(this.intent.getIntExtra("requestCode", -1), result);
		// Runs last, after the host has received the result.
		EzApp.currentActivity.handleBackPressed();
	}
 		
	@Override
	protected void onAttachedToWindow() {
		if (isInEditMode())
			return;
		Tools.setOnClick(this, ViewIds.editerSubmit, this.clickListener);
		
		// 文字描述
		String msg = this.intent.getStringExtra("tips");
		// Null or empty tips hide the tips view instead of showing blank text.
		if (msg != null && !msg.equalsIgnoreCase("")) {
			Tools.setVisibility(this, ViewIds.editerTips, View.VISIBLE);
			Tools.setTextOf(this, ViewIds.editerTips, msg);
		}
		else 
			Tools.setVisibility(this, ViewIds.editerTips, View.GONE);
	
		// StringEdit
		EditText editText = (EditText) this.findViewById(ViewIds.editerValue);
		
		// hint
		msg = this.intent.getStringExtra("hint");
		if (msg != null && !msg.equalsIgnoreCase(""))
			editText.setHint(msg);
		
		// oldValue
		this.oldValue = this.intent.getStringExtra("oldValue");
		if (this.oldValue != null && !this.oldValue.equalsIgnoreCase(""))
			editText.setText(this.oldValue);
		
		// InputType
		int inputType = this.intent.getIntExtra("inputType", -1);
		// A missing extra yields -1, which keeps the layout's input type; 0 and above are applied
		// as given.
		if (inputType >= 0)
			editText.setInputType(inputType);
		
	}
	
	@Override
	public final void onNewIntent(Intent intent) {
		this.intent = intent;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Detaching stops RequestDispatcher from sending replies to this handler once the view is
		// gone.
		RequestDispatcher.detachHandler(this.handler);
	}

}
