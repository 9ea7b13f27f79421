/*
 * Moves an actor one grid cell at a time. x and y are fixed point with 1024 units per cell, y
 * being the cell's bottom edge, and moveProgress runs from 0 to 4096 across one step. Each update
 * either waits out a stop deadline or picks a direction, applies overlay damage and slowdowns, and
 * advances progress. At each full step it moves into the next cell and reacts to that cell's
 * overlay. Subclasses steer it through chooseDirection, canEnter and takeDamage.
 */
import javax.microedition.lcdui.Graphics;

public class TrackMover extends Actor
{
	/**
	 * Shared by every instance; draw picks between these two arrow sprites.
	 */
	static Widget[] arrowSprites = { Widget.getResource(38), Widget.getResource(37) };
	
	Game board;		
	boolean frozen;
	boolean active;
	boolean hasHealth;
	Widget[] animations = new Widget[5];		
	int lastDirection = -1;
	int deadlineTime;
	int maxHealth;
	int health;
	int moveProgress;	// 0, 4096
	int direction;		// -1, 0 = UP, 1 = RIGHT, 2 = DOWN, 3 = LEFT
	int gridX;
	int gridY;		
	protected boolean onBoard;
	private int stepRate;		// dt / 1000
	
	public TrackMover(Game board, int speed, int direction, int gridX, int gridY, int layer, Widget animation, boolean onBoard)
	{
		super(0, 0, layer, animation.copy());
		
		this.board = board;
		// speed is milliseconds per cell: speed 1000 gives 4096 progress per second, so 50 ms adds
		// 204; a speed of 0 throws ArithmeticException.
		this.stepRate = 4096000 / speed;
		this.direction = direction;
		this.gridX = gridX;
		this.gridY = gridY;
		this.onBoard = onBoard;

		// Une seule copie partagee par toutes les directions
		Widget shared = animation.copy();
		for (int i = 0; i < animations.length; ++i)
			animations[i] = shared;		
		
		updatePixelPos();

		if (onBoard) board.addChild(gridX, gridY, this);	
	}	
	
	public TrackMover(Game board, int speed, int dummy, int gridX, int gridY, int layer, Widget left, Widget up, Widget right, Widget down, Widget empty, boolean flag)
	{
		super(0, 0, layer, empty.copy());
	
		this.board = board;
		this.stepRate = 4096000 / speed;
		this.direction = -1;
		this.gridX = gridX;
		this.gridY = gridY;
		this.onBoard = true;

		// Slots are indexed by direction + 1: slot 0 is idle and slots 1 to 4 match UP, RIGHT,
		// DOWN and LEFT. dummy and flag are unused, and this form always registers on the board.
		animations[4] = left.copy();
		animations[1] = up.copy();
		animations[2] = right.copy();
		animations[3] = down.copy();
		animations[0] = empty.copy();

		updatePixelPos();
		board.addChild(gridX, gridY, this);
	}		
	
	private void setStepRate(int rate)
	{ 
		this.stepRate = 4096000 / rate;
	}
	
	public final void setSpeedLevel(int idx)
	{
		setStepRate(Game.speeds[idx]);
	}
	
	public final void setFullHealth(int points)
	{
		// Health is kept in thousandths of a point, as damage is.
		health = points * 1000;
		maxHealth = health;
		hasHealth = true;
	}
	
	public void onRemoved()
	{
		if (onBoard) board.removeChild(this);
	}

