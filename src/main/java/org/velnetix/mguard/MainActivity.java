/*
 * Launch screen: shows a static layout, restarts the background LocationService, then after a
 * two-second pause sends the user to IndexActivity if a token is stored or to registration if not.
 * The wait and the check run on a worker thread so the splash layout stays visible meanwhile. In
 * debug mode only an input dialog is shown and no navigation happens.
 */
package org.velnetix.mguard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import org.velnetix.mguard.module.Account;
import org.velnetix.mguard.module.InputDialog;
import org.velnetix.mguard.module.LocationService;

public class MainActivity extends Activity{
	Account account;
	private boolean debug = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		if(debug)	debug_mode();
		else		setAction();
	}
	
	private void setLayout() {
		setContentView(R.layout.main);
	}
	
	private void setAction(){
		//在背景執行location capture
		Intent intent = new Intent(this, LocationService.class);
		// Stopping before starting makes each launch begin with a freshly started service.
		stopService(intent);
		intent = new Intent(this, LocationService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);

		account = new Account(this);

		//啟動執行緒，進行登入判斷
		new Thread(){
			public void run(){
				try {
					// Keeps the splash layout on screen for 2000 ms before deciding where to go.
					Thread.sleep(2000);
					login(account);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void login(Account account) {
		
		// A null or empty token counts as signed out; InfoActivity's logout stores an empty one.
		if(account.getToken() != null && !account.getToken().equals("")){
			switchIndex();
		}
		else{
			switchLogin(0);
		}
	}
	
	private void switchLogin(int status) {
		try {
			Intent intent=new Intent();
			intent.putExtra("status", status);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);	
			finish();
		} catch (ActivityNotFoundException e) {e.printStackTrace();}
	}
	
	private void switchIndex() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, IndexActivity.class);
			startActivity(intent);				
			finish();
		} catch (ActivityNotFoundException e) {e.printStackTrace();}
	}
	
	private void debug_mode(){
		InputDialog dialog = new InputDialog(this) {
			public void setOkAction() {
				this.dismiss();	
			}
		};
		dialog.show();
	}
}
