/*
 * Paints a fixed 240 by 320 menu front end. There are two views: a plate with a seven-button grid,
 * and a map and mission picker whose content depends on the sub-state in aboutCursor.
 * drawCurrentScreen is the picker's entry point. It layers the tiled background, the bevelled
 * panel, the header, the state's content, and then the marquee, toast and bottom banners, so later
 * calls cover earlier ones. Sprites come from Resources, and unlock, mission and record tables
 * come from GameData. Those tables are always indexed through chapterIndex, itemIndex and
 * lineCounter. The pointer animation keeps its own counter in animStep, which advances once per
 * paint of the map view.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * All coordinates used here are absolute pixels, and the plate spans x 32 to 208, so layout
 * changes must move every hard-coded number together.
 */
public final class MainMenuScreen implements Scene {
    /**
     * Passed unchanged to showPrompt when the one-shot prompt state 4 is painted.
     */
    private int screenState;
    private int phase = 0;
    /**
     * Chooses which of the seven buttons drawMenuFrame highlights: 0 is the wide top button, and 1
     * to 6 fill a two-column grid below it.
     */
    private int focusIndex = 0;
    private String[] menuItems = {"新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏"};
    /**
     * Indexed by chapterIndex, in the same order as the rows of iconOffsets, buttonLayout and
     * GameData.unlockedMaps.
     */
    private String[] mapNames = {"矿山", "城镇", "公路", "林地", "平原"};
    private String[] soundMenuItems = {"声音", "开", "关", "音量", "重置游戏"};
    private boolean paused = false;
    private static int[] pageInfo = new int[5];
    private static boolean soundOn;
    private int gridRows = 6;
    /**
     * Pixel height of one text line; the name reveal moves 5 pixels a step, so it lasts lineHeight
     * / 5 steps, e.g. 3 steps for a height of 16.
     */
    public static int lineHeight;
    /**
     * Pixel width of one character, used to shift the map name by half its length.
     */
    public static int charWidth;
    /**
     * The state that aboutCursor falls back to right after prompt state 4 has been painted.
     */
    private int damage;
    /**
     * Picker sub-state read by drawCurrentScreen: 0 blinks the map frame, 1 highlights a mission
     * row, 4 draws like 0 and 1 and then raises a prompt, and 2 shows mission detail; any other
     * value draws only the shared chrome.
     */
    private int aboutCursor;
    /**
     * Selected map, 0 to 4; it indexes mapNames, iconOffsets, buttonLayout and
     * GameData.mapMissions, so it must stay below 5.
     */
    private int chapterIndex;
    /**
     * Absolute position of the selected mission in the current map's list, not a position relative
     * to the scrolled window.
     */
    private int itemIndex;
    /**
     * Recomputed on each picker paint as the number of 34-pixel mission rows that fit, capped at
     * 6.
     */
    private int columnCount = 6;
    /**
     * Index of the first mission row shown; lineCounter plus the visible row count must not pass
     * the map's list length, or the GameData lookups throw.
     */
    private int lineCounter = 0;
    /**
     * Mission count of the current map, stored during painting and used for the scroll bar.
     */
    private int listLength;
    /**
     * One row per map: the sprite frame in mapSprites, then the x and y offsets from the centred
     * map image.
     */
    private byte[][] iconOffsets = {{4, 4, 37}, {0, 4, 4}, {3, 60, 37}, {1, 72, 4}, {2, 119, 4}};
    /**
     * When set, mission detail state 2 overlays the accept confirmation box.
     */
    private boolean needsRedraw = false;
    /**
     * Step counter for the pointer animation; it is advanced before each map-view paint is drawn,
     * so a value of 0 restarts the sequence.
     */
    private int animStep;
    /**
     * One row per map: pointer start x and y, then the x and y directions (plus or minus 1)
     * applied to 24-pixel steps.
     */
    private int[][] buttonLayout = {{69, 117, 1, -1}, {75, 82, 1, 1}, {127, 117, -1, -1}, {133, 82, -1, 1}, {177, 100, -1, 1}};
    /**
     * Number of steps in the horizontal pointer leg.
     */
    private int animFrame;
    /**
     * Number of steps in the diagonal pointer leg; at 1 the diagonal appears at full length on the
     * first paint.
     */
    private int animSpeed = 1;
    private int maxSlots = 10;

