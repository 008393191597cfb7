package app.game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
		Thread.sleep(200);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	// Whether the view, drawn on black, puts the colour somewhere in the rectangle
	static boolean draws(GameView view, int color, int x, int y, int w, int h) {
		Image image = Image.createImage(176, 204);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 176, 204);
		view.draw(g);
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, x, y, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) == (color & 0xFFFFFF)) {
				return true;
			}
		}
		return false;
	}
}
