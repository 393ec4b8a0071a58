/*
 * Drives one screen's loading sequence and its after-stage reward panel. enter arms a short load
 * that drawLoading runs across frames: loadStage, then pauseGame, then an optional save, then
 * finishBattle. prepareSlots fills rewardItems from the stage's mapGrid row, pays gold and flags
 * achievements in Fighter.ammo. drawItemPanel renders according to panelMode. handleKeyInput and
 * confirmRewardAction move the cursors and step panelMode between the reward list (0), the action
 * menu (1), bag slot pick (2), replace confirmation (3), exit confirmation (5) and item
 * description (6). rewardItems, rewardCount, rewardCursor, bagCursor and panelMode are shared by
 * all of these.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements Screen
{
    /**
     * Screen state code: enter sets 31, prepareSlots 29 and finishBattle 20; drawItemPanel and
     * confirmRewardAction pass it to setReturnState.
     */
    private int state;
    /**
     * Static, so one value is shared by every instance; leaveScreen sets it to 19 before starting
     * a new game.
     */
    private static int exitMode;
    private String[] confirmPrompts = {"确定终止任务？", "确定回主菜单？", "确定退出游戏？"};
    private String loadingText = "载入中……";
    private String[] rewardLabels = {"奖励：", "金钱：", "物品："};
    private String[] itemOptions = {"放入", "替换", "查看"};
    private String[] attributeLabels = {"属性1", "属性2"};
    private int auxCounter;
    private int auxValue;
    private int auxIndex;
    /**
     * Frame counter for drawLoading, 0 at rest. The gauge is drawn with the value before the
     * increment, so the bar shows 0 through 5 out of 6.
     */
    private int loadStep;
    public static int lineHeight;
    public static int marginX;
    public String loadingTip;
    /**
     * leaveScreen does nothing unless this is 0.
     */
    private int leavePhase;
    private int baseValue;
    /**
     * Cycles 0, 1, 2, advancing once each time drawGauge or drawMeter runs.
     */
    public int barTick;
    private boolean isMainMenu;
    /**
     * Panel state read by drawItemPanel and the key handlers: 0 reward list, 1 action menu, 2 bag
     * slot pick, 3 replace confirmation, 4 one-shot hand-off set by prepareSlots, 5 exit
     * confirmation, 6 item description.
     */
    private int panelMode;
    // Reward entries: [item id, count]
    private int[][] rewardItems;
    /**
     * Number of live rows at the front of rewardItems; prepareSlots fills at most four, although
     * it allocates five rows.
     */
    private int rewardCount;
    /**
     * Row of rewardItems that is highlighted; reset to 0 whenever an entry is taken.
     */
    private int rewardCursor;
    /**
     * Index into the bag's five-column grid: row bagCursor / 5, column bagCursor % 5.
     */
    private int bagCursor;
    /**
     * Fighter.ammo index of the most recently unlocked achievement flag.
     */
    private int achievementId;
    /**
     * Horizontal nudge of 0, 1 or 2 pixels for the option cursor, advanced once per drawOptionList
     * call.
     */
    public int cursorBlink;
    private int modeTimer;
    private int dialogChoice;
    private boolean active;
    private int categoryIndex;
    private int buttonIndex;
    private int descScroll;
    private int auxState;
    private int auxTimer;
    private int optionCursor;
    private int auxMode;
    private int auxLimit;
    private int auxWidth;
    /**
     * Static scratch buffer, emptied before each use in the description view.
     */
    private static StringBuffer textBuffer = new StringBuffer();
    /**
     * Key bit read by the handlers: 1 and 2 step by one, 4 and 8 step by an option or a row, 16
     * confirms.
     */
    private int keyCode;
    private Sprites gameCore;
    private GameActionHandler activeQuest;

    /**
     * Proceeds only while leavePhase is 0. Music is stopped and the shoot sound reset before
     * loadStep is zeroed and Fighter state is cleared. This way startNewGame begins from a fresh
     * load counter, with mode 31 and exitMode 19 already set.
     */
    private void leaveScreen()
    {
        if (this.leavePhase != 0)
        {
            return;
        } 
        if (Sprites.musicEnabled)
        {
            Sprites.bgmPlayer.stop2();
        }

        GameActionHandler.shootSound.reset();
        this.loadStep = 0;
        Fighter.resetState();
        Sprites.setMode(31);
        exitMode = 19;
        this.startNewGame();
    }

    /**
     * Draws a framed bar centred in areaWidth. The border colour follows frameCount % 6 through
     * four colours for phases 0 to 3, then reuses the phase 2 and phase 1 colours, so it pulses
     * every six frames. The fill is inset 3 px and is (width - 6) * value / max wide, after value
     * is clamped to max. With width 100, value 3 and max 6 that is 94 * 3 / 6 = 47 px. A max of 0
     * would throw on the division.
     */
    private void drawProgressBar(Graphics graphics, int y, int width, int areaWidth, int value, int max, int color)
    {
        if (MainCanvas.getInstance().frameCount % 6 == 0)
        {
            graphics.setColor(5069396);
        } else if (MainCanvas.getInstance().frameCount % 6 == 1)
        {
            graphics.setColor(7437174);
        } else if (MainCanvas.getInstance().frameCount % 6 == 2)
        {
            graphics.setColor(9278865);
        } else if (MainCanvas.getInstance().frameCount % 6 == 3)
        {
            graphics.setColor(11712436);
        } else if (MainCanvas.getInstance().frameCount % 6 == 4)
        {
            graphics.setColor(9278865);
        } else if (MainCanvas.getInstance().frameCount % 6 == 5)
        {
            graphics.setColor(7437174);
        } 

        // A width of width - 1 and a height of 9 make the 1 px outline cover exactly width by 10
        // pixels, with the dark fill one pixel inside it.
        graphics.drawRect((areaWidth - width) / 2, y, width - 1, 9);
        graphics.setColor(2108495);
        graphics.fillRect((areaWidth - width) / 2 + 1, y + 1, width - 2, 8);
        if (value > max)
        {
            value = max;
        }

        graphics.setColor(color);
        graphics.fillRect((areaWidth - width) / 2 + 3, y + 3, (width - 6) * value / max, 4);
    }

    /**
     * Draws the loading tip text first, then a 1 px line at y + 3 from the left edge, width *
     * value / max long after clamping. drawLoading passes width 320 and max 6, so loadStep 3 gives
     * 160 px. It also advances barTick through 0, 1, 2.
     */
    private void drawGauge(Graphics graphics, int y, int width, int areaWidth, int value, int max, int color)
    {
        this.drawWrappedText(graphics, this.loadingTip, 156, 82, 56 + (lineHeight + 2), lineHeight + 2, 0x10 | 4, 8355711, 8355711, true);
        this.barTick++;
        if (this.barTick >= 3)
        {
            this.barTick = 0;
        }

        if (value > max)
        {
            value = max;
        }

        graphics.setColor(color);
        graphics.fillRect(0, y + 3, width * value / max, 1);
    }

    /**
     * Same 1 px line as drawGauge, without the tip text; value is clamped before barTick advances,
     * and a max of 0 would throw.
     */
    private void drawMeter(Graphics graphics, int y, int width, int areaWidth, int value, int max, int color)
    {
        if (value > max)
        {
            value = max;
        }

        this.barTick++;
        if (this.barTick >= 3)
        {
            this.barTick = 0;
        }

        graphics.setColor(color);
        graphics.fillRect(0, y + 3, width * value / max, 1);
    }

    /**
     * Starts the loading sequence: state 31, loadStep 0, and a random tip picked by
     * RandomUtil.nextPositive over the tip array's length. mainMenu decides whether drawLoading
     * saves on its third frame. active is set to true for any stage other than 0; on stage 0 it
     * keeps whatever value it had.
     */
    public void enter(boolean mainMenu)
    {
        this.state = 31;
        this.isMainMenu = mainMenu;
        this.loadStep = 0;
        this.loadingTip = GameActionHandler.loadingTips[RandomUtil.nextPositive(GameActionHandler.loadingTips.length)];
        if (Sprites.stageIndex != 0)
        {
            this.active = true;
        } 

    }

    /**
     * Called once per frame while loading. Each call clears the 320x240 screen, draws the text and
     * gauge, then increments loadStep and runs that step's work. Step 1 loads the stage, 2 pauses,
     * 3 saves and plays the shoot sound only when isMainMenu is set, and 4 and 5 only redraw. On
     * the call that reaches 6, the counter returns to 0 and finishBattle(true) runs.
     */
    private void drawLoading(Graphics graphics)
    {
        GraphicsUtil.fillClipRect(graphics, 0, 0, 320, 240, 0);
        graphics.setColor(14378097);
        graphics.drawString(this.loadingText, 160, 205, 1 | 0x10);
        this.drawGauge(graphics, 200, 320, 320, this.loadStep, 6, 14378097);
        this.loadStep++;
        if (this.loadStep == 1)
        {
            this.gameCore.loadStage();
        } else if (this.loadStep == 2)
        {
            Sprites.pauseGame();
        } else if (this.loadStep == 3 && this.isMainMenu)
        {
            // Fighter.save() is evaluated here as the play argument, so the save is tied to this
            // frame and to isMainMenu.
            GameActionHandler.shootSound.play(Fighter.save(), 1);
        } else if (this.loadStep > 5)
        {
            this.loadStep = 0;
            this.finishBattle(true);
            return;
        }
    }

    /**
     * Builds the reward list for Sprites.stageIndex and does the stage-end bookkeeping; the stage
     * is marked in achievedFlags and the game paused first. Columns of mapGrid[stageIndex] supply
     * id/count pairs: 6/7 and 9/10 when stageCleared, 14/15 at unlock level 1 or more, and 19/20
     * at level 2 or more. Each pair is used only when its id is positive, and it merges into an
     * existing row with the same id. Column 5 is paid as gold only when the stage was cleared.
     */
    private void prepareSlots()
    {
        this.state = 29;
        GameActionHandler.achievedFlags[Sprites.stageIndex] = 1;
        Sprites.pauseGame();
        this.optionCursor = 0;
        this.panelMode = 0;
        this.rewardCount = 0;
        this.rewardItems = null;
        // Five rows are allocated while at most four pairs are added; rewardCount, not the array
        // length, marks the live rows.
        this.rewardItems = new int[5][2];
        if (Sprites.stageCleared)
        {
            if (GameActionHandler.mapGrid[Sprites.stageIndex][6] > 0)
            {
                this.rewardItems[0][0] = GameActionHandler.mapGrid[Sprites.stageIndex][6];
                this.rewardItems[0][1] = GameActionHandler.mapGrid[Sprites.stageIndex][7];
                this.rewardCount++;
            } 

            if (GameActionHandler.mapGrid[Sprites.stageIndex][9] > 0)
            {
                // Compares only against row 0. If columns 6 and 9 both hold id 3, with counts 2
                // and 1, the result is one row [3, 3]. When column 6 was 0, row 0's id is still 0,
                // so a positive id here is appended as row 0.
                if (GameActionHandler.mapGrid[Sprites.stageIndex][9] != this.rewardItems[0][0])
                {
                    this.rewardItems[this.rewardCount][0] = GameActionHandler.mapGrid[Sprites.stageIndex][9];
                    this.rewardItems[this.rewardCount][1] = GameActionHandler.mapGrid[Sprites.stageIndex][10];
                    this.rewardCount++;
                } else
                {
                    this.rewardItems[0][1] += GameActionHandler.mapGrid[Sprites.stageIndex][10];
                } 
            } 

            Fighter.addGold(GameActionHandler.mapGrid[Sprites.stageIndex][5]);
        } 

        // A linear search over the live rows merges a repeated id by adding the counts; a new id
        // is appended at index rewardCount.
        if (this.gameCore.getUnlockLevel() >= 1)
        {
            boolean found = false;
            if (GameActionHandler.mapGrid[Sprites.stageIndex][14] > 0)
            {
                for (int i = 0; i < this.rewardCount; i++)
                {
                    if (GameActionHandler.mapGrid[Sprites.stageIndex][14] == this.rewardItems[i][0])
                    {
                        this.rewardItems[i][1] += GameActionHandler.mapGrid[Sprites.stageIndex][15];
                        found = true;
                        break;
                    } 
                }

                if (!found)
                {
                    this.rewardItems[this.rewardCount][0] = GameActionHandler.mapGrid[Sprites.stageIndex][14];
                    this.rewardItems[this.rewardCount][1] = GameActionHandler.mapGrid[Sprites.stageIndex][15];
                    this.rewardCount++;
                } 
            } 
        } 

        if (this.gameCore.getUnlockLevel() >= 2)
        {
            boolean found = false;
            if (GameActionHandler.mapGrid[Sprites.stageIndex][19] > 0)
            {
                for (int i = 0; i < this.rewardCount; i++)
                {
                    if (GameActionHandler.mapGrid[Sprites.stageIndex][19] == this.rewardItems[i][0])
                    {
                        this.rewardItems[i][1] += GameActionHandler.mapGrid[Sprites.stageIndex][20];
                        found = true;
                        break;
                    } 
                }

                if (!found)
                {
                    this.rewardItems[this.rewardCount][0] = GameActionHandler.mapGrid[Sprites.stageIndex][19];
                    this.rewardItems[this.rewardCount][1] = GameActionHandler.mapGrid[Sprites.stageIndex][20];
                    this.rewardCount++;
                } 
            } 
        } 

        // Achievement flags live in Fighter.ammo, and panelMode 4 defers the hand-off to the next
        // drawItemPanel. Slot 9 is checked only on a call where slot 8 was already set, so the two
        // are earned in order and never both in one call.
        GameActionHandler.allStagesCleared(Sprites.stageIndex);
        if (Fighter.ammo[8] != 1)
        {
            if (GameActionHandler.allBossesCleared())
            {
                Fighter.ammo[8] = 1;
                this.achievementId = 8;
                this.panelMode = 4;
            } 
        } else
        {
            if (Fighter.ammo[9] != 1)
            {
                if (GameActionHandler.allCleared())
                {
                    Fighter.ammo[9] = 1;
                    this.achievementId = 9;
                    this.panelMode = 4;
                } 
            } 
        } 

        // The else-if chain grants at most one gold milestone per call. With 1200 gold and slot 5
        // unset, only slot 5 is set now, and slot 6 waits for a later call. A milestone here
        // overwrites any achievementId set by the clear checks above.
        if (Fighter.gold >= 300 && Fighter.ammo[5] != 1)
        {
            Fighter.ammo[5] = 1;
            this.achievementId = 5;
            this.panelMode = 4;
        } else if (Fighter.gold >= 1000 && Fighter.ammo[6] != 1)
        {
            Fighter.ammo[6] = 1;
            this.achievementId = 6;
            this.panelMode = 4;
        } else if (Fighter.gold >= 3000 && Fighter.ammo[7] != 1)
        {
            Fighter.ammo[7] = 1;
            this.achievementId = 7;
            this.panelMode = 4;
        } 

    }

    /**
     * Draws a centred frame sized to fit the options and the cursor icon (frame 24 of uiSprite),
     * then the labels, with the entry at selected highlighted. Height is options.length *
     * (lineHeight + 10) + 14 and top is (240 - height) / 2. With lineHeight 12 and three options,
     * the frame is 80 high at top 80. The cursor's row comes from optionCursor, not from selected.
     */
    private void drawOptionList(Graphics graphics, String[] options, int selected)
    {
        int gap = 12;
        int spacing = 10;
        int top = (240 - options.length * (lineHeight + spacing) - spacing - 4) / 2;
        int left = (320 - 2 * marginX - gap * 3 - Sprites.uiSprite.getWidth(24) - 4) / 2;
        this.drawOptionFrame(graphics, left, top, 2 * marginX + gap * 3 + Sprites.uiSprite.getWidth(24) + 4, options.length * (lineHeight + spacing) + spacing + 4);
        for (int i = 0; i < options.length; ++i)
        {
            if (i == selected)
            {
                graphics.setColor(14221255);
            } else
            {
                graphics.setColor(5869201);
            } 

            graphics.drawString(options[i], left + Sprites.uiSprite.getWidth(24) + gap + 5, top + 2 + spacing + i * (lineHeight + spacing), 0x10 | 4);
        }

        // When cursorBlink reaches 3 it is reset and drawn at 0 in the same call, so the nudge
        // runs 0, 1, 2, 0, 1, 2.
        if (this.cursorBlink < 3)
        {
            Sprites.uiSprite.draw(graphics, left + gap + this.cursorBlink, top + 2 + spacing + (lineHeight - Sprites.uiSprite.getHeight(24)) / 2 + this.optionCursor * (lineHeight + spacing), 24, 0);
        } else
        {
            this.cursorBlink = 0;
            Sprites.uiSprite.draw(graphics, left + gap + this.cursorBlink, top + 2 + spacing + (lineHeight - Sprites.uiSprite.getHeight(24)) / 2 + this.optionCursor * (lineHeight + spacing), 24, 0);
        }

        ++this.cursorBlink;
    }

    /**
     * Renders the reward screen for the current panelMode over a full panel. Modes 2 and 3 show
     * the bag grid; modes 0, 1, 4 and 5 show the stage summary and reward strip. Mode 6 skips both
     * and shows the description box further down. Overlays follow in a fixed order: the menu image
     * and animation, the prompts for modes 5 and 3, the description box, the toast, then side
     * gauges whose arguments depend on the mode.
     */
    private void drawItemPanel(Graphics graphics)
    {
        this.drawFullPanel(graphics, 3951953, true);
        int digitWidth = Sprites.fontSprite.getWidth(41);
        int digitHeight = Sprites.fontSprite.getHeight(41);
        if (this.panelMode != 0 && this.panelMode != 1 && this.panelMode != 4 && this.panelMode != 5)
        {
            if (this.panelMode == 2 || this.panelMode == 3)
            {
                Sprites.fontSprite.draw(graphics, 87, 46, 23, 0);
                GraphicsUtil.drawNumberRight(graphics, Sprites.fontSprite, 41, 87 + Sprites.fontSprite.getWidth(23) + 10 + digitCount(Sprites.selectedDigit) * digitWidth, 46 + (Sprites.fontSprite.getHeight(23) - Sprites.fontSprite.getHeight(41)) / 2, Sprites.selectedDigit, false);
                graphics.setColor(12105912);
                graphics.drawRect(87, 80, 88, 105);
                graphics.setColor(7158528);
                graphics.fillRect(88, 81, 86, 103);
                // Bag cells sit on a 5-column, 6-row grid with a 17 px pitch. Cell i is at x 89 +
                // (i % 5) * 17 and y 82 + (i / 5) * 17, so cell 7 lands at (123, 99).
                for (int i = 0; i < 30; ++i)
                {
                    graphics.setColor(0);
                    graphics.drawRect(89 + i % 5 * 17, 82 + i / 5 * 17, 15, 15);
                }

                // Occupied slots draw their item icon, with the count from getSlotValue(1, i)
                // anchored at the cell's lower-right corner. Empty slots are filled black, as are
                // the unused cells up to slotCount.
                for (int i = 0; i < Fighter.itemSlots.size(); ++i)
                {
                    if (Fighter.itemSlots.getSlotItem(i) != null)
                    {
                        Sprites.sprite60.draw(graphics, 89 + i % 5 * 17, 82 + i / 5 * 17, Fighter.itemSlots.getItemType(i).getIconId(), 0);
                        GraphicsUtil.drawNumberLeft(graphics, Sprites.fontSprite, 60, 89 + i % 5 * 17 + 16, 82 + i / 5 * 17 + 16 - Sprites.fontSprite.getHeight(60), Fighter.itemSlots.getSlotValue(1, i), false);
                    } else
                    {
                        graphics.setColor(0);
                        graphics.fillRect(90 + i % 5 * 17, 83 + i / 5 * 17, 14, 14);
                    } 
                }

                for (int i = Fighter.itemSlots.size(); i < Fighter.slotCount; ++i)
                {
                    graphics.setColor(0);
                    graphics.fillRect(90 + i % 5 * 17, 83 + i / 5 * 17, 14, 14);
                }

                // Locked bag slots
                for (int i = Fighter.slotCount; i < 30; ++i)
                {
                    Sprites.uiSprite.draw(graphics, 90 + i % 5 * 17, 83 + i / 5 * 17, 29, 0);
                }

                // The selection frame sits 3 px up and left of the cell origin and follows
                // bagCursor on the same grid.
                this.drawSelectionFrame(graphics, 86 + this.bagCursor % 5 * 17, 79 + this.bagCursor / 5 * 17);
            }
        } else
        {
            graphics.setColor(16777215);
            int row = 0;
            int top = 20;
            int rowHeight = 25;
            Sprites.fontSprite.draw(graphics, 87, 26 + top, 23, 0);
            // The number's x adds digitCount times the digit width to a point 10 px past the
            // label, so the anchor moves with the number's length.
            GraphicsUtil.drawNumberRight(graphics, Sprites.fontSprite, 41, 87 + Sprites.fontSprite.getWidth(23) + 10 + digitCount(Sprites.selectedDigit) * digitWidth, 26 + top + (Sprites.fontSprite.getHeight(23) - digitHeight) / 2, Sprites.selectedDigit, false);
            ++row;
            Sprites.fontSprite.draw(graphics, 87, 26 + top + row * rowHeight, 24, 0);
            Sprites.fontSprite.draw(graphics, 87 + Sprites.fontSprite.getWidth(24), 26 + top + row * rowHeight, 26, 0);
            // The gold row reads column 5 of the mapGrid row named by
            // buttonGrid[categoryIndex][buttonIndex], the same column that prepareSlots pays out.
            GraphicsUtil.drawNumberRight(graphics, Sprites.fontSprite, 41, 87 + Sprites.fontSprite.getWidth(24) + Sprites.fontSprite.getWidth(26) + 10 + digitCount(GameActionHandler.mapGrid[GameActionHandler.buttonGrid[this.categoryIndex][this.buttonIndex]][5]) * digitWidth, 26 + top + (Sprites.fontSprite.getHeight(26) - digitHeight) / 2 + row * rowHeight, GameActionHandler.mapGrid[GameActionHandler.buttonGrid[this.categoryIndex][this.buttonIndex]][5], false);
            ++row;
            Sprites.fontSprite.draw(graphics, 87, 26 + top + row * rowHeight, 22, 0);
            // Weight is shown as a whole percentage, currentWeight * 100 / maxWeight. For example,
            // 45 of 60 gives 75, and a maxWeight of 0 would throw.
            GraphicsUtil.drawNumberRight(graphics, Sprites.fontSprite, 41, 87 + Sprites.fontSprite.getWidth(22) + 10 + digitCount(Fighter.currentWeight * 100 / Fighter.maxWeight) * digitWidth, 26 + top + (Sprites.fontSprite.getHeight(22) - digitHeight) / 2 + row * rowHeight, Fighter.currentWeight * 100 / Fighter.maxWeight, false);
            Sprites.fontSprite.draw(graphics, 87 + Sprites.fontSprite.getWidth(22) + 15 + digitCount(Fighter.currentWeight * 100 / Fighter.maxWeight) * digitWidth, 26 + top + row * rowHeight, 55, 0);
            ++row;
            if (this.rewardCount > 0)
            {
                Sprites.fontSprite.draw(graphics, 87, 26 + top + row * rowHeight, 24, 0);
                Sprites.fontSprite.draw(graphics, 87 + Sprites.fontSprite.getWidth(24), 26 + top + row * rowHeight, 33, 0);
                ++row;
                graphics.setColor(16777215);
                // The reward frame grows 18 px per live entry. Each icon comes from entities[id -
                // 1], so ids are 1-based.
                graphics.drawRect(87, 26 + top + row * rowHeight, this.rewardCount * 18, 19);

                for (int i = 0; i < this.rewardCount; ++i)
                {
                    graphics.setColor(7158528);
                    graphics.drawRect(88 + i * 17, 26 + top + 1 + row * rowHeight, 16, 16);
                    graphics.setColor(0);
                    graphics.drawRect(89 + i * 17, 26 + top + 2 + row * rowHeight, 15, 15);
                    Sprites.sprite60.draw(graphics, 89 + i * 17, 26 + top + 2 + row * rowHeight, GameActionHandler.entities[this.rewardItems[i][0] - 1].getIconId(), 0);
                    GraphicsUtil.drawNumberLeft(graphics, Sprites.fontSprite, 60, 89 + i % 9 * 17 + 16, 26 + top + 2 + row * rowHeight + 16 - Sprites.fontSprite.getHeight(60), this.rewardItems[i][1], false);
                }

                // The remaining cells of the five-cell strip are drawn as empty slots.
                for (int i = this.rewardCount; i < 5; ++i)
                {
                    graphics.setColor(7158528);
                    graphics.drawRect(88 + i * 17, 26 + top + 1 + row * rowHeight, 16, 16);
                    graphics.setColor(16777215);
                    graphics.drawRect(89 + i * 17, 26 + top + 2 + row * rowHeight, 15, 15);
                    graphics.setColor(0);
                    graphics.fillRect(90 + i * 17, 26 + top + 3 + row * rowHeight, 14, 14);
                }

                // rewardCursor never exceeds rewardCount - 1, which is at most 3, so rewardCursor
                // / 5 stays 0 and the frame and name follow rewardCursor % 5.
                this.drawSelectionFrame(graphics, 86 + this.rewardCursor % 5 * 17, 26 + top - 1 + row * rowHeight + this.rewardCursor / 5 * 17);
                ++row;
                graphics.setColor(215, 255, 199);
                graphics.drawString(GameActionHandler.entities[this.rewardItems[this.rewardCursor][0] - 1].getName(), 87, 26 + top + 3 + row * rowHeight + this.rewardCursor / 5 * 17, 0x10 | 4);
            } else
            {
                ++row;
                for (int i = 0; i < 5; ++i)
                {
                    graphics.setColor(7158528);
                    graphics.drawRect(88 + i * 17, 26 + top + 1 + row * rowHeight, 16, 16);
                    graphics.setColor(16777215);
                    graphics.drawRect(89 + i * 17, 26 + top + 2 + row * rowHeight, 15, 15);
                    graphics.setColor(0);
                    graphics.fillRect(90 + i * 17, 26 + top + 3 + row * rowHeight, 14, 14);
                }
            } 

            // Mode 1 overlays the three itemOptions entries on the summary.
            if (this.panelMode == 1)
            {
                this.drawOptionList(graphics, this.itemOptions, this.optionCursor);
            } else if (this.panelMode == 4)
            {
                // Mode 4 is one-shot: prepareSlots sets it on a new achievement, and the first
                // draw passes state to setReturnState and drops back to mode 0.
                this.setReturnState(this.state);
                this.panelMode = 0;
            } 

        } 

        graphics.drawImage(Sprites.menuSprite, 200, 22, 0);
        // The animation plays only during the first getFrameCount(0) frames of each 40-frame
        // cycle. With 4 frames, it runs while frameCount % 40 is 0 to 3.
        if (MainCanvas.getInstance().frameCount % 40 < Sprites.animJ.getFrameCount(0))
        {
            Sprites.animJ.draw(graphics, 242, 55, 0, MainCanvas.getInstance().frameCount % Sprites.animJ.getFrameCount(0), 0);
        } 

        if (this.panelMode == 5)
        {
            // Stage 18 gets its own exit prompt, matching the separate exit path in
            // confirmRewardAction.
            if (Sprites.stageIndex == 18)
            {
                this.drawWrappedBox(graphics, "确定退出？", 136, 95, 0, 11337659, true);
            } else
            {
                this.drawWrappedBox(graphics, "确定返回指挥中心？", 136, 95, 0, 11337659, true);
            }
        } else if (this.panelMode == 3)
        {
            this.drawWrappedBox(graphics, "确定替换？", 136, 95, 0, 11337659, true);
        } 

        if (this.panelMode == 6)
        {
            int row = 0;
            // The description box is 7 lines plus 10 px high and vertically centred; the text is
            // offset by descScroll.
            int top = (240 - (7 * lineHeight + 10)) / 2;
            this.drawPanel(graphics, 82, top, 156, 7 * lineHeight + 10);
            graphics.setColor(11337659);
            graphics.drawString(GameActionHandler.entities[this.rewardItems[this.rewardCursor][0] - 1].getName(), 160, top + 10 + row * (lineHeight + 5), 0x10 | 1);
            ++row;
            int visibleLines = 100 / (lineHeight + 2);
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(GameActionHandler.entities[this.rewardItems[this.rewardCursor][0] - 1].getDescription());
            int lines = row + this.drawWrappedText(graphics, textBuffer.toString(), 136, 160, top + 15 + (lineHeight + 2) * row + this.descScroll, lineHeight + 2, 0x10 | 1, 14808063, 14808063, true);
        } 

        this.drawToast(graphics);
        // Mode 3, then mode 0 with no rewards together with mode 6, then every other mode each
        // pass a different pair to drawSideGauges.
        if (this.panelMode == 3)
        {
            this.drawSideGauges(graphics, 0, 16);
        } else if ((this.panelMode == 0 && this.rewardCount == 0) || this.panelMode == 6)
        {
            this.drawSideGauges(graphics, -1, 17);
        } else
        {
            this.drawSideGauges(graphics, 0, 17);
        } 

    }

    /**
     * Routes keyCode by panelMode and calls flushEvent after every handled code; other codes are
     * ignored without flushing. Cursors are clamped rather than wrapped.
     */
    private void handleKeyInput()
    {
        switch (this.keyCode)
        {
            case 1: 
                if (this.panelMode == 0)
                {
                    --this.rewardCursor;
                    if (this.rewardCursor < 0)
                    {
                        this.rewardCursor = 0;
                    } 
                } else if (this.panelMode != 1 && this.panelMode == 2)
                {
                    --this.bagCursor;
                    if (this.bagCursor < 0)
                    {
                        this.bagCursor = 0;
                    } 
                } 

                this.flushEvent();
                break;
            case 2: 
                if (this.panelMode != 0)
                {
                    if (this.panelMode != 1)
                    {
                        if (this.panelMode == 2)
                        {
                            ++this.bagCursor;
                            // Clamps to the last occupied slot. With an empty bag, size() - 1 is
                            // -1, so the second check pins the cursor to 0.
                            if (this.bagCursor > Fighter.itemSlots.size() - 1)
                            {
                                this.bagCursor = Fighter.itemSlots.size() - 1;
                                if (this.bagCursor < 0)
                                {
                                    this.bagCursor = 0;
                                } 
                            } 
                        }
                    }
                } else
                {
                    if (this.rewardCount > 0)
                    {
                        ++this.rewardCursor;
                        if (this.rewardCursor > this.rewardCount - 1)
                        {
                            this.rewardCursor = this.rewardCount - 1;
                        } 
                    } 
                } 

                this.flushEvent();
                break;
            case 4: 
                if (this.panelMode != 0)
                {
                    if (this.panelMode == 1)
                    {
                        --this.optionCursor;
                        if (this.optionCursor < 0)
                        {
                            this.optionCursor = 0;
                        } 
                    } else if (this.panelMode == 2)
                    {
                        // Moves back one row of five only when such a row exists.
                        if (this.bagCursor >= 5)
                        {
                            this.bagCursor -= 5;
                        } 
                    } 
                } 

                this.flushEvent();
                break;
            case 8: 
                if (this.panelMode != 0)
                {
                    if (this.panelMode == 1)
                    {
                        ++this.optionCursor;
                        // Clamped to 2, the last of the three itemOptions entries.
                        if (this.optionCursor > 2)
                        {
                            this.optionCursor = 2;
                        } 
                    } else if (this.panelMode == 2)
                    {
                        // Advances a row only when the target index stays below size(). With 12
                        // slots, cursor 6 may move to 11, but cursor 7 stays put.
                        if (this.bagCursor <= Fighter.itemSlots.size() - 6)
                        {
                            this.bagCursor += 5;
                        } 
                    } 
                } 

                this.flushEvent();
                break;
            // Code 16 confirms the current panel step.
            case 16: 
                this.confirmRewardAction();
                this.flushEvent();
                break;
            default:
                break;
        } 

    }

    /**
     * Advances the reward panel's state. Mode 0 opens the action menu only when rewards remain. In
     * mode 1, option 0 stores the selected reward if itemSlots.canAdd returns true, option 1
     * starts bag selection at slot 0, and any other option opens the description. Mode 2 asks for
     * confirmation, mode 3 writes the reward into the chosen bag slot, and mode 5 leaves the
     * panel. Other modes do nothing here.
     */
    private void confirmRewardAction()
    {
        if (this.panelMode == 0)
        {
            if (this.rewardCount > 0)
            {
                this.panelMode = 1;
            } 
        } else if (this.panelMode == 1)
        {
            if (this.optionCursor == 0)
            {
                this.panelMode = 0;
                if (Fighter.itemSlots.canAdd(this.rewardItems[this.rewardCursor][0], this.rewardItems[this.rewardCursor][1]))
                {
                    // A stored reward marks its id in collectedFlags at index id - 1. If that
                    // completes the set and Fighter.ammo[0] is still unset, the achievement is
                    // flagged and state is passed to setReturnState.
                    GameActionHandler.collectedFlags[this.rewardItems[this.rewardCursor][0] - 1] = 1;
                    if (GameActionHandler.allEntitiesDone() && Fighter.ammo[0] != 1)
                    {
                        Fighter.ammo[0] = 1;
                        this.achievementId = 0;
                        this.setReturnState(this.state);
                    } 

                    this.showToast("放入成功", 0, 16777215);
                    // The count must be zeroed and rewardCount decremented before compactSlots,
                    // because compactSlots sizes its new array from rewardCount and copies only
                    // rows with a positive count. Taking the middle of three entries leaves a
                    // two-row array holding the first and third entries.
                    this.rewardItems[this.rewardCursor][1] = 0;
                    --this.rewardCount;
                    this.compactSlots();
                    this.rewardCursor = 0;
                } else
                {
                    this.showToast("包裹已满", 0, 16777215);
                } 
            } else if (this.optionCursor == 1)
            {
                this.bagCursor = 0;
                this.panelMode = 2;
            } else
            {
                this.panelMode = 6;
            } 
        } else if (this.panelMode == 2)
        {
            this.panelMode = 3;
        } else if (this.panelMode == 3)
        {
            // addItem receives the count, the id and the target slot index from bagCursor.
            Fighter.itemSlots.addItem(this.rewardItems[this.rewardCursor][1], this.rewardItems[this.rewardCursor][0], this.bagCursor);
            GameActionHandler.collectedFlags[this.rewardItems[this.rewardCursor][0] - 1] = 1;
            if (GameActionHandler.allEntitiesDone() && Fighter.ammo[0] != 1)
            {
                Fighter.ammo[0] = 1;
                this.achievementId = 0;
                this.setReturnState(this.state);
            } 

            this.rewardItems[this.rewardCursor][1] = 0;
            --this.rewardCount;
            this.compactSlots();
            this.rewardCursor = 0;
            this.showToast("替换成功", 0, 16777215);
            this.panelMode = 0;
        } else if (this.panelMode == 5)
        {
            // Stage 18 saves, reloads the stage, enters the main menu and restarts background
            // track 0. Any other stage stops the music and re-enters the loading sequence with
            // mainMenu true, so drawLoading saves again on its third frame after the save done
            // here.
            if (Sprites.stageIndex == 18)
            {
                GameActionHandler.shootSound.play(Fighter.save(), 1);
                this.gameCore.loadStage();
                this.enterMainMenu();
                if (Sprites.musicEnabled)
                {
                    Sprites.bgmPlayer.stop2();
                    Sprites.bgmPlayer.play(0, -1);
                } 
            } else
            {
                if (Sprites.musicEnabled)
                {
                    Sprites.bgmPlayer.stop2();
                } 

                this.active = true;
                this.enter(true);
                GameActionHandler.shootSound.play(Fighter.save(), 1);
            } 
        } 

    }

    // Drops reward entries whose count has reached zero
    private void compactSlots()
    {
        // The new array has exactly rewardCount rows, so rewardCount must already count only the
        // positive entries; with rewardCount 0 the result is an empty array.
        int[][] slots = new int[this.rewardCount][2];
        int count = 0;
        for (int i = 0; i < this.rewardItems.length; ++i)
        {
            if (this.rewardItems[i][1] > 0)
            {
                slots[count][0] = this.rewardItems[i][0];
                slots[count++][1] = this.rewardItems[i][1];
            } 
        }

        this.rewardItems = null;
        this.rewardItems = slots;
    }

    private void drawEmptyPanel(Graphics graphics)
    {
    }

    /**
     * Only code 16 is handled on release; it calls onIdle and then clears the event.
     */
    private void onKeyRelease()
    {
        switch (this.keyCode)
        {
            case 16: 
                this.onIdle();
                this.flushEvent();
                break;
            default:
                break;
        } 

    }

    private void onIdle()
    {
    }

    /**
     * Moves the screen to state 20 and opens the mode text menuText[0][1] with the mode timer
     * zeroed. When stopMusic is set and music is enabled, background track 1 starts. The first
     * call while menuFlags[0] is 0 raises that flag, fetches gameCore from Sprites.getScroller if
     * it is still null, and calls loadCenterLevel on activeQuest. Later calls skip this while the
     * flag stays 1. dialogChoice always returns to 0.
     */
    private void finishBattle(boolean stopMusic)
    {
        if (stopMusic && Sprites.musicEnabled)
        {
            Sprites.bgmPlayer.play(1, -1);
        }

        this.state = 20;
        this.modeTimer = 0;
        this.enterMode(GameActionHandler.menuText[0][1]);

        if (GameActionHandler.menuFlags[0] == 0)
        {
            GameActionHandler.menuFlags[0] = 1;

            if (this.gameCore == null)
            {
                this.gameCore = Sprites.getScroller();
            }

            this.activeQuest.loadCenterLevel();
        }

        this.dialogChoice = 0;
    }
}
