/*
 * Wraps a full-screen Dialog that holds a title, a text field and an OK button. Callers subclass
 * it to supply setOkAction, set the texts, and then call show. The public view fields let
 * subclasses reach the widgets directly.
 */
package org.velnetix.mguard.module;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.velnetix.mguard.R;

public abstract class InputDialog{
	
	public Dialog dialog;
	public TextView TextView_title;
	public EditText EditText_input;
	public Button Button_ok;
	private Activity activity;
	
	public InputDialog(Activity activity){
		this.activity = activity;		
		// onCreate runs when the dialog is first shown, so the window is stretched to the
		// display's full pixel width and height at that moment, using the activity's display
		// metrics.
		this.dialog = new Dialog(this.activity, R.style.TranslucentThemeSelector){
			
			@Override
			public void onCreate(Bundle savedInstanceState){
				super.onCreate(savedInstanceState);
				DisplayMetrics dm = new DisplayMetrics();
				InputDialog.this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.width = dm.widthPixels;
				lp.height = dm.heightPixels;
				getWindow().setAttributes(lp);		  
			}
		};
		// The content view must be set before the lookups below; otherwise findViewById on the
		// window would find nothing.
		this.dialog.setContentView(R.layout.dialog_input);
		this.TextView_title = (TextView)this.dialog.getWindow().findViewById(R.id.TextView_title);
		this.EditText_input = (EditText)this.dialog.getWindow().findViewById(R.id.EditText_input);
		this.Button_ok = (Button)this.dialog.getWindow().findViewById(R.id.Button_ok);
		// The button only calls setOkAction and never dismisses the dialog, so the subclass must
		// call dismiss() itself when it is done.
		this.Button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				setOkAction();
			}
		});		
	}
	/**
	 * The int overloads take string resource ids, not numbers to display.
	 */
	public void setTitleText(int rid){
		this.TextView_title.setText(rid);
	}
	public void setTitleText(String text){
		this.TextView_title.setText(text);
	}
	public void setInputText(int rid){
		this.EditText_input.setText(rid);
	}
	public void setInputText(String text){
		this.EditText_input.setText(text);
	}
	public void setOkText(int rid){
		this.Button_ok.setText(rid);		
	}
	public void setOkText(String text){
		this.Button_ok.setText(text);
	}
	/**
	 * Reads the live contents of the field. Returns "" if the user has typed nothing and no text
	 * was set.
	 */
	public String getInputText(){
		return this.EditText_input.getText().toString();
	}
	public boolean isShowing(){
		return this.dialog.isShowing();
	}
	public void show(){
		this.dialog.show();
	}
	public void dismiss(){
		this.dialog.dismiss();
	}
	// abstract
	public abstract void setOkAction();
}
