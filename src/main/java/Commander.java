/*
 * Drives the player-controlled actor on the board. Each update reads the latest game key and turns
 * it into a queued direction. It then places or detonates summoned SpreadingCell actors from the
 * selected weapon slot, collects the item on the current cell, and applies contact damage from
 * layer-2 actors in the current and next cell. chooseDirection hands the queued direction to
 * TrackMover and can kick an adjacent layer -1 cell while aimPending is set. takeDamage drains
 * shieldPoints before health and, on death, starts a 4000 ms death animation that setSprite then
 * refuses to replace.
 */
import javax.microedition.lcdui.Graphics;

public final class Commander extends TrackMover {

	/**
	 * A three-cell strip from resource 30; draw picks cells 0 to 2 from it to show the body while
	 * frozen.
	 */
	private static TileSheet bodySprite;

	static {
		bodySprite = new TileSheet(Widget.getResource(30), 3, 1);
	}

	private static TileSheet baseSheet;
	private static Widget idleFrames;
	static {
		// baseSheet is assigned inside this expression and reused by the initializers below, which
		// works because Java runs static initializers in textual order. Each animation is a list
		// of tile indices into the 3x3 sheet, with 250 passed as the frame timing.
		idleFrames = Widget.createAnimationFromTiles(baseSheet = new TileSheet(
				Widget.getResource(0), 3, 3), new int[] { 6, 7, 8 }, 250);
	}

	private static Widget walkFrames;
	static {
		walkFrames = Widget.createAnimationFromTiles(baseSheet, new int[] { 3, 4, 5 },
				250);
	}

	private static Widget attackFrames;
	static {
		attackFrames = Widget.createAnimationFromTiles(baseSheet, new int[] { 6, 7, 8 },
				250);
	}

	private static Widget hitFrames;
	static {
		hitFrames = Widget.createAnimationFromTiles(baseSheet, new int[] { 0, 1, 2 },
				250);
	}

	private static Widget deathFrames;
	static {
		deathFrames = Widget.createAnimationFromTiles(baseSheet, new int[] { 0 }, 250);
	}

	static {
		// Only the idle animation is mirrored here, even though the attack animation uses the same
		// tiles 6 to 8 as a separate Widget.
		idleFrames.setMirrored(true);
	}

	/**
	 * Holds the latest slot 5 to 7 summon. While it is set and has not exploded, the fire key
	 * calls explode on it instead of summoning.
	 */
	private SpreadingCell summonedMissile;
	/**
	 * Latch so the level-end cleanup and the Menu(3) switch run once while the cell timer stays at
	 * 10000.
	 */
	private boolean levelComplete;
	boolean basicSummonEnabled = true;
	boolean aimPending;
	private int idleTime;
	/**
	 * Starting at -10000 keeps the 10000 ms reversal window closed: elapsed minus -10000 is at
	 * least 10000 for any elapsed of 0 or more.
	 */
	private int freezeStart = -10000;
	/**
	 * Same idea for the 250 ms hit flash, which stays off until takeDamage first sets this.
	 */
	private int lastHitTime = -10000;
	/**
	 * Caps concurrent summons from slots other than 5 to 7. summonCount rises with each summon and
	 * falls in onBombExploded.
	 */
	int maxBombs = 1;
	int summonCount;
	int invulnStart;
	int invulnUntil;
	int spawnDelay;
	int nextMoveTime;
	/**
	 * Until this time update keeps the actor frozen at speed level 0.
	 */
	private int boostUntil;
	int selectedSlot;
	int shieldPoints;

	/**
	 * 0 up, 1 right, 2 down, 3 left and -1 for none, as set by the key switch. It is recomputed
	 * every update and read by chooseDirection.
	 */
	private int queuedDirection;

	public Commander(Game board, int startX, int startY) {
		super(board, Game.speeds[Game.playerSpeedLevel], -1, startX, startY, 1, idleFrames,
				walkFrames, attackFrames, hitFrames, deathFrames, true);
		setFullHealth(100);
		// With 100000 shield points, the first 100000 points of damage leave health untouched.
		shieldPoints = 100000;
		setSpeedLevel(Game.playerSpeedLevel);
	}

	/**
	 * Sprite changes are ignored once health reaches zero, so the death animation that takeDamage
	 * sets through super.setSprite is not replaced.
	 */
	public final void setSprite(Widget wi) {
		if (health > 0)
			super.setSprite(wi);
	}

