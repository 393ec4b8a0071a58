package unnamed;

import javax.microedition.lcdui.Graphics;

public class IntroScreen implements Screen, EventListener
{
    protected int width, height, stage;
    public SplashScreen transition;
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
        if(stage == 0)
        {
            transition = SplashScreen.create(0, this, 1, width, height,
                    content);
            stage++;
        } 
        else if(stage == 1)
        {
            transition.paint(g);
            if(transition.isFinished())
            {
                stage++;
                transition = null;
            }
        }
    }

    public boolean isFinished()
    {
        return stage >= 2;
    }

    public void reset()
    {
    }
    public void handleEvent(InputState state)
    {
    }

    public int getCode()
    {
        return InputState.getInstance().getCode();
    }

	public void handleKey(KeyEvent event)
	{
		
	}
}
