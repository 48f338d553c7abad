/*
 * Drives the title menu on a booted phone with its portal: start-up settings and screens, cursor
 * wrap, options, high scores, help scrolling, then quit through the exit page. All tests share the
 * one game started in start, and NAME_ASCENDING order makes each begin where the last left it, on
 * the title with the cursor on entry 0.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** G1, G2, G7, G8, G9, G10 and P5: start-up, the title menu and its screens, quit and the exit page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
	static WRAPPER midlet;
	static Animator game;
	static TextResources menu;

	@BeforeClass
	public static void start() throws Exception {
		midlet = Phone.bootWithPortal();
		game = Phone.startGame();
		menu = GameConfig.textResources;
	}

	/**
	 * Sends the key code the canvas maps to the game action.
	 */
	static void press(int action) throws InterruptedException {
		Phone.press(game, game.getKeyCode(action));
	}

	/** Steps the title cursor to the entry and selects it. */
	static void select(int entry) throws InterruptedException {
		// Steps right until the cursor is on the entry; entries wrap modulo 5, so any entry from 0
		// to 4 is reached.
		while (menu.languageFlag != entry) {
			press(Canvas.RIGHT);
		}
		press(Canvas.FIRE);
	}

	@Test
	public void a_startUpReadsTheSettingsShowsTheSplashesTheLogoThenTheTitle() throws Exception {
		assertEquals(2, GameConfig.levelCount);
		assertEquals(48, GameConfig.playerSpeed);
		assertEquals(176, GameConfig.viewWidth);
		assertEquals("New game", menu.menuLabels[0]);
		Phone.await("the logo", () -> GameConfig.screenMode == 0 && menu.selectedIndex == 0);
		Phone.await("the title", () -> menu.selectedIndex == 1);
		assertSame(game.startCommand, Phone.get(game, "leftCommand"));
	}

	@Test
	public void b_leftAndRightCycleTheFiveTitleEntries() throws Exception {
		// From entry 0, five presses visit 1, 2, 3, 4 and back to 0.
		for (int entry = 1; entry <= 5; entry++) {
			press(Canvas.RIGHT);
			assertEquals(entry % 5, menu.languageFlag);
		}
		press(Canvas.LEFT);
		// Left from 0 wraps to 4; the right press after it puts the cursor back on 0 for the next
		// test.
		assertEquals(4, menu.languageFlag);
		press(Canvas.RIGHT);
	}

	@Test
	public void c_optionsChangeTheTwoSettingsAndGoBack() throws Exception {
		select(1);
		assertEquals(2, menu.selectedIndex);
		press(Canvas.FIRE);
		assertEquals(1, GameConfig.terrainKills);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(1, GameConfig.livesOption);
		press(Canvas.LEFT);
		press(Canvas.UP);
		press(Canvas.LEFT);
		assertEquals(0, GameConfig.livesOption);
		assertEquals(0, GameConfig.terrainKills);
		// Key code -7 leaves the screen for the title.
		Phone.press(game, -7);
		assertEquals(1, menu.selectedIndex);
	}

	@Test
	public void d_highScoresShowResetAndGoBack() throws Exception {
		menu.textFormatter.scores[0] = 4500;
		select(2);
		assertEquals(3, menu.selectedIndex);
		// Fire opens the table, screen 5, showing the seeded 4500; fire, down, fire then resets it
		// to 0.
		press(Canvas.FIRE);
		assertEquals(5, menu.selectedIndex);
		assertEquals("4500", menu.zeroLabels[0]);
		press(Canvas.FIRE);
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertEquals(5, menu.selectedIndex);
		assertEquals("0", menu.zeroLabels[0]);
		press(Canvas.FIRE);
		Phone.press(game, -7);
		assertEquals(1, menu.selectedIndex);
	}

	@Test
	public void e_helpScrollsItsLinesAndGoesBack() throws Exception {
		select(3);
		assertEquals(4, menu.selectedIndex);
		for (int i = 0; i < 10; i++) {
			press(Canvas.DOWN);
		}
		// Ten presses run past the end: the scroll stops at helpCount minus the number of lines
		// that fit in the view.
		assertEquals(menu.helpCount - GameConfig.viewHeight / GameConfig.helpLineHeight, menu.frameIndex);
		assertTrue(menu.frameIndex > 0);
		press(Canvas.UP);
		assertEquals(menu.stepIndex - 1, menu.frameIndex);
		press(Canvas.FIRE);
		assertEquals(1, menu.selectedIndex);
	}

	@Test
	public void f_quitSavesTheScoresAndTheExitPagesExitEndsTheMidlet() throws Exception {
		Object thread = Phone.get(midlet, "gameThread");
		midlet.restart();
		// Restart while a game thread runs keeps that thread instead of making a new one.
		assertSame("a running game resumes", thread, Phone.get(midlet, "gameThread"));
		menu.textFormatter.names[0] = "QQQ";
		select(4);
		MenuScreen exit = Phone.page("Goodbye");
		// A fresh ScoreStore reads the name back, so quitting saved the table before the exit page
		// showed.
		assertEquals("QQQ", new ScoreStore().names[0]);
		Phone.choose(exit, q.exitText);
		// Exit ends the MIDlet, which clears its context in the bridge.
		Phone.await("the end", () -> MIDletBridge.getMIDletContext(midlet) == null);
	}
}
