/*
 * Builds a modal dialog scene centered on the canvas, and drives its scrolling, drawing and button
 * handling. The static factories assemble a container widget as the body, then set one of the
 * flags and sometimes leftLabel after construction. setup stores the widgets and takes the dialog
 * size from the title, and onEnter loads resources and computes viewHeight. viewHeight is 0 until
 * onEnter runs, yet the scroll clamps in scrollDown and onPointerMoved depend on it. The pointer
 * handlers only record dialog-relative points, and paint hit-tests them against the buttons it
 * draws, so taps act during painting.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Centered modal scene: a title image, an optional icon, a body that scrolls inside a clipped
 * viewport, and one or two buttons along the bottom. The flags closesToExit, hasNext,
 * returnsToParent and showsMap change what the left soft key does and what is drawn.
 */
public final class DialogScreen extends Scene {

	/**
	 * Content drawn inside the clipped viewport, shifted up by scrollOffset; its height against
	 * viewHeight decides whether scrolling and the scroll bar apply.
	 */
	private Widget body;

	/**
	 * Screen goBack switches to; when null, goBack does nothing.
	 */
	private Scene parent;

	/**
	 * Background image; its size becomes the dialog's width and height in setup.
	 */
	private Widget title;

	/**
	 * Optional image above the body; when present it pushes the body down and shrinks viewHeight.
	 */
	private Widget icon;

	/**
	 * Set only by factories after construction; a non-null value selects the two-button layout in
	 * paint.
	 */
	private Widget leftLabel;

	private Widget rightLabel;

	private Widget buttonImage;

	/**
	 * Used instead of buttonImage in the single-button layout when the right label is wider than
	 * buttonImage.
	 */
	private Widget selectedButtonImage;

	/**
	 * Drawn at Game.framePositions while state is 2 and the pointer is held.
	 */
	private Widget pointerImage = Widget.getResource(22);

	/**
	 * Pixels the body is shifted up. scrollDown and dragging keep it in 0..body height minus
	 * viewHeight, and scrollUp keeps it at or above 0.
	 */
	private int scrollOffset;

	/**
	 * Wrap width for text bodies: title width minus 20 pixels of padding.
	 */
	private int textWidth;

	/**
	 * Height of the body viewport, computed in onEnter.
	 */
	private int viewHeight;

	private Widget serverDot = Widget.getResource(202);

	private Widget finalServerDot = Widget.getResource(201);

	private Widget mapImage = Widget.getResource(225);

	/**
	 * First row of serverPositions drawn on the map; rows below it are skipped.
	 */
	private int startIndex;

	/**
	 * Grows in tick and resets to 0 once it passes scrollTrigger.
	 */
	private int scrollTimer = GameCanvas.getInstance().getWidth() * 3 / 5;

	private int scrollTrigger;

	/**
	 * Above 0 the commander is drawn under the dialog, and 2 enables the pointer animation;
	 * onEnter also reads it.
	 */
	int state;

	/**
	 * Set on release and consumed by the two-button branch of paint once it lands on a button.
	 */
	private Point releasePoint;

	private boolean closesToExit;

	boolean hasNext;

	private boolean returnsToParent;

	private boolean showsMap;

	/**
	 * Pixel offsets (x, y) of each dot from the map image's top-left corner.
	 */
	private static int[][] serverPositions = {
		{68, 9},
		{29, 17},
		{149, 9},
		{189, 17},
		{108, 0}
		};

	/**
	 * Set after onKey handles a key, so the next tick does not scroll again for the same lastKey.
	 */
	private boolean skipNextTick = false;

	/**
	 * Set on press; the single-button branch of paint calls goBack when it lies inside the button.
	 */
	private Point pressedPoint;

	/**
	 * Set on press and cleared on release; drives both button highlighting and drag scrolling.
	 */
	private Point hoverPoint;

	public DialogScreen(String text, Scene parent, Widget rightLabel) {
		super(0);
		title = Menu.getBackgroundImage();
		// Computed before setup because the text widget below needs the wrap width when it is
		// built.
		textWidth = title.computeWidth() - 20;

		setup(
		    new Widget(
		        text,
		        Main.normalFont,
		        1,
		        textWidth
		    ),
		    parent,
		    title,
		    rightLabel,
		    Widget.getResource(197)
		);
	}

