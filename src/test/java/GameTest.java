/*
 * Tests a mission end to end: the phone harness is started, a Game is built through the briefing
 * dialog or directly through board(), and the test then drives it by key codes or by ticking it in
 * 40 ms steps, asserting on counts, tiles, overlays and saved progress. board() clears the level's
 * own enemies so a test adds exactly the ones it needs with enemy(), row() and place() reshape the
 * board and move the player, and bonus() swaps GameCanvas.random to force one bonus outcome.
 * Game.commander, Game.currentGame, SaveManager's fields and GameCanvas.random are static and
 * shared, so each test sets what it reads.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A mission, from the briefing to its end, and the board rules it rests on. */
public class GameTest {
	/** A mission built from the level data but ticked by the test, while a menu holds the screen. */
	static Game board(int mission, int world) {
		// The harness is started and a Menu shown before the Game is built, so each board begins
		// from a fresh start with the Game off screen.
		Phone.start();
		Phone.show(new Menu(0));
		Game g = new Game(mission, world, false);
		// actors[1] is the sentinel of a circular list; every PathUnit the level placed is flagged
		// removed and every other actor gets removed set to false.
		for (Actor a = g.actors[1].next; a != g.actors[1]; a = a.next)
			a.removed = a instanceof PathUnit;
		// A zero-length tick lets the game act on those flags without moving time; enemyCount is
		// then zeroed so it counts only what enemy() adds.
		g.tick(0);
		g.enemyCount = 0;
		return g;
	}

	/**
	 * The mover is taken off the board before its coordinates change and added back at the new
	 * cell once its pixel position follows.
	 */
	static void place(Game g, TrackMover m, int x, int y) {
		g.removeChild(m);
		m.gridX = x;
		m.gridY = y;
		m.updatePixelPos();
		g.addChild(x, y, m);
	}

	/**
	 * Ticks in 40 ms steps, rounding up: run(g, 40) is one tick, run(g, 500) is 13 ticks or 520
	 * ms, and run(g, 0) does nothing.
	 */
	static void run(Game g, int millis) {
		for (int t = 0; t < millis; t += 40)
			g.tick(40);
	}

	/** Opens a row of free floor from x0 to x1 on row y, walled at both ends. */
	static void row(Game g, int y, int x0, int x1) {
		for (int x = x0 - 1; x <= x1 + 1; x++) {
			// Example: row(g, 1, 1, 6) sets tiles 0..7 on row 1 to 1,0,0,0,0,0,0,1 and clears the
			// item of all eight cells, walls included.
			g.replaceTile(x, y, x < x0 || x > x1 ? 1 : 0);
			g.setCellItem(x, y, (short) -1);
		}
	}

	/** A random source whose first nextInt picks the bonus outcome and whose second gives 0. */
	static java.util.Random bonus(final int outcome) {
		// Only the no-argument nextInt is replaced; the seed matters only from the third call on.
		return new java.util.Random(outcome) {
			int calls;

			public int nextInt() {
				// Trace: the first call sees calls 0 and returns outcome, the second sees calls 2
				// and returns 0, the third sees 3 and falls through to the seeded generator.
				return calls++ == 0 ? outcome : calls == 2 ? 0 : super.nextInt();
			}
		};
	}

	static PathUnit enemy(Game g, int x, int y, int chase) {
		// chase goes in as the ninth constructor argument; the hunter test passes 5 there.
		PathUnit p = new PathUnit(g, 6, x, y, 10, 10, 0, 0, chase, 0, false, 5, 4);
		g.addActor(1, p);
		// board() zeroed the count, so each enemy added here bumps it by hand to keep the
		// end-of-mission check honest.
		g.enemyCount++;
		return p;
	}

	@Test
	public void theBriefingsOkShowsTheBoardWithTheWorldsEnemies() {
		Phone.start();
		// The saved count set before the briefing must reach the game's own weaponCounts, as the
		// later assertion checks.
		SaveManager.weaponCounts[0] = 5;
		Phone.show(DialogScreen.createPageDialog(0, 1));
		Phone.press(-7);
		Game g = (Game) Phone.waitFor(Game.class, 5000);
		assertEquals(4, g.enemyCount);
		for (Actor a = g.actors[1].next; a != g.actors[1]; a = a.next)
			if (a instanceof PathUnit)
				assertTrue(((PathUnit) a).variant == 6 || ((PathUnit) a).variant == 7);
		assertEquals(5, g.weaponCounts[0]);
		assertSame(Game.commander, g.target);
	}

