import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One list screen for all the menus: a title, one row a line with a cursor on the chosen one, a
 * scroll bar when the rows do not fit, and the soft-key buttons drawn as MenuScreen draws them.
 * The mode picks the rows and what choosing one does. A row whose action is below 0 is a line of
 * text (-1) or a heading (-2) and cannot be chosen.
 */
public final class Menu extends Scene implements CommandListener {
	static Widget scrollBarBottom = Widget.getResource(223), scrollBarTrack = Widget.getResource(222),
			scrollBarTop = Widget.getResource(221), scrollThumb = Widget.getResource(224);

	/** The resource id of each world's picture. */
	static final int[] WORLD_PICTURES = { 16, 17, 18, 19, 20 };

	static final int MAIN = 0, OPTIONS = 1, SHOP = 3, PAUSE = 5, WEAPONS = 7, PERKS = 8,
			DEFEAT = 17, REGISTRATION = 39;

	// Actions of the rows. 100 + i buys weapon i, 200 + i buys perk i, 300 + i selects weapon i,
	// 400 + i uses perk i and 500 + m opens Menu(m).
	private static final int NEW_GAME = 0, ABOUT = 1, HELP = 2, EXIT = 3, MUSIC = 4, VIBRATION = 5,
			PLAY = 6, BACK = 7, YES = 8, ENTER_CODE = 9, OPEN = 500;

	private static final int MAX_ROWS = 48;

	private static Widget background;

	int mode;
	private Widget title, leftLabel, rightLabel;
	private Widget buttonImage = Widget.getResource(204), pressedImage = Widget.getResource(203),
			titleImage = Widget.getResource(197);

	private Widget[] labels = new Widget[MAX_ROWS], prices = new Widget[MAX_ROWS],
			counts = new Widget[MAX_ROWS];
	private int[] actions = new int[MAX_ROWS];
	private int count, cursor = -1, scroll;
	private int listTop, listHeight, rowHeight;

	/** The row that flashes red after a refused purchase, and for how many ms more. */
	private int flashRow = -1, flashTime;

	/** The text id of the registration result line (0 while there is none) and the code shown. */
	int message;
	private String code;
	private boolean rebuild;

	// pointer: where the press was, the last drag position, which button is held (1 left, 2 right)
	private int downY, lastY, heldButton;
	private boolean dragged;

	public Menu(int mode) {
		super(0);
		this.mode = mode;
		int titleId = mode == OPTIONS ? 131 : mode == SHOP ? 90 : mode == PAUSE ? 116
				: mode == WEAPONS ? 7 : mode == PERKS ? 8 : mode == REGISTRATION ? 39 : 38;
		title = new Widget(GameText.getText(titleId), Main.boldFont);
		leftLabel = new Widget(GameText.getText(mode == DEFEAT ? 127 : 114), Main.boldFont);
		if (mode != MAIN) {
			rightLabel = new Widget(GameText.getText(mode == DEFEAT ? 128
					: mode == PAUSE ? 124 : 123), Main.boldFont);
		}
		build();
	}

	static Menu createSimpleMenu(int kind) {
		return new Menu(kind == 3 ? REGISTRATION : kind);
	}

	/** A panel of exactly w x h: a dark fill inside a light and a dark frame line. */
	static Widget createBorderPanel(int w, int h) {
		Widget panel = new Widget(w, h);
		panel.addChild(0, 0, Widget.createFilledRect(w, h, 0x0c1830));
		// drawRect covers one pixel more than its size, so w - 1 ends on the last column
		panel.addChild(0, 0, Widget.createRect(w - 1, h - 1, 0x80b0f0));
		panel.addChild(1, 1, Widget.createRect(w - 3, h - 3, 0x284878));
		return panel;
	}

	/** A screen-sized background of rectangles only, so it draws without loading anything. */
	static Widget getBackgroundImage() {
		int w = GameCanvas.getInstance().getWidth();
		int h = GameCanvas.getInstance().getHeight();
		if (background == null || background.computeWidth() != w || background.computeHeight() != h) {
			Widget b = new Widget(w, h);
			// a dark blue that fades to near black at the bottom
			for (int i = 0; i < 16; i++) {
				int y = h * i / 16;
				b.addChild(0, y, Widget.createFilledRect(w, h * (i + 1) / 16 - y,
						((14 - i * 10 / 15) << 16) | ((30 - i * 22 / 15) << 8) | (58 - i * 42 / 15)));
			}
			// a faint grid, like a circuit board
			for (int x = 20; x < w; x += 40) {
				b.addChild(x, 0, Widget.createFilledRect(1, h, 0x132a48));
			}
			for (int y = 20; y < h; y += 40) {
				b.addChild(0, y, Widget.createFilledRect(w, 1, 0x132a48));
			}
			b.addChild(0, 0, Widget.createRect(w - 1, h - 1, 0x3060a0));
			background = b;
		}
		return background;
	}