    /**
     * Draws the plate at fixed coordinates, and only style 9 adds the map and the button grid;
     * drawPanelFrame passes 5 and gets the bare plate. The ten stepped lines shorten by one pixel
     * per row above and below the filled rectangle, rounding its top and bottom corners.
     */
    private void drawMenuFrame(Graphics graphics,
                               int x,
                               int y,
                               int width,
                               int height,
                               int style,
                               boolean showLogo) {
        graphics.setColor(12303030);
        graphics.fillRect(32, 60, 176, 200);
        graphics.drawLine(36, 56, 203, 56);
        graphics.drawLine(35, 57, 204, 57);
        graphics.drawLine(34, 58, 205, 58);
        graphics.drawLine(33, 59, 206, 59);
        graphics.drawLine(33, 60, 207, 60);
        graphics.drawLine(32, 259, 207, 259);
        graphics.drawLine(33, 260, 206, 260);
        graphics.drawLine(34, 261, 205, 261);
        graphics.drawLine(35, 262, 204, 262);
        graphics.drawLine(36, 263, 203, 263);
        if (style == 9) {
            Resources.uiSprites.draw(graphics, 38, 62, 0, 0);

            // Only maps whose unlock entry is 1 get an icon; icon positions are measured from the
            // map image centred in the 176-pixel plate.
            for (int map = 0; map < 5; ++map) {
                if (GameData.unlockedMaps[map] == 1) {
                    Resources.mapSprites.draw(graphics,
                            32 + (176 - Resources.uiSprites.getFrameWidth(0)) / 2 + this.iconOffsets[map][1],
                            62 + this.iconOffsets[map][2],
                            this.iconOffsets[map][0],
                            0);
                }
            }

            Resources.uiSprites.draw(graphics, 31, 55, 2, 0);

            // Buttons 1 to 6 take their column from (button + 1) % 2 and their row from (button +
            // 1) / 2, so button 1 lands at (37, 171), 2 at (100, 171), 3 at (37, 200) and 6 at
            // (100, 229); button 0 is a wider box above them at (58, 142).
            for (int button = 0; button < 7; ++button) {
                if (button == 0) {
                    // Each button starts as a black box one pixel larger on every side, so a black
                    // border shows around the themed or gradient fill.
                    graphics.setColor(0);
                    graphics.fillRect(58, 142, 85, 28);
                    if (this.focusIndex == button) {
                        this.drawThemedFrame(graphics, 59, 143, 83, 26);
                    } else {
                        this.drawGradientBox(graphics, 59, 143, 83, 26, 8878432, 7036747, 4931891, 3418652, 1774607, 1644051, 1181954);
                    }
                } else if (button < 7) {
                    graphics.setColor(0);
                    graphics.fillRect(37 + (button + 1) % 2 * 63, 142 + (button + 1) / 2 * 29, 61, 28);
                    if (this.focusIndex == button) {
                        this.drawThemedFrame(graphics,
                                38 + (button + 1) % 2 * 63,
                                143 + (button + 1) / 2 * 29,
                                59,
                                26);
                    } else {
                        this.drawGradientBox(graphics,
                                38 + (button + 1) % 2 * 63,
                                143 + (button + 1) / 2 * 29,
                                59,
                                26,
                                8878432,
                                7036747,
                                4931891,
                                3418652,
                                1774607,
                                1644051,
                                1181954);
                    }
                }

                // All seven labels are repainted after every button, so after the final pass they
                // lie above every box; each label is centred in a 61 by 28 cell using the frame's
                // own size.
                Resources.textSprites.draw(graphics,
                        70 + (61 - Resources.textSprites.getFrameWidth(1)) / 2,
                        142 + (28 - Resources.textSprites.getFrameHeight(1)) / 2,
                        1,
                        0);
                Resources.textSprites.draw(graphics,
                        37 + (61 - Resources.textSprites.getFrameWidth(9)) / 2,
                        171 + (28 - Resources.textSprites.getFrameHeight(9)) / 2,
                        9,
                        0);
                Resources.textSprites.draw(graphics,
                        98 + (61 - Resources.textSprites.getFrameWidth(4)) / 2,
                        171 + (28 - Resources.textSprites.getFrameHeight(4)) / 2,
                        4,
                        0);
                Resources.textSprites.draw(graphics,
                        37 + (61 - Resources.textSprites.getFrameWidth(2)) / 2,
                        200 + (28 - Resources.textSprites.getFrameHeight(2)) / 2,
                        2,
                        0);
                Resources.textSprites.draw(graphics,
                        98 + (61 - Resources.textSprites.getFrameWidth(5)) / 2,
                        200 + (28 - Resources.textSprites.getFrameHeight(5)) / 2,
                        5,
                        0);
                Resources.textSprites.draw(graphics,
                        37 + (61 - Resources.textSprites.getFrameWidth(3)) / 2,
                        229 + (28 - Resources.textSprites.getFrameHeight(3)) / 2,
                        10,
                        0);
                Resources.textSprites.draw(graphics,
                        98 + (61 - Resources.textSprites.getFrameWidth(6)) / 2,
                        229 + (28 - Resources.textSprites.getFrameHeight(6)) / 2,
                        6,
                        0);
            }

            if (showLogo) {
                // The MIDP anchor 0 is treated as top-left.
                graphics.drawImage(Resources.logoImage, 150, 44, 0);
                // The arrow shows for the first N ticks of every 40, where N is the frame-0 width
                // of arrowSprites, and the same remainder picks the animation step; with N of 8 it
                // plays steps 0 to 7 and then hides for 32 ticks.
                if (GameCanvas.getInstance().frameCount % 40 < Resources.arrowSprites.getFrameWidth(0)) {
                    Resources.arrowSprites.drawAnimated(graphics, 192, 77, 0,
                            GameCanvas.getInstance().frameCount % Resources.arrowSprites.getFrameWidth(0), 0);
                }
            }
        }

    }