	/**
	 * Variant without an icon.
	 */
	public DialogScreen(Widget body, Scene parent, Widget title, Widget rightLabel) {
		super(0);
		setup(body, parent, title, rightLabel, null);
	}

	public DialogScreen(Widget body, Scene parent, Widget title, Widget rightLabel, Widget icon) {
		super(0);
		setup(body, parent, title, rightLabel, icon);
	}

	/**
	 * There is no parent, so goBack does nothing. Only the left soft key (simple menu) or
	 * the right one (exit app) leave this dialog.
	 */
	public static DialogScreen createDownloadPrompt(Widget title) {
		// Starts the track only when it is not already playing, so it does not restart from the
		// beginning.
		if (!GameCanvas.currentMusic.equals("RebootMidi.mid")) {
			GameCanvas.playMusic("RebootMidi.mid", false);
		}

		Widget container;

		(container = Widget.createContainer()).addChild(
			0,
			0,
			new Widget(
			    GameText.getText(33),
			    Main.normalFont,
			    1,
			    GameCanvas.getInstance().getWidth() - 20
			)
		);
		// Centers the size text horizontally and places it at the container's current height,
		// which puts it just below the wrapped text.
		container.addChildAligned(
			container.computeWidth() / 2,
			container.computeHeight(),
			new Widget(
			    "300kB",
			    Main.boldFont
			),
			Graphics.TOP | Graphics.HCENTER
		);

		DialogScreen dialog;

		(dialog =
			new DialogScreen(
			    container,
			    null,
			    title,
			    new Widget(
			        GameText.getText(134),
			        Main.boldFont
			    ),
			    null
			)
		).closesToExit = true;

		// Assigned after construction, so paint uses the two-button layout with this label on the
		// left.
		dialog.leftLabel =
			new Widget(
			    GameText.getText(31),
			    Main.boldFont
			);

		return dialog;
	}

	/**
	 * mission and world index the GameText tables directly. Mission 0 of world 4 gets a shorter
	 * layout without the world and mission headings.
	 */
	public static DialogScreen createPageDialog(int mission, int world) {
		// The new game is the dialog's parent, so the right soft key or fire goes into it, while
		// hasNext sends the left soft key to Menu(3).
		Game game = new Game(mission, world, false);
		Widget container = Widget.createContainer();

		if (mission == 0 && world == 4) {
			container.addChild(
				0,
				container.computeHeight(),
				new Widget(
				    GameText.getText(146).toUpperCase(),
				    Main.boldFont,
				    1,
				    GameCanvas.getInstance().getWidth() - 20
				)
			);

			// The gap of two bold line heights separates the heading from the city name. Later
			// children wrap to the container's current width, which the first child set.
			container.addChild(
			    0,
			    container.computeHeight() + (Main.boldFont.lineHeight << 1),
			    new Widget(
			        GameText.serverCitiesByRegion[world][mission],
			        Main.boldFont,
			        1,
			        container.computeWidth()
			    )
			);
			container.addChild(
			    0,
			    container.computeHeight(),
			    new Widget(
			        GameText.endingTextsByLevel[world][mission],
			        Main.normalFont,
			        1,
			        container.computeWidth()
			    )
			);
		} else {
			container.addChild(
				0,
				0,
				new Widget(
				    new StringBuffer().append(GameText.getText(141)).append(" ").append(world + 1).toString(),
				    Main.boldFont,
				    1,
				    GameCanvas.getInstance().getWidth() - 20
				)
			);

			// Uses GameText entry 142 plus the world index.
			container.addChild(
			    0,
			    container.computeHeight(),
			    new Widget(
			        GameText.getText(world + 142),
			        Main.boldFont,
			        1,
			        container.computeWidth()
			    )
			);

			// As in the short layout, two bold line heights are left above the mission heading.
			container.addChild(
			    0,
			    container.computeHeight() + (Main.boldFont.lineHeight << 1),
			    new Widget(
			        new StringBuffer().append(GameText.getText(37)).append(" ").append(mission + 1).toString(),
			        Main.boldFont,
			        1,
			        container.computeWidth()
			    )
			);

			container.addChild(
			    0,
			    container.computeHeight(),
			    new Widget(
			        GameText.serverCitiesByRegion[world][mission],
			        Main.boldFont,
			        1,
			        container.computeWidth()
			    )
			);

			container.addChild(
			    0,
			    container.computeHeight(),
			    new Widget(
			        GameText.endingTextsByLevel[world][mission],
			        Main.normalFont,
			        1,
			        container.computeWidth()
			    )
			);
		}

		DialogScreen dialog;

		(dialog =
			new DialogScreen(
			    container,
			    game,
			    Menu.getBackgroundImage(),
			    new Widget(
			        GameText.getText(114),
			        Main.boldFont
			    ),
			    Widget.getResource(Menu.WORLD_PICTURES[world])
			)
		).hasNext = true;

		dialog.leftLabel =
			new Widget(
			    GameText.getText(90),
			    Main.boldFont
			);

		return dialog;
	}

