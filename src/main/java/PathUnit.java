/*
 * Drives a board unit that moves through TrackMover and picks each step in chooseDirection from a
 * leash around its spawn cell, a chase search toward board.target, bomb placement and retreat
 * searches. The three searches share the board's distances, directions and queue, reset them
 * before each use, and store each state as a long from packState so the MinHeap pops the lowest
 * cost first. A unit whose layer is 3 instead hurts layer-2 PathUnits it touches and then removes
 * itself in update. takeDamage keeps kill-streak and escape-penalty counters that all units share,
 * and onRemoved asks the board to check for a win once enemyCount is 0.
 */
import javax.microedition.lcdui.Graphics;

public final class PathUnit extends TrackMover {
	/**
	 * Spawn cell; canEnter and isWithinRange measure Manhattan distance from it against
	 * maxDistance.
	 */
	private int homeX, homeY;
	int variant;
	private int dropValue;
	/**
	 * Counts chooseDirection calls; on every fifth call the unit may take a random direction.
	 */
	private int tickCount;
	private int chaseRange;
	int bombRange;
	int damage;
	private int ammo;
	/**
	 * Manhattan leash from home, also the cap on moves in findPathToTarget; the second constructor
	 * keeps 100.
	 */
	private int maxDistance = 100;
	/**
	 * isSearching lifts the leash in canEnter during a chase search, detouring lifts it while the
	 * unit heads back home, and blocksPath makes update clear the item of the cell under the unit.
	 */
	private boolean isSearching, detouring, blocksPath;
	/**
	 * Most recent bomb planted; a new one is only planted when this is null or has exploded.
	 */
	private SpreadingCell bomb;

	/**
	 * Starts at -2000 so isCoolingDown is false at elapsed 0, because 0 - (-2000) is not below
	 * 2000.
	 */
	private int lastAttackTime = -2000;
	/**
	 * Static, so all units share these counters; takeDamage updates them on each death.
	 */
	static int lastKillTime, killStreak, streakStartTime = -536870912, lastEscapeTime;
	static int escapePenalty;


	/**
	 * Each sheet is cut 3 by 3, and variant indexes this array, so it must be 0 to 10.
	 */
	private static TileSheet[] animationSheets = new TileSheet[]{
		new TileSheet(Widget.getResource(27), 3, 3),
		new TileSheet(Widget.getResource(28), 3, 3),
		new TileSheet(Widget.getResource(35), 3, 3),
		new TileSheet(Widget.getResource(36), 3, 3),
		new TileSheet(Widget.getResource(8), 3, 3),
		new TileSheet(Widget.getResource(9), 3, 3),
		new TileSheet(Widget.getResource(190), 3, 3),
		new TileSheet(Widget.getResource(191), 3, 3),
		new TileSheet(Widget.getResource(23), 3, 3),
		new TileSheet(Widget.getResource(24), 3, 3),
		new TileSheet(Widget.getResource(25), 3, 3),

	};

	private static Widget[][] animationSets = new Widget[animationSheets.length][5];

	static {
		// Each sheet yields five 300 ms animations in the order the first constructor passes them:
		// frames 6-8 mirrored, 3-5, 6-8, 0-2 and still frame 0. Units of one variant share these
		// objects.
		for(int i = 0; i < animationSets.length; i++){
			animationSets[i][0] = Widget.createAnimationFromTiles(animationSheets[i], new int[] {6, 7, 8}, 300);
			animationSets[i][0].setMirrored(true);
			animationSets[i][1] = Widget.createAnimationFromTiles(animationSheets[i], new int[]{3, 4, 5}, 300);
			animationSets[i][2] = Widget.createAnimationFromTiles(animationSheets[i], new int[]{6, 7, 8}, 300);
			animationSets[i][3] = Widget.createAnimationFromTiles(animationSheets[i], new int[]{0, 1, 2}, 300);
			animationSets[i][4] = Widget.createAnimationFromTiles(animationSheets[i], new int[]{0}, 300);
		}
	}

