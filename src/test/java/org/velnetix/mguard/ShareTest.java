/*
 * Checks ShareActivity in its two modes, chosen by the url_type extra: 0 shares the device's own
 * position and 1 shows and shares a stored trip. Trip cases first write an offline trip with two
 * points and a photo through SQLiteHandler, then open the activity on it. Sharing goes through the
 * share button and the intent it starts, and depends on the network and, for trips, on being
 * logged in.
 */
package org.velnetix.mguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velnetix.mguard.module.BitmapHandler;
import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.module.LocationOverlay;
import org.velnetix.mguard.module.PathOverlay;
import org.velnetix.mguard.module.SQLiteHandler;

public class ShareTest extends AppCase {
	/**
	 * One start time serves as both trip id and start time, since offline trips are keyed by start
	 * time.
	 */
	static final String LOCAL_ID = "2026-12-01 08:00:00";
	ShareActivity screen;

	ShareActivity open(int url_type, String trip_id) {
		Intent intent = new Intent().putExtra("url_type", url_type).putExtra("trip_id", trip_id)
				.putExtra("trip_name", "walk").putExtra("start_time", LOCAL_ID);
		return screen = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/** A trip recorded offline: two points and a photo, kept under its start time. */
	SQLiteHandler localTrip() {
		// The activity is built but never created; it only supplies the Context SQLiteHandler
		// needs. Rows are written before open, so the screen finds them as it starts.
		SQLiteHandler db = new SQLiteHandler(Robolectric.buildActivity(IndexActivity.class).get());
		db.insert_Record_event(LOCAL_ID, "walk", LOCAL_ID);
		db.insert_Record_path(LOCAL_ID, 25.03, 121.56, LOCAL_ID);
		db.insert_Record_path(LOCAL_ID, 25.04, 121.57, "2026-12-01 08:01:00");
		BitmapHandler.savePic(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888), Config.PHOTODIR + "20261201080000.jpg");
		db.update_Record_img(LOCAL_ID, Config.PHOTODIR + "20261201080000.jpg");
		return db;
	}

	String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	Intent shareTo() throws Exception {
		screen.findViewById(R.id.Button_m0).performClick();
		return next(screen);
	}

	@Test
	public void myLocationWaitsForFixShowsItAndSharesMapLink() throws Exception {
		startLocationService();
		open(0, "");
		// The progress dialog stays up until the first fix arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		screen.findViewById(R.id.Button_m0).performClick();
		assertEquals("定位中，請稍後再試", ShadowToast.getTextOfLatestToast());
		fix(25.0339, 121.5645);
		assertFalse(progress.isShowing());
		// Longitude is shown before latitude, each with the four decimals given.
		assertEquals("經度:121.5645\n緯度:25.0339", text(R.id.TextView_latlng));
		assertTrue(((MapView) screen.findViewById(R.id.MapView_loc)).getOverlays().stream().anyMatch(o -> o instanceof LocationOverlay));

		// The location button shows the progress dialog again; it closes only once queued work
		// runs in idle.
		screen.findViewById(R.id.ImageButton_loc).performClick();
		assertTrue(progress.isShowing());
		idle();
		assertFalse(progress.isShowing());

		Intent send = shareTo();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(server.url() + "map/static?lat=25.0339&lng=121.5645"));
	}

	@Test
	public void resumingAgainLeavesNoReceiverAfterClose() {
		// Resuming twice checks that each resume's receiver registration is undone; after destroy
		// nothing may still receive the LCSVID action.
		Robolectric.buildActivity(ShareActivity.class, new Intent()).setup().pause().resume().pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("LCSVID")).isEmpty());
	}

	@Test
	public void offlineLocationShareShowsToast() {
		offline();
		open(0, "").findViewById(R.id.Button_m0).performClick();
		assertEquals("抱歉，無網路無法傳送", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tripShowsNameTimePhotoPathAndAddresses() throws Exception {
		localTrip();
		open(1, LOCAL_ID);
		assertEquals("walk", text(R.id.TextView_name));
		assertEquals("時間:" + LOCAL_ID, text(R.id.TextView_time));
		// Start and end addresses are looked up asynchronously, so the labels are waited for.
		waitFor(() -> text(R.id.TextView_start).startsWith("起點:") && text(R.id.TextView_end).startsWith("終點:"));
		List<?> overlays = ((MapView) screen.findViewById(R.id.MapView_loc)).getOverlays();
		assertEquals(1, overlays.stream().filter(o -> o instanceof PathOverlay).count());
		// One path line plus a marker at each end of the two-point path.
		assertEquals(2, overlays.stream().filter(o -> o instanceof LocationOverlay).count());

		View big = screen.findViewById(R.id.ImageButton_big);
		// The photo opens an enlarged view that closes when clicked.
		screen.findViewById(R.id.ImageButton_photo).performClick();
		assertEquals(View.VISIBLE, big.getVisibility());
		big.performClick();
		assertEquals(View.GONE, big.getVisibility());
	}

	@Test
	public void localTripIsUploadedThenSharedUnderServerId() throws Exception {
		login();
		SQLiteHandler db = localTrip();
		open(1, LOCAL_ID);
		// Sharing a local trip first uploads it: its row is re-keyed from the start time to the
		// numeric server id, both points kept, and the link uses the new id.
		Intent send = shareTo();
		String trip_id = db.select_Index_event().get(0).getTrip_id();
		assertTrue(trip_id.matches("\\d+"));
		assertEquals(2, db.select_Share_path(trip_id).size());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(server.url() + "map/path?trip_id=" + trip_id));
	}

	@Test
	public void tripUploadRefusedShowsServerError() throws Exception {
		localTrip();
		open(1, LOCAL_ID).findViewById(R.id.Button_m0).performClick();
		// Without login the server refuses the upload, and its error message is shown as the
		// toast.
		waitFor(() -> "請先登入".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void emergencyCallAsksThenDials112() throws Exception {
		// Cancelling the call dialog closes it and starts nothing; OK starts a direct call.
		open(0, "").findViewById(R.id.Button_m1).performClick();
		Dialog question = ShadowDialog.getLatestDialog();
		question.findViewById(R.id.Button_cancel).performClick();
		assertFalse(question.isShowing());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.findViewById(R.id.Button_m1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.Button_ok).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:112"), call.getData());
	}
}