	public final void update(int deltaTime) {
		if (health <= 0) {
			super.update(deltaTime);
			return;
		}
		// Captured before super.update so the step below can detect a move that finished during
		// this tick.
		int wasMoving = moveDuration != 0 ? 1 : 0;
		super.update(deltaTime);
		// standing too long on a hazardous cell is fatal
		if (board.canEnter(gridX, gridY) != 0) {
			// deltaTime is this tick's duration, not an absolute clock. The count resets
			// whenever the cell becomes enterable, so only an unbroken stay past 3000 drains
			// everything.
			idleTime += deltaTime;
			if (idleTime > 3000)
				takeDamage(9999999);
		} else
			idleTime = 0;
		// Stops here if the hazard damage above was fatal.
		if (health <= 0)
			return;
		// On arrival the actor registers as a child of its new cell again; moveTo removes it when
		// a move starts.
		if (wasMoving != 0 && moveDuration == 0)
			board.addChild(gridX, gridY, this);
		// A temporary speed ends at nextMoveTime, which restores the global player speed level.
		if (nextMoveTime <= scene.elapsed)
			setSpeedLevel(Game.playerSpeedLevel);
		// frozen also makes draw show bodySprite instead of the normal animation.
		if (boostUntil > scene.elapsed) {
			frozen = true;
			setSpeedLevel(0);
		} else
			frozen = false;
		if (0 < scene.elapsed)
			active = false;
		int key;
		// With no current key, a pendingKey recorded less than 500 ms ago is used instead, and it
		// is cleared so it acts only once.
		if ((key = GameCanvas.getGameKey(GameCanvas.lastKey)) == GameCanvas.KEY_NONE)
			if (board.elapsed - board.pendingKeyTime < 500) {
				key = GameCanvas.getGameKey(board.pendingKey);
				board.pendingKey = 0;
			}
		// Keys set a direction only in phase 0. In any other phase, or for any other key,
		// queuedDirection becomes -1.
		if (health > 0 && board.phase == 0)
			switch (key) {
				case GameCanvas.KEY_LEFT:
				case GameCanvas.KEY_4:
					queuedDirection = 3;
					break;
				case GameCanvas.KEY_RIGHT:
				case GameCanvas.KEY_6:
					queuedDirection = 1;
					break;
				case GameCanvas.KEY_DOWN:
				case GameCanvas.KEY_8:
					queuedDirection = 2;
					break;
				case GameCanvas.KEY_UP:
				case GameCanvas.KEY_2:
					queuedDirection = 0;
					break;
				default:
					queuedDirection = -1;
					break;
			}
		else
			queuedDirection = -1;
		// After deadlineTime, key presses still move the actor but no longer change lastDirection.
		if (queuedDirection != -1)
			if (scene.elapsed < deadlineTime)
				lastDirection = queuedDirection;
		// controls are reversed while frozen
		if (queuedDirection != -1)
			if (scene.elapsed - freezeStart < 10000)
				queuedDirection = (queuedDirection + 2) % 4;
		// A summon needs: no unfinished missile, fewer than maxBombs summons unless the slot is
		// 5–7, standing still, no other actor in the cell, stock or the free basic slot, and an
		// enterable cell. While a missile is still unfinished, the same key calls explode
		// on it instead.
		if (key == GameCanvas.KEY_FIRE || key == GameCanvas.KEY_5)
			if (board.phase == 0)
				if (moveDuration == 0)
					if (summonedMissile == null || summonedMissile.exploded) {
						if ((summonCount < maxBombs
								|| (selectedSlot >= 5 && selectedSlot <= 7))
								&& direction == -1)
							if (key == GameCanvas.KEY_FIRE || key == GameCanvas.KEY_5)
								if (!board.hasActor(gridX, gridY, -1))
									if (board.weaponCounts[selectedSlot] > 0
											|| (basicSummonEnabled && selectedSlot == 0))
										if (board.canEnter(gridX, gridY) == 0) {
											// Slots 0 to 3 differ only in the fourth and seventh
											// constructor arguments: 20, 30, 40 or 50, paired with
											// 1 to 4.
											switch (selectedSlot) {
												case 0:
													summonCount++;
													// For slot 0 with the basic summon enabled, this
													// increment cancels the shared decrement after the
													// switch, so basic summons never use up stock.
													if (basicSummonEnabled)
														board.weaponCounts[selectedSlot]++;
													board.addActor(
															1,
															new SpreadingCell(
																	board,
																	gridX,
																	gridY,
																	20,
																	Game.bombFuse,
																	1,
																	this));
													break;
												case 1:
													summonCount++;
													board.addActor(
															1,
															new SpreadingCell(
																	board,
																	gridX,
																	gridY,
																	30,
																	Game.bombFuse,
																	2,
																	this));
													break;
												case 2:
													summonCount++;
													board.addActor(
															1,
															new SpreadingCell(
																	board,
																	gridX,
																	gridY,
																	40,
																	Game.bombFuse,
																	3,
																	this));
													break;
												case 3:
													summonCount++;
													board.addActor(
															1,
															new SpreadingCell(
																	board,
																	gridX,
																	gridY,
																	50,
																	Game.bombFuse,
																	4,
																	this));
													break;
												case 4:
													summonCount++;
													SpreadingCell w;
													// Slot 4 passes the larger board dimension as the
													// seventh argument. All five animation entries and
													// the current sprite are replaced with copies of
													// shotSprites[1].
													Widget[] ws = (w = new SpreadingCell(
															board,
															gridX,
															gridY,
															125,
															Game.bombFuse,
															Math.max(board
																	.getRows(), board
																	.getColumns()), this)).animations;
													ws[0] = ws[1] = ws[2] = ws[3] = ws[4] = Game.shotSprites[1]
															.copy();
													w.setSprite(Game.shotSprites[1]
															.copy());
													board.addActor(1,
															w);
													break;
												case 5:
												case 6:
												case 7:
													summonCount++;
													// Slots 5, 6 and 7 give strength 1, 2 and 3. For
													// example, slot 6 gives strength 2, so 40 and 3 are
													// passed.
													int strength = 1 + selectedSlot - 5;
													board.addActor(
															1,
															summonedMissile = new SpreadingCell(
																	board,
																	gridX,
																	gridY,
																	20 + strength * 10,
																	1073741823,
																	strength + 1,
																	this,
																	4));
													summonedMissile.animations[0] = summonedMissile.animations[1] = summonedMissile.animations[2] = summonedMissile.animations[3] = summonedMissile.animations[4] = Game.shotSprites[5]
															.copy();
													summonedMissile
															.setSprite(Game.shotSprites[5]
																	.copy());
													break;
												case 8:
													// Slot 8 uses the constructor that takes a byte,
													// here 2, with no separate range argument.
													summonCount++;
													board.addActor(
															1,
															new SpreadingCell(
																	board,
																	gridX,
																	gridY,
																	(byte) 2,
																	Game.bombFuse,
																	this));
													break;
											}
											// Every slot that summoned consumes one unit of stock
											// here and records a stat before the next usable slot
											// is selected.
											board.weaponCounts[selectedSlot]--;
											SaveManager
													.incrementStat(selectedSlot);
											selectNextSlot();
											// Reaching slot 9 or 10 moves the board to phase 3 or
											// 4, where the key handling above no longer sets
											// directions or summons.
											if (selectedSlot == 9)
												board.phase = 3;
											if (selectedSlot == 10)
												board.phase = 4;
											// Both key sources are cleared so the same press
											// cannot act again on the next tick.
											GameCanvas.lastKey = 0;
											board.pendingKey = 0;
										}
					} else {
						summonedMissile.explode();
						GameCanvas.lastKey = 0;
						board.pendingKey = 0;
					}
		// Items are collected only on an enterable cell, and the item is cleared at the end of
		// this block.
		if (board.cellType(gridX, gridY) != -1)
			if (board.canEnter(gridX, gridY) == 0) {
				int itemType = board.cellType(gridX, gridY);
				// Pickups are matched by getTileId of each icon. Perk-icon entries unlock at
				// index + 11 and weapon-icon entries at index, so their unlock flags never collide.
				// The dialog appears only on the first pickup and is then saved.
				for (int index = 0; index < Game.perkIcons.length; index++)
					if (itemType == Game.perkIcons[index].getTileId()) {
						// The drop comes from the actor's position raised by its height, and the
						// cell's slot value is passed on.
						board.dropPerk(x, y - fixedHeight(), index,
								board.cellSlots[gridX][gridY]);
						if (!SaveManager.unlocked[index + 11]) {
							// The first-pickup dialog stacks the icon and its heading in one row,
							// then the description and the stats below. Text width is 90% of the
							// scene width minus 20, and the heading also leaves room for the icon
							// plus a 2-pixel gap.
							Widget spacer = Widget.createEmpty(0, 0);
							Widget bodyText = new Widget(
									GameText.perkDescriptions[index],
									Main.normalFont,
									4,
									scene.getWidth() * 90 / 100 - 20);
							Widget headingText = new Widget(
									GameText.perkTitles[index],
									Main.boldFont,
									4,
									(scene.getWidth() * 90 / 100)
											- 20
											- 2
											- Game.perkIcons[index]
													.computeWidth());
							Widget content;
							(content = Widget.createContainer()).addChild(0, 0,
									Game.perkIcons[index]);
							content.addChildAligned(
									2 + Game.perkIcons[index].computeWidth(),
									Math.max(headingText.computeHeight(),
											Game.perkIcons[index]
													.computeHeight()) / 2,
									headingText, Graphics.VCENTER | Graphics.LEFT);
							// computeHeight is read after each addChild, so each block lands 12
							// below everything added so far.
							content.addChild(0, content.computeHeight() + 12, bodyText);
							content.addChild(
									0,
									content.computeHeight() + 12,
									new Widget(
											GameText.perkStats[index],
											Main.normalFont,
											4,
											scene.getWidth() * 90 / 100 - 20));
							GameCanvas
									.setNextScreen(new DialogScreen(
											content,
											scene,
											Menu.createBorderPanel(
													scene.getWidth() * 90 / 100,
													GameCanvas.getInstance()
															.getHeight() * 8 / 10),
											new Widget(
													GameText.getText(114),
													Main.boldFont),
											spacer));
							SaveManager.unlocked[index + 11] = true;
							SaveManager.saveAchievements();
						}
					}
				for (int index = 0; index < Game.weaponIcons.length; index++)
					if (itemType == Game.weaponIcons[index].getTileId()) {
						board.dropWeapon(x, y - fixedHeight(), index,
								board.cellSlots[gridX][gridY]);
						if (!SaveManager.unlocked[index]) {
							Widget spacer = Widget.createEmpty(0, 0);
							Widget bodyText = new Widget(
									GameText.weaponDescriptions[index],
									Main.normalFont,
									4,
									scene.getWidth() * 90 / 100 - 20);
							Widget headingText = new Widget(
									GameText.weaponTitles[index],
									Main.boldFont,
									4,
									(scene.getWidth() * 90 / 100)
											- 20
											- 2
											- Game.weaponIcons[index]
													.computeWidth());
							Widget content;
							(content = Widget.createContainer()).addChild(0, 0,
									Game.weaponIcons[index]);
							content.addChildAligned(
									2 + Game.weaponIcons[index].computeWidth(),
									Math.max(headingText.computeHeight(),
											Game.weaponIcons[index]
													.computeHeight()) / 2,
									headingText, Graphics.VCENTER | Graphics.LEFT);
							content.addChild(0, content.computeHeight() + 12, bodyText);
							content.addChild(
									0,
									content.computeHeight() + 12,
									new Widget(
											GameText.weaponStats[index],
											Main.normalFont,
											4,
											scene.getWidth() * 90 / 100 - 20));
							GameCanvas
									.setNextScreen(new DialogScreen(
											content,
											scene,
											Menu.createBorderPanel(
													scene.getWidth() * 90 / 100,
													GameCanvas.getInstance()
															.getHeight() * 8 / 10),
											new Widget(
													GameText.getText(114),
													Main.boldFont),
											spacer));
							SaveManager.unlocked[index] = true;
							SaveManager.saveAchievements();
						}
					}
				// random bonus pickup
				if (itemType == 37) {
					// Each bonus dialog is seven bold text lines tall.
					int dialogHeight = Main.boldFont.lineHeight * 7;
					// Cases 0 to 10 each pick one bonus outcome.
					switch (GameCanvas.randomInt(11)) {
						case 0:
							// Health is halved, for example 100 becomes 50. takeDamage(0) then
							// only records the hit time, which starts the hit flash, because a
							// zero amount leaves the shield as it is.
							this.health /= 2;
							takeDamage(0);
							GameCanvas
									.setNextScreen(new DialogScreen(
											new Widget(GameText.getText(80),
													Main.boldFont, 1, board
															.getWidth() * 3
															/ 4 - 20),
											scene,
											Menu.createBorderPanel(
													scene.getWidth() * 3 / 4,
													dialogHeight),
											new Widget(GameText.getText(114),
													Main.boldFont)));
							break;
						case 1:
							// 1.5 times the current health, capped at maxHealth. For example, 600
							// becomes 900.
							this.health = Math
									.min(this.health * 3 / 2, maxHealth);
							GameCanvas
									.setNextScreen(new DialogScreen(
											new Widget(GameText.getText(81),
													Main.boldFont, 1, board
															.getWidth() * 3
															/ 4 - 20),
											scene,
											Menu.createBorderPanel(
													scene.getWidth() * 3 / 4,
													dialogHeight),
											new Widget(GameText.getText(114),
													Main.boldFont)));
							break;
						case 2:
							// Case 2 passes a value from 46 to 50 to spawnEffect, and case 3
							// passes the same range negated.
							board.spawnEffect(this.x, this.y - fixedHeight(),
									GameCanvas.randomInt(5) + 46);
							break;
						case 3:
							board.spawnEffect(this.x, this.y - fixedHeight(),
									-GameCanvas.randomInt(5) - 46);
							break;
						case 4:
							// Weapons whose cost is at most this level are eligible. pick counts
							// down over the eligible entries only, so with 4 eligible and pick 3
							// the third eligible weapon drops.
							int level = board.worldIndex * 5 + board.scoreBonus;
							int eligible = 0;
							for (int l = 0; l < Game.weaponCosts.length; l++)
								if (Game.weaponCosts[l] <= level)
									eligible++;
							int pick = GameCanvas.randomInt(eligible) + 1;
							for (int l = 0; l < Game.weaponCosts.length; l++)
								if (Game.weaponCosts[l] <= level)
									if (--pick == 0) {
										board.dropWeapon(this.x, this.y
												- fixedHeight(), l, 1);
										break;
									}
							break;
						case 5:
							// The same countdown as case 4, but over perks whose cost is above the
							// level. pick only reaches 0 once, so only one perk drops even though
							// the loop does not break.
							level = board.worldIndex * 5 + board.scoreBonus;
							eligible = 0;
							for (int l = 0; l < Game.perkCosts.length; l++)
								if (Game.perkCosts[l] > level)
									eligible++;
							pick = GameCanvas.randomInt(eligible) + 1;
							for (int l = 0; l < Game.perkCosts.length; l++)
								if (Game.perkCosts[l] > level)
									if (--pick == 0)
										board.dropPerk(this.x, this.y
												- fixedHeight(), l, 1);
							break;
						case 6:
							int cellX = gridX;
							int cellY = gridY;
							// The spawned cell has no owner and a fuse of 0, and its fourth
							// argument ranges from 20 to 100.
							SpreadingCell spreadingCell = new SpreadingCell(
									board,
									cellX,
									cellY,
									GameCanvas.randomInt(81) + 20,
									0,
									1,
									null);
							scene.addActor(1, spreadingCell);
							break;
						case 7:
							cellX = gridX;
							cellY = gridY;
							// The search window is 11 by 11 cells, clipped to the board, with maxX
							// and maxY exclusive. For example, cell 2 on a 10-column board gives
							// minX 0 and maxX 8.
							int minX = Math.max(0, cellX - 5);
							int minY = Math.max(0, cellY - 5);
							int maxX = Math.min(
									board.getColumns(),
									cellX + 5 + 1);
							int maxY = Math.min(
									board.getRows(),
									cellY + 5 + 1);
							// A cell counts as free when it is enterable and holds no layer -1 and
							// no layer-2 actor; the sampling loop below uses the same test.
							int freeCells = 0;
							for (cellX = minX; cellX < maxX; cellX++)
								for (cellY = minY; cellY < maxY; cellY++)
									if (board.canEnter(cellX, cellY) == 0)
										if (!board
												.hasActor(cellX, cellY, -1))
											if (!board
													.hasActor(cellX, cellY, 2))
												freeCells++;
							if (freeCells == 0)
								break;
							// At most three units spawn. Because freeCells is at least spawnCount,
							// the rejection loops below can always find enough distinct free
							// cells.
							int spawnCount = Math.min(freeCells, 3);
							int[] used = new int[(spawnCount << 1) - 2];
							for (int n = 0; n < Math.min(spawnCount, freeCells); n++) {
								int unique;
								// The inner loop draws random cells in the window until it finds a
								// free one. The outer loop redraws if that cell matches an earlier
								// spawn in this batch.
								do {
									do {
										cellX = Math.abs(GameCanvas.random
												.nextInt())
												% (maxX - minX)
												+ minX;
										cellY = Math.abs(GameCanvas.random
												.nextInt())
												% (maxY - minY)
												+ minY;
									} while (board.canEnter(cellX, cellY) != 0
											|| board
													.hasActor(cellX, cellY, -1)
											|| board
													.hasActor(cellX, cellY, 2));
									unique = 1;
									for (int m = 0; m < n; m++)
										if (cellX == used[m << 1]
												&& cellY == used[(m << 1) + 1])
											unique = 0;
								} while (unique == 0);
								// used holds pairs for every spawn except the last. The last
								// position is never stored because no later spawn needs to check
								// against it.
								if (n << 1 < used.length) {
									used[n << 1] = cellX;
									used[(n << 1) + 1] = cellY;
								}
								PathUnit path = null;
								// Each spawned unit advances the board id counter before it is
								// created.
								board.nextId++;
								// Each world picks one of two unit types on a coin flip, and
								// worlds 3 and 4 share theirs.
								switch (board.worldIndex) {
									case 0:
										if (GameCanvas.randomInt(2) == 0)
											path = new PathUnit(
													board,
													9,
													cellX,
													cellY,
													10,
													10,
													0,
													0,
													0,
													0,
													false, 5, 4);
										else
											path = new PathUnit(
													board,
													10,
													cellX,
													cellY,
													20,
													10,
													0,
													0,
													0,
													1,
													false, 20, 4);
										break;
									case 1:
										if (GameCanvas.randomInt(2) == 0)
											path = new PathUnit(
													board,
													6,
													cellX,
													cellY,
													20,
													20,
													0,
													0,
													1,
													0,
													false, 5, 4);
										else
											path = new PathUnit(
													board,
													7,
													cellX,
													cellY,
													30,
													20,
													0,
													1,
													0,
													1,
													false, 20, 4);
										break;
									case 2:
										if (GameCanvas.randomInt(2) == 0)
											path = new PathUnit(
													board,
													0,
													cellX,
													cellY,
													20,
													20,
													Game.playerSpeedLevel,
													1,
													2,
													0,
													false, 5, 4);
										else
											path = new PathUnit(
													board,
													1,
													cellX,
													cellY,
													30,
													30,
													Game.playerSpeedLevel,
													1,
													1,
													1,
													false, 20, 4);
										break;
									case 4:
									case 3:
										if (GameCanvas.randomInt(2) == 0)
											path = new PathUnit(
													board,
													3,
													cellX,
													cellY,
													30,
													30,
													Game.playerSpeedLevel,
													1,
													2,
													0,
													false, 5, 4);
										else
											path = new PathUnit(
													board,
													4,
													cellX,
													cellY,
													30,
													40,
													Game.playerSpeedLevel,
													1,
													3,
													2,
													false, 20, 4);
										break;
								}
								board.addActor(1, path);
							}
							GameCanvas
									.setNextScreen(new DialogScreen(
											new Widget(GameText.getText(82),
													Main.boldFont, 1, board
															.getWidth() * 3
															/ 4 - 20),
											scene,
											Menu.createBorderPanel(
													scene.getWidth() * 3 / 4,
													dialogHeight),
											new Widget(GameText.getText(114),
													Main.boldFont)));
							break;
						case 8:
							// Starts the 10000 ms window in which update reverses the controls.
							freezeStart = scene.elapsed;
							GameCanvas
									.setNextScreen(new DialogScreen(
											new Widget(GameText.getText(83),
													Main.boldFont, 1, board
															.getWidth() * 3
															/ 4 - 20),
											scene,
											Menu.createBorderPanel(
													scene.getWidth() * 3 / 4,
													dialogHeight),
											new Widget(GameText.getText(114),
													Main.boldFont)));
							break;
						case 9:
							// Freezes the actor at speed level 0 for 8000 ms through the update
							// check on boostUntil.
							boostUntil = scene.elapsed + 8000;
							break;
						case 10:
							board.setOverlay(gridX, gridY, (byte) 4);
							// After this deadline, update stops copying key directions into
							// lastDirection.
							deadlineTime = scene.elapsed
									+ Game.deadlineDelay;
							break;
					}
				}
				// Item types 16 and 100 also trigger spawnEffect with value 50 on top of any match
				// above.
				if (itemType == 16)
					board.spawnEffect(x, y - fixedHeight(), 50);
				if (itemType == 100)
					board.spawnEffect(x, y - fixedHeight(), 50);
				// Clearing the item keeps the pickup from firing again on the next tick.
				board.setCellItem(gridX, gridY, (short) -1);
			}
		// Contact damage is given per 1000 ms and scaled by the tick length. For example, damage
		// 20 over a 50 ms tick costs 1, and integer division makes damage 10 over 50 ms cost 0.
		for (int n = 0; n < board.cellActors[gridX][gridY].length; n++)
			if (board.cellActors[gridX][gridY][n] != null)
				if (board.cellActors[gridX][gridY][n].layer == 2)
					if (overlaps(board.cellActors[gridX][gridY][n]))
						takeDamage(((PathUnit) board.cellActors[gridX][gridY][n]).damage
								* deltaTime / 1000);
		// Actors in the cell ahead are checked too, unless they also sit in the current cell, so a
		// unit that spans both cells is charged only once per tick.
		int nextX = stepX(gridX, direction);
		int nextY = stepY(gridY, direction);
		if (nextX != gridX || nextY != gridY)
			for (int n = 0; n < board.cellActors[nextX][nextY].length; n++)
				if (board.cellActors[nextX][nextY][n] != null)
					if (board.cellActors[nextX][nextY][n].layer == 2)
						if (overlaps(board.cellActors[nextX][nextY][n])) {
							byte b = 1;
							for (int m = 0; m < board.cellActors[gridX][gridY].length; m++)
								if (board.cellActors[gridX][gridY][m] == board.cellActors[nextX][nextY][n]) {
									b = 0;
									break;
								}
							if (b != 0)
								takeDamage(((PathUnit) board.cellActors[nextX][nextY][n]).damage
										* deltaTime / 1000);
						}
		if (board.pendingEnd > 0)
			if (gridX == board.exitX && gridY == board.exitY) {
				board.endRound();
				return;
			}
		// A cell timer of exactly 10000 ends the level. Level-only data is cleared, the 11 weapon
		// and 16 perk counts are copied to SaveManager, and Menu(3) opens once.
		if (board.cellTimers[gridX][gridY] == 10000) {
			if (!levelComplete) {
				Game.currentGame.cellSprites = null;
				Game.currentGame.overlaySprites = null;
				Game.currentGame.gridRows = null;
				Game.currentGame.levelMusic = null;
				Game.currentGame.overlays = null;
				Game.currentGame.hudButtons = null;
				for (int n = 0; n < 11; n++)
					SaveManager.weaponCounts[n] = board.weaponCounts[n];
				for (int n = 0; n < 16; n++)
					SaveManager.perkCounts[n] = board.perkCounts[n];
				GameCanvas.setNextScreen(new Menu(3));
			}
			levelComplete = true;
			return;
		}
		// Any other timer value resets the latch for the next time.
		levelComplete = false;
	}