	/**
	 * speedLevel indexes Game.speeds, and the spawn cell becomes home for the leash.
	 */
	public PathUnit(Game scene, int variant, int gridX, int gridY, int maxHealth, int damage, int speedLevel, int ammo, int chaseRange, int bombRange, boolean blocksPath, int dropValue, int maxDistance) {
		super(scene, Game.speeds[speedLevel], -1, gridX, gridY, 2, animationSets[variant][0], animationSets[variant][1], animationSets[variant][2],
				animationSets[variant][3], animationSets[variant][4], true);

		this.variant = variant;
		setFullHealth(maxHealth);
		// Damage is scaled by 1000 because it is subtracted from a hit unit's health through
		// takeDamage. For example, a damage of 2 removes 2000.
		this.damage = damage*1000;
		this.ammo = ammo;
		this.chaseRange = chaseRange;
		this.bombRange = bombRange;
		this.blocksPath = blocksPath;
		this.dropValue = dropValue;
		this.maxDistance = maxDistance;
		homeX = gridX;
		homeY = gridY;
	}

	/**
	 * Cuts its own animations from icon's tile set, with the still frame in slot 0 and the
	 * mirrored run in slot 4, and starts with health 50 at Game.robotSpeedLevel speed.
	 */
	public PathUnit(Game scene, int gridX, int gridY, int damage, Widget icon){
		super(scene, Game.speeds[Game.robotSpeedLevel],-1, gridX, gridY, 3, icon, false);
		setFullHealth(50);
		this.damage = damage*1000;
		onBoard = true;

		animations[4] = Widget.createAnimationFromTiles(icon.tileSet, new int[]{6, 7, 8}, 300);
		animations[4].setMirrored(true);
		animations[1] = Widget.createAnimationFromTiles(icon.tileSet, new int[]{3, 4, 5}, 300).copy();
		animations[2] = Widget.createAnimationFromTiles(icon.tileSet, new int[]{6, 7, 8}, 300);
		animations[3] = Widget.createAnimationFromTiles(icon.tileSet, new int[]{0, 1, 2}, 300);
		animations[0] = Widget.createAnimationFromTiles(icon.tileSet, new int[]{0}, 300);
	}

	//on contact with layer 2 units, damage them and remove self
	public final void update(int delta){
		// No movement or hits while there is no living target or the board has no search queue.
		if (board.target == null || board.target.health <= 0) return;
		if (board.queue == null) return;

		super.update(delta);

		// A layer-3 unit hits when a layer-2 actor is in its own cell or the cell ahead, damages
		// every such actor in both cells, shows one hit effect and removes itself.
		if (layer == 3){
			if(board.hasActor(gridX, gridY, 2) || board.hasActor(stepX(gridX,direction), stepY(gridY,direction), 2 )){
				Actor hitEffect = new Actor(x, y, -2, Game.hitEffect.copy(), true);
				board.addActor(1, hitEffect);

				// Each layer-2 actor here is cast to PathUnit, so any actor on layer 2 must be
				// one.
				for(int i = 0; i < board.cellActors[gridX][gridY].length; i++){
					if (board.cellActors[gridX][gridY][i] != null && board.cellActors[gridX][gridY][i].layer == 2)
						((PathUnit)board.cellActors[gridX][gridY][i]).takeDamage(damage);
				}

				// hasActor is false outside the board, where the cell ahead of a unit on its edge lies.
				if (direction != -1 && board.hasActor(stepX(gridX, direction), stepY(gridY, direction), 2)){
					int _gridX = stepX(gridX, direction), _gridY = stepY(gridY, direction);
					for (int i = 0; i < board.cellActors[_gridX][_gridY].length; i++){
						if (board.cellActors[_gridX][_gridY][i] != null && board.cellActors[_gridX][_gridY][i].layer == 2){
							((PathUnit)board.cellActors[_gridX][_gridY][i]).takeDamage(damage);
						}
					}
				}

				removed = true;
			}
		}

		// Any cell type other than -1 under a blocksPath unit is overwritten with -1 on each
		// update.
		if (board.cellType(gridX, gridY) != -1 && blocksPath)
			board.setCellItem(gridX, gridY, (short) -1);
	}

