/*
 * Small working replacement of mguard's web service (the real one can't be had), written from the
 * app's calls: accounts (serv_reg_list), trips (serv_data), share links (serv_map), trip photos
 * (serv_pic) and the ad page (ad.jsp). It keeps everything in memory and serves on loopback; point
 * Config.SERVERDOMAIN at url(). Run alone: java ... org.velnetix.mguard.server.WebServiceStub PORT
 */
package org.velnetix.mguard.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebServiceStub extends NanoHTTPD {
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Trip> trips = new HashMap<String, Trip>();
	private final File picDir;
	private int lastTripId = 1000;

	private static class Trip {
		String name;
		String img;
		JSONArray points = new JSONArray();

		void addPoint(String lat, String lng, String time) throws JSONException {
			points.put(new JSONObject().put("lat", lat).put("lng", lng).put("reg_time", time));
		}
	}

	public WebServiceStub(int port) throws IOException {
		super("127.0.0.1", port);
		picDir = Files.createTempDirectory("mguard-pic").toFile();
	}

	/** The address to put in Config.SERVERDOMAIN once started. */
	public String url() {
		return "http://127.0.0.1:" + getListeningPort() + "/mguard/";
	}

	@Override
	public synchronized Response serve(IHTTPSession session) {
		Map<String, String> files = new HashMap<String, String>();
		try {
			if (Method.POST.equals(session.getMethod()))
				session.parseBody(files);
			Map<String, String> p = session.getParms();
			String page = session.getUri().substring(session.getUri().lastIndexOf('/') + 1);
			JSONObject reply;
			if (page.equals("ad.jsp"))
				return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "<html><body><p>mguard</p></body></html>");
			else if (page.equals("serv_reg_list"))
				reply = account(p);
			else if (page.equals("serv_data"))
				reply = data(p);
			else if (page.equals("serv_map"))
				reply = map(p);
			else if (page.equals("serv_pic"))
				reply = pic(p, files.get("img"));
			else
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
			return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", reply.toString());
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
		}
	}

	private JSONObject account(Map<String, String> p) throws JSONException {
		String email = p.get("email"), pwd = p.get("pwd");
		if ("0".equals(p.get("status"))) {
			if (passwords.containsKey(email))
				return fail("此帳號已被註冊");
			passwords.put(email, pwd);
		} else if (pwd == null || !pwd.equals(passwords.get(email)))
			return fail("帳號或密碼錯誤");
		String token = UUID.randomUUID().toString();
		tokens.put(token, email);
		return new JSONObject().put("success", 1).put("token", token);
	}

	private JSONObject data(Map<String, String> p) throws JSONException {
		if (!tokens.containsKey(p.get("token")))
			return fail("請先登入");
		String phase = p.get("phase"), time = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
		if (phase.equals("1") || phase.equals("4")) {
			Trip trip = new Trip();
			trip.name = p.get("trip_name");
			if (phase.equals("1"))
				trip.addPoint(p.get("lat"), p.get("lng"), time);
			else {
				JSONArray rec_data = new JSONArray(p.get("rec_data"));
				for (int i = 0; i < rec_data.length(); i++) {
					JSONObject point = rec_data.getJSONObject(i);
					trip.addPoint(point.getString("lat"), point.getString("lng"), point.getString("reg_time"));
				}
			}
			String trip_id = "" + (++lastTripId);
			trips.put(trip_id, trip);
			return new JSONObject().put("success", 1).put("trip_id", trip_id);
		}
		Trip trip = trips.get(p.get("trip_id"));
		if (trip == null)
			return fail("查無此旅程");
		trip.addPoint(p.get("lat"), p.get("lng"), time);
		if (phase.equals("3"))
			trip.name = p.get("trip_name");
		return new JSONObject().put("success", 1);
	}

	private JSONObject map(Map<String, String> p) throws JSONException {
		if ("0".equals(p.get("url_type")))
			return new JSONObject().put("success", 1).put("static_url", url() + "map/static?lat=" + p.get("lat") + "&lng=" + p.get("lng"));
		if (!trips.containsKey(p.get("trip_id")))
			return fail("查無此旅程");
		return new JSONObject().put("success", 1).put("path_url", url() + "map/path?trip_id=" + p.get("trip_id"));
	}

	private JSONObject pic(Map<String, String> p, String upload) throws JSONException, IOException {
		Trip trip = trips.get(p.get("trip_id"));
		if (!tokens.containsKey(p.get("token")) || trip == null || upload == null)
			return fail("圖片上傳失敗");
		File kept = new File(picDir, p.get("trip_id") + ".jpg");
		Files.copy(new File(upload).toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
		trip.img = kept.getPath();
		return new JSONObject().put("success", 1);
	}

	private static JSONObject fail(String errmsg) throws JSONException {
		return new JSONObject().put("success", 0).put("errmsg", errmsg);
	}

	public static void main(String[] args) throws IOException {
		WebServiceStub server = new WebServiceStub(Integer.parseInt(args[0]));
		server.start(SOCKET_READ_TIMEOUT, false);
		System.out.println("serving " + server.url());
	}
}
