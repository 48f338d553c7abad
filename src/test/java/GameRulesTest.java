/*
 * Checks engine rules directly, with no portal server: the phone boots with a url on port 1, an
 * Animator is built to set up GameConfig, and level 0's map is loaded. clear resets every actor
 * and the global game state before each test, spawn places an actor at the origin, and script
 * builds bytecode by hand. Tests that change shared definitions, scripts or the map put them back
 * in finally, so later tests see the shipped data.
 */
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the game jobs rest on, on the engine that Animator builds from the shipped data:
 * script blocks and opcodes, combat and score, terrain, lives and game over, the high-score table.
 */
public class GameRulesTest {
	static Animator animator;
	static BattleField world;
	/**
	 * The script slot given to every spawned test actor; the script test installs its own code
	 * there.
	 */
	static final int NO_SCRIPT = 39;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot("http://localhost:1/");
		animator = new Animator(Display.getDisplay(MIDletBridge.getCurrentMIDlet()));
		world = GameConfig.world;
		GameConfig.canvas.loadMap("level0.map");
	}

	@Before
	public void clear() {
		// Every non-null actor goes inactive, and score, lives and options go back to their
		// starting values.
		for (Actor[] group : world.units) {
			for (Actor actor : group) {
				if (actor != null) {
					actor.active = 0;
				}
			}
		}
		GameConfig.score = 0;
		GameConfig.lives = 3;
		// introOver 1 lets hits land; the life test shows a respawn sets it to 0 and makes the
		// player untouchable.
		GameConfig.introOver = 1;
		GameConfig.invulnerable = false;
		GameConfig.terrainKills = 0;
	}

	static Actor spawn(int group, int slot, int definition) {
		Actor actor = world.units[group][slot];
		// Origin position, the given definition, NO_SCRIPT, and the slot index as the last
		// argument.
		actor.spawn(0, 0, (byte) 0, (byte) 0, (byte) 0, (byte) definition, NO_SCRIPT, 0, (byte) -1, (byte) -1, (byte) slot);
		return actor;
	}

	static ScriptObject script(int... code) {
		ScriptObject script = new ScriptObject();
		script.code = new byte[code.length];
		for (int i = 0; i < code.length; i++) {
			// Values are cast to byte, so anything above 127 would wrap to a negative byte.
			script.code[i] = (byte) code[i];
		}
		script.codeLength = code.length;
		script.loaded = true;
		return script;
	}

	@Test
	public void timedAndConditionBlocksOfTheStageScript() {
		ScriptObject timed = script(2, 3, 9, 1, 99, 0, 10, 50, 0, 0, 99, 0);
		SlotTable stack = new SlotTable();
		Motion viewport = new Motion();
		// Two runs leave speed at 2; the third sets 50.
		timed.runScript(stack, viewport);
		timed.runScript(stack, viewport);
		assertEquals(2, viewport.speed);
		timed.runScript(stack, viewport);
		assertEquals(50, viewport.speed);

		GameConfig.loadedFlag = false;
		GameConfig.levelEnding = false;
		ScriptObject waiting = script(1, 5, 99, 0, 11, 11, 0, 0, 99, 0);
		SlotTable waits = new SlotTable();
		// The block waits while loadedFlag is false; once it is true, the level ends with
		// levelEndTick one past the current tick.
		waiting.runScript(waits, viewport);
		assertFalse(GameConfig.levelEnding);
		GameConfig.loadedFlag = true;
		waiting.runScript(waits, viewport);
		assertTrue(GameConfig.levelEnding);
		assertEquals(GameConfig.tickCount + 1, GameConfig.levelEndTick);
		GameConfig.levelEnding = false;
	}

	@Test
	public void objectScriptRepeatsInOneFrameThenMovesByHeadingAndSpeed() {
		GameConfig.objectScripts.objectScripts[NO_SCRIPT] = script(26, 3, 16, 5, 99, 0, 0, 0, 8, 32, 10, 16, 99, 0);
		try {
			Actor enemy = spawn(1, 0, 2);
			enemy.update();
			// After one update x is 31 and y stays 0; the second update adds 16 more, giving 47.
			assertEquals(15 + 16, enemy.position[0]);
			assertEquals(0, enemy.position[1]);
			enemy.update();
			assertEquals(15 + 32, enemy.position[0]);
		} finally {
			// Replaced with a new, empty ScriptObject for the tests that follow.
			GameConfig.objectScripts.objectScripts[NO_SCRIPT] = new ScriptObject();
		}
	}

	static int active(int group) {
		int count = 0;
		for (Actor actor : world.units[group]) {
			// Adds the active flags, counting the live actors in the group.
			count += actor.active;
		}
		return count;
	}

	@Test
	public void eachSpawnTriggerFiresOnceWhenTheObjectAppears() {
		ObjectDef enemy = world.objectDefs[2];
		byte shot = enemy.triggers[0].triggerType;
		byte blast = enemy.triggers[1].triggerType;
		// Both triggers get type 5; spawning must then light one shot in group 3 and one blast in
		// group 4, once each.
		enemy.triggers[0].triggerType = 5;
		enemy.triggers[1].triggerType = 5;
		try {
			spawn(1, 0, 2);
			assertEquals(1, active(3));
			assertEquals(1, active(4));
		} finally {
			enemy.triggers[0].triggerType = shot;
			enemy.triggers[1].triggerType = blast;
		}
	}

	@Test
	public void anAttachableObjectWithoutAParentLivesOn() {
		// With no parent set, the attachable enemy must still be active after an update.
		world.objectDefs[2].attachable = 1;
		try {
			Actor enemy = spawn(1, 0, 2);
			enemy.update();
			assertEquals(1, enemy.active);
		} finally {
			world.objectDefs[2].attachable = 0;
		}
	}

	@Test
	public void theTerrainProbeKeepsAnObjectThatIsInsideTheTallView() {
		world.objectDefs[2].flags = 4;
		try {
			Actor enemy = spawn(1, 0, 2);
			// y is 100 shifted left by 4 bits, inside the tall view, so the probe keeps the enemy.
			enemy.position[1] = 100 << 4;
			enemy.update();
			assertEquals(1, enemy.active);
		} finally {
			world.objectDefs[2].flags = 0;
		}
	}

	@Test
	public void shotsWearDownAnEnemyThatScoresAndExplodes() {
		Actor enemy = spawn(1, 0, 2);
		Actor shot = spawn(2, 0, 1);
		// First shot: the shot is used up, the enemy's energy drops to 1 and nothing is scored.
		// Second: the enemy is gone, its cost is scored, and an explosion of definition 5 appears
		// in group 4.
		world.resolveCombat(1, 0, 2);
		assertEquals(0, shot.active);
		assertEquals(1, enemy.radius);
		assertEquals(0, GameConfig.score);
		spawn(2, 0, 1);
		world.resolveCombat(1, 0, 2);
		assertEquals(0, enemy.active);
		assertEquals(world.objectDefs[2].cost, GameConfig.score);
		assertEquals(5, world.units[4][0].typeIndex);
		assertEquals(1, world.units[4][0].active);
	}

	@Test
	public void aHitCostsEnergyAndTheLastEnergyALifeWithAnUntouchableRespawn() {
		Actor player = spawn(0, 0, 0);
		spawn(3, 0, 3);
		// A hit takes one energy; at 1 energy a hit costs a life and respawns the player at full
		// energy with introOver 0, and a hit during that time changes nothing.
		world.resolveCombat(0, 0, 3);
		assertEquals(world.objectDefs[0].hitPoints - 1, player.radius);
		player.radius = 1;
		spawn(3, 0, 3);
		world.resolveCombat(0, 0, 3);
		assertEquals(2, GameConfig.lives);
		assertEquals(1, player.active);
		assertEquals(world.objectDefs[0].hitPoints, player.radius);
		assertEquals(0, GameConfig.introOver);
		spawn(3, 0, 3);
		world.resolveCombat(0, 0, 3);
		assertEquals(world.objectDefs[0].hitPoints, player.radius);
	}

	@Test
	public void thePickupScoresAndIsCounted() {
		spawn(0, 0, 0);
		Actor pickup = spawn(5, 0, 4);
		int counted = GameConfig.stageLoader.selectedIndex;
		// The pickup is removed, its cost is scored, and stageLoader.selectedIndex counts it.
		world.resolveCombat(0, 0, 5);
		assertEquals(0, pickup.active);
		assertEquals(world.objectDefs[4].cost, GameConfig.score);
		assertEquals(counted + 1, GameConfig.stageLoader.selectedIndex);
	}

	@Test
	public void solidTerrainKillsThePlayerOnlyWhenTheOptionIsOn() {
		byte[][] map = GameConfig.canvas.map;
		byte solid = GameConfig.canvas.tileInfo[0];
		// An all-zero map with tile 0 given info 15 puts the player on solid terrain.
		GameConfig.canvas.map = new byte[map.length][map[0].length];
		GameConfig.canvas.tileInfo[0] = 15;
		try {
			Actor player = spawn(0, 0, 0);
			player.update();
			assertEquals(3, GameConfig.lives);
			GameConfig.terrainKills = 1;
			// The same update takes a life only after terrainKills is set.
			player.update();
			assertEquals(2, GameConfig.lives);
		} finally {
			GameConfig.canvas.map = map;
			GameConfig.canvas.tileInfo[0] = solid;
		}
	}

	@Test
	public void theLastLifeEndsTheGameWithANameEntryWhenTheScoreRanks() {
		ScoreStore table = GameConfig.textResources.textFormatter;
		TextResources menu = GameConfig.textResources;
		table.resetScores();
		table.scores[0] = 2000;
		table.scores[1] = 1000;
		// Score 7 gives 1050, between 2000 and 1000, so it takes rank 1 and the name entry opens
		// with "A--".
		GameConfig.score = 7;
		GameConfig.lives = 1;
		menu.selectedIndex = 1;
		spawn(0, 0, 0);
		GameConfig.playerSpawn.onHit(true);
		assertEquals(0, GameConfig.screenMode);
		assertEquals(6, menu.selectedIndex);
		assertEquals("A--", menu.textBuffer.toString());
		assertEquals(1, table.col);
		assertEquals(1050, table.rowCount);

		// With all five entries at 2000, 1050 does not rank and the screen stays on the title.
		for (int i = 0; i < 5; i++) {
			table.scores[i] = 2000;
		}
		menu.selectedIndex = 1;
		GameConfig.lives = 1;
		GameConfig.playerSpawn.onHit(true);
		assertEquals(1, menu.selectedIndex);
	}

	@Test
	public void highScoresAreKeptInTheRecordStore() {
		ScoreStore table = GameConfig.textResources.textFormatter;
		table.resetScores();
		table.names[0] = "ABC";
		table.scores[0] = 1500;
		// A fresh ScoreStore reads the saved table back; rows left untouched after resetScores
		// hold "---".
		table.save();
		ScoreStore read = new ScoreStore();
		assertEquals("ABC", read.names[0]);
		assertEquals(1500, read.scores[0]);
		assertEquals("---", read.names[1]);
	}
}
