package com.raldelor.farmsaga;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.raldelor.farmsaga.activity.GameInfosListActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.GuideServer;

/** Starts the server stand-in once per JVM and waits, idling the main looper, for what a job shows. */
public final class TestSupport {

	public static void startServer() {
		GuideServer.start();
	}

	/** The launcher screen, started against the server stand-in. */
	public static GameInfosListActivity launcher() {
		startServer();
		return Robolectric.buildActivity(GameInfosListActivity.class).setup().get();
	}

	/** Starts the screen that the given one asked for, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		try {
			Class<T> c = (Class<T>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(c, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Interrupts what the app's threads still sleep on (the update check waits 10 s), so that none posts into the next test. */
	public static void stopAppThreads() {
		Thread.getAllStackTraces().forEach((t, frames) -> {
			for (StackTraceElement f : frames) {
				if (t != Thread.currentThread() && f.getClassName().startsWith("com.raldelor.farmsaga.activity")) {
					t.interrupt();
					return;
				}
			}
		});
	}

	public static void waitFor(BooleanSupplier shown) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shown.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
