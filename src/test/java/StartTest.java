import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The way from the start to the main menu, on the fresh record store. */
public class StartTest {
	@Test
	public void soundQuestionThenPresentsThenSplashThenMainMenu() {
		boolean fresh = Main.getHandle() == null;
		Phone.start();
		if (!fresh) { // another test class ran first: ask again as the start does
			SaveManager.setMusicVolume(5);
			Phone.show(new MenuScreen(0));
		}
		Scene question = GameCanvas.getCurrentScreen();
		Phone.press(MenuTest.LEFT_SOFT); // Yes
		assertEquals(5, SaveManager.getMusicVolume());
		assertTrue(MenuTest.waitOther(question) instanceof MenuScreen); // "Pixel Forge presents"
		Phone.waitFor(SplashScreen.class, 5000);
		MenuTest.waitMenu(Menu.MAIN);

		Phone.show(new MenuScreen(0));
		Phone.press(MenuTest.RIGHT_SOFT); // No
		assertEquals(0, SaveManager.getMusicVolume());
		SaveManager.setMusicVolume(5);
	}
}