	@Test
	public void theArrowsMoveThePlayerOneTileAndWallsStopIt() {
		Phone.start();
		Phone.show(DialogScreen.createPageDialog(0, 1));
		Phone.press(-7);
		Phone.waitFor(Game.class, 5000);
		// One press of -4 must leave gridX at 2; the 600 ms pause gives the move time to finish
		// before the check.
		Phone.press(-4);
		Phone.pause(600);
		assertEquals(2, Game.commander.gridX);
		Phone.press(-2); // (2, 2) is a wall
		Phone.pause(600);
		assertEquals(1, Game.commander.gridY);
	}

	@Test
	public void aBombGoesOffAfterItsFuseHurtsWhatItReachesAndGivesItsSlotBack() {
		Game g = board(0, 0);
		row(g, 1, 1, 6);
		// Tile 2 is the kind the blast test shows breaking to floor; here it boxes in the player's
		// cell at (3, 1) and (1, 2).
		g.replaceTile(3, 1, 2);
		g.replaceTile(1, 2, 2);
		g.weaponCounts[0] = 2;
		PathUnit victim = enemy(g, 2, 1, 0);
		// Key 53 drops a bomb on the player's cell (1, 1), using one of the two bombs and one
		// summon slot.
		g.onKey(53);
		run(g, 40);
		assertTrue(g.hasActor(1, 1, -1));
		assertEquals(1, g.weaponCounts[0]);
		assertEquals(1, Game.commander.summonCount);
		// The extra 200 ms past the fuse leaves time for the blast to run; the enemy at (2, 1)
		// sits within its reach.
		run(g, Game.bombFuse + 200);
		assertEquals(0, Game.commander.summonCount);
		assertFalse(g.hasActor(1, 1, -1));
		assertTrue(victim.health < victim.maxHealth);
		// The player stood on the bomb, so either shield or health must have dropped.
		assertTrue(Game.commander.health < Game.commander.maxHealth || Game.commander.shieldPoints < 100000);
	}

	@Test
	public void aDetonatorWaitsForTheSecondPressAndPlasmaBurnsTheFloorForFiveSeconds() {
		Game g = board(0, 0);
		row(g, 1, 1, 7);
		// Slot 5 is selected for the first drop; slot 8 is also stocked for the later drop.
		g.weaponCounts[5] = g.weaponCounts[8] = 1;
		Game.commander.selectedSlot = 5;
		g.onKey(53);
		run(g, 40);
		// Three presses of key 54 walk the player from x 1 to x 4, away from the detonator left at
		// (1, 1).
		for (int i = 0; i < 3; i++) {
			g.onKey(54);
			run(g, 400);
		}
		// Ten seconds pass with the detonator still on the board: it waits for the second press,
		// not a fuse.
		run(g, 10000);
		assertTrue(g.hasActor(1, 1, -1));
		g.onKey(53);
		run(g, 40);
		assertFalse(g.hasActor(1, 1, -1));
		// The next drop lands at x 4; three presses of 52 then walk the player back to x 1 before
		// the fuse runs out.
		g.onKey(53);
		run(g, 40);
		for (int i = 0; i < 3; i++) {
			g.onKey(52);
			run(g, 400);
		}
		// Overlay 2 at (6, 1) is the burning floor; after 5000 more ms it must be back to 0.
		run(g, Game.bombFuse);
		assertEquals(2, g.getOverlay(6, 1));
		run(g, 5000);
		assertEquals(0, g.getOverlay(6, 1));
	}

	@Test
	public void theLevelsFloorComesBackWhenAnOverlayEnds() {
		Game g = board(2, 1);
		// Overlay 6 is what this level has at (11, 1); both a timed overlay and a blast ending on
		// overlay 5 must restore it.
		g.setOverlay(11, 1, (byte) 1);
		run(g, 5100);
		assertEquals(6, g.getOverlay(11, 1));
		g.setOverlay(11, 1, (byte) 5);
		g.addActor(1, new SpreadingCell(g, 10, 1, 20, 100, 1, null));
		run(g, 200);
		assertEquals(6, g.getOverlay(11, 1));
	}