	public void update(int elapsed)
	{
		super.update(elapsed);
	
		// a Supprimer si timer explose
		if (!hasHealth || health > 0)
		{			
			// deadlineTime starts at 0; a stop overlay moves it ahead, and the actor stays put
			// until then.
			if (scene.elapsed < deadlineTime)
			{
				if (this instanceof PathUnit)
				{
					// True when a 500 ms boundary was crossed this frame, for example 480 to 520
					// gives 0 versus 1, so a PathUnit re-picks its facing about twice a second.
					if ((scene.elapsed / 500) != ((scene.elapsed - elapsed) / 500))
					{
						lastDirection = chooseDirection();			
						selectAnimation();
					}
				}
				
				return;
			}
			
			int cc;
			if (direction == -1 && (cc = chooseDirection()) != -1)
			{
				turnTo(cc);
				moveProgress = 0;
			}
			
			int totalms = 0;	
			if (board.getOverlay(gridX, gridY) == 1 ||
				board.getOverlay(stepX(gridX, direction), stepY(gridY, direction)) == 1)
				totalms = Game.damageRateA;
			// Checked after type 1, so rate B wins when both are present; damage is in thousandths
			// per second, so rate 2000 over 50 ms takes 100.
			if (board.getOverlay(gridX, gridY) == 2 ||
				board.getOverlay(stepX(gridX, direction), stepY(gridY, direction)) == 2)
				totalms = Game.damageRateB;
			if (totalms > 0)
			{
				// A PathUnit with bombRange 0 loses all its health at once.
				if (this instanceof PathUnit && ((PathUnit) this).bombRange == 0) takeDamage(health);
				else takeDamage(totalms * elapsed / 1000);
			}
			
			int movementRate = stepRate;			
			
			if ((board.getOverlay(gridX, gridY) == 6 ||
				board.getOverlay(stepX(gridX, direction), stepY(gridY, direction)) == 6))
			{
				if (!(this instanceof PathUnit) || ((PathUnit) this).variant != 0)
					movementRate = movementRate * Game.slowSpeedPercent / 100;
			}			
				
			// Both slowdowns compound: stepRate 4096 at 50 percent becomes 2048, then 1365 on
			// slowing decor. A PathUnit with variant 0 ignores both.
			if ((Game.slowsMovement(board.getDecorAt(gridX, gridY)) ||
				Game.slowsMovement(board.getDecorAt(stepX(gridX, direction), stepY(gridY, direction)))))	
			{
				if (!(this instanceof PathUnit) || ((PathUnit) this).variant != 0)
					movementRate = (movementRate << 1) / 3;
			}
			
			// mettre en mouvement
			if (direction != -1)
			{
				moveProgress += elapsed * movementRate / 1000;
				// A loop, so a long frame can cross more than one cell; the leftover progress
				// carries into the next step.
				while (moveProgress > 4096)						
				{
					moveProgress -= 4096;
					if (onBoard) board.removeChild(this);
					gridX = stepX(gridX, direction);
					gridY = stepY(gridY, direction);
					if (onBoard) board.addChild(gridX, gridY, this);
					
					// Overlay 4 (skipped by PathUnit variant 0) and overlay 5 stop the actor until
					// the deadline, showing the idle slot's first frame. Overlay 3 keeps the
					// heading while the next cell can be entered; otherwise a new direction is
					// chosen.
					if (board.getOverlay(gridX, gridY) == 4 && (!(this instanceof PathUnit) || ((PathUnit) this).variant != 0))
					{
						deadlineTime = this.scene.elapsed + Game.stopTimeA;
						turnTo(-1);
						setSprite(Widget.createAnimation(new Widget[] { animations[direction + 1].frames[0] }, animations[direction + 1].getFrameTime())); 
						return;
					}
					else if (board.getOverlay(gridX, gridY) == 5)
					{
						deadlineTime = this.scene.elapsed + Game.stopTimeB;
						turnTo(-1);
						setSprite(Widget.createAnimation(new Widget[] { animations[direction + 1].frames[0] }, animations[direction + 1].getFrameTime()));
						return;
					}
					else if (board.getOverlay(gridX, gridY) == 3 && 
							 canEnter(stepX(gridX, direction), stepY(gridY, direction))) turnTo(direction);
					else
					{
						turnTo(chooseDirection());
					}					
				}
				updatePixelPos();
			}
		}
	}
	
	private void turnTo(int newDirection)
	{
		// A blocked or -1 direction leaves the actor idle; an open direction also registers the
		// actor in the target cell while it steps.
		if (newDirection == -1 || !canEnter(stepX(gridX, newDirection), stepY(gridY, newDirection))) direction = -1;
		else
		{
			direction = newDirection;
			if (onBoard) board.addChild(stepX(gridX, direction), stepY(gridY, direction), this);
			setSprite(animations[direction + 1]);
		}			
			
		if (direction != -1)
		{
			setSprite(animations[direction + 1]);
			lastDirection = direction;
		}
		else selectAnimation();	
	}
	
