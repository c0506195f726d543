/*
 * Exercises RecordActivity end to end under Robolectric: each case injects network state and
 * location fixes through the AppCase helpers, builds the activity, then checks the rows it wrote
 * through a second SQLiteHandler, plus its toasts, map overlays and started intents. The record
 * helper must come before any check on the trip, since it blocks until the first trip row and the
 * start toast exist.
 */
package org.velnetix.mguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageButton;

import com.google.android.maps.MapView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.module.ListData;
import org.velnetix.mguard.module.LocationOverlay;
import org.velnetix.mguard.module.PathOverlay;
import org.velnetix.mguard.module.SQLiteHandler;

public class RecordTest extends AppCase {
	ActivityController<RecordActivity> controller;
	RecordActivity screen;
	SQLiteHandler db;

	/** Opens the screen with a fix known and waits until the trip is written. */
	ListData record() throws Exception {
		// The fix is injected before setup so the activity has a position the moment it starts
		// recording.
		startLocationService();
		fix(25.03, 121.56);
		screen = (controller = Robolectric.buildActivity(RecordActivity.class).setup()).get();
		db = new SQLiteHandler(screen);
		// Both are awaited because the trip row and the toast appear asynchronously; once it
		// holds, the first row is the only trip.
		waitFor(() -> db.select_Index_event().size() == 1 && ShadowToast.getTextOfLatestToast() != null);
		return db.select_Index_event().get(0);
	}

	/**
	 * ShadowDialog.getLatestDialog gives null when no dialog has been shown, so this works only
	 * after a click that opens one.
	 */
	void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void recordsTripPointsAndNamesItOnFinish() throws Exception {
		login();
		ListData trip = record();
		assertEquals("開始旅程記錄", ShadowToast.getTextOfLatestToast());
		// Online, the trip carries an all-digit id from the server, not a local key.
		assertTrue(trip.getTrip_id().matches("\\d+"));
		assertEquals(1, db.select_Share_path(trip.getTrip_id()).size());
		List<?> overlays = ((MapView) screen.findViewById(R.id.MapView_loc)).getOverlays();
		assertTrue(overlays.stream().anyMatch(o -> o instanceof PathOverlay) && overlays.stream().anyMatch(o -> o instanceof LocationOverlay));

		fix(25.04, 121.57);
		// Advancing the main looper clock by a minute lets the periodic recording step run once
		// and store the new fix, taking the path from one point to two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		waitFor(() -> db.select_Share_path(trip.getTrip_id()).size() == 2);
		// Points are kept in microdegrees: 25.04 times 1,000,000 gives 25040000.
		assertEquals(25040000, db.select_Share_path(trip.getTrip_id()).get(1).getLatitudeE6());

		// Finishing goes through a confirm dialog; after destroy one more point is stored, three
		// in all, and with no name entered the trip is named after its start time.
		screen.findViewById(R.id.Button_m1).performClick();
		click(R.id.Button_ok);
		waitFor(screen::isFinishing);
		controller.pause().stop().destroy();
		waitFor(() -> db.select_Share_path(trip.getTrip_id()).size() == 3);
		assertEquals(trip.getStart_time(), db.select_Record_event(trip.getTrip_id()).getTrip_name());
	}

	@Test
	public void offlineKeepsTripUnderStartTimeAndCannotShare() throws Exception {
		offline();
		ListData trip = record();
		assertEquals("網路訊號不穩定，記錄將儲存於手機", ShadowToast.getTextOfLatestToast());
		// Offline, the trip is kept under its start time, which serves as its id.
		assertEquals(trip.getStart_time(), trip.getTrip_id());
		assertEquals(1, db.select_Share_path(trip.getStart_time()).size());
		screen.findViewById(R.id.Button_m0).performClick();
		assertEquals("抱歉，無網路無法傳送", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareBeforeFirstFixAsksToWait() {
		Robolectric.buildActivity(RecordActivity.class).setup().get().findViewById(R.id.Button_m0).performClick();
		assertEquals("定位中，請稍後再試", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesTripLinkWithAddress() throws Exception {
		login();
		ListData trip = record();
		screen.findViewById(R.id.Button_m0).performClick();
		Intent send = next(screen);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(server.url() + "map/path?trip_id=" + trip.getTrip_id()));
	}

	@Test
	public void photoIsSquaredSavedUnderTripIdStoredAndUploaded() throws Exception {
		login();
		ListData trip = record();
		screen.findViewById(R.id.ImageButton_photo).performClick();
		click(R.id.Button_ok);
		Intent capture = next(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

		// the camera writes its picture and the media store lists it
		File taken = new File(Config.PHOTODIR, "camera.jpg");
		// An 800 by 600 image is written where the camera would put it, so the squaring step gets
		// a non-square input.
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", taken);
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() {
				return true;
			}
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// MatrixCursor takes one value per column, so this provider answers only
				// one-column projections, giving the path above whatever the selection or order.
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[] { taken.getPath() });
				return cursor;
			}
			public String getType(Uri uri) {
				return null;
			}
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// The result carries null data, so the activity has to find the picture through the media
		// query.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);

		String saved = Config.PHOTODIR + trip.getTrip_id() + ".jpg";
		assertTrue(new File(saved).isFile());
		Bitmap photo = ((BitmapDrawable) ((ImageButton) screen.findViewById(R.id.ImageButton_photo)).getDrawable()).getBitmap();
		// 800 by 600 comes out 500 by 500, so the picture is both cropped square and scaled.
		assertEquals(500, photo.getWidth());
		assertEquals(500, photo.getHeight());
		assertEquals(saved, db.select_Share_img(trip.getTrip_id()).get(0));
		// The photo button is disabled once a photo is kept; the upload toast arrives later, hence
		// the wait.
		assertFalse(screen.findViewById(R.id.ImageButton_photo).isEnabled());
		waitFor(() -> "圖片已上傳！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
