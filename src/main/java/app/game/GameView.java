/*
 * Runs a blocking game screen. runScreen, runScreenWithImage and runNameEntry build a GameView,
 * store it in canvas.view and call runLoop, which runs update in fixed 60-unit slices and repaints
 * after each batch until running turns false. The constructor fixes the layout, paginates the text
 * and decides whether the screen scrolls. draw then picks a rendering by screenType and mode,
 * while update reads the key counters in GameCanvas.keys and keyHeld. State is shared through
 * GameCanvas statics such as nameBuffer, records and accumulator, and result must be read before
 * canvas.view is cleared.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.alexa.GameMIDlet;

public final class GameView {

	// Time the screen was opened
	public long startTime;

	/**
	 * While false, no keys are handled. Screen types 4 and 5 start false and turn true only when
	 * auto-scroll reaches the end or 2000 ms pass.
	 */
	public boolean finished = false;
	/**
	 * Value returned by runScreen. Confirm or back sets it depending on mode, and it stays 0 when
	 * a screen ends without setting it.
	 */
	public int result = 0;
	public GameCanvas canvas;
	/**
	 * Selects key and draw behavior: 0 and 1 end on confirm, 4 is name entry, 5 is the options
	 * menu, and 2 hides the soft keys.
	 */
	public int mode = 0;
	/**
	 * Picks the layout in the constructor and the branch in draw: 6 is the menu, 1 the record
	 * table, 3 full-screen text, and 4 and 5 image screens.
	 */
	public int screenType = 0;

	public TextLayout layout;
	public short[][] pages;
	public char[] text = "".toCharArray();
	public char[] title = "".toCharArray();
	public Image image;

	public int boxWidth = 136;
	public int boxHeight = 0;
	public int top = 0;
	public int viewWidth = 0;
	public int left = 0;
	public int viewHeight = 0;
	public int textY = 0;
	public int statusY = 0;
	private int cursor;
	/**
	 * Label indexes for the menu rows. itemCount follows its length, and the sound label is
	 * appended only when there are three rows.
	 */
	private int[] menuIds = { 30, 17, 31 };
	private byte itemCount = (byte) menuIds.length;
	/**
	 * Scroll direction kept while a key is held (1 up, 2 down, -1 none), which update repeats each
	 * tick.
	 */
	public int action = -1;
	public boolean scrolling = false;

	/**
	 * scrollOffset counts pixels, so draw splits it into a starting row and a sub-row shift.
	 * maxScroll bounds only the record table.
	 */
	public int scrollOffset = 0, visibleRows = 0, maxScroll = 0, softKeys;
	private boolean running;

	/**
	 * The last rectangle is the content box, whose bounds draw and drawRecords also use as their
	 * clip.
	 */
	private static void drawFrame(Graphics g) {
		g.setColor(-4589782);
		g.drawRect(18, 26, 138, 14);
		g.drawRect(42, 40, 90, 8);
		g.drawRect(18, 48, 138, 130);
	}

	/**
	 * Draws the cursor bar and joins it to the frame edges with lines at its vertical middle, from
	 * x 19 to the bar and from its right end to 155.
	 */
	private static void drawBar(Graphics g, int x, int y, int width) {
		g.setColor(-4589782);
		g.drawRect(x, y, width, 14);
		g.drawLine(19, y + 7, x, y + 7);
		g.drawLine(x + width, y + 7, 155, y + 7);
	}

	private final void drawMenu(Graphics g) {

		int fh = GameCanvas.font.height;
		// y is half the slack between the 14-pixel bar and the font, so a bar at ty - y centers
		// the text. A font 8 high gives y 3 and a bar from 61 to 75 around text starting at 64;
		// rows follow every 19 pixels.
		int y = (14 - fh) >> 1, ty = 64;
		g.setColor(0);
		g.fillRect(0, 0, 176, 204);

		drawFrame(g);

		// Title
		if (title != null && !title.equals("")) {
			layout.drawText(g, title, 18, 26, 138, 14, 3);
		}

		String toggle;
		if (GameMIDlet.soundOn) {
			toggle = GameCanvas.labels[19];
		} else {
			toggle = GameCanvas.labels[20];
		}
		for (int i = 0; i < itemCount; i++) {
			if (i == cursor) {
				drawBar(g, 33, ty - y, 108);
			}
			g.setClip(0, 0, 176, 204);
			// Only the second of three rows carries the current on or off sound label after its
			// own text.
			if (itemCount == 3 && i == 1) {
				layout.drawString(g, GameCanvas.labels[menuIds[i]] + " " + toggle, 88, ty, 17);
			} else {
				layout.drawString(g, GameCanvas.labels[menuIds[i]], 88, ty, 17);
			}
			ty += 19;
		}
		g.setClip(0, 0, 176, 204);
		GameCanvas.font.drawString(g, GameCanvas.labels[32], 2, 204 - (fh + 3), 20);
	}

	public final void draw(Graphics g) {
		switch (screenType) {
		// Screen types 0 and 2, and any type without a case, draw the framed text box here.
		default:
			// Background
			g.setClip(0, 0, 176, 204);
			drawFrame(g);
			// Title
			if (title != null && !title.equals("")) {
				layout.drawText(g, title, 18, 26, 138, 14, 3);
			}
			g.setClip(18, 48, 138, 130);

			switch (mode) {
			case 4:
				// The name-entry prompt is drawn top-aligned in the box.
				layout.drawText(g, text, left, textY, viewWidth, viewHeight, 17);
				break;

			case 0:
			case 1:
			case 2:
				if (scrolling) {
					// Scrolling starts at row scrollOffset / pitch and shifts up by the remainder
					// for pixel-smooth motion. With 10-pixel lines and 2-pixel gaps, offset 30
					// starts at row 2 and moves 6 pixels up.
					layout.drawPages(g, text, pages, left, textY - (scrollOffset % (layout.lineHeight + layout.lineGap)),
							viewWidth, 1, scrollOffset / (layout.lineHeight + layout.lineGap), visibleRows);
				} else {
					layout.drawText(g, text, left, textY, viewWidth, viewHeight, 3);
				}
				break;
			}
			// Name
			g.setClip(0, 0, 176, 204);
			switch (mode) {
			case 4:
				// The input box for the typed name sits at statusY, the vertical middle of the
				// content box.
				g.drawRect(18, statusY, 138, 15);
				layout.drawText(g, GameCanvas.nameBuffer.toString(), 4, statusY, 168, 16, 3);
				break;
			}

			if (scrolling) {
				drawScrollArrows(g, -4327609);
			}
			// Mode 2 is the loading screen, which shows no soft keys.
			if (mode != 2) {
				GameCanvas.drawSoftKeys(g, softKeys);
			}
			break;

		case 1:
			drawRecords(g);
			break;

		case 5:
			g.setClip(0, 0, 176, 204);
			g.setColor(0);
			g.fillRect(0, 0, 176, 204);
			g.drawImage(image, 0, (204 - image.getHeight()) >> 1, 20);
			GameCanvas.font.drawText(g, "GAME OVER", 0, 0, 176, 204, 3);
			GameCanvas.font.drawString(g, GameCanvas.labels[32], 2, 204 - (GameCanvas.font.height + 3), 20);
			break;

		case 3:
			g.setClip(0, 0, 176, 204);
			g.setColor(0);
			g.fillRect(0, 0, 176, 204);

			// Title
			if (title != null && !title.equals("")) {
				layout.drawText(g, title, 18, 26, 138, 14, 3);
			}
			g.setClip(left, textY, viewWidth, viewHeight);
			switch (mode) {
			case 4:
				layout.drawText(g, text, left, textY, viewWidth, viewHeight, 17);
				break;
			case 0:
			case 1:
			case 2:
				if (scrolling) {
					layout.drawPages(g, text, pages,
							left, textY - (scrollOffset % (layout.lineHeight + layout.lineGap)), viewWidth - 5,
							1,
							scrollOffset / (layout.lineHeight + layout.lineGap), visibleRows);
				} else {
					layout.drawText(g, text, left, textY, viewWidth, viewHeight, 3);
				}
				break;
			}
			// Name
			g.setClip(0, 0, 176, 204);
			switch (mode) {
			case 4:
				g.drawRect(18, statusY, 138, 15);
				layout.drawText(g, GameCanvas.nameBuffer.toString(), 4, statusY, 168, 16, 3);
				break;
			}

			if (scrolling) {
				drawScrollArrows(g, -4327609);
			}
			if (mode != 2) {
				GameCanvas.drawSoftKeys(g, softKeys);
			}
			break;

		// Shows an image with text that update scrolls one pixel per tick. Keys stay inactive
		// until the end is reached.
		case 4:
			g.setClip(0, 0, 176, 204);
			g.setColor(0);
			g.fillRect(0, 0, 176, 204);
			g.drawImage(image, 0, (204 - image.getHeight()) >> 1, 20);
			layout.drawPages(g, text, pages,
					left, textY - (scrollOffset % (layout.lineHeight + layout.lineGap)), viewWidth - 5, 1,
					scrollOffset / (layout.lineHeight + layout.lineGap), visibleRows);
			GameCanvas.font.drawString(g, GameCanvas.labels[32], 2, 204 - (GameCanvas.font.height + 3), 20);
			break;

		case 6:
			drawMenu(g);
			break;
		}
	}

	/**
	 * Each of five rows narrows by two pixels, from width 9 down to 1. The first set widens
	 * downward from y 186 to 190, forming an up arrow; the second narrows from 185 to 189, forming
	 * a down arrow 11 pixels to the right.
	 */
	public final static void drawScrollArrows(Graphics g, int color) {
		g.setColor(color);
		g.setClip(0, 0, 176, 204);
		for (int i = 0; i < 5; i++) {
			int w = 2 * (5 - i) - 1;
			int x = ((176 - w - 2) >> 1) - 4;
			g.drawLine(x, 190 - i, x + w, 190 - i);
			g.drawLine(x + 11, 185 + i, x + w + 11, 185 + i);
		}
	}

	private void drawRecords(Graphics g) {
		g.setClip(0, 0, 176, 204);

		drawFrame(g);

		if (title != null && !title.equals("")) {
			layout.drawText(g, title, 18, 26, 138, 14, 3);
		}

		if (GameCanvas.records == null) {
			GameCanvas.font.drawText(g, "NO RECORDS", 0, 0, 176, 204, 3);
		} else {
			// Rows are 24 pixels high with 2-pixel gaps, starting at the content top and moved up
			// by scrollOffset.
			int rowHeight = 24, gap = 2, cy = 48 - scrollOffset;
			int lrank = 0, rank = 0;
			String code, name;
			long score;
			g.setClip(18, 48, 138, 130);
			for (int i = 0; i < GameCanvas.records.length; i++) {
				g.setColor(-4589782);
				g.drawRect(18, cy, 138, rowHeight);
				rank = GameCanvas.records[i].rank;
				// Gap in the ranking
				if (rank > lrank + 1) {
					GameCanvas.font.drawText(g, ". . .", 18, cy, 138, rowHeight, 3);
					cy += rowHeight;
				}
				lrank = rank;
				code = GameCanvas.records[i].code;
				name = GameCanvas.records[i].name;
				score = GameCanvas.records[i].score;

				// Highlight the current player's row
				if (GameMIDlet.playerName.toString().equals(name)) {
					g.setColor(-10170379);
					g.fillRect(0, cy, 176, rowHeight);
				}

				GameCanvas.font.drawText(g, Integer.toString(rank), 23, cy + 3, 30, 8, 3);
				GameCanvas.font.drawText(g, code, 23, cy + 14, 18, 8, 3);
				GameCanvas.font.drawText(g, name, 79, cy + 3, 60, 8, 3);
				GameCanvas.font.drawString(g, "" + score, 154, cy + 14, Graphics.RIGHT | Graphics.TOP);
				cy += (rowHeight + gap);
			}
		}
		if (scrolling) {
			drawScrollArrows(g, -4327609);
		}
		if (mode != 2) {
			GameCanvas.drawSoftKeys(g, softKeys);
		}
	}

	private GameView(int mode, int screenType, char[] text, char[] title,
			TextLayout layout, GameCanvas canvas, int softKeys) {
		this.mode = mode;
		this.screenType = screenType;
		this.text = text;
		this.title = title;
		// The byte cast keeps -1 as -1 but would wrap values above 127.
		this.softKeys = (byte) softKeys;
		this.layout = layout;
		this.canvas = canvas;

		switch (screenType) {
		// Framed box: content starts at x 28 and y 58, is 118 wide, and statusY is 113.
		case 0:
		case 1: // Records
		case 2: // Name entry
		case 4:
			boxHeight = 130;
			boxWidth = 138;
			top = 48;
			left = 28;
			textY = top + 10;
			viewWidth = boxWidth - 20;
			statusY = top + (boxHeight >> 1);
			break;
		case 3:
			pages = layout.paginate(text, viewWidth);

			// Full-screen text
			boxHeight = 204;
			top = 0;
			left = 0;
			textY = top;
			viewWidth = 176;
			break;
		// The menu returns before pagination, so pages stays null, visibleRows stays 0, and keys
		// act from the first tick.
		case 6: // Menu
			finished = true;
			scrolling = false;
			return;			
		default:
			break;
		}

		// Only types 4 and 5 wait before accepting keys; startTime is read only by the 2000 ms
		// timer of type 5.
		if (screenType == 5 || screenType == 4) {
			finished = false;
			startTime = System.currentTimeMillis();
		} else {
			finished = true;
		}

		viewHeight = boxHeight - 20;
		if (title != null) {
			// A record table with a title moves down two pixels.
			if (screenType == 1) {
				textY += 2;
				viewHeight -= 2;
			}
		}

		int totalHeight;
		if (text != null) {
			pages = layout.paginate(text, viewWidth);
		}
		switch (screenType) {
		case 1: // Records
			// No table: drawRecords shows NO RECORDS and nothing scrolls.
			if (GameCanvas.records == null) {
				totalHeight = 0;
				break;
			}
			// Ten records give 240 + 18 = 258 pixels, so maxScroll is 258 - 130 = 128. That is
			// below boxHeight, but the check after the switch still sets scrolling because 258
			// exceeds viewHeight 110.
			totalHeight = GameCanvas.records.length * 24 + (GameCanvas.records.length - 1) * 2;
			maxScroll = totalHeight - boxHeight;
			if (GameCanvas.selectedRecord > GameCanvas.records.length) {
				// Adds one more 24-pixel row when selectedRecord is beyond the table length.
				maxScroll += 24;
			}
			if (maxScroll > boxHeight) {
				scrolling = true;
				break;
			}

			scrolling = false;
			break;

		default:
			// Text height is rows times line pitch minus the trailing gap: 15 rows of 10-pixel
			// lines with 2-pixel gaps give 178.
			totalHeight = pages.length * (layout.lineHeight + layout.lineGap) - layout.lineGap;
			break;
		}
		action = -1;
		if (totalHeight > viewHeight) {
			scrolling = true;
		}
		// With viewHeight 110 and a 12-pixel pitch, 9 rows fit. The centering below then gives 58
		// + 55 - 54 = 59, plus the 2-pixel gap when scrolling.
		visibleRows = viewHeight / (layout.lineHeight + layout.lineGap);
		// Center the visible rows vertically
		this.textY = scrolling
				? (textY + (viewHeight >> 1) - 
						((visibleRows * (layout.lineHeight + layout.lineGap)) >> 1)
						+ layout.lineGap)
				: (textY + (viewHeight >> 1) - 
						((visibleRows * (layout.lineHeight + layout.lineGap)) >> 1));
	}

	// Scene display
	public final static int runScreen(int mode, int screenType, char[] text, char[] title,
			TextLayout layout, GameCanvas canvas, int softKeys) {		
		// The result is copied out before canvas.view is cleared; Cleaner.clean runs after that.
		canvas.view = new GameView(mode, screenType, text, title, layout, canvas, softKeys);
		canvas.view.runLoop(); // Blocks until the view finishes
		int result = canvas.view.result;
		canvas.view = null;
		Cleaner.clean();
		return result;
	}

	public final static int runScreenWithImage(int mode, int screenType, char[] text, char[] title,
			TextLayout layout, GameCanvas canvas, int softKeys, Image image) {
		canvas.view = new GameView(mode, screenType, text, title, layout, canvas, softKeys);
		// image is set before runLoop starts, because draw for types 4 and 5 reads it on the first
		// repaint.
		canvas.view.image = image;
		canvas.view.runLoop();
		int result = canvas.view.result;
		canvas.view = null;
		Cleaner.clean();
		return result;
	}

	// Name entry
	public final static String runNameEntry(char[] text, char[] title,
			TextLayout layout, GameCanvas canvas) {
		// nameEntryActive stays set for the whole loop and is cleared before returning. The buffer
		// is emptied first so no earlier name carries over.
		GameCanvas.nameEntryActive = true;
		if (GameCanvas.nameBuffer.length() > 0) {
			GameCanvas.nameBuffer.delete(0, GameCanvas.nameBuffer.length());
		}
		canvas.view = new GameView(4, 2, text, title, layout, canvas, 4);
		canvas.view.runLoop(); // Block waiting for text input
		GameCanvas.nameEntryActive = false;
		canvas.view = null;
		Cleaner.clean();
		// Back on an empty buffer ends the loop, so an empty string comes back as the cancel case.
		return GameCanvas.nameBuffer.toString();
	}

	// Shows a screen until the given thread ends
	public static void runLoading(char[] text, TextLayout layout, Thread assetThread, GameCanvas canvas)
			throws Exception {
		// No loop runs here: the screen is painted once and this thread blocks on join. softKeys
		// -1 is never drawn, since mode 2 hides soft keys.
		canvas.view = new GameView(2, 0, text, "".toCharArray(), layout, canvas,
				-1);
		canvas.repaint();
		canvas.serviceRepaints();
		assetThread.join(); // Wait for background loading to complete
		canvas.view = null;

		System.gc();
	}
	
	private void update() {
		switch (screenType) {
		case 6: // Menu
			break;
		case 4: // Auto-scroll
			scrollDown();
			break;
		case 5:
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed > 2000) {
				finished = true;
			}
			break;
		default:
			break;
		}

		// softKeys follows the name length: 4 when empty, 8 for one or two characters, 9 from three
		// on. Confirm needs odd softKeys, so only names of three or more characters are accepted.
		switch (mode) {
		case 4: // Name entry
			if (GameCanvas.nameBuffer.length() == 0) {
				softKeys = 4;
			} else if (GameCanvas.nameBuffer.length() < 3) {
				softKeys = 8;
			} else if (GameCanvas.nameBuffer.length() >= 3) {
				softKeys = 9;
			}
			break;
		}

		// Keys are read only once finished is true, so screens that are still auto-scrolling or
		// timing ignore them.
		if (finished) {
			switch (screenType) {
			case 6: // Menu
				handleMenuKeys();
				break;
			default:
				handleKeys();
				break;
			}
		}

		// Held keys keep scrolling here each tick. On the tick of a fresh press, handleKeys has
		// already moved one pixel, so the view moves two.
		if (scrolling) {
			if (action == 1) {
				scrollUp();
			} else if (action == 2) {
				scrollDown();
			}
		}
		
	}
	
	private final void handleMenuKeys() {
		// Up stops at the first item while down wraps: with three items, 2 goes to 0.
		if (GameCanvas.keys[0] > 0 || GameCanvas.keys[9] > 0) { // Up
			cursor--;
			if (cursor < 0) {
				cursor = 0;
			}
		} else if (GameCanvas.keys[1] > 0 || GameCanvas.keys[15] > 0) {
			// Down
			cursor = (cursor + 1) % itemCount;
		}

		if (GameCanvas.keys[5] > 0 || GameCanvas.keys[4] > 0 ||
				GameCanvas.keys[12] > 0) {
			// Confirm in mode 0 ends with result 0 and in mode 1 returns 1. Mode 5 returns the
			// cursor index, except on the sound row, which toggles sound and keeps the menu open.
			switch (mode) {
			case 0:
				running = false;
				break;
			case 1:
				result = 1;
				running = false;
				break;
			case 5:
				// Second item toggles sound
				if (itemCount == 3 && cursor == 1) {
					GameMIDlet.soundOn = !GameMIDlet.soundOn;
					Sound.getInstance().enabled = GameMIDlet.soundOn;
					if (GameMIDlet.soundOn) {
						Sound.getInstance().play(GameCanvas.menuSound);
					} else {
						Sound.getInstance().stop();
					}
					break;
				}
				result = cursor;
				running = false;
				break;
			}
		}
		// Back ends modes 0, 1 and 5; any other mode returns without ending.
		if (GameCanvas.keys[6] > 0) { // Back
			switch (mode) {
			case 0:
				break;
			case 1:
				result = 2;
				break;
			case 5:
				result = 0;
				break;
			default:
				return;
			}
			running = false;
		}
	}
	
	private void handleKeys() {
		// action is cleared once no scroll key is held, so update stops repeating the scroll.
		if (scrolling && !GameCanvas.keyHeld[0] && !GameCanvas.keyHeld[9]
				&& !GameCanvas.keyHeld[1] && !GameCanvas.keyHeld[15]) {
			action = -1;
		}

		if (scrolling && (GameCanvas.keys[0] > 0 || GameCanvas.keys[9] > 0)) { // up

			action = 1;
			scrollUp();

		} else if (scrolling && (GameCanvas.keys[1] > 0 || GameCanvas.keys[15] > 0)) { // down
			action = 2;
			scrollDown();
		}

		if (GameCanvas.keys[5] > 0 || GameCanvas.keys[4] > 0 || GameCanvas.keys[12] > 0) { // confirm
			switch (mode) {
			case 0:
				result = 1;
				running = false;
				break;
			case 1:
				result = 1;
				running = false;
				break;
			case 4: // Name entry
				if ((softKeys & 1) == 1) {
					running = false;
				}
				break;
			}
		}

		if (GameCanvas.keys[6] > 0) { // Back
			switch (mode) {
			case 4: // Name entry
				deleteLastChar();
				break;
			case 1:
				result = 2;
				running = false;
				break;
			}
		}

		// Repeated delete presses
		while (GameCanvas.keys[19] > 0) {
			deleteLastChar();
			GameCanvas.keys[19]--;
		}
	}

	private void deleteLastChar() {
		if (GameCanvas.nameBuffer.length() > 0) {
			GameCanvas.nameBuffer.deleteCharAt(GameCanvas.nameBuffer.length() - 1);
		} else {
			// Deleting from an empty name ends the screen, so back works as cancel.
			running = false;
		}
	}

	private void scrollDown() {
		scrollOffset++;
		switch (screenType) {
		case 1: // Records
			if (scrollOffset >= maxScroll) {
				scrollOffset = maxScroll;
			}
			break;
		default:
			// This limit puts the last row at the bottom: 15 rows, 10 visible and 12-pixel rows
			// give 60. A text that fits stays at 0. Reaching it sets finished, which lets keys end
			// an auto-scrolling screen.
			int end = Math.max(0, pages.length - visibleRows) * (layout.lineHeight + layout.lineGap);
			if (scrollOffset >= end) {
				scrollOffset = end;
				finished = true;
			}
			break;
		}
	}

	private void scrollUp() {
		scrollOffset--;
		if (scrollOffset < 0) {
			scrollOffset = 0;
		}
	}

	private void runLoop() {
		// The accumulator starts at zero for each screen, so leftover time from an earlier screen
		// adds no extra ticks.
		GameCanvas.startMillis = System.currentTimeMillis();
		GameCanvas.accumulator = 0;
		running = true;
		while (running) {
			GameCanvas.needsRepaint = false;

			// Fixed frame rate update loop
			GameCanvas.accumulator += GameCanvas.frameTime();
			// Each 60 units of elapsed time run one update: 130 runs two and keeps 10, and exactly
			// 60 waits for the next pass. The batch stops as soon as an update ends the screen.
			while (GameCanvas.accumulator > 60 && running) {
				GameCanvas.tick();
				GameCanvas.needsRepaint = true;

				// Update logic
				update();

				GameCanvas.accumulator -= 60;
			}

			// Repaint only after at least one update
			if (GameCanvas.needsRepaint) {
				canvas.repaint();
				canvas.serviceRepaints();
			}

			// Yield to other threads
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
