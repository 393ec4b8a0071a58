/*
 * Plays a logo transition as a three-stage sequence driven only by paint calls: the first paint
 * creates the transition, later paints render it, and its completion advances the stage so that
 * isVisible turns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class IntroScreen implements Scene
{
    protected int width, height, stage;
    public LogoScreen transition;
    public GameMidlet content;
    public IntroScreen(int w, int h, GameMidlet content)
    {
        width = w;
        height = h;
        stage = 0;
        this.content = content;
    }

    public void paint(Graphics g)
    {
        g.setClip(0, 0, width, height);
        // The first paint only builds the transition and draws nothing, so rendering starts on the
        // second paint.
        if(stage == 0)
        {
            transition = LogoScreen.create(0, this, 1, width, height,
                    content);
            stage++;
        } 
        else if(stage == 1)
        {
            transition.render(g);
            if(transition.isFinished())
            {
                stage++;
                // Clearing the reference once finished leaves stage 2 idle, since no branch
                // handles it.
                transition = null;
            }
        }
    }

    public boolean isVisible()
    {
        // True only after the transition has reported finished.
        return stage >= 2;
    }

    public void update()
    {
    }
    public void setInput(KeyQueue state)
    {
    }

	public void setBounds(Viewport event)
	{
		// Bounds are not stored; the event is forwarded to the shared bus.
		EventBus.getInstance().dispatch(event);
	}
}
