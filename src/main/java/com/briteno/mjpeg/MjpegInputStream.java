/*
 * Turns the camera's multipart MJPEG reply into Bitmaps, one per call. readMjpegFrame scans the
 * part headers line by line with readLine and keeps the last Content-Length. It then reads exactly
 * that many bytes and decodes them. close disconnects, which is how the player stops a blocked
 * read.
 */
package com.briteno.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The camera's live MJPEG stream: a multipart reply whose parts are JPEG frames, each with its
 * Content-Length. read(url) only keeps the address; the first readMjpegFrame() connects, on the
 * thread that plays the stream, since a phone forbids network I/O on its main thread.
 */
public class MjpegInputStream extends FilterInputStream {
	/** A stream that gives no data for this long has stopped, in milliseconds. */
	private static final int TIMEOUT = 5000;
	private static final String CONTENT_LENGTH = "content-length:";

	private String url;
	private HttpURLConnection connection;

	private MjpegInputStream(String url) {
		// There is no stream yet; in stays null until the first readMjpegFrame, which is how that
		// call knows to connect.
		super(null);
		this.url = url;
	}

	public static MjpegInputStream read(String url) {
		return new MjpegInputStream(url);
	}

	/** The next frame: the part's headers are read up to the empty line, then Content-Length bytes. */
	public Bitmap readMjpegFrame() throws IOException {
		if (in == null) {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			in = new BufferedInputStream(connection.getInputStream());
		}
		int length = -1;
		String line;
		// Boundary and other header lines are skipped. An empty line ends the headers only once a
		// Content-Length has been seen, so the blank line between a frame and the next boundary
		// does not. Example: --frame, Content-Type: image/jpeg, Content-Length: 4000, an empty
		// line, then 4000 bytes.
		while ((line = readLine()) != null) {
			if (line.toLowerCase(Locale.US).startsWith(CONTENT_LENGTH))
				length = Integer.parseInt(line.substring(CONTENT_LENGTH.length()).trim());
			else if (line.isEmpty() && length >= 0)
				break;
		}
		if (line == null)
			throw new EOFException("the stream ended");
		byte[] frame = new byte[length];
		new DataInputStream(in).readFully(frame);
		// decodeByteArray returns null for bytes it cannot decode, and the player then shows its
		// refresh image for that frame.
		return BitmapFactory.decodeByteArray(frame, 0, length);
	}

	private String readLine() throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		// Reads one byte at a time, so no bytes of the following JPEG are consumed. Carriage
		// returns are dropped, so CRLF and LF endings give the same line.
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				line.append((char) c);
		}
		// A last line without a newline is still returned; null means only that the stream ended
		// with nothing read.
		return (c == -1 && line.length() == 0) ? null : line.toString();
	}

	/** Drops the connection, which also ends a read that waits on it. */
	@Override
	public void close() {
		if (connection != null)
			connection.disconnect();
	}
}