	public static DialogScreen createRebootPrompt() {
		Widget picture = Widget.getResource(206);

		// Sized explicitly: the picture width by the picture height plus four bold lines plus a
		// 9-pixel top margin.
		Widget container =
			new Widget(
			    picture.computeWidth(),
			    (picture.computeHeight() + (Main.boldFont.lineHeight << 2) + 9)
			);

		container.addChildAligned(
			(container.computeWidth() / 2),
			9,
			new Widget(
			    GameText.getText(85),
			    Main.boldFont
			),
			Graphics.TOP | Graphics.HCENTER
		);
		// With a 12-pixel line and a 40-pixel picture, the heading sits at y 9, the picture at 27
		// and the bottom text at 73, in a container 97 pixels high.
		container.addChildAligned(
			(container.computeWidth() / 2),
			9 + ((Main.boldFont.lineHeight * 3) / 2),
			picture,
			Graphics.TOP | Graphics.HCENTER
		);

		container.addChildAligned(
			(container.computeWidth() / 2),
			9 + (Main.boldFont.lineHeight << 1) + picture.computeHeight(),
			new Widget(
			    GameText.getText(86),
			    Main.boldFont,
			    1,
			    GameCanvas.getInstance().getWidth() - 20
			),
			Graphics.TOP | Graphics.HCENTER
		);

		// The parent is a new Menu(0). returnsToParent sends the left soft key there, and goBack
		// sends the right soft key and fire there too. leftLabel stays null, so paint uses the
		// single-button layout.
		DialogScreen dialog;

		(dialog =
			new DialogScreen(
			    container,
			    new Menu(0),
			    Menu.getBackgroundImage(),
			    new Widget(
			        GameText.getText(114),
			        Main.boldFont
			    )
			)
		).returnsToParent = true;

		// Unlike createDownloadPrompt, this plays the track without checking whether it is already
		// playing.
		GameCanvas.playMusic("RebootMidi.mid", false);

		return dialog;
	}

	public static DialogScreen createNoticeDialog(int startIndex, Scene parent) {
		Widget container;

		(container = Widget.createContainer()).addChild(
			0,
			0,
			new Widget(
			    GameText.getText(1),
			    Main.boldFont,
			    1,
			    GameCanvas.getInstance().getWidth() - 20
			)
		);

		DialogScreen dialog;

		(dialog =
			new DialogScreen(
			    container,
			    parent,
			    Menu.getBackgroundImage(),
			    new Widget(
			        GameText.getText(114),
			        Main.boldFont
			    ),
				null
			)
		).showsMap = true;

		// Stored after construction; paint starts drawing dots from this row.
		dialog.startIndex = startIndex;

		return dialog;
	}

