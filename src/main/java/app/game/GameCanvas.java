package app.game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.alexa.GameMIDlet;

// The screen the views draw on. Its thread runs the game's screens one after another.
public final class GameCanvas extends Canvas implements Runnable {
	public static TextLayout font = new TextLayout();
	public static String[] labels;
	public static Record[] records = new Record[0];
	// Rank of the player's record, 0 if none
	public static int selectedRecord;
	public static Image image;
	public static String menuSound = "/menu.mid";

	public static StringBuffer nameBuffer = new StringBuffer();
	public static boolean nameEntryActive;

	/**
	 * Key slots: 0 UP, 1 DOWN, 2 LEFT, 3 RIGHT, 4 FIRE, 5 left soft key, 6 right soft key, 7-16
	 * keys 0-9, 17 *, 18 #, 19 clear. keys holds the presses handed over by the last tick.
	 */
	public static int[] keys = new int[20];
	public static boolean[] keyHeld = new boolean[20];
	private static int[] presses = new int[20];

	public static long startMillis, accumulator;
	public static boolean needsRepaint;

	public GameView view;
	private GameMIDlet midlet;

	public GameCanvas(GameMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	protected void paint(Graphics g) {
		GameView v = view;
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (v != null) {
			v.draw(g);
		}
	}

	private int slot(int keyCode) {
		if (keyCode >= '0' && keyCode <= '9') {
			return 7 + keyCode - '0';
		}
		switch (keyCode) {
		case '*':
			return 17;
		case '#':
			return 18;
		case -6:
			return 5;
		case -7:
			return 6;
		case -8:
			return 19;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 0;
		case DOWN:
			return 1;
		case LEFT:
			return 2;
		case RIGHT:
			return 3;
		case FIRE:
			return 4;
		}
		return -1;
	}

	// While the name is entered, a key with a positive code is a typed character.
	protected void keyPressed(int keyCode) {
		if (nameEntryActive && keyCode > 0) {
			nameBuffer.append(CharTable.charAt(keyCode));
			return;
		}
		int i = slot(keyCode);
		if (i >= 0) {
			synchronized (presses) {
				presses[i]++;
				keyHeld[i] = true;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int i = slot(keyCode);
		if (i >= 0) {
			keyHeld[i] = false;
		}
	}

	// Hands over the presses counted since the last tick.
	public final static void tick() {
		synchronized (presses) {
			for (int i = 0; i < keys.length; i++) {
				keys[i] = presses[i];
				presses[i] = 0;
			}
		}
	}

	// Milliseconds since startMillis, which moves on
	public final static long frameTime() {
		long now = System.currentTimeMillis(), time = now - startMillis;
		startMillis = now;
		return time;
	}

	// Soft-key hints: the 1 bit confirm, the 4 bit back, the 8 bit delete.
	public final static void drawSoftKeys(Graphics g, int softKeys) {
		int y = 204 - (font.height + 3);
		g.setClip(0, 0, 176, 204);
		if ((softKeys & 1) != 0) {
			font.drawString(g, labels[32], 2, y, Graphics.LEFT | Graphics.TOP);
		}
		if ((softKeys & 4) != 0) {
			font.drawString(g, labels[5], 174, y, Graphics.RIGHT | Graphics.TOP);
		}
		if ((softKeys & 8) != 0) {
			font.drawString(g, labels[6], 174, y, Graphics.RIGHT | Graphics.TOP);
		}
	}

	private static String[] readLines(String name) throws IOException {
		InputStream in = GameCanvas.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b >= 0; b = in.read()) {
			out.write(b);
		}
		in.close();
		String s = new String(out.toByteArray(), "UTF-8");
		Vector lines = new Vector();
		for (int i = 0, j; i < s.length(); i = j + 1) {
			j = s.indexOf('\n', i);
			if (j < 0) {
				j = s.length();
			}
			lines.addElement(s.substring(i, j));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	// Labels, records (rank, code, name and score a line) and the image
	private static void load() throws IOException {
		labels = readLines("/labels.txt");
		String[] lines = readLines("/records.txt");
		Record[] list = new Record[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String l = lines[i];
			int a = l.indexOf(' '), b = l.indexOf(' ', a + 1), c = l.lastIndexOf(' ');
			list[i] = new Record();
			list[i].rank = Integer.parseInt(l.substring(0, a));
			list[i].code = l.substring(a + 1, b);
			list[i].name = l.substring(b + 1, c);
			list[i].score = Long.parseLong(l.substring(c + 1));
		}
		records = list;
		image = Image.createImage("/image.png");
	}

	// The flow. Labels 0 to 6: title, intro, help, name prompt, exit question, back and delete hints.
	public void run() {
		try {
			Thread loader = new Thread() {
				public void run() {
					try {
						load();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			};
			loader.start();
			GameView.runLoading("LOADING".toCharArray(), font, loader, this);
			char[] title = labels[0].toCharArray();
			GameView.runScreenWithImage(0, 4, labels[1].toCharArray(), null, font, this, 1, image);
			GameView.runScreen(0, 3, labels[2].toCharArray(), title, font, this, 1);
			GameMIDlet.playerName.append(GameView.runNameEntry(labels[3].toCharArray(), title, font, this));
			for (int i = 0; i < records.length; i++) {
				if (records[i].name.equals(GameMIDlet.playerName.toString())) {
					selectedRecord = records[i].rank;
				}
			}
			// Menu: the first item and Back open the records, the third asks to exit.
			while (true) {
				if (GameView.runScreen(5, 6, null, title, font, this, -1) != 2) {
					GameView.runScreen(1, 1, null, title, font, this, 5);
				} else if (GameView.runScreen(1, 0, labels[4].toCharArray(), title, font, this, 5) == 1) {
					break;
				}
			}
			GameView.runScreenWithImage(0, 5, "".toCharArray(), null, font, this, 1, image);
			midlet.notifyDestroyed();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
