/*
 * Runs the game's main loop on a high-priority thread and paints each frame into an off-screen
 * portrait buffer, which is copied to the display, or turned a quarter turn on landscape screens.
 * Key and pointer callbacks add events to a fixed-size queue under the canvas lock. Each pass of
 * the loop takes one batch of these events, hands them to the current Scene, then calls its tick
 * with the elapsed milliseconds and asks for a repaint. Scene changes requested through
 * setNextScreen are applied between passes: onExit on the old scene, then onEnter on the new one.
 * The canPaint flag stops a loop pass from starting while paint is running. Static helpers cover
 * key mapping, a clip stack, music playback, vibration and text formatting.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * A single instance is built in the static initializer and reached through getInstance. All scene,
 * event and music state is static.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Building this instance also starts the loop thread.
     */
    private static GameCanvas instance;
    private static Thread thread;

    /**
     * Each press shifts this left by one byte and merges the key code with the former top byte.
     * For example, starting from 0, keys 53 and then 50 give 53 and then 13618.
     */
    public static int keyHistory;

    /**
     * The back buffer has the portrait size given by the overridden getWidth and getHeight. The
     * logo is kept only while no scene exists.
     */
    private Image backBuffer, logo;
    private Graphics bufferGraphics;

    /**
     * Cleared while paint runs. The loop skips its pass while this is cleared, and paint returns
     * at once if it is already cleared.
     */
    private static boolean canPaint;

    public static Random random = new Random(System.currentTimeMillis());

    /**
     * Counts repaint requests within the current wall-clock second. It goes back to 0 when the
     * second changes.
     */
    private int frameCounter;

    /**
     * nextScreen is only a request. The loop thread moves it into currentScreen at the start of
     * its next pass.
     */
    private static Scene currentScreen, nextScreen;

    /**
     * Each event row holds a type, then up to two parameters. The types are 0 key released, 1 key
     * pressed, 2 pointer pressed, 3 pointer released and 4 pointer dragged. A callback that finds
     * 100 events waiting drops its event.
     */
    private static final int MAX_EVENTS = 100;
    /**
     * Read and written only under the canvas lock, which the input callbacks hold through their
     * synchronized methods.
     */
    private static int eventCount;

    // Eventtyp, Param1, Param2
    private static int[][] eventQueue = new int[MAX_EVENTS][];

    /**
     * True when the lowercased platform property contains the checked substring. getGameKey uses
     * it to swap the two soft keys.
     */
    private static boolean isSagem = System.getProperty("microedition.platform").toLowerCase().indexOf("sagem") != -1;
    /**
     * Set when the loop delivers a pointer press and cleared on each scene change. A release is
     * only passed on while it is set, so a release whose press was dropped, or whose press reached
     * the previous scene, is ignored.
     */
    private boolean pointerDown = false;

    static {
        instance = new GameCanvas();
        canPaint = true;
        // Each row is allocated once here. Later the rows are only swapped around, never replaced.
        for (int i = 0; i < eventQueue.length; i++) {
            eventQueue[i] = new int[3];
        }
    }
    /**
     * These are device-independent key codes, returned by getGameKey and used by scenes instead of
     * raw device codes.
     */
    public static final int KEY_NONE = 0;
    public static final int KEY_LEFT = 1;
    public static final int KEY_UP = 2;
    public static final int KEY_RIGHT = 3;
    public static final int KEY_DOWN = 4;
    public static final int KEY_0 = 5;
    public static final int KEY_1 = 6;
    public static final int KEY_2 = 7;
    public static final int KEY_3 = 8;
    public static final int KEY_4 = 9;
    public static final int KEY_5 = 10;
    public static final int KEY_6 = 11;
    public static final int KEY_7 = 12;
    public static final int KEY_8 = 13;
    public static final int KEY_9 = 14;
    public static final int KEY_SOFT_LEFT = 15;
    public static final int KEY_SOFT_RIGHT = 16;
    public static final int KEY_STAR = 17;
    public static final int KEY_DIEZ = 18;
    public static final int KEY_FIRE = 19;
    /**
     * Holds the raw code of the key held down. It is cleared on release and on each scene change.
     * getGameKey reads its name on QWERTY devices.
     */
    static int lastKey;
    static boolean pointerHeld = false;
    /**
     * Holds the raw, unrotated coordinates of the last drag or release.
     */
    private static Point pointerPosition = new Point(0, 0);
    /**
     * The clip stack holds up to 100 saved rectangles as x, y, width and height. paint resets the
     * depth before each scene draws.
     */
    private static int clipDepth;
    private static int[][] clipStack = new int[100][4];

    private GameCanvas() {
        // The overridden getWidth and getHeight return the shorter and the longer side, so the
        // buffer created below is always portrait.
        setFullScreenMode(true);
        thread = new Thread(this);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        backBuffer = Image.createImage(getWidth(), getHeight());
        bufferGraphics = backBuffer.getGraphics();
    }

    /**
     * Stops the music but keeps currentMusic, so showNotify can restart the same track. If a Game
     * is showing, Menu(5) is queued as the next scene.
     */
    protected final void hideNotify() {
        stopMusic();
        if (currentScreen instanceof Game) {
            nextScreen = new Menu(5);
        }
    }

    /**
     * Hiding closed the player, so the same track is played again with currentMusic cleared.
     */
    protected final void showNotify() {
        String music = currentMusic;
        // Without this clearing, playMusic would see the same name and return without starting
        // playback.
        currentMusic = "";
        playMusic(music, false);
    }

    protected final void paint(Graphics screen) {

        // paint is skipped while another paint call has not finished.
        if (!canPaint) {
            return;
        }
        canPaint = false;

        Graphics buffer = bufferGraphics;

        // Translating by the negative of the current offset returns the origin to the buffer
        // corner, undoing any translation a scene left behind.
        buffer.translate(-buffer.getTranslateX(), -buffer.getTranslateY());
        buffer.setClip(0, 0, getWidth(), getHeight());

        // Until a scene exists, a loading screen is drawn: a white background, the centered logo,
        // and a text with 0 to 3 dots.
        if (currentScreen == null) {
            if (logo == null) {
                try {
                    logo = Image.createImage("/fazzi.png");
                } catch (Exception e) {
                }
            }

            buffer.setColor(0xffffff);
            buffer.fillRect(0, 0, getWidth(), getHeight());
            buffer.drawImage(logo, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);

            buffer.setColor(0, 0, 0);
            String loadText = GameText.getText(28);
            // The width is measured before the dots are added, so the text's left edge stays put
            // while the dots grow.
            int width = buffer.getFont().stringWidth(loadText);

            // The dot count steps every 250 ms. For example, at 1,750 ms, 7 % 4 gives 3 dots.
            long time = (System.currentTimeMillis() / 250) % 4;
            for (int i = 0; i < time; i++) {
                loadText += '.';
            }
            // A top y of (height + logo height) / 2 puts the text's top edge half a logo height
            // below the center, which is the logo's bottom edge.
            buffer.drawString(loadText, (getWidth() - width) / 2, (getHeight() + logo.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        } else {
            // Once a scene exists the logo reference is dropped, so the image can be reclaimed.
            logo = null;
        }
        // While Widget.loading is set, only a Game scene is painted and shown. Other scenes skip
        // drawing, and the display keeps its previous frame.
        if (!Widget.loading || currentScreen instanceof Game) {
            if (currentScreen != null) {
                try {
                    clipDepth = 0;
                    // The clip depth is reset so pushes a scene left unbalanced don't carry into
                    // the next frame. Scene errors are logged, so the frame is still shown.
                    currentScreen.paint(buffer);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            Graphics g = screen;
            // The super sizes are the physical screen. Position is set before the transform, so
            // the buffer's top-left pixel stays at (getHeight()-1, 0) and the quarter turn lays
            // the buffer across x from 0 to getHeight()-1.
            if (super.getWidth() > super.getHeight()) {
                Sprite sprite = new Sprite(backBuffer);
                sprite.setPosition(getHeight() - 1, 0);
                sprite.setTransform(Sprite.TRANS_ROT90);
                sprite.paint(g);
            } else {
                g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            }

            // Both branches set canPaint again, so the loop can continue either way.
            canPaint = true;
        } else {
            canPaint = true;
        }
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    public final void run() {
        // time is sampled at the end of each pass. The delta given to tick is therefore the gap
        // between the ends of the two previous passes.
        long lastTime = System.currentTimeMillis();
        long time = lastTime;
        Main.startTime = System.currentTimeMillis();
        while (true) {
            // The pass is skipped while paint runs or while loading, but the 30 ms sleep below
            // still happens.
            if (canPaint && !Widget.loading) {
                try {

                    // A scene switch runs in this order: onExit on the old scene, clear lastKey,
                    // onEnter on the new one. Errors in onEnter are logged and the switch still
                    // happens. Events still queued are then discarded, so input meant for the old
                    // scene never reaches the new one.
                    if (nextScreen != null) {
                        if (currentScreen != null) {
                            currentScreen.onExit();
                        }
                        lastKey = KEY_NONE;
                        try {
                            nextScreen.onEnter();
                        } catch (Throwable e) {
                            e.printStackTrace();
                            new Exception("" + e.toString() + "\nonShow " + nextScreen);
                        }
                        currentScreen = nextScreen;
                        nextScreen = null;
                        synchronized (this) {
                            eventCount = 0;
                        }
                        pointerDown = false;
                    }

                    if (currentScreen != null) {
                        int i = 0, count;
                        // The input callbacks queue under the same lock, so this batch is fixed
                        // here and what they add while it runs waits for the next pass.
                        synchronized (this) {
                            count = eventCount;
                        }
                        // For example, if time is 1,000 and lastTime is 960, delta is 40. A 250 ms
                        // gap is capped to 100 below.
                        int delta = (int) (time - lastTime);

                        // Caps the step for slow displays, so the game slows down if its logic cannot be processed on time
                        delta = Math.min(100, delta);

                        try {
                            while (i < count && currentScreen != null) {
                                // The event types match the codes written by the input callbacks.
                                // Type 0 calls onKeyReleased without the key code that was stored.
                                switch (eventQueue[i][0]) {
                                    case 0: //Key released
                                        currentScreen.onKeyReleased();
                                        break;

                                    case 1: //Key pressed
                                        currentScreen.onKey(eventQueue[i][1]);
                                        break;

                                    case 2: //Pointer pressed

                                        // This is set before the handler runs, so the matching
                                        // release is passed on even if the handler changes state.
                                        pointerDown = true;
                                        currentScreen.onPointerPressed(eventQueue[i][1], eventQueue[i][2]);
                                        break;

                                    case 4: //Pointer dragged
                                        currentScreen.onPointerMoved(eventQueue[i][1], eventQueue[i][2]);
                                        break;

                                    case 3: //Pointer released
                                        if (pointerDown) {
                                            currentScreen.onPointerReleased(eventQueue[i][1], eventQueue[i][2]);
                                        }
                                        break;
                                }
                                i++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The batch is cleared even when a handler threw, so its remaining events
                        // are dropped; events queued meanwhile move to the front.
                        synchronized (this) {
                            // For example, with count 3 and eventCount 5, rows 3 and 4 swap into
                            // slots 0 and 1, and eventCount becomes 2. Swapping rather than
                            // copying keeps every slot holding its own row object.
                            for (i = count; i < eventCount; i++) {
                                int[] event = eventQueue[i - count];
                                eventQueue[i - count] = eventQueue[i];
                                eventQueue[i] = event;
                            }
                            eventCount -= count;
                        }
                        // tick runs after this pass's events, with the capped delta.
                        currentScreen.tick(delta);
                    }

                    // No repaint is requested while a scene switch is pending. The new scene is
                    // first painted after its onEnter.
                    if (!Widget.loading && nextScreen == null) {
                        // This detects a second boundary. For example, lastTime 1,990 and time
                        // 2,010 give seconds 1 and 2, so the counter resets.
                        if ((lastTime / 1000) != (time / 1000)) {
                            frameCounter = 0;
                        }
                        frameCounter++;
                        repaint();
                    }

                    lastTime = time;
                    time = System.currentTimeMillis();

                } catch (Throwable t) {
                    t.printStackTrace();
                    new Exception("" + t.toString() + "\nrun");
                }
            }

            try {
                // Each pass takes at least 30 ms on top of its own work.
                Thread.sleep(30);
            } catch (Throwable t) {
                t.printStackTrace();
                new Exception("" + t.toString() + "\nsleep");
            }
            // The loading screen gets its own repaints here, because the main branch is skipped
            // while loading or before the first scene, so the dots keep advancing.
            if (canPaint && (Widget.loading || currentScreen == null)) {
                repaint();
            }
        }
    }

    public static Scene getCurrentScreen() {
        return currentScreen;
    }

    /**
     * The request takes effect at the loop's next pass. A second call before then replaces the
     * first.
     */
    public static void setNextScreen(Scene scene) {
        nextScreen = scene;
    }

    /**
     * Returns 0 for key code 0, and whenever the platform call throws, so callers get 0 instead of
     * an exception.
     */
    public final int getGameAction(int keyCode) {
        if (keyCode == 0) {
            return 0;
        }

        try {
            return super.getGameAction(keyCode);
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Takes the absolute value of a random int modulo max. For example, nextInt -17 with max 5
     * gives 17 % 5 = 2. A max of 0 throws ArithmeticException.
     */
    public static int randomInt(int max) {
        return Math.abs(random.nextInt()) % max;
    }

    protected final synchronized void keyPressed(int keyCode) {
        // For example, from keyHistory 53, pressing 50 gives (0 ^ 50) | 13568 = 13618.
        keyHistory = ((keyHistory >> 24) ^ keyCode) | (keyHistory << 8);

        // A full queue drops the event, but lastKey is still updated.
        if (eventCount < MAX_EVENTS) {
            eventQueue[eventCount][0] = 1;
            eventQueue[eventCount][1] = keyCode;
            eventCount++;
        }

        lastKey = keyCode;

        // On the device Main.samsung flags, a soft key gets a release queued right after its
        // press. That release also clears lastKey. getGameKey is evaluated first, while lastKey
        // still holds this key.
        if (Main.samsung && (getGameKey(keyCode) == KEY_SOFT_LEFT || getGameKey(keyCode) == KEY_SOFT_RIGHT)) {
            keyReleased(keyCode);
        }
    }

    /**
     * The release is queued with its code, and lastKey is cleared even if the queue is full.
     */
    protected final synchronized void keyReleased(int keyCode) {
        if (eventCount < MAX_EVENTS) {
            eventQueue[eventCount][0] = 0;
            eventQueue[eventCount][1] = keyCode;
            eventCount++;
        }
        lastKey = KEY_NONE;
    }

    protected final synchronized void pointerDragged(int x, int y) {

        if (eventCount < MAX_EVENTS) {
            eventQueue[eventCount][0] = 4;
            // The overridden width differs from the physical one only on landscape screens. There
            // the touch point is turned to match the rotated buffer: with a physical size of
            // 320x240, (300, 50) becomes (50, 20).
            if (super.getWidth() != getWidth()) {
                eventQueue[eventCount][1] = y;
                eventQueue[eventCount][2] = super.getWidth() - x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            eventCount++;
        }
        pointerPosition.x = x;
        pointerPosition.y = y;
    }

    /**
     * Same rotation as pointerDragged. pointerHeld is set even when the event is dropped.
     */
    protected final synchronized void pointerPressed(int x, int y) {
        if (eventCount < MAX_EVENTS) {
            eventQueue[eventCount][0] = 2;
            if (super.getWidth() != getWidth()) {
                eventQueue[eventCount][1] = y;
                eventQueue[eventCount][2] = super.getWidth() - x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            eventCount++;
        }
        pointerHeld = true;
    }

    /**
     * Same rotation as pointerDragged. The event reaches the scene only if the loop has delivered
     * a press since the last scene change.
     */
    protected final synchronized void pointerReleased(int x, int y) {

        if (eventCount < MAX_EVENTS) {
            eventQueue[eventCount][0] = 3;
            if (super.getWidth() != getWidth()) {
                eventQueue[eventCount][1] = y;
                eventQueue[eventCount][2] = super.getWidth() - x;
            } else {
                eventQueue[eventCount][1] = x;
                eventQueue[eventCount][2] = y;
            }
            eventCount++;
        }
        pointerPosition.x = x;
        pointerPosition.y = y;
    }

    /**
     * Maps a device key code to one of the KEY_ constants, or to KEY_NONE when nothing matches.
     */
    public static int getGameKey(int keyCode) {
        if (Main.qwertyNokia) {
            try {
                // On QWERTY devices, letter names map to digit, star and hash keys. The lookup
                // uses the name of lastKey, not keyCode. If getKeyName throws, the error is logged
                // and the code switch below is used.
                if (instance.getKeyName(lastKey).equals("m")) {
                    return KEY_0;
                } else if (instance.getKeyName(lastKey).equals("r")) {
                    return KEY_1;
                } else if (instance.getKeyName(lastKey).equals("t")) {
                    return KEY_2;
                } else if (instance.getKeyName(lastKey).equals("y")) {
                    return KEY_3;
                } else if (instance.getKeyName(lastKey).equals("f")) {
                    return KEY_4;
                } else if (instance.getKeyName(lastKey).equals("g")) {
                    return KEY_5;
                } else if (instance.getKeyName(lastKey).equals("h")) {
                    return KEY_6;
                } else if (instance.getKeyName(lastKey).equals("v")) {
                    return KEY_7;
                } else if (instance.getKeyName(lastKey).equals("b")) {
                    return KEY_8;
                } else if (instance.getKeyName(lastKey).equals("n")) {
                    return KEY_9;
                } else if (instance.getKeyName(lastKey).equals("u")) {
                    return KEY_DIEZ;
                } else if (instance.getKeyName(lastKey).equals("j")) {
                    return KEY_STAR;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Codes 48 to 57, 42 and 35 are the characters '0' to '9', '*' and '#'.
        switch (keyCode) {
            case 48:
                return KEY_0;
            case 49:
                return KEY_1;
            case 50:
                return KEY_2;
            case 51:
                return KEY_3;
            case 52:
                return KEY_4;
            case 53:
                return KEY_5;
            case 54:
                return KEY_6;
            case 55:
                return KEY_7;
            case 56:
                return KEY_8;
            case 57:
                return KEY_9;
            case 42:
                return KEY_STAR;
            case 35:
                return KEY_DIEZ;

            case 456789:
                return KEY_LEFT;
            case 567890:
                return KEY_RIGHT;
            case 678901:
                return KEY_DOWN;
            case 901234:
                return KEY_UP;

            case 123456:
                return KEY_FIRE;
            case 234567:
                return KEY_SOFT_LEFT;
            case 345678:
                return KEY_SOFT_RIGHT;
            default:
                if (Main.samsung && keyCode == -6) {
                    return KEY_SOFT_LEFT;
                }
                if (Main.samsung && keyCode == -7) {
                    return KEY_SOFT_RIGHT;
                }
                // Platform game actions are checked before the soft-key code lists, so a code the
                // platform maps to an action is returned as that action.
                switch (instance.getGameAction(keyCode)) {
                    case LEFT:
                        return KEY_LEFT;

                    case DOWN:
                        return KEY_DOWN;

                    case UP:
                        return KEY_UP;

                    case RIGHT:
                        return KEY_RIGHT;

                    case Canvas.FIRE:
                        return KEY_FIRE;

                    default:
                        // Sagem devices have the soft keys swapped
                        if (keyCode == -6 || keyCode == -21 || keyCode == -202 || keyCode == 57345 || keyCode == 268566528 || keyCode == 'q') {
                            if (isSagem) {
                                return KEY_SOFT_RIGHT;
                            }
                            return KEY_SOFT_LEFT;
                        }
                        if (keyCode == -7 || keyCode == -22 || keyCode == -203 || keyCode == 1769472 || keyCode == 57346 || keyCode == 'o' || keyCode == 'p') {
                            if (isSagem) {
                                return KEY_SOFT_LEFT;
                            }
                            return KEY_SOFT_RIGHT;
                        }
                }
        }
        // This is reached by any code matching none of the cases, and by the soft-key lists when
        // no list contains the code.
        return KEY_NONE;
    }

    /**
     * Saves the current clip rectangle. Each push must be matched by a popClip within the same
     * frame.
     */
    public static void pushClip(Graphics g) {
        clipStack[clipDepth][0] = g.getClipX();
        clipStack[clipDepth][1] = g.getClipY();
        clipStack[clipDepth][2] = g.getClipWidth();
        clipStack[clipDepth][3] = g.getClipHeight();
        clipDepth++;
    }

    /**
     * Restores the most recently pushed clip. Popping an empty stack resets the depth to 0 and
     * sets the widest possible clip rectangle.
     */
    public static void popClip(Graphics g) {
        clipDepth--;
        if (clipDepth < 0) {
            clipDepth = 0;
            g.setClip(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
        } else {
            g.setClip(clipStack[clipDepth][0], clipStack[clipDepth][1], clipStack[clipDepth][2], clipStack[clipDepth][3]);
        }
    }

    /**
     * Reapplies the top saved clip without popping it. This needs at least one earlier pushClip.
     */
    public static void restoreClip(Graphics g) {
        g.setClip(clipStack[clipDepth - 1][0], clipStack[clipDepth - 1][1], clipStack[clipDepth - 1][2], clipStack[clipDepth - 1][3]);
    }
    /**
     * At most one player exists at a time. stopMusic closes it and sets this to null.
     */
    private static Player musicPlayer;
    /**
     * Holds the name last requested, even while muted or hidden, so a later call with the same
     * name is ignored and showNotify can restart it.
     */
    static String currentMusic = "";

    /**
     * At volume 0 only the name is remembered. An empty name or the current name never restarts
     * playback. A same-named .amr resource is preferred, so "theme.mid" plays "theme.amr" when
     * that exists. The name must end in a three-letter extension. 1000 loops stands in for
     * repeating.
     */
    public static void playMusic(String name, boolean once) {
        if (SaveManager.getMusicVolume() == 0) {
            currentMusic = name;
            return;
        }
        if (name.equals("") || name.equals(currentMusic)) {
            currentMusic = name;
            return;
        }
        try {
            stopMusic();
            String file = name;
            InputStream probe = instance.getClass().getResourceAsStream("/" + file.substring(0, file.length() - 3) + "amr");
            if (probe != null) {
                probe.close();
                file = file.substring(0, file.length() - 3) + "amr";
            }
            InputStream is = instance.getClass().getResourceAsStream("/" + file);
            if (file.endsWith("mid")) {
                musicPlayer = Manager.createPlayer(is, "audio/midi");
            } else if (file.endsWith("amr")) {
                musicPlayer = Manager.createPlayer(is, "audio/AMR");
            }
            // The player is realized and prefetched before the loop count is set, and the loop
            // count is set before startMusic starts it.
            musicPlayer.realize();
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(once ? 1 : 1000);
            // The name is recorded only after setup succeeds. After a failure the old name stays,
            // so the same name can be tried again.
            currentMusic = name;
        } catch (Throwable t) {
            t.printStackTrace();
            new Exception("" + t.toString() + "\n" + t.getMessage() + "\nplayMusic");
        }
        // startMusic is called even after a failure. It does nothing when no player exists.
        startMusic();
    }
    /**
     * 0 means not yet probed, 1 means a VolumeControl is available, and 2 means none is. Results
     * are cached after the first probe.
     */
    private static int volumeState;

    public static boolean supportsVolume() {
        if (volumeState > 0) {
            if (volumeState == 1) {
                return true;
            }
            return false;
        }
        try {
            Player player = musicPlayer;
            if (player == null) {
                // Without a current player, a player built from a bundled MIDI resource is used as
                // a probe.
                player = Manager.createPlayer(instance.getClass().getResourceAsStream("/RebootMidi.mid"), "audio/midi");
            }
            player.realize();
            Control[] controls = player.getControls();
            // A probe player built here is only asked for its controls.
            if (player != musicPlayer) {
                player.close();
            }
            for (int i = 0; i < controls.length; i++) {
                if (controls[i] instanceof VolumeControl) {
                    volumeState = 1;
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            new Exception("" + t.toString() + "\n" + t.getMessage() + "\nplayMusic");
        }
        // A failed probe is also cached as unsupported, so the probe runs at most once after it
        // fails.
        volumeState = 2;
        return false;
    }

    /**
     * Sets the volume from the saved setting, then starts the current player.
     */
    private static void startMusic() {
        if (musicPlayer != null) {
            // A playing track is not restarted.
            if (musicPlayer.getState() != Player.STARTED) {
                try {
                    try {
                        Control[] controls = musicPlayer.getControls();
                        for (int i = 0; i < controls.length; i++) {
                            if (controls[i] instanceof VolumeControl) {
                                VolumeControl control = (VolumeControl) controls[i];
                                // The volume maps from 0 to 10 onto 0 to 100, so volume 7 gives 70.
                                // A volume failure does not stop playback.
                                control.setLevel(100 * SaveManager.getMusicVolume() / 10);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    musicPlayer.start();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops, deallocates and closes the player, then drops the reference and requests garbage
     * collection. Errors are ignored.
     */
    public static void stopMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                System.gc();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * The Display comes from Main.getHandle(). Platform errors are logged and do not propagate.
     */
    public static void vibrate() {
        if (SaveManager.isVibrationEnabled()) {
            try {

                // This vibrates for 500 ms, only when vibration is enabled.
                Display.getDisplay(Main.getHandle()).vibrate(500);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Letters, digits and the listed punctuation are copied as they are. Other characters become
     * "%" plus their code in hex without padding, so a space (32) gives "%20" and a newline (10)
     * gives "%a".
     */
    public static String urlEncode(String string) {
        String special = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
        String ret = "";
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || c == ':' || c == '.' || c == '/' || c == '&' || c == '='
                    || c == '?' || c == ',' || c == '|' || c == '_') {
                ret += c;
            } else {
                int index;
                if ((index = special.indexOf(c)) != -1) {
                    if (c == '\ufffd') {
                        ret += "ss";
                    } else if (c == '\ufffd') {
                        ret += "ue";
                    } else if (c == '\ufffd') {
                        ret += "Ue";
                    } else if (c == '\ufffd') {
                        ret += "oe";
                    } else if (c == '\ufffd') {
                        ret += "Oe";
                    } else if (c == '\ufffd') {
                        ret += "ae";
                    } else if (c == '\ufffd') {
                        ret += "Ae";
                    }
                } else {
                    ret += "%" + Integer.toHexString(c);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the shorter physical side, and getHeight the longer, so scenes always see a portrait
     * size. For example, 320x240 gives width 240 and height 320.
     */
    public final int getWidth() {
        return (super.getWidth() < super.getHeight()) ? super.getWidth() : super.getHeight();
    }

    public final int getHeight() {
        return (super.getWidth() < super.getHeight()) ? super.getHeight() : super.getWidth();
    }

    /**
     * Skips any part that is zero. For example, 125 with "s" and "min" gives "2 min 5 s", 60 gives
     * "1 min", and 0 gives "".
     */
    public static String formatTime(int seconds, String secondText, String minuteText) {
        String string = "";
        if ((seconds / 60) > 0) {
            string += (seconds / 60) + " " + minuteText;
        }
        if ((seconds % 60) > 0) {
            if (!string.equals("")) {
                string += " ";
            }
            string += (seconds % 60) + " " + secondText;
        }
        return string;
    }

    /**
     * Returns 1 for positive values, -1 for negative ones and 0 for zero.
     */
    public static final int sign(int value) {
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }

}
