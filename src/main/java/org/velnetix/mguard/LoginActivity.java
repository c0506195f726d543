/*
 * Registration and login screen. One form serves both modes, switched by the status field: 0
 * registers and shows the confirm-password box, 1 logs in and hides it. The status comes from the
 * launching intent, and the two top buttons change it. The OK button checks the fields locally in
 * register mode, then sends email, password, device id and status to the server on a worker
 * thread. A returned token is saved to Account and opens IndexActivity; a failure message is shown
 * through a Handler.
 */
package org.velnetix.mguard;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.velnetix.mguard.module.Account;
import org.velnetix.mguard.module.HTTPTransport;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private TextView TextView_login;
	private EditText EditText_email, EditText_password, EditText_comfirm;
	private Button Button_login, Button_ok, Button_register;
	private Account account;
	/**
	 * 0 means register and 1 means login; the OK handler and changeStatus act on no other value.
	 */
	private int status = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		setAction();
		// Read after setAction so the mode from the caller overrides the default; a missing extra
		// gives 0, registration.
		status = getIntent().getIntExtra("status", 0);
		changeStatus(status);
	}
	
	private void setLayout(){
		setContentView(R.layout.login);
		
		TextView_login 	= (TextView)findViewById(R.id.TextView_login);
		EditText_email 	= (EditText)findViewById(R.id.EditText_email);
		EditText_password = (EditText)findViewById(R.id.EditText_password);
		EditText_comfirm = (EditText)findViewById(R.id.EditText_comfirm);
		Button_ok 			= (Button)findViewById(R.id.Button_ok);	
		Button_register 		= (Button)findViewById(R.id.Button_m0);
		Button_login 		= (Button)findViewById(R.id.Button_m1);

		Button_register.setText("\u8a3b\u518a");
		Button_register.setBackgroundResource(R.drawable.register_on);
		// Pressed image on down, normal one on up, cancel or outside; returning false keeps the
		// click listener working.
		Button_register.setOnTouchListener(new Button.OnTouchListener(){
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction())
		        {
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.register_off);
			        	break;		        
		            case MotionEvent.ACTION_CANCEL:
		            case MotionEvent.ACTION_OUTSIDE: 
		            case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(R.drawable.register_on);
			        	break;
		        }
		        return false;
		    }
		});
		
		Button_login.setText("\u767b\u5165");
		Button_login.setBackgroundResource(R.drawable.login_on);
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
		
	}
	
	private void setAction(){
		account = new Account(this);
		
		Button_register.setOnClickListener(
			new Button.OnClickListener(){
				public void onClick(View v){ 
					status = 0;
					changeStatus(status);
				}
			});
		
		Button_login.setOnClickListener(
			new Button.OnClickListener(){
				public void onClick(View v){ 
					status = 1;
					changeStatus(status);
				}
			});
		
		Button_ok.setOnClickListener(
			new Button.OnClickListener(){
				public void onClick(View v){ 

					if(status == 0){//註冊
						// Register checks run in order and stop at the first failure: an email
						// must contain "@", then the password must be 4 to 15 characters
						// inclusive, for example "abc" (3) is rejected and "abcd" (4) passes, then
						// the confirm box must match exactly.
						if(!EditText_email.getText().toString().contains("@")){
							Toast.makeText(LoginActivity.this, "\u5e33\u865f\u975eemail", Toast.LENGTH_SHORT).show();
						}
						else if(!(EditText_password.length() >= 4  && EditText_password.length() <= 15)){
							Toast.makeText(LoginActivity.this, "\u5bc6\u78bc\u8acb\u8f38\u51654-15\u82f1\u6578\u7b26\u865f", Toast.LENGTH_SHORT).show();
						}
						else if(!EditText_password.getText().toString().equals(EditText_comfirm.getText().toString())){
							Toast.makeText(LoginActivity.this, "\u5169\u6b21\u5bc6\u78bc\u8f38\u5165\u672a\u76f8\u540c!", Toast.LENGTH_SHORT).show();
						}
						else{
							login(EditText_email.getText().toString(), EditText_password.getText().toString(), status);
						}
					}
					else if(status == 1){//登入
						// Login mode sends the fields without local checks and leaves validation
						// to the server.
						login(EditText_email.getText().toString(), EditText_password.getText().toString(), status);
					}
				}
			});
	}
	
	/** 切換註冊／登入畫面 */
	private void changeStatus(int status) {
		// INVISIBLE rather than GONE keeps the confirm box's space, so the layout does not shift
		// between modes.
		if(status == 0){//註冊
			this.TextView_login.setText("\u8a3b\u518a\u4e00\u500b\u5e33\u865f");
			this.EditText_comfirm.setVisibility(View.VISIBLE);
		}
		else if(status == 1){
			this.TextView_login.setText("\u767b\u5165\u60a8\u7684\u5e33\u865f");
			this.EditText_comfirm.setVisibility(View.INVISIBLE);
		}
	}
	
	//呼叫server
	private void login(final String email, final String pwd, final int status){

		// Created on the calling UI thread, so its handleMessage runs there; the worker thread
		// cannot show a Toast itself, so it posts the server's error text through this handler.
		final Handler errorHandler = new Handler() {
			public void handleMessage(Message msg){
				//服務器傳回錯誤
				Toast.makeText(LoginActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
			}		
		};
		
		new Thread(){
			public void run(){
				try {
					TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
					String imei = tm.getDeviceId();
					// Fixed arguments 0 and 100 and an empty string go with the user data; status
					// tells the server whether to register or log in.
					JSONObject response = HTTPTransport.httpList(0, 100, email, pwd, "", imei, status);
					
					// A token is taken as success whatever else the response holds; a response
					// with neither a token nor success 0 shows nothing.
					if(response.has("token")){//如果有取得token表示登入成功
						account.setEmail(email);
						account.setToken(response.getString("token"));
						switchIndex();
					}
					else if(response.getInt("success") == 0)//登入失敗
					{
						Message msg = new Message();
						msg.obj = response.getString("errmsg");
						errorHandler.sendMessage(msg);			
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Finishing means back from IndexActivity does not return to the login form.
	 */
	private void switchIndex() {
		try {
			Intent intent = new Intent();
			intent.setClass(this, IndexActivity.class);
			startActivity(intent);				
			finish();
		} catch (ActivityNotFoundException e) {e.printStackTrace();}
	}
	
		
}
