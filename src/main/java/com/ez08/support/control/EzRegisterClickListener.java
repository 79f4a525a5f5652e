/*
 * Handles the buttons of the registration screen. The area button opens an area-setting dialog
 * layout, and the terms button dispatches a copy of EzApp.lastIntent. The register button checks
 * the agreement box and the name and password fields, then sends a register request. That request
 * carries the chosen area when a city is set, or fixed defaults when it is not.
 */
package com.ez08.support.control;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.data2.UserSession;
import com.ez08.support.view.Tools;

final class EzRegisterClickListener implements View.OnClickListener {
	final EzRegister register;
	
	EzRegisterClickListener(EzRegister register){
		this.register = register;
	}

	@Override
	public final void onClick(View v) {
		int id = v.getId();
		
		if (id == ViewIds.registerAreaButton) {
			Intent intent = new Intent("ez08.show.set.layout");
			intent.putExtra("layout", "area_dialog_layout.xml");
			intent.putExtra("title", "地区设置");
			// The same layout, title and requestCode 1000 are sent by EzSettingClickListener's
			// area button.
			intent.putExtra("requestCode", 1000);
			EzApp.dispatchShowIntent(intent);
		} else if (id == ViewIds.termsButton) {
			if (EzApp.lastIntent != null) {
				// A clone is dispatched so that extras added to the shown intent do not change the
				// stored lastIntent.
				Intent intent = (Intent) EzApp.lastIntent.clone();
				EzApp.dispatchShowIntent(intent);
			} else {
				EzApp.showToast("错误：没有配置使用条款信息");
			}
		} else if (id == ViewIds.registerButton) {
			CheckBox cbox = (CheckBox) this.register.findViewById(ViewIds.agreeCheckBox);
			if (!cbox.isChecked()) {
				EzApp.showToast("只有同意使用条框和隐私政策才能注册");
			} else {
				String account = Tools.getEditText(this.register, ViewIds.registerNameEdit);
				String pwd = Tools.getEditText(this.register, ViewIds.registerPasswordEdit);
				// The blank check does not trim, so a name made only of spaces passes it.
				if (account == null || account.equalsIgnoreCase("")
						|| pwd == null || pwd.equalsIgnoreCase("")) {
					EzApp.showToast("请输入姓名和密码");
				} else {
					Intent intent = UserSession.buildRegisterIntent(account, pwd);
					// Province and country are read from register.intent only when city is set.
					// With no city, all three fields get the fixed defaults together.
					if (register.city != null) {
						intent.putExtra("city", register.city);
						intent.putExtra("province", register.intent.getStringExtra("province"));
						intent.putExtra("country", register.intent.getStringExtra("country"));
					} else {
						intent.putExtra("city", "北京");
						intent.putExtra("province", "北京");
						intent.putExtra("country", "中国");
					}
					// The reply goes to EzPWDReseter.sharedHelper under code 7004, not to a
					// handler of this screen.
					RequestDispatcher.send(intent, EzPWDReseter.sharedHelper, 7004, 2, true, true);
				}
			}
		}
	}

}
