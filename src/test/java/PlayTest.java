/*
 * Runs missions and bare boards through the game's own entry points and checks what play leaves
 * behind. play shows a mission's page dialog through Phone, presses key code -7 and waits up to
 * five seconds for the Game screen, so tests that use it run inside the emulator. The other tests
 * take a board from GameTest, set counts, phase and selection directly, and advance time with
 * GameTest.run. State such as Game.commander, Game.currentGame and SaveManager.score is static and
 * shared by every test. Key codes 42 and 35 are the MIDP codes of * and #, and 52, 53, 54 and 56
 * those of the digits 4, 5, 6 and 8.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Weapon and perk choice, aiming weapons, perks, combos, the tutorial and touch. */
public class PlayTest {
	static Game play(int mission, int world) {
		Phone.start();
		Phone.show(DialogScreen.createPageDialog(mission, world));
		Phone.press(-7);
		return (Game) Phone.waitFor(Game.class, 5000);
	}

	@Test
	public void starAndHashOpenTheListsAndTheLeftSoftKeyPauses() {
		play(0, 1);
		// Keys and expected Menu modes are paired by index; the game is shown again after each
		// check so the next key is pressed from play.
		int[] keys = { 42, 35, -6 }, modes = { 7, 8, 5 };
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals(modes[i], ((Menu) Phone.waitFor(Menu.class, 2000)).mode);
			Phone.show(Game.currentGame);
		}
	}

	@Test
	public void aSightAimsTheGuidedBombAndTheNukeWithinTheBoard() {
		Game g = GameTest.board(0, 0);
		Commander c = Game.commander;
		g.weaponCounts = new int[11];
		g.weaponCounts[9] = 1;
		g.weaponCounts[10] = 1;
		c.selectedSlot = 9;
		g.phase = 3;
		// Three presses of 52 and one of 56 move the sight; after 400 ms of ticks the commander
		// must stand in column 1.
		for (int i = 0; i < 3; i++)
			g.onKey(52);
		g.onKey(56);
		GameTest.run(g, 400);
		assertEquals(1, c.gridX);
		// Firing slot 9 must spend its one charge, move the selection on to slot 10 and enter
		// phase 4.
		g.onKey(53);
		assertEquals(10, c.selectedSlot);
		assertEquals(4, g.phase);
		assertEquals(0, g.weaponCounts[9]);
		assertTrue(g.hasActor(0, 2, -1));
		c.selectedSlot = 10;
		g.phase = 4;
		// In phase 4, -7 must leave the aim (phase 0) without spending the nuke.
		g.onKey(-7);
		assertEquals(0, g.phase);
		assertEquals(1, g.weaponCounts[10]);
		g.phase = 4;
		g.onKey(53);
		int bombs = 0;
		// Counts unexploded SpreadingCells in actor list 1, which is circular with its head as
		// sentinel; the nuke must leave at least two.
		for (Actor a = g.actors[1].next; a != g.actors[1]; a = a.next)
			bombs += a instanceof SpreadingCell && !((SpreadingCell) a).exploded ? 1 : 0;
		assertTrue(bombs >= 2);
		assertEquals(0, g.weaponCounts[10]);
	}

	@Test
	public void perksSpendOneAndActThroughThePlayer() {
		Game g = GameTest.board(0, 0);
		Commander c = Game.commander;
		for (int i = 0; i < 16; i++)
			g.perkCounts[i] = 1;
		GameTest.run(g, 40);
		// Per-level statistic slot 11 within a 27-entry block per level; world 2 of stage 1 gives
		// (2 + 5) * 27 + 11 = 200.
		int statIndex = (SaveManager.worldIndex + SaveManager.stageIndex * 5) * 27 + 11;
		int stat = SaveManager.statistics[statIndex];
		int shield = c.shieldPoints;
		g.usePerk(0);
		assertEquals(shield + 40000, c.shieldPoints);
		assertEquals(0, g.perkCounts[0]);
		assertEquals(stat + 1, SaveManager.statistics[statIndex]);
		c.health = 10000;
		g.usePerk(5);
		assertEquals(c.maxHealth, c.health);
		g.usePerk(6);
		int hp = c.health + c.shieldPoints;
		// With perk 6 active a 5000 hit must leave health plus shield unchanged.
		c.takeDamage(5000);
		assertEquals(hp, c.health + c.shieldPoints);
		g.usePerk(12);
		assertEquals(3, c.maxBombs);
		g.usePerk(14);
		assertTrue(c.aimPending);
		g.usePerk(15);
		assertTrue(c.basicSummonEnabled);
		g.usePerk(7);
		assertEquals(4, g.getOverlay(c.gridX, c.gridY));
		g.usePerk(9);
		assertTrue(g.actors[1].next instanceof PathUnit && g.actors[1].next.layer == 3);
		g.usePerk(2);
		// After 40 s of ticks the same hit must lower the total, so perk 6 has run out by then.
		GameTest.run(g, 40000);
		assertEquals(0, g.getOverlay(1, 1));
		c.takeDamage(5000);
		assertTrue(c.health + c.shieldPoints < hp);
	}

	@Test
	public void skatesSpeedThePlayerUpUntilTheyRunOut() {
		Game g = GameTest.board(0, 0);
		GameTest.row(g, 1, 1, 13);
		g.perkCounts[3] = 1;
		g.usePerk(3);
		g.onKey(54);
		// One step at the speed two levels up, plus 80 ms of margin, must move the commander to
		// column 2.
		GameTest.run(g, Game.speeds[Game.playerSpeedLevel + 2] + 80);
		assertEquals(2, Game.commander.gridX);
		GameTest.run(g, 90000);
		g.onKey(54);
		// After 90 s the skates are gone, so the same wait must not finish a second step.
		GameTest.run(g, Game.speeds[Game.playerSpeedLevel + 2] + 80);
		assertEquals(2, Game.commander.gridX);
	}

	@Test
	public void quickKillsPayTheComboAndAKillOffScreenARemoteHit() {
		Game g = GameTest.board(0, 0);
		GameTest.run(g, 1000);
		PathUnit a = GameTest.enemy(g, 3, 1, 0), b = GameTest.enemy(g, 5, 1, 0), far = GameTest.enemy(g, 13, 13, 0);
		int money = SaveManager.score;
		a.takeDamage(100000);
		b.takeDamage(100000);
		GameTest.run(g, 40);
		// Each kill pays 5, and two kills within the same 40 ms tick also add the first combo
		// bonus.
		assertEquals(money + 5 + 5 + GameText.comboPoints[0], SaveManager.score);
		// The 1000 ms pause keeps the next kill out of the combo; the far enemy pays 5 plus a
		// remote-hit bonus of 20.
		GameTest.run(g, 1000);
		money = SaveManager.score;
		far.takeDamage(100000);
		GameTest.run(g, 40);
		assertEquals(money + 5 + 20, SaveManager.score);
	}

	@Test
	public void aKillInARowPartlyOnScreenIsNoRemoteHit() {
		Game g = GameTest.board(0, 0);
		GameTest.place(g, Game.commander, 7, 7);
		GameTest.run(g, 1000);
		PathUnit edge = GameTest.enemy(g, 7, 12, 0);
		int money = SaveManager.score;
		edge.takeDamage(100000);
		GameTest.run(g, 40);
		// An enemy five columns away in the commander's row pays only the base 5.
		assertEquals(money + 5, SaveManager.score);
	}

	@Test
	public void theFirstMissionTeachesTheControlsBeforePlay() {
		Phone.start();
		Phone.show(DialogScreen.createPageDialog(0, 0));
		Game g = Game.currentGame;
		Phone.press(-7);
		// Dialog states expected after each confirmation; the pause lets each page settle before
		// it is read.
		int[] states = { 1, 2, 1 };
		for (int i = 0; i < states.length; i++) {
			Phone.pause(300);
			assertEquals(states[i], ((DialogScreen) Phone.waitFor(DialogScreen.class, 3000)).state);
			Phone.press(-7);
		}
		assertSame(g, Phone.waitFor(Game.class, 2000));
		assertEquals(0, Game.commander.summonCount);
	}

	@Test
	public void theOnScreenPadAndBombButtonActAsKeys() {
		SaveManager.weaponCounts[0] = 3;
		Game g = play(0, 1);
		// Touch points are in the 240x320 buffer; this pad point must take one step to column 2,
		// and 70,308 must spend one of three bombs.
		Phone.tap(48, 296);
		Phone.pause(600);
		assertEquals(2, Game.commander.gridX);
		Phone.tap(70, 308);
		Phone.pause(200);
		assertEquals(2, g.weaponCounts[0]);
		Phone.tap(200, 308);
		Phone.waitFor(Menu.class, 2000);
	}

	@Test
	public void holdingThePadWalksUntilItIsLetGo() {
		play(0, 1);
		GameCanvas.getInstance().pointerPressed(48, 296);
		Phone.pause(800);
		GameCanvas.getInstance().pointerReleased(48, 296);
		Phone.pause(1200);
		// Holding 800 ms and then waiting 1200 ms for the last step lets timing end in column 3 or
		// 4.
		assertTrue("at " + Game.commander.gridX, Game.commander.gridX == 3 || Game.commander.gridX == 4);
	}
}
