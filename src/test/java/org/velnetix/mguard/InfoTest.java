/*
 * Checks InfoActivity in its two states. Logged in, it shows the stored email, and its first
 * button clears the account and opens LoginActivity with status 1. Logged out, it shows a fixed
 * message, that button opens LoginActivity with status 0, and the second button closes the screen.
 */
package org.velnetix.mguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.velnetix.mguard.module.Account;

public class InfoTest extends AppCase {
	InfoActivity open() {
		return Robolectric.buildActivity(InfoActivity.class).setup().get();
	}

	@Test
	public void logoutClearsAccountAndOpensLogin() throws Exception {
		String email = login();
		InfoActivity screen = open();
		assertEquals(email, ((TextView) screen.findViewById(R.id.TextView_email)).getText().toString());
		screen.findViewById(R.id.Button_m0).performClick();
		Intent intent = next(screen);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("status", -1));
		// Logout leaves empty strings in the account, not nulls.
		assertEquals("", new Account(app).getEmail());
		assertEquals("", new Account(app).getToken());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loggedOutOffersRegistrationAndBackCloses() throws Exception {
		InfoActivity screen = open();
		// This is the text shown when no email is stored.
		assertEquals("\u5c1a\u672a\u767b\u5165\uff01", ((TextView) screen.findViewById(R.id.TextView_email)).getText().toString());
		screen.findViewById(R.id.Button_m0).performClick();
		assertEquals(0, next(screen).getIntExtra("status", -1));
		screen = open();
		screen.findViewById(R.id.Button_m1).performClick();
		assertTrue(screen.isFinishing());
	}
}
