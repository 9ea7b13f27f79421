import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The board of one mission: the grid read from /levels.txt, the actors on it, the view that
 * follows the player, the HUD with its touch buttons, and the rules that join them. Positions are
 * fixed point, 1024 per tile of 25 px.
 */
public final class Game extends Scene {
	static Game currentGame;
	static Commander commander;

	/** Milliseconds per tile of each speed level; the player walks at playerSpeedLevel. */
	static int[] speeds = { 600, 450, 350, 250, 180 };
	static int playerSpeedLevel = 2, bombSpeedLevel = 4, robotSpeedLevel = 3;
	/** Shop prices; the random bonus also compares them with world * 5 + mission. */
	static int[] weaponCosts = { 0, 3, 6, 9, 8, 5, 8, 11, 12, 16, 20 };
	static int[] perkCosts = { 4, 10, 6, 12, 5, 12, 15, 8, 12, 14, 25, 10, 18, 9, 7, 30 };
	static int bombFuse = 2500;
	static int stopTimeA = 5000, stopTimeB = 4000, slowSpeedPercent = 50, deadlineDelay = 3000;
	static int damageRateA = 20000, damageRateB = 50000;
	/** The tutorial pointer: ms per position, and the x, y of the d-pad and the bomb button. */
	static int frameLength = 1500;
	static int[] framePositions;
	/** Pick-up icons whose tile id is the item type: 16 perks, then 11 weapons. */
	static Widget[] perkIcons = new Widget[16], weaponIcons = new Widget[11];
	static Widget[] shotSprites = new Widget[6], bombSprites = new Widget[5];
	static TileSheet hitFlashSheet, explosionSheet, deathSheet, itemSheet;
	static Widget hitEffect, blastSprite, robotIcon;

