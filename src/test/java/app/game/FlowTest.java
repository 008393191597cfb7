/*
 * Drives the real MIDlet in the headless emulator from intro to exit. Methods run in name order,
 * each starting on the screen the last one left, so none passes alone. Codes go straight to
 * keyPressed: -1 up, -2 down, -5 fire, -6 and -7 the left and right soft keys, -8 clear.
 */
package app.game;

import static app.game.Phone.draws;
import static app.game.Phone.key;
import static app.game.Phone.waitFor;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import z.playw.alexa.GameMIDlet;

// The program as it starts in the emulator, walked screen by screen.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlowTest {
	static final int WHITE = 0xFFFFFF;
	static GameCanvas canvas;

	@BeforeClass
	public static void boot() throws InterruptedException {
		Phone.boot("--appclassloader", "system", "z.playw.alexa.GameMIDlet");
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		waitFor(() -> display.getCurrent() != null);
		canvas = (GameCanvas) display.getCurrent();
	}

	/**
	 * Polls until the canvas shows a view of this screenType, such as 6 for the menu, and returns
	 * it.
	 */
	static GameView screen(int type) throws InterruptedException {
		waitFor(() -> canvas.view != null && canvas.view.screenType == type);
		return canvas.view;
	}

	@Test
	public void t1IntroScrollsByItselfAndTakesKeysAtTheEnd() throws Exception {
		GameView intro = screen(4);
		assertNotNull(intro.image);
		key(canvas, -5);
		waitFor(() -> intro.finished);
		// The intro scrolls itself 12 pixels a row until its last rows fill the box; it stays
		// after the first fire, and the second fire moves on.
		assertEquals((intro.pages.length - intro.visibleRows) * 12, intro.scrollOffset);
		assertTrue(intro.scrollOffset > 0);
		assertSame(intro, canvas.view);
		key(canvas, -5);
		screen(3);
	}

	@Test
	public void t2FullScreenText() throws Exception {
		GameView help = screen(3);
		assertEquals(176, help.viewWidth);
		assertTrue(help.pages.length > 1);
		assertTrue(draws(help, WHITE, 0, 60, 176, 100));
		key(canvas, -6);
		screen(2);
	}

	@Test
	public void t3NameEntryNeedsThreeCharacters() throws Exception {
		GameView entry = screen(2);
		key(canvas, 'P');
		key(canvas, 'L');
		key(canvas, -5);
		assertEquals("PL", GameCanvas.nameBuffer.toString());
		// With two characters fire is ignored and softKeys is 8, the delete hint alone.
		assertEquals(8, entry.softKeys);
		assertSame(entry, canvas.view);
		// The delete hint at the bottom right, no confirm hint at the left
		assertTrue(draws(entry, WHITE, 120, 189, 56, 15));
		assertFalse(draws(entry, WHITE, 0, 189, 50, 15));
		key(canvas, 'X');
		// Clear removes the X and the right soft key removes the L, leaving P.
		key(canvas, -8);
		key(canvas, -7);
		assertEquals("P", GameCanvas.nameBuffer.toString());
		for (char c : "LAYER".toCharArray()) {
			key(canvas, c);
		}
		assertTrue(draws(entry, WHITE, 0, 189, 50, 15));
		key(canvas, -5);
		screen(6);
		assertEquals("PLAYER", GameMIDlet.playerName.toString());
	}

	@Test
	public void t4MenuUpStopsAtTheTopAndDownWraps() throws Exception {
		screen(6);
		// Up on the first item stays put; three downs come back to it, so the left soft key opens
		// the records.
		key(canvas, -1);
		key(canvas, -5);
		screen(1);
		key(canvas, -7);
		screen(6);
		for (int i = 0; i < 3; i++) {
			key(canvas, -2);
		}
		key(canvas, -6);
		screen(1);
		key(canvas, -5);
		screen(6);
	}

	@Test
	public void t5SoundSwitch() throws Exception {
		GameView menu = screen(6);
		// The second item switches sound on and off with each fire; the closing back press opens
		// the records for t6.
		key(canvas, -2);
		key(canvas, -5);
		waitFor(() -> Sound.getInstance().player != null);
		assertTrue(GameMIDlet.soundOn);
		assertTrue(Sound.getInstance().enabled);
		key(canvas, -5);
		waitFor(() -> Sound.getInstance().player == null);
		assertFalse(GameMIDlet.soundOn);
		assertFalse(Sound.getInstance().enabled);
		assertSame(menu, canvas.view);
		key(canvas, -7);
	}

	@Test
	public void t6RecordsHighlightThePlayerAndScrollToTheLastRow() throws Exception {
		GameView records = screen(1);
		// 57 is the rank that records.txt gives the row named PLAYER, entered in t3.
		assertEquals(57, GameCanvas.selectedRecord);
		assertTrue(records.scrolling);
		canvas.keyPressed(-2);
		waitFor(() -> records.scrollOffset == records.maxScroll);
		canvas.keyReleased(-2);
		assertEquals(records.maxScroll, records.scrollOffset);
		// The player's row, after the ". . ." row, fills the bottom of the box.
		assertTrue(draws(records, -10170379, 150, 156, 1, 20));
		key(canvas, -7);
	}

	@Test
	public void t7ExitQuestionThenGameOverEndsTheMidlet() throws Exception {
		screen(6);
		key(canvas, '8');
		key(canvas, '8');
		key(canvas, '5');
		assertEquals(1, screen(0).mode);
		key(canvas, -7);
		screen(6);
		key(canvas, -2);
		key(canvas, -2);
		key(canvas, -5);
		screen(0);
		// The third item's question, answered with the left soft key, leads to the game-over
		// screen.
		key(canvas, -6);
		GameView over = screen(5);
		key(canvas, -5);
		// A fire 1.5 s in leaves game over showing; it finishes only after 2000 ms, and the next
		// fire ends the MIDlet.
		Thread.sleep(1500);
		assertSame(over, canvas.view);
		waitFor(() -> over.finished);
		assertTrue(System.currentTimeMillis() - over.startTime > 2000);
		key(canvas, -5);
		waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
	}
}
