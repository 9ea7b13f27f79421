/*
 * A menu scene with two modes. Mode 0 draws left and right option buttons over a background and a
 * centre sprite. Mode 1 shows only a centre text and moves on to IntroScene after any key, any
 * tap, or 2000 ms. Keys are translated and passed to activate. A pointer press is only stored;
 * paint hit-tests it against the buttons and then clears it, so a tap acts on the next frame.
 * Activating in mode 0 saves a level and shows a new mode-1 MenuScene.
 */
import javax.microedition.lcdui.Graphics;

/** The main menu. */
public final class MenuScene extends Scene {
    /** Constructor.
     *
     * @param mode 0 for the title menu, 1 for the briefing screen
     */
    public MenuScene(int mode) {
        super(1);
        this.mode = mode;
        labelSprite = Drawable.load(22);
        separatorSprite = Drawable.load(5);
        // Mode 0 fills both option labels. Mode 1 passes null for both, and paint relies on this
        // to skip drawing buttons.
        switch (mode) {
        case 0:
            setItems(Drawable.load(3),
                     new Drawable(Strings.get(127), Main.boldFont),
                     new Drawable(Strings.get(128), Main.boldFont),
                     new Drawable(Strings.get(126), Main.boldFont,
                                  1, getWidth2() - 20),
                     Backgrounds.getBackground());
            // Returning here ends the constructor just as the break in case 1 does.
            return;
        case 1:
            setItems(Drawable.load(3), null, null,
                     new Drawable(Strings.get(125),
                                  Main.boldFont, 1,
                                  getWidth2() - 20),
                     Backgrounds.getBackground());
            break;
        default: break;
        }
    }

    /** Prepares the menu when entering the scene. */
    public void onEnter() {
        String midi = Display2.currentMidi;
        // Music is restarted only if this track isn't already playing and the scene isn't the
        // title menu.
        if (!midi.equals("RebootMidi.mid") && mode != 0) {
            Display2.playMusic("RebootMidi.mid", false);
        }
        super.onEnter();
        Drawable.setDelay(3);
        labelSprite.release();
        separatorSprite.release();
        Drawable.setDelay(40);
        Drawable.setDelay(20);
        Drawable.setPaused(true);
    }

    /** Handles a pointer event. */
    public void onPointerPressed(int x, int y) {
        pressPoint = new Point(x, y);
        // With no option labels, as in mode 1, any tap counts as a key press; onKeyPressed ignores
        // the code in that mode.
        if (leftItem == null && rightItem == null) {
            onKeyPressed(0);
        }
        // Clearing the drag point drops any stale pressed highlight left from an earlier drag.
        dragPoint = null;
    }

    /** Handles a pointer event. */
    public void onPointerDragged(int x, int y) {
        super.onPointerDragged(x, y);
        dragPoint = new Point(x, y);
    }

    /** Handles a pointer event. */
    public void onPointerReleased(int x, int y) {
        super.onPointerDragged(x, y);
        dragPoint = new Point(x, y);
    }

    /** Sets the menu items.
     *
     * @param logo not stored
     * @param leftLabel the left label
     * @param rightLabel the right label
     * @param center the center sprite
     * @param background the background sprite
     */
    private void setItems(Drawable logo,
                          Drawable leftLabel, Drawable rightLabel,
                          Drawable center, Drawable background) {
        leftItem = leftLabel;
        rightItem = rightLabel;
        centerSprite = center;
        backgroundSprite = background;
    }

    /** Handles a key event. */
    public void onKeyPressed(int keyCode) {
        // In mode 1 any key code moves on, whatever its value.
        if (mode == 1) {
            Scene scene;
            Display2.show(scene = new IntroScene());
            return;
        }
        int key;
        // Translated key 15 picks the left option and 16 the right; every other key is ignored.
        if ((key = Display2.translateKey(keyCode)) == 15) {
            activate(true);
        } else if (key == 16) {
            activate(false);
        }
    }

    /** Activates a menu option.
     *
     * @param primary true for the left menu option, false for the right one
     */
    private void activate(boolean primary) {
        Scene scene;
        int level;
        switch (mode) {
        case 0:
            // A saved level of 0 is treated as 5. The left option keeps that level and the right
            // option stores 0, so with nothing saved the left option saves 5.
            if ((level = SaveData.getSavedLevel()) == 0) level = 5;
            if (primary) {
                Display2.playMusic("RebootMidi.mid", false);
            }
            SaveData.saveLevel(primary ? level : 0);
            Display2.show(scene = new MenuScene(1));
            break;
        default: break;
        }
    }

    /** Updates the state of the UI. */
    public void update(int delta) {
        super.update(delta);
        // time is checked after super.update; the key code passed here only needs to reach the
        // mode-1 branch, which ignores its value.
        if (mode == 1 && time >= 2000) {
            onKeyPressed(345678);
        }
    }

