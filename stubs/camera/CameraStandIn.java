/*
 * Stand-in for the Wi-Fi action camera, a device that is not rebuilt here. It answers on loopback
 * what the app's MyHttpClient sends: HTTP on port 80 for /cgi-bin/Config.cgi (get and set) and the
 * live MJPEG stream at /cgi-bin/liveMJPEG, and TCP on port 7008, where it answers a line with OK
 * as a remote controller does. Its answers come from the values it holds.
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class CameraStandIn {
	public static final int HTTP_PORT = 80;
	public static final int TCP_PORT = 7008;
	/** Frame size of the live stream. */
	public static final int FRAME_WIDTH = 320;
	public static final int FRAME_HEIGHT = 180;
	private static final String RECORD = "Camera.Preview.MJPEG.status.record";
	private static final String[] RESOLUTIONS = { "1080P30", "720P30" };

	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();
	private HttpServer http;
	private ExecutorService executor;
	private ServerSocket tcp;
	private volatile boolean running;
	private volatile int streams;
	private volatile int frames;

	public CameraStandIn() {
		values.put("Camera.Menu.DefaultValue.AWB", "0");
		values.put("Camera.Menu.DefaultValue.EV", "6");
		values.put("Camera.Menu.DefaultValue.FWversion", "FW1.02");
		values.put("Camera.Menu.DefaultValue.Flicker", "0");
		values.put("Camera.Menu.DefaultValue.MTD", "0");
		values.put("Camera.Menu.DefaultValue.VideoRes", "0");
		values.put("Camera.Menu.DefaultValue.AutoRec", "1");
		values.put(RECORD, "Standby");
		values.put("Camera.Menu.CurrentValue.SDSpacePercent", "62");
		values.put("Camera.Menu.CurrentValue.BatteryLife", "80");
		values.put("Camera.Menu.CurrentValue.Gsensor", "1");
		values.put("Camera.Menu.CurrentValue.Audio", "5");
		values.put("Audio.Input.Volume.Default", "5");
		values.put("Audio.Input.Volume.Max", "10");
		values.put("Audio.Input.Volume.Min", "0");
		values.put("Net.WIFI_AP.SSID", "CAM-0001");
		values.put("Net.WIFI_AP.CryptoKey", "12345678");
		values.put("Net.WIFI_AP.EncType", "WPA2");
	}

	/** Starts a camera with its default values. */
	public static CameraStandIn start() throws IOException {
		CameraStandIn camera = new CameraStandIn();
		camera.listen();
		return camera;
	}

	/** Starts answering, with the values held now. */
	public void listen() throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/cgi-bin/Config.cgi", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply = config(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		http.createContext("/cgi-bin/liveMJPEG", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				stream(exchange);
			}
		});
		tcp = new ServerSocket(TCP_PORT, 5, loopback);
		running = true;
		http.start();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				answerLines();
			}
		});
	}

	/** Stops answering: open streams end and new connections are refused. */
	public void stop() {
		running = false;
		http.stop(0);
		executor.shutdownNow();
		try {
			tcp.close();
		} catch (IOException e) {
			// already closed
		}
		try {
			// The port is let go only once the thread that waits on it has left.
			executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized String get(String key) {
		return values.get(key);
	}

	/** Sets a value; null removes it. */
	public synchronized void put(String key, String value) {
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	/** Each request as "action property[=value]", oldest first. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** How many live streams were opened. */
	public int streams() {
		return streams;
	}

	/** How many frames were sent. */
	public int frames() {
		return frames;
	}

	private synchronized String config(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String action = params.get("action");
		String property = params.get("property");
		if ("get".equals(action) && property != null) {
			requests.add("get " + property);
			StringBuilder lines = new StringBuilder();
			for (String asked : property.split("&property=")) {
				for (Map.Entry<String, String> value : values.entrySet()) {
					if (value.getKey().startsWith(asked))
						lines.append(value.getKey()).append('=').append(value.getValue()).append('\n');
				}
			}
			// A camera that has none of the asked properties refuses the request.
			return (lines.length() == 0) ? "709\nERROR\n" : "0\nOK\n" + lines;
		}
		if ("set".equals(action) && property != null && params.containsKey("value")) {
			String value = params.get("value");
			requests.add("set " + property + "=" + value);
			return set(property, value) ? "0\nOK\n" : "709\nERROR\n";
		}
		requests.add(action + " " + property);
		return "709\nERROR\n";
	}

	/** Takes a setting with its effect; false when the camera refuses it. */
	private boolean set(String property, String value) {
		if (property.equals("Video")) {
			if (value.equals("record"))
				values.put(RECORD, values.get(RECORD).equals("Standby") ? "Recording" : "Standby");
			return value.equals("record") || value.equals("capture");
		} else if (property.equals("Videores")) {
			for (int i = 0; i < RESOLUTIONS.length; i++) {
				if (RESOLUTIONS[i].equals(value)) {
					values.put("Camera.Menu.DefaultValue.VideoRes", String.valueOf(i));
					return true;
				}
			}
			return false;
		} else if (property.equals("Audio.Input.Volume.Value")) {
			values.put("Camera.Menu.CurrentValue.Audio", value);
		} else if (property.equals("AutoRec")) {
			values.put("Camera.Menu.DefaultValue.AutoRec", value);
		} else if (property.equals("FORMATSD")) {
			values.put("Camera.Menu.CurrentValue.SDSpacePercent", "100");
		} else if (!property.equals("Net")) {
			values.put(property, value);
		}
		return true;
	}

	/** Sends JPEG frames as a multipart reply until the client goes or the camera stops. */
	private void stream(HttpExchange exchange) throws IOException {
		streams++;
		exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=frame");
		exchange.sendResponseHeaders(200, 0);
		OutputStream out = exchange.getResponseBody();
		try {
			for (int n = 0; running; n++) {
				byte[] jpeg = frame(n);
				out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				frames++;
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// the client went, or the camera stopped
		} finally {
			exchange.close();
		}
	}

	/** Frame n: a plain picture whose colour changes with n. */
	private static byte[] frame(int n) throws IOException {
		BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((n % 50) / 50f, 0.6f, 0.8f));
		g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/** Port 7008: each connection's first line is answered with OK. */
	private void answerLines() {
		while (running) {
			try (Socket socket = tcp.accept()) {
				String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
				if (line != null)
					socket.getOutputStream().write("OK\n".getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// the listener was closed, or the client went
			}
		}
	}

	/** Runs the camera until the process is stopped. */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		start();
		System.out.println("Camera stand-in on 127.0.0.1: HTTP " + HTTP_PORT + ", TCP " + TCP_PORT);
		Thread.sleep(Long.MAX_VALUE);
	}
}