	public final void onRemoved(){
		super.onRemoved();
		// enemyCount drops once per non-layer-3 death in takeDamage, so the win check runs when a
		// unit is removed after the last enemy died.
		if (board.enemyCount == 0)
			board.checkWin();
	}

	/** called before selected tile may become occupied by someone;
	 checks distance of selected tile to own spawn point */
	public final boolean canEnter(int gridX, int gridY){
		// A cell on which another actor of the same layer stands is always refused. Example: home
		// (5,5), maxDistance 3: (7,6) at distance 3 passes, (8,6) at 4 passes only while
		// searching, detouring, or when the unit has ammo and stands on a blocked cell.
		if (super.canEnter(gridX, gridY) && !board.hasActor(gridX, gridY, layer) && (isSearching || (Math.abs(gridX - homeX) + Math.abs(gridY - homeY) <= maxDistance) || detouring
					 || (ammo > 0 && board.blocked[this.gridX][this.gridY])) )
			return true;
		return false;
	}

	private final boolean isCoolingDown(){
		if (scene.elapsed - lastAttackTime < 2000) return true;
		return false;
	}

	private boolean isWithinRange(int cellX, int cellY){
		if ( Math.abs(cellX - homeX) + Math.abs(cellY - homeY) <= maxDistance )
			return true;
		return false;
	}

	/** select direction to target within chase range
	 select only passable cell and empty cell */
	private int findPathToTarget(){

		// Stays true after a path is found and is cleared by the next chooseDirection call, so
		// canEnter ignores the leash until then.
		isSearching = true;

		//target position
		int targetX = board.target.gridX, targetY = board.target.gridY;

		//if target not in chase range, don't move
		if ( Math.max( Math.abs(targetX - gridX), Math.abs(targetY - gridY)) > chaseRange  ){
			isSearching = false;
			return -1;
		}

		boolean blocked[][] = board.blocked;
		short distances[][] = board.distances;

		for (int i = 0; i < distances.length; i++){
			for (int j = 0; j < distances[i].length; j++)
				distances[i][j] = Short.MAX_VALUE;
		}

		byte directions[][] = board.directions;

		for (int i = 0; i < directions.length; i++){
			for (int j = 0; j < directions[i].length; j++)
				directions[i][j] = -1;
		}

		MinHeap queue = board.queue;
		queue.size = 0;

		// The start state has cost 0 and 0 moves.
		queue.push( packState((short)gridX, (short)gridY, 0, 0) );

		while (queue.size > 0) {
			long head = queue.pop();
			short x = (short) (0x0000FFFF & head), y = unpackTileY(head);
			int distance = (int) (head >> 48), moves = (int) (head >> 32) & 0xFFFF;

			for (byte i = 0; i < 4; i++) {
				int _x = stepX(x, i), _y = stepY(y, i);
				// The target test comes before bounds and canEnter, so an occupied target cell can
				// still end the search.
				if (_x == targetX && _y == targetY) {
					directions[_x][_y] = i;
					int direction = -1;
					// Walks back by reversing each stored direction with +2 mod 4; at the start
					// cell direction is the reverse of the first step. Example: target adjacent in
					// direction 1 gives one pass, direction 3, return 1.
					while (_x != gridX || _y != gridY) {
						direction = (directions[_x][_y] + 2) % 4;
						_x = stepX(_x, direction);
						_y = stepY(_y, direction);
					}
					return (direction + 2) % 4;
				}
				// A neighbour must be unvisited, on the board and inside the chase square; a
				// blocked neighbour is allowed only when the unit itself stands on a blocked cell.
				if (Math.max(Math.abs(_x - gridX), Math.abs(_y - gridY)) <= chaseRange && _x >= 0 && _y >= 0 && _x < board.getColumns() && _y < board.getRows() && distances[_x][_y] == Short.MAX_VALUE && ( !blocked[_x][_y] || !blocked[gridX][gridY])) {
					if (canEnter(_x, _y) && moves <= maxDistance) {
						queue.push(packState((short) _x, (short) _y, distance+1, moves+1));
						directions[_x][_y] = i;
						distances[_x][_y] = (short) (distance + 1);
					} else if (Game.isBreakable(board.getTile(_x, _y)) && bombRange > 0){
						queue.push(packState((short) _x, (short) _y, distance+100, moves+1));
						directions[_x][_y] = i;
						distances[_x][_y] = (short) (distance + 100);
					}
				}
			}
		}

		isSearching = false;
		return -1;
	}

