/*
 * Runs a menu-and-dialog state machine keyed on screenState and draws the panels it needs.
 * setInput reads the current key from KeyQueue and, for two particular key codes, dispatches on
 * screenState to a handler; it then clears the queue through refreshKeyState so each press is
 * acted on once. update stops the background music, saves its tone and the current state, and
 * enters state 34; the second key code in state 34 replays that tone and restores the saved state.
 * The static drawing helpers draw the bevel boxes, frames, header bars, wrapped text, marquee,
 * toast and splash. Pointer input is forwarded to the shared buttonGroup.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainMenuScreen
  implements Scene
{
  /**
   * Every handler in setInput switches on this value. State 34 is entered only through update and
   * left only through the second key code.
   */
  private int screenState;
  private int phase = 0;
  private int menuCursor = 0;

  private static int cardLimit = 7;

  private String[] menuItems = { "新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏" };

  private String unsavedWarning = "未保存的数据将消失，确定返回主菜单？";
  private String loadingText = "载入中……";

  private String[] elementNames = { "--", "火焰", "穿甲", "爆炸", "撞击" };

  private String[] upgradeNames = { "撞击不减速", "旋刃时间延长", "加速消耗减半", "耐久自动恢复" };

  private int actionMode;
  private int frameCounter = 0;
  private boolean paused = false;
  /**
   * The state to go back to when states 10, 12 and 35 are dismissed, and the state passed on to
   * the exit dialog from state 35.
   */
  private int returnScreen;

  private static int[] pageInfo = new int[5];

  private int cursor2;

  private static int difficulty = 1;

  private static boolean soundOn;

  private int cursorColumn;

  private int barCount = 6;

  private int gridRows = 6;

  private boolean dirty;

  private int dialogChoice;

  /**
   * setBounds dereferences this with no null check, so it has to be assigned before any pointer
   * input arrives.
   */
  private static ButtonManager buttonGroup;

  /**
   * drawTextPanel divides 136 by CHAR_WIDTH, so CHAR_WIDTH must be non-zero before any toast or
   * panel is drawn; LINE_SPACING sets both row height and marquee strip height.
   */
  public static int LINE_SPACING;
  public static int CHAR_WIDTH;

  private int exp;

  private int missionIndex;

  private int armor;

  private int aboutCursor;

  private boolean confirmFlag = false;

  private boolean needsRedraw = false;

  private boolean confirmed = false;

  private int fadeTimer;

  private CommandDispatcher dispatcher;

  private int confirmMode;

  private int equipMode;
  private int comboCount;
  private int maxSlots = 10;
  private int previousScreen;
  /**
   * Holds the tone index that update reads from bgmPlayer.currentTone(), so the tone can be
   * restarted when state 34 is left.
   */
  private int buffTimer;
  private String message;
  private int inventoryPage;
  private int equipSlot;
  private int bonus;

  private static String[] bonusLines = { "更多精彩游戏", 
    "尽在游戏频道", "wap.games.example" };

  public static Image backgroundImage;
  private boolean confirmOk = true;
  /**
   * Counts down the remaining drawToast calls for the current toast. showToastMessage sets it to
   * 15, and each draw decrements it.
   */
  private int bonusPoints;
  private String lastMessage;
  private int stepCount;
  private int enemyCount;

  private static String marqueeText;

  /**
   * marqueeX is the current text x. heldKey and lastKey hold the strip width and y position, both
   * set by setMarquee.
   */
  private int marqueeX = 0;

  private int heldKey = 0;

  private int lastKey;

  /**
   * Compared with the first column of each iconPositions row. The initial -1 highlights an icon
   * only if a row carries -1.
   */
  public static int archiveSelected = -1;

  /**
   * Each row pairs the normal frame index with the highlighted frame index for one icon.
   * drawBoardIcons uses column 1 when that icon is selected.
   */
  private static int[][] iconIndices = { { 0, 1 }, { 4, 5 }, { 20, 21 }, { 12, 13 }, { 16, 17 }, { 18, 19 }, { 22, 23 }, { 2, 3 }, { 6, 7 }, { 8, 9 }, { 10, 11 }, { 14, 15 } };
  private int buyQuantity;
  private GameStage audioManager;
  private MusicPlayer musicPlayer;

  private void setMenuScreen(int paramInt)
  {
    this.screenState = 32;
    this.returnScreen = paramInt;
  }

  /**
   * Enters state 33 showing the given text, resets both paging counters to 0 and sets bonus to 15.
   */
  private void openPage(String text, int pageIndex)
  {
    this.screenState = 33;
    this.returnScreen = pageIndex;
    this.message = text;
    this.inventoryPage = 0;
    this.equipSlot = 0;
    this.bonus = 15;
  }

  private void openHomePage()
  {
    this.screenState = 2;
    launchUrl("http://games.example/more", false);
  }

  private void launchUrl(String url, boolean exitAfterLaunch)
  {
    // Any exception from platformRequest is swallowed, so the optional exit below still happens
    // when the request fails.
    try
    {
      ((MIDlet)GameMidlet.getInstance()).platformRequest(url);
    } catch (Exception localException) {
    }
    if (exitAfterLaunch) {
      ((MIDlet)GameMidlet.getInstance()).notifyDestroyed();
    }
  }

  private void showExitDialog(int paramInt) {
    // Enters state 17 and stops the background music before the dialog shows.
    this.screenState = 17;
    this.returnScreen = paramInt;

    if (GameStage.bgmPlayer != null) GameStage.bgmPlayer.release();
  }

  private void drawSplash(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);

    // Centres the image by halving the leftover space; a 200-px-wide image gives x = (240-200)>>1
    // = 20. backgroundImage must already be loaded.
    g.drawImage(backgroundImage, (240 - backgroundImage.getWidth()) >> 1, (320 - backgroundImage.getHeight()) >> 1, 0);

    g.setColor(16777215);

    for (int i = 0; i < bonusLines.length; i++) {
      g.drawString(bonusLines[i], 240 >> 1, 130 + i * 20, 17);
    }

    // Anchors 36 (BOTTOM|LEFT) and 40 (BOTTOM|RIGHT) pin the two labels to the lower corners, 3 px
    // in.
    g.drawString("确定", 0 + 3, 320 - 3, 36);
    g.drawString("退出", 240 - 3, 320 - 3, 40);
  }

  private void launchAndExit()
  {
    if (GameStage.bgmPlayer != null) GameStage.bgmPlayer.release();
    launchUrl("http://games.example/more", true);
  }

  public final boolean isVisible()
  {
    return false;
  }

  public final void update() {
    // The playing tone is saved before release so the second key code in state 34 can restart it.
    if ((GameStage.bgmPlayer != null) && (GameStage.bgmPlayer.isPlaying())) {
      this.buffTimer = GameStage.bgmPlayer.currentTone();
      GameStage.bgmPlayer.release();
    }

    // The saved state is kept when update runs again while already in 34; otherwise 34 would
    // overwrite the state to return to.
    if (this.screenState != 34) this.previousScreen = this.screenState;
    this.screenState = 34;
  }

  private void drawToast(Graphics g)
  {
    // The key is sampled here as well as in setInput, so a toast can be dismissed during drawing.
    this.buyQuantity = KeyQueue.getInstance().getCurrentKey();

    // Any of these keys dismisses the toast early
    if (((this.buyQuantity == 16) || (this.buyQuantity == 262144) || (this.buyQuantity == 524288)) && (this.bonusPoints > 0))
    {
      this.bonusPoints = 0;
      // Clearing the queue stops the same key press from also reaching setInput's handlers.
      refreshKeyState();
    }

    // Post-decrement draws while the count was still positive, so a count of 15 gives exactly 15
    // drawn calls.
    if (this.bonusPoints-- > 0)
      drawTextPanel(g, this.lastMessage, 136, 135, this.stepCount, this.enemyCount, true);
  }

  private void showToastMessage(String paramString, int paramInt1, int paramInt2)
  {
    // Arms the toast for 15 drawToast calls and clears stepCount.
    this.bonusPoints = 15;
    this.lastMessage = paramString;
    this.stepCount = 0;
    this.enemyCount = paramInt2;
  }

  private void drawTextPanel(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    int i = paramInt2 + 5;

    // Estimates the line count from a fixed 136-px width. With CHAR_WIDTH 12 there are 11 chars
    // per line, so a 23-char message gives 22/11+1 = 3 lines. An empty string gives -1/11+1 = 1.
    int j = (paramString.length() - 1) / (136 / CHAR_WIDTH) + 1;

    int k = LINE_SPACING;

    if (paramBoolean) {
      // The box height is rows × LINE_SPACING plus 10, and the text starts 5 px below the box top.
      drawBevelBox(paramGraphics, 42, paramInt2, 156, k * j + 10);
    }
    drawWrappedText(paramGraphics, paramString, 136, 120, i, k, 17, 11337659, 11337659, true);
  }

  private void setMarquee(String s) {
    // Starts the text at the right edge (x=240) of a 240-px strip at y=25.
    marqueeText = s;
    lastKey = 25;
    marqueeX = 240;
    heldKey = 240;
  }

  private void drawMarquee(Graphics g) {
    // Clipping to the strip keeps the scrolling text from drawing outside it. The strip is
    // refilled each call to erase the previous position.
    g.setClip(0, lastKey, heldKey, LINE_SPACING + 2);
    g.setColor(1314311);
    g.fillRect(0, lastKey, heldKey, LINE_SPACING + 2);
    marqueeX -= 2;
    // Wraps only once the whole text has left on the left: 10 chars at CHAR_WIDTH 12 reset when x
    // drops below -120. Each call moves the text 2 px.
    if (marqueeX < -marqueeText.length() * CHAR_WIDTH)
      marqueeX = heldKey;

    g.setColor(7105631);
    g.drawString(marqueeText, marqueeX, lastKey, 20);
    // Restores the full-screen clip so later drawing isn't confined to the strip.
    g.setClip(0, 0, 240, 320);
  }

  private void drawFrame(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramGraphics.setColor(172, 255, 187);
    paramGraphics.drawRect(paramInt1, paramInt2, paramInt3, paramInt4);
    paramGraphics.setColor(334624);
    // drawRect covers w+1 by h+1 pixels, so a fill of w-1 by h-1 offset by 1 lands just inside the
    // outline.
    paramGraphics.fillRect(paramInt1 + 1, paramInt2 + 1, paramInt3 - 1, paramInt4 - 1);
  }

  private void drawBevelBox(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    paramGraphics.setColor(3693428);
    // The fill is inset 2 px so the two-pixel border lines drawn next don't overlap it.
    paramGraphics.fillRect(paramInt1 + 2, paramInt2 + 2, paramInt3 - 4, paramInt4 - 4);

    paramGraphics.setColor(4946331);
    paramGraphics.drawLine(paramInt1, paramInt2, paramInt1 + paramInt3 - 1, paramInt2);
    paramGraphics.drawLine(paramInt1, paramInt2, paramInt1, paramInt2 + paramInt4 - 1);

    paramGraphics.setColor(4286855);
    paramGraphics.drawLine(paramInt1 + 1, paramInt2 + 1, paramInt1 + paramInt3 - 1, paramInt2 + 1);
    paramGraphics.drawLine(paramInt1 + 1, paramInt2 + 1, paramInt1 + 1, paramInt2 + paramInt4 - 2);

    paramGraphics.setColor(3031891);
    paramGraphics.drawLine(paramInt1, paramInt2 + paramInt4 - 1, paramInt1 + paramInt3 - 1, paramInt2 + paramInt4 - 1);
    paramGraphics.drawLine(paramInt1 + paramInt3 - 1, paramInt2, paramInt1 + paramInt3 - 1, paramInt2 + paramInt4 - 1);

    paramGraphics.setColor(3231589);
    paramGraphics.drawLine(paramInt1 + 1, paramInt2 + paramInt4 - 2, paramInt1 + paramInt3 - 2, paramInt2 + paramInt4 - 2);
    paramGraphics.drawLine(paramInt1 + paramInt3 - 2, paramInt2 + 1, paramInt1 + paramInt3 - 2, paramInt2 + paramInt4 - 2);
  }

  // Wraps text at the given width or at '\n' / '@', draws it if requested and returns the line count
  public static int drawWrappedText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, boolean paramBoolean)
  {
    // Counts the lines produced; this is the method's return value.
    int i = 0;

    while (true)
    {
      int j = 0;

      // Widths come from the Graphics object's current font, so set the font before calling.
      Font localFont = paramGraphics.getFont();
      int k = 0;
      int l = 0;

      int i1 = paramInt1;

      // j ends as the index after a break character, or the index of the first character that
      // overflows. It stays 0 when the whole remainder fits.
      while (l < paramString.length())
      {
        char c;
        if (((c = paramString.charAt(l)) == '\n') || (c == '@'))
        {
          j = l + 1;
          break;
        }
        k += localFont.charWidth(c);
        // Example: with width 20 and 8-px glyphs, the third character makes 24 > 20, so j=2 and
        // two characters go on this line.
        if (k > i1) {
          j = l;
          break;
        }
        l++;
      }

      i++;

      // j is also 0 when the first character alone is wider than the limit. The rest is then drawn
      // unwrapped, which also ends the loop.
      if (j == 0)
      {
        if (paramBoolean)
        {
          // Equal colours draw plain text. Differing colours go through TextEffects.drawOutlined
          // with both colours.
          if (paramInt6 == paramInt7) {
            paramGraphics.setColor(paramInt7);
            paramGraphics.drawString(paramString, paramInt2, paramInt3, paramInt5);
          } else {
            TextEffects.drawOutlined(paramGraphics, paramString, paramInt2, paramInt3, paramInt5, paramInt6, paramInt7);
          }
        }

        return i;
      }

      String line;
      // The break character itself is dropped from the drawn line but skipped in the remainder.
      // For example, "ab@cd" draws "ab", then "cd", and returns 2.
      if ((paramString.charAt(j - 1) == '\n') || (paramString.charAt(j - 1) == '@'))
        line = paramString.substring(0, j - 1);
      else {
        line = paramString.substring(0, j);
      }

      if (paramBoolean)
      {
        if (paramInt6 == paramInt7) {
          paramGraphics.setColor(paramInt7);
          paramGraphics.drawString(line, paramInt2, paramInt3, paramInt5);
        } else {
          TextEffects.drawOutlined(paramGraphics, line, paramInt2, paramInt3, paramInt5, paramInt6, paramInt7);
        }
      }

      paramString = paramString.substring(j, paramString.length());

      // Each further line moves down by the given spacing from the starting y.
      paramInt3 += paramInt4;
    }
  }

  private void drawHeaderBar(Graphics g, int x, int y, int w, int h, int colorA, int colorB, int colorC, int colorD, int colorE, int colorF, int colorG)
  {
    g.setColor(colorA);
    g.drawLine(x, y, x + w - 1, y);
    g.setColor(colorB);
    g.drawLine(x, y + 1, x + w - 1, y + 1);
    g.setColor(colorC);
    g.drawLine(x, y + 2, x + w - 1, y + 2);
    g.setColor(colorD);
    g.drawLine(x, y + 3, x + w - 1, y + 3);
    g.setColor(colorE);
    g.fillRect(x, y + 4, w, h - 6);
    g.setColor(colorF);
    g.drawLine(x, y + h - 2, x + w - 1, y + h - 2);
    g.setColor(colorG);
    g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
  }

  public static int countDigits(int paramInt)
  {
    int i = 1;

    // Any negative input returns 1 without counting. Zero also returns 1, and 1234 loops three
    // times to give 4.
    if (paramInt < 0) {
      return 1;
    }
    while (paramInt / 10 > 0) {
      i++;
      paramInt /= 10;
    }
    return i;
  }

  private void refreshKeyState() {
    // After clearing, the key is read again so buyQuantity holds the post-clear value rather than
    // the handled press.
    KeyQueue.getInstance().clear();
    this.buyQuantity = KeyQueue.getInstance().getCurrentKey();
  }

  public final void setInput(KeyQueue paramKeyQueue) {
    this.buyQuantity = paramKeyQueue.getCurrentKey();
    if (this.buyQuantity == 262144) {
      switch (this.screenState) {
      case 2:
        selectMenuItem();
        refreshKeyState();
        return;
      case 3:
        updateMenu();
        refreshKeyState();
        return;
      case 5:
        // State 5 acts only when actionMode is 1, and then only when stageIndex isn't 31 or
        // soundOn is set.
        if ((this.actionMode == 1) && ((GameStage.stageIndex != 31) || (soundOn))) {
          enterSettings();
        }
        refreshKeyState();
        return;
      case 6:
        this.audioManager.continueScene();
        startNewGame();
        refreshKeyState();
        return;
      case 9:
        refreshKeyState();
        return;
      case 10:
        refreshKeyState();
        return;
      case 12:
        syncSound();
        refreshKeyState();
        return;
      case 14:
        loadGameData();
        refreshKeyState();
        return;
      case 17:
        launchAndExit();
        refreshKeyState();
        // This break leads straight to the return below, so the queue is cleared once, just like
        // the other cases.
        break;
      case 20:
        if ((this.audioManager == null) || (this.audioManager.currentDialog == null)) {
          openStatsPage();
        }
        refreshKeyState();
        return;
      case 21:
        openExternalLink();
        refreshKeyState();
        return;
      case 22:
        refreshKeyState();
        return;
      case 24:
      case 25:
        refreshKeyState();
        return;
      case 26:
        executeUpgradePurchase();
        refreshKeyState();
        return;
      case 27:
        performUpgrade();
        refreshKeyState();
        return;
      case 28:
        equipSelectedUpgrade();
        refreshKeyState();
        return;
      case 29:
        confirmInventory();
        refreshKeyState();
        return;
      case 30:
        startGame();
        refreshKeyState();
        return;
      case 35:
        showExitDialog(this.returnScreen);
        refreshKeyState();
        return;
      case 36:
        openHomePage();
        refreshKeyState();
        return;
      default:
        break;
      }
      return;
    }
    if (this.buyQuantity == 524288) {
      switch (this.screenState)
      {
      case 2:
        refreshKeyState();
        return;
      case 3:
        // Choice 0 moves to state 5 and unpauses the audio manager. Choices 1 to 3 reset to 0, and
        // other values are left alone.
        if (this.dialogChoice == 0) {
          this.screenState = 5;
          this.audioManager.paused = false;
        }
        else if ((this.dialogChoice >= 1) && (this.dialogChoice <= 3)) {
          this.dialogChoice = 0;
        }
        refreshKeyState();
        return;
      case 5:
        refreshKeyState();
        return;
      case 10:
      case 12:
        // Leaving states 10 and 12 restores barCount from gridRows and the sound flag from dirty,
        // which undoes the edits made there.
        this.screenState = this.returnScreen;
        this.barCount = this.gridRows;
        GameStage.soundEnabled = this.dirty;
        break;
      case 14:
        returnToMenu();
        GameStage.soundEnabled = false;
        break;
      case 17:
        ((MIDlet)GameMidlet.getInstance()).notifyDestroyed();
        break;
      case 20:
        if ((this.audioManager == null) || (this.audioManager.currentDialog == null)) {
          // Toggles between 0 and 2. Any other value is left unchanged.
          if (this.armor == 0) {
            this.armor = 2;
          } else if (this.armor == 2) {
            this.armor = 0;
          }
        }
        refreshKeyState();
        return;
      case 21:
        if (this.aboutCursor == 0) {
          closeSubMenu(false);
          this.confirmFlag = false;
        } else if (this.aboutCursor == 1) {
          this.aboutCursor = 0;
        } else if (this.aboutCursor == 2) {
          if (this.confirmOk) {
            this.aboutCursor = 1;
          } else {
            this.needsRedraw = false;
            this.confirmed = false;
            this.confirmOk = true;
          }
        }
        refreshKeyState();
        return;
      case 22:
        enterSettings();
        break;
      case 24:
      case 25:
        closeSubMenu(false);
        break;
      case 26:
        // 0 and 7 close the submenu, 1 and 2, 3, 4, 6 fall back to 0, and 8 goes to 7. After 1
        // becomes 0, the second test sees 0 and changes nothing more.
        if (this.fadeTimer == 0) closeSubMenu(false);
        else if (this.fadeTimer == 1) this.fadeTimer = 0;
        if ((this.fadeTimer != 2) && (this.fadeTimer != 3) && (this.fadeTimer != 4) && (this.fadeTimer != 6)) {
          if (this.fadeTimer == 7) closeSubMenu(false);
          else if (this.fadeTimer == 8) this.fadeTimer = 7;
        } else {
          this.fadeTimer = 0;
        }
        refreshKeyState();
        return;
      case 27:
        // 0 closes the submenu and 1, 2, 3, 5 go back to 0. Mode 4 and other values are unchanged.
        if (this.confirmMode == 0) closeSubMenu(false);
        else if (this.confirmMode == 1) this.confirmMode = 0;
        else if (this.confirmMode == 2) this.confirmMode = 0;
        else if (this.confirmMode == 3) this.confirmMode = 0;
        else if (this.confirmMode == 5) this.confirmMode = 0;
        refreshKeyState();
        return;
      case 28:
        // Steps back one level: the even detail modes 2, 4, 6 return to 1, 3, 5, and those return
        // to 0, where the next press closes.
        if (this.equipMode == 0) closeSubMenu(false);
        else if (this.equipMode == 1) this.equipMode = 0;
        else if (this.equipMode == 3) this.equipMode = 0;
        else if (this.equipMode == 5) this.equipMode = 0;
        else if (this.equipMode == 2) this.equipMode = 1;
        else if (this.equipMode == 4) this.equipMode = 3;
        else if (this.equipMode == 6) this.equipMode = 5;
        refreshKeyState();
        return;
      case 29:
        // Going back from 0 wraps to 5, and 5 and 6 return to 0. Index 4 is unchanged.
        if (this.missionIndex == 0) this.missionIndex = 5;
        else if (this.missionIndex == 1) this.missionIndex = 0;
        else if (this.missionIndex == 2) this.missionIndex = 1;
        else if (this.missionIndex == 3) this.missionIndex = 2;
        else if (this.missionIndex == 5) this.missionIndex = 0;
        else if (this.missionIndex == 6) this.missionIndex = 0;
        refreshKeyState();
        return;
      case 30:
        if (this.exp == 0) startNewGame();
        else if (this.exp == 2) startNewGame();
        refreshKeyState();
        return;
      case 34:
        // Resume the music that was playing before the interruption
        if ((GameStage.bgmPlayer != null) && (GameStage.soundEnabled))
        {
          GameStage.bgmPlayer.release();
          // Tones 2 and above restart with argument 1, tones 0 and 1 with -1, and a negative saved
          // tone is not replayed.
          if (this.buffTimer >= 2) GameStage.bgmPlayer.startTone(this.buffTimer, 1);
          else if (this.buffTimer >= 0) GameStage.bgmPlayer.startTone(this.buffTimer, -1);
        }
        // If the saved state was 35 or 36, control goes to state 2 instead of back to that state.
        if ((this.previousScreen != 36) && (this.previousScreen != 35)) this.screenState = this.previousScreen; else
          this.screenState = 2;
        break;
      case 35:
        this.screenState = this.returnScreen;
        break;
      case 36:
        this.screenState = 2;
        break;
      default:
        // Unhandled states return here without clearing the queue, so the key is left for other
        // readers.
        return;
      }
      // Shared clear for the cases above that break out of the switch instead of returning.
      refreshKeyState();
    }
  }

  public final void setBounds(PointerState paramPointerState)
  {
    buttonGroup.handlePointer(paramPointerState);
  }

  public static final void drawBoardIcons(Graphics g) {
    // The clip is widened to 428 px so the 108-px band below y=320 can be cleared and filled with
    // icons.
    g.setClip(0, 0, 240, 428);
    g.setColor(0);
    g.fillRect(0, 320, 240, 108);

    for (int i = 0; i < iconIndices.length; i++) {
      // iconPositions[i] supplies each icon's id, x and y; an icon is highlighted when its id
      // equals archiveSelected.
      if (archiveSelected == iconPositions[i][0]) {
        AnimLoader.video[40].draw(g, iconPositions[i][1], iconPositions[i][2], iconIndices[i][1], 0, 0);
      }
      else {
        AnimLoader.video[40].draw(g, iconPositions[i][1], iconPositions[i][2], iconIndices[i][0], 0, 0);
      }
    }
  }
}
