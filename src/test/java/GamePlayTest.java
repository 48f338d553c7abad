/*
 * Plays a game on the booted phone: a new game from title entry 0, moving and firing until
 * enemies, messages and score appear, pausing and leaving to the title, finishing both levels
 * while invulnerable, and losing the last life. The tests run in name order on one game; c ends it
 * with a name entry, so d starts a new one from the title.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G3, G6, G5, G4: a new game played through its levels, pause and back, the end and the name entry. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePlayTest {
	static Animator game;
	static TextResources menu;
	static BattleField world;

	@BeforeClass
	public static void start() throws Exception {
		Phone.bootWithPortal();
		game = Phone.startGame();
		menu = GameConfig.textResources;
		world = GameConfig.world;
		Phone.await("the title", () -> menu.selectedIndex == 1);
	}

	static void press(int action) throws InterruptedException {
		Phone.press(game, game.getKeyCode(action));
	}

	/**
	 * True when any live actor in the group has this definition index.
	 */
	static boolean any(int group, int definition) {
		for (Actor actor : world.units[group]) {
			if (actor != null && actor.active != 0 && actor.typeIndex == definition) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the five message slots; an id of -1 marks an empty slot.
	 */
	static boolean showing(String text) {
		MessageQueue queue = GameConfig.messageQueue;
		for (int slot = 0; slot < 5; slot++) {
			if (queue.slotIds[slot] != -1 && queue.slotTexts[slot].toString().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the cursor to entry 0 and fires, then waits for the level to load fully and for its
	 * intro to end.
	 */
	static void newGame() throws Exception {
		while (menu.languageFlag != 0) {
			press(Canvas.RIGHT);
		}
		press(Canvas.FIRE);
		Phone.await("the level", () -> GameConfig.screenMode == 1);
		assertEquals(100, GameConfig.loadProgress);
		Phone.await("the end of the intro", () -> GameConfig.introOver == 1);
	}

	/** Enters B, B, B as the three letters. */
	static void enterName() throws Exception {
		Phone.await("the name entry", () -> GameConfig.screenMode == 0 && menu.selectedIndex == 6);
		ScoreStore table = menu.textFormatter;
		// col holds the rank being entered and rowCount the score that goes with it.
		int rank = table.col;
		int score = table.rowCount;
		// One right press and three fires enter the letters, giving "BBB" as asserted below.
		press(Canvas.RIGHT);
		for (int letter = 0; letter < 3; letter++) {
			press(Canvas.FIRE);
		}
		Phone.await("the title", () -> menu.selectedIndex == 1);
		assertEquals("BBB", table.names[rank]);
		assertEquals(score, table.scores[rank]);
		// The table score is GameConfig.score times 150, so 7 points give 1050.
		assertEquals(GameConfig.score * 150, score);
	}

	@Test
	public void a_newGameLoadsThenThePlayerMovesFiresAndEnemiesComeAndScore() throws Exception {
		newGame();
		assertEquals(0, GameConfig.currentLevel);
		Actor player = world.units[0][0];
		int x = player.position[0];
		// Held for 300 ms, longer than a press, so the player moves far enough to measure.
		game.keyPressed(game.getKeyCode(Canvas.LEFT));
		Thread.sleep(300);
		game.keyReleased(game.getKeyCode(Canvas.LEFT));
		assertTrue(player.position[0] < x);
		game.keyPressed(game.getKeyCode(Canvas.RIGHT));
		Thread.sleep(300);
		game.keyReleased(game.getKeyCode(Canvas.RIGHT));
		Phone.await("the player's shots", () -> any(2, 1));
		Phone.await("an enemy from the spawn track", () -> any(1, 2));
		assertTrue("level 0's track starts at tick 70", GameConfig.tickCount >= 70);
		Phone.await("an enemy's shot", () -> any(3, 3));
		Phone.await("the two messages", () -> showing(GameConfig.stageLoader.texts[14]) && showing(GameConfig.stageLoader.texts[16]));
		Phone.await("a score", () -> GameConfig.score > 0);
	}

	@Test
	public void b_rightSoftKeyPausesAndResumesLeftGoesToTheTitleWhereEntryZeroContinues() throws Exception {
		// -7 pauses: the tick count stays the same over 300 ms, and a second -7 resumes.
		Phone.press(game, -7);
		assertTrue(game.paused);
		int tick = GameConfig.tickCount;
		Thread.sleep(300);
		assertEquals(tick, GameConfig.tickCount);
		Phone.press(game, -7);
		Phone.await("the game going on", () -> GameConfig.tickCount > tick);
		// -6 goes to the title with the game paused; fire on entry 0 continues it.
		Phone.press(game, -6);
		assertEquals(0, GameConfig.screenMode);
		assertEquals(1, menu.selectedIndex);
		assertTrue(menu.loaded);
		int paused = GameConfig.tickCount;
		Thread.sleep(200);
		assertEquals(paused, GameConfig.tickCount);
		press(Canvas.FIRE);
		assertEquals(1, GameConfig.screenMode);
		Phone.await("the game going on", () -> GameConfig.tickCount > paused);
	}

	@Test
	public void c_theLevelEndsTheNextLoadsAndAfterTheLastTheGameEnds() throws Exception {
		// With no lives lost, the run goes on through both levels to the name entry.
		GameConfig.invulnerable = true;
		Phone.await("the second level", () -> GameConfig.currentLevel == 1 && GameConfig.screenMode == 1
				&& showing(GameConfig.stageLoader.texts[2]));
		Phone.await("its first enemies", () -> any(1, 2));
		assertTrue("level 1's track starts at tick 130", GameConfig.tickCount >= 130);
		enterName();
		GameConfig.invulnerable = false;
	}

	@Test
	public void d_losingTheLastLifeEndsTheGame() throws Exception {
		GameConfig.livesOption = 2;
		newGame();
		assertEquals(1, GameConfig.lives);
		Actor player = world.units[0][0];
		// radius holds the hit points left, so 1 makes the next hit take the last life.
		player.radius = 1;
		// An enemy shot in the last slot of group 3 at the player's spot; positions are kept
		// shifted left by 4 bits, hence the >> 4.
		world.units[3][GameConfig.gridSize - 1].spawn(player.position[0] >> 4, player.position[1] >> 4, (byte) 0,
				(byte) 0, (byte) 0, (byte) 3, 2, 0, (byte) -1, (byte) -1, (byte) 0);
		Phone.await("the last life lost", () -> GameConfig.lives == 0);
		enterName();
		assertEquals(game.startCommand, Phone.get(game, "leftCommand"));
	}
}
