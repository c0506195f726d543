/*
 * Builds a themed Dialog from the question layout, looks up its background view, two text views
 * and two buttons once, and wires each button to an abstract action. Subclasses decide what OK and
 * Cancel do, including whether to dismiss, because the buttons do not close the dialog themselves.
 * The view fields are public so callers can restyle them before show.
 */
package org.velnetix.mguard.module;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.velnetix.mguard.R;

/**
 * A yes/no question over the screen; the layout's own text asks for a trip photo.
 */
public abstract class QuestionDialog {

	public Dialog dialog;
	public View RelativeLayout_dialog;
	public TextView TextView_title;
	public TextView TextView_info;
	public Button Button_ok;
	public Button Button_cancel;

	public QuestionDialog(Activity activity) {
		this.dialog = new Dialog(activity, R.style.TranslucentThemeSelector);
		this.dialog.setContentView(R.layout.dialog_question);
		this.RelativeLayout_dialog = this.dialog.findViewById(R.id.RelativeLayout_dialog);
		this.TextView_title = (TextView) this.dialog.findViewById(R.id.TextView_title);
		this.TextView_info = (TextView) this.dialog.findViewById(R.id.TextView_info);
		this.Button_ok = (Button) this.dialog.findViewById(R.id.Button_ok);
		this.Button_cancel = (Button) this.dialog.findViewById(R.id.Button_cancel);
		// The listeners call the abstract methods only at click time, so a subclass's own fields
		// are set by then even though the wiring happens in this constructor.
		this.Button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOkAction();
			}
		});
		this.Button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCancelAction();
			}
		});
	}
	public void setTitleText(String text) {
		this.TextView_title.setText(text);
	}
	public void setInfoText(String text) {
		this.TextView_info.setText(text);
	}
	/**
	 * rid is a drawable resource id, applied to the dialog's root view.
	 */
	public void setBackground(int rid) {
		this.RelativeLayout_dialog.setBackgroundResource(rid);
	}
	public void show() {
		this.dialog.show();
	}
	public void dismiss() {
		this.dialog.dismiss();
	}
	// abstract
	public abstract void setOkAction();
	public abstract void setCancelAction();
}
