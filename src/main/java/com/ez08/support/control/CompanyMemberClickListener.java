package com.ez08.support.control;

import android.view.View;

import com.ez08.support.EzApp;
import com.ez08.support.data2.Message2;

final class CompanyMemberClickListener implements View.OnClickListener {
	final CompanyDetail detail;
	
	CompanyMemberClickListener(CompanyDetail detail){this.detail = detail;}
	
	@Override
	public final void onClick(View v) {
		// The tag must be a Message2 with "cid" and "name" fields. They are passed to
		// showCsService.
		Message2 obj = (Message2)v.getTag();
		EzApp.showCsService( obj.findField("cid").asString() , 
				obj.findField("name").asString() );
	}
}