	static final int TOP = 26, BOTTOM = 56, TILE = 25;
	private static final int[] RESOURCES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 21,
			22, 23, 24, 25, 26, 27, 28, 30, 35, 36, 37, 38, 190, 191, 226, 227, 228, 229 };
	/** Per world, its two enemy kinds as Commander makes them: variant, health, damage, speed level,
	 * ammo, chase range, bomb range, drop. */
	private static final int[][][] ENEMIES = {
			{ { 9, 10, 10, 0, 0, 0, 0, 5 }, { 10, 20, 10, 0, 0, 0, 1, 20 } },
			{ { 6, 20, 20, 0, 0, 1, 0, 5 }, { 7, 30, 20, 0, 1, 0, 1, 20 } },
			{ { 0, 20, 20, -1, 1, 2, 0, 5 }, { 1, 30, 30, -1, 1, 1, 1, 20 } },
			{ { 3, 30, 30, -1, 1, 2, 0, 5 }, { 4, 30, 40, -1, 1, 3, 2, 20 } } };

	static {
		int w = GameCanvas.getInstance().getWidth(), h = GameCanvas.getInstance().getHeight();
		framePositions = new int[] { 18, h - 47, 60, h - 23 };
		itemSheet = new TileSheet(Widget.getResource(4), 10, 4);
		for (int i = 0; i < 16; i++)
			perkIcons[i] = new Widget(itemSheet, i);
		for (int i = 0; i < 11; i++)
			weaponIcons[i] = new Widget(itemSheet, 17 + i);
		TileSheet bombs = new TileSheet(Widget.getResource(5), 5, 1);
		for (int i = 0; i < bombSprites.length; i++)
			bombSprites[i] = new Widget(bombs, i);
		TileSheet shots = new TileSheet(Widget.getResource(6), 6, 1);
		for (int i = 0; i < shotSprites.length; i++)
			shotSprites[i] = new Widget(shots, i);
		blastSprite = Widget.createAnimationFromTiles(new TileSheet(Widget.getResource(7), 4, 1),
				new int[] { 0, 1, 2, 3 }, 400);
		explosionSheet = new TileSheet(Widget.getResource(11), 4, 1);
		deathSheet = new TileSheet(Widget.getResource(12), 4, 1);
		hitEffect = Widget.createAnimationFromTiles(new TileSheet(Widget.getResource(13), 3, 1),
				new int[] { 0, 1, 2 }, 300);
		hitFlashSheet = new TileSheet(Widget.getResource(14), 3, 3);
		robotIcon = new Widget(new TileSheet(Widget.getResource(26), 3, 3), 0);
	}

	/** This mission's art: floor, wall, block, exit, sight; overlays by type; HUD buttons. */
	Widget[] cellSprites, overlaySprites, hudButtons;
	String[] gridRows;
	String levelMusic = "RebootMidi.mid";
	/** Per cell: overlay, item (-1 none), broken block, overlay ms left, item amount, actors. */
	byte[][] overlays;
	short[][] items;
	boolean[][] brokenBlocks;
	int[][] cellTimers, cellSlots;
	TrackMover[][][] cellActors;
	/** The weapons and perks held in this mission. */
	int[] weaponCounts, perkCounts;
	/** Enemy starts as {kind, x, y}. */
	Vector levelEnemies = new Vector();

	/** Search buffers of the enemies and the cells a live bomb reaches. */
	boolean[][] blocked;
	short[][] distances;
	byte[][] directions;
	MinHeap queue;
	TrackMover target;

	int phase, pendingKey, pendingKeyTime, pendingEnd, enemyCount, nextId, exitX, exitY;
	int worldIndex, scoreBonus;
	int viewLeft, viewTop, viewWidth, viewHeight, camX, camY;
	private byte[][] blocks, decor;
	private int columns, rows, sightX, sightY, paidKill = -1, tutorial;

	public Game(int mission, int world, boolean flag) {
		super(2);
		currentGame = this;
		worldIndex = world;
		scoreBonus = mission;
		PathUnit.killStreak = 0;
		PathUnit.lastKillTime = PathUnit.lastEscapeTime = -10000;
		PathUnit.escapePenalty = 0;
		weaponCounts = copy(SaveManager.weaponCounts);
		perkCounts = copy(SaveManager.perkCounts);
		gridRows = readGrid(world * 5 + mission);
		columns = gridRows[0].length();
		rows = gridRows.length;
		blocks = new byte[columns][rows];
		decor = new byte[columns][rows];
		overlays = new byte[columns][rows];
		items = new short[columns][rows];
		brokenBlocks = new boolean[columns][rows];
		cellTimers = new int[columns][rows];
		cellSlots = new int[columns][rows];
		cellActors = new TrackMover[columns][rows][4];
		blocked = new boolean[columns][rows];
		distances = new short[columns][rows];
		directions = new byte[columns][rows];
		queue = new MinHeap(columns * rows * 4);
		int startX = 1, startY = 1;
		for (int y = 0; y < rows; y++)
			for (int x = 0; x < columns; x++) {
				char c = gridRows[y].charAt(x);
				decor[x][y] = (byte) (c == '"' ? 0 : -1);
				blocks[x][y] = (byte) (c == '#' ? 1 : "+$?0123456789!ABCDEFGHIJKLMNOP".indexOf(c) >= 0 ? 2 : 0);
				overlays[x][y] = floor(x, y);
				int item = c == '$' ? 16 : c == '?' ? 37 : c == '!' ? 27 : c >= '0' && c <= '9' ? 17 + c - '0'
						: c >= 'A' && c <= 'P' ? c - 'A' : -1;
				items[x][y] = (short) item;
				cellSlots[x][y] = item >= 17 && item <= 27 ? 3 : 1;
				if (c == '@') {
					startX = x;
					startY = y;
				} else if (c == 'X') {
					exitX = x;
					exitY = y;
				} else if (c == 'a' || c == 'b')
					levelEnemies.addElement(new int[] { c - 'a', x, y });
			}
		// The player is added first, so it comes last in its layer and is updated after the rest.
		target = commander = new Commander(this, startX, startY);
		commander.basicSummonEnabled = false;
		addActor(1, commander);
		int[][] kinds = ENEMIES[Math.min(world, 3)];
		for (int i = 0; i < levelEnemies.size(); i++) {
			int[] e = (int[]) levelEnemies.elementAt(i);
			int[] k = kinds[e[0]];
			addActor(1, new PathUnit(this, k[0], e[1], e[2], k[1], k[2], k[3] < 0 ? playerSpeedLevel : k[3], k[4],
					k[5], k[6], false, k[7], 4));
			enemyCount++;
		}
		cellSprites = new Widget[] { Widget.getResource(1), Widget.getResource(2), Widget.getResource(3),
				Widget.getResource(10), Widget.getResource(21) };
		overlaySprites = new Widget[] { null, Widget.createFilledRect(TILE, TILE, 0xff4000),
				Widget.createFilledRect(TILE, TILE, 0xff9000), Widget.createRect(TILE - 5, TILE - 5, 0x404040),
				Widget.createRect(TILE - 3, TILE - 3, 0xffff00), Widget.createRect(TILE - 3, TILE - 3, 0x00ffff),
				Widget.createFilledRect(TILE, TILE, 0x6080ff), null };
		hudButtons = new Widget[] { Widget.getResource(229), Widget.getResource(227), Widget.getResource(226),
				Widget.getResource(228) };
		follow();
	}

	private static int[] copy(int[] values) {
		int[] result = new int[values.length];
		System.arraycopy(values, 0, result, 0, values.length);
		return result;
	}

	/** Reads grid number index of /levels.txt: grids are runs of lines, ';' lines are comments. */
	private String[] readGrid(int index) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = getClass().getResourceAsStream("/levels.txt");
			int c;
			while ((c = in.read()) != -1)
				text.append((char) c);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String all = text.toString();
		Vector grid = new Vector();
		int start = 0;
		while (start <= all.length()) {
			int end = all.indexOf('\n', start);
			if (end == -1)
				end = all.length();
			String line = all.substring(start, end).trim();
			start = end + 1;
			if (line.startsWith(";"))
				continue;
			if (line.length() > 0)
				grid.addElement(line);
			else if (grid.size() > 0 && index-- == 0)
				break;
			else
				grid.removeAllElements();
		}
		String[] result = new String[grid.size()];
		grid.copyInto(result);
		return result;
	}

	public final int getColumns() {
		return columns;
	}

	public final int getRows() {
		return rows;
	}

	public final int getTileWidth() {
		return TILE;
	}

	public final int getTileHeight() {
		return TILE;
	}

	private boolean inside(int x, int y) {
		return x >= 0 && y >= 0 && x < columns && y < rows;
	}

	/** 0 for free floor inside the board, else the block there (1 outside). */
	public final int canEnter(int x, int y) {
		return inside(x, y) ? blocks[x][y] : 1;
	}

	public final int getTile(int x, int y) {
		return canEnter(x, y);
	}

	public final void replaceTile(int x, int y, int tile) {
		blocks[x][y] = (byte) tile;
		brokenBlocks[x][y] = true;
	}

	static boolean isBreakable(int tile) {
		return tile == 2;
	}

	public final int cellType(int x, int y) {
		return inside(x, y) ? items[x][y] : -1;
	}

	public final void setCellItem(int x, int y, short item) {
		if (inside(x, y))
			items[x][y] = item;
	}

	/** The level's own floor under any overlay: 3 conveyor, 6 slow, else 0. */
	private byte floor(int x, int y) {
		char c = gridRows[y].charAt(x);
		return (byte) (c == '=' ? 3 : c == ',' ? 6 : 0);
	}

	public final int getOverlay(int x, int y) {
		return inside(x, y) ? overlays[x][y] : 0;
	}

	/**
	 * Burning floor lasts 5 s and traps 8 s; the place where the player fell smokes. The times stay
	 * under 10000, which marks the finished exit. Overlay 0 gives the level's own floor back.
	 */
	public final void setOverlay(int x, int y, byte overlay) {
		if (!inside(x, y))
			return;
		overlays[x][y] = overlay == 0 ? floor(x, y) : overlay;
		cellTimers[x][y] = overlay == 1 || overlay == 2 ? 5000 : overlay == 4 || overlay == 5 ? 8000 : 0;
		if (overlay == 7)
			addActor(1, new SmokeMover(this, x, y, 1));
	}

	public final int getDecorAt(int x, int y) {
		return inside(x, y) ? decor[x][y] : -1;
	}

	/** Decor 0, grass, slows whoever walks through it. */
	static boolean slowsMovement(int decor) {
		return decor == 0;
	}

	static int sumOf(int[] values) {
		int sum = 0;
		for (int i = 0; i < values.length; i++)
			sum += values[i];
		return sum;
	}

	public final void addChild(int x, int y, TrackMover mover) {
		if (!inside(x, y))
			return;
		TrackMover[] cell = cellActors[x][y];
		int free = -1;
		for (int i = cell.length - 1; i >= 0; i--)
			if (cell[i] == mover)
				return;
			else if (cell[i] == null)
				free = i;
		if (free == -1) {
			cellActors[x][y] = new TrackMover[cell.length * 2];
			System.arraycopy(cell, 0, cellActors[x][y], 0, cell.length);
			free = cell.length;
		}
		cellActors[x][y][free] = mover;
	}

	/** Takes the mover off every cell it is on. */
	public final void removeChild(TrackMover mover) {
		if (cellActors == null)
			return;
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
				for (int i = 0; i < cellActors[x][y].length; i++)
					if (cellActors[x][y][i] == mover)
						cellActors[x][y][i] = null;
	}

	public final boolean hasActor(int x, int y, int layer) {
		if (!inside(x, y))
			return false;
		for (int i = 0; i < cellActors[x][y].length; i++)
			if (cellActors[x][y][i] != null && cellActors[x][y][i].layer == layer)
				return true;
		return false;
	}

	/** Marks in blocked every cell that the cross of a live bomb reaches. */
	public final void refresh() {
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
				blocked[x][y] = false;
		for (Actor a = actors[1].next; a != actors[1]; a = a.next)
			if (a instanceof SpreadingCell && !((SpreadingCell) a).exploded) {
				SpreadingCell bomb = (SpreadingCell) a;
				blocked[bomb.gridX][bomb.gridY] = true;
				for (int d = 0; d < 4; d++)
					for (int i = 1, x = bomb.gridX, y = bomb.gridY; i <= bomb.spreadRange; i++) {
						x = TrackMover.stepX(x, d);
						y = TrackMover.stepY(y, d);
						if (!inside(x, y))
							break;
						blocked[x][y] = true;
						if (blocks[x][y] != 0)
							break;
					}
			}
	}

	/** Weapons picked up or won go into this mission's counts. */
	public final void dropWeapon(int x, int y, int weapon, int n) {
		weaponCounts[weapon] += n;
		floatUp(x, y, weaponIcons[weapon].copy());
	}

	public final void dropPerk(int x, int y, int perk, int n) {
		perkCounts[perk] += n;
		floatUp(x, y, perkIcons[perk].copy());
	}

	/** Adds money and floats the figure up from x, y. */
	public final void spawnEffect(int x, int y, int amount) {
		pay(x, y, amount, "");
	}

	private void pay(int x, int y, int amount, String label) {
		SaveManager.score = Math.max(0, SaveManager.score + amount);
		floatUp(x, y, new Widget(label + (amount < 0 ? "" : "+") + amount, Main.boldFont));
	}

	private void floatUp(int x, int y, Widget sprite) {
		Actor a = new Actor(x, y, 0, sprite);
		addActor(1, a);
		a.moveTo(x, y - 1024, 900);
		a.setExpiry(900);
	}

	/** The last enemy is gone: the exit opens. */
	public final void checkWin() {
		if (pendingEnd != 0 || commander.health <= 0 || enemyCount + nextId > 0)
			return;
		pendingEnd = 1;
		message(GameText.getText(99));
	}

	/** A dialog over the board: the text in a panel tall enough for it, and OK. */
	private void message(String text) {
		int w = getWidth() * 3 / 4;
		Widget body = new Widget(text, Main.boldFont, 1, w - 20);
		int h = body.computeHeight() + Main.boldFont.lineHeight + Widget.getResource(204).computeHeight() * 3 / 2 + 20;
		GameCanvas.setNextScreen(new DialogScreen(body, this, Menu.createBorderPanel(w, Math.min(h, getHeight())),
				new Widget(GameText.getText(114), Main.boldFont)));
	}

	/** The player reached the open exit: the result, the speed bonus and the next mission. */
	public final void endRound() {
		pendingEnd = -1;
		int seconds = elapsed / 1000, bonus = Math.max(0, 150 - seconds) / 3;
		SaveManager.score += bonus;
		if (worldIndex == 4) {
			SaveManager.weaponCounts = copy(weaponCounts);
			SaveManager.perkCounts = copy(perkCounts);
			Menu.saveProgress();
			SaveManager.saveStatistics();
			GameCanvas.setNextScreen(DialogScreen.createRebootPrompt());
			return;
		}
		int next = worldIndex * 5 + scoreBonus + 1;
		SaveManager.worldIndex = next / 5;
		SaveManager.stageIndex = next % 5;
		message(GameText.getText(74) + GameCanvas.formatTime(seconds, GameText.getText(96), GameText.getText(97))
				+ "\n" + GameText.getText(76) + bonus);
		overlays[exitX][exitY] = 0;
		cellTimers[exitX][exitY] = 10000;
	}

	/** Spends one perk of the mission's stock through the player's own fields. */
	public final void usePerk(int perk) {
		if (perkCounts[perk] <= 0)
			return;
		perkCounts[perk]--;
		SaveManager.incrementAltStat(perk);
		Commander c = commander;
		switch (perk) {
		case 0:
		case 1:
			c.shieldPoints += perk == 0 ? 40000 : 100000;
			break;
		case 2:
		case 3:
			c.nextMoveTime = elapsed + (perk == 2 ? 40000 : 90000);
			c.setSpeedLevel(Math.min(playerSpeedLevel + 2, speeds.length - 1));
			break;
		case 4:
		case 5:
			c.health = Math.min(c.health + (perk == 4 ? 40000 : 100000), c.maxHealth);
			break;
		case 6:
			c.setInvulnerableUntil(elapsed + 30000);
			break;
		case 7:
		case 8:
			setOverlay(c.gridX, c.gridY, (byte) (perk - 3));
			break;
		case 9:
		case 10:
			addActor(1, new PathUnit(this, c.gridX, c.gridY, perk == 9 ? 50 : 100, robotIcon));
			break;
		case 11:
		case 12:
			c.maxBombs = perk - 9;
			break;
		case 13:
			for (int tries = 0; tries < 500; tries++) {
				int x = GameCanvas.randomInt(columns), y = GameCanvas.randomInt(rows);
				if (canEnter(x, y) == 0 && !hasActor(x, y, -1) && !hasActor(x, y, 2) && overlays[x][y] == 0) {
					removeChild(c);
					c.gridX = x;
					c.gridY = y;
					c.direction = -1;
					c.moveProgress = 0;
					c.updatePixelPos();
					addChild(x, y, c);
					break;
				}
			}
			break;
		case 14:
			c.aimPending = true;
			break;
		case 15:
			c.basicSummonEnabled = true;
			break;
		}
	}

	public final void onEnter() {
		for (int i = 0; i < RESOURCES.length; i++)
			Widget.loadResource(RESOURCES[i]);
		Widget.loadResources(true);
		GameCanvas.playMusic(levelMusic, false);
		// The tutorial's dialogs draw the player with summonCount 2; play starts from none.
		if (tutorial == 2) {
			tutorial = 3;
			commander.summonCount = 0;
		}
		if (tutorial == 0 && worldIndex == 0 && scoreBonus == 0)
			tutorial = 1;
	}

	private DialogScreen lesson(int text, int state, Scene next) {
		int w = getWidth() * 9 / 10;
		DialogScreen d = new DialogScreen(Widget.createTextBlock(GameText.getText(text), Main.fonts, null, w - 20,
				Graphics.LEFT, false), next, Menu.createBorderPanel(w, getHeight() * 7 / 10),
				new Widget(GameText.getText(114), Main.boldFont));
		d.state = state;
		return d;
	}

	public final void tick(int delta) {
		// A screen set while entering is dropped by the canvas, so the tutorial starts here, once
		// the board has been drawn behind it.
		if (tutorial == 1 && elapsed > 200) {
			tutorial = 2;
			GameCanvas.setNextScreen(lesson(2, 1, lesson(3, 2, lesson(4, 1, this))));
		}
		super.tick(delta);
		// The mission ended during this tick and its data is already released.
		if (cellSprites == null || cellActors == null)
			return;
		enemyCount += nextId;
		nextId = 0;
		for (int x = 0; x < columns; x++)
			for (int y = 0; y < rows; y++)
				if (overlays[x][y] != 0 && cellTimers[x][y] > 0 && (cellTimers[x][y] -= delta) <= 0)
					setOverlay(x, y, (byte) 0);
		if (PathUnit.killStreak >= 2 && PathUnit.lastKillTime != paidKill) {
			paidKill = PathUnit.lastKillTime;
			int tier = Math.min(PathUnit.killStreak, 4) - 2;
			pay(commander.x, commander.y - 1024, GameText.comboPoints[tier], GameText.comboHitTexts[tier] + " ");
		}
		if (PathUnit.escapePenalty > 0) {
			pay(commander.x, commander.y - 1024, PathUnit.escapePenalty, GameText.getText(30) + " ");
			PathUnit.escapePenalty = 0;
		}
		if (phase < 3) {
			sightX = commander.gridX;
			sightY = commander.gridY;
		}
		follow();
	}

	/** Moves the view after the player, kept inside the board. */
	private void follow() {
		int w = getWidth(), h = getHeight() - TOP - BOTTOM;
		camX = center(commander.x * TILE >> 10, w, columns * TILE);
		camY = center((commander.y * TILE >> 10) - TILE / 2, h, rows * TILE);
		viewLeft = Math.max(0, camX / TILE);
		viewTop = Math.max(0, camY / TILE);
		viewWidth = (camX + w - 1) / TILE + 1 - viewLeft;
		viewHeight = (camY + h - 1) / TILE + 1 - viewTop;
	}

	private static int center(int p, int view, int size) {
		if (size <= view)
			return (size - view) / 2;
		return Math.max(0, Math.min(size - view, p - view / 2));
	}

	public final void onKey(int key) {
		int k = GameCanvas.getGameKey(key);
		if (k == GameCanvas.KEY_SOFT_LEFT)
			GameCanvas.setNextScreen(new Menu(5));
		else if (k == GameCanvas.KEY_STAR)
			GameCanvas.setNextScreen(new Menu(7));
		else if (k == GameCanvas.KEY_DIEZ)
			GameCanvas.setNextScreen(new Menu(8));
		else if (phase >= 3)
			aim(k);
		else {
			pendingKey = key;
			pendingKeyTime = elapsed;
		}
	}

	/** While aiming, the keys move the sight; fire drops the weapon there, the right soft key stops. */
	private void aim(int k) {
		int d = k == GameCanvas.KEY_UP || k == GameCanvas.KEY_2 ? 0 : k == GameCanvas.KEY_RIGHT || k == GameCanvas.KEY_6 ? 1
				: k == GameCanvas.KEY_DOWN || k == GameCanvas.KEY_8 ? 2 : k == GameCanvas.KEY_LEFT || k == GameCanvas.KEY_4 ? 3 : -1;
		if (d != -1 && inside(TrackMover.stepX(sightX, d), TrackMover.stepY(sightY, d))) {
			sightX = TrackMover.stepX(sightX, d);
			sightY = TrackMover.stepY(sightY, d);
		} else if (k == GameCanvas.KEY_SOFT_RIGHT) {
			phase = 0;
			commander.selectedSlot = 0;
		} else if (k == GameCanvas.KEY_FIRE || k == GameCanvas.KEY_5) {
			int slot = phase == 3 ? 9 : 10;
			if (weaponCounts[slot] > 0) {
				if (slot == 9)
					addActor(1, new SpreadingCell(this, sightX, sightY, 50, 300, 3, null));
				else
					for (int i = 0; i < 6; i++) {
						int x = sightX + (i == 0 ? 0 : GameCanvas.randomInt(5) - 2);
						int y = sightY + (i == 0 ? 0 : GameCanvas.randomInt(5) - 2);
						if (i == 0 || canEnter(x, y) == 0)
							addActor(1, new SpreadingCell(this, x, y, 75, 300 + i * 250, 4, null));
					}
				weaponCounts[slot]--;
				SaveManager.incrementStat(slot);
			}
			commander.selectedSlot = 0;
			commander.selectNextSlot();
			phase = commander.selectedSlot == 9 ? 3 : commander.selectedSlot == 10 ? 4 : 0;
		}
	}

	/**
	 * The HUD buttons act as keys: d-pad, bomb, weapons and perks. A press arrives here; the d-pad
	 * is held as a held phone key is, until the finger is lifted.
	 */
	public final void onPointerPressed(int x, int y) {
		int h = getHeight(), w = getWidth();
		int key = 0;
		if (x >= 4 && x < 52 && y >= h - 52 && y < h - 4) {
			int dx = x - 28, dy = y - (h - 28);
			key = GameCanvas.lastKey = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 52 : 54) : (dy < 0 ? 50 : 56);
		} else if (y >= h - 30 && x >= 58 && x < 82)
			key = 53;
		else if (y >= h - 30 && x >= w - 58 && x < w - 32)
			key = 42;
		else if (y >= h - 30 && x >= w - 30)
			key = 35;
		if (key != 0)
			onKey(key);
	}

	/** The finger is lifted. */
	public final void onPointerReleased(int x, int y) {
		GameCanvas.lastKey = GameCanvas.KEY_NONE;
	}

	public final void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.translate(-camX, TOP - camY);
		g.clipRect(camX, camY, w, h - TOP - BOTTOM);
		for (int x = Math.max(0, camX / TILE); x < columns && x * TILE < camX + w; x++)
			for (int y = Math.max(0, camY / TILE); y < rows && y * TILE < camY + h; y++) {
				int px = x * TILE, py = y * TILE, item = items[x][y];
				cellSprites[blocks[x][y]].paint(g, px, py, Graphics.TOP | Graphics.LEFT);
				if (blocks[x][y] != 0)
					continue;
				if (brokenBlocks[x][y]) {
					g.setColor(0x806040);
					g.fillRect(px + 9, py + 15, 6, 4);
				}
				if (overlaySprites[overlays[x][y]] != null)
					overlaySprites[overlays[x][y]].paint(g, px + TILE / 2, py + TILE / 2, Graphics.VCENTER | Graphics.HCENTER);
				if (decor[x][y] == 0) {
					g.setColor(0x208020);
					g.fillRect(px + 2, py + 12, 21, 11);
				}
				if (x == exitX && y == exitY) {
					cellSprites[3].paint(g, px, py, Graphics.TOP | Graphics.LEFT);
					if (pendingEnd == 0) {
						g.setColor(0x400000);
						g.drawLine(px + 3, py + 3, px + 21, py + 21);
						g.drawLine(px + 21, py + 3, px + 3, py + 21);
					}
				}
				if (item >= 0)
					itemSheet.drawCell(g, px, py, item == 100 ? 16 : item, Graphics.TOP | Graphics.LEFT, false);
			}
		super.paint(g);
		if (phase >= 3)
			cellSprites[4].paint(g, sightX * TILE, sightY * TILE, Graphics.TOP | Graphics.LEFT);
		g.translate(camX, camY - TOP);
		g.setClip(0, 0, w, h);
		g.setColor(0x202040);
		g.fillRect(0, 0, w, TOP);
		g.fillRect(0, h - BOTTOM, w, BOTTOM);
		BitmapFont f = Main.boldFont;
		f.drawString(g, "HP " + (commander.health + 999) / 1000, 3, 4, Graphics.TOP | Graphics.LEFT);
		f.drawString(g, "SH " + commander.shieldPoints / 1000, w * 3 / 10, 4, Graphics.TOP | Graphics.LEFT);
		f.drawString(g, "$" + SaveManager.score, w * 6 / 10, 4, Graphics.TOP | Graphics.LEFT);
		int slot = commander.selectedSlot;
		weaponIcons[slot].paint(g, w - 54, 0, Graphics.TOP | Graphics.LEFT);
		f.drawString(g, "" + weaponCounts[slot], w - 27, 4, Graphics.TOP | Graphics.LEFT);
		hudButtons[0].paint(g, 4, h - 4, Graphics.BOTTOM | Graphics.LEFT);
		hudButtons[1].paint(g, 58, h - 4, Graphics.BOTTOM | Graphics.LEFT);
		hudButtons[2].paint(g, w - 58, h - 4, Graphics.BOTTOM | Graphics.LEFT);
		hudButtons[3].paint(g, w - 30, h - 4, Graphics.BOTTOM | Graphics.LEFT);
		Main.normalFont.drawString(g, "x" + enemyCount, 90, h - 22, Graphics.TOP | Graphics.LEFT);
	}
}
