/*
 * Tests the menus by showing a Menu through the phone harness, pressing key codes or tapping, then
 * waiting for the next screen and checking SaveManager and the record store. Phone.start() runs
 * before each test. waitMenu and waitOther poll the game canvas every 20 ms for up to 10 s, while
 * waitDisplayed polls the LCDUI Display for native screens such as the TextBox. Saved slots are
 * written with saveSlot before a menu is shown, so each test picks its own progress, score and
 * stock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The menus, driven with keys and taps as a player drives them. */
public class MenuTest {
	/**
	 * Key codes passed to Phone.press; the names give the role each test relies on.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;

	@Before
	public void start() {
		Phone.start();
	}

	/** Waits until a Menu of the given mode is on screen. */
	static Menu waitMenu(int mode) {
		// Polls against a 10 s deadline; on timeout the error names the screen shown instead.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Scene s = GameCanvas.getCurrentScreen();
			if (s instanceof Menu && ((Menu) s).mode == mode)
				return (Menu) s;
			Phone.pause(20);
		}
		throw new AssertionError("no Menu(" + mode + ") on screen, but " + GameCanvas.getCurrentScreen());
	}

	/** Waits until a screen other than the given one is on screen and returns it. */
	static Scene waitOther(Scene old) {
		// After 10 s it returns whatever is current, even the old screen, so callers check the
		// result with assertSame or a type test.
		long end = System.currentTimeMillis() + 10000;
		while (GameCanvas.getCurrentScreen() == old && System.currentTimeMillis() < end)
			Phone.pause(20);
		return GameCanvas.getCurrentScreen();
	}

	/**
	 * Reads the Display of the MIDlet handle, where a TextBox replaces the canvas, polling for up
	 * to 5 s before asserting the type.
	 */
	static Displayable waitDisplayed(Class type) {
		Display display = Display.getDisplay(Main.getHandle());
		long end = System.currentTimeMillis() + 5000;
		while (!type.isInstance(display.getCurrent()) && System.currentTimeMillis() < end)
			Phone.pause(20);
		assertTrue("shown: " + display.getCurrent(), type.isInstance(display.getCurrent()));
		return display.getCurrent();
	}

	static int[] stock(int regular) {
		// Eleven weapon slots with only slot 0 filled.
		int[] counts = new int[11];
		counts[0] = regular;
		return counts;
	}

	@Test
	public void newGameResetsProgressAndShowsNoticeThenBriefing() {
		// A slot with world 3, stage 2, four bombs and 500 points; a new game must overwrite it
		// with score 0, world 0, stage 0 and ten bombs.
		SaveManager.saveSlot(0, 3, 2, stock(4), new int[16], 500, 0, 0);
		Phone.show(new Menu(0));
		Phone.press(FIRE);
		DialogScreen notice = (DialogScreen) Phone.waitFor(DialogScreen.class, 10000);
		// The notice has no next page; the briefing that follows does.
		assertFalse(notice.hasNext);
		SaveManager.loadSlot(0);
		assertEquals(0, SaveManager.score);
		assertEquals(0, SaveManager.worldIndex);
		assertEquals(0, SaveManager.stageIndex);
		assertEquals(10, SaveManager.weaponCounts[0]);
		Phone.press(FIRE);
		Scene briefing = waitOther(notice);
		assertTrue(briefing instanceof DialogScreen && ((DialogScreen) briefing).hasNext);
	}

	@Test
	public void continueIsOfferedOnlyWithASave() throws Exception {
		// A one-byte zero is written to record 14 before the menu is shown; with it, DOWN and FIRE
		// land on the registration menu.
		RecordStore.openRecordStore("Reboot", false).setRecord(14, new byte[1], 0, 1);
		Phone.show(new Menu(0));
		Phone.press(DOWN);
		Phone.press(FIRE);
		waitMenu(Menu.REGISTRATION);

		SaveManager.saveSlot(0, 2, 1, stock(3), new int[16], 42, 0, 0);
		// Score is zeroed so reading 42 proves the shop came after loading the slot.
		SaveManager.score = 0;
		Phone.show(new Menu(0));
		Phone.press(DOWN);
		Phone.press(FIRE);
		waitMenu(Menu.SHOP);
		assertEquals(42, SaveManager.score);
	}

	@Test
	public void optionsAreStored() throws Exception {
		// Volume 5 and vibration on are set first so each FIRE visibly toggles them.
		SaveManager.setMusicVolume(5);
		SaveManager.setVibrationEnabled(true);
		Phone.show(new Menu(1));
		Phone.press(FIRE);
		Phone.press(DOWN);
		Phone.press(FIRE);
		// The stored records are read directly: record 1 holds the volume as an int and record 2
		// the vibration flag as a byte.
		RecordStore store = RecordStore.openRecordStore("Reboot", false);
		assertEquals(0, SaveManager.getMusicVolume());
		assertEquals(0, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
		assertFalse(SaveManager.isVibrationEnabled());
		assertEquals(0, store.getRecord(2)[0]);
		// Toggling music back gives 5, the volume before it was switched off.
		Phone.press(UP);
		Phone.press(FIRE);
		assertEquals(5, SaveManager.getMusicVolume());
		Phone.press(RIGHT_SOFT);
		waitMenu(Menu.MAIN);
	}

	@Test
	public void registrationRefusesAWrongAndAnEmptyCode() {
		// A 20-digit code and an empty one must both be refused with message 43, leaving the same
		// menu on screen.
		String[] codes = { "12345678901234567890", "" };
		for (int i = 0; i < codes.length; i++) {
			Menu menu = (Menu) Phone.show(Menu.createSimpleMenu(3));
			Phone.press(FIRE);
			TextBox box = (TextBox) waitDisplayed(TextBox.class);
			box.setString(codes[i]);
			// The OK command is delivered straight to the menu with the TextBox as its source.
			menu.commandAction(new Command("OK", Command.OK, 1), box);
			// The canvas must be back on the Display before the message is read.
			waitDisplayed(GameCanvas.class);
			Phone.pause(100);
			assertEquals(43, menu.message);
			assertSame(menu, GameCanvas.getCurrentScreen());
		}
	}

	@Test
	public void shopBuysWithEnoughMoneyAndRefusesWithout() {
		// Score 4 and no Bomb +1; one buy at price 3 leaves 1 point.
		SaveManager.saveSlot(0, 1, 0, stock(10), new int[16], 4, 0, 0);
		Phone.show(new Menu(3));
		Phone.press(DOWN); // Regular bomb, below the heading
		Phone.press(DOWN); // Bomb +1, price 3
		Phone.press(FIRE);
		assertEquals(1, SaveManager.weaponCounts[1]);
		assertEquals(1, SaveManager.score);
		// Reloading the slot shows the purchase was saved, not only held in memory.
		SaveManager.loadSlot(0);
		assertEquals(1, SaveManager.weaponCounts[1]);
		// A second buy with 1 point left changes neither count nor score.
		Phone.press(FIRE);
		assertEquals(1, SaveManager.weaponCounts[1]);
		assertEquals(1, SaveManager.score);
	}

	@Test
	public void playOpensTheNextBriefing() {
		SaveManager.saveSlot(0, 2, 1, stock(10), new int[16], 0, 0, 0);
		Phone.show(new Menu(3));
		Phone.press(FIRE);
		DialogScreen briefing = (DialogScreen) Phone.waitFor(DialogScreen.class, 10000);
		assertTrue(briefing.hasNext);
	}

	@Test
	public void pauseContinueReturnsToTheGame() {
		// Game.currentGame is set by hand because the pause menu returns to it.
		Game game = new Game(0, 1, false);
		Game.currentGame = game;
		Scene pause = Phone.show(new Menu(5));
		Phone.press(FIRE);
		assertSame(game, waitOther(pause));
	}

	@Test
	public void weaponSelectSetsTheSlotAndAimsTheGuidedBomb() {
		Game game = new Game(0, 1, false);
		Game.currentGame = game;
		// Only slots 3 and 9 are stocked; the test expects one DOWN in the weapons menu to pick
		// slot 9, the guided bomb, and put the game in phase 3.
		Game.commander.basicSummonEnabled = false;
		game.weaponCounts = new int[11];
		game.weaponCounts[3] = 2;
		game.weaponCounts[9] = 1;
		Phone.show(new Menu(5));
		Phone.press(DOWN);
		Phone.press(FIRE);
		Menu weapons = waitMenu(Menu.WEAPONS);
		Phone.press(DOWN);
		Phone.press(FIRE);
		assertSame(game, waitOther(weapons));
		assertEquals(9, Game.commander.selectedSlot);
		assertEquals(3, game.phase);
	}

	@Test
	public void choosingAPerkUsesIt() {
		Game game = new Game(0, 1, false);
		Game.currentGame = game;
		// Two of perk 0; choosing it once leaves one.
		game.perkCounts = new int[16];
		game.perkCounts[0] = 2;
		Scene perks = Phone.show(new Menu(8));
		Phone.press(FIRE);
		assertSame(game, waitOther(perks));
		assertEquals(1, game.perkCounts[0]);
	}

	@Test
	public void defeatOffersTheMissionAgainOrTheMainMenu() {
		// The defeat menu's left soft key retries, which opens the stored mission's briefing.
		SaveManager.saveSlot(0, 2, 1, stock(10), new int[16], 0, 0, 0);
		Phone.show(new Menu(17));
		Phone.press(LEFT_SOFT);
		DialogScreen briefing = (DialogScreen) Phone.waitFor(DialogScreen.class, 10000);
		assertTrue(briefing.hasNext);

		Phone.show(new Menu(17));
		// The tap point is where the No button is drawn; it leads back to the main menu.
		Phone.tap(192, 300); // the No button
		waitMenu(Menu.MAIN);
	}
}