    /**
     * Builds the picker panel on the bare plate, optionally over the tiled background, and fills
     * the inner rectangle with fillColor.
     */
    private void drawPanelFrame(Graphics graphics, int fillColor, boolean withBackground) {
        if (withBackground) {
            this.drawBackground(graphics);
        }

        this.drawMenuFrame(graphics, 32, 56, 176, 208, 5, false);
        graphics.setColor(fillColor);
        graphics.fillRect(37, 61, 166, 198);
        // Three-pixel bevel, each line inset one pixel from the last: the darker colours run along
        // the top and left, the lighter ones along the bottom and right.
        graphics.setColor(2765363);
        graphics.drawLine(37, 61, 202, 61);
        graphics.drawLine(37, 61, 37, 258);
        graphics.setColor(3226686);
        graphics.drawLine(38, 62, 201, 62);
        graphics.drawLine(38, 62, 38, 257);
        graphics.setColor(3622473);
        graphics.drawLine(39, 63, 200, 63);
        graphics.drawLine(39, 63, 39, 256);
        graphics.setColor(6319729);
        graphics.drawLine(38, 258, 202, 258);
        graphics.drawLine(202, 62, 202, 258);
        graphics.setColor(5070176);
        graphics.drawLine(39, 257, 201, 257);
        graphics.drawLine(201, 63, 201, 257);
        graphics.setColor(4478040);
        graphics.drawLine(40, 256, 200, 256);
        graphics.drawLine(200, 64, 200, 256);
        // Frame 2 is drawn last so it lies over the bevel lines at the panel corner.
        Resources.uiSprites.draw(graphics, 31, 55, 2, 0);
    }

