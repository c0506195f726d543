/*
 * Stores an account's email, nick and token in the private SharedPreferences file named by
 * Config.XML_NAME. Each getter re-reads its key from preferences and returns "" when the key is
 * absent. The fields therefore only cache the last value read or written.
 */
package org.velnetix.mguard.module;

import android.content.Context;
import android.content.SharedPreferences;

public class Account {
	private String email;
	private String nick;
	private String token;
	
	/**
	 * Opened once in the constructor; every getter and setter goes through this same preferences
	 * file.
	 */
	private SharedPreferences sp;
	
	public Account(Context ctx){
		sp = ctx.getSharedPreferences(Config.XML_NAME, Context.MODE_PRIVATE);
	}
	
	public String getEmail() {
		email = sp.getString("email", "");
		return email;
	}
	/**
	 * commit() writes synchronously before returning, so a value set here is visible to the next
	 * getter call, even from a new Account.
	 */
	public void setEmail(String email) {
		this.email = email;
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString("email", email);
		spEditor.commit();
	}
	public String getToken() {
		token = sp.getString("token", "");
		return token;
	}
	public void setToken(String token) {
		this.token = token;
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString("token", token);
		spEditor.commit();
	}
	public String getNick() {
		nick = sp.getString("nick", "");
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putString("nick", nick);
		spEditor.commit();
	}	
}