	/** search path to nearest reachable cell that is not blocked */
	private int findRetreatDirection(){
		// The first free, enterable neighbour that is not blocked ends the search; blocked ones
		// are expanded further. Returns -1 when none is reachable.
		short distances[][] = board.distances;
		for (int i = 0; i < distances.length; i++){
			for (int j = 0; j < distances[i].length; j++)
				distances[i][j] = Short.MAX_VALUE;
		}

		byte directions[][] = board.directions;
		for (int i = 0; i < directions.length; i++){
			for (int j = 0; j < directions[i].length; j++)
				directions[i][j] = -1;
		}

		boolean blocked[][] = board.blocked;
		MinHeap queue = board.queue;
		queue.size = 0;

		queue.push(packState((short) gridX, (short) gridY, 0, 0));

		while (queue.size > 0){
			long head = queue.pop();
			short x = (short) (0x0000FFFF & head), y = unpackTileY(head);
			int distance = (int) (head >> 48), moves = (int) (head >> 32) & 0xFFFF;

			for (byte i = 0; i < 4; i++){
				int _x = stepX(x, i), _y = stepY(y, i);
				if(_x >= 0 && _y >= 0 && _x < board.getColumns() && _y < board.getRows() &&
						distances[_x][_y] == Short.MAX_VALUE && board.hasActor(_x, _y, -1) == false && canEnter(_x, _y)){
					if(!blocked[_x][_y]){
						directions[_x][_y] = i;
						int direction = -1;
						while(_x != gridX || _y != gridY) {
							direction = (directions[_x][_y] + 2) % 4;
							_x = stepX(_x, direction);
							_y = stepY(_y, direction);
						}
						return (direction + 2) % 4;
					}

					queue.push(packState((short) _x, (short) _y, distance+1, moves + 1));
					directions[_x][_y] = i;
					distances[_x][_y] = (short) (distance + 1);
				}
			}
		}
		return -1;
	}

	private int findPathToArea(){
		// Searches back to the home cell with the leash lifted, because callers set detouring
		// first. Each cell's direction is stored before the home test so the walk-back can read
		// it.
		System.out.println("toArea");
		short distances[][] = board.distances;
		for (int i = 0; i < distances.length; i++){
			for (int j = 0; j < distances[i].length; j++)
				distances[i][j] = Short.MAX_VALUE;
		}

		byte directions[][] = board.directions;
		for (int i = 0; i < directions.length; i++){
			for (int j = 0; j < directions[i].length; j++)
				directions[i][j] = -1;
		}

		MinHeap queue = board.queue;
		queue.size = 0;

		queue.push(packState((short) gridX, (short) gridY, 0, 0));

		while (queue.size > 0){
			long head = queue.pop();
			short x = (short) (0x0000FFFF & head), y = unpackTileY(head);
			int distance = (int) (head >> 48), moves = (int) (head >> 32) & 0xFFFF;

			for (byte i = 0; i < 4; i++){
				int _x = stepX(x, i), _y = stepY(y, i);
				if(_x >= 0 && _y >= 0 && _x < board.getColumns() && _y < board.getRows() &&
						distances[_x][_y] == Short.MAX_VALUE && board.hasActor(_x, _y, -1) == false && canEnter(_x, _y)){
					queue.push(packState((short) _x, (short) _y, distance + 1, moves + 1));
					directions[_x][_y] = i;
					distances[_x][_y] = (short) (distance + 1);

					if ( _x == homeX && _y == homeY ) {
						int direction = -1;
						while (_x != gridX || _y != gridY) {
							direction = (directions[_x][_y] + 2) % 4;
							_x = stepX(_x, direction);
							_y = stepY(_y, direction);
						}
						System.out.println("toArea returns "+(direction+2)%4);
						return (direction + 2) % 4;
					}

				}
			}
		}
		return -1;
	}