	/**
	 * width and height come from the title. The Menu scroll-bar widgets are static, so every
	 * Menu sees them after this runs.
	 */
	private void setup(Widget b, Scene p, Widget t, Widget r, Widget i) {
		body = b;
		parent = p;
		title = t;
		rightLabel = r;
		icon = i;

		// Assigns the inherited size fields, which paint and the pointer handlers use through
		// getWidth and getHeight.
		width = title.computeWidth();
		height = title.computeHeight();

		Menu.scrollBarBottom = Widget.getResource(223);
		Menu.scrollBarTrack = Widget.getResource(222);
		Menu.scrollBarTop = Widget.getResource(221);

		Menu.scrollThumb = Widget.getResource(224);

		buttonImage = Widget.getResource(204);
		selectedButtonImage = Widget.getResource(199);
	}

	public final void paint(Graphics g) {
		// In states above 0 the commander is drawn first, behind the dialog, where the board draws it.
		if (state > 0) {
			// Translates into board coordinates, offset by the camera and Game.TOP, then reverses
			// exactly that translation after drawing.
			Game board = Game.currentGame;
			g.translate(-board.camX, Game.TOP - board.camY);
			// summonCount is forced to 2 before each draw.
			Game.commander.summonCount = 2;
			Game.commander.draw(g);
			g.translate(board.camX, board.camY - Game.TOP);
		}

		// Moves the origin so the dialog is centered; the translations below are relative to it.
		g.translate(
			((GameCanvas.getInstance().getWidth() - width) / 2),
			((GameCanvas.getInstance().getHeight() - height) / 2)
		);

		title.paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);

		// A title as tall as the canvas puts content at the top edge; otherwise content starts one
		// bold line down.
		int yoffset = (title.computeHeight() == GameCanvas.getInstance().getHeight()) ? 0 : Main.boldFont.lineHeight;

