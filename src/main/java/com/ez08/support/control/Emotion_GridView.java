/*
 * Shows a grid of 24 emotion images and inserts the chosen one into a linked TextView, drawn as an
 * image over a "[n]" token. On attach it fills the grid data, registers each token with its
 * drawable id in Constants.dic, and sets the adapter and click listener. setTextView must be
 * called before insertEmotion runs.
 */
package com.ez08.support.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.TextView;

import com.ez08.support.DrawableIds;
import com.ez08.support.common.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Emotion_GridView extends GridView {
	Context context;
	public Emotion_GridView(Context context) {
		super(context);
		this.context = context;
	}

	public Emotion_GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	List emotions = new ArrayList();
	/*
	 * 插入表情
	 */
	public final void insertEmotion(int emotionId,int imgId){
		if(textView.getText() == null){
			textView.setText(" ");
		}
		// Example: text "hi" with emotionId 5 gives "hi[5]", and the image span covers positions 2
		// to 5, exactly the token just appended.
		String textTemp = textView.getText().toString() + "[" + emotionId + "]";
		SpannableString spannableString = new SpannableString(textTemp);
		//设置高度
		Drawable drawable = getResources().getDrawable(imgId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());//设置表情图片的显示大小
		
		//替换
		spannableString.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE),
				textView.getText().length(), textView.getText().length()+("[" + emotionId + "]").length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		//显示
		textView.setText(spannableString);
	}
	
	TextView textView;
	public final void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override 
	protected void onAttachedToWindow() 
	{
		if(!isInEditMode()){
			//在缓存中登记表情图片
			emotions.clear();
			// Ids are emotion_base + i, so the token "[3]" maps to emotion_base + 3.
			for (int i = 0; i < 24; i++){
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put("emotion", DrawableIds.emotion_base+i);
				emotions.add(map);
				Constants.dic.put("["+i+"]",DrawableIds.emotion_base + i);
			}
			
			setAdapter(new EmotionAdapter(this, emotions));
			
			setOnItemClickListener(new EmotionItemClickListener(this));
			
			super.onAttachedToWindow();
		}
	}

}
