/*
 * Menu view that finds two already-inflated buttons by id, for the collection list and the push
 * list, and gives each a listener built with this view. It also labels the version view with the
 * installed version name from AppVersion, prefixed "v_". All lookups happen on attach, so children
 * with these ids must exist by then.
 */
package com.ez08.estar.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ez08.appname.app.R;
import com.ez08.estar.update.AppVersion;
import com.ez08.support.ActivityEventListener;
import com.ez08.support.EzApp;

/**
 * 收藏和推送列表菜单,显示版本号
 */
public class CollectionMenu extends LinearLayout implements ActivityEventListener {
	Button collectButton;
	Button pushListButton;
	TextView versionView;
	Context context;
	
	public CollectionMenu(Context context) {
		super(context);
		this.context = context;
	}
	
	public CollectionMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onAttachedToWindow() {
		if (isInEditMode()==false) {
			collectButton = (Button) findViewById(R.id.btnCollection);
			collectButton.setOnClickListener(new OpenCollectionListListener(CollectionMenu.this));

			pushListButton = (Button) findViewById(R.id.btnPushList);
			pushListButton.setOnClickListener(new OpenPushListListener(CollectionMenu.this));
			
			// The application context is used rather than this view's own. If the package lookup
			// fails, AppVersion returns an empty string and the label reads just "v_".
			String version=AppVersion.getVersionName(EzApp.appContext);
			versionView = (TextView) findViewById(R.id.version);

			versionView.setText("v_"+version);
			
			
			super.onAttachedToWindow();
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent resultIntent) {
	}

	@Override
	public final void onNewIntent(Intent intent) {
	}
}
