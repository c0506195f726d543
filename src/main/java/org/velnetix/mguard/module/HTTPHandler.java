/*
 * Sends form posts to the web service, either URL-encoded or multipart with an optional file, and
 * turns the reply body into a JSONObject. Both public senders build an HttpPost and hand it to
 * execute. execute makes a fresh client whose connection manager knows plain http and a TLS
 * factory for https. The TLS factory layers the platform's default TLS socket over the plain
 * connection and finishes the handshake before the request is written. isNetworkAvailable stands
 * apart and lets callers skip posting when there is no connection.
 */
package org.velnetix.mguard.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts to the web service and reads its JSON reply; a failed request or an unreadable reply
 * gives an empty JSONObject.
 */
public class HTTPHandler {

	public static boolean isNetworkAvailable(Context context) {
		// No active network gives a null NetworkInfo, which counts as unavailable. So does a
		// network that is present but not yet connected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static JSONObject getJSONByPOST(String url, List<NameValuePair> args) {
		HttpPost post = new HttpPost(url);
		// The args go out as an application/x-www-form-urlencoded body in UTF-8.
		post.setEntity(new UrlEncodedFormEntity(args, StandardCharsets.UTF_8));
		return execute(post);
	}

	public static JSONObject doUpload(String url, List<NameValuePair> args, String fileField, String filePath) {
		// BROWSER_COMPATIBLE writes only a Content-Disposition header for each part, with names in
		// UTF-8.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
		ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
		// A null value becomes an empty text part rather than being left out, so every arg name
		// reaches the server.
		for (NameValuePair arg : args)
			builder.addTextBody(arg.getName(), arg.getValue() == null ? "" : arg.getValue(), text);
		File file = new File(filePath);
		// The file part is added only when filePath names an existing regular file. Otherwise the
		// request still goes out with the text fields alone.
		if (file.isFile())
			builder.addBinaryBody(fileField, file);
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		return execute(post);
	}

	private static JSONObject execute(HttpPost post) {
		// A new registry, connection manager and client are made for every request, and the try
		// closes the client, so no connection is shared between calls.
		Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new TLSSocketFactory()).build();
		try (CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(schemes)).build();
				CloseableHttpResponse response = client.execute(post)) {
			// The whole body is read as UTF-8 and must be a JSON object. A JSON array or plain
			// text throws and falls to the empty-object result. The status code is never read, so
			// an error status whose body is a JSON object comes back like a success.
			return new JSONObject(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONObject();
		}
	}

	/**
	 * https over the phone's default TLS sockets, checking the server's certificate and name;
	 * httpclient's own SSL factory clashes with the phone's org.apache.http.conn.ssl classes.
	 */
	private static class TLSSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
		/**
		 * The parent connects a plain socket, and it is wrapped in TLS at once using the host name
		 * from the request. https is therefore negotiated before any request bytes are written.
		 */
		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress, InetSocketAddress localAddress,
				HttpContext context) throws IOException {
			return createLayeredSocket(super.connectSocket(connectTimeout, socket, host, remoteAddress, localAddress, context), host.getHostName(),
					remoteAddress.getPort(), context);
		}

		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			// autoClose is true, so closing the TLS socket also closes the plain socket under it.
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target, port, true);
			SSLParameters parameters = ssl.getSSLParameters();
			// With the HTTPS identification algorithm set, the handshake throws when the
			// certificate's names don't match target.
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(parameters);
			// The handshake runs here rather than on first write. A certificate failure therefore
			// surfaces as an IOException from connecting, which execute turns into an empty reply.
			ssl.startHandshake();
			return ssl;
		}
	}
}
