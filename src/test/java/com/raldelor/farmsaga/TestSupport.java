package com.raldelor.farmsaga;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.GuideServer;

/** Starts the server stand-in once per JVM and waits, idling the main looper, for what a job shows. */
public final class TestSupport {

	public static void startServer() {
		GuideServer.start();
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
