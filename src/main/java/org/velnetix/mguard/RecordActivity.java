/*
 * Records a trip as a series of location fixes. It broadcasts requests to a location service and
 * receives the fixes through a registered receiver. Each fix is drawn on the map, stored in the
 * local SQLite database and uploaded to the server. The `phase` field drives the flow: phase 1
 * handles the first fix and creates the trip, phase 2 handles each repeating fix from a one-minute
 * timer, and phase 3, set by the finish dialog, stores the last point and closes the screen.
 * trip_id, trip_name, start_time and locationInfo are shared by UI callbacks and worker threads,
 * and the photo and share actions build on the same trip state.
 */
package org.velnetix.mguard;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.velnetix.mguard.module.Account;
import org.velnetix.mguard.module.BitmapHandler;
import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.module.HTTPHandler;
import org.velnetix.mguard.module.HTTPTransport;
import org.velnetix.mguard.module.InputDialog;
import org.velnetix.mguard.module.LocationInfo;
import org.velnetix.mguard.module.LocationOverlay;
import org.velnetix.mguard.module.LocationServiceReceiver;
import org.velnetix.mguard.module.PathOverlay;
import org.velnetix.mguard.module.QuestionDialog;
import org.velnetix.mguard.module.SQLiteHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @filename RecordActivity.java
 * @description Record user travel path in order to provide location history,
 *              and present current location to user.
 */
public class RecordActivity extends MguardInterfaceActivity {
	/**
	 * Created and registered in setLocationReceiver; onDestroy unregisters it.
	 */
	LocationServiceReceiver locationServiceReceiver;
	/**
	 * The same code is given to the receiver's constructor and put as the mode extra in every
	 * request broadcast from doLocateAndSend.
	 */
	String locRequestCode = "Record";

	private WebView WebView_ad;
	private MapView MapView_loc;
	private ImageButton ImageButton_photo;
	private Button Button_share, Button_finish;

	/**
	 * Every received fix is appended here in arrival order, whatever the phase.
	 */
	private List<LocationInfo> locList = new ArrayList<LocationInfo>();
	/**
	 * Latest fix, null until the receiver delivers the first one; the share and finish handlers
	 * branch on that null.
	 */
	LocationInfo locationInfo;
	/**
	 * Sampled once in onCreate and not refreshed, so a connection change during the trip is not
	 * seen here.
	 */
	private boolean hasNet = false;
	private QuestionDialog questionDialog;
	private PathOverlay pathOverlay;
	private LocationOverlay overlay_me;
	private CountDownTimer timer;

	private Account account;
	private SQLiteHandler dbHandler;
	/**
	 * trip_id stays null until the phase-1 worker sets it from the server reply or falls back to
	 * start_time.
	 */
	private String trip_id = null, trip_name;
	private String start_time = "";
	/**
	 * 1 = waiting for the first fix, 2 = periodic recording, 3 = final fix requested by the finish
	 * dialog.
	 */
	private int phase = 1;
	private final int REQ_CAMERA = 1, PHOTO_SIZE = 500;
	/**
	 * Used as both the total and the interval of CountDownTimers, so each timer reaches onFinish
	 * once after 60,000 ms.
	 */
	private int countdown = 60 * 1000;
	/**
	 * Timestamp-based default used as the capture target on listed devices; onActivityResult
	 * replaces it with a trip-id-based path.
	 */
	private String photoPath = new StringBuilder(Config.PHOTODIR).append(System.currentTimeMillis()).append(".jpg").toString();
	private String android_imgPath = "";

	/**
	 * @method onCreate
	 * @description Handle process when activity created
	 * @parameter Bundle savedInstanceState
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setAction, which uses hasNet for the ad page and the share button.
		hasNet = HTTPHandler.isNetworkAvailable(RecordActivity.this);

		// setLayout must come first because setAction uses the views it looks up.
		setLayout();
		setAction();
	}

	/**
	 * @method onDestroy
	 * @description Unbind location handler
	 * @parameter
	 * */
	@Override
	public void onDestroy() {
		unregisterReceiver(locationServiceReceiver);
		super.onDestroy();
	}

	/**
	 * @method getDatabasePath
	 * @description To specify the absolute path for the Database
	 * @parameter String string
	 * @return File
	 */
	@Override
	public File getDatabasePath(String string) {
		// Any database opened through this context resolves to Config.DBFILE, whatever name is
		// requested.
		return new File(Config.DBFILE);
	}

