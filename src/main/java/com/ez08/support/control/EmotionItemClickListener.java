/*
 * Inserts the tapped emotion. It reads the Integer drawable id from the map at the clicked
 * position of the grid's list. Unless that id is 0, it passes the position and id to the grid's
 * insertEmotion.
 */
package com.ez08.support.control;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class EmotionItemClickListener implements AdapterView.OnItemClickListener{
	final Emotion_GridView emotionGrid;
	EmotionItemClickListener(Emotion_GridView emotionGrid){
		this.emotionGrid=emotionGrid;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String,Object>qqface= (HashMap<String,Object>)emotionGrid.emotions.get(position);
		int imageId=(Integer)qqface.get("emotion");
		System.out.println("///position:"+imageId);
		// An id of 0 inserts nothing, though the position is still logged.
		if(imageId!=0){
			emotionGrid.insertEmotion(position,imageId);
		}
	}
}