    /** Renders the UI. */
    public void paint(Graphics g) {
        backgroundSprite.draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        centerSprite.draw(g, width >> 1, height >> 1,
                          Graphics.VCENTER | Graphics.HCENTER);
        int leftI = 0;
        Drawable leftButton = null;
        if (leftItem != null) leftButton = labelSprite;
        if (leftButton != null) {
            // leftI is the right edge of the left button. For a button 60 wide and 30 high it is
            // 30/3 + 60 + 3 = 73, later raised by one height to 103.
            leftI = leftButton.getHeight() / 3 + leftButton.getWidth() + 3;
        }
        int rightI = getWidth2();
        Drawable rightButton = null;
        if (rightItem != null) rightButton = labelSprite;
        if (rightButton != null) {
            // This mirrors leftI: rightI is the left edge of the right button, measured in from
            // the scene width.
            rightI = getWidth2() - rightButton.getHeight() / 3
                     - rightButton.getWidth() - 3;
        }
        int labelI = 0;
        Drawable button = leftButton;
        if (rightButton != null) button = rightButton;
        if (button != null) {
            // labelI is how far the button bottoms sit above the scene bottom. For height 30 and a
            // separator 4 high it is 45 - 4 - 10 = 31.
            labelI = button.getHeight() * 3 / 2;
            leftI += button.getHeight();
            rightI -= button.getHeight();
        }
        labelI -= separatorSprite.getHeight();
        labelI -= 10;
        // If the buttons overlap, each is pulled back by half the overlap plus 2. For leftI 130
        // and rightI 110, m = 20, which gives 118 and 122.
        if (leftI > rightI) {
            int m = leftI - rightI;
            leftI -= m / 2 + 2;
            rightI += m / 2 + 2;
        }
        if (leftButton != null) {
            // The hit box spans the button width leftward from leftI and has only an upper y
            // limit, so a tap anywhere below the button's top edge counts.
            if (pressPoint != null &&
                pressPoint.x <= leftI &&
                pressPoint.x > leftI - leftButton.getWidth() &&
                pressPoint.y > getHeight2() - labelI - leftButton.getHeight()) {
                activate(true);
            }
            if (dragPoint != null &&
                dragPoint.x <= leftI &&
                dragPoint.x > leftI - leftButton.getWidth() &&
                dragPoint.y > getHeight2() - labelI - leftButton.getHeight()) {
                // While a drag stays over the button, sprite 20 is drawn in its place as the
                // pressed look.
                Drawable.load(20)
                        .draw(g, leftI, getHeight2() - labelI,
                              Graphics.RIGHT | Graphics.BOTTOM);
            } else {
                leftButton.draw(g, leftI, getHeight2() - labelI,
                                Graphics.RIGHT | Graphics.BOTTOM);
            }
            // The label is centred on the button by using half the button's width and height from
            // its anchored corner.
            leftItem.draw(g, leftI - leftButton.getWidth() / 2,
                          getHeight2() - leftButton.getHeight() / 2 - labelI,
                          Graphics.HCENTER | Graphics.VCENTER);
        }
        if (rightButton != null) {
            // The right hit box spans the button width rightward from rightI.
            if (pressPoint != null &&
                pressPoint.x >= rightI && pressPoint.x < rightI +
                 rightButton.getWidth() && pressPoint.y > getHeight2() -
                 labelI - rightButton.getHeight()) {
                activate(false);
            }
            if (dragPoint != null &&
                dragPoint.x >= rightI && dragPoint.x < rightI +
                 rightButton.getWidth() && dragPoint.y > getHeight2() -
                 labelI - rightButton.getHeight()) {
                Drawable.load(20)
                        .draw(g, rightI, getHeight2() - labelI,
                              Graphics.LEFT | Graphics.BOTTOM);
            } else {
                rightButton.draw(g, rightI, getHeight2() - labelI,
                                 Graphics.LEFT | Graphics.BOTTOM);
            }
            rightItem.draw(g, rightI + rightButton.getWidth() / 2,
                           getHeight2() - rightButton.getHeight() / 2 - labelI,
                           Graphics.HCENTER | Graphics.VCENTER);
        }
        // Clearing the press here makes each tap trigger activate at most once.
        pressPoint = null;
    }

    /** The background sprite. */
    private Drawable backgroundSprite;

    /** The pointer press point. */
    private Point pressPoint;

    /** The pointer drag point. */
    private Point dragPoint;

    /** The label for the left menu option. */
    private Drawable leftItem;

    /** The label for the right menu option. */
    private Drawable rightItem;

    /** The center sprite. */
    private Drawable centerSprite;

    /** The button sprite drawn behind each option label. */
    private Drawable labelSprite;

    /** The menu item separator sprite. */
    private Drawable separatorSprite;

    /** The current menu mode. */
    private int mode;
}
