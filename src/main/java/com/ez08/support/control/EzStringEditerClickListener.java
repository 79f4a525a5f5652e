/*
 * Handles the save button of a string editor. It hides the soft keyboard and compares the edited
 * text with the old value. If nothing changed it goes back; otherwise it hands the value to
 * sendResult, or sends it through RequestDispatcher under the action named by the saveAction
 * extra. That reply reaches EzStringEditerHandler as code 8010.
 */
package com.ez08.support.control;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ez08.support.EzApp;
import com.ez08.support.ViewIds;
import com.ez08.support.data2.RequestDispatcher;
import com.ez08.support.view.Tools;

final class EzStringEditerClickListener implements View.OnClickListener {
	final EzStringEditer editer;
	
	EzStringEditerClickListener(EzStringEditer editer){
		this.editer = editer;
	}

	@Override
	public final void onClick(View v) {
		EditText edit = (EditText) this.editer.findViewById(ViewIds.valueEdit);
		InputMethodManager manager = (InputMethodManager) EzApp.instance
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the id check, so any click routed here closes it.
		manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		int id = v.getId();

		if (id == ViewIds.saveButton) {
			this.editer.newValue = Tools.getEditText(this.editer, ViewIds.valueEdit);
			// A null on either side becomes the empty string, so a cleared field and a missing old
			// value count as equal and equals cannot throw.
			if (this.editer.newValue == null) {
				this.editer.newValue = "";
			}
			if (this.editer.oldValue == null) {
				this.editer.oldValue = "";
			}
			
			// An unchanged value just goes back.
			if (this.editer.oldValue.equals(this.editer.newValue)) {
				EzApp.currentActivity.handleBackPressed();
			} else {
				String action = this.editer.intent.getStringExtra("saveAction");
				if (action == null) {
					this.editer.sendResult();
				} else {
					// The request carries the requestBundle extras plus the new value under the
					// key named by valueName. The editor's handler calls sendResult only after the
					// reply reports success.
					Intent intent = new Intent(action);
					intent.putExtras(this.editer.intent.getBundleExtra("requestBundle"));
					intent.putExtra(this.editer.intent.getStringExtra("valueName"),
							this.editer.newValue);
					RequestDispatcher
							.send(intent, this.editer.handler, 8010, 0, true, true);
				}
			}
		}
	}

}