	/** select direction to target, test each
	 direction that fits within movement pattern */
	public final int chooseDirection(){
		// Back inside the leash, the detour ends.
		if (isWithinRange(gridX, gridY))
			detouring = false;

		if (isSearching)
			isSearching = false;

		tickCount++;

		// Standing blocked with ammo restarts the 2000 ms cooldown, which skips both chase
		// branches below.
		if (board.blocked[gridX][gridY] && ammo > 0){
			board.refresh();
			lastAttackTime = scene.elapsed;
		}

		// Needs a bomb range, no live bomb, TrackMover's deadline passed, an unblocked cell and no
		// cooldown.
		if (bombRange > 0 && (bomb == null || bomb.exploded) && deadlineTime <= scene.elapsed && !board.blocked[gridX][gridY] && !isCoolingDown()){
			//check if monsters in reach
			boolean monsterInReach = false;
			// Each scan looks at most min(bombRange, 2) cells along one axis and stops at the
			// first cell whose value is not 0.
			int r1 = gridX+1;
			while ( r1 < board.getColumns() && r1 <= gridX + bombRange && r1 <= gridX+2 && board.getTile(r1, gridY) == 0 ) {
				if ( board.hasActor(r1, gridY, 1) )
					monsterInReach = true;
				r1++;
			}
			int r2 = gridX-1;
			while ( r2 >= 0 && r2 >= gridX - bombRange && r2 >= gridX-2 && board.getTile(r2, gridY) == 0 ) {
				if ( board.hasActor(r2, gridY, 1) )
					monsterInReach = true;
				r2--;
			}
			int r3 = gridY+1;
			while ( r3 < board.getRows() && r3 <= gridY + bombRange && r3 <= gridY+2 && board.getTile(gridX, r3) == 0 ) {
				if ( board.hasActor(gridX, r3, 1) )
					monsterInReach = true;
				r3++;
			}
			int r4 = gridY-1;
			while ( r4 >= 0 && r4 >= gridY - bombRange && r4 >= gridY-2 && board.getTile(gridX, r4) == 0 ) {
				if ( board.hasActor(gridX, r4, 1) )
					monsterInReach = true;
				r4--;
			}

			if (monsterInReach){
				// The bomb sits on the unit's own cell and spreads up to bombRange.
				bomb = new SpreadingCell(board, gridX, gridY, 50, Game.bombFuse, bombRange, this);
				board.addActor(1, bomb);
			}
		}

		// Ammo chase: retreat if blocked, else chase, else head home, else follow walls.
		if (chaseRange > 0 && ammo > 0 && !isCoolingDown()) {
			board.refresh();
			if (board.blocked[gridX][gridY])
				return findRetreatDirection();
			int direction = findPathToTarget();
			if (direction == -1 && !isWithinRange(gridX, gridY)) {
				detouring = true;
				// The search runs a second time for the returned value; with the board unchanged
				// it gives the same direction.
				if( findPathToArea() != -1 )
					return findPathToArea();
			}
			int _gridX = stepX(gridX, direction), _gridY = stepY(gridY, direction);

			// A path step onto a nonzero tile makes a bomber plant a bomb and retreat from it at
			// once.
			if (board.getTile(_gridX, _gridY) != 0 && bombRange > 0){
				if ((bomb == null || bomb.exploded)) {
					bomb = new SpreadingCell(board, gridX, gridY, 50, Game.bombFuse, bombRange, this);
					board.addActor(1, bomb);
					board.refresh();
					return findRetreatDirection();
				}
			}

			if (direction != -1)
				return direction;

			// Wall following: prefer turning to (d+1)%4, else try d, d-1, d-2, d-3. Example: d 0
			// tries 1, then 0, 3, 2; -1 only when all four fail.
			int checked = 0;
			direction = this.direction == -1?2:this.direction;
			if (canEnter(stepX(gridX, (direction+1)%4), stepY(gridY, (direction+1)%4)))
				direction=(direction+1)%4;
			while (!canEnter(stepX(gridX, direction), stepY(gridY, direction)) && checked < 4) {
				direction = (direction+3)%4;
				checked++;
			}
			if (checked >= 4)
				return -1;
			return direction;
		}
		// Without ammo a found direction is returned; otherwise the code falls through to the
		// random and wall-following steps.
		if (chaseRange > 0 && ammo == 0 && !isCoolingDown()){
			if (bomb != null && !bomb.exploded){
				board.refresh();
				if (board.blocked[gridX][gridY])
					return findRetreatDirection();
			}

			int direction = findPathToTarget();

			if (direction == -1 && !isWithinRange(gridX, gridY)) {
				detouring = true;
				if( findPathToArea() != -1 )
					return findPathToArea();
			}

			int _gridX = stepX(gridX, direction), _gridY = stepY(gridY, direction);

			if (board.getTile(_gridX, _gridY) != 0 && bombRange > 0){
				if ((bomb == null || bomb.exploded)) {
					bomb = new SpreadingCell(board, gridX, gridY, 50, Game.bombFuse, bombRange, this);
					board.addActor(1, bomb);
					board.refresh();
					return findRetreatDirection();
				}
			}
			if (direction != -1)
				return direction;
		}
		// A non-chasing unit with ammo still flees from its own live bomb.
		if (chaseRange == 0 && ammo > 0 && bomb != null && !bomb.exploded){
			board.refresh();
			if (board.blocked[gridX][gridY])
				return findRetreatDirection();
		}

		// During cooldown a unit on a blocked cell always retreats.
		if (isCoolingDown() && board.blocked[gridX][gridY])
			return findRetreatDirection();

		//get available directions, in random, 1 direction each 5 executions
		if (tickCount % 5 == 0){
			int hits = 0;
			for (int dir = 0; dir < 4; dir++)
				if (canEnter(stepX(gridX, dir), stepY(gridY, dir)))
					hits++;
			if (hits == 0)
				return -1;
			// With one or two options the unit keeps wall following instead.
			if (hits > 2){
				// Picks the k-th enterable direction in order 0 to 3; with 3 options and a roll of
				// 2, the second enterable one.
				hits = Math.abs(GameCanvas.random.nextInt())%hits + 1;
				for (int dir = 0; dir < 4; dir++)
					if (canEnter(stepX(gridX, dir), stepY(gridY, dir)) && --hits == 0)
						return dir;
				return -1;
			}
		}

		int checked = 0;
		int direction = this.direction == -1?2:this.direction;
		if (canEnter(stepX(gridX, (direction+1)%4), stepY(gridY, (direction+1)%4)))
			direction=(direction+1)%4;
		while (!canEnter(stepX(gridX, direction), stepY(gridY, direction)) && checked < 4){
			direction=(direction+3)%4;
			checked++;
		}
		if (checked >= 4)
			return -1;

		// Repeats the rotation, now also weighing blocked cells, starting from the wall-following
		// choice.
		if (ammo > 0){
			board.refresh();
			checked = 0;
			// With ammo, a direction into a blocked cell is rejected when a random 0-3 roll is
			// below ammo, which is always the case for ammo of 4 or more. It is also rejected when
			// this unit can bomb and already stands on a blocked cell.
			while ( (!canEnter(stepX(gridX, direction), stepY(gridY, direction)) || board.blocked[stepX(gridX, direction)][stepY(gridY, direction)] &&
					(Math.abs(GameCanvas.random.nextInt())%4 < ammo || ammo > 0 && bombRange > 0 && board.blocked[gridX][gridY]) )  && checked < 4){
				direction=(direction+3)%4;
				checked++;
			}
			// After four failed tries, only units with a bomb range stand still; others keep the
			// last direction tried.
			if (checked == 4 && bombRange > 0)
				direction = -1;
			return direction;
	  }
		return direction;
	}