    // A value of -1 hides the corresponding banner.
    public static void drawBottomBanners(Graphics graphics, int leftLabel, int rightLabel) {
        // Both banners rest on the screen bottom at 320 minus the frame-4 height, and their strips
        // change width row by row to give a stepped edge; the left banner always draws frame 15,
        // so leftLabel only switches it on.
        if (leftLabel != -1) {
            int top = 320 - Resources.uiSprites.getFrameHeight(4);
            graphics.setColor(7716315);
            graphics.fillRect(11, top + 1, 59, 5);
            graphics.setColor(2712695);
            graphics.fillRect(15, top + 6, 59, 3);
            graphics.setColor(1130827);
            graphics.fillRect(15, top + 9, 57, 3);
            graphics.setColor(1710618);
            graphics.fillRect(15, top + 12, 60, 3);
            graphics.setColor(0);
            graphics.fillRect(15, top + 15, 62, 2);
            graphics.fillRect(15, top + 17, 65, 3);
            Resources.uiSprites.draw(graphics, 0, top, 3, 0);
            Resources.uiSprites.draw(graphics, 54, top, 4, 0);
            Resources.uiSprites.draw(graphics, 28, 320 - Resources.uiSprites.getFrameHeight(4) + 2, 15, 0);
        }

        if (rightLabel != -1) {
            int top = 320 - Resources.uiSprites.getFrameHeight(4);
            graphics.setColor(7716315);
            graphics.fillRect(174, top + 1, 57, 5);
            graphics.setColor(2712695);
            graphics.fillRect(170, top + 6, 54, 3);
            graphics.setColor(1130827);
            graphics.fillRect(165, top + 9, 54, 3);
            graphics.setColor(1710618);
            graphics.fillRect(162, top + 12, 54, 3);
            graphics.setColor(0);
            graphics.fillRect(159, top + 15, 54, 2);
            graphics.fillRect(157, top + 17, 54, 3);
            // The right banner reuses frames 3 and 4 with the top bit of the frame argument set,
            // the same flag the background sets on its mirrored tiles, and draws rightLabel as its
            // label frame.
            Resources.uiSprites.draw(graphics, 179 + Resources.uiSprites.getFrameWidth(3), top, -2147483645, 0);
            Resources.uiSprites.draw(graphics, 140 + Resources.uiSprites.getFrameWidth(4), top, -2147483644, 0);
            Resources.uiSprites.draw(graphics, 188, 320 - Resources.uiSprites.getFrameHeight(4) + 2, rightLabel, 0);
        }

    }

    /**
     * Paints the header strip at fixed coordinates in the top right; titleIndex picks a
     * textSprites frame drawn at (145, 3), and a negative value leaves the bar without a title.
     */
    public static void drawHeaderBar(Graphics graphics,
                                     int x,
                                     int y,
                                     int width,
                                     int titleIndex) {
        graphics.setColor(7716315);
        graphics.fillRect(126, 3, 83, 5);
        graphics.setColor(2712695);
        graphics.fillRect(130, 8, 83, 3);
        graphics.setColor(1130827);
        graphics.fillRect(133, 11, 82, 3);
        graphics.setColor(1710618);
        graphics.fillRect(137, 14, 80, 3);
        Resources.uiSprites.draw(graphics, 175 + Resources.uiSprites.getFrameWidth(3), 0 + Resources.uiSprites.getFrameHeight(3), -1073741821, 0);
        Resources.uiSprites.draw(graphics, 110, 2, 4, 0);
        if (titleIndex >= 0) {
            Resources.textSprites.draw(graphics, 145, 3, titleIndex, 0);
        }

    }

    /**
     * Clears the whole screen, then tiles it with frame 1 in four orientations.
     */
    private void drawBackground(Graphics graphics) {
        graphics.setColor(1314311);
        graphics.fillRect(0, 0, 240, 320);
        // Columns and rows advance by two frame sizes, hence the division by twice the frame width
        // and height; the loops below run to <= so a partial last step still reaches the far edge,
        // e.g. a 16-pixel frame gives 240 / 32 = 7 and columns 0 to 7.
        int columns = 240 / (Resources.uiSprites.getFrameWidth(1) << 1);
        int rows = 310 / (Resources.uiSprites.getFrameHeight(1) << 1);

        // Tile the background with the same frame in four mirrored orientations.
        for (int column = 0; column <= columns; ++column) {
            for (int row = 0; row <= rows; ++row) {
                Resources.uiSprites.draw(graphics,
                        column * 2 * Resources.uiSprites.getFrameWidth(1),
                        row * 2 * Resources.uiSprites.getFrameHeight(1),
                        1,
                        0);
                Resources.uiSprites.draw(graphics,
                        (column * 2 + 2) * Resources.uiSprites.getFrameWidth(1),
                        row * 2 * Resources.uiSprites.getFrameHeight(1),
                        -2147483647,
                        0);
                Resources.uiSprites.draw(graphics,
                        column * 2 * Resources.uiSprites.getFrameWidth(1),
                        (row * 2 + 2) * Resources.uiSprites.getFrameHeight(1),
                        1073741825,
                        0);
                Resources.uiSprites.draw(graphics,
                        (column * 2 + 2) * Resources.uiSprites.getFrameWidth(1),
                        (row * 2 + 2) * Resources.uiSprites.getFrameHeight(1),
                        -1073741823,
                        0);
            }
        }

    }

