/*
 * When attached, rebuilds a radio list of portals from a map loaded through CacheStore, with
 * portal ids under "mPidList" and names under "mNameList_portal". Each button's tag is its index,
 * and the button whose id matches the "mPid_saved" setting is checked. That setting defaults to
 * the first id. The buttons report changes through PortalCheckedListener, and loading stays true
 * until the list is built. When there are no names, only a tip saying no portal information is
 * available is shown.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.image.CacheStore;
import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;

import java.util.HashMap;

/**
 * 展示门户列表信息的控件
 *
 */
public class PortalSelect extends LinearLayout implements ActivityEventListener {
	private LinearLayout portalContainer;
	Context context;
	/**
	 * Static, so these lists are shared by every instance and keep their last values when the
	 * saved map is null.
	 */
	static long[] pidList;
	static String[] nameList;
	HashMap savedPortals;
	/**
	 * 标志是否正在加载数据中
	 */
	boolean loading = true;
	/**
	 * Portal id to preselect, read from settings on each attach.
	 */
	long savedPid;

	private static int[] cidList;
	public PortalSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public PortalSelect(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onAttachedToWindow() {
		portalContainer = (LinearLayout) this.findViewById(R.id.ez_llPortal);
		// Clearing first keeps a repeated attach from adding a second copy of the list.
		portalContainer.removeAllViews();
		savedPortals = CacheStore.loadSavedMap();
		if(savedPortals != null) {
			pidList = (long[]) savedPortals.get("mPidList");
			nameList = (String[]) savedPortals.get("mNameList_portal");
			cidList = (int[]) savedPortals.get("mCidList");
		}
		// pidList must be at least as long as nameList, because button i looks up pidList[i] and
		// pidList[0] is the default id.
		if(nameList != null && nameList.length>0) {
			savedPid = EzApp.settings.getLong("mPid_saved", pidList[0]);
			// 创建提示栏标题
			TextView loadingTip = new TextView(this.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(8, 10, 8, 10);
			loadingTip.setLayoutParams(params);
			loadingTip.setText("门户信息");
			loadingTip.setTextColor(Color.BLACK);
			loadingTip.setTextSize(18);
			loadingTip.getPaint().setFakeBoldText(true);
			loadingTip.setGravity(Gravity.CENTER_HORIZONTAL);
			portalContainer.addView(loadingTip);

			RadioGroup radioGroup = new RadioGroup(context);
			RadioButton btn = null;
			for (int i = 0; i < nameList.length; i++) {
				btn = new RadioButton(context);
				btn.setText(nameList[i]);
				btn.setTextColor(Color.BLACK);
				// The index is stored as a string and parsed back below; the third button's tag
				// "2" maps to pidList[2].
				btn.setTag(i+"");
				btn.setOnCheckedChangeListener(new PortalCheckedListener(this));
				radioGroup.addView(btn);
			}
			portalContainer.addView(radioGroup);
			RadioButton btnnew = null;
			// setChecked also fires the button's PortalCheckedListener while loading is still
			// true. The RadioGroup keeps only one button checked, so if several ids match, the
			// last one stays checked.
			for(int i=0;i<radioGroup.getChildCount();i++) {
				btnnew = (RadioButton) radioGroup.getChildAt(i);
				int p = Integer.parseInt((String) btnnew.getTag());
				long pid = pidList[p];
				if(pid == savedPid) {
					btnnew.setChecked(true);
				}
			}

		} else {
			// 创建提示栏标题
			TextView loadingTip = new TextView(this.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(8, 10, 8, 10);
			loadingTip.setLayoutParams(params);
			loadingTip.setText("暂未获得门户信息");
			loadingTip.setTextSize(18);
			loadingTip.getPaint().setFakeBoldText(true);
			loadingTip.setGravity(Gravity.CENTER_HORIZONTAL);
			portalContainer.addView(loadingTip);
		}

		// Cleared only after the buttons are built and preselected.
		loading = false;
	}

	/**
	 * Activity results and new intents are not handled; both callbacks do nothing.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public final void onNewIntent(Intent intent) {
	}
}