		if (showsMap) {
			// The map is centered in the dialog, and each dot is placed from the map's top-left,
			// raised by a third of the dot's height.
			mapImage.paint(g, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

			for (
			    int i = startIndex;
			    i < serverPositions.length;
			    i++
			) {
				// the last position uses its own dot image
				Widget dot =
				    i == (serverPositions.length - 1)
				    ? finalServerDot
				    : serverDot;

				dot.paint(
				    g,
				    ((getWidth() - mapImage.computeWidth()) / 2) +
						serverPositions[i][0],
				    ((getHeight() - mapImage.computeHeight()) / 2) +
				        serverPositions[i][1] -
				        (dot.computeHeight() / 3),
				    Graphics.TOP | Graphics.HCENTER
				);
			}
		}

		if (icon != null) {
			icon.paint(
			    g,
			    width >> 1,
			    yoffset,
			    Graphics.TOP | Graphics.HCENTER
			);

			// The body then starts below the icon plus half a bold line.
			yoffset += icon.computeHeight() + (Main.boldFont.lineHeight / 2);
		}

		if (body.computeHeight() > viewHeight) {
			int scrollLimit = body.computeHeight() - viewHeight;

			// The x position is the smaller of width minus 1.5 thumb widths and width minus 10, so
			// the bar stays at least 10 pixels in from the right edge.
			Menu.drawScrollBar(
				g,
				Math.min(
				    width - ((Widget.getResource(224).computeWidth() * 3) / 2),
				    width - 10
				),
				yoffset,
				viewHeight,
				scrollOffset,
				scrollLimit
			);
		}

		// The clip confines the body to the viewport band, and the -scrollOffset translation
		// slides it up. Both are undone before the buttons are drawn.
		GameCanvas.pushClip(g);
		g.setClip(0, yoffset, getWidth(), viewHeight);
		g.translate(0, -scrollOffset);

		body.paint(
		    g,
		    width >> 1,
		    yoffset,
		    Graphics.TOP | Graphics.HCENTER
		);

		g.translate(0, scrollOffset);
		GameCanvas.popClip(g);

		// Two-button layout when a left label exists or there is no right label; otherwise one
		// centered or right-aligned button.
		if ((rightLabel == null) || (leftLabel != null)) {
			// Overwrites the dialog's width field with the canvas width.
			width = GameCanvas.getInstance().getWidth();

			// Resets to the canvas origin, so the buttons are laid out in screen coordinates.
			g.translate(-g.getTranslateX(), -g.getTranslateY());

			Widget leftImage = null;
			int leftLabelOffset = 0;
			Widget rightImage = null;
			int rightXOffset = getWidth();
			int shadowOffset = 0;

			if (leftLabel != null) {
				leftImage = buttonImage;
			}

			if (leftImage != null) {
				// leftLabelOffset becomes the left button's right edge. For a 60x30 button that is
				// 10 + 60 + 3 = 73.
				leftLabelOffset +=
				    leftImage.computeHeight() / 3 + leftImage.computeWidth() + 3;
			}

			if (rightLabel != null) {
				rightImage = buttonImage;
			}

			if (rightImage != null) {
				// rightXOffset becomes the right button's left edge, mirroring the left inset from
				// the screen's right side.
				rightXOffset -=
				    rightImage.computeHeight() / 3 + rightImage.computeWidth() +
				    3;
			}

			if (leftImage != null) {
				shadowOffset = leftImage.computeHeight() / 2;
			}

			if (rightImage != null) {
				shadowOffset = rightImage.computeHeight() / 2;
			}

			// The buttons are lifted by half their height minus 10 pixels; a 30-pixel button gives
			// 5.
			shadowOffset -= 10;

			// keep the two buttons from overlapping
			if (leftLabelOffset > rightXOffset) {
				// Example on a 120-pixel screen: left edge 73 and right edge 47 give average 13,
				// moving the right button to 62 and the left button's edge to 58, leaving 4 pixels
				// between them.
				int average = (leftLabelOffset - rightXOffset) / 2;
				rightXOffset += average + 2;
				leftLabelOffset = leftLabelOffset - average - 2;
			}

			if (leftImage != null) {
				// a release over the left button acts as its soft key
				if (
				    (releasePoint != null) &&
				    (releasePoint.x <=
				    (leftLabelOffset)) &&
				    (releasePoint.x > (leftLabelOffset -
				    leftImage.computeWidth())) &&
				    (releasePoint.y > (getHeight() -
				    shadowOffset - leftImage.computeHeight()))
				) {
					onKey(234567);
					// Cleared so a single release fires the key once, not on every repaint.
					releasePoint = null;
				}

				if (
				    (hoverPoint != null) &&
				    (hoverPoint.x <=
				    (leftLabelOffset)) &&
				    (hoverPoint.x > (leftLabelOffset -
				    leftImage.computeWidth())) &&
				    (hoverPoint.y > (getHeight() -
				    shadowOffset - leftImage.computeHeight()))
				) {
					// Resource 203 replaces the button image while the hover point is over it.
					Widget.getResource(203).paint(
						g,
						leftLabelOffset,
						getHeight() - shadowOffset,
						Graphics.BOTTOM | Graphics.RIGHT
					);
				} else {
					leftImage.paint(
						g,
						leftLabelOffset,
						getHeight() - shadowOffset,
						Graphics.BOTTOM | Graphics.RIGHT
					);
				}

				// The label is centered on the button image.
				leftLabel.paint(
				    g,
				    leftLabelOffset - leftImage.computeWidth() / 2,
				    getHeight() -
				    leftImage.computeHeight() / 2 - shadowOffset,
				    Graphics.VCENTER | Graphics.HCENTER
				);
			}

			if (rightImage != null) {
				// a release over the right button acts as its soft key
				if (
				    (releasePoint != null) &&
				    (releasePoint.x >=
				    rightXOffset) &&
				    (releasePoint.x <
				    rightXOffset + rightImage.computeWidth()) &&
				    (releasePoint.y >
				    (getHeight() -
				    shadowOffset -
				    rightImage.computeHeight()))
				) {
					onKey(345678);
					releasePoint = null;
				}

				if (
				    (hoverPoint != null) &&
				    (hoverPoint.x >=
				    rightXOffset) &&
				    (hoverPoint.x <
				    rightXOffset + rightImage.computeWidth()) &&
				    (hoverPoint.y >
				    (getHeight() -
				    shadowOffset -
				    rightImage.computeHeight()))
				) {
					Widget.getResource(203).paint(
						g,
						rightXOffset,
						getHeight() - shadowOffset,
						Graphics.BOTTOM | Graphics.LEFT
					);
				} else {
					rightImage.paint(
						g,
						rightXOffset,
						getHeight() - shadowOffset,
						Graphics.BOTTOM | Graphics.LEFT
					);
				}

				rightLabel.paint(
				    g,
				    rightXOffset + (rightImage.computeWidth() / 2),
				    getHeight() -
				    rightImage.computeHeight() / 2 - shadowOffset,
				    Graphics.VCENTER | Graphics.HCENTER
				);
			}
		} else {
			Widget buttonImageWidget = buttonImage;
			// A label wider than the normal button switches to the alternate image.
			if( rightLabel.computeWidth() > buttonImage.computeWidth() ) {
				buttonImageWidget = selectedButtonImage;
			}

			// Same lift as shadowOffset in the two-button layout: half the image height minus 10.
			int yOffset = buttonImageWidget.computeHeight() / 2 - 10;
			// A title spanning the full canvas width puts the button at the right, using the same
			// inset as the two-button layout; a narrower title centers it.
			if( GameCanvas.getInstance().getWidth() == title.computeWidth() ) {
				if(
				    hoverPoint != null &&
				    hoverPoint.x >= ( getWidth() - (buttonImageWidget.computeHeight() / 3) - buttonImageWidget.computeWidth() - 3 ) &&
				    hoverPoint.x < ( getWidth() - ( buttonImageWidget.computeHeight() / 3) - 3 ) &&
				    hoverPoint.y >= ( getHeight() - buttonImageWidget.computeHeight() - yOffset ) ) {

					Widget.getResource( 203 ).paint(
					    g,
					    getWidth() - (buttonImageWidget.computeHeight() / 3) - buttonImageWidget.computeWidth() - 3,
					    getHeight() - yOffset,
					    Graphics.BOTTOM | Graphics.LEFT
					);
				} else {
					buttonImageWidget.paint(
						g,
						getWidth() - ( buttonImageWidget.computeHeight() / 3 ) - buttonImageWidget.computeWidth() - 3,
						getHeight() - yOffset,
						Graphics.BOTTOM | Graphics.LEFT
					);
				}

				rightLabel.paint(
					g,
					getWidth() - ( buttonImageWidget.computeHeight() / 3 ) - ( buttonImageWidget.computeWidth() / 2 ) - 3,
					getHeight() - yOffset - ( buttonImageWidget.computeHeight() / 2 ),
					Graphics.VCENTER | Graphics.HCENTER
				);

				// A press inside the button leaves the dialog during painting.
				if( pressedPoint != null &&
					pressedPoint.x >= ( getWidth() - buttonImageWidget.computeHeight() / 3 - buttonImageWidget.computeWidth() - 3 ) &&
					pressedPoint.x < ( getWidth() - buttonImageWidget.computeHeight() / 3 - 3 ) &&
					pressedPoint.y >= ( getHeight() - buttonImageWidget.computeHeight() - yOffset ) ) {
					goBack();
				}

			} else {
				if(
				    hoverPoint != null &&
				    hoverPoint.x >= ( (getWidth() - buttonImageWidget.computeWidth()) / 2 ) &&
				    hoverPoint.x < ( (getWidth() + buttonImageWidget.computeWidth()) / 2 ) &&
				    hoverPoint.y >= getHeight() - buttonImageWidget.computeHeight() - yOffset ) {

					Widget.getResource( 203 ).paint(
					    g,
					    getWidth() / 2,
					    getHeight() - yOffset,
					    Graphics.BOTTOM | Graphics.HCENTER
					);
				} else {
					buttonImageWidget.paint(
						g,
						getWidth() / 2,
						getHeight() - yOffset,
						Graphics.BOTTOM | Graphics.HCENTER
					);
				}

				rightLabel.paint(
					g,
					getWidth() / 2,
					getHeight() - yOffset - ( buttonImageWidget.computeHeight() / 2 ),
					Graphics.VCENTER | Graphics.HCENTER
				);

				if( pressedPoint != null &&
					pressedPoint.x >= ( (getWidth() - buttonImageWidget.computeWidth()) / 2 ) &&
					pressedPoint.x < ( (getWidth() + buttonImageWidget.computeWidth()) / 2 ) &&
					pressedPoint.y >= ( getHeight() - buttonImageWidget.computeHeight() - yOffset ) ) {
					goBack();
				}

			}

		}

		// Back to the canvas origin for the overlay, which uses screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());

		if (
		    (state == 2) && (elapsed < (Game.frameLength << 1)) &&
		    GameCanvas.pointerHeld
		) {
			// Only frames 0 and 1 occur, because elapsed is below two frame lengths; each frame
			// reads one (x, y) pair from framePositions.
			int frame = elapsed / Game.frameLength;
			int crop;

			// Example with frameLength 300: elapsed 350 gives frame 1, and 50 is under 100, so
			// crop = 30 * 50 / 100 = 15. Past the first third, crop stays 30.
			if ((elapsed % Game.frameLength) < (Game.frameLength / 3)) {
				crop =
				    30 * (elapsed % (Game.frameLength / 3)) / (Game.frameLength / 3);
			} else {
				crop = 30;
			}

			pointerImage.paint(
			    g,
			    Game.framePositions[frame << 1],
			    Game.framePositions[(frame << 1) + 1] + 15 - crop + 10,
			    Graphics.TOP | Graphics.LEFT
			);
		}
	}

