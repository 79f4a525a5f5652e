/*
 * Dialog button listener that only dismisses the dialog. The CSView it holds is not used by
 * onClick.
 */
package com.ez08.support.control;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final CSView csView;
	DismissListener(CSView csView){this.csView = csView;}
	
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}
