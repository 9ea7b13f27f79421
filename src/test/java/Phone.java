import org.microemu.app.Headless;

/** Starts the MIDlet once per test run in MicroEmulator's headless mode and drives it as a player does. */
final class Phone {
	private static boolean started;

	/** Starts the game and waits for its first screen ("Sound on?"). */
	static synchronized void start() {
		if (started)
			return;
		started = true;
		System.setProperty("java.awt.headless", "true");
		new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "Main" });
			}
		}).start();
		// GameCanvas may be touched only once the emulator has set the platform properties.
		while (Main.getHandle() == null)
			pause(20);
		waitFor(MenuScreen.class, 20000);
	}

	/** Presses and releases a key, as its key code reaches the canvas. */
	static void press(int keyCode) {
		GameCanvas.getInstance().keyPressed(keyCode);
		GameCanvas.getInstance().keyReleased(keyCode);
		pause(150);
	}

	/** Taps the screen at a point of the 240x320 portrait buffer. */
	static void tap(int x, int y) {
		GameCanvas.getInstance().pointerPressed(x, y);
		GameCanvas.getInstance().pointerReleased(x, y);
		pause(150);
	}

	/** Waits until the current screen is of the given class and returns it. */
	static Scene waitFor(Class type, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Scene s = GameCanvas.getCurrentScreen();
			if (type.isInstance(s))
				return s;
			pause(20);
		}
		throw new AssertionError("no " + type.getName() + " on screen, but " + GameCanvas.getCurrentScreen());
	}

	/** Makes the given scene current, as a screen of the game would, and waits for it. */
	static Scene show(Scene scene) {
		start();
		GameCanvas.setNextScreen(scene);
		long end = System.currentTimeMillis() + 10000;
		while (GameCanvas.getCurrentScreen() != scene && System.currentTimeMillis() < end)
			pause(20);
		pause(100);
		return scene;
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
