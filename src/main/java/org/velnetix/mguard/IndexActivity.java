/*
 * Main screen after sign-in, listing recorded trips from the local SQLite database and offering
 * three bottom buttons that open RecordActivity, ShareActivity (current location) and
 * InfoActivity. onCreate builds the views and wires the buttons. onResume rebuilds the trip list
 * each time the screen is shown, and a tapped row opens ShareActivity for that trip. When the
 * activity is destroyed it stops LocationService unless the inherited closeLocServ flag has been
 * cleared.
 */
package org.velnetix.mguard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import org.velnetix.mguard.module.Config;
import org.velnetix.mguard.module.HTTPHandler;
import org.velnetix.mguard.module.ListAdapter;
import org.velnetix.mguard.module.ListData;
import org.velnetix.mguard.module.LocationService;
import org.velnetix.mguard.module.LocationServiceReceiver;
import org.velnetix.mguard.module.SQLiteHandler;

public class IndexActivity extends MguardInterfaceActivity {
	private Button Button_myinfo, Button_myloc, Button_record;
	private WebView WebView_ad;
	private ListView ListView_trip;
	ListAdapter adapter;
	String locRequestCode = "Index";
	/**
	 * Set once in onCreate; the ad page loads only if the network was up at that moment, and it is
	 * not checked again later.
	 */
	private boolean hasNet = false;
	LocationServiceReceiver locationServiceReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        hasNet = HTTPHandler.isNetworkAvailable(this); 
		setLayout();
		setAction();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate means trips saved while another screen was on top
		// appear when the user comes back.
		getRecordList();
	}
		
	@Override
	public void onDestroy(){
		// closeLocServ is inherited and starts true, so the background location service stops with
		// this screen unless setCloseLocServ(false) was called first.
		if(closeLocServ){
			Intent intent = new Intent(this, LocationService.class);
			stopService(intent);
		}

	    super.onDestroy();
	}	
	
    /**
     * Returns the same Config.DBFILE file for every name, ignoring the path argument.
     */
    public File getDatabasePath(String path) {
    	return new File(Config.DBFILE);
    }

	private void setLayout(){
		setContentView(R.layout.index);
		
		WebView_ad 			= (WebView)findViewById(R.id.WebView_ad);
		ListView_trip 		= (ListView)findViewById(R.id.ListView_trip);		
		// The shared layout has top and bottom button rows; this screen uses only the three bottom
		// ones, so the top pair is hidden.
		findViewById(R.id.Button_m0).setVisibility(View.GONE);
		findViewById(R.id.Button_m1).setVisibility(View.GONE);
		Button_record 		= (Button)findViewById(R.id.Button_s0);
		Button_myloc 		= (Button)findViewById(R.id.Button_s1);
		Button_myinfo 		= (Button)findViewById(R.id.Button_s2);

		//開始記錄
		Button_record.setVisibility(View.VISIBLE);
		Button_record.setBackgroundResource(R.drawable.start_on);
		// Swaps to the pressed image on touch down and restores it on up, cancel or outside.
		Button_record.setOnTouchListener(new Button.OnTouchListener(){
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction())
		        {
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.start_off);
			        	break;		        
		            case MotionEvent.ACTION_CANCEL:
		            case MotionEvent.ACTION_OUTSIDE: 
		            case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(R.drawable.start_on);
			        	break;
		        }
		        // Returning false leaves the event unconsumed, so the click listener set in
		        // setAction still fires.
		        return false;
		    }
		});

		//檢視位置
		Button_myloc.setVisibility(View.VISIBLE);
		Button_myloc.setBackgroundResource(R.drawable.location_on);
		Button_myloc.setOnTouchListener(new Button.OnTouchListener(){
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction())
		        {
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.location_off);
			        	break;		        
		            case MotionEvent.ACTION_CANCEL:
		            case MotionEvent.ACTION_OUTSIDE: 
		            case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(R.drawable.location_on);
			        	break;
		        }
		        return false;
		    }
		});

		//檢視帳號
		Button_myinfo.setVisibility(View.VISIBLE);
		Button_myinfo.setBackgroundResource(R.drawable.info_on);
		Button_myinfo.setOnTouchListener(new Button.OnTouchListener(){
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction())
		        {
			        case MotionEvent.ACTION_DOWN:
			        	v.setBackgroundResource(R.drawable.info_off);
			        	break;		        
		            case MotionEvent.ACTION_CANCEL:
		            case MotionEvent.ACTION_OUTSIDE: 
		            case MotionEvent.ACTION_UP:
			        	v.setBackgroundResource(R.drawable.info_on);
			        	break;
		        }
		        return false;
		    }
		});

		// This listener is active only until onResume runs getRecordList, which sets a new one on
		// the same list.
		ListView_trip.setOnItemSelectedListener(
			new ListView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					view.setBackgroundResource(R.drawable.list_off);
		        } 
				public void onNothingSelected(AdapterView<?> parent){}
			}); 
	}
	
	private void setAction(){
		if(hasNet)WebView_ad.loadUrl(Config.SERVERDOMAIN+Config.AD);
		
		//開始記錄
		Button_record.setText("\u958b\u59cb\u8a18\u9304");
		Button_record.setOnClickListener(
			new Button.OnClickListener(){
				public void onClick(View v){ 
					switchToRecord();
				}
			});
		
		//我的位置
		Button_myloc.setText("\u6211\u7684\u4f4d\u7f6e");
		Button_myloc.setOnClickListener(
			new Button.OnClickListener(){
				public void onClick(View v){ 
					// url_type 0 with no trip asks ShareActivity for the live position;
					// switchToShare sends the missing trip id as an empty string.
					switchToShare(0, null, null, null);
				}
			});
		
		//我的帳號
		Button_myinfo.setText("\u8aaa\u660e");
		Button_myinfo.setOnClickListener(
			new Button.OnClickListener(){
				public void onClick(View v){ 
					switchToInfo();
				}
			});
	}
	
	private void getRecordList(){
		// A new handler and adapter are built on every resume, so the list always shows the
		// current query result rather than an updated copy.
		SQLiteHandler dbHandler = new SQLiteHandler(this);
		List<ListData> list = dbHandler.select_Index_event();

		adapter = new ListAdapter(this, list);
		ListView_trip.setAdapter(adapter);
		ListView_trip.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) {

				// Reads the row through the adapter currently attached, so the data matches the
				// list built in this same call.
				String trip_id = ((ListData)ListView_trip.getAdapter().getItem(position)).getTrip_id();
				String trip_name = ((ListData)ListView_trip.getAdapter().getItem(position)).getTrip_name();
				String start_time = ((ListData)ListView_trip.getAdapter().getItem(position)).getStart_time();

				switchToShare(1, trip_id, trip_name, start_time);
			}
		});

		// remembers the selected row so its background can be restored when the selection is lost
		ListView_trip.setOnItemSelectedListener(
			new ListView.OnItemSelectedListener() {
				// Remembers the last selected row so onNothingSelected can find it again.
				int position;
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
					v.setBackgroundResource(R.drawable.list_off);
					this.position = position;
		        } 
				public void onNothingSelected(AdapterView<?> adapter){
					// The row index is turned into a child index among the visible views, for
					// example row 12 with row 10 first visible gives child 2; if the row has
					// scrolled off, getChildAt returns null and the background is left as is.
					View item = adapter.getChildAt(position - adapter.getFirstVisiblePosition());
					if (item != null)
						item.setBackgroundResource(R.drawable.list_on);
				}
			}); 
	}

	private void switchToRecord() {
		try {
			Intent intent=new Intent();
			intent.setClass(this, RecordActivity.class);
			startActivity(intent);				
		} catch (ActivityNotFoundException e) {e.printStackTrace();}
	}
	
	/**
	 * Only trip_id is replaced with an empty string when null; a null name or start time is still
	 * put into the intent as an extra.
	 */
	private void switchToShare(int url_type, String trip_id, String trip_name, String start_time) {
		try {
			Intent intent=new Intent();
			intent.putExtra("url_type", url_type);
			intent.putExtra("trip_id", trip_id==null? "": trip_id);
			intent.putExtra("trip_name", trip_name);
			intent.putExtra("start_time", start_time);
			intent.setClass(this, ShareActivity.class);
			startActivity(intent);				
		} catch (ActivityNotFoundException e) {e.printStackTrace();}
	}
	
	private void switchToInfo() {
		try {
			Intent intent=new Intent();
			intent.setClass(this, InfoActivity.class);
			startActivity(intent);				
		} catch (ActivityNotFoundException e) {e.printStackTrace();}
	}
}