    /**
     * Paints back to front, so the marquee, toast and banners drawn at the end stay above every
     * state's content. Cases 0, 1 and 4 share one map-and-list view and differ only in what is
     * highlighted and whether a prompt is raised.
     */
    private void drawCurrentScreen(Graphics graphics) {
        this.drawPanelFrame(graphics, 3951953, true);
        drawHeaderBar(graphics, 110, 0, 80, 1);
        switch (this.aboutCursor) {
            case 0:
            case 1:
            case 4: {
                // The map image is centred in the 176-pixel panel that starts at x 32;
                // iconOffsets, the selection frame and the list top are all measured from it.
                Resources.uiSprites.draw(graphics, 32 + (176 - Resources.uiSprites.getFrameWidth(0)) / 2, 62, 0, 0);

                for (int map = 0; map < 5; ++map) {
                    if (GameData.unlockedMaps[map] == 1) {
                        Resources.mapSprites.draw(graphics,
                                32 + (176 - Resources.uiSprites.getFrameWidth(0)) / 2 + this.iconOffsets[map][1],
                                62 + this.iconOffsets[map][2],
                                this.iconOffsets[map][0],
                                0);
                    }
                }

                // The selection frame is drawn only for an unlocked map, 2 pixels outside the icon
                // and 3 pixels larger than the icon's frame.
                if (GameData.unlockedMaps[this.chapterIndex] == 1) {
                    // The selection frame blinks while the map is being chosen.
                    if (this.aboutCursor == 0) {
                        // The six colours rise and then fall, so the frame pulses rather than
                        // jumping, and the cycle repeats every 6 ticks.
                        if (GameCanvas.getInstance().frameCount % 6 == 0) {
                            graphics.setColor(6845302);
                        } else if (GameCanvas.getInstance().frameCount % 6 == 1) {
                            graphics.setColor(9476251);
                        } else if (GameCanvas.getInstance().frameCount % 6 == 2) {
                            graphics.setColor(12303030);
                        } else if (GameCanvas.getInstance().frameCount % 6 == 3) {
                            graphics.setColor(16514042);
                        } else if (GameCanvas.getInstance().frameCount % 6 == 4) {
                            graphics.setColor(12303030);
                        } else if (GameCanvas.getInstance().frameCount % 6 == 5) {
                            graphics.setColor(9476251);
                        }
                    } else {
                        // Outside map choosing, the frame stays a steady white to mark the chosen
                        // map.
                        graphics.setColor(16777215);
                    }

                    graphics.drawRect(32 + (176 - Resources.uiSprites.getFrameWidth(0)) / 2 + this.iconOffsets[this.chapterIndex][1] - 2,
                            62 + this.iconOffsets[this.chapterIndex][2] - 2,
                            Resources.mapSprites.getFrameWidth(this.iconOffsets[this.chapterIndex][0]) + 3,
                            Resources.mapSprites.getFrameHeight(this.iconOffsets[this.chapterIndex][0]) + 3);
                }

                // Animated pointer line: a diagonal leg, then a horizontal leg, then the map name rising into view.
                graphics.setColor(16776960);
                // The counter advances before the checks, so the first paint after a reset already
                // draws one step.
                this.animStep++;
                // Diagonal leg: it grows 24 pixels per axis each step until animSpeed steps, then
                // holds at full length; for map 0 (69, 117, 1, -1) with animSpeed 1 it runs from
                // (69, 117) to (93, 93).
                if (this.animStep <= this.animSpeed) {
                    this.drawHighlightLines(graphics,
                            this.buttonLayout[this.chapterIndex][0],
                            this.buttonLayout[this.chapterIndex][1],
                            this.buttonLayout[this.chapterIndex][0]
                                    + this.buttonLayout[this.chapterIndex][2] * 24 * this.animStep,
                            this.buttonLayout[this.chapterIndex][1]
                                    + this.buttonLayout[this.chapterIndex][3] * 24 * this.animStep);
                } else {
                    this.drawHighlightLines(graphics,
                            this.buttonLayout[this.chapterIndex][0],
                            this.buttonLayout[this.chapterIndex][1],
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2]
                                    * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3]
                                    * 24 * this.animSpeed);
                }

                // Horizontal leg from the elbow: it grows 24 pixels per step along the x
                // direction, capped at animFrame steps; for map 0 it reaches x 93 + 24k after k
                // steps.
                if (this.animStep > this.animSpeed && this.animStep <= this.animSpeed + this.animFrame) {
                    this.drawHighlightLines(graphics,
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed
                                    + (this.animStep - this.animSpeed) * this.buttonLayout[this.chapterIndex][2] * 24,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed);
                } else if (this.animStep > this.animSpeed + this.animFrame) {
                    this.drawHighlightLines(graphics,
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed,
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed
                                    + this.buttonLayout[this.chapterIndex][2] * 24 * this.animFrame,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed);
                }

                // The name reveal starts after both legs. Each step raises the text 5 pixels and
                // opens the clip 5 pixels above the elbow, so only the part above the elbow line
                // shows. Anchor 17 is TOP|HCENTER, and the half-width shift along the x direction
                // puts the name on the leg's outward side.
                if (this.animStep > this.animSpeed + this.animFrame && this.animStep <= this.animSpeed + this.animFrame
                        + lineHeight / 5) {
                    graphics.setClip(0,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24
                                    * this.animSpeed - (this.animStep - this.animSpeed - this.animFrame) * 5,
                            240,
                            (this.animStep - this.animSpeed - this.animFrame) * 5);
                    TextUtil.drawOutlinedString(graphics,
                            this.mapNames[this.chapterIndex],
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed
                                    + this.buttonLayout[this.chapterIndex][2] * this.mapNames[this.chapterIndex].length() * charWidth / 2,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed
                                    - (this.animStep - this.animSpeed - this.animFrame) * 5,
                            17,
                            3815994,
                            16768109);
                } else if (this.animStep > this.animSpeed + this.animFrame + lineHeight / 5) {
                    graphics.setClip(0,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3]
                                    * 24 * this.animSpeed - lineHeight,
                            240,
                            lineHeight);
                    TextUtil.drawOutlinedString(graphics,
                            this.mapNames[this.chapterIndex],
                            this.buttonLayout[this.chapterIndex][0] + this.buttonLayout[this.chapterIndex][2] * 24 * this.animSpeed
                                    + this.buttonLayout[this.chapterIndex][2] * this.mapNames[this.chapterIndex].length() * charWidth / 2,
                            this.buttonLayout[this.chapterIndex][1] + this.buttonLayout[this.chapterIndex][3] * 24 * this.animSpeed
                                    - lineHeight,
                            17,
                            3815994,
                            16768109);
                }