	/**
	 * Steps through the slots cyclically until it reaches one with a nonzero count, or slot 0
	 * while the basic summon is enabled. A positive sum guarantees some slot is positive, so the
	 * loop ends. A slot that already has stock is kept.
	 */
	public final void selectNextSlot() {
		if (Game.sumOf(board.weaponCounts) > 0)
			while (board.weaponCounts[selectedSlot] == 0
					&& !(basicSummonEnabled && selectedSlot == 0))
				selectedSlot = (selectedSlot + 1) % board.weaponCounts.length;
	}

	/**
	 * Besides returning the queued direction, a pending aim kicks the first layer -1 cell in the
	 * adjacent in-bounds cell, but only if its countdown is 0. The aim is used up on any such cell
	 * found, even when its countdown blocks the kick.
	 */
	public final int chooseDirection() {
		if (queuedDirection != -1) {
			lastDirection = queuedDirection;
			if (aimPending) {
				int targetX = stepX(gridX, queuedDirection);
				int targetY = stepY(gridY, queuedDirection);
				if (targetX >= 0 && targetX < board.getColumns()
						&& targetY >= 0 && targetY < board.getRows()) {
					for (int i = 0; i < board.cellActors[targetX][targetY].length; i++)
						if (board.cellActors[targetX][targetY][i] != null)
							if (board.cellActors[targetX][targetY][i].layer == -1) {
								SpreadingCell cell = (SpreadingCell) board.cellActors[targetX][targetY][i];
								if (cell.countdown == 0) {
									cell.kickDirection = queuedDirection;
									cell.countdown = 4;
								}
								aimPending = false;
								break;
							}
				}
			}
		}
		return queuedDirection;
	}