	@Test
	public void unlockDialogsHeadTheNameBesideTheIconAndDescribeTheItemBelow() throws Exception {
		// Each item id is paired by index with the unlock flag it opens: item 25 with flag 8, item
		// 14 with flag 25.
		int[] items = { 17 + 8, 14 }, unlocks = { 8, 14 + 11 };
		java.lang.reflect.Field body = DialogScreen.class.getDeclaredField("body");
		body.setAccessible(true);
		for (int i = 0; i < items.length; i++) {
			Game g = board(0, 0);
			row(g, 1, 1, 3);
			g.setCellItem(2, 1, (short) items[i]);
			// Clearing the flag makes the pickup a first-time find, which opens the unlock dialog
			// read below.
			SaveManager.unlocked[unlocks[i]] = false;
			g.onKey(54);
			run(g, 500);
			// body is private, so reflection reads it; child 1 carries the heading and child 2 the
			// description.
			java.util.Vector parts = ((Widget) body.get(Phone.waitFor(DialogScreen.class, 2000))).children;
			String heading = ((Widget) parts.elementAt(1)).lines[0], text = ((Widget) parts.elementAt(2)).lines[0];
			// The assertion message prints both strings so a failing pair shows what was written.
			assertTrue(heading + ": " + text, text.startsWith(heading + " is"));
		}
	}

	@Test
	public void theBlastStopsAtWallsBreaksOnlyTheFirstBlockAndBurnsLooseItems() {
		Game g = board(0, 0);
		row(g, 1, 1, 9);
		// Two blocks in a row at x 6 and x 7; only the first should break.
		g.replaceTile(6, 1, 2);
		g.replaceTile(7, 1, 2);
		// Item 17 sits under the block, item 37 and item 16 lie loose on the floor.
		g.setCellItem(6, 1, (short) 17);
		g.setCellItem(5, 1, (short) 37);
		g.setCellItem(2, 1, (short) 16);
		// The player is moved to x 9, behind both blocks.
		place(g, Game.commander, 9, 1);
		g.addActor(1, new SpreadingCell(g, 4, 1, 20, 100, 3, null));
		run(g, 200);
		// (6, 1) is now floor and (7, 1) still a block; the item under the broken block survives
		// while the loose ones at x 5 and x 2 burn.
		assertEquals(0, g.getTile(6, 1));
		assertEquals(2, g.getTile(7, 1));
		assertEquals(17, g.cellType(6, 1));
		assertEquals(-1, g.cellType(5, 1));
		assertEquals(-1, g.cellType(2, 1));
	}

	@Test
	public void aBlastSetsOffTheBombsItReachesAndRefreshMarksTheirCrosses() {
		Game g = board(0, 0);
		row(g, 1, 1, 8);
		// The second cell is expected to explode only because the first one's blast reaches it.
		SpreadingCell first = new SpreadingCell(g, 3, 1, 20, 300, 1, null);
		SpreadingCell second = new SpreadingCell(g, 4, 1, 20, 100000, 2, null);
		g.addActor(1, first);
		g.addActor(1, second);
		// refresh() marks the crosses: the cell at x 4 with 2 as sixth argument covers x 6 but not
		// x 7, the one at x 3 with 1 covers x 2.
		g.refresh();
		assertTrue(g.blocked[6][1]);
		assertFalse(g.blocked[7][1]);
		assertTrue(g.blocked[2][1]);
		// Once the second has exploded, a new refresh() no longer marks its cross, so (6, 1) is
		// clear.
		run(g, 400);
		assertTrue(second.exploded);
		g.refresh();
		assertFalse(g.blocked[6][1]);
	}

	@Test
	public void aChasingEnemyTakesTheShortestWayAroundAWall() {
		Game g = board(0, 2);
		// A wall at x 3 fills rows 1 and 2; row 3 stays open, so the only way from (2, 1) to (4,
		// 1) goes under it.
		for (int x = 1; x <= 5; x++)
			for (int y = 1; y <= 3; y++)
				g.replaceTile(x, y, x == 3 && y < 3 ? 1 : 0);
		place(g, Game.commander, 4, 1);
		PathUnit hunter = enemy(g, 2, 1, 5);
		// Direction 2 is the first step of that way round; walking straight at the player hits the
		// wall.
		assertEquals(2, hunter.chooseDirection());
	}