	/** Caps at both ends, the track tiled between them and the thumb at offset / limit. */
	static void drawScrollBar(Graphics g, int x, int y, int h, int offset, int limit) {
		int top = scrollBarTop.computeHeight();
		int bottom = scrollBarBottom.computeHeight();
		int step = Math.max(1, scrollBarTrack.computeHeight());
		GameCanvas.pushClip(g);
		g.clipRect(x, y + top, scrollBarTrack.computeWidth(), h - top - bottom);
		for (int ty = y + top; ty < y + h - bottom; ty += step) {
			scrollBarTrack.paint(g, x, ty, Graphics.TOP | Graphics.LEFT);
		}
		GameCanvas.popClip(g);
		scrollBarTop.paint(g, x, y, Graphics.TOP | Graphics.LEFT);
		scrollBarBottom.paint(g, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
		int free = Math.max(0, h - top - bottom - scrollThumb.computeHeight());
		int pos = limit > 0 ? free * Math.max(0, Math.min(offset, limit)) / limit : 0;
		scrollThumb.paint(g, x + scrollBarTrack.computeWidth() / 2, y + top + pos,
				Graphics.TOP | Graphics.HCENTER);
	}

	private void add(String text, BitmapFont font, int action) {
		if (count < MAX_ROWS) {
			labels[count] = new Widget(text, font);
			prices[count] = null;
			counts[count] = null;
			actions[count++] = action;
		}
	}

	private void add(int textId, int action) {
		add(GameText.getText(textId), Main.boldFont, action);
	}

	/** A row with a name on the left and a price and a count in two columns on the right. */
	private void addItem(String name, String price, String amount, int action) {
		add(name, Main.normalFont, action);
		prices[count - 1] = price == null ? null : new Widget(price, Main.normalFont);
		counts[count - 1] = amount == null ? null : new Widget(amount, Main.normalFont);
	}

	private void addWrapped(String text, BitmapFont font) {
		String[] lines = font.wrapText(text, getWidth() - 40);
		for (int i = 0; i < lines.length; i++) {
			add(lines[i], font, -1);
		}
	}

	private void build() {
		int old = count;
		count = 0;
		switch (mode) {
		case MAIN:
			add(0, NEW_GAME);
			if (SaveManager.isSlotUsed(0)) {
				add(124, OPEN + SHOP);
			}
			add(129, OPEN + REGISTRATION);
			add(131, OPEN + OPTIONS);
			add(132, ABOUT);
			add(133, HELP);
			add(134, EXIT);
			break;
		case OPTIONS:
			add(GameText.getText(137) + " " + GameText.getText(SaveManager.getMusicVolume() > 0 ? 135 : 136),
					Main.boldFont, MUSIC);
			add(GameText.getText(138) + " " + GameText.getText(SaveManager.isVibrationEnabled() ? 135 : 136),
					Main.boldFont, VIBRATION);
			break;
		case SHOP:
			add(GameText.getText(91) + ": " + SaveManager.score, Main.boldFont, -1);
			add(120, PLAY);
			for (int i = 0; i < 27; i++) {
				if (i == 0 || i == 4 || i == 11 || i == 20) {
					addItem(GameText.getText(i == 0 ? 92 : i == 4 ? 93 : i == 11 ? 94 : 95),
							GameText.getText(71), null, -2);
				}
				if (i < 11) {
					addItem(GameText.weaponShortTitles[i], "" + Game.weaponCosts[i],
							"x" + SaveManager.weaponCounts[i], 100 + i);
				} else {
					addItem(GameText.perkLabels[i - 11], "" + Game.perkCosts[i - 11],
							"x" + SaveManager.perkCounts[i - 11], 200 + i - 11);
				}
			}
			add(123, BACK);
			break;
		case PAUSE:
			add(124, BACK);
			add(7, OPEN + WEAPONS);
			add(8, OPEN + PERKS);
			add(134, OPEN + MAIN);
			break;
		case WEAPONS:
		case PERKS:
			Game game = Game.currentGame;
			for (int i = 0; game != null && i < (mode == WEAPONS ? 11 : 16); i++) {
				int held = mode == WEAPONS ? game.weaponCounts[i] : game.perkCounts[i];
				if (held > 0 || (mode == WEAPONS && i == 0 && Game.commander != null
						&& Game.commander.basicSummonEnabled)) {
					addItem(mode == WEAPONS ? GameText.weaponShortTitles[i] : GameText.perkLabels[i],
							null, "x" + held, (mode == WEAPONS ? 300 : 400) + i);
					if (mode == WEAPONS && old == 0 && Game.commander != null && i == Game.commander.selectedSlot) {
						cursor = count - 1;
					}
				}
			}
			if (count == 0) {
				add(87, -1);
			}
			break;
		case DEFEAT:
			addWrapped(GameText.getText(72), Main.boldFont);
			add("", Main.boldFont, -1);
			add(127, YES);
			add(128, BACK);
			break;
		case REGISTRATION:
			add(45, -1);
			if (code == null) {
				code = SaveManager.buildCode();
			}
			addWrapped(code, Main.normalFont);
			add("", Main.boldFont, -1);
			add(47, ENTER_CODE);
			if (message != 0) {
				add("", Main.boldFont, -1);
				addWrapped(GameText.getText(message), Main.boldFont);
				add("", Main.boldFont, -1);
			}
			add(123, BACK);
			break;
		}
		// a rebuild of the same list keeps the cursor where it was
		if (cursor < 0 || cursor >= count || actions[cursor] < 0) {
			cursor = -1;
			move(1);
		}
	}

	private void choose() {
		if (cursor < 0) {
			return;
		}
		int action = actions[cursor];
		switch (action) {
		case NEW_GAME:
			int[] stock = new int[11];
			stock[0] = 10;
			SaveManager.saveSlot(0, 0, 0, stock, new int[16], 0, 0, 0);
			GameCanvas.setNextScreen(DialogScreen.createNoticeDialog(0, DialogScreen.createPageDialog(0, 0)));
			break;
		case ABOUT:
		case HELP:
			String text = GameText.getText(147);
			if (action == HELP) {
				text = "";
				// The bodies of ENEMIES (64) and SHOP (65) stand in the other order, as 69 and 68.
				int[] bodies = { 66, 67, 69, 68 };
				for (int i = 0; i < 4; i++) {
					text += GameText.getText(62 + i) + "\n" + GameText.getText(bodies[i]) + "\n\n";
				}
			}
			GameCanvas.setNextScreen(new DialogScreen(text, this, new Widget(GameText.getText(114), Main.boldFont)));
			break;
		case EXIT:
			Main.getHandle().destroyApp(true);
			break;
		case MUSIC:
			if (SaveManager.getMusicVolume() > 0) {
				SaveManager.setMusicVolume(0);
			} else {
				SaveManager.setMusicVolume(5);
				if (!GameCanvas.currentMusic.equals("RebootMidi.mid")) {
					GameCanvas.playMusic("RebootMidi.mid", false);
				}
			}
			build();
			break;
		case VIBRATION:
			SaveManager.setVibrationEnabled(!SaveManager.isVibrationEnabled());
			GameCanvas.vibrate();
			build();
			break;
		case PLAY:
			DialogScreen briefing = DialogScreen.createPageDialog(SaveManager.stageIndex, SaveManager.worldIndex);
			GameCanvas.setNextScreen(SaveManager.stageIndex == 0
					? DialogScreen.createNoticeDialog(SaveManager.worldIndex, briefing) : briefing);
			break;
		case YES:
			GameCanvas.setNextScreen(DialogScreen.createPageDialog(SaveManager.stageIndex, SaveManager.worldIndex));
			break;
		case ENTER_CODE:
			TextBox box = new TextBox(GameText.getText(47), "", 40, TextField.ANY);
			box.addCommand(new Command(GameText.getText(114), Command.OK, 1));
			box.addCommand(new Command(GameText.getText(123), Command.BACK, 2));
			box.setCommandListener(this);
			Display.getDisplay(Main.getHandle()).setCurrent(box);
			break;
		case BACK:
			goBack();
			break;
		default:
			int i = action % 100;
			if (action >= OPEN) {
				// Continue in the main menu opens the shop on the saved game
				if (action == OPEN + SHOP) {
					SaveManager.loadSlot(0);
				}
				GameCanvas.setNextScreen(new Menu(i));
				break;
			}
			if (action >= 300) {
				if (action < 400) {
					Game.commander.selectedSlot = i;
					Game.currentGame.phase = i == 9 ? 3 : i == 10 ? 4 : 0;
				} else {
					Game.currentGame.usePerk(i);
				}
				GameCanvas.setNextScreen(Game.currentGame);
				break;
			}
			boolean weapon = action < 200;
			int price = weapon ? Game.weaponCosts[i] : Game.perkCosts[i];
			if (SaveManager.score < price) {
				flashRow = cursor;
				flashTime = 600;
				break;
			}
			if (weapon) {
				SaveManager.weaponCounts[i]++;
			} else {
				SaveManager.perkCounts[i]++;
			}
			SaveManager.score -= price;
			saveProgress();
			build();
		}
	}

	/** The right soft key. */
	private void goBack() {
		if (mode == PAUSE) {
			GameCanvas.setNextScreen(Game.currentGame != null ? (Scene) Game.currentGame : new Menu(MAIN));
		} else if (mode != MAIN) {
			GameCanvas.setNextScreen(new Menu(mode == WEAPONS || mode == PERKS ? PAUSE : MAIN));
		}
	}

	static void saveProgress() {
		SaveManager.saveSlot(0, SaveManager.stageIndex, SaveManager.worldIndex, SaveManager.weaponCounts,
				SaveManager.perkCounts, SaveManager.score, SaveManager.bonusPoints, SaveManager.extraLives);
	}

	/** The OK and Back commands of the registration code box; both bring the canvas back. */
	public void commandAction(Command c, Displayable d) {
		if (c.getCommandType() == Command.OK) {
			if (SaveManager.isValidCode(((TextBox) d).getString().trim())) {
				SaveManager.setReady(true);
				message = 44;
			} else {
				message = 43;
			}
			// the rows are rebuilt on the game loop, not on this thread
			rebuild = true;
		}
		Display.getDisplay(Main.getHandle()).setCurrent(GameCanvas.getInstance());
	}

	public final void onEnter() {
		super.onEnter();
		if (mode == SHOP) {
			saveProgress();
			SaveManager.saveStatistics();
		}
		if (mode != PAUSE && mode != WEAPONS && mode != PERKS && mode != DEFEAT
				&& !GameCanvas.currentMusic.equals("RebootMidi.mid")) {
			GameCanvas.playMusic("RebootMidi.mid", false);
		}
		build();
		Widget[] images = { titleImage, buttonImage, pressedImage, scrollBarBottom, scrollBarTrack, scrollBarTop, scrollThumb };
		for (int i = 0; i < images.length; i++) {
			Widget.requestLoad(images[i]);
		}
		// over a paused game its images stay loaded
		Widget.loadResources(mode != PAUSE && mode != WEAPONS && mode != PERKS);
	}

	public final void tick(int delta) {
		super.tick(delta);
		if (flashTime > 0) {
			flashTime -= delta;
		}
		if (rebuild) {
			rebuild = false;
			build();
		}
	}

	public final void onKey(int key) {
		int k = GameCanvas.getGameKey(key);
		if (k == GameCanvas.KEY_UP || k == GameCanvas.KEY_2) {
			move(-1);
		} else if (k == GameCanvas.KEY_DOWN || k == GameCanvas.KEY_8) {
			move(1);
		} else if (k == GameCanvas.KEY_SOFT_LEFT && mode == DEFEAT) {
			GameCanvas.setNextScreen(DialogScreen.createPageDialog(SaveManager.stageIndex, SaveManager.worldIndex));
		} else if (k == GameCanvas.KEY_SOFT_LEFT || k == GameCanvas.KEY_FIRE || k == GameCanvas.KEY_5) {
			choose();
		} else if (k == GameCanvas.KEY_SOFT_RIGHT) {
			goBack();
		}
	}

	/** Moves the cursor to the next row that can be chosen and scrolls it into sight. */
	private void move(int dir) {
		int r = cursor + dir;
		while (r >= 0 && r < count && actions[r] < 0) {
			r += dir;
		}
		if (r < 0 || r >= count) {
			return;
		}
		cursor = r;
		layout();
		// moving up also brings the lines above the cursor (a heading, the account) into sight
		int top = r;
		while (dir < 0 && top > 0 && actions[top - 1] < 0) {
			top--;
		}
		int bottom = (r + 1) * rowHeight;
		scroll = Math.min(scroll, Math.max(top * rowHeight, bottom - listHeight));
		scroll = Math.max(scroll, bottom - listHeight);
		scrollBy(0);
	}

	private void scrollBy(int dy) {
		scroll = Math.max(0, Math.min(count * rowHeight - listHeight, scroll + dy));
	}

	private void layout() {
		rowHeight = Main.boldFont.lineHeight + 6;
		listTop = 6 + Math.max(titleImage.computeHeight(), Main.boldFont.lineHeight) + 8;
		listHeight = buttonTop() - 6 - listTop;
	}

	private int buttonTop() {
		int h = buttonImage.computeHeight();
		return getHeight() - (h / 2 - 10) - h;
	}

	/** 1 for the left button, 2 for the right one, 0 elsewhere. */
	private int buttonAt(int x, int y) {
		int w = buttonImage.computeWidth(), h = buttonImage.computeHeight();
		if (y <= buttonTop()) {
			return 0;
		}
		int left = w + h / 3 + 3;
		if (x <= left && x > left - w) {
			return 1;
		}
		int right = getWidth() - left;
		if (rightLabel != null && x >= right && x < right + w) {
			return 2;
		}
		return 0;
	}

	private int rowAt(int x, int y) {
		layout();
		if (y < listTop || y >= listTop + listHeight) {
			return -1;
		}
		int r = (y - listTop + scroll) / rowHeight;
		return r < count ? r : -1;
	}

	public final void onPointerPressed(int x, int y) {
		downY = lastY = y;
		dragged = false;
		heldButton = buttonAt(x, y);
		int r = rowAt(x, y);
		if (heldButton == 0 && r >= 0 && actions[r] >= 0) {
			cursor = r;
		}
	}

	public final void onPointerMoved(int x, int y) {
		if (Math.abs(y - downY) > 6) {
			dragged = true;
		}
		if (dragged && heldButton == 0) {
			scrollBy(lastY - y);
		}
		lastY = y;
	}

	public final void onPointerReleased(int x, int y) {
		// a tap acts here
		int button = buttonAt(x, y);
		int held = heldButton;
		heldButton = 0;
		if (button != 0) {
			if (button == held) {
				onKey(button == 1 ? 234567 : 345678);
			}
		} else if (!dragged && held == 0) {
			int r = rowAt(x, y);
			if (r >= 0 && actions[r] >= 0) {
				cursor = r;
				choose();
			}
		}
	}

	public final void paint(Graphics g) {
		layout();
		int w = getWidth();
		getBackgroundImage().paint(g, 0, 0, Graphics.TOP | Graphics.LEFT);
		titleImage.paint(g, w >> 1, 6, Graphics.TOP | Graphics.HCENTER);
		title.paint(g, w >> 1, 6 + Math.max(titleImage.computeHeight(), Main.boldFont.lineHeight) / 2,
				Graphics.VCENTER | Graphics.HCENTER);

		int limit = count * rowHeight - listHeight;
		int barWidth = limit > 0 ? scrollThumb.computeWidth() + 6 : 0;
		if (limit > 0) {
			drawScrollBar(g, w - barWidth, listTop, listHeight, scroll, limit);
		}
		int left = 10, right = w - barWidth - 12;

		GameCanvas.pushClip(g);
		g.clipRect(0, listTop, w, listHeight);
		for (int r = scroll / rowHeight; r < count; r++) {
			int y = listTop + r * rowHeight - scroll;
			if (y >= listTop + listHeight) {
				break;
			}
			if (r == cursor || actions[r] == -2) {
				int color = actions[r] == -2 ? 0x1c3258 : (r == flashRow && flashTime > 0) ? 0xa02020 : 0x2858a8;
				g.setColor(color);
				g.fillRect(left - 4, y + 1, right - left + 8, rowHeight - 2);
				if (r == cursor) {
					g.setColor(r == flashRow && flashTime > 0 ? 0xff8080 : 0x90c8ff);
					g.drawRect(left - 4, y + 1, right - left + 7, rowHeight - 3);
				}
			}
			int cy = y + rowHeight / 2;
			if (prices[r] == null && counts[r] == null) {
				labels[r].paint(g, (left + right) >> 1, cy, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				labels[r].paint(g, left, cy, Graphics.VCENTER | Graphics.LEFT);
			}
			if (prices[r] != null) {
				prices[r].paint(g, right - 34, cy, Graphics.VCENTER | Graphics.RIGHT);
			}
			if (counts[r] != null) {
				counts[r].paint(g, right, cy, Graphics.VCENTER | Graphics.RIGHT);
			}
		}
		GameCanvas.popClip(g);

		paintButton(g, leftLabel, 1);
		paintButton(g, rightLabel, 2);
	}

	/** A soft-key button as MenuScreen draws it: its image, pressed while held, and the label. */
	private void paintButton(Graphics g, Widget label, int which) {
		if (label == null) {
			return;
		}
		int w = buttonImage.computeWidth(), h = buttonImage.computeHeight();
		int bottom = getHeight() - (h / 2 - 10);
		int x = which == 1 ? h / 3 + 3 : getWidth() - w - h / 3 - 3;
		(heldButton == which ? pressedImage : buttonImage).paint(g, x, bottom, Graphics.BOTTOM | Graphics.LEFT);
		label.paint(g, x + w / 2, bottom - h / 2, Graphics.VCENTER | Graphics.HCENTER);
	}
}
