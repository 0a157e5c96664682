/*
 * Draws a live MJPEG feed on a SurfaceView. setSource starts a PlaybackThread that first shows the
 * refresh bitmap, then reads frames in a loop and calls drawFrame. destRect sizes each frame into
 * the box set by setDisplayInit. setRotation also calls destRect, on the caller's thread, which is
 * why destRect is synchronized. The surface callbacks only switch drawing on and off.
 */
package com.briteno.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays an MjpegInputStream: a thread reads its frames and draws each one, when the surface gives
 * a canvas, over the background bitmap, fitted in the display box and rotated. Until the first
 * frame the refresh bitmap shows.
 */
public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

	public interface TimeoutInterface {
		void timeout();
	}

	/** Display mode that fits the whole frame in the display box, keeping its proportions. */
	public static final int SIZE_BEST_FIT = 4;

	/**
	 * Where the picture starts in the display box: its distance from the box's top, or from its
	 * side when the picture is turned (90 or 270 degrees). Negative until the first frame.
	 */
	public int top = -1;

	private int dispX, dispY, dispWidth, dispHeight;
	private int displayMode;
	private int degrees = 0;
	/**
	 * Size of the last frame, kept so setRotation can place it again; zero before the first frame.
	 */
	private int frameWidth, frameHeight;
	private Bitmap refreshBitmap;
	private int refreshY;
	private Bitmap backgroundBitmap;
	private TimeoutInterface timeoutInterface;
	private boolean surfaceDone = false;
	private PlaybackThread thread;

	public MjpegView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setDisplayInit(int x, int y, int width, int height) {
		dispX = x;
		dispY = y;
		dispWidth = width;
		dispHeight = height;
	}

	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	/** bitmap shows at y, centred, until the first frame. */
	public void setRefreshBitmap(Bitmap bitmap, int y) {
		refreshBitmap = bitmap;
		refreshY = y;
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		backgroundBitmap = bitmap;
	}

	public void setTimeoutInterface(TimeoutInterface timeoutInterface) {
		this.timeoutInterface = timeoutInterface;
	}

	/** Turns the picture by degrees (0, 90 or 270) and places it again. */
	public void setRotation(int degrees) {
		this.degrees = degrees;
		// Before any frame there is nothing to place; the next frame picks up the new angle.
		if (frameWidth > 0)
			destRect(frameWidth, frameHeight);
	}

	/** Plays source in place of the stream that played before. */
	public void setSource(MjpegInputStream source) {
		// Stopping first keeps a single thread drawing to the surface.
		stopPlayback();
		thread = new PlaybackThread(source);
		thread.start();
	}

	/** Ends the thread and the stream; a stopped stream calls no timeout. */
	public void stopPlayback() {
		if (thread != null) {
			// running is cleared before the stream closes, so the IOException that the close
			// causes in the thread is not reported.
			thread.running = false;
			thread.in.close();
			thread = null;
		}
	}

	private boolean turned() {
		return degrees == 90 || degrees == 270;
	}

	/** Where a frame of width x height shows, as seen after the rotation; sets top. */
	private synchronized Rect destRect(int width, int height) {
		frameWidth = width;
		frameHeight = height;
		int w = turned() ? height : width;
		int h = turned() ? width : height;
		if (displayMode == SIZE_BEST_FIT) {
			// The smaller scale keeps the whole frame inside the box. Example: box 1080x720 and
			// frame 640x480 at 0 degrees give scale min(1.6875, 1.5) = 1.5, so 960x720 at x = 60,
			// y = 0, top 0. At 90 degrees the frame counts as 480x640: scale 1.125 gives 540x720
			// at x = 270, so top is 270.
			float scale = Math.min((float) dispWidth / w, (float) dispHeight / h);
			w = (int) (w * scale);
			h = (int) (h * scale);
		} else {
			// Any other mode stretches the frame over the whole box.
			w = dispWidth;
			h = dispHeight;
		}
		int x = dispX + (dispWidth - w) / 2;
		int y = dispY + (dispHeight - h) / 2;
		top = turned() ? x - dispX : y - dispY;
		return new Rect(x, y, x + w, y + h);
	}

	/** Draws frame, or the refresh bitmap when frame is null. */
	private void drawFrame(Bitmap frame) {
		// The rectangle is computed even without a surface, so top and the frame size stay
		// current.
		Rect rect = (frame == null) ? null : destRect(frame.getWidth(), frame.getHeight());
		if (!surfaceDone)
			return;
		SurfaceHolder holder = getHolder();
		// lockCanvas returns null when no canvas can be had, for example while the surface is
		// being torn down; the frame is then skipped.
		Canvas canvas = holder.lockCanvas();
		if (canvas == null)
			return;
		try {
			if (backgroundBitmap != null)
				canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
			else
				canvas.drawColor(Color.BLACK);
			if (frame == null) {
				if (refreshBitmap != null)
					canvas.drawBitmap(refreshBitmap, (getWidth() - refreshBitmap.getWidth()) / 2, refreshY, null);
			} else {
				int cx = rect.centerX(), cy = rect.centerY();
				// The frame is drawn upright in a box of its own proportions, then turned into rect.
				int halfW = (turned() ? rect.height() : rect.width()) / 2;
				int halfH = (turned() ? rect.width() : rect.height()) / 2;
				canvas.save();
				canvas.rotate(degrees, cx, cy);
				canvas.drawBitmap(frame, null, new Rect(cx - halfW, cy - halfH, cx + halfW, cy + halfH), null);
				canvas.restore();
			}
		} finally {
			// Posting in finally unlocks the canvas even when drawing throws.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDone = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDone = false;
	}

	private class PlaybackThread extends Thread {
		private MjpegInputStream in;
		/**
		 * It is volatile because stopPlayback clears it from another thread.
		 */
		private volatile boolean running = true;

		PlaybackThread(MjpegInputStream in) {
			this.in = in;
		}

		@Override
		public void run() {
			try {
				drawFrame(null);
				while (running) {
					Bitmap frame = in.readMjpegFrame();
					// A frame read after a stop is dropped, not drawn.
					if (running)
						drawFrame(frame);
				}
			} catch (IOException e) {
				// The stream stopped giving frames.
				if (running && timeoutInterface != null)
					timeoutInterface.timeout();
			} finally {
				// Closes the stream however the loop ends.
				in.close();
			}
		}
	}
}
