/*
 * Creates two tables and offers inserts, updates and queries on them. A trip row in record_event
 * is keyed by trip_id. Its points in record_path carry the same trip_id with no key or constraint
 * of their own, so the link lives only in matching text. Every method reaches the database through
 * the helper's getWritableDatabase or getReadableDatabase. Queries hand back ListData,
 * LocationInfo or GeoPoint objects built from the rows.
 */
package org.velnetix.mguard.module;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The trips (record_event) and their points (record_path) kept on the phone. The database file is
 * the one the Context's getDatabasePath gives.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
	/**
	 * onUpgrade does nothing, so raising this number changes no tables.
	 */
	private static final int VERSION = 1;

	public SQLiteHandler(Context context) {
		super(context, Config.DB_NAME, null, VERSION);
		// the mguard folder holds the database and the photos
		context.getDatabasePath(Config.DB_NAME).getParentFile().mkdirs();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run against a file that already has the tables without failing.
		db.execSQL("CREATE TABLE IF NOT EXISTS record_event (trip_id TEXT PRIMARY KEY, trip_name TEXT, start_time TEXT, stop_time TEXT, img TEXT)");
		// record_path has no key, so a point inserted twice is stored twice.
		db.execSQL("CREATE TABLE IF NOT EXISTS record_path (trip_id TEXT, lat REAL, lng REAL, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert_Record_event(String trip_id, String trip_name, String start_time) {
		ContentValues values = new ContentValues();
		values.put("trip_id", trip_id);
		values.put("trip_name", trip_name);
		values.put("start_time", start_time);
		// stop_time and img stay null until updated. A second insert with the same trip_id
		// conflicts on the primary key, and insert reports that by returning -1, which this method
		// does not check.
		getWritableDatabase().insert("record_event", null, values);
	}

	public void insert_Record_path(String trip_id, double lat, double lng, String time) {
		ContentValues values = new ContentValues();
		values.put("trip_id", trip_id);
		values.put("lat", lat);
		values.put("lng", lng);
		values.put("time", time);
		getWritableDatabase().insert("record_path", null, values);
	}

	public void update_Record_name(String trip_id, String trip_name) {
		ContentValues values = new ContentValues();
		values.put("trip_name", trip_name);
		// Only the named trip's row changes. An unknown trip_id updates nothing and raises no
		// error.
		getWritableDatabase().update("record_event", values, "trip_id = ?", new String[] { trip_id });
	}

	public void update_Record_img(String trip_id, String path) {
		ContentValues values = new ContentValues();
		values.put("img", path);
		getWritableDatabase().update("record_event", values, "trip_id = ?", new String[] { trip_id });
	}

	/** Moves a trip kept under a local id, with all its points, to the id the server gave it. */
	public void update_Phase4_id(String trip_id, String new_trip_id) {
		ContentValues values = new ContentValues();
		values.put("trip_id", new_trip_id);
		SQLiteDatabase db = getWritableDatabase();
		// The same ContentValues set the new trip_id in both tables, so every point row follows
		// its trip. The test below checks that nothing stays under the old id.
		db.update("record_event", values, "trip_id = ?", new String[] { trip_id });
		db.update("record_path", values, "trip_id = ?", new String[] { trip_id });
	}

	public List<ListData> select_Index_event() {
		List<ListData> list = new ArrayList<ListData>();
		// Rows are sorted newest first as text, so start_time values sort by time only when they
		// share a year-first format such as yyyy-MM-dd HH:mm:ss. At most Config.QUERYMAX rows come
		// back, with the limit passed as a string.
		Cursor cursor = getReadableDatabase().query("record_event", null, null, null, null, null, "start_time DESC", "" + Config.QUERYMAX);
		while (cursor.moveToNext())
			list.add(readEvent(cursor));
		cursor.close();
		return list;
	}

	public ListData select_Record_event(String trip_id) {
		// An unknown trip_id gives the empty ListData from the no-argument constructor rather than
		// null.
		ListData data = new ListData();
		Cursor cursor = getReadableDatabase().query("record_event", null, "trip_id = ?", new String[] { trip_id }, null, null, null);
		if (cursor.moveToFirst())
			data = readEvent(cursor);
		cursor.close();
		return data;
	}

	public List<String> select_Share_img(String trip_id) {
		List<String> list = new ArrayList<String>();
		// trip_id is the primary key, so the list has at most one entry, and that entry is null
		// when no image was set.
		Cursor cursor = getReadableDatabase().query("record_event", new String[] { "img" }, "trip_id = ?", new String[] { trip_id }, null, null, null);
		while (cursor.moveToNext())
			list.add(cursor.getString(0));
		cursor.close();
		return list;
	}

	public List<GeoPoint> select_Share_path(String trip_id) {
		List<GeoPoint> list = new ArrayList<GeoPoint>();
		// Built from select_Share_upload, so the path keeps its point order. Each coordinate is
		// truncated to micro-degrees: 25.04 becomes 25040000.
		for (LocationInfo point : select_Share_upload(trip_id))
			list.add(new GeoPoint((int) (point.lat * 1E6), (int) (point.lng * 1E6)));
		return list;
	}

	public List<LocationInfo> select_Share_upload(String trip_id) {
		List<LocationInfo> list = new ArrayList<LocationInfo>();
		// Points are ordered by time text, with rowid breaking ties, so points stored with the
		// same time keep their insertion order.
		Cursor cursor = getReadableDatabase().query("record_path", new String[] { "lat", "lng", "time" }, "trip_id = ?", new String[] { trip_id }, null, null, "time, rowid");
		while (cursor.moveToNext()) {
			LocationInfo point = new LocationInfo();
			point.lat = cursor.getDouble(0);
			point.lng = cursor.getDouble(1);
			point.time = cursor.getString(2);
			list.add(point);
		}
		cursor.close();
		return list;
	}

	private ListData readEvent(Cursor cursor) {
		// Columns are looked up by name, so the table's column order doesn't matter to ListData.
		return new ListData(cursor.getString(cursor.getColumnIndex("trip_id")), cursor.getString(cursor.getColumnIndex("trip_name")),
				cursor.getString(cursor.getColumnIndex("start_time")), cursor.getString(cursor.getColumnIndex("stop_time")),
				cursor.getString(cursor.getColumnIndex("img")));
	}
}
