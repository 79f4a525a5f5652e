/*
 * Records the portal the user checks. It maps the button's tag to an index in PortalSelect's id
 * and name lists and saves both in settings. When the id differs from the saved one, it also flags
 * the home page for reinitialising.
 */
package com.ez08.estar.control;

import android.widget.CompoundButton;

import com.ez08.support.EzApp;

final class PortalCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final PortalSelect portalSelect;
	PortalCheckedListener(PortalSelect portalSelect) {
		this.portalSelect = portalSelect;
	}
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the one being unchecked is ignored.
		if (isChecked) {
			// The tag must be a numeric string within the list bounds, or this throws.
			int index = Integer.parseInt((String) buttonView.getTag());
			long pid = PortalSelect.pidList[index];	//当前勾选门户ID

			//检测到门户ID发生变化，初始化所有首页栏目的内容
			if (!portalSelect.loading && pid != portalSelect.savedPid) {
				EzApp.settings.putBoolean("inithomepage", true);
			}
			
			//保存修改后的门户ID
			EzApp.settings.putLong("mPid_saved", pid);
			EzApp.settings.putString("mPortalName_saved", PortalSelect.nameList[index]);

			System.out.println("1111#######" + EzApp.settings.getString("mPortalName_saved", ""));
		}
	}
}
