/*
 * Runs the GameView screens straight on a GameCanvas the test builds, each on a thread of its own,
 * while the test thread presses keys and reads the view's fields. Other methods test paginate, the
 * key slots, CharTable and frameTime without a screen. Phone.boot without arguments only starts
 * the emulator.
 */
package app.game;

import static app.game.Phone.key;
import static app.game.Phone.waitFor;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// Screens and the pieces under them, run on a canvas of their own beside the emulator's launcher.
public class ScreenTest {
	static GameCanvas canvas;
	static final char[] LONG_TEXT = ("The quick brown fox jumps over the lazy dog, again and again, "
			+ "until the text is far longer than the box that shows it and has to scroll. ").toCharArray();

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
		// The MIDlet is used only by run(), which these tests never call, so null does.
		canvas = new GameCanvas(null);
	}

	/**
	 * The screen methods block until answered, so each runs in a FutureTask on its own thread;
	 * open returns once any view is set, so it relies on the previous screen having cleared the
	 * view.
	 */
	static <T> FutureTask<T> open(Callable<T> screen) throws InterruptedException {
		FutureTask<T> task = new FutureTask<T>(screen);
		new Thread(task).start();
		waitFor(() -> canvas.view != null);
		return task;
	}

	@Test
	public void loadingShowsItsTextUntilTheLoaderEnds() throws Exception {
		GameView[] seen = new GameView[1];
		// The loader records the view 200 ms in, showing the loading text was up while it ran;
		// runLoading returns only after the loader ends, and it clears the view.
		Thread loader = new Thread(() -> {
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {
			}
			seen[0] = canvas.view;
		});
		loader.start();
		GameView.runLoading("LOADING".toCharArray(), GameCanvas.font, loader, canvas);
		assertFalse(loader.isAlive());
		assertEquals("LOADING", new String(seen[0].text));
		assertNull(canvas.view);
	}

	@Test
	public void textDialogScrollsWhileAKeyIsHeldAndReturnsItsAnswer() throws Exception {
		char[] text = (new String(LONG_TEXT) + new String(LONG_TEXT)).toCharArray();
		FutureTask<Integer> dialog = open(() -> GameView.runScreen(0, 0, text, "T".toCharArray(),
				GameCanvas.font, canvas, 1));
		GameView view = canvas.view;
		assertTrue(view.scrolling);
		canvas.keyPressed(-2);
		waitFor(() -> view.scrollOffset > 10);
		canvas.keyReleased(-2);
		// After release the offset stays put across 200 ms, so scrolling needs the key held; the 2
		// key then scrolls back up and fire answers 1.
		Thread.sleep(200);
		int offset = view.scrollOffset;
		Thread.sleep(200);
		assertEquals(offset, view.scrollOffset);
		key(canvas, '2');
		assertTrue(view.scrollOffset < offset);
		key(canvas, -5);
		assertEquals(1, (int) dialog.get(5, TimeUnit.SECONDS));

		FutureTask<Integer> question = open(() -> GameView.runScreen(1, 0, "Exit?".toCharArray(),
				"T".toCharArray(), GameCanvas.font, canvas, 5));
		assertFalse(canvas.view.scrolling);
		// The short question does not scroll, and the right soft key answers 2.
		key(canvas, -7);
		assertEquals(2, (int) question.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void recordsWithNoTableAndAShortIntroStayInPlace() throws Exception {
		// With no records table the screen still opens, does not scroll and draws white text near
		// the middle.
		GameCanvas.records = null;
		FutureTask<Integer> records = open(() -> GameView.runScreen(1, 1, null, "T".toCharArray(),
				GameCanvas.font, canvas, 0));
		assertFalse(canvas.view.scrolling);
		assertTrue(Phone.draws(canvas.view, 0xFFFFFF, 40, 90, 96, 24));
		key(canvas, -7);
		assertEquals(2, (int) records.get(5, TimeUnit.SECONDS));

		FutureTask<Integer> intro = open(() -> GameView.runScreenWithImage(0, 4, "Short".toCharArray(),
				null, GameCanvas.font, canvas, 0, Image.createImage(176, 100)));
		GameView view = canvas.view;
		// A text shorter than the box finishes with no scroll.
		waitFor(() -> view.finished);
		assertEquals(0, view.scrollOffset);
		key(canvas, -5);
		assertEquals(1, (int) intro.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void nameEntryDeletesAndBackOnAnEmptyNameReturnsIt() throws Exception {
		FutureTask<String> entry = open(() -> GameView.runNameEntry("Name".toCharArray(),
				"T".toCharArray(), GameCanvas.font, canvas));
		key(canvas, 'a');
		key(canvas, 'b');
		key(canvas, -8);
		assertEquals("a", GameCanvas.nameBuffer.toString());
		// The right soft key deletes the a on the first press and returns the empty name on the
		// second.
		key(canvas, -7);
		assertFalse(entry.isDone());
		key(canvas, -7);
		assertEquals("", entry.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void charTableFollowsItsSource() {
		assertEquals('a', CharTable.charAt('a'));
		CharTable.charSource = new CharSource() {
			public char charAt(int i) {
				return Character.toUpperCase((char) i);
			}
		};
		try {
			assertEquals('A', CharTable.charAt('a'));
		} finally {
			// Restores a CharMap so later typed keys map to themselves.
			CharTable.charSource = new CharMap();
		}
	}

	@Test
	public void paginateWrapsAtSpacesAndLineBreaks() {
		TextLayout layout = GameCanvas.font;
		short[][] rows = layout.paginate(LONG_TEXT, 100);
		assertTrue(rows.length > 2);
		for (int i = 0; i < rows.length; i++) {
			assertTrue(layout.font.charsWidth(LONG_TEXT, rows[i][0], rows[i][1] - rows[i][0]) <= 100);
			assertTrue(rows[i][0] == 0 || LONG_TEXT[rows[i][0] - 1] == ' ');
		}
		assertEquals(LONG_TEXT.length, rows[rows.length - 1][1]);

		// a, break, break, bb gives three rows; the blank line is the empty row {2, 2}.
		char[] lines = "a\n\nbb".toCharArray();
		rows = layout.paginate(lines, 100);
		assertEquals(3, rows.length);
		assertEquals(2, rows[1][0]);
		assertEquals(2, rows[1][1]);

		// A word wider than the width takes a row of its own, even at width 0.
		char[] words = "a verylongword b".toCharArray();
		// At width 0 each row is flushed as soon as the next space makes it too wide: a at the
		// space after verylongword, verylongword at the end, then b as the last row.
		rows = layout.paginate(words, 0);
		assertEquals(3, rows.length);
		assertEquals("verylongword", new String(words, rows[1][0], rows[1][1] - rows[1][0]));
		// Empty text has no rows, since the final row is added only when it has characters.
		assertEquals(0, layout.paginate(new char[0], 100).length);
	}

	@Test
	public void keysFillTheirSlotsAndEachPressIsSeenByOneTick() {
		int[] codes = { -1, -1, -2, -5, -6, -7, -8, '0', '2', '9', '*', '#' };
		int[] slots = { 0, 0, 1, 4, 5, 6, 19, 7, 9, 16, 17, 18 };
		for (int i = 0; i < codes.length; i++) {
			canvas.keyPressed(codes[i]);
		}
		assertTrue(GameCanvas.keyHeld[0]);
		// Two presses of -1 count 2 in slot 0; tick moves the counts into keys and zeroes them, so
		// the second tick sees 0.
		GameCanvas.tick();
		for (int i = 0; i < codes.length; i++) {
			assertEquals(slots[i] == 0 ? 2 : 1, GameCanvas.keys[slots[i]]);
		}
		for (int i = 0; i < codes.length; i++) {
			canvas.keyReleased(codes[i]);
			assertFalse(GameCanvas.keyHeld[slots[i]]);
		}
		GameCanvas.tick();
		assertEquals(0, GameCanvas.keys[0]);

		// While a name is entered, a positive code is a character and no key.
		GameCanvas.nameEntryActive = true;
		GameCanvas.nameBuffer.setLength(0);
		canvas.keyPressed('5');
		canvas.keyPressed(-8);
		GameCanvas.nameEntryActive = false;
		GameCanvas.tick();
		assertEquals("5", GameCanvas.nameBuffer.toString());
		assertEquals(0, GameCanvas.keys[12]);
		assertEquals(1, GameCanvas.keys[19]);
	}

	@Test
	public void frameTimeCountsFromItsLastCall() {
		GameCanvas.startMillis = System.currentTimeMillis() - 100;
		// frameTime also resets startMillis to now, so the second call straight after is under 50
		// ms.
		assertTrue(GameCanvas.frameTime() >= 100);
		assertTrue(GameCanvas.frameTime() < 50);
	}
}
