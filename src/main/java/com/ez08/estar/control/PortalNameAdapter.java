/*
 * Shows each portal name in a row inflated from the estar_portal_name.xml layout bytes, reusing
 * convertView when one is given.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.support.data.EzResources;

/** 
 * 门户名字
 */
final class PortalNameAdapter extends ArrayAdapter<Object> {

	final EStarPortalList portalList; // 门户界面
	
	public PortalNameAdapter(
			EStarPortalList portalList
			,
			android.content.Context context, 
			Object[] objects){
		
		// Resource id 0 is passed because getView inflates its rows itself.
		super(context, 0, objects); 
		this.portalList = portalList;
		
	}

	private byte[] layoutBytes = EzResources.readFileBytes("estar_portal_name.xml");

	 
	/**
	 * Text comes from the static EStarPortalList.names, not from objects, so names needs an entry
	 * for every position.
	 */
	public final View getView(int position, View convertView, ViewGroup parent){
		
		if (convertView == null) {
			
			convertView = EzResources.inflateView(layoutBytes);

		}
		// 填装数据
		    ((TextView) convertView.findViewById(R.id.name)).setText(EStarPortalList.names[position]);

		return convertView;
	}
}
