/*
 * Runs a frame-driven splash and loading sequence for a MIDP screen, one step per paint call.
 * paint advances frameTimer, loads images on frame 1 and loads stage data on frame 30, then
 * paintState draws according to state. State 2 polls the EventListener until one of two events
 * arrives, and states 3 to 5 show loading dots, step through animTable one row per frame, then
 * wait. Once finished is set, release drops every image, so paint should not be called after
 * isFinished turns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen {
    private int state;
    private EventListener context;
    private int progress;
    private int screenWidth;
    private int screenHeight;
    private Image titleImage;
    private Image logoImage;
    private Image starImage;
    private Image progressFull;
    private Image progressFrame;
    private Image iconImage= null;
    private Image bannerImage= null;
    private Image fadeImage = null;
    private Image[] dotImages;
    private SoundPlayer listener;
    private int mode;
    public GameMidlet callback;
    public boolean finished = false;
    public String resourcePath = "/res";
    
    private int frameTimer = 0;
    private static int FRAME_STEP = 40;
    
    
    private int animIndex = 0;
    
    /**
     * Horizontal positions of the three sprite slots on a 176-wide layout; drawSprites centers
     * them on wider screens.
     */
    private int[] xOffsets = new int[]{
        35,
        88,
        140
    };
    
    private int[] yOffsets = new int[]{
        16, /* 0 */
        14, /* 1 */
        5,  /* 2 */
        1,  /* 3 */
        -3, /* 4 */
        -2, /* 5 */
        1+1 /* 6 */
    };

    private int[] animTypes = new int[]{
        18, 15, -2, 0
    };
    
    /**
     * Each row holds a (type, value) pair for each of three slots and then a seventh value of
     * FRAME_STEP or 1000. A type of -1 hides the slot; 5 picks an image by value; any other type
     * draws dotImages[type] with value as a vertical offset, and 3 or 4 also move the slot to the
     * first or last x position.
     */
    private int[][] animTable = new int[][]{
        { 2, yOffsets[2], 0, yOffsets[2], 1, yOffsets[2],          FRAME_STEP },
        { 2, yOffsets[1], 0, yOffsets[1], 1, yOffsets[1],          FRAME_STEP },
        { 2, yOffsets[0], 0, yOffsets[0], 1, yOffsets[0],          FRAME_STEP },

        {-1, animTypes[0],-1,animTypes[0],-1,animTypes[0],         FRAME_STEP },
        {-1, animTypes[0], 5,animTypes[0],-1,animTypes[0],         FRAME_STEP },
        {-1, animTypes[0], 5,animTypes[1],-1,animTypes[0],         FRAME_STEP },
        {-1, animTypes[0], 5,animTypes[2],-1,animTypes[0],         FRAME_STEP },
        {-1, animTypes[0], 5,animTypes[3],-1,animTypes[0],         FRAME_STEP },
        {-1, animTypes[0], 5,animTypes[0],-1,animTypes[0],         FRAME_STEP },
        {-1, animTypes[0], 5,animTypes[1], 5,animTypes[0],         FRAME_STEP },
        {-1, animTypes[0], 5,animTypes[2], 5,animTypes[1],         FRAME_STEP },
        { 5, animTypes[0], 5,animTypes[3], 5,animTypes[2],         FRAME_STEP },
        { 5, animTypes[1], 5,animTypes[0], 5,animTypes[3],         FRAME_STEP },
        { 5, animTypes[2], 5,animTypes[1], 5,animTypes[0],         FRAME_STEP },
        { 5, animTypes[3], 5,animTypes[2], 5,animTypes[1],         FRAME_STEP },
        { 5, animTypes[0], 5,animTypes[3], 5,animTypes[2],         FRAME_STEP },
        { 5, animTypes[1], 5,animTypes[0], 5,animTypes[3],   FRAME_STEP },

        { 5, animTypes[2], 2, yOffsets[0], 5,animTypes[0],     FRAME_STEP },
        { 5, animTypes[3], 2, yOffsets[1], 5,animTypes[1],     FRAME_STEP },
        { 5, animTypes[0], 2, yOffsets[2], 5,animTypes[2],     FRAME_STEP },
        { 5, animTypes[1], 2, yOffsets[3], 5,animTypes[3],     FRAME_STEP },
        { 5, animTypes[2], 2, yOffsets[4], 5,animTypes[0],     FRAME_STEP },
        { 5, animTypes[3], 2, yOffsets[5], 5,animTypes[1],     FRAME_STEP },
        { 3, yOffsets[0],  2, yOffsets[6], 5,animTypes[2],     FRAME_STEP },
        { 3, yOffsets[1],  2, yOffsets[6], 5,animTypes[3],     FRAME_STEP },
        { 3, yOffsets[2],  2, yOffsets[6], 5,animTypes[0],     FRAME_STEP },
        { 3, yOffsets[3],  2, yOffsets[6], 5,animTypes[1],     FRAME_STEP },
        { 3, yOffsets[4],  2, yOffsets[6], 5,animTypes[2],     FRAME_STEP },
        { 3, yOffsets[5],  2, yOffsets[6], 5,animTypes[3],     FRAME_STEP },
        { 4, yOffsets[0],  2, yOffsets[6], 3, yOffsets[6],     FRAME_STEP },
        { 4, yOffsets[1],  2, yOffsets[6], 3, yOffsets[6],     FRAME_STEP },
        { 4, yOffsets[2],  2, yOffsets[6], 3, yOffsets[6],     FRAME_STEP },
        { 4, yOffsets[6],  2, yOffsets[6], 3, yOffsets[6],     1000 }
    };
    
    public static SplashScreen create(int progress, EventListener listener, int mode, int width, int height, GameMidlet callback) {
        
        SplashScreen splash = new SplashScreen(progress, listener, mode, width, height, callback);
        GameScreen.doNothing();
        return splash;
    }
    
    private SplashScreen(int progress, EventListener context, int mode, int screenWidth, int screenHeight, GameMidlet callback) {
        this.progress = progress;
        this.context = context;
        this.state = 0;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.mode = mode;
        this.callback = callback;
    }

    private void onEvent(int eventId) {
        switch (eventId) {
            // Both events set frameTimer to 60 and go to state 3, and only the first prepares the
            // stage before sound is turned on. Any other event id changes nothing, so state 2
            // polls again next frame.
            case 0x40000:
                startGame();
                state = 3;
                frameTimer = 60;
                StageScene.soundEnabled = true;
            break;
            case 0x80000:
                state = 3;
                frameTimer = 60;
                StageScene.soundEnabled = false;
            break;
        }
    }

    public void startGame() {
        StageScene.prepareStage();
    }

    private void paintState(Graphics graphics) {
        switch(state) {
            case 0:
                drawBackground(graphics);
                break;
            case 1:
                drawBackground(graphics);
                break;
            case 2:
                drawTitle(graphics);
                onEvent(this.context.getEvent());
                break;
            case 3:
                drawLoadingDots(graphics);
                // paint raises frameTimer by one per frame, so from 60 this fires on the fifth
                // paint after the event.
                if(frameTimer == 65) {
                    state = 4;
                    if(listener != null) {
                        listener.play(0, 1);
                    }
                }
                break;
            case 4:
                // Incremented before drawing, so the rows drawn run from index 1 to the last row.
                animIndex++;
                if(animIndex >= animTable.length) {
                    state = 5;
                    // From 100, paint and this state each add one per frame, giving 102, 104 and
                    // so on, so the value 110 is hit after five frames.
                    frameTimer = 100;
                    return;
                } else {
                    drawAnimation(graphics);
                }
                break;
            case 5:
                frameTimer++;
                if(frameTimer == 110) {
                    finish();
                }
                break;
        }
        
        GameScreen.drawNothing(graphics);
    }

    public void release() {
        // Everything is nulled at once, including the sound player, so no drawing method may run
        // afterwards.
        listener = null;
        titleImage = null;
        logoImage = null;
        starImage = null;
        progressFull = null;
        progressFrame = null;
        iconImage = null;
        bannerImage = null;
        fadeImage = null;
        dotImages = null;
    }

    private void finish() {
        finished = true;
        release();
    }

    public boolean isFinished() {
        return finished;
    }

    private void loadImages() {
        // All splash images come from indices 0 to 13 of one packed resource, with dot images at
        // indices 5 to 10.
        logoImage = ResourceUtil.loadImage("/res/logoPng.bin", 0);
        progressFrame = ResourceUtil.loadImage("/res/logoPng.bin", 1);
        fadeImage = ResourceUtil.loadImage("/res/logoPng.bin", 2);
        starImage = ResourceUtil.loadImage("/res/logoPng.bin", 3);
        progressFull = ResourceUtil.loadImage("/res/logoPng.bin", 4);
        dotImages = new Image[6];
        
        for (int i = 0; i < 6; i++) {
            dotImages[i] = ResourceUtil.loadImage("/res/logoPng.bin", 5 + i);
        }
        
        iconImage = ResourceUtil.loadImage("/res/logoPng.bin", 11);
        bannerImage = ResourceUtil.loadImage("/res/logoPng.bin", 12);
        titleImage = ResourceUtil.loadImage("/res/logoPng.bin", 13);
    }

    private void drawProgress(Graphics graphics) {
        int logoWidth = logoImage.getWidth();
        int logoHeight = logoImage.getHeight();
        int barWidth = progressFull.getWidth();
        int barHeight = progressFull.getHeight();
        int y = 0;
        int x = 0;
        int gap = 0;
        
        // Position and spacing are fixed for widths 240, 320, 176 and 208; any other width uses
        // the 176 layout.
        if(screenWidth == 240) {
            x = 30;
            y = 167;
            gap = 6;
        } else
        if(screenWidth == 320) {
            x = 70;
            y = 122;
            gap = 6;
        } else
        if(screenWidth == 176) {
            x = 22;
            y = 108;
            gap = 2;
        } else
        if(screenWidth == 208) {
            x = 28;
            y = 108;
            gap = 4;
        } else {
            x = 22;
            y = 108;
            gap = 2;
        }

        int barX = x + gap + logoWidth;
        // Centers each bar image vertically against the logo.
        int barY = y + (logoHeight - barHeight) / 2;
        // With progress 3 the first three of the five slots show the full image and the last two
        // the star image, each step moving right by gap plus bar width. When progress is zero or
        // less, only the logo is drawn, centered at the top.
        if(this.progress > 0) {
            // Anchor 20 is TOP|LEFT in MIDP Graphics, 17 is TOP|HCENTER and 3 is HCENTER|VCENTER.
            graphics.drawImage(logoImage, x, y, 20);

            for (int slot = 0; slot < 5; slot++) {
                if(slot < this.progress) {
                    graphics.drawImage(progressFull, barX, barY, 20);
                } else {
                    graphics.drawImage(starImage, barX, barY, 20);
                }

                barX += gap + barWidth;
            }
        } else {
            graphics.drawImage(logoImage, screenWidth / 2, y, 17);
        }
    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(14, 18, 11);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        
        int centerX = screenWidth >> 1;
        int titleY = screenHeight / 3;
        if(screenWidth == 320) {
            titleY -= 10;
        }
        
        graphics.drawImage(titleImage, centerX, titleY, 3);
        drawProgress(graphics);
    }

    private void drawTitle(Graphics graphics) {
        drawBackground(graphics);
        // Anchor 36 is BOTTOM|LEFT, which pins the image to the lower-left corner of the screen.
        graphics.drawImage(progressFrame, 0, screenHeight, 36);
    }

    private void drawLogo(Graphics graphics) {
        int logoY;
        if(screenWidth == 240) {
            logoY = 55;
        } else
        if(screenWidth == 320) {
            logoY = 15;
        } else {
            logoY = 0;
        }
        // Resets the clip to the full screen before the background is filled.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(14, 18, 11);
        graphics.fillRect(0, 0, screenWidth,screenHeight);
        graphics.drawImage(fadeImage, screenWidth >> 1, logoY, 17);
    }

    private void drawLoadingDots(Graphics graphics) {
        drawLogo(graphics);
        // The three dots sit at the screen center and 52 to the left and 50 to the right of it, in
        // the order image 2, image 0, image 1.
        graphics.drawImage(dotImages[2], screenWidth / 2 - 52, screenHeight / 2, 3);
        graphics.drawImage(dotImages[0], screenWidth / 2, screenHeight / 2, 3);
        graphics.drawImage(dotImages[1], screenWidth / 2 + 50, screenHeight / 2, 3);
    }

    private void drawAnimation(Graphics graphics) {
        drawLogo(graphics);
        drawSprites(graphics);
    }

    public void paint(Graphics graphics) {
        frameTimer++;
        // Frames 1 and 30 are one-off transitions; afterwards states 3 and 5 reset frameTimer to
        // 60 and 100, so neither fires again.
        if(frameTimer == 1) {
            loadImages();
            state = 1;
        } else
        if(frameTimer == 30) {
            state = 2;
            startLoading();
        }
        
        paintState(graphics);
    }

    private void startLoading() {
        StageScene.loadStageData();
    }

    private void drawSprites(Graphics graphics) {
        int topY;
        int spriteX;
        
        // Subtraction binds tighter than the shift, so this is (width - 176) / 2: a 240-wide
        // screen gives 32.
        int offsetX = screenWidth - 176 >> 1;
        int originY = 0;
        int shift = 0;
        if(screenWidth ==  240) {
            topY = 52;
        } else
        if(screenWidth == 320) {
            topY = 12;
        } else {
            topY = 0;
        }
        
        for(int slot = 0; slot < 3; slot++) {
            if(animTable[animIndex][slot * 2] != -1) {
                spriteX = xOffsets[slot];
                if(animTable[animIndex][slot * 2] == 3) {
                    spriteX = xOffsets[0];
                } else
                if(animTable[animIndex][slot * 2] == 4) {
                    spriteX = xOffsets[2];
                }

                if(animTable[animIndex][slot * 2] == 5) {
                    // Slots 1 and 2 move the icon and banner one pixel left; the dot drawn for
                    // value 15 is not shifted.
                    int[] shifts = new int[]{ 0, -1, -1};
                    shift = shifts[slot];
                    
                    
                    // Value 18 draws the icon, 15 draws dotImages[5], -2 draws the banner, and 0
                    // draws nothing.
                    if(animTable[animIndex][slot * 2 + 1] == this.animTypes[0]) {
                        graphics.drawImage(iconImage, spriteX + offsetX + shift, topY + 73, 17);
                    } else
                    if(animTable[animIndex][slot * 2 + 1] == this.animTypes[1]) {
                        graphics.drawImage(dotImages[animTable[animIndex][slot * 2]], offsetX + spriteX, topY + 100, 3);
                    } else
                    if(animTable[animIndex][slot * 2 + 1] == this.animTypes[2]) {
                        graphics.drawImage(bannerImage, spriteX + offsetX + shift, topY + 72, 17);
                    }
                } else {
                    // On a 240-wide screen, slot 1 with type 2 and value 16 draws dotImages[2] at
                    // x 32 + 88 = 120 and y 52 + 16 + 100 = 168, centered on that point.
                    graphics.drawImage(dotImages[animTable[animIndex][slot * 2]], offsetX + spriteX, topY + animTable[animIndex][slot * 2 + 1] + 100, 3);
                }
            }
        }
    }

}