                // Restores a full-screen clip so the list and the later layers are not cut down to
                // the name's strip.
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                int listTop = 62 + Resources.uiSprites.getFrameHeight(0);
                this.drawBevelBox(graphics, 38, 201, listTop);
                // Rows fit in the 208-pixel plate height minus the map image and 21 pixels of
                // margin; a 100-pixel map gives (208 - 121) / 34 = 2 rows.
                this.columnCount = (208 - (6 + Resources.uiSprites.getFrameHeight(0) + 15)) / 34;
                if (this.columnCount > 6) {
                    this.columnCount = 6;
                }

                int visibleCount;
                if ((visibleCount = GameData.mapMissions[this.chapterIndex].length) > this.columnCount) {
                    visibleCount = this.columnCount;
                }

                // Centres the full columnCount block, not just the filled rows, in the 198 minus
                // map height left below the map; with a 100-pixel map and 2 rows the offset is
                // (198 - 100 - 68) / 2 = 15.
                int rowTop = listTop + (198 - Resources.uiSprites.getFrameHeight(0) - this.columnCount * 34) / 2;
                graphics.setColor(0);
                // The black backing is one pixel wider on each side than the rows, and the rows
                // start 1 pixel down, so black shows along the top and sides.
                graphics.fillRect(42, rowTop, 148, visibleCount * 34 + 1);

