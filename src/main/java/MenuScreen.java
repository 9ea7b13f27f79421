/*
 * A startup screen with two modes, built on Scene with one actor layer. The pointer callbacks only
 * store points; paint draws the background, title, centre text and any side buttons, uses
 * movePoint for the hover look and tests releasePoint for hits. In mode 0 the left button or left
 * soft key calls confirm(true) and the right ones call confirm(false); confirm stores a music
 * volume and replaces this screen with MenuScreen(1). Mode 1 has only the title and centre text.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Mode 0 offers a two-button choice; mode 1 shows one message and goes on to SplashScreen after
 * 2000 ms, on any key or on a tap.
 */
public final class MenuScreen extends Scene {
    private int mode;
    private Widget background;
    private Widget titleSprite;
    private Widget leftButton, rightButton, centerButton;
    private Widget backIcon, selectIcon;
    private Point releasePoint, movePoint;

    public MenuScreen(int mode) {
        super(1);
        this.mode = mode;

        selectIcon = Widget.getResource(204);
        backIcon = Widget.getResource(199);

        // Any mode other than 0 and 1 sets no widgets at all.
        switch (mode) {
        case 0: {
                setButtons(
                    Widget.getResource(197),
                    new Widget(GameText.getText(127), Main.boldFont),
                    new Widget(GameText.getText(128), Main.boldFont),
                    new Widget(GameText.getText(126), Main.boldFont, 1,
                        getWidth() - 20), Menu.getBackgroundImage());
            }
        break;

        case 1: {
                setButtons(
                    Widget.getResource(197), null, null,
                    new Widget(GameText.getText(125), Main.boldFont, 1,
                        getWidth() - 20), Menu.getBackgroundImage());
            }
        break;
        }
    }

    public final void onEnter() {
    	
        // Mode 1 starts the track when another one is current; mode 0 leaves starting music to
        // confirm(true).
        if(!GameCanvas.currentMusic.equals( "RebootMidi.mid") && mode != 0)
        {
            GameCanvas.playMusic( "RebootMidi.mid", false);
        }
        
        super.onEnter();
        // Loads the title resource 197, the pressed-button image 203 that paint draws, and 209,
        // which SplashScreen shows next.
        Widget.loadResource(197);
        selectIcon.prepare();
        backIcon.prepare();
        Widget.loadResource(209);
        Widget.loadResource(203);
        Widget.loadResources(true);        
    }

    public final void onPointerReleased(int x, int y) {
        // The release is only stored here; paint tests it against the buttons on the next frame.
        releasePoint = new Point(x, y);
        // Mode 1 has no side buttons, so any release continues.
        if (leftButton == null && rightButton == null) {
            // In mode 1 onKey ignores its argument, so 0 stands for any key.
            onKey(0);
        }
        // Lifting the pointer clears the hover highlight.
        movePoint = null;
    }

    public final void onPointerMoved(int x, int y) {
        super.onPointerMoved(x, y);
        movePoint = new Point(x, y);
    }

    public final void onPointerPressed(int x, int y) {
        // A press is stored as the last pointer position, just like a move.
        super.onPointerMoved(x, y);
        movePoint = new Point(x, y);

    }

    private void setButtons(Widget textSprite, Widget leftButton,
        Widget rightButton, Widget centerButton, Widget background) {
        this.titleSprite = textSprite;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.centerButton = centerButton;
        this.background = background;
    }

    public final void onKey(int key) {
        if (mode == 1) {
            GameCanvas.setNextScreen(new SplashScreen());
            return;
        }

        // Only the two soft keys act in mode 0; every other key is ignored.
        int mkey = GameCanvas.getGameKey(key);

        if (mkey == GameCanvas.KEY_SOFT_LEFT) {
            confirm(true);
        } else if (mkey == GameCanvas.KEY_SOFT_RIGHT) {
            confirm(false);
        }
    }

    /**
     * Mode 1 never gets here, because its onKey returns first and it has no side buttons for paint
     * to hit.
     */
    private void confirm(boolean soundOn) {
        switch (mode) {
        case 0: {
                int last = SaveManager.getMusicVolume();
                
                // A stored volume of 0 becomes 5, so confirm(true) never saves 0; only
                // confirm(false) does.
                if( last == 0)
                {
                    last = 5;
                }

                if(soundOn)
                {
                    GameCanvas.playMusic( "RebootMidi.mid", false);
                }
                
                SaveManager.setMusicVolume(soundOn ? last : 0);
                
                GameCanvas.setNextScreen(new MenuScreen(1));
            }
        break;
        }
    }

    /**
     * super.tick adds a to elapsed before returning, so the 2000 ms check already counts this
     * frame.
     */
    public final void tick(int a) {
        super.tick(a);
        if (mode == 1) {
            if (elapsed >= 2000) {
                // Any value works, since onKey ignores the key in mode 1.
                onKey(345678);
            }
        }
    }

