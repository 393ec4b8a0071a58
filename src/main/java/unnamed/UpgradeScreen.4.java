/*
 * Runs a step-by-step confirmation for upgrading the item at itemCursor, and draws two stat panels
 * for weapons and armor on a 320-pixel-tall layout. runUpgradeStep reads the item's current level
 * from CommandDispatcher.slotStates and that level's cost block from CommandDispatcher.scoreTable.
 * It compares these with Player2's money and material counts, then either advances confirmMode or
 * resets it to 0 with a toast. Both drawing methods place every row and column from the shared
 * static lineHeight and charWidth. They draw numbers with GameStage.fontSprites region 41 and use
 * frames 53 and 54 as markers.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * 升级界面：处理装备升级的确认流程，并绘制装备属性面板。
 */
public final class UpgradeScreen implements Screen {
   private int phase = 0;
   private static int cardLimit = 7;
   /** 主菜单选项文本（新游戏、继续游戏、更多游戏、设置、帮助、关于、退出游戏） */
   private String[] menuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
   /** 元素类型名称（索引 0 表示无元素） */
   private String[] elementNames = new String[]{"--", "\u706b\u7130", "\u7a7f\u7532", "\u7206\u70b8", "\u649e\u51fb"};
   /** 属性标签名称（索引：0=属性1, 1=属性2） */
   private String[] attributeNames = new String[]{"\u5c5e\u60271", "\u5c5e\u60272"};
   private boolean paused = false;
   private int returnScreen;
   private int cursor2;
   private int gridRows = 6;
   private boolean dirty;
   public static int lineHeight;// 每行文本高度（像素）
   public static int charWidth;// 单字符宽度（像素）
   private int actionType; // 操作类型：决定确认流程从状态 1 进入哪一步
   private int itemCursor;// 当前选中的物品索引
   /**
    * runUpgradeStep only advances modes 0, 1, 3 and 5; in modes 2, 4 and 6 a call changes nothing.
    */
   private int confirmMode;// 升级确认流程的状态
   private int maxSlots = 10;

