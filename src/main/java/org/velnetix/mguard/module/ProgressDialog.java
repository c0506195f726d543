/*
 * Wraps a Dialog built with the translucent theme and the progress layout. show, dismiss and
 * isShowing pass straight through to it, and the public dialog field gives callers the rest.
 */
package org.velnetix.mguard.module;

import android.app.Activity;
import android.app.Dialog;

import org.velnetix.mguard.R;

/**
 * A spinner over the screen while the location is found.
 */
public class ProgressDialog {

	public Dialog dialog;

	public ProgressDialog(Activity activity) {
		this.dialog = new Dialog(activity, R.style.TranslucentThemeSelector);
		this.dialog.setContentView(R.layout.dialog_progress);
	}
	public boolean isShowing() {
		return this.dialog.isShowing();
	}
	public void show() {
		this.dialog.show();
	}
	public void dismiss() {
		this.dialog.dismiss();
	}
}
