/*
 * Gives each Robolectric test a running CameraStandIn and a phone joined to its Wi-Fi, and records
 * every screen opened through launch so the teardown can close them before stopping the camera.
 * Screens move the way the system moves them: next pops a started intent and launch opens it, with
 * the screen's AsyncTasks held back until the screen is laid out. waitFor drives the paused main
 * looper while real threads talk to the camera.
 */
package com.briteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import camera.CameraStandIn;

/** Starts the camera stand-in and joins the phone's Wi-Fi to it (gateway 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
	protected CameraStandIn camera;
	private List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	protected Context app;

	@Before
	public void joinCamera() throws Exception {
		// Clears the shared static so that a test never starts with MyData left over from the
		// previous one.
		KeyEventActivity.my = null;
		app = RuntimeEnvironment.getApplication();
		camera = CameraStandIn.start();
		AppHost.joinCameraWifi(app);
	}

	@After
	public void stopCamera() {
		closeScreens();
		camera.stop();
	}

	/** Closes the screens that are still open, newest first, as the system does. */
	protected void closeScreens() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			// Skips screens that a test has already destroyed, so each screen goes through destroy
			// only once.
			if (!screens.get(i).get().isDestroyed())
				screens.get(i).pause().stop().destroy();
		}
	}

	/**
	 * Opens screen as the system does, and closes it after the test. As on a phone, the camera's
	 * replies come after the screen's first layout: its requests wait until it is up.
	 */
	protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
		final List<Runnable> requests = new ArrayList<Runnable>();
		// While setup runs, every AsyncTask the screen starts is queued here instead of running.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable request) {
				requests.add(request);
			}
		});
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// null puts back the normal executor; the queued requests then run in start order on the
		// serial executor, so two tasks started in onCreate run one after the other once the
		// screen is resumed.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable request : requests)
			AsyncTask.SERIAL_EXECUTOR.execute(request);
		screens.add(controller);
		return controller.get();
	}

	/** Runs the main thread's work until condition holds. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Each round advances the paused main looper by 20 ms of clock time, then sleeps 20 ms
			// of real time so background threads and the camera can answer; after 15 s the test
			// fails.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits until the camera holds value under key. */
	protected void waitForCamera(final String key, final String value) throws Exception {
		waitFor(key + "=" + value, new Callable<Boolean>() {
			public Boolean call() {
				// value goes first, so a null from camera.get counts as not yet rather than
				// throwing.
				return value.equals(camera.get(key));
			}
		});
	}

	/** Opens the screen that activity started, as the system does. */
	protected <T extends Activity> T next(Activity activity, Class<T> screen) {
		// Popping the intent consumes it, so a second call for the same start finds nothing.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return launch(screen, intent);
	}

	/** The app's start: the launcher opens the client, then the preview screen once connected. */
	protected A2_PreviewAndRecordModeActivity startApp() throws Exception {
		final A1_LoginActivity login = launch(A1_LoginActivity.class, null);
		waitFor("the preview screen to open", new Callable<Boolean>() {
			public Boolean call() {
				// The login screen finishing itself is the cue that the preview's intent has been
				// started.
				return login.isFinishing();
			}
		});
		A2_PreviewAndRecordModeActivity preview = next(login, A2_PreviewAndRecordModeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return preview;
	}

	/** The camera settings, reached as the user does: preview, its mode button, then the camera button. */
	protected A4_2_CameraSettingActivity openSettings() throws Exception {
		A2_PreviewAndRecordModeActivity preview = startApp();
		click((View) field(preview, "iv_cameraMode"));
		A4_SettingModeActivity menu = next(preview, A4_SettingModeActivity.class);
		// The camera button is taken to be the third child (index 2) of mainlayout.
		click(((ViewGroup) menu.findViewById(R.id.mainlayout)).getChildAt(2));
		return next(menu, A4_2_CameraSettingActivity.class);
	}

	/** Clicks view and runs the main thread's work that follows. */
	protected static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		// Looks only at the owner's own class, not its superclasses; setAccessible lets private
		// fields be read.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
