/*
 * doInBackground opens the URL with my.timeout for both connect and read, reads the whole reply as
 * text, and records whether a failure was a timeout. onPostExecute, on the main thread, uses that
 * flag to choose which client call to make.
 */
package com.briteno.tool;

import android.os.AsyncTask;

import com.briteno.MyData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends one request to the camera and hands its reply to my.client.parse_read(mode, reply) on the
 * main thread. The reply's lines are joined with single spaces, one token a line. A request that
 * gets no answer ends in my.client.timeout(): timeout() when the camera stopped answering,
 * timeout(true) when it could not be reached.
 */
public class AsyncSendRequestTask extends AsyncTask<Void, Void, String> {
	private MyData my;
	private int mode;
	private String url;
	private boolean timedOut = false;

	public AsyncSendRequestTask(MyData my, int mode, String url) {
		this.my = my;
		this.mode = mode;
		this.url = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(my.timeout);
			connection.setReadTimeout(my.timeout);
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder reply = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				// Example: a reply of OK and value=1 on two lines becomes "OK value=1". An empty
				// body gives an empty string, which still goes to parse_read.
				if (reply.length() > 0)
					reply.append(' ');
				reply.append(line);
			}
			return reply.toString();
		} catch (SocketTimeoutException e) {
			timedOut = true;
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			// The connection is dropped on every path.
			if (connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String reply) {
		if (reply != null)
			my.client.parse_read(mode, reply);
		else if (timedOut)
			my.client.timeout();
		else
			my.client.timeout(true);
	}
}
