/*
 * Shows a screen that shares either the user's current position (url_type 0) or a recorded trip
 * (url_type 1), and offers an emergency call behind a confirmation dialog. For a location share, a
 * broadcast asks a location service for a fix. The receiver registered in onResume stores the
 * reply in locationInfo, shows the coordinates and pins the map. For a trip share, setAction loads
 * the photo, name, time and path from the local database, draws start and end pins, and looks up
 * their addresses on a worker thread. The share button runs sendLoc on a worker thread, which gets
 * a link from the server and starts a send intent. A trip whose id contains a space first goes
 * through recordPhase4, which uploads its points, stores the server's id and then calls sendLoc
 * again.
 */
package org.velnetix.mguard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import org.velnetix.mguard.module.Account;
import org.velnetix.mguard.module.BitmapHandler;
import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.module.HTTPHandler;
import org.velnetix.mguard.module.HTTPTransport;
import org.velnetix.mguard.module.ListData;
import org.velnetix.mguard.module.LocationInfo;
import org.velnetix.mguard.module.LocationOverlay;
import org.velnetix.mguard.module.LocationServiceReceiver;
import org.velnetix.mguard.module.PathOverlay;
import org.velnetix.mguard.module.ProgressDialog;
import org.velnetix.mguard.module.QuestionDialog;
import org.velnetix.mguard.module.SQLiteHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends MguardInterfaceActivity {
	/**
	 * Latest fix from the receiver; it stays null until the first reply arrives, which the share
	 * button checks for a location share.
	 */
	LocationInfo locationInfo;
	LocationServiceReceiver locationServiceReceiver;
	private String share_url;
	/**
	 * Sent as the mode extra in each request broadcast and also given to the receiver's
	 * constructor, so request and receiver carry the same tag.
	 */
	String locRequestCode = "Share";
	private Button Button_share,Button_call;

	private ImageButton ImageButton_loc, ImageButton_photo, ImageButton_big;
	private MapView MapView_loc;
	private LocationOverlay myLocOverlay;
	private TextView TextView_name, TextView_time, TextView_latlng, TextView_end, TextView_start;
	private WebView WebView_ad;
	private LinearLayout LinearLayout_record, LinearLayout_location;
	private List<GeoPoint> pathList;
	private ProgressDialog progressDialog;
	private Account account;

	/**
	 * For a trip share, trip_id starts as the local id and is replaced by the server's id in
	 * recordPhase4; img holds the photo path read from the database.
	 */
	private String trip_id = "", trip_name = "", start_time = "", img = "";
	/**
	 * Read once in onCreate and not refreshed, so a connection that drops or returns later is not
	 * seen by the buttons or sendLoc.
	 */
	private boolean hasNet = false;
	/**
	 * 0 selects the location share and 1 the trip share; any other value skips both branches in
	 * setLayout and setAction.
	 */
	private int url_type = 0;

	/**
	 * The extras are read before setLayout because the layout and every later branch depend on
	 * url_type.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url_type = getIntent().getIntExtra("url_type", 0);
		trip_id = getIntent().getStringExtra("trip_id");
		trip_name = getIntent().getStringExtra("trip_name");
		start_time = getIntent().getStringExtra("start_time");
		hasNet = HTTPHandler.isNetworkAvailable(this);
		// setLayout must run first, since setAction uses the views it looks up.
		setLayout();
		setAction();
	}

	public void onResume() {
		super.onResume();
		// The receiver is created and registered only once, on the first resume, and later resumes
		// reuse it.
		if (locationServiceReceiver == null) setLocationReceiver();

		// Only a location share asks for a fix on every resume; the reply arrives through the
		// receiver registered on the first resume.
		if (url_type == 0) doLocateAndSend();
	}

	public void onDestroy() {
		unregisterReceiver(locationServiceReceiver);
		super.onDestroy();
	}
	
	/**
	 * Every database opened through this context resolves to Config.DBFILE, whatever name is asked
	 * for.
	 */
	public File getDatabasePath(String dbName){
		return new File(Config.DBFILE);
	}

	private void setLayout() {
		setContentView(R.layout.share);
		WebView_ad = (WebView) findViewById(R.id.WebView_ad);
		LinearLayout_record = (LinearLayout) findViewById(R.id.LinearLayout_record);
		LinearLayout_location = (LinearLayout) findViewById(R.id.LinearLayout_location);
		TextView_latlng = (TextView) findViewById(R.id.TextView_latlng);
		TextView_name = (TextView) findViewById(R.id.TextView_name);
		TextView_time = (TextView) findViewById(R.id.TextView_time);
		TextView_start = (TextView) findViewById(R.id.TextView_start);
		TextView_end = (TextView) findViewById(R.id.TextView_end);
		MapView_loc = (MapView) findViewById(R.id.MapView_loc);
		ImageButton_photo = (ImageButton) findViewById(R.id.ImageButton_photo);
		ImageButton_big = (ImageButton) findViewById(R.id.ImageButton_big);
		ImageButton_loc = (ImageButton) findViewById(R.id.ImageButton_loc);
		Button_share = (Button)findViewById(R.id.Button_m0);
		Button_call = (Button)findViewById(R.id.Button_m1);

		if (url_type == 0) {
			LinearLayout_record.setVisibility(View.GONE);
			LinearLayout_location.setVisibility(View.VISIBLE);
			ImageButton_photo.setVisibility(View.GONE);
			ImageButton_loc.setVisibility(View.VISIBLE);
			ImageButton_loc.setImageResource(android.R.drawable.ic_menu_mylocation);
			Button_share.setText("分享我的位置");
		} else if (url_type == 1) {
			LinearLayout_record.setVisibility(View.VISIBLE);
			LinearLayout_location.setVisibility(View.GONE);
			ImageButton_photo.setVisibility(View.VISIBLE);
			ImageButton_loc.setVisibility(View.GONE);
			Button_share.setText("分享我的旅程");
		}
		
		Button_share.setBackgroundResource(R.drawable.share_on);
		// Swaps the drawable on press and release to give a pressed look; returning false leaves
		// the event unconsumed so the click listener still fires.
		Button_share.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	switch(event.getAction()){
            		case MotionEvent.ACTION_DOWN:
            			v.setBackgroundResource(R.drawable.share_off);
            		break;
            		case MotionEvent.ACTION_UP:
            		case MotionEvent.ACTION_CANCEL:
            		case MotionEvent.ACTION_OUTSIDE:
            			v.setBackgroundResource(R.drawable.share_on);
            		break;
            	}
            	return false;
            }
		});
		
		Button_call.setText("撥打112");
		Button_call.setBackgroundResource(R.drawable.call_on);
		// Same pressed-look swap as the share button, using the call drawables.
		Button_call.setOnTouchListener(new Button.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
            	switch(event.getAction()){
            		case MotionEvent.ACTION_DOWN:
            			v.setBackgroundResource(R.drawable.call_off);
            		break;
            		case MotionEvent.ACTION_UP:
            		case MotionEvent.ACTION_CANCEL:
            		case MotionEvent.ACTION_OUTSIDE:
            			v.setBackgroundResource(R.drawable.call_on);
            		break;
            	}
            	return false;
            }
		});
	}

	private void setAction() {
		account = new Account(this);
		progressDialog = new ProgressDialog(this);

		if (hasNet) WebView_ad.loadUrl(Config.SERVERDOMAIN + Config.AD);
		MapView_loc.setBuiltInZoomControls(true);
		MapController mapController = MapView_loc.getController();
		// Both modes start at zoom 17; the map is later centred on the fix or on the path's first
		// point.
		mapController.setZoom(17);
		MyLocationOverlay myLocLayer = new MyLocationOverlay(this, MapView_loc);
		MapView_loc.getOverlays().add(myLocLayer);

		if (url_type == 0) {
			// In a location share the locate button asks for a new fix; the result comes back
			// through the receiver, not from this call.
			ImageButton_loc.setOnClickListener(new ImageButton.OnClickListener() {
				public void onClick(View arg0) {
					doLocateAndSend();
				}
			});
		} else if (url_type == 1) {
			SQLiteHandler dbHandler = new SQLiteHandler(this);
			// Only the first entry of the list returned for this trip is used as the photo path.
			img = dbHandler.select_Share_img(trip_id).get(0);

			// With a photo, the thumbnail opens the large view and tapping the large view hides it
			// again; without one the thumbnail is hidden.
			if (img != null && (!img.equals(""))) {
				Bitmap bitmap = BitmapHandler.decodeFile(new File(img));
				ImageButton_big.setImageBitmap(bitmap);
				ImageButton_big.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View arg0) {
						ImageButton_big.setVisibility(View.GONE);
					}
				});
				ImageButton_photo.setImageBitmap(bitmap);
				ImageButton_photo.setOnClickListener(new ImageButton.OnClickListener() {
					public void onClick(View arg0) {
						ImageButton_big.setVisibility(View.VISIBLE);
					}
				});
			} else {
				ImageButton_photo.setVisibility(View.GONE);
			}

			ListData data = dbHandler.select_Record_event(trip_id);
			TextView_name.setText(data.getTrip_name());
			TextView_time.setText("時間:" + data.getStart_time());

			// The first path point is the start and the last is the end; the map centres on the
			// start and pins both.
			pathList = dbHandler.select_Share_path(trip_id);
			drawPath();
			mapController.animateTo(pathList.get(0));

			LocationOverlay overlay_start = new LocationOverlay(this, pathList.get(0), R.drawable.pin_start);
			MapView_loc.getOverlays().add(overlay_start);
			LocationOverlay overlay_end = new LocationOverlay(this, pathList.get(pathList.size() - 1), R.drawable.pin_end);
			MapView_loc.getOverlays().add(overlay_end);
			
			if (hasNet) {
				WebView_ad.loadUrl(Config.SERVERDOMAIN + Config.AD);
				// The addresses are looked up off the UI thread because the geocoder blocks, and
				// runOnUiThread posts them back since views may only be changed on the UI thread.
				new Thread() {
					public void run() {
						final String start = getAddressbyGeoPoint(pathList.get(0));
						final String end = getAddressbyGeoPoint(pathList.get(pathList.size() - 1));
						runOnUiThread(new Runnable() {
							public void run() {
								TextView_start.setText("起點:" + start);
								TextView_end.setText("終點:" + end);
							}
						});
					}
				}.start();
			} else {
				// Without a network the geocoder is not tried, so both address rows are hidden.
				TextView_start.setVisibility(View.GONE);
				TextView_end.setVisibility(View.GONE);
			}
		}
		
		Button_share.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// With a network, a location share still waiting for its first fix only shows a
				// toast. Otherwise a network lets sendLoc run, and without one the user is told
				// nothing can be sent.
				if (hasNet && url_type == 0 && locationInfo == null) {
					Toast.makeText(ShareActivity.this, "定位中，請稍後再試", Toast.LENGTH_SHORT).show();
				} else if (hasNet) {
					Toast.makeText(ShareActivity.this, "處理中...", Toast.LENGTH_SHORT).show();
					sendLoc();
				} else {
					Toast.makeText(ShareActivity.this, "抱歉，無網路無法傳送", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button_call.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// OK starts ACTION_CALL to 112, which dials directly rather than opening the
				// dialer and needs the CALL_PHONE permission; cancel just closes the dialog.
				QuestionDialog questionDialog = new QuestionDialog(ShareActivity.this) {
					public void setOkAction() {
						Uri uri = Uri.parse("tel:112");
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
						dismiss();
					}

					public void setCancelAction() {
						dismiss();
					}
				};
				questionDialog.setBackground(R.drawable.dialog_question);
				questionDialog.setTitleText("緊急求救");
				questionDialog.setInfoText("確定撥打全球緊急救難電話？\n(非緊急請勿撥打)");
				questionDialog.show();
			}
		});
	}
	
	/**
	 * Returns "" for a null point, for no match, or when the geocoder throws. Parts are joined
	 * without separators in admin area, locality, thoroughfare order. It blocks on the geocoder,
	 * so setAction and sendLoc call it from worker threads.
	 */
	public String getAddressbyGeoPoint(GeoPoint gp) {
		String strReturn = "";
		if (gp != null) {
			try {
				Geocoder gc = new Geocoder(this, Locale.getDefault());
				// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees, e.g. 25033000
				// becomes 25.033.
				double geoLatitude = gp.getLatitudeE6() / 1E6;
				double geoLongitude = gp.getLongitudeE6() / 1E6;

				List<Address> lstAddress = gc.getFromLocation(geoLatitude,
						geoLongitude, 1);
				StringBuilder sb = new StringBuilder();
				if (lstAddress.size() > 0) {
					Address adsLocation = lstAddress.get(0);
					if (adsLocation.getAdminArea() != null) {
						sb.append(adsLocation.getAdminArea());
					}
					if (adsLocation.getLocality() != null) {
						sb.append(adsLocation.getLocality());
					}
					if (adsLocation.getThoroughfare() != null) {
						sb.append(adsLocation.getThoroughfare());
					}
				}
				strReturn = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return strReturn;
	}
	
	/**
	 * Shows the progress dialog unless it is already up and broadcasts a request for one fix. The
	 * receiver's doMore dismisses the dialog; nothing is sent to the server here.
	 */
	private void doLocateAndSend() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		Intent intent = new Intent(Config.LOCATION_GETSERVICE);
		intent.putExtra(Config.LOCATION_SETMODE, locRequestCode);
		intent.putExtra(Config.LOCATION_GETLOCATION, true);
		sendBroadcast(intent);
	}
	
	private void setLocationReceiver() {
		try {
			// The receiver listens on this action, while requests go out under
			// Config.LOCATION_GETSERVICE.
			IntentFilter intentFilter = new IntentFilter("LCSVID");
			locationServiceReceiver = new LocationServiceReceiver(locRequestCode) {
				public Object doMore(LocationInfo locationInfo) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					ShareActivity.this.locationInfo = locationInfo;
					// Degrees become truncated microdegrees for GeoPoint, e.g. 25.0330009 becomes
					// 25033000.
					GeoPoint point = new GeoPoint((int) (locationInfo.lat * 1E6), (int) (locationInfo.lng * 1E6));
					NumberFormat nf = NumberFormat.getInstance();
					// Allows up to 11 fraction digits so the shown coordinates keep their
					// precision instead of the default rounding.
					nf.setMaximumFractionDigits(11);
					TextView_latlng.setText("經度:" + nf.format(locationInfo.lng) + "\n緯度:" + nf.format(locationInfo.lat));
					MapView_loc.getController().animateTo(point);

					// The earlier position pin is removed before a new one is added, so only one
					// pin for the user stays on the map.
					if (url_type == 0) {
						MapView_loc.getController().animateTo(point);
						if (MapView_loc.getOverlays().contains(myLocOverlay)) {
							MapView_loc.getOverlays().remove(myLocOverlay);
						}
						myLocOverlay = new LocationOverlay(ShareActivity.this, point, R.drawable.pin_me);
						MapView_loc.getOverlays().add(myLocOverlay);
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
	 * Queries the path again, so drawPath's overlay and setAction's pathList come from two
	 * separate reads of the same trip.
	 */
	private List<GeoPoint> readPath() {
		SQLiteHandler dbHandler = new SQLiteHandler(this);
		return dbHandler.select_Share_path(trip_id);
	}
	
	private void drawPath() {
		PathOverlay pathOverlay = new PathOverlay(this, readPath(), start_time);
		MapView_loc.getOverlays().add(pathOverlay);
	}
	
	/**
	 * Creates its Handler on the UI thread, because sendLoc calls this method through
	 * runOnUiThread, so handleMessage also runs there. On success it calls sendLoc again, which
	 * now sees the server's id and asks for the trip link; on failure it shows the server's or a
	 * fallback message.
	 */
	private void recordPhase4() {
		final Handler phase4Handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					sendLoc();
				} else {
					Toast.makeText(ShareActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				SQLiteHandler dbHandler = new SQLiteHandler(ShareActivity.this);
				List<LocationInfo> uploadList = dbHandler.select_Share_upload(trip_id);
				JSONArray rec_data = new JSONArray();
				int i = 0;
				try {
					for (i = 0; i < uploadList.size(); i++) {
						// Each point becomes an object whose lat, lng and reg_time values are all
						// strings.
						rec_data.put(i, new JSONObject("{\"lat\":" + "\"" + uploadList.get(i).lat + "\"" + ",\"lng\":" + "\"" + uploadList.get(i).lng + "\"" + ",\"reg_time\":"
								+ "\"" + uploadList.get(i).time + "\"" + "}"));
					}
					JSONObject failResult = new JSONObject();
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					failResult.put("success", "0");
					failResult.put("errmsg", "網路訊號不穩定，請稍後再試");
					// After the loop i equals the list size, so i - 1 is the last index and the
					// request carries the first and last point times. For example, three points
					// leave i at 3 and use index 2.
					JSONObject response = HTTPTransport.httpData("", trip_name, account.getToken(), tm.getDeviceId(), uploadList.get(0).lat, uploadList.get(0).lng, "", 4,
							rec_data.toString(), uploadList.get(0).time, uploadList.get(i - 1).time);
					if (response.getInt("success") == 1) {
						msg.arg1 = 1;
						// The database is updated before the field so that both hold the server id
						// when the handler calls sendLoc.
						dbHandler.update_Phase4_id(trip_id, response.getString("trip_id"));
						trip_id = response.getString("trip_id");
						if (img != null && (!img.equals(""))) {
							// The photo upload runs on its own thread and is not awaited, so the
							// share can go ahead before the upload finishes.
							uploadPic(trip_id, img); // Upload photo with
														// fixed trip_id
						}
						phase4Handler.sendMessage(msg);
					} else {
						msg.arg1 = 0;
						msg.obj = response.getString("errmsg");
						phase4Handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 0;
					msg.obj = "網路訊號不穩定，請稍後再試";
					phase4Handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Runs the upload on a new thread without reporting a result.
	 */
	private void uploadPic(final String trip_id, final String path) {
		new Thread() {
			public void run() {
				HTTPTransport.httpPic(account.getToken(), trip_id, path);
			}
		}.start();
	}
	
	/**
	 * Runs on a worker thread because both the server request and the geocoder lookup block.
	 */
	private void sendLoc() {
		new Thread() {
			public void run() {
				try {
					if (hasNet) {
						if (url_type == 0) {
							// Sends the fix and reads static_url from the reply; the message text
							// includes the geocoded address near the fix.
							JSONObject response = HTTPTransport.httpShare(account.getToken(), account.getNick(), locationInfo.lat, locationInfo.lng, trip_id, url_type);
							share_url = response.getString("static_url");
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "行動保鏢-分享我的位置");
							sendIntent.putExtra(Intent.EXTRA_TEXT, "我在「" + getAddressbyGeoPoint(locationInfo.geoPoint) + "」附近" + "\n位置地圖:" + share_url
									+ "\n(定位資訊僅供參考並請確認發送者是否為您的親友)" + "\n行動保鏢關心您！！");
							startActivity(sendIntent);
						} else if (url_type == 1) {
							// An id containing a space counts as a local-only trip, so the record
							// is uploaded first to obtain a server id.
							if (trip_id.contains(" ")) {
								// no server trip id yet: upload the record first to get one
								runOnUiThread(new Runnable() {
									public void run() {
										recordPhase4();
									}
								});
							} else {
								// The coordinates are sent as zero since the trip id identifies
								// what to share; the link is read from path_url.
								JSONObject response = HTTPTransport.httpShare(account.getToken(), account.getNick(), 0.0, 0.0, trip_id, url_type);
								share_url = response.getString("path_url");
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, "行動保鏢-分享我的旅程");
								// The message names the address near the trip's starting point.
								sendIntent.putExtra(Intent.EXTRA_TEXT, "我在「" + getAddressbyGeoPoint(pathList.get(0)) + "」附近" + "\n行程網頁在:" + share_url
										+ "\n(定位資訊僅供參考並請確認發送者是否為您的親友)" + "\n行動保鏢關心您！！");
								startActivity(sendIntent);
							}
						}
					} else {
						// Opens the SMS composer with the raw coordinates placed in the sms_body
						// extra.
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.putExtra("sms_body", "我所在的位置" + "\n經度:" + locationInfo.lng + "\n緯度:" + locationInfo.lat + "\n(定位資訊僅供參考並請確認發送者是否為您的親友)" + "\n行動保鏢關心您！！");
						sendIntent.setType("vnd.android-dir/mms-sms");
						startActivity(sendIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(ShareActivity.this, "網路訊號不穩定，請稍後再試", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}
}