	/**
	 * The flag-specific checks come first so the left soft key does not fall through to goBack.
	 * skipNextTick is set only when no early return happened.
	 */
	public final void onKey(int key) {
		// Every check below uses the mapped game key, not the raw code.
		int gameKey = GameCanvas.getGameKey(key);

		if (hasNext && (gameKey == GameCanvas.KEY_SOFT_LEFT)) {
			GameCanvas.setNextScreen(new Menu(3));
			return;
		}

		if (returnsToParent && (gameKey == GameCanvas.KEY_SOFT_LEFT)) {
			GameCanvas.setNextScreen(parent);
			return;
		}

		if (closesToExit) {
			if (gameKey == GameCanvas.KEY_SOFT_LEFT) {
				GameCanvas.setNextScreen(Menu.createSimpleMenu(3));
				return;
			}

			if (gameKey == GameCanvas.KEY_SOFT_RIGHT) {
				Main.getHandle().destroyApp(true);
				return;
			}
		}

		// Keys left after the flag checks: soft keys and fire go back, and up/2 or down/8 scroll
		// one bold line.
		if ((gameKey == GameCanvas.KEY_SOFT_LEFT) || (gameKey == GameCanvas.KEY_SOFT_RIGHT) || (gameKey == GameCanvas.KEY_FIRE)) {
			goBack();
		} else if ((gameKey == GameCanvas.KEY_UP) || (gameKey == GameCanvas.KEY_2)) {
			scrollUp();
		} else if ((gameKey == GameCanvas.KEY_DOWN) || (gameKey == GameCanvas.KEY_8)) {
			scrollDown();
		}

		// Stops tick from scrolling a second time for the same key.
		skipNextTick = true;
	}

