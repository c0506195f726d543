/*
 * Drives IndexActivity with a SQLiteHandler on the same context. The first test checks that the
 * list is read again on resume, that a row and each bottom button start the expected screen with
 * the expected extras, and that destroying the screen stops LocationService. The second test
 * checks that update_Phase4_id moves a trip and its points to a new id without leaving anything
 * behind.
 */
package org.velnetix.mguard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.velnetix.mguard.module.LocationService;
import org.velnetix.mguard.module.SQLiteHandler;

public class IndexTest extends AppCase {
	/**
	 * Clicks the button and returns the class name of the activity it started, after waiting for
	 * any worker thread.
	 */
	String started(IndexActivity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		return next(screen).getComponent().getClassName();
	}

	@Test
	public void listsSavedTripsOnResumeAndOpensScreens() throws Exception {
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
		IndexActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.ListView_trip);
		// The test has inserted no trips yet, so the list starts empty.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(org.velnetix.mguard.module.Config.SERVERDOMAIN + "ad.jsp", shadowOf((WebView) screen.findViewById(R.id.WebView_ad)).getLastLoadedUrl());

		SQLiteHandler db = new SQLiteHandler(screen);
		db.insert_Record_event("1001", "Morning walk", "2026-12-01 08:00:00");
		// Pausing and resuming makes the screen read the table again, which is how the inserted
		// trip appears.
		controller.pause().resume();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Morning walk", ((TextView) row.findViewById(R.id.TextView_name)).getText().toString());
		assertEquals("2026-12-01 08:00:00", ((TextView) row.findViewById(R.id.TextView_start)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent share = next(screen);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// A list row sends url_type 1, and the Button_s1 check below expects 0.
		assertEquals(1, share.getIntExtra("url_type", -1));
		assertEquals("1001", share.getStringExtra("trip_id"));
		assertEquals("Morning walk", share.getStringExtra("trip_name"));
		assertEquals("2026-12-01 08:00:00", share.getStringExtra("start_time"));

		assertEquals(RecordActivity.class.getName(), started(screen, R.id.Button_s0));
		screen.findViewById(R.id.Button_s1).performClick();
		assertEquals(0, next(screen).getIntExtra("url_type", -1));
		assertEquals(InfoActivity.class.getName(), started(screen, R.id.Button_s2));

		// Destroying the screen must stop the location service.
		controller.destroy();
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void phase4IdMovesTripAndItsPoints() throws Exception {
		SQLiteHandler db = new SQLiteHandler(Robolectric.buildActivity(IndexActivity.class).setup().get());
		// A start-time text serves as the old id, with two points stored under it.
		db.insert_Record_event("2026-12-01 08:00:00", "walk", "2026-12-01 08:00:00");
		db.insert_Record_path("2026-12-01 08:00:00", 25.03, 121.56, "2026-12-01 08:00:00");
		db.insert_Record_path("2026-12-01 08:00:00", 25.04, 121.57, "2026-12-01 08:01:00");
		db.update_Phase4_id("2026-12-01 08:00:00", "1005");
		assertEquals("walk", db.select_Record_event("1005").getTrip_name());
		assertEquals(2, db.select_Share_upload("1005").size());
		// The second point by time has latitude 25.04, which becomes 25040000 micro-degrees.
		assertEquals(25040000, db.select_Share_path("1005").get(1).getLatitudeE6());
		// Nothing is left under the old id, and the index lists one trip, so the trip was moved
		// rather than copied.
		assertEquals(0, db.select_Share_upload("2026-12-01 08:00:00").size());
		assertEquals(1, db.select_Index_event().size());
	}
}