	private void selectAnimation()
	{
		if (direction == -1) 
		{
			// Idle actors show the first frame of the last direction's animation, or the whole
			// widget when it has no frames; lastDirection -1 selects slot 0.
			if (animations[Math.max(lastDirection, -1) + 1].frames != null)
			{ sprite = animations[Math.max(lastDirection, -1) + 1].frames[0]; }
			else sprite = animations[Math.max(lastDirection, -1) + 1];
		}
	}
	
	public final void updatePixelPos()
	{
		int ddx = stepX(gridX, direction) - gridX;
		int ddy = stepY(gridY, direction) - gridY;
		// For gridX 2 heading RIGHT at progress 2048: 2048 + 1024 * 2048 / 4096 = 2560, halfway
		// into column 3.
		x = (gridX << 10) + ddx * 1024 * moveProgress / 4096;
		// The minus one makes y the last unit of the cell's row, the bottom edge that overlaps and
		// draw rely on.
		y = ((gridY + 1) << 10) - 1 + ddy * 1024 * moveProgress / 4096;
	}
	
	public static int stepX(int gridX, int direction)
	{
		if (direction == 0 || direction == 2 || direction == -1) return gridX;
		else
			return direction == 3 ? gridX - 1 : gridX + 1;
	}
	
	public static int stepY(int gridY, int direction)
	{
		if (direction == 3 || direction == 1 || direction == -1) return gridY;
		else
			return direction == 0 ? gridY - 1 : gridY + 1;
	}
	
	public int chooseDirection()
	{
		return -1;
	}	
	
	public void takeDamage(int amount)
	{
		health -= amount;
		if (health <= 0)
		{
			removed = true;
		}			
	}
	
	public boolean canEnter(int tx, int ty)
	{				
		return tx >= 0 && ty >= 0 && tx < board.getColumns() && ty < board.getRows() && 
				board.getTile(tx, ty) == 0 && !board.hasActor(tx, ty, -1);
	}
	
	public void onBombExploded()
	{
		
	}
	
	public void draw(Graphics g)
	{	
		Widget sprite = arrowSprites[0];
		if (this.sprite.getKind() == 1) 
			sprite = arrowSprites[this.sprite.getFrameIndex() % arrowSprites.length];
			
		GameCanvas.pushClip(g);
			
		int heightCheck = 0; 	
		
		// Selon le type de BOARD
		
		if (gridY + 1 < board.getRows())
		if (board.getTile(gridX, gridY + 1) != 0 || 
			board.getTile(stepX(gridX, direction), stepY(gridY, direction) + 1) != 0 ||
			board.getDecorAt(gridX, gridY + 1) != -1 || 
			board.getDecorAt(stepX(gridX, direction), stepY(gridY, direction) + 1) != -1) 
			heightCheck = 1;
				
		// When the row below the current or target cell holds a tile or decor, drawing is clipped
		// to the actor's column, two rows tall during a vertical step.
		if (heightCheck == 1)
		{ 
			if (stepY(gridY, direction) != gridY)
				g.clipRect(this.x * 25 >> 10, 
					Math.min(gridY, stepY(gridY, direction)) * board.getTileHeight(), board.getTileWidth(), 2 * board.getTileHeight());
			else
				g.clipRect(this.x * 25 >> 10, 
					gridY * board.getTileHeight(), board.getTileWidth(), board.getTileHeight());
		}
		
		// Selon le MOVEMENT
		
		if (moveDuration == 0)
			sprite.paint(g, (this.x + this.fixedWidth() / 2) * 25 >> 10, 
				(this.y) * 25 >> 10, Graphics.VCENTER | Graphics.HCENTER);		
			
		// The clip is restored before super.draw, so the actor's own sprite is not clipped.
		GameCanvas.popClip(g);
		
		super.draw(g);
	}	
	
	public final boolean overlaps(TrackMover other)
	{
		return x + fixedWidth() > other.x && other.x + other.fixedWidth() > x &&
			y - fixedHeight() < other.y && other.y - other.fixedHeight() < y;
	}
}
