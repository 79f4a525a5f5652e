/*
 * Feeds a grid of emotion icons from a list of maps, each holding an Integer drawable id under
 * "emotion". Each new cell is inflated from the emotion item layout, and its icon is kept in an
 * EmotionViewHolder stored as the view tag. Recycled cells reuse the holder instead of looking up
 * the icon again.
 */
package com.ez08.support.control;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ez08.support.LayoutIds;
import com.ez08.support.ViewIds;

import java.util.HashMap;
import java.util.List;

final class EmotionAdapter extends BaseAdapter{
	final Emotion_GridView emotionGrid;
	 List emotions;
	public EmotionAdapter(Emotion_GridView emotionGrid,List emotions) {
		this.emotionGrid=emotionGrid;
		this.emotions=emotions;
	}

	public int getCount() {
		return emotions.size();
	}

	public Object getItem(int position) {
		return emotions.get(position);
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		EmotionViewHolder holder;
		if(convertView==null){
			// Inflating with a null parent ignores the layout params declared on the item's root.
			convertView =LayoutInflater.from(emotionGrid.context).inflate(	LayoutIds.emotionItem,null);
			ImageView icon=(ImageView)convertView.findViewById(	ViewIds.emotionIcon);
			holder=new EmotionViewHolder(this);
			holder.icon=icon;
			convertView.setTag(holder);
		}else{
			holder=(EmotionViewHolder)convertView.getTag();
		}
		// Each list element must be a HashMap with an Integer under "emotion"; another type or a
		// missing value throws here.
		holder.icon.setImageResource((Integer)(((HashMap<String,Object>)emotions.get(position)).get("emotion")));
			return convertView;
	}

}
