/*
 * Builds the POST form fields for each server call and hands them to HTTPHandler, which returns
 * the parsed JSON reply. Numeric arguments are turned into strings by concatenating them with "",
 * so a lat of 25.5 is sent as "25.5". httpData and httpPic go through doUpload because they carry
 * an image, while httpList and httpShare use a plain POST. The URL is always Config.SERVERDOMAIN
 * plus the endpoint name.
 */
package org.velnetix.mguard.module;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HTTPTransport {

	/**
	 * Requests a page of the list. first and max are sent as given, with no range check, for
	 * example first=0 and max=Config.QUERYMAX.
	 */
	public static JSONObject httpList(int first, int max, String email, String pwd, String token, String imei, int status){
		List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
		postArgs.add(new BasicNameValuePair("first", ""+first));
		postArgs.add(new BasicNameValuePair("max", ""+max));
		postArgs.add(new BasicNameValuePair("email", email));
		postArgs.add(new BasicNameValuePair("pwd", pwd));
		postArgs.add(new BasicNameValuePair("token", token));
		postArgs.add(new BasicNameValuePair("imei", imei));
		postArgs.add(new BasicNameValuePair("status", ""+status));
		
		return HTTPHandler.getJSONByPOST(Config.SERVERDOMAIN+Config.LIST, postArgs);
	}
	
	/**
	 * img is not added as a form field here; it is passed to doUpload separately under the part
	 * name "img", alongside the ten text fields.
	 */
	public static JSONObject httpData(String trip_id, String trip_name, String token, String imei, double lat, double lng, String img, int phase, String rec_data, String start_time, String end_time){
		List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
		postArgs.add(new BasicNameValuePair("trip_id", trip_id)); 
		postArgs.add(new BasicNameValuePair("trip_name", trip_name)); 
		postArgs.add(new BasicNameValuePair("token", token)); 
		postArgs.add(new BasicNameValuePair("imei", imei));  
		postArgs.add(new BasicNameValuePair("lat", ""+lat)); 
		postArgs.add(new BasicNameValuePair("lng", ""+lng)); 
		postArgs.add(new BasicNameValuePair("phase", ""+phase)); 
		postArgs.add(new BasicNameValuePair("rec_data", rec_data)); 
		postArgs.add(new BasicNameValuePair("start_time", start_time)); 
		postArgs.add(new BasicNameValuePair("end_time", end_time)); 		
		
		// The form fields and the image go to the DATA endpoint in a single upload request.
		return HTTPHandler.doUpload(Config.SERVERDOMAIN+Config.DATA, postArgs, "img", img);
	}
	
	/**
	 * url_type and the coordinates are sent unchanged, and the server's JSON reply is returned as
	 * is.
	 */
	public static JSONObject httpShare(String token, String nick, double lat, double lng, String trip_id, int url_type){
		List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
		postArgs.add(new BasicNameValuePair("token", token)); 
		postArgs.add(new BasicNameValuePair("nick", nick)); 
		postArgs.add(new BasicNameValuePair("lat", ""+lat)); 
		postArgs.add(new BasicNameValuePair("lng", ""+lng)); 
		postArgs.add(new BasicNameValuePair("trip_id", trip_id)); 
		postArgs.add(new BasicNameValuePair("url_type", ""+url_type)); 
		
		return HTTPHandler.getJSONByPOST(Config.SERVERDOMAIN+Config.SHARE, postArgs);
	}
	
	public static JSONObject httpPic(String token, String trip_id, String img){
		List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
		postArgs.add(new BasicNameValuePair("token", token)); 
		postArgs.add(new BasicNameValuePair("trip_id", trip_id)); 
		postArgs.add(new BasicNameValuePair("img", img)); 
		
		// The same img string goes both into the form list above and into doUpload's file
		// argument, each under the name "img".
		return HTTPHandler.doUpload(Config.SERVERDOMAIN+Config.PIC, postArgs, "img", img);
	}
	
	
	
}