	private void goBack() {
		// Dialogs without a parent, such as the download prompt, stay on screen.
		if (parent != null) {
			GameCanvas.setNextScreen(parent);
		}
	}

	public final void onEnter() {
		super.onEnter();
		// Loads the highlight image that paint draws over hovered buttons.
		Widget.loadResource(203);
		pointerImage.prepare();

		Widget.requestLoad(body);

		Widget.requestLoad(icon);
		Widget.requestLoad(rightLabel);

		Widget.requestLoad(buttonImage);
		Widget.requestLoad(selectedButtonImage);

		Widget.loadResource(223);
		Widget.loadResource(222);
		Widget.loadResource(221);
		Widget.loadResource(224);

		if (showsMap) {
			mapImage.prepare();
			finalServerDot.prepare();
			serverDot.prepare();
		}

		// Passes true only when the current screen is not a Game and state is 0 or below.
		Widget.loadResources(
			!((GameCanvas.getCurrentScreen() instanceof Game)) &&
			(state <= 0)
		);

		textWidth = title.computeWidth() - 20;

		// Example: title 200 high, 12-pixel line, no icon, 30-pixel button gives 200 - 12 - 45 -
		// 10 = 133.
		viewHeight =
			title.computeHeight() -
				Main.boldFont.lineHeight -
				((icon != null) ? (icon.computeHeight() + 3) : 0) -
				((rightLabel != null) ? (buttonImage.computeHeight() * 3) / 2 : 0) -
			10;
	}

