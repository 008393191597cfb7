package z.playw.alexa;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.game.GameCanvas;

// The start: shows the game canvas and runs its thread.
public final class GameMIDlet extends MIDlet {
	public static boolean soundOn = false;
	// The name the player entered
	public static StringBuffer playerName = new StringBuffer();

	private GameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