	/**
	 * Also records when the invulnerability began.
	 */
	public final void setInvulnerableUntil(int time) {
		invulnUntil = time;
		invulnStart = scene.elapsed;
	}

	/**
	 * The hit time is recorded even while invulnerable, so the hit flash still plays although no
	 * damage is applied until elapsed passes invulnUntil.
	 */
	public final void takeDamage(int damage) {
		if (health <= 0)
			return;
		lastHitTime = scene.elapsed;
		if (scene.elapsed > invulnUntil) {
			// Shield absorbs first, and any overflow comes off health. For example, shield 10
			// and damage 25 leave shield 0 and health reduced by 15.
			shieldPoints -= damage;
			if (shieldPoints < 0) {
				health += shieldPoints;
				shieldPoints = 0;
				if (health <= 0) {
					// Death plays the defeat music unless it is already playing, then marks the
					// cell with overlay 7. The actor leaves the board's children, moves to the top
					// over 4000 ms with the explosion animation, and expires after 4000 ms.
					// super.setSprite bypasses the override that would refuse a change at zero
					// health.
					if (!GameCanvas.currentMusic.equals("Defeated.mid"))
						GameCanvas.playMusic("Defeated.mid", true);
					board.setOverlay(gridX, gridY, (byte) 7);
					board.removeChild(this);
					board.phase = 0;
					moveTo(x, -fixedHeight(), 4000);
					direction = -1;
					super.setSprite(Widget.createAnimationFromTiles(
							Game.explosionSheet, new int[] { 0, 0, 0, 0, 1, 2,
									3, 3, 3 }, 4000));
					setExpiry(4000);
				}
			}
		}
	}

