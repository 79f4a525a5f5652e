/*
 * Drives the comment-writing page. openCommenter dispatches a show intent for commenter_layout.xml
 * carrying the type and id, and onNewIntent stores them in commentType and commentId. Attach wires
 * the send button to sendClickListener, and the soft keyboard is hidden when the page leaves the
 * window.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.view.Tools;

/*
 * 负责发表点评
 */
public class EzCommenter extends LinearLayout implements ActivityEventListener {
	public EzCommenter(Context context) {
		super(context);
	}

	public EzCommenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EzCommenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*
	 * 打开点评编辑窗口
	 * type:类型 
	 * bid:代码或id
	 */
	public static void openCommenter(String bid, String type) {
		// The bid goes in the "id" extra, the same type/id pair that EzCommentList reads.
		Intent show = new Intent("ez08.show.set.layout");
		show.putExtra("layout", "commenter_layout.xml");
		show.putExtra("title", "发表点评");
		show.putExtra("type", type);
		show.putExtra("id", bid);
		
		EzApp.dispatchShowIntent(show);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private OnClickListener sendClickListener = new CommenterClickListener(this);
	String commentType;
	String commentId;
	@Override
	public final void onNewIntent(Intent intent) {
		commentType = intent.getStringExtra("type");
		commentId = intent.getStringExtra("id");
	}

	@Override 
	protected void onAttachedToWindow()
	{
		if(!isInEditMode()){
			Tools.setOnClick(this,ViewIds.send_comment,sendClickListener);
			
			super.onAttachedToWindow();
		}
	}
	
	@Override 
	protected void onDetachedFromWindow()
	{
		//隐藏键盘
		final InputMethodManager imm =(InputMethodManager)EzApp.instance.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Uses comment_input's window token, so the layout must contain that view.
		imm.hideSoftInputFromWindow(((EditText)findViewById(ViewIds.comment_input)).getWindowToken(), 0);
	}
}