   /**
    * 推进升级确认流程一步：
    *   confirmMode == 0：设为 1
    *   confirmMode == 1：actionType==0 时设为 2；actionType==1 时，
    *       若该物品已升级过（slotStates > 0）设为 5，否则设为 3
    *   confirmMode == 3：金钱与材料都充足时设为 4，否则提示并回到 0
    *   confirmMode == 5：未到最高等级且持有该物品、材料与金钱充足时设为 6，否则提示并回到 0
    * scoreTable 每级占 7 项：1、3、5 为材料编号，2、4、6 为所需数量，7 为所需金钱。
    */
   private void runUpgradeStep() {
      if (this.confirmMode == 0) {
         this.confirmMode = 1;
      } else if (this.confirmMode == 1) {
         // Any actionType other than 0 or 1 leaves the mode at 1.
         if (this.actionType == 0) {
            this.confirmMode = 2;
         } else if (this.actionType == 1) {
            // slotStates holds the item's current level: level 0 goes to the first-upgrade check
            // (3), and any higher level goes to the further-upgrade check (5).
            if (CommandDispatcher.slotStates[this.itemCursor] > 0) {
               this.confirmMode = 5;
            } else {
               this.confirmMode = 3;
            }
         }
      } else if (this.confirmMode == 3) {
         // Mode 3 is only reached at level 0, so this reads the level-0 block: money at index 7,
         // material ids at 1, 3 and 5, and counts at 2, 4 and 6. At level 2 the same formula gives
         // money at 21 and ids at 15, 17 and 19; index 0 of a row is never read here.
         if (Player2.getScore() >= CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
            // All three material pairs must be met, and weaponSlots.getCount is asked by the
            // material id taken from the table.
            if (Player2.weaponSlots.getCount(CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7]) >= CommandDispatcher.scoreTable[this.itemCursor][2 + CommandDispatcher.slotStates[this.itemCursor] * 7]
               && Player2.weaponSlots.getCount(CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7]) >= CommandDispatcher.scoreTable[this.itemCursor][4 + CommandDispatcher.slotStates[this.itemCursor] * 7]
               && Player2.weaponSlots.getCount(CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7]) >= CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
               // Passing both checks only moves to mode 4; this method deducts nothing and does
               // not raise slotStates.
               this.confirmMode = 4;
            } else {
               // Every failed check resets confirmMode to 0, so the next call restarts the flow at
               // mode 1 rather than retrying the same check.
               this.showToastMessage("\u6750\u6599\u4e0d\u8db3", 0, 16777215);
               this.confirmMode = 0;
            }
         } else {
            // Money is checked before materials here, so when both are short only the money toast
            // shows; mode 5 checks them in the opposite order.
            this.confirmMode = 0;
            this.showToastMessage("\u91d1\u94b1\u4e0d\u8db3", 0, 16777215);
         }
      } else if (this.confirmMode == 5) {
         // Items below index 20 stop at level 4 and items from 20 up stop at level 1; for example,
         // itemCursor 21 at level 1 resets to 0 here before any cost is looked up.
         if (this.itemCursor < 20 && CommandDispatcher.slotStates[this.itemCursor] >= 4 || this.itemCursor >= 20 && CommandDispatcher.slotStates[this.itemCursor] >= 1) {
            this.confirmMode = 0;
            this.showToastMessage("\u5df2\u5230\u6700\u9ad8\u7b49\u7ea7", 0, 16777215);
         } else if (Player2.itemSlots.getCount(this.itemCursor + 1) <= 0
            || CommandDispatcher.slotStates[this.itemCursor] <= 0
            || Player2.weaponSlots.getCount(CommandDispatcher.scoreTable[this.itemCursor][1 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][2 + CommandDispatcher.slotStates[this.itemCursor] * 7]
            || Player2.weaponSlots.getCount(CommandDispatcher.scoreTable[this.itemCursor][3 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][4 + CommandDispatcher.slotStates[this.itemCursor] * 7]
            || Player2.weaponSlots.getCount(CommandDispatcher.scoreTable[this.itemCursor][5 + CommandDispatcher.slotStates[this.itemCursor] * 7]) < CommandDispatcher.scoreTable[this.itemCursor][6 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
            // Reached when the player holds none of item itemCursor + 1, the level is not
            // positive, or any material pair falls short. The block used is the current level's,
            // so level 1 reads ids 8, 10 and 12 with counts 9, 11 and 13.
            this.confirmMode = 0;
            this.showToastMessage("\u6750\u6599\u4e0d\u8db3", 0, 16777215);
         } else if (Player2.getScore() >= CommandDispatcher.scoreTable[this.itemCursor][7 + CommandDispatcher.slotStates[this.itemCursor] * 7]) {
            // Money for level n sits at index 7 + 7n, for example 14 at level 1.
            this.confirmMode = 6;
         } else {
            this.confirmMode = 0;
            this.showToastMessage("\u91d1\u94b1\u4e0d\u8db3", 0, 16777215);
         }
      }
   }

   /**
    * 绘制装备对比面板：
    *   武器：左列为玩家当前的威力、范围、射速、会心一击，右列为 player 的对应值，
    *         其后是两条属性的元素与数值；
    *   防具：左列取 enemy 的防御与属性（为 null 时防御显示 0、属性留空），右列取 player。
    *
    * @param g 绘图上下文
    * @param player 要显示的装备
    * @param enemy 对比用的装备（可为 null）
    */
   private void drawDetailPanel(Graphics g, LevelInfo2 player, LevelInfo2 enemy) {
      g.setColor(3166333);
      // Width of one region-41 glyph, used below to push numbers right by their digit count.
      int var5 = GameStage.fontSprites.getRegionW(41);
      // var6, var7 and var8 centre regions 41, 53 and 54 vertically within one text row; with
      // lineHeight 20 and a 12-pixel glyph the offset is 4.
      int var6 = (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2;
      int var7 = (lineHeight - GameStage.fontSprites.getRegionH(53)) / 2;
      int var8 = (lineHeight - GameStage.fontSprites.getRegionH(54)) / 2;
      // Row counter: row r is drawn at top + 5 + lineHeight * r, and row 0 holds the name.
      int var4 = 0;
      if (player != null && player.isWeapon()) {
         // Nine rows (name, four stats, then a label row and a value row for each of two
         // attributes) plus 10 pixels of padding, centred in 320 pixels; with lineHeight 20 the
         // box is 190 high and starts at 65.
         int var13 = (320 - (9 * lineHeight + 10)) / 2;
         drawBevelBox(g, 37, var13, 166, 9 * lineHeight + 10);
         g.setColor(11337659);
         g.drawString("" + player.name, 42, var13 + 5, 0);
         var4++;
         g.drawString("\u5a01\u529b\uff1a", 42, var13 + 5 + lineHeight, 0);
         // Each stat row puts the current value right-aligned at 52 + 5 charWidth, frames 53 and
         // 54 just after it, and the shown item's value right-aligned at 52 + 8 charWidth.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, var13 + 5 + var6 + lineHeight, Player2.getPower(), false);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, var13 + 5 + var7 + lineHeight, 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), var13 + 5 + var8 + lineHeight, 54, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, var13 + 5 + var6 + lineHeight, player.power, false);
         var4++;
         g.drawString("\u8303\u56f4\uff1a", 42, var13 + 5 + (lineHeight << 1), 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, var13 + 5 + var6 + (lineHeight << 1), Player2.getRange(), false);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, var13 + 5 + var7 + (lineHeight << 1), 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), var13 + 5 + var8 + (lineHeight << 1), 54, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, var13 + 5 + var6 + (lineHeight << 1), player.range, false);
         var4++;
         g.drawString("\u5c04\u901f\uff1a", 42, var13 + 5 + lineHeight * 3, 0);
         // Rapidity and fireDelay are both shown as 11 minus the value, so a delay of 3 displays
         // as 8 and a smaller delay reads as a higher number.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, var13 + 5 + var6 + lineHeight * 3, 11 - Player2.getRapidity(), false);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, var13 + 5 + var7 + lineHeight * 3, 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), var13 + 5 + var8 + lineHeight * 3, 54, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, var13 + 5 + var6 + lineHeight * 3, 11 - player.fireDelay, false);
         var4++;
         g.drawString("\u4f1a\u5fc3\u4e00\u51fb\uff1a", 42, var13 + 5 + (lineHeight << 2), 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, var13 + 5 + var6 + (lineHeight << 2), Player2.getCritChance(), false);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, var13 + 5 + var7 + (lineHeight << 2), 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), var13 + 5 + var8 + (lineHeight << 2), 54, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, var13 + 5 + var6 + (lineHeight << 2), player.critical, false);
         var4++;

         for (int var9 = 0; var9 < 2; var9++) {
            g.drawString(attributeNames[var9], 42, var13 + 5 + lineHeight * var4, 0);
            var4++;
            // getDamage gives an index into elementNames where 0 means no element, so index 0 is
            // never drawn and a pair of frame-53 markers is drawn instead.
            if (Player2.getDamage(var9) > 0) {
               g.drawString(elementNames[Player2.getDamage(var9)], 47, var13 + 5 + lineHeight * var4, 20);
               // The x passed in grows by one glyph width per digit, so values of different
               // lengths line up from about 57 + 2 charWidth instead of sharing a right edge.
               GraphicsUtil.drawRightAlignedNumber(
                  g,
                  GameStage.fontSprites,
                  41,
                  57 + (charWidth << 1) + var5 * countDigits(Player2.getDamageCap(var9)),
                  var13 + 5 + var6 + lineHeight * var4,
                  Player2.getDamageCap(var9),
                  false
               );
            } else {
               GameStage.fontSprites.drawFrame(g, 76 - GameStage.fontSprites.getRegionW(53), var13 + 5 + var7 + lineHeight * var4, 53, 0);
               GameStage.fontSprites.drawFrame(g, 77, var13 + 5 + var7 + lineHeight * var4, 53, 0);
            }

            // The right column repeats this layout for the shown item, starting at 52 + 5
            // charWidth, with its placeholder pair at 164 and 165.
            if (player.getRateA(var9) > 0) {
               g.drawString(elementNames[player.getRateA(var9)], 52 + charWidth * 5, var13 + 5 + lineHeight * var4, 0);
               GraphicsUtil.drawRightAlignedNumber(
                  g,
                  GameStage.fontSprites,
                  41,
                  57 + charWidth * 7 + var5 * countDigits(player.getRateB(var9)),
                  var13 + 5 + var6 + lineHeight * var4,
                  player.getRateB(var9),
                  false
               );
            } else {
               GameStage.fontSprites.drawFrame(g, 164 - GameStage.fontSprites.getRegionW(53), var13 + 5 + var7 + lineHeight * var4, 53, 0);
               GameStage.fontSprites.drawFrame(g, 165, var13 + 5 + var7 + lineHeight * var4, 53, 0);
            }

            // Frames 53 and 54 around x 120 are drawn on every attribute value row, whether or not
            // either side has an element.
            GameStage.fontSprites.drawFrame(g, 120 - GameStage.fontSprites.getRegionW(53), var13 + 5 + var7 + lineHeight * var4, 53, 0);
            GameStage.fontSprites.drawFrame(g, 120, var13 + 5 + var8 + lineHeight * var4, 54, 0);
            var4++;
         }
      } else if (player.isArmor()) {
         // Six rows: name, defense, and a label row and a value row for each attribute; lineHeight
         // 20 gives a box 130 high starting at 95.
         int var10 = (320 - (6 * lineHeight + 10)) / 2;
         drawBevelBox(g, 37, var10, 166, 6 * lineHeight + 10);
         g.setColor(11337659);
         g.drawString("" + player.name, 42, var10 + 5, 0);
         var4++;
         g.drawString("\u9632\u5fa1\uff1a", 42, var10 + 5 + lineHeight, 0);
         // With no comparison item, the left defense reads 0 rather than being left blank.
         if (enemy != null) {
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, var10 + 5 + var6 + lineHeight, enemy.defense, false);
         } else {
            GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 5, var10 + 5 + var6 + lineHeight, 0, false);
         }

         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5, var10 + 5 + var7 + lineHeight, 53, 0);
         GameStage.fontSprites.drawFrame(g, 55 + charWidth * 5 + GameStage.fontSprites.getRegionW(53), var10 + 5 + var8 + lineHeight, 54, 0);
         // The shown item's defense always goes in the right column, with frames 53 and 54 between
         // the columns as in the weapon rows.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 52 + charWidth * 8, var10 + 5 + var6 + lineHeight, player.defense, false);
         var4++;

         for (int var11 = 0; var11 < 2; var11++) {
            g.drawString(attributeNames[var11], 42, var10 + 5 + lineHeight * var4, 0);
            var4++;
            // The null test runs first, so a missing comparison item falls through to the
            // placeholder frames and getRatioA is never called on it.
            if (enemy != null && enemy.getRatioA(var11) > 0) {
               // Unlike the weapon branch, the left element name here is drawn at x 52 with anchor
               // 0, not at 47 with anchor 20.
               g.drawString(elementNames[enemy.getRatioA(var11)], 52, var10 + 5 + lineHeight * var4, 0);
               GraphicsUtil.drawRightAlignedNumber(
                  g,
                  GameStage.fontSprites,
                  41,
                  57 + (charWidth << 1) + var5 * countDigits(enemy.getRatioB(var11)),
                  var10 + 5 + var6 + lineHeight * var4,
                  enemy.getRatioB(var11),
                  false
               );
            } else {
               GameStage.fontSprites.drawFrame(g, 76 - GameStage.fontSprites.getRegionW(53), var10 + 5 + var7 + lineHeight * var4, 53, 0);
               GameStage.fontSprites.drawFrame(g, 77, var10 + 5 + var7 + lineHeight * var4, 53, 0);
            }

            if (player != null && player.getRatioA(var11) > 0) {
               g.drawString(elementNames[player.getRatioA(var11)], 52 + charWidth * 5, var10 + 5 + lineHeight * var4, 0);
               GraphicsUtil.drawRightAlignedNumber(
                  g,
                  GameStage.fontSprites,
                  41,
                  57 + charWidth * 7 + var5 * countDigits(player.getRatioB(var11)),
                  var10 + 5 + var6 + lineHeight * var4,
                  player.getRatioB(var11),
                  false
               );
            } else {
               GameStage.fontSprites.drawFrame(g, 164 - GameStage.fontSprites.getRegionW(53), var10 + 5 + var7 + lineHeight * var4, 53, 0);
               GameStage.fontSprites.drawFrame(g, 165, var10 + 5 + var7 + lineHeight * var4, 53, 0);
            }

            GameStage.fontSprites.drawFrame(g, 120 - GameStage.fontSprites.getRegionW(53), var10 + 5 + var7 + lineHeight * var4, 53, 0);
            GameStage.fontSprites.drawFrame(g, 120, var10 + 5 + var8 + lineHeight * var4, 54, 0);
            var4++;
         }
      }
   }

   /**
    * 绘制装备在指定等级下的属性面板：
    *   武器：威力、范围、射速取自 levelStats，会心一击取当前值，其后是两条属性的元素与数值；
    *   防具：防御取自 levelStats，其后是两条属性的元素与数值。
    *
    * @param g 绘图上下文
    * @param player 要显示的装备
    * @param itemIndex levelStats 的行序号（方法内先减一）
    */
   private void drawCompactPanel(Graphics g, LevelInfo2 player, int itemIndex) {
      // After this decrement, the weapon branch reads levelStats[itemIndex - 1], two below the
      // argument, and the armor branch reads levelStats[itemIndex], one below. An argument of 3
      // reads row 1 for a weapon and row 2 for armor, so a weapon needs at least 2 and armor at
      // least 1.
      itemIndex--;
      g.setColor(3166333);
      // The top is centred as if for seven rows, then the box is raised 16 pixels and made 9
      // lineHeight - 3 tall; with lineHeight 20 it spans 69 to 246.
      int var5 = (320 - (7 * lineHeight + 10)) / 2;
      drawBevelBox(g, 42, var5 - 16, 156, 9 * lineHeight - 3);
      g.setColor(11337659);
      int var6 = (lineHeight - GameStage.fontSprites.getRegionH(41)) / 2;
      if (player.isWeapon()) {
         g.drawString("\u5a01\u529b\uff1a", 47, var5 - 16 + 5, 0);
         // Power, range and rate come from columns 0, 2 and 1 of the level row and are shown as
         // stored, without the 11-minus form used in drawDetailPanel. Crit uses the item's own
         // critical value, not a per-level one.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 6, var5 - 16 + 5 + var6, player.levelStats[itemIndex - 1][0], false);
         g.drawString("\u8303\u56f4\uff1a", 47, var5 - 16 + 5 + lineHeight, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 6, var5 - 16 + 5 + var6 + lineHeight, player.levelStats[itemIndex - 1][2], false);
         g.drawString("\u5c04\u901f\uff1a", 47, var5 - 16 + 5 + (lineHeight << 1), 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 6, var5 - 16 + 5 + var6 + (lineHeight << 1), player.levelStats[itemIndex - 1][1], false);
         g.drawString("\u4f1a\u5fc3\u4e00\u51fb\uff1a", 47, var5 - 16 + 5 + lineHeight * 3, 0);
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 6, var5 - 16 + 5 + var6 + lineHeight * 3, player.critical, false);

         for (int var7 = 0; var7 < 2; var7++) {
            // Attributes take rows 4 and 5; an attribute with element 0 leaves its row empty, with
            // no placeholder frames.
            if (player.getRateA(var7) > 0) {
               g.drawString(elementNames[player.getRateA(var7)], 47, var5 - 16 + 5 + lineHeight * (var7 + 4), 0);
               GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + 6 * charWidth, var5 - 16 + 5 + var6 + lineHeight * (var7 + 4), player.getRateB(var7), false);
            }
         }
      } else if (player.isArmor()) {
         g.setColor(11337659);
         g.drawString("\u9632\u5fa1\uff1a", 47, var5 - 16 + 5, 0);
         // Armor numbers end at 47 + 5 charWidth, one charWidth left of the weapon numbers.
         GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 5, var5 - 16 + 5 + var6, player.levelStats[itemIndex][0], false);

         for (int var8 = 0; var8 < 2; var8++) {
            // Armor attributes take rows 1 and 2, directly under defense.
            if (player.getRatioA(var8) > 0) {
               g.drawString(elementNames[player.getRatioA(var8)], 47, var5 - 16 + 5 + lineHeight * (var8 + 1), 0);
               GraphicsUtil.drawRightAlignedNumber(g, GameStage.fontSprites, 41, 47 + charWidth * 5, var5 - 16 + 5 + var6 + lineHeight * (var8 + 1), player.getRatioB(var8), false);
            }
         }
      }
   }
}
