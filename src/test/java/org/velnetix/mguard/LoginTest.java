/*
 * Drives LoginActivity in both its forms against the stub. Registering stores the email and a
 * token and opens IndexActivity. The form's own checks reject a bad email, a password of the wrong
 * length and a mismatched confirmation. The server's error text appears as a toast. The last test
 * repeats registration over TLS against a second stub with a self-signed key, so HTTPHandler's
 * https path and host check run too.
 */
package org.velnetix.mguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import fi.iki.elonen.NanoHTTPD;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.velnetix.mguard.module.Account;
import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.server.WebServiceStub;

public class LoginTest extends AppCase {
	LoginActivity screen;

	/**
	 * status is the extra the screen reads at creation. This file always passes 0 and switches to
	 * the login form with Button_m1.
	 */
	LoginActivity open(int status) {
		return screen = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("status", status)).setup().get();
	}

	void submit(String email, String password, String confirm) {
		((EditText) screen.findViewById(R.id.EditText_email)).setText(email);
		((EditText) screen.findViewById(R.id.EditText_password)).setText(password);
		((EditText) screen.findViewById(R.id.EditText_comfirm)).setText(confirm);
		screen.findViewById(R.id.Button_ok).performClick();
	}

	/**
	 * Waits until the newest toast shows exactly text. The form's checks and the server's replies
	 * are both seen through toasts.
	 */
	void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerStoresTokenAndOpensIndex() throws Exception {
		open(0);
		submit("new@example.com", "pass", "pass");
		assertEquals(IndexActivity.class.getName(), next(screen).getComponent().getClassName());
		Account account = new Account(app);
		assertEquals("new@example.com", account.getEmail());
		assertFalse(account.getToken().isEmpty());
	}

	@Test
	public void registerShowsServerErrorForTakenEmail() throws Exception {
		String email = login();
		open(0);
		submit(email, "pass", "pass");
		// login() already made this email, so registering it again must end in this toast.
		toast("此帳號已被註冊");
	}

	@Test
	public void registerChecksEmailPasswordAndConfirmationFirst() throws Exception {
		open(0);
		submit("no-at-sign", "pass", "pass");
		toast("\u5e33\u865f\u975eemail");
		// A 16-character password here and a 3-character one below both get the same toast, while
		// the 4-character pass is accepted elsewhere.
		submit("a@example.com", "0123456789abcdef", "0123456789abcdef");
		toast("\u5bc6\u78bc\u8acb\u8f38\u51654-15\u82f1\u6578\u7b26\u865f");
		// The lengths are valid, but the confirmation differs.
		submit("a@example.com", "pass", "past");
		toast("\u5169\u6b21\u5bc6\u78bc\u8f38\u5165\u672a\u76f8\u540c!");
		submit("a@example.com", "abc", "abc");
		toast("\u5bc6\u78bc\u8acb\u8f38\u51654-15\u82f1\u6578\u7b26\u865f");
	}

	@Test
	public void loginFormOpensIndexOrShowsServerError() throws Exception {
		String email = login();
		// Clearing the token makes the account look logged out while the email stays stored.
		new Account(app).setToken("");
		open(0).findViewById(R.id.Button_m1).performClick();
		// The login form hides the confirmation field, so the empty confirm below is never
		// compared.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.EditText_comfirm).getVisibility());
		submit(email, "wrong", "");
		toast("帳號或密碼錯誤");
		submit(email, "secret", "");
		assertEquals(IndexActivity.class.getName(), next(screen).getComponent().getClassName());
		assertFalse(new Account(app).getToken().isEmpty());
	}

	@Test
	public void registersOverTls() throws Exception {
		// stub.p12: a self-signed key for 127.0.0.1, made with keytool for this test
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(getClass().getResourceAsStream("/stub.p12"), "mguard".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "mguard".toCharArray());
		WebServiceStub tls = new WebServiceStub(0);
		// The second stub serves TLS with the test key. null leaves its protocol list unset.
		tls.makeSecure(NanoHTTPD.makeSSLSocketFactory(keys, keyManagers), null);
		tls.start();
		// the phone trusts the service's certificate
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusting only the test key store and installing it as the default factory is what
		// TLSSocketFactory picks up through getDefaultSSLSocketFactory.
		trust.init(keys);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		Config.SERVERDOMAIN = "https://127.0.0.1:" + tls.getListeningPort() + "/mguard/";
		// Runs the plain registration test unchanged, now against the TLS stub.
		registerStoresTokenAndOpensIndex();
		tls.stop();
	}
}
