/*
 * Date picker page: onNewIntent reads the previous value in milliseconds and a requestCode. Attach
 * presets the picker from that value and wires the OK button.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.ez08.support.ActivityEventListener;
import com.ez08.support.ViewIds;
import com.ez08.support.view.Tools;

import java.util.Calendar;

/*
 * 日期设定控件
 */
public class EzDateEditer extends LinearLayout implements ActivityEventListener
{
	DatePicker datePicker;
	
	public EzDateEditer(Context context) {
		super(context);
	}

	public EzDateEditer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private OnClickListener okClickListener = new DateEditerClickListener(this);
	private long oldValue;
	int requestCode;
	@Override
	public final void onNewIntent(Intent intent) {
		oldValue = intent.getLongExtra("oldValue", 0);
		requestCode = intent.getIntExtra("requestCode", 0);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		if(!isInEditMode()){
			datePicker = (DatePicker)findViewById(ViewIds.date_picker);
			Tools.setOnClick(this, ViewIds.ok_button,okClickListener);
			
			// A value of 0 or less means no previous date, so the picker keeps its own default.
			if(oldValue > 0){
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(oldValue);
				try{
					// Calendar.MONTH is zero-based, as updateDate expects; any exception is
					// swallowed and the picker keeps its date.
					datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				}catch(Exception err){}
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
	}
	
}
