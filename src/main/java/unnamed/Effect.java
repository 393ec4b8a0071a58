/*
 * Animates a vertical streak whose head climbs from a start point toward a stop row, drifting
 * sideways by a fixed amount each frame. start sets the head, stop row and drift and arms the
 * effect. Each later paint call draws the streak at the current head, then moves the head up by
 * step rows, so paint is meant to be called once per frame after start. The streak's width depends
 * on its row, and its outer colours cycle with frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Effect
{
	public int originX, originY, endY, length = 80, step = 20, dx;
	public boolean running;
	public int frame;
	public void start(int x, int y, int targetX, int endY)
	{
		this.originX = x; this.originY = y;
		this.endY = endY;
		// horizontal shift per frame so the trail reaches targetX after all steps
		int s = (y - endY) / step;
		// With step 20, start(100, 200, 40, 0) gives s = 10 and dx = 6, so ten paints carry the
		// head to (40, 0). A drop shorter than one step gives s = 0 and no drift, which also
		// avoids dividing by zero.
		if(s > 0)
			this.dx = (x - targetX) / s;
		else
			this.dx = 0;
		length = 40;
		running = true;
		frame = 0;
	}
	public void paint(Graphics g)
	{
		if(!running)
			return;
		frame++;
		if(originY < endY)
		{
			running = false;
			return;
		}
		// Shortens the streak so its tail stops at endY: head 30, endY 0 and length 40 give 30.
		// The shorter length stays for later frames until start resets it.
		if(originY - length < endY)
			length = originY - endY;
		// Below row 100 the streak is three pixels wide, below 170 five and below 220 seven; from
		// row 220 down nothing is drawn, yet the head still moves.
		if(originY < 100)
		{
			int darker, lighter;
			// frame is raised before this test, so frames 1, 2, 3 and 4 use the second, third,
			// second and first colour pairs, a back-and-forth cycle.
			if(frame % 4 == 0)
			{
				darker = 508927;
				lighter = 11005183;
			}
			else if(frame % 4 == 1 || frame % 4 == 3)
			{
				darker = 8118271;
				lighter = 13694463;
			}
			else
			{
				darker = 11988479;
				lighter = 16777215;
			}
			g.setColor(darker);
			g.drawLine(originX - 1, originY, originX - 1, originY - length);
			g.drawLine(originX + 1, originY, originX + 1, originY - length);
			g.setColor(16777215);
			g.drawLine(originX, originY, originX, originY - length);
		}
		else if(originY < 170)
		{
			int darker, lighter;
			if(frame % 4 == 0)
			{
				darker = 508927;
				lighter = 11005183;
			}
			else if(frame % 4 == 1 || frame % 4 == 3)
			{
				darker = 8118271;
				lighter = 13694463;
			}
			else
			{
				darker = 11988479;
				lighter = 16777215;
			}
			g.setColor(darker);
			g.drawLine(originX - 2, originY, originX - 2, originY - length);
			g.drawLine(originX + 2, originY, originX + 2, originY - length);
			g.setColor(lighter);
			g.drawLine(originX - 1, originY, originX - 1, originY - length);
			g.drawLine(originX + 1, originY, originX + 1, originY - length);
			g.setColor(16777215);
			g.drawLine(originX, originY, originX, originY - length);
		}
		else if(originY < 220)
		{
			int darker, lighter;
			if(frame % 4 == 0)
			{
				darker = 508927;
				lighter = 11005183;
			}
			else if(frame % 4 == 1 || frame % 4 == 3)
			{
				darker = 8118271;
				lighter = 13694463;
			}
			else
			{
				darker = 11988479;
				lighter = 16777215;
			}
			g.setColor(darker);
			g.drawLine(originX - 3, originY, originX - 3, originY - length);
			g.drawLine(originX + 3, originY, originX + 3, originY - length);
			g.setColor(lighter);
			g.drawLine(originX - 2, originY, originX - 2, originY - length);
			g.drawLine(originX + 2, originY, originX + 2, originY - length);
			g.setColor(16777215);
			g.drawLine(originX, originY, originX, originY - length);
			g.drawLine(originX + 1, originY, originX + 1, originY - length);
			g.drawLine(originX - 1, originY, originX - 1, originY - length);
		}
		originY -= step;
		originX -= dx;
	}
	public boolean isRunning()
	{
		return running;
	}
}
