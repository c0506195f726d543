/*
 * Starts MainActivity and checks where it goes. With no stored token it opens LoginActivity with
 * status 0, and after login it opens IndexActivity.
 */
package org.velnetix.mguard;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppCase {
	Intent launch() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// After this sleep, next polls for about six more seconds for the started activity.
		Thread.sleep(2000);
		return next(main);
	}

	@Test
	public void withoutTokenOpensRegistration() throws Exception {
		Intent intent = launch();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("status", -1));
	}

	@Test
	public void withTokenOpensIndex() throws Exception {
		login();
		assertEquals(IndexActivity.class.getName(), launch().getComponent().getClassName());
	}
}
