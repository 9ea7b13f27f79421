/*
 * Smoke effect that never moves on the grid: update is empty, it is not registered on the board,
 * and it starts idle. In mode 0 it draws like its parent and picks random directions. In any other
 * mode it draws twelve 2x2 black particles, each swinging along its own triangle wave above its
 * pixel position.
 */
import javax.microedition.lcdui.Graphics;

public final class SmokeMover extends TrackMover
{
	private int mode;
	private int [][] particles = new int [12][6];
		
	public SmokeMover(Game board, int addX, int addY, int mode)
	{
		super(board, Game.speeds[0] * 5, 2, addX, addY, 5, Widget.createEmpty(0, 0), false);					
		this.mode = mode;
		direction = -1;
		
		// === Creer les petites particules ===
		
		for (int index = 0; index < particles.length; ++index)
		{			
			particles[index][0] = GameCanvas.randomInt(10);  // initial x
			particles[index][1] = GameCanvas.randomInt(10);  // initial Y
			particles[index][2] = 400 + GameCanvas.randomInt(800); // xTime
			particles[index][3] = 400 + GameCanvas.randomInt(800); // yTime
			// A larger starting offset leaves a smaller random range for the swing amount.
			particles[index][4] = 10 + GameCanvas.randomInt(15 - particles[index][0]); // xAmount
			particles[index][5] = 10 + GameCanvas.randomInt(15 - particles[index][1]); // yAmount			
		}		
	}
	
	public final int chooseDirection()
	{
		if (mode == 0)
			return Math.abs(GameCanvas.random.nextInt()) % 4;
		else return -1;
	}
	
	public final void update(int delta)
	{
		
	}
	
	public final void draw(Graphics g)
	{
		if (mode == 0)	
		{
			super.draw(g);
			
		}
		else
		{
			g.setColor(0x00);
			
			for (int i = 0; i < particles.length; ++i)
			{
				// Pixel position is the fixed-point position times 25 >> 10, so x 3072 gives 75;
				// the y offsets are subtracted, so particles drift upward.
				g.fillRect(	(x * 25 >> 10) + particles[i][0] + 
							zigzagOffset(scene.elapsed, particles[i][2], particles[i][4]), 
									(y * 25 >> 10) - 
									particles[i][1] - 
									zigzagOffset(scene.elapsed, particles[i][3], particles[i][5]), 2, 2);				
			}
		}
	}
	
	private static int zigzagOffset(int timelinePos, int timelineLength, int amount) 
	{
		// Triangle wave from 0 up to amount and back: with length 1000 and amount 20 it gives 10
		// at 500 and 15 at 1250, on the way back down.
		int occurence = timelinePos / timelineLength;
		int relativePos = timelinePos % timelineLength;
		if (occurence % 2 == 0) return (amount * relativePos / timelineLength);
		else return (amount * (timelineLength - relativePos) / timelineLength);

	}					
}