    /**
     * Hit testing happens here: releasePoint is checked against the buttons and cleared at the end,
     * so a release acts at most once, on the next painted frame.
     */
    public final void paint(Graphics g) {

        background.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);

        BitmapFont font = Main.boldFont;
        
        int yPos = 0;

        // The title's top sits half a bold-font line below the top of the screen.
        yPos = font.lineHeight / 2;

        titleSprite.paint(g, getWidth() >> 1, yPos, Graphics.TOP | Graphics.HCENTER);

        centerButton.paint(g, getWidth() >> 1, getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);

        // rbSpaceL becomes the right edge of the left icon and rbSpaceR the left edge of the right
        // icon, each inset from its side by a third of the icon height plus 3; with width 240 and
        // an 80x30 icon they are 80 + 13 = 93 and 240 - 80 - 13 = 147.
        int rbSpaceL = 0;
        int rbSpaceR = getWidth();
        Widget buttonIcon = null;

        if (leftButton != null) {
            rbSpaceL = selectIcon.computeWidth();
            buttonIcon = selectIcon;
        }
        if (rightButton != null) {
            rbSpaceR = getWidth() - selectIcon.computeWidth();
        }

        if (leftButton != null) {
            rbSpaceL += selectIcon.computeHeight() / 3 + 3;
        }
        if (rightButton != null) {
            rbSpaceR -= selectIcon.computeHeight() / 3 + 3;
        }
        yPos = 0;

        if (buttonIcon != null) {
            // yPos lifts the icons off the bottom edge by half the icon height minus 10, so a
            // 30-pixel icon ends 5 pixels above the bottom.
            yPos = buttonIcon.computeHeight() / 2;
        }

        yPos -= 10;

        // When the icons would overlap, both edges are pulled to 2 pixels either side of their
        // midpoint: width 150 gives 93 and 57, midAL 36, so they become 73 and 77.
        if (rbSpaceL > rbSpaceR) {
            int midAL = rbSpaceL - rbSpaceR;

            rbSpaceL -= (midAL / 2) + 2;
            rbSpaceR += (midAL / 2) + 2;
        }

        if (leftButton != null) {
            if (releasePoint != null) {
                // A hit needs x in (rbSpaceL - icon width, rbSpaceL] and y below the icon's top;
                // confirm then runs from inside paint.
                if (releasePoint.x <= rbSpaceL
                    && releasePoint.x > (rbSpaceL - selectIcon.computeWidth())) {
                    if (releasePoint.y > getHeight() - yPos
                        - selectIcon.computeHeight()) {
                        confirm(true);
                    }
                }
            }

            if (movePoint != null) {
                if (movePoint.x <= rbSpaceL
                    && movePoint.x > (rbSpaceL - selectIcon.computeWidth())) {
                    if (movePoint.y > getHeight() - yPos
                        - selectIcon.computeHeight()) {
                        // Anchor 40 is Graphics.BOTTOM|Graphics.RIGHT (32 + 8), the same as the
                        // normal icon; the right side uses 36, BOTTOM|LEFT.
                        Widget.getResource(203).paint(g, rbSpaceL,
                            getHeight() - yPos, 40);
                    } else {
                        selectIcon.paint(g, rbSpaceL, getHeight() - yPos, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                } else {
                    selectIcon.paint(g, rbSpaceL, getHeight() - yPos, Graphics.BOTTOM | Graphics.RIGHT);
                }
            } else {
                selectIcon.paint(g, rbSpaceL, getHeight() - yPos, Graphics.BOTTOM | Graphics.RIGHT);
            }
            leftButton.paint(g, rbSpaceL - (selectIcon.computeWidth() / 2),
                getHeight() - (selectIcon.computeHeight() / 2) - yPos,
                Graphics.VCENTER | Graphics.HCENTER);
        }

        if (rightButton != null) {
            if (releasePoint != null) {
                if (releasePoint.x >= rbSpaceR
                    && releasePoint.x < (rbSpaceR + selectIcon.computeWidth())) {
                    if (releasePoint.y > getHeight() - yPos
                        - selectIcon.computeHeight()) {
                        confirm(false);
                    }
                }
            }
            if (movePoint != null) {
                if (movePoint.x >= rbSpaceR
                    && movePoint.x < (rbSpaceR + selectIcon.computeWidth())) {
                    if (movePoint.y > getHeight() - yPos
                        - selectIcon.computeHeight()) {
                        Widget.getResource(203).paint(g, rbSpaceR,
                            getHeight() - yPos, 36);
                    } else {
                        selectIcon.paint(g, rbSpaceR, getHeight() - yPos, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    selectIcon.paint(g, rbSpaceR, getHeight() - yPos, Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                selectIcon.paint(g, rbSpaceR, getHeight() - yPos, Graphics.BOTTOM | Graphics.LEFT);
            }
            rightButton.paint(g, rbSpaceR + (selectIcon.computeWidth() / 2),
                getHeight() - (selectIcon.computeHeight() / 2) - yPos,
                Graphics.VCENTER | Graphics.HCENTER);
        }
        releasePoint = null;
    }
}