	public final void tick(int t) {
		super.tick(t);

		int key;
		// a key handled in onKey is not repeated on the following tick
		if ((key = GameCanvas.getGameKey(GameCanvas.lastKey)) != GameCanvas.KEY_NONE) {
			if( !skipNextTick ) {
				if ((key == GameCanvas.KEY_UP) || (key == GameCanvas.KEY_2)) {
					scrollUp();
				}

				if ((key == GameCanvas.KEY_DOWN) || (key == GameCanvas.KEY_8)) {
					scrollDown();
				}
			} else {
			    skipNextTick = false;
			}
		}

		// Grows by t times the width over 3000, using integer division. With width 240 and t 50 it
		// adds 4; a product below 3000 adds nothing.
		scrollTimer += t * getWidth() / 3000;

		if (scrollTimer > scrollTrigger) {
			// The new threshold is width plus height plus GameCanvas.randomInt(height / 2).
			scrollTrigger =
			getWidth() + getHeight() + GameCanvas.randomInt(getHeight() / 2);
			scrollTimer = 0;
		}
	}

	private void scrollUp() {
		// Clamps only at the top; it never moves past 0.
		scrollOffset = Math.max(0, scrollOffset - Main.boldFont.lineHeight);
	}

	private void scrollDown() {
		// The outer max matters when the body is shorter than the viewport. A 100-pixel body in a
		// 133-pixel view gives a limit of -33, which becomes 0.
		scrollOffset =
		    Math.max(
		        0,
		        Math.min(
		        	body.computeHeight() - viewHeight,
		            scrollOffset + Main.boldFont.lineHeight
		        )
		    );
	}

	public final void onPointerPressed(int x, int y) {
		// With no labels, any press goes through onKey with key 0.
		if ((leftLabel == null) && (rightLabel == null)) {
			onKey(0);
		}

		// convert to coordinates relative to the centered dialog
		int realX = x - ( ( GameCanvas.getInstance().getWidth() - getWidth() ) / 2 );
		// Same centering offset that paint applies, so hit tests in paint compare like
		// coordinates.
		int realY = y - ( ( GameCanvas.getInstance().getHeight() - getHeight() ) / 2 );

		super.onPointerPressed(realX, realY);

		System.out.println("press " + realX + " " + realY);

		// Both points are set: pressedPoint for the single-button tap, and hoverPoint for
		// highlighting and as the drag anchor.
		pressedPoint = new Point(realX, realY);
		hoverPoint = new Point(realX, realY);
	}

	public final void onPointerReleased( int x, int y ) {
		int realX = x - ( ( GameCanvas.getInstance().getWidth() - getWidth() ) / 2 );
		int realY = y - ( ( GameCanvas.getInstance().getHeight() - getHeight() ) / 2 );

		super.onPointerReleased( realX, realY );
		// Releasing clears hoverPoint, so drag scrolling and hover highlighting stay off until the
		// next press sets it again.
		hoverPoint = null;
		// Stored for paint, which clears it only when it falls on a two-button hit area.
		releasePoint = new Point( realX, realY );
	}

	public final void onPointerMoved( int x, int y ) {
		int realX = x - ( ( GameCanvas.getInstance().getWidth() - getWidth() ) / 2 );
		int realY = y - ( ( GameCanvas.getInstance().getHeight() - getHeight() ) / 2 );

		super.onPointerMoved( realX, realY );

		// Dragging up scrolls the content down: a move from y 100 to y 80 adds 20 to scrollOffset
		// before clamping.
		if( hoverPoint != null ) {
			// translate from drag point to scroll offset
			scrollOffset -= realY - hoverPoint.y;

			// normalize scroll offset
			scrollOffset =
				Math.max(
				    0,
				    Math.min(
				    	body.computeHeight() - viewHeight,
				        scrollOffset
				    )
				);
			// Only y is updated, so the next move measures from here, while x stays at the press
			// position for highlighting.
			hoverPoint.y = realY;
		}
	}
}