	/**
	 * Unlike level completion, removal also clears the counts, items, timers and actors, drops
	 * Game.currentGame itself, and opens Menu(17).
	 */
	public final void onRemoved() {
		super.onRemoved();
		Game.currentGame.cellSprites = null;
		Game.currentGame.overlaySprites = null;
		Game.currentGame.gridRows = null;
		Game.currentGame.levelMusic = null;
		Game.currentGame.overlays = null;
		Game.currentGame.hudButtons = null;
		Game.currentGame.perkCounts = null;
		Game.currentGame.weaponCounts = null;
		Game.currentGame.items = null;
		Game.currentGame.levelEnemies = null;
		Game.currentGame.cellTimers = null;
		Game.currentGame.cellActors = null;
		Game.currentGame.brokenBlocks = null;
		Game.currentGame.cellSlots = null;
		Game.currentGame = null;
		GameCanvas.setNextScreen(new Menu(17));
	}

	/**
	 * Frees one summon slot so another summon is allowed under maxBombs.
	 */
	public final void onBombExploded() {
		summonCount--;
	}

	/**
	 * Leaving the cell's child list here pairs with the re-add in update when the move ends.
	 */
	public final void moveTo(int targetX, int targetY, int duration) {
		board.removeChild(this);
		super.moveTo(targetX, targetY, duration);
	}