	/**
	 * Packs a search state into one long: x in bits 0-15, y in 16-31, moves from 32 and distance
	 * from 48, so the queue orders by distance. For example, x=3, y=5, distance 2, moves 2 gives
	 * 0x0002000200050003.
	 */
	private static final long packState(short x, short y, int distances, int moves){
		return (long)x | ((long)y << 16) | ((long)moves << 32) | ((long)distances << 48);
	}

	/**
	 * Reads y from bits 16 to 31 of a packState value.
	 */
	private static final short unpackTileY(long state){
		return (short)((state >> 16)&0x0000FFFF);
	}

	public final void takeDamage(int amount){
		// A dead unit ignores further damage, so each death is counted once.
		if (health <= 0) return;
		super.takeDamage(amount);

		if (health <= 0){

			if (layer != 3){
				// The gap is measured from the previous kill. Kills at 1000, 1300 and 1700 give
				// streaks 1, 2 and 3, with streakStartTime 1300.
				if (scene.elapsed - lastKillTime < 500){
					killStreak++;
					if (killStreak == 2)
						streakStartTime = scene.elapsed;
				}
				else killStreak = 1;
				lastKillTime = scene.elapsed;

				// Dying outside the view rectangle adds to the penalty. lastEscapeTime moves only
				// on reset, so with earlier escapes long past, escapes at 10000, 13000 and 16000
				// give 20, 40, then 20 again.
				if (gridX < board.viewLeft || gridX >= board.viewLeft+board.viewWidth || gridY < board.viewTop || gridY >= board.viewTop+board.viewHeight){
					if (scene.elapsed - lastEscapeTime <= 5000)
						escapePenalty += 20;
					else {
						escapePenalty = 20;
						lastEscapeTime = scene.elapsed;
					}
				}

				board.enemyCount--;
			}

			// A 750 ms death animation with frames 3 to 0 is added to the scene and expires after
			// 750 ms.
			Actor deathAnimation = new Actor(x, y, 7, Widget.createAnimationFromTiles(Game.deathSheet, new int[]{3,2,1,0}, 750) );
			scene.addActor(1, deathAnimation);
			deathAnimation.setExpiry(750);
		}

		// Drops happen for any unit that dies, whatever its layer.
		if (health <= 0 && dropValue > 0)
			board.spawnEffect(this.x, this.y, dropValue);
	}

	public final void draw(Graphics gc){
		super.draw(gc);
		// Scales positions by 25/1024 to pixels; x 4096 gives 100. The bar sits 4 pixels above the
		// sprite's top.
		int x = (this.x*25)>>10, y = ((this.y - fixedHeight())*25>>10) - 4,
				width = (fixedWidth()*25)>>10, barWidth = width-2;
		gc.setColor(0x00000000);
		gc.fillRect(x, y, width, 4);
		gc.setColor(0x00FF0000);
		// maxHealth must not be 0. The bar shrinks in proportion to health.
		gc.fillRect(x+1, y+1, barWidth*health/maxHealth, 2);
	}
}