	/**
	 * @method setLayout
	 * @description Render layout
	 * @parameter
	 * */
	private void setLayout() {
		setContentView(R.layout.record);

		WebView_ad = (WebView) findViewById(R.id.WebView_ad);
		MapView_loc = (MapView) findViewById(R.id.MapView_loc);
		ImageButton_photo = (ImageButton) findViewById(R.id.ImageButton_photo);
		Button_share = (Button) findViewById(R.id.Button_m0);
		Button_finish = (Button) findViewById(R.id.Button_m1);

		Button_share.setText("分享");
		Button_share.setBackgroundResource(R.drawable.record_on);
		// The touch listener only swaps the pressed and released backgrounds; returning false
		// leaves the event unconsumed, so the click listener set in setAction still fires.
		Button_share.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.record_off);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.record_on);
				}
				return false;
			}
		});
		Button_finish.setText("結束");
		Button_finish.setBackgroundResource(R.drawable.finish_on);
		// Same pressed and released background pattern as the share button, with the finish
		// drawables.
		Button_finish.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.finish_off);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.finish_on);
				}
				return false;
			}
		});
	}

	/**
	 * @method setAction
	 * @description To set actions of item click
	 * @parameter
	 * */
	private void setAction() {
		account = new Account(RecordActivity.this);
		dbHandler = new SQLiteHandler(RecordActivity.this);
		
		// The ad page is loaded only if the network was available when the screen was created.
		if(hasNet)WebView_ad.loadUrl(new StringBuilder(Config.SERVERDOMAIN).append(Config.AD).toString());

		// Asks the user to confirm before the camera is launched; OK starts takePhoto, and both
		// choices close the dialog.
		questionDialog = new QuestionDialog(RecordActivity.this) {
			public void setOkAction() {
				takePhoto();
				dismiss();
			}

			public void setCancelAction() {
				dismiss();
			}
		};
		ImageButton_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				questionDialog.show();
			}
		});
		Button_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Three outcomes: with network but no fix yet, a wait message; with network and a
				// fix, sendLoc runs on a worker thread; without network, an error toast and
				// nothing is sent.
				if (hasNet && locationInfo == null)
					Toast.makeText(RecordActivity.this, "定位中，請稍後再試", Toast.LENGTH_SHORT).show();
				else if (hasNet) {
					Toast.makeText(RecordActivity.this, "處理中...", Toast.LENGTH_SHORT).show();
					sendLoc();
				} else
					Toast.makeText(RecordActivity.this, "抱歉，無網路無法傳送", Toast.LENGTH_SHORT).show();
			}
		});
		Button_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				InputDialog dialog = new InputDialog(RecordActivity.this) {
					public void setOkAction() {
						// An empty name falls back to start_time, the trip's yyyy-MM-dd HH:mm:ss
						// start stamp.
						trip_name = getInputText();
						if (trip_name.equals(""))
							trip_name = start_time;

						// Renames the stored trip row keyed by trip_id.
						dbHandler.update_Record_name(trip_id, trip_name);

						dismiss();

						// phase must be 3 before the broadcast so the receiver treats the next fix
						// as the final one; cancelling the timer stops the minute-by-minute
						// phase-2 requests.
						phase = 3;
						doLocateAndSend();
						if (timer != null)
							timer.cancel();
						// With a fix known, the screen closes once the final fix is handled.
						if (locationInfo == null)
							RecordActivity.this.finish();
					}
				};
				dialog.show();
			}
		});

		// Initial location overlay and receiver
		MapView_loc.setBuiltInZoomControls(true);
		// Street-level zoom, chosen before any fix arrives; each fix then animates the map to its
		// point.
		MapView_loc.getController().setZoom(17);
		MyLocationOverlay myLocLayer = new MyLocationOverlay(RecordActivity.this, MapView_loc);
		myLocLayer.enableCompass();
		MapView_loc.getOverlays().add(myLocLayer);
		// The receiver is registered before startRecord so the reply to its first request can be
		// received.
		setLocationReceiver();
		startRecord();
	}

	/**
	 * @method startRecord
	 * @description Start to run record
	 * @parameter
	 * */
	private void startRecord() {
		// Sets phase to 1 before requesting, so the first fix that arrives creates the trip.
		phase = 1;
		doLocateAndSend();
	}

	/**
	 * @method doLocateAndSend
	 * @description Invoke location service, and set parameters
	 * @parameter
	 * */
	private void doLocateAndSend() {
		// The reply does not come back from this call: it arrives asynchronously as a broadcast
		// handled by the receiver's doMore.
		Intent intent = new Intent(Config.LOCATION_GETSERVICE);
		intent.putExtra(Config.LOCATION_SETMODE, locRequestCode);
		intent.putExtra(Config.LOCATION_GETLOCATION, true);
		sendBroadcast(intent);
	}

	/**
	 * @method setLocationReceiver
	 * @description receive information from LocationService
	 * @parameter
	 * */
	private void setLocationReceiver() {
		try {
			// The receiver only gets broadcasts whose action matches this filter string.
			IntentFilter intentFilter = new IntentFilter("LCSVID");
			locationServiceReceiver = new LocationServiceReceiver(locRequestCode) {
				public Object doMore(LocationInfo locationInfo) {
					// Degrees are scaled to the GeoPoint's integer microdegrees; for example,
					// 25.0330 becomes 25033000, and the cast truncates toward zero.
					final GeoPoint geoP = new GeoPoint((int) (locationInfo.lat * 1E6), (int) (locationInfo.lng * 1E6));
					// Sets the activity field so the share, finish and worker code see the latest
					// fix.
					RecordActivity.this.locationInfo = locationInfo;

					MapView_loc.getController().animateTo(geoP);
					locList.add(locationInfo);

					if (phase == 1) {
						Calendar calender = Calendar.getInstance();
						// Builds a zero-padded yyyy-MM-dd HH:mm:ss stamp; Calendar.MONTH counts
						// from 0, hence the +1. For example, month index 2, day 5, 9:07:03 gives
						// "-03-05 09:07:03".
						start_time = (new StringBuilder().append(calender.get(Calendar.YEAR)).append("-")
								.append(calender.get(Calendar.MONTH) + 1 < 10 ? "0" + (calender.get(Calendar.MONTH) + 1) : calender.get(Calendar.MONTH) + 1)
								.append("-").append(calender.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calender.get(Calendar.DAY_OF_MONTH) : calender
								.get(Calendar.DAY_OF_MONTH)).append(" ").append(calender.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calender.get(Calendar.HOUR_OF_DAY) : calender
								.get(Calendar.HOUR_OF_DAY)).append(":").append(calender.get(Calendar.MINUTE) < 10 ? "0" + calender.get(Calendar.MINUTE) : calender
								.get(Calendar.MINUTE)).append(":").append(calender.get(Calendar.SECOND) < 10 ? "0" + calender.get(Calendar.SECOND) : calender
								.get(Calendar.SECOND))).toString();
						// The path overlay starts empty, takes the first point and is labelled
						// with the start stamp; phase-2 fixes extend it.
						pathOverlay = new PathOverlay(RecordActivity.this, new ArrayList<GeoPoint>(), start_time);
						pathOverlay.add(geoP);
						MapView_loc.getOverlays().add(pathOverlay);

						// The start pin stays on the map for the whole trip, unlike the
						// current-position pin.
						LocationOverlay overlay_start = new LocationOverlay(RecordActivity.this, locationInfo.geoPoint, R.drawable.pin_start);
						MapView_loc.getOverlays().add(overlay_start);

						recordPhase1();
					} else if (phase == 2) {
						pathOverlay.add(geoP);

						// The previous current-position pin is removed first, so only one such pin
						// is on the map.
						if (MapView_loc.getOverlays().contains(overlay_me))
							MapView_loc.getOverlays().remove(overlay_me);

						overlay_me = new LocationOverlay(RecordActivity.this, locationInfo.geoPoint, R.drawable.pin_me);
						MapView_loc.getOverlays().add(overlay_me);

						recordPhase2();
					} else if (phase == 3) {
						// The final write starts on a worker thread and the screen closes at once,
						// without waiting for it.
						recordPhase3();
						RecordActivity.this.finish();
					}
					return null;
				}
			};
			registerReceiver(locationServiceReceiver, intentFilter);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	/**
	 * @method recordPhase1
	 * @description Start to record. (User begin specified trip.) Insert names
	 *              and coordinates into database.
	 * @parameter
	 * */
	private void recordPhase1() {
		// Created on the UI thread, so handleMessage runs there after the worker finishes. It
		// switches to phase 2, starts the periodic timer and shows the worker's message.
		final Handler phase1Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				phase = 2;
				// Equal total and interval make onFinish fire after 60 s. There it requests a fix
				// and restarts itself, so requests repeat every minute until the finish dialog
				// cancels the timer.
				timer = new CountDownTimer(countdown, countdown) {
					public void onTick(long arg0) {
					}

					public void onFinish() {
						// continue location collect
						doLocateAndSend();
						this.start();
					}
				};
				timer.start();

				Toast.makeText(RecordActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		};
		new Thread() {
			public void run() {
				// A trip with no name uses its start stamp as its name.
				if (trip_name == null)
					trip_name = start_time;

				// The message defaults to the local-save notice and is overwritten only by a
				// parsed server reply.
				Message msg = new Message();
				msg.arg1 = 0;
				msg.obj = "網路發生問題，記錄將儲存於手機";

				TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				try {
					// The preset failure object lets the offline case fall through to the
					// success==0 branch and show its errmsg.
					JSONObject response = new JSONObject().put("success", "0").put("errmsg", "網路訊號不穩定，記錄將儲存於手機");
					if (hasNet)
						response = HTTPTransport.httpData("", trip_name, account.getToken(), tm.getDeviceId(), locationInfo.lat, locationInfo.lng, "", 1, "", "", "");
					// A success of 1 means the server created the trip and returned its id; 0
					// shows the server's errmsg.
					if (response.getInt("success") == 1) {
						trip_id = response.getString("trip_id");
						msg.arg1 = 1;
						msg.obj = "開始旅程記錄";
					} else if (response.getInt("success") == 0) {
						msg.arg1 = 0;
						msg.obj = response.getString("errmsg");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// With no server id (offline, failure or JSON error), the start stamp doubles as
				// the trip id, so local rows still share a key.
				if (trip_id == null)
					trip_id = start_time;

				// The event row and first path point are written before the handler message starts
				// phase 2, so later path rows follow them.
				dbHandler.insert_Record_event(trip_id, trip_name, start_time);
				dbHandler.insert_Record_path(trip_id, locationInfo.lat, locationInfo.lng, start_time);

				phase1Handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * @method recordPhase2
	 * @description Record into database while the user confirmed a trip
	 * @parameter
	 * */
	private void recordPhase2() {
		new Thread() {
			public void run() {
				Calendar calender = Calendar.getInstance();
				String time = (new StringBuilder().append(calender.get(Calendar.YEAR)).append("-")
						.append(calender.get(Calendar.MONTH) + 1 < 10 ? "0" + (calender.get(Calendar.MONTH) + 1) : calender.get(Calendar.MONTH) + 1)
						.append("-").append(calender.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calender.get(Calendar.DAY_OF_MONTH) : calender
						.get(Calendar.DAY_OF_MONTH)).append(" ").append(calender.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calender.get(Calendar.HOUR_OF_DAY) : calender
						.get(Calendar.HOUR_OF_DAY)).append(":").append(calender.get(Calendar.MINUTE) < 10 ? "0" + calender.get(Calendar.MINUTE) : calender
						.get(Calendar.MINUTE)).append(":").append(calender.get(Calendar.SECOND) < 10 ? "0" + calender.get(Calendar.SECOND) : calender
						.get(Calendar.SECOND))).toString();
				// The point is stored locally before the upload, so a failed upload only shows a
				// toast and the local row remains.
				dbHandler.insert_Record_path(trip_id, locationInfo.lat, locationInfo.lng, time);

				// Upload record to server.
				try {
					// Mode 2 marks an intermediate point; unlike the phase-1 call, no device id is
					// sent.
					JSONObject response = HTTPTransport.httpData(trip_id, trip_name, account.getToken(), "", locationInfo.lat, locationInfo.lng, "", 2, "", "", "");
					if (response.getInt("success") == 0) {
						toastOnUiThread(response.getString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * @method recordPhase3
	 * @description Record into database once the user finished a trip
	 * @parameter
	 * */
	private void recordPhase3() {
		new Thread() {
			public void run() {
				Calendar calender = Calendar.getInstance();
				String time = (new StringBuilder().append(calender.get(Calendar.YEAR)).append("-")
						.append(calender.get(Calendar.MONTH) + 1 < 10 ? "0" + (calender.get(Calendar.MONTH) + 1) : calender.get(Calendar.MONTH) + 1)
						.append("-").append(calender.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calender.get(Calendar.DAY_OF_MONTH) : calender
						.get(Calendar.DAY_OF_MONTH)).append(" ").append(calender.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calender.get(Calendar.HOUR_OF_DAY) : calender
						.get(Calendar.HOUR_OF_DAY)).append(":").append(calender.get(Calendar.MINUTE) < 10 ? "0" + calender.get(Calendar.MINUTE) : calender
						.get(Calendar.MINUTE)).append(":").append(calender.get(Calendar.SECOND) < 10 ? "0" + calender.get(Calendar.SECOND) : calender
						.get(Calendar.SECOND))).toString();
				// Same local-then-upload sequence as phase 2, sent with mode 3 for the final
				// point.
				dbHandler.insert_Record_path(trip_id, locationInfo.lat, locationInfo.lng, time);

				try {
					JSONObject response = HTTPTransport.httpData(trip_id, trip_name, account.getToken(), "", locationInfo.lat, locationInfo.lng, "", 3, "", "", "");
					if (response.getInt("success") == 0) {
						toastOnUiThread(response.getString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * @method toastOnUiThread
	 * @description Show a short toast from a worker thread
	 * @parameter String text
	 * */
	private void toastOnUiThread(final String text) {
		// Toasts must be shown on the UI thread, so worker threads post through here.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(RecordActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * @method takePhoto
	 * @description Launch the camera to take a photo
	 * @parameter
	 * */
	private void takePhoto() {
		// Devices with the capture issue need an explicit file Uri
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Listed devices get an explicit file Uri at photoPath; all others get the media store's
		// external images Uri.
		if (hasImageCaptureBug()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		} else {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}

		// The result returns to onActivityResult tagged with REQ_CAMERA.
		startActivityForResult(intent, REQ_CAMERA);
	}

	/**
	 * @method onActivityResult
	 * @description Show photo on the button, then save bitmap into storage
	 * @parameter int requestCode, int resultCode, Intent data
	 * */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful capture is handled; a cancelled one leaves the photo button enabled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQ_CAMERA: {
				// The button is disabled after the first photo, so one photo is taken per screen.
				ImageButton_photo.setEnabled(false);

				// get actual path of picture
				Uri myUri = Uri.parse("content://media/external/images/media");
				String[] medias = { MediaStore.MediaColumns.DATA };
				// Rows are sorted by datetaken ascending, so moveToLast selects the most recently
				// taken image, taken here to be the new photo.
				Cursor cursor = this.getContentResolver().query(myUri, medias, null, null, "datetaken");
				cursor.moveToLast();
				int column_idx = cursor.getColumnIndex(medias[0]);
				android_imgPath = cursor.getString(column_idx);
				cursor.close();

				Bitmap photo = BitmapHandler.decodeFile(new File(android_imgPath));
				// Cropped to a PHOTO_SIZE (500) square; the full-size bitmap is then recycled,
				// since only the square is used.
				final Bitmap photo_s = BitmapHandler.getSquarePic(photo, PHOTO_SIZE);

				if (photo != null && !photo.isRecycled())
					photo.recycle();

				// trip_id can still be missing if the phase-1 worker has not finished; the timer
				// rechecks every minute until it is set.
				if (trip_id == null || trip_id.equals("")) {
					// Wait until the trip id is known before saving the photo
					CountDownTimer timer = new CountDownTimer(countdown, countdown) {
						public void onTick(long arg0) {
						}

						public void onFinish() {
							if (trip_id == null || trip_id.equals("")) {
								this.start();
								return;
							} else
								this.cancel();
							// Characters are stripped from the id, so a stamp-style id such as
							// yyyy-MM-dd HH:mm:ss becomes yyyyMMddHHmmss.jpg.
							photoPath = new StringBuilder(Config.PHOTODIR).append(trip_id.replace("-", "").replace(" ", "").replace(":", "")).append(".jpg").toString();
							BitmapHandler.savePic(photo_s, photoPath);

							ImageButton_photo.setImageBitmap(photo_s);
							// The stored record points at the saved file before the same file is
							// uploaded.
							dbHandler.update_Record_img(trip_id, photoPath);

							uploadPic(trip_id, photoPath);
						}
					};
					timer.start();
				} else {
					photoPath = new StringBuilder(Config.PHOTODIR).append(trip_id.replace("-", "").replace(" ", "").replace(":", "")).append(".jpg").toString();
					BitmapHandler.savePic(photo_s, photoPath);

					ImageButton_photo.setImageBitmap(photo_s);
					dbHandler.update_Record_img(trip_id, photoPath);

					uploadPic(trip_id, photoPath);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * @method uploadPic
	 * @description Transfer photo and trip id to server
	 * @parameter String trip_id, String photoPath
	 * */
	private void uploadPic(final String trip_id, final String photoPath) {
		// Created on the UI thread (both callers run there), so the result toast is shown from the
		// main thread.
		final Handler uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Toast.makeText(RecordActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		};
		new Thread() {
			public void run() {
				try {
					// The upload runs on a worker thread; success 1 shows a done message and 0
					// shows the server's errmsg.
					JSONObject response = HTTPTransport.httpPic(account.getToken(), trip_id, photoPath);
					Message msg = new Message();
					if (response.getInt("success") == 1) {
						msg.obj = "圖片已上傳！";
					} else if (response.getInt("success") == 0) {
						msg.obj = response.getString("errmsg");
					}
					uploadHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * @method hasImageCaptureBug
	 * @description Checks if the device key (brand/product/device) is in a
	 *              list of device keys with a known image capture issue.
	 * @parameter
	 * @return boolean
	 */
	@SuppressWarnings("deprecation")
	public boolean hasImageCaptureBug() {
		// list of known devices that have the bug
		List<String> devices = new ArrayList<String>();
		// Keys have the form brand/product/device, matching the string built from Build below.
		devices.add("android-devphone1/dream_devphone/dream");
		devices.add("generic/sdk/generic");
		devices.add("vodafone/vfpioneer/sapphire");
		devices.add("tmobile/kila/dream");
		devices.add("verizon/voles/sholes");
		devices.add("google_ion/google_ion/sapphire");
		devices.add("MOTO_RTHS/umts_sholes/umts_sholes");

		// Exact, case-sensitive match against the joined Build fields.
		return devices.contains(Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE);
	}

	/**
	 * @method getAddressbyGeoPoint
	 * @description To obtain address by geopoint
	 * @parameter GeoPoint gp
	 * @return String
	 * */
	public String getAddressbyGeoPoint(GeoPoint gp) {
		// Returns "" when gp is null, when there are no results, or when the geocoder throws.
		String strReturn = "";
		if (gp != null) {
			try {
				Geocoder gc = new Geocoder(RecordActivity.this, Locale.getDefault());
				// Converts the GeoPoint's microdegrees back to degrees, the inverse of the scaling
				// in the receiver.
				double geoLatitude = gp.getLatitudeE6() / 1E6;
				double geoLongitude = gp.getLongitudeE6() / 1E6;

				List<Address> lstAddress = gc.getFromLocation(geoLatitude, geoLongitude, 1);

				StringBuilder sb = new StringBuilder();
				// Joins admin area, locality and thoroughfare with no separators and skips any
				// that are null.
				if (lstAddress.size() > 0) {
					Address adsLocation = lstAddress.get(0);
					if (adsLocation.getAdminArea() != null)
						sb.append(adsLocation.getAdminArea());
					if (adsLocation.getLocality() != null)
						sb.append(adsLocation.getLocality());
					if (adsLocation.getThoroughfare() != null)
						sb.append(adsLocation.getThoroughfare());
				}
				strReturn = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strReturn;
	}

	/**
	 * @method sendLoc
	 * @description Sharing coordinates via social networks
	 * @parameter
	 * */
	private void sendLoc() {
		// Runs on a worker thread because httpShare and the geocoder lookup make network calls.
		new Thread() {
			public void run() {
				try {
					// Online, the server returns a share link sent with a text share intent;
					// offline, an SMS composer opens with the raw coordinates.
					if (hasNet) {
						JSONObject response = HTTPTransport.httpShare(account.getToken(), account.getNick(), locationInfo.lat, locationInfo.lng, trip_id, 1);

						// If path_url is missing, a JSONException is thrown and caught below, so
						// no share intent is started and a toast says so.
						String share_url = response.getString("path_url");

						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "行動保鑣-分享我的旅程");
						// The text combines the geocoded address of the latest fix, the server's
						// path_url and a fixed note.
						intent.putExtra(android.content.Intent.EXTRA_TEXT, new StringBuilder("我在「")
								.append(getAddressbyGeoPoint(locationInfo.geoPoint)).append("」附近\n行程網頁在:" + share_url)
								.append("\n(定位資訊僅供參考並請確認發送者是否為您的親友)\n行動保鑣關心您！！").toString());
						startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The SMS body lists longitude first, then latitude.
						intent.putExtra("sms_body", new StringBuilder("我所在的位置\n經度:").append(locationInfo.lng)
								.append("\n緯度:").append(locationInfo.lat)
								.append("\n(定位資訊僅供參考並請確認發送者是否為您的親友)\n行動保鑣關心您！！").toString());
						intent.setType("vnd.android-dir/mms-sms");
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSON failure, including a missing path_url, ends with this toast and no
					// intent is started.
					toastOnUiThread("網路訊號不穩定，請稍後再試");
				}
			}
		}.start();
	}
}