	/**
	 * A living actor draws nothing here while moving. While frozen it draws a body cell chosen by
	 * lastDirection. Positions are scaled by 25/1024, so 4096 becomes 100.
	 */
	public final void draw(Graphics g) {
		if (moveDuration != 0) {
			if (health > 0)
				return;
		}
		if (frozen)
			if (health > 0)
				switch (lastDirection) {
					case 0:
						// Facing up, the flash is painted first and the body drawn over it, and
						// the method returns. The other directions draw the body first and then
						// fall through to paintHitFlash.
						paintHitFlash(g);
						bodySprite.drawCell(
								g,
								(x + fixedWidth() / 2) * 25 >> 10,
								y * 25 >> 10, 0,
								Graphics.TOP | Graphics.HCENTER, false);
						return;
					case 1:
						bodySprite.drawCell(
								g,
								(x + fixedWidth() / 3) * 25 >> 10,
								(y - fixedHeight()) * 25 >> 10, 1,
								Graphics.TOP | Graphics.RIGHT, true);
						break;
					case 3:
						bodySprite.drawCell(
								g,
								(x + (fixedWidth() << 1) / 3)
										* 25 >> 10,
								(y - fixedHeight()) * 25 >> 10, 1,
								Graphics.TOP | Graphics.LEFT, false);
						break;
					default:
						bodySprite.drawCell(
								g,
								(x + fixedWidth() / 2) * 25 >> 10,
								(y - fixedHeight() / 2) * 25 >> 10,
								2, Graphics.BOTTOM | Graphics.HCENTER, false);
						break;
				}
		paintHitFlash(g);
	}

	/**
	 * Within 250 ms of a hit, a living actor draws a flash frame instead of its normal sprite. The
	 * frame cycles through three cells every 125 ms, so elapsed 1000 gives 8 % 3 = 2, plus an
	 * offset of 3 for lastDirection 0 and 6 for 1 or 3. The frame is mirrored when direction is 3.
	 */
	private void paintHitFlash(Graphics g) {
		if (scene.elapsed - lastHitTime <= 250)
			if (health > 0) {
				int i = 0;
				if (lastDirection == 1)
					i = 6;
				if (lastDirection == 0)
					i = 3;
				if (lastDirection == 3)
					i = 6;
				Game.hitFlashSheet.drawCell(g, x * 25 >> 10,
						(y - fixedHeight()) * 25 >> 10, scene.elapsed / 125 % 3 + i, Graphics.TOP | Graphics.LEFT,
						direction == 3);
				return;
			}
		super.draw(g);
	}
}