	@Test
	public void anEnemyThatBombsGoesRoundABlockWhenAWayRoundExists() {
		Game g = board(0, 2);
		for (int x = 1; x <= 5; x++)
			for (int y = 1; y <= 3; y++)
				g.replaceTile(x, y, x == 3 && y == 1 ? 2 : 0);
		place(g, Game.commander, 4, 1);
		// Same unit as enemy() but with 1 as tenth argument, and not counted in enemyCount.
		PathUnit bomber = new PathUnit(g, 6, 2, 1, 10, 10, 0, 0, 5, 1, false, 5, 4);
		g.addActor(1, bomber);
		assertEquals(2, bomber.chooseDirection());
		// With a way round, no bomb is left on the bomber's own cell.
		assertFalse(g.hasActor(2, 1, -1));
	}

	@Test
	public void aRobotOnTheBoardsEdgeHitsTheEnemyOnItsCell() {
		Game g = board(0, 0);
		// x 0 is opened so the player can stand on the board's very edge.
		g.replaceTile(0, 1, 0);
		place(g, Game.commander, 0, 1);
		g.perkCounts[9] = 1;
		g.usePerk(9);
		// The robot is taken as the first actor of the list, where the test expects usePerk to
		// have put it.
		PathUnit robot = (PathUnit) g.actors[1].next;
		robot.direction = 3;
		PathUnit victim = enemy(g, 0, 1, 0);
		// One zero-length tick is enough for the robot to hit the enemy on its cell and be
		// removed.
		g.tick(0);
		assertTrue(robot.removed);
		assertTrue(victim.health < victim.maxHealth);
	}

	@Test
	public void theSearchQueuePopsItsKeysInOrder() {
		MinHeap heap = new MinHeap(16);
		// Eight keys pushed out of order into a heap sized 16 must pop in ascending order.
		long[] keys = { 5, 3, 4, 1, 2, 9, 0, 7 }, sorted = { 0, 1, 2, 3, 4, 5, 7, 9 };
		for (int i = 0; i < keys.length; i++)
			heap.push(keys[i]);
		for (int i = 0; i < sorted.length; i++)
			assertEquals(sorted[i], heap.pop());
	}

	@Test
	public void touchingAnEnemyCostsHealthAndAKillPaysItsDrop() {
		Game g = board(0, 0);
		// The enemy is put on (1, 1), the player's own cell, so they touch from the first tick.
		PathUnit toucher = enemy(g, 1, 1, 0);
		// Health and shield are summed because the touch may take from either.
		int hp = Game.commander.health + Game.commander.shieldPoints;
		run(g, 400);
		assertTrue(Game.commander.health + Game.commander.shieldPoints < hp);
		int money = SaveManager.score;
		// 100000 damage kills outright; after one tick the score must rise by exactly 5 and the
		// count drop to 0.
		toucher.takeDamage(100000);
		run(g, 40);
		assertEquals(money + 5, SaveManager.score);
		assertEquals(0, g.enemyCount);
	}

	@Test
	public void pickUpsFillTheCountsAndAreRememberedTheFirstTime() {
		Game g = board(0, 0);
		row(g, 1, 1, 5);
		g.setCellItem(2, 1, (short) 18);
		// cellSlots holds the amount this pickup gives, so weaponCounts[1] must rise by 3.
		g.cellSlots[2][1] = 3;
		g.setCellItem(3, 1, (short) 16);
		int money = SaveManager.score, held = g.weaponCounts[1];
		SaveManager.unlocked[1] = false;
		g.onKey(54);
		run(g, 500);
		assertEquals(held + 3, g.weaponCounts[1]);
		assertTrue(SaveManager.unlocked[1]);
		// The flag is cleared in memory only; open() reloads it and finding it true proves the
		// pickup wrote it to storage.
		SaveManager.unlocked[1] = false;
		SaveManager.open(); // as the next start does
		assertTrue(SaveManager.unlocked[1]);
		// The first-time dialog must be on screen before the next move is tried.
		Phone.waitFor(DialogScreen.class, 2000);
		g.onKey(54);
		run(g, 500);
		// The second step reaches item 16 at (3, 1), which pays 50 and leaves the cell empty.
		assertEquals(money + 50, SaveManager.score);
		assertEquals(-1, g.cellType(3, 1));
	}

