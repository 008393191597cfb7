package app.game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

// Test helper: boots MicroEmulator's headless device and presses keys on a canvas.
final class Phone {
	static void boot(String... args) {
		Headless.main(args);
	}

	// A press, and time for the view's next update (one each 60 ms) to see it alone
	static void key(GameCanvas canvas, int code) throws InterruptedException {
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		Thread.sleep(150);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}
}
