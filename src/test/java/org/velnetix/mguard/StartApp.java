/*
 * Runs the app once from MainActivity: with the location service up and a fix given, it waits two
 * seconds, builds whatever activity MainActivity started, and prints that activity's simple name
 * followed by its visible texts.
 */
package org.velnetix.mguard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): runs the app from MainActivity against the web service on loopback, the phone
 * giving a network and a fix, and prints the screen it reaches. Not part of the normal test run.
 */
public class StartApp extends AppCase {
	@Test
	public void start() throws Exception {
		startLocationService();
		fix(25.0339, 121.5645);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Thread.sleep(2000);
		Intent intent = next(main);
		Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		StringBuilder shown = new StringBuilder(screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), shown);
		System.out.println(shown);
	}

	/**
	 * Walks the tree depth-first; an invisible view cuts off its whole subtree, and each non-empty
	 * TextView adds " | " plus its text.
	 */
	static void print(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			shown.append(" | ").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), shown);
	}
}