                for (int row = 0; row < visibleCount; ++row) {
                    // lineCounter + row turns the window row into an absolute slot; the highlight
                    // appears only in state 1 and only on the itemIndex slot.
                    if (this.aboutCursor == 1 && this.lineCounter + row == this.itemIndex) {
                        this.drawThemedFrame(graphics,
                                43,
                                rowTop + 1 + row * 34,
                                146,
                                34);
                        TextUtil.drawOutlinedString(graphics, GameData.missionTexts[GameData.mapMissions[this.chapterIndex][this.lineCounter + row]][0], 65, rowTop + (34 - lineHeight) / 2 + row * 34, 20, 14438918, 16771282);
                    } else {
                        this.drawGradientBox(graphics, 43, rowTop + 1 + row * 34, 146, 34, 9886449, 7716571, 5215150, 2712695, 1130827, 2308159, 1710618);
                        graphics.setColor(11337659);
                        graphics.drawString(GameData.missionTexts[GameData.mapMissions[this.chapterIndex][this.lineCounter + row]][0], 65, rowTop + (34 - lineHeight) / 2 + row * 34, 20);
                    }

                    // Stars are stacked vertically, overlapping by 2 pixels, and centred in the
                    // 34-pixel row; 3 stars with a 12-pixel frame step by 10, make a stack of 30
                    // and start 2 pixels down. A zero count shows frame 28 instead.
                    if (GameData.missionInfo[GameData.mapMissions[this.chapterIndex][this.lineCounter + row]][1] != 0) {
                        for (int star = 0; star < GameData.missionInfo[GameData.mapMissions[this.chapterIndex][this.lineCounter + row]][1]; ++star) {
                            Resources.uiSprites.draw(graphics,
                                    47,
                                    rowTop + row * 34 + (34 - GameData.missionInfo[GameData.mapMissions[this.chapterIndex][this.lineCounter + row]][1] * (Resources.uiSprites.getFrameHeight(27) - 2)) / 2 + star * (Resources.uiSprites.getFrameHeight(27) - 2),
                                    27,
                                    0);
                        }
                    } else {
                        Resources.uiSprites.draw(graphics, 45, rowTop + (34 - Resources.uiSprites.getFrameHeight(28)) / 2 + row * 34, 28, 0);
                    }

                    // A positive GameData.missionRecords entry adds frame 15 at the right end of
                    // the row.
                    if (GameData.missionRecords[GameData.mapMissions[this.chapterIndex][this.lineCounter + row]] > 0) {
                        Resources.uiSprites.draw(graphics, 162, rowTop + (34 - Resources.uiSprites.getFrameHeight(15)) / 2 + row * 34, 15, 0);
                    }
                }

                this.listLength = GameData.mapMissions[this.chapterIndex].length;
                if (this.listLength > this.columnCount) {
                    // Scroll bar
                    graphics.setColor(0);
                    graphics.drawLine(194, rowTop, 200, rowTop);
                    graphics.drawLine(194, rowTop + this.columnCount * 34, 200, rowTop + this.columnCount * 34);
                    graphics.drawLine(197, rowTop, 197, rowTop + this.columnCount * 34);
                    // The thumb follows itemIndex, not lineCounter, over the track length minus
                    // its own 10-pixel height; with 2 rows and 5 missions, itemIndex 2 gives 58 *
                    // 2 / 4 = 29, and multiplying before dividing keeps the integer result from
                    // dropping to 0.
                    graphics.fillRect(195, rowTop + (this.columnCount * 34 - 10) * this.itemIndex / (this.listLength - 1), 5, 10);
                }

                // Frame 2 is redrawn so it lies above the list at the panel corner.
                Resources.uiSprites.draw(graphics, 31, 55, 2, 0);
                // State 4 is one-shot: after painting the view it raises the prompt for
                // messageIds[1][0] with screenState, then sets aboutCursor to damage, so the next
                // paint shows that state instead.
                if (this.aboutCursor == 4) {
                    this.showPrompt(GameData.messageIds[1][0], this.screenState);
                    this.aboutCursor = this.damage;
                }
                break;
            }
            case 2:
                // Detail is looked up by mission id, taking itemIndex as an absolute slot in the
                // chosen map's list.
                this.drawMissionDetail(graphics, GameData.mapMissions[this.chapterIndex][this.itemIndex]);
                if (this.needsRedraw) {
                    // The box asks whether to accept the mission.
                    this.drawMessageBox(graphics, "是否接受任务？", 136, 135, 0, 11337659, true);
                }
                break;
            default:
                break;
        }

        this.drawMarquee(graphics);
        this.drawToast(graphics);
        // Shows the left banner and a right banner whose label is frame 17.
        drawBottomBanners(graphics, 0, 17);
    }
}
