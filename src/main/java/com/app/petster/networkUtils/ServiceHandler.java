package com.app.petster.networkUtils;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends a request whose parameters all travel in the URL (method 1 is GET, 2 is POST), or POSTs a
 * JSONObject.
 */
public class ServiceHandler {

	public final static int GET = 1;
	public final static int POST = 2;

	/** The URL and status of the last makeServiceCall, so getStatusCode need not send it again. */
	private String lastUrl;
	private int lastStatus;

	/** Returns {body, HTTP status as text}; {"", "0"} when the server can't be reached. */
	public String[] makeServiceCallArray(String url, int method, Object params) {
		try {
			return send(method == POST ? new HttpPost(escape(url)) : new HttpGet(escape(url)));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return new String[] { "", "0" };
	}

	/** POSTs json as the body; returns {body, HTTP status as text}, {"", "0"} when unreachable. */
	public String[] postJson(String url, JSONObject json) {
		try {
			return post(url, new StringEntity(json.toString()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[] { "", "0" };
	}

	/** POSTs the entity; returns {body, HTTP status as text}, {"", "0"} when unreachable. */
	public String[] post(String url, HttpEntity entity) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			return send(post);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String[] { "", "0" };
	}

	private static String[] send(HttpUriRequest request) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		String body = response.getEntity() == null ? "" : EntityUtils
				.toString(response.getEntity(), "UTF-8");
		return new String[] { body, String.valueOf(response.getStatusLine().getStatusCode()) };
	}

	public String makeServiceCall(String url, int method) {
		String[] reply = makeServiceCallArray(url, method, null);
		lastUrl = url;
		lastStatus = Integer.parseInt(reply[1]);
		return reply[0];
	}

	/** The status of the URL that makeServiceCall just fetched (a deletion is not sent twice). */
	public int getStatusCode(String url, int method, Object params) {
		return url.equals(lastUrl) ? lastStatus
				: Integer.parseInt(makeServiceCallArray(url, method, params)[1]);
	}

	/** Callers concatenate user text raw into the query; encode what a URL can't hold. */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c > ' ' && c < 127 && "\"#<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				try {
					for (byte b : String.valueOf(c).getBytes("UTF-8")) {
						sb.append(String.format("%%%02X", b & 0xff));
					}
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return sb.toString();
	}
}
