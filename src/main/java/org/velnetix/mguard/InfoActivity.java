/*
 * Account screen: shows the stored email and a fixed about text, plus a login or logout button and
 * a back button. setLayout must run before setAction because setAction uses the view fields it
 * fills. Which button action is attached depends on whether Account holds a non-empty email.
 * Either action clears nothing or clears the stored credentials, then hands over to LoginActivity
 * and finishes this screen.
 */
package org.velnetix.mguard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.velnetix.mguard.module.Account;
import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.module.LocationInfo;
import org.velnetix.mguard.module.LocationServiceReceiver;

public class InfoActivity extends MguardInterfaceActivity{
	private TextView TextView_email, TextView_about;
	private Button Button_login, Button_exit;
	private WebView WebView_ad;
	private Account account;
	LocationInfo locationInfo;
	String locRequestCode = "Share";
	LocationServiceReceiver locationServiceReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		setAction();
	}
		
    /**
     * Returns the same Config.DBFILE file for every name, ignoring the path argument.
     */
    public File getDatabasePath(String path) {
    	return new File(Config.DBFILE);
    }
	
	
	private void setLayout(){
		setContentView(R.layout.info);
		
		WebView_ad 			= (WebView)findViewById(R.id.WebView_ad);
		TextView_email 		= (TextView)findViewById(R.id.TextView_email);
		TextView_about 		= (TextView)findViewById(R.id.TextView_about);
		// The shared layout's top buttons are reused: m0 becomes login or logout and m1 becomes
		// back.
		Button_login 		= (Button)findViewById(R.id.Button_m0);
		Button_exit  		= (Button)findViewById(R.id.Button_m1);

		Button_login.setText("\u767b\u51fa");
		Button_login.setBackgroundResource(R.drawable.login_on);
		// Shows the pressed image on down and the normal one on up, cancel or outside; returning
		// false lets the click listener still run.
		Button_login.setOnTouchListener(new Button.OnTouchListener(){
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction())
		        {
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.login_off);
			        	break;		        
		            case MotionEvent.ACTION_CANCEL:
		            case MotionEvent.ACTION_OUTSIDE: 
		            case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(R.drawable.login_on);
			        	break;
		        }
		        return false;
		    }
		});

		Button_exit.setText("\u56de\u4e0a\u9801");
		Button_exit.setBackgroundResource(R.drawable.exit_on);
		Button_exit.setOnTouchListener(new Button.OnTouchListener(){
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction())
		        {
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.exit_off);
			        	break;		        
		            case MotionEvent.ACTION_CANCEL:
		            case MotionEvent.ACTION_OUTSIDE:
		            case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(R.drawable.exit_on);
			        	break;
		        }
		        return false;
		    }
		});
		
		// The about text is fixed at layout time and is not changed by setAction.
		TextView_about.setText("\u95dc\u65bc\u884c\u52d5\u4fdd\u9463\uff1a\n\n1\u3001\u672c\u8edf\u9ad4\u4fc2\u6574\u5408\u624b\u6a5f\u7cfb\u7d71\u63d0\u4f9b\u4e4b\u5b9a\u4f4d\u529f\u80fd\u6240\u958b\u767c\u7684\u61c9\u7528\u670d\u52d9\uff0c\u5176\u5b9a\u4f4d\u6280\u8853\u672c\u8eab\u5c31\u5b58\u6709\u4e00\u5b9a\u7bc4\u570d\u7684\u8aa4\u5dee\uff0c\u6545\u672c\u8edf\u9ad4\u4e0d\u4fdd\u8b49\u5b9a\u4f4d\u4e4b\u7cbe\u6e96\u5ea6\u3002\n\n2\u3001\u672c\u8edf\u9ad4\u53ef\u80fd\u56e0\u7db2\u8def\u9023\u7dda\u901f\u5ea6\u3001\u74b0\u5883\u56e0\u7d20\u7b49\u5e72\u64fe\uff0c\u800c\u5f71\u97ff\u5b9a\u4f4d\u53ca\u8edf\u9ad4\u670d\u52d9\u4e4b\u54c1\u8cea\u3002\n\n3\u3001\u672c\u8edf\u9ad4\u63d0\u4f9b\u4e4b\u514d\u8cbb\u96f2\u7aef\u884c\u7a0b\u8a18\u9304\u5099\u4efd\uff0c\u50c5\u63d0\u4f9b20\u5929\u7684\u5099\u4efd\u6642\u9593\uff0c\u7121\u6cd5\u63d0\u4f9b\u5ef6\u9577\u5099\u4efd\u7684\u670d\u52d9\u3002\n\n4\u3001\u672c\u8edf\u9ad4\u63d0\u4f9b\u4e4b\u514d\u8cbb\u96f2\u7aef\u884c\u7a0b\u8a18\u9304\u5099\u4efd\uff0c\u53ef\u80fd\u56e0\u7cfb\u7d71\u7b49\u4e0d\u53ef\u6297\u62d2\u56e0\u7d20\u9020\u6210\u907a\u5931\uff0c\u6545\u672c\u8edf\u9ad4\u4e0d\u8ca0\u884c\u7a0b\u8a18\u9304\u4e4b\u4fdd\u7ba1\u8cac\u4efb\u3002");
	}
	
	private void setAction(){
		account = new Account(this);
		
		// Unlike IndexActivity, this loads the ad page without checking for a network first.
		WebView_ad.loadUrl(Config.SERVERDOMAIN+Config.AD);
		
		// A null email and an empty one are treated alike, as signed out; logout writes empty
		// strings rather than nulls, so both forms can occur.
		if(account.getEmail() != null && !account.getEmail().equals("")){
			TextView_email.setText(account.getEmail());
			Button_login.setText("\u767b\u51fa");
			Button_login.setOnClickListener(
				new Button.OnClickListener(){
					public void onClick(View v){ 
						// Both email and token are cleared, so MainActivity's token check will
						// also send the user to login on the next launch.
						account.setEmail("");
						account.setToken("");
						// Status 1 opens LoginActivity in login mode, since the user already has
						// an account.
						switchLogin(1);
					}
				});			
		}
		else {
			TextView_email.setText("\u5c1a\u672a\u767b\u5165\uff01");
			Button_login.setText("\u767b\u5165");
			Button_login.setOnClickListener(
				new Button.OnClickListener(){
					public void onClick(View v){ 
						// Status 0 opens LoginActivity in registration mode.
						switchLogin(0);
					}
				});
		}
		Button_exit.setOnClickListener(
			new Button.OnClickListener(){
				public void onClick(View v){ 
					finish();
				}
			});
	}
	
	/**
	 * The intent extra "status" is read by LoginActivity.onCreate to choose between register and
	 * login mode; this screen finishes so back does not return to stale account details.
	 */
	private void switchLogin(int status) {
		try {
			Intent intent=new Intent();
			intent.putExtra("status", status);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();			
		} catch (ActivityNotFoundException e) {e.printStackTrace();}
	}
}
