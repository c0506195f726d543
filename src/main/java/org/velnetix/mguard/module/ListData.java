/*
 * One trip record: id, name, start and stop times and an image value, all strings. It can be built
 * from separate values, from a JSON object or from a Parcel. Every setter writes both the field
 * and the map under the same key. Parcelling uses only the map, and reading back rebuilds the
 * fields from it.
 */
package org.velnetix.mguard.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ListData implements Parcelable {
	/**
	 * Mirror of the fields keyed by name. Only keys that went through a setter are present, so a
	 * default-constructed object writes a count of 0.
	 */
	private HashMap<String,Object> map = new HashMap<String, Object>();
	private String trip_id;
	private String trip_name;
	private String start_time;
	private String stop_time;
	private String img;
	
	// create from
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		// Lets the object travel in Intents and Bundles; createFromParcel routes to the Parcel
		// constructor.
		@Override
		public ListData createFromParcel(Parcel in) {
			return new ListData(in);
		}

		@Override
		public ListData[] newArray(int size) {
			return new ListData[size];
		}
	};
	
	public ListData(){
		
	}
	
	public ListData(Parcel in){
		map = new HashMap<String, Object>();
		readFromParcel(in);
	}
	
	public ListData(String trip_id, String trip_name, String start_time, String stop_time, String img){
		this.setTrip_id(trip_id);
		this.setTrip_name(trip_name);
		this.setStart_time(start_time);
		this.setStop_time(stop_time);
		this.setImg(img);
	}
	/**
	 * Any missing key throws a JSONException, which is caught and printed. If "stop_time" is
	 * absent, for example, trip_id, trip_name and start_time are set, while stop_time and img stay
	 * null.
	 */
	public ListData(JSONObject json){
		try {
			this.setTrip_id(json.getString("trip_id"));
			this.setTrip_name(json.getString("trip_name"));
			this.setStart_time(json.getString("start_time"));
			this.setStop_time(json.getString("stop_time"));
			this.setImg(json.getString("img"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// getters and setters
	public String getTrip_id() {
		return trip_id;
	}
	public void setTrip_id(String trip_id) {
		this.trip_id = trip_id;
		map.put("trip_id", trip_id);
	}
	public String getTrip_name() {
		return trip_name;
	}
	public void setTrip_name(String trip_name) {
		this.trip_name = trip_name;
		map.put("trip_name", trip_name);
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
		map.put("start_time", start_time);
	}	
	public String getStop_time() {
		return stop_time;
	}
	public void setStop_time(String stop_time) {
		this.stop_time = stop_time;
		map.put("stop_time", stop_time);
	}	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
		map.put("img", img);
	}



	@Override
	public int describeContents() {		
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count is written first, then key and value pairs in HashMap iteration order. The
		// reader does not depend on that order, because it rebuilds the map by key.
		dest.writeInt(map.size());
		for(Object key : map.keySet()){
			dest.writeString(key.toString());
			dest.writeValue(map.get(key));
		}		
	}
	
	public void readFromParcel(Parcel in){
		int size = in.readInt();
		for(int i = 0;i < size;i++){
			// Entries are appended onto the existing map, so calling this on an already populated
			// object replaces values only for keys that appear in the parcel.
			map.put(in.readString(), in.readValue(ClassLoader.getSystemClassLoader()));
		}
		// A key absent from the parcel leaves its field null.
		trip_id = (String) map.get("trip_id");
		trip_name = (String) map.get("trip_name");
		start_time = (String) map.get("start_time");
		stop_time = (String) map.get("stop_time");
		img = (String) map.get("img");
	}
	
}