	@Test
	public void theRandomBonusGivesEachOfItsOutcomes() {
		// The shared generator is kept and put back after the loop.
		java.util.Random random = GameCanvas.random;
		for (int k = 0; k < 11; k++) {
			Game g = board(4, 1);
			row(g, 1, 1, 5);
			// Item 37 at (2, 1) is the random bonus; one step right picks it up.
			g.setCellItem(2, 1, (short) 37);
			// Outcome k feeds the first nextInt, so each pass runs one outcome from 0 to 10.
			GameCanvas.random = bonus(k);
			// Score is set to 100 so an outcome that takes money has something to take: outcome 3
			// must not raise it.
			int weapons = Game.sumOf(g.weaponCounts), perks = Game.sumOf(g.perkCounts), money = SaveManager.score = 100;
			g.onKey(54);
			run(g, 500);
			assertEquals(-1, g.cellType(2, 1));
			// Outcomes without a check here are only required to use up the item.
			if (k == 0)
				assertEquals(Game.commander.maxHealth / 2, Game.commander.health);
			if (k == 2 || k == 3)
				assertEquals(k == 2, SaveManager.score > money);
			if (k == 4)
				assertEquals(weapons + 1, Game.sumOf(g.weaponCounts));
			if (k == 5)
				assertEquals(perks + 1, Game.sumOf(g.perkCounts));
			if (k == 7)
				assertTrue(g.enemyCount > 0);
			if (k == 10)
				assertEquals(4, g.getOverlay(2, 1));
		}
		GameCanvas.random = random;
	}

	@Test
	public void theLastKillOpensTheExitAndReachingItStoresTheNextMission() {
		Game g = board(4, 1);
		// board(4, 1) is the fourth mission of world 1; its last enemy is added and killed at
		// once.
		PathUnit last = enemy(g, 5, 5, 0);
		last.takeDamage(100000);
		run(g, 40);
		assertEquals(1, g.pendingEnd);
		// After pendingEnd turns 1 the player is moved onto the exit cell.
		place(g, Game.commander, g.exitX, g.exitY);
		// The count is set before the exit is reached so the saved stock must carry it.
		g.weaponCounts[3] = 7;
		run(g, 40);
		// The next mission is stored as world 2, stage 0.
		assertEquals(2, SaveManager.worldIndex);
		assertEquals(0, SaveManager.stageIndex);
		Phone.waitFor(DialogScreen.class, 2000);
		run(g, 40);
		Phone.waitFor(Menu.class, 2000);
		assertEquals(7, SaveManager.weaponCounts[3]);
	}

	@Test
	public void enemiesCalledInTheTickOfTheLastKillKeepTheExitShut() {
		Game g = board(4, 1);
		PathUnit last = enemy(g, 5, 5, 0);
		// The bonus sits on the player's cell at (1, 1), so it is taken in the same tick as the
		// kill.
		g.setCellItem(1, 1, (short) 37);
		java.util.Random random = GameCanvas.random;
		// Outcome 7 calls enemies, so the count is above 0 again and the exit stays shut.
		GameCanvas.random = bonus(7);
		last.takeDamage(100000);
		run(g, 40);
		GameCanvas.random = random;
		assertTrue(g.enemyCount > 0);
		assertEquals(0, g.pendingEnd);
	}

	@Test
	public void theFinalMissionIsSavedAndEndsWithTheRebootPrompt() {
		Game g = board(0, 4);
		// pendingEnd is forced to 1 so the exit is open without a kill.
		g.pendingEnd = 1;
		g.weaponCounts[3] = 7;
		place(g, Game.commander, g.exitX, g.exitY);
		run(g, 40);
		Phone.pause(200);
		assertTrue(GameCanvas.getCurrentScreen() instanceof DialogScreen);
		// The in-memory count is cleared first; loadSlot(0) bringing back 7 proves the final
		// mission wrote the slot.
		SaveManager.weaponCounts[3] = 0;
		SaveManager.loadSlot(0);
		assertEquals(7, SaveManager.weaponCounts[3]);
		Phone.press(-7);
		Phone.waitFor(Menu.class, 2000);
	}

	@Test
	public void thePlayerFallsAtZeroHealthAndTheDefeatMenuFollows() {
		Game g = board(0, 0);
		// One tick runs before the lethal hit so the player is fully on the board.
		run(g, 40);
		Game.commander.takeDamage(1000000);
		// Overlay 7 appears on the player's cell (1, 1) at once, in the same call as the damage.
		assertEquals(7, g.getOverlay(1, 1));
		// After 4200 ms the game is gone and the defeat menu follows.
		run(g, 4200);
		assertNull(Game.currentGame);
		Phone.waitFor(Menu.class, 2000);
	}
}
