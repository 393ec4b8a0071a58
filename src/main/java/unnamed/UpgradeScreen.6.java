/*
 * Draws and drives a three-tab shop. equipSub picks the tab: tab 0 sells from Player.itemBag, tab
 * 1 sells from Player.weaponSlots, and tab 2 buys from the GameData.sprites catalogue. paintShop
 * draws a 30-cell grid with 9 cells per row and a 17-pixel pitch, the selected entry's name, price
 * and scrolling description, and whichever dialog equipMode calls for. handleAction2 moves
 * equipMode forward on each confirm press and at the last step changes Player's score and
 * containers. The two methods share counter2 (selected cell), comboCount (quantity), equipSub,
 * equipMode and the static text buffers, which must be non-null before paintShop runs.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏界面（此处为商店界面的绘制与交互）。
 * <p>
 * 商店子页（equipSub）：
 * <ul>
 *   <li><b>0 道具</b>：显示背包中的道具，选中后可出售</li>
 *   <li><b>1 装备</b>：显示持有的装备，选中后可出售</li>
 *   <li><b>2 商店</b>：显示所有可购买的装备，选中后可购买</li>
 * </ul>
 * <p>
 * 选中格子后按确定弹出数量选择 → 再次确定弹出二次确认 → 执行出售/购买。
 */
public final class UpgradeScreen implements Screen {
    /**
     * Passed through to applyMenu when paintShop sees equipMode 7.
     */
    private int screenState;

    private static int cardLimit = 7, maxCount = 7;

    /** 主菜单项 */
    private String[] menuItems = {"新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏"};

    private boolean paused = false;

    private int cursor2, gridRows = 6;

    private int tick;

    /**
     * Text metrics shared by all layout maths: an info row is lineHeight+2 pixels tall, and dialog
     * widths are sized in units of charWidth+5.
     */
    public static int lineHeight, charWidth;

    /**
     * Vertical pixel offset added to every info-text line; it is 0 or negative, moving text upward
     * as a long description scrolls.
     */
    private int scrollOffset = 0;

    private int[][] buttonLayout = {{69, 117, 1, -1}, {75, 82, 1, 1}, {127, 117, -1, -1}, {133, 82, -1, 1}, {177, 100, -1, 1}};
    /** 商店状态：0=浏览 1/3/5=选择数量（出售道具/出售装备/购买） 2/4=确认出售 6=确认购买 7=切换菜单 */
    private int equipMode, counter2, equipSub, comboCount, maxSlots = 10, bonus;

    /**
     * Static scratch buffers reused on every paint; each use starts with delete(0, length()) so no
     * earlier text leaks into the next string.
     */
    private static StringBuffer logBuffer, textBuffer;

    // ==================== 屏幕绘制 ====================

    private void paintShop(Graphics graphics) {
        drawPanelFrame(graphics, 3951953, true);
        drawHeaderBar(graphics, 110, 0, 80, 4);
        // 格子区底色
        graphics.setColor(7158528);
        // The grid box spans x 42..197 and y 80..150, enough for 9 columns (44 + 9*17 = 197) and
        // four rows of cells.
        graphics.fillRect(42, 80, 155, 70);
        // 金钱框底色
        graphics.setColor(0);
        // The money box starts at x 95, just right of the fourth row's three cells (cells 27–29
        // end at x 93), so the two do not overlap.
        graphics.fillRect(95, 133, 102, 17);
        // 描边 #B8B8B8
        graphics.setColor(12105912);
        graphics.drawRect(59, 66, 138, 14);
        graphics.drawRect(42, 80, 155, 70);
        graphics.drawRect(95, 133, 102, 17);
        // 30 个格子（每行 9 个）的边框
        graphics.setColor(0);
        // Cell i sits at column i%9 and row i/9; for example i=10 gives column 1, row 1, drawn at
        // (61, 99). With 30 cells, rows 0–2 are full and row 3 holds three.
        for (int i = 0; i < 30; i++) {
            graphics.drawRect(44 + (i % 9) * 17, 82 + (i / 9) * 17, 15, 15);
        }
        // 选项卡底色 #363636
        graphics.setColor(3552822);
        graphics.fillRect(59, 67, 138, 13);
        graphics.setColor(0xFF00FF);
        // 选项卡标签
        Assets.uiSheet.drawFrame(graphics, 62, 67, 36, 0);
        Assets.uiSheet.drawFrame(graphics, 62 + Assets.uiSheet.getRegionW(36), 67, 39, 0);
        Assets.uiSheet.drawFrame(graphics, 110, 67, 38, 0);
        Assets.uiSheet.drawFrame(graphics, 110 + Assets.uiSheet.getRegionW(38), 67, 39, 0);
        Assets.uiSheet.drawFrame(graphics, 164, 67, 37, 0);
        // Arrows appear only where another tab exists, since equipSub stays in 0..2.
        if (equipSub > 0) drawArrow(graphics, 32, 160, 1);
        if (equipSub < 2) drawArrow(graphics, 208, 160, 3);
        // 金钱
        Assets.uiSheet.drawFrame(graphics, 103, 135, 26, 0);
        // Passing digits × digit width onto a fixed left edge holds the number's left side at 103
        // + width(26) + 20. For example, 3 digits of a 6-pixel glyph put the right edge 18 pixels
        // past that point.
        GraphicsUtil.drawRightAlignedNumber(graphics, Assets.uiSheet, 41, (103 + Assets.uiSheet
                .getRegionW(26)) + 20 + countDigits(Player.getScore())
                * Assets.uiSheet.getRegionW(41), 138, Player.getScore(), false);
        drawBevelBar(graphics, 38, 201, 152);
        if (equipSub == 0) {
            Assets.iconSheet.drawFrame(graphics, 59, 66, 22, 0);
            Assets.iconSheet.drawFrame(graphics, 59 - Assets.iconSheet.getRegionW(23), 66, 23, 0);
            graphics.setColor(12105912);
            graphics.drawLine(154, 66, 154, 80);
            // 已开放格子的底色
            for (int j = 0; j < Player.initialPower; j++) {
                graphics.setColor(0);
                graphics.fillRect(45 + (j % 9) * 17, 83 + (j / 9) * 17, 14, 14);
            }
            // 道具图标
            LevelInfo2 item;
            // An item's count serves as its frame index, and isLegacyFormat picks which sheet that
            // frame comes from. Items with looping set get a corner mark; handleAction2 also
            // refuses to sell them.
            for (int j = 0; j < Player.itemBag.items.size(); j++) {
                if (Player.itemBag.getSlotData(j) != null) {
                    if (Player.itemBag.getItemDef(j).isLegacyFormat()) Assets.itemSheet.drawFrame(graphics, 44 + (j % 9) * 17, 82 + (j / 9) * 17, (item = Player.itemBag.getItemDef(j)).count, 0);
                    else Assets.itemSheetAlt.drawFrame(graphics, 44 + (j % 9) * 17, 82 + (j / 9) * 17, (item = Player.itemBag.getItemDef(j)).count, 0);
                    // 格子右下角的标记
                    if ((item = Player.itemBag.getItemDef(j)).looping) Assets.markSheet.drawFrame(graphics, 54 + (j % 9) * 17, 91 + (j / 9) * 17, 46, 0);
                }
            }
            // 未开放的格子
            for (int i = Player.initialPower; i < 30; i++) Assets.iconSheet.drawFrame(graphics, 45 + (i % 9) * 17, 83 + (i / 9) * 17, 19, 0);
            Assets.uiSheet.drawFrame(graphics, 62, 67, 31, 0);
            Assets.uiSheet.drawFrame(graphics, 62 + Assets.uiSheet.getRegionW(31) + 1, 67, 34, 0);
            // 选中道具的名称与出售价格
            int pad = 0;
            // Info is drawn only when the selected cell holds an item. The returned line count
            // places the price row below the wrapped name at y = 156 + rowH*lines.
            if (Player.itemBag.getSlotData(counter2) != null) {
                logBuffer.delete(0, logBuffer.length());
                logBuffer.append((item = Player.itemBag.getItemDef(counter2)).name);
                String name = logBuffer.toString();
                int rowH = lineHeight + 2;
                int lines = drawWrappedText2(graphics, name, 156, 42, 156 + pad + scrollOffset, lineHeight + 2, 20, 16766343, 16766343, true);
                graphics.setColor(14808063);
                graphics.drawString("出售价格：", 42, 156 + rowH * lines + scrollOffset, 20);
                // The price is positioned after the five-character label "出售价格：" (5*charWidth) and
                // centred vertically in its row by (lineHeight − glyph height)/2.
                GraphicsUtil.drawRightAlignedNumber(graphics, Assets.uiSheet, 41, 42 + 5 * charWidth + countDigits(Player.itemBag.getItemDef(counter2)
                        .getFrameValue()) * Assets.uiSheet.getRegionW(41), 156 + (lineHeight - Assets.uiSheet
                        .getRegionH(41)) / 2 + rowH * lines + scrollOffset, Player.itemBag.getItemDef(counter2)
                        .getFrameValue(), false);
            }
            // 选择框
            drawSelector(graphics, 41 + (counter2 % 9) * 17, 79 + (counter2 / 9) * 17);
        } else if (equipSub == 1) {
            // 选项卡斜边
            for (int j = 0; j < 13; j++) {
                // Drawing 13 vertical lines, each one pixel further left and one pixel lower,
                // fills a triangle that slants the edge of the tab.
                graphics.setColor(3552822);
                graphics.drawLine(58 - j, j + 67, 58 - j, 79);
            }
            graphics.setColor(12105912);
            graphics.drawLine(58, 66, 44, 80);
            for (int j = 0; j < Player.weaponSlots.items.size(); j++) {
                graphics.setColor(0);
                graphics.fillRect(45 + (j % 9) * 17, 83 + (j / 9) * 17, 14, 14);
                if (Player.weaponSlots.getSlotData(j) != null) {
                    // Occupied slots show their tier frame. Field 1 of the slot is drawn as digits
                    // pinned to the cell's bottom-right corner: x is the cell's right edge and y
                    // is the bottom minus the digit height.
                    Assets.equipSheet.drawFrame(graphics, 44 + (j % 9) * 17, 82 + (j / 9) * 17, Player.weaponSlots.getEquipDef(j).tier, 0);
                    // 右下角数字
                    GraphicsUtil.drawDigits(graphics, Assets.uiSheet, 60, 44 + (j % 9) * 17 + 16, (82 + (j / 9) * 17 + 16)
                            - Assets.uiSheet.getRegionH(60), Player.weaponSlots.readField(1, j), false);
                }
            }
            // 空槽底色
            for (int j = Player.weaponSlots.items.size(); j < Player.maxPower; j++) {
                graphics.setColor(0);
                graphics.fillRect(45 + (j % 9) * 17, 83 + (j / 9) * 17, 14, 14);
            }
            // 未开放的格子
            for (int i = Player.maxPower; i < 30; i++) Assets.iconSheet.drawFrame(graphics, 45 + (i % 9) * 17, 83 + (i / 9) * 17, 19, 0);
            // 选中槽有装备时显示其信息
            int k;
            // Field 0 is -1 for an empty slot; otherwise it is a 1-based catalogue id, so
            // GameData.sprites[k-1] is the entry. Purchases store counter2+1, which matches this.
            if ((k = Player.weaponSlots.readField(0, counter2)) != -1) {
                // 裁剪区域防止文字溢出
                graphics.setClip(32, 156, 176, 100);
                int pad = 0;
                graphics.setColor(16766343);
                logBuffer.delete(0, logBuffer.length());
                logBuffer.append(GameData.sprites[k - 1].title);
                String text = logBuffer.toString();
                int rowH = lineHeight + 2;
                int lines = drawWrappedText2(graphics, text, 156, 42, 156 + pad + scrollOffset, lineHeight + 2, 20, 16766343, 16766343, true);
                // 出售价格
                graphics.setColor(14808063);
                graphics.drawString("出售价格：", 42, 156 + rowH * lines + scrollOffset, 20);
                GraphicsUtil.drawRightAlignedNumber(graphics, Assets.uiSheet, 41, 42 + 5 * charWidth + countDigits(Player.weaponSlots.getEquipDef(counter2).count) * Assets.uiSheet.getRegionW(41), 156 + (lineHeight - Assets.uiSheet
                        .getRegionH(41)) / 2 + rowH * lines + scrollOffset, Player.weaponSlots.getEquipDef(counter2).count, false);
                // Counting the price row here makes the description start one row below it.
                ++lines;
                // This is how many rows fit in the 100-pixel clip; for example, lineHeight 14
                // gives 100/16 = 6.
                int maxRows = 100 / (lineHeight + 2);
                // 装备描述
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(GameData.sprites[k - 1].description);
                // 描述超出可见行数时滚动显示
                if ((lines += drawWrappedText2(graphics, textBuffer.toString(), 156, 42, 156 + rowH * lines + scrollOffset, lineHeight + 2, 20, 14808063, 14808063, true)) > maxRows) {
                    maxSlots--;
                    if (scrollOffset < (maxRows - lines) * (lineHeight + 2)) {
                        scrollOffset = (maxRows - lines) * (lineHeight + 2);
                        maxSlots = 10;
                    } else if (scrollOffset == (maxRows - lines) * (lineHeight + 2) && maxSlots <= 0) {
                        scrollOffset = 0;
                        maxSlots = 10;
                    }
                    if (GameCanvas.getInstance().paintCount % 3 == 0 && maxSlots <= 0) scrollOffset -= 3;
                }
                // Restores the full 240×320 clip so later drawing is not cut off.
                graphics.setClip(0, 0, 240, 320);
            }
            // These frames mark tab 1 as selected.
            Assets.iconSheet.drawFrame(graphics, 108, 66, 22, 0);
            Assets.iconSheet.drawFrame(graphics, 108 - Assets.iconSheet.getRegionW(23), 66, 23, 0);
            Assets.uiSheet.drawFrame(graphics, 110, 67, 33, 0);
            Assets.uiSheet.drawFrame(graphics, 110 + Assets.uiSheet.getRegionW(33) + 1, 67, 34, 0);
            // 选择框
            drawSelector(graphics, 41 + (counter2 % 9) * 17, 79 + (counter2 / 9) * 17);
        } else if (equipSub == 2) {
            // 两个选项卡的斜边
            for (int row = 0; row < 2; row++) {
                for (int j = 0; j < 13; j++) {
                    graphics.setColor(3552822);
                    // Two slanted tab edges are drawn, at x 58 and 107 (58 + 49).
                    graphics.drawLine(58 + row * 49 - j, j + 67, 58 + row * 49 - j, 79);
                }
                graphics.setColor(12105912);
                graphics.drawLine(58 + row * 49, 66, 58 + row * 49 - 14, 80);
            }
            // 所有可购买的装备
            for (int j = 0; j < GameData.sprites.length; j++) {
                graphics.setColor(0);
                graphics.fillRect(45 + (j % 9) * 17, 83 + (j / 9) * 17, 14, 14);
                Assets.equipSheet.drawFrame(graphics, 44 + (j % 9) * 17, 82 + (j / 9) * 17, GameData.sprites[j].tier, 0);
            }
            // 其余空格子
            for (int j = GameData.sprites.length; j < 30; j++) Assets.iconSheet.drawFrame(graphics, 45 + (j % 9) * 17, 83 + (j / 9) * 17, 29, 0);
            Assets.iconSheet.drawFrame(graphics, 136, 66, 23, 0);
            Assets.iconSheet.drawFrame(graphics, 136 + Assets.iconSheet.getRegionW(23), 66, 22, 0);
            Assets.uiSheet.drawFrame(graphics, 164, 67, 32, 0);
            // 选中项信息（裁剪防溢出）
            graphics.setClip(32, 161, 176, 92);
            int pad = 0, k;
            logBuffer.delete(0, logBuffer.length());
            logBuffer.append(GameData.sprites[counter2].title);
            String text = logBuffer.toString();
            int rowH = lineHeight + 2;
            int lines = drawWrappedText2(graphics, text, 156, 42, 161 + pad + scrollOffset, lineHeight + 2, 20, 16766343, 16766343, true);
            graphics.setColor(14808063);
            graphics.drawString("购买价格：", 42, 161 + rowH * lines + scrollOffset, 20);
            GraphicsUtil.drawRightAlignedNumber(graphics, Assets.uiSheet, 41, 42 + 5 * charWidth + countDigits(GameData.sprites[counter2].total) * Assets.uiSheet.getRegionW(41), 161 + (lineHeight - Assets.uiSheet
                    .getRegionH(41)) / 2 + rowH * lines + scrollOffset, GameData.sprites[counter2].total, false);
            ++lines;
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(GameData.sprites[counter2].description);
            // 描述超出可见行数时滚动显示
            if ((lines += drawWrappedText2(graphics, textBuffer.toString(), 156, 42, 161 + rowH * lines + scrollOffset, lineHeight + 2, 20, 14808063, 14808063, true)) > (k = 100 / (lineHeight + 2))) {
                maxSlots--;
                if (scrollOffset < (k - lines) * (lineHeight + 2)) {
                    scrollOffset = (k - lines) * (lineHeight + 2);
                    maxSlots = 10;
                } else if (scrollOffset == (k - lines) * (lineHeight + 2) && maxSlots <= 0) {
                    scrollOffset = 0;
                    maxSlots = 10;
                }
                if (GameCanvas.getInstance().paintCount % 3 == 0 && maxSlots <= 0) scrollOffset -= 3;
            }
            graphics.setClip(0, 0, 240, 320);
            // 选择框
            drawSelector(graphics, 41 + (counter2 % 9) * 17, 79 + (counter2 / 9) * 17);
        }
        // 切换菜单
        if (equipMode == 7) {
            // The menu switch is applied from paint, and equipMode is reset to 0 so it fires only
            // once.
            applyMenu(GameData.menuTable[3][0], screenState);
            equipMode = 0;
        }
        // 数量选择对话框
        else if (equipMode == 1 || equipMode == 3 || equipMode == 5) {
            // 对话框居中位置
            int textY = (lineHeight - Assets.uiSheet.getRegionH(41)) / 2,
                    iconY = (lineHeight - Assets.iconSheet.getRegionH(24)) / 2,
                    boxY = 56 + (208 - 2 * (lineHeight + 5)) / 2,
                    boxX = 32 + (176 - 5 * (charWidth + 5)) / 2;
            // The box is centred on two rows of lineHeight+5 inside y 56..264, and on five
            // characters of charWidth+5 inside x 32..208. For example, lineHeight 14 gives boxY =
            // 56 + (208 − 38)/2 = 141.
            drawDialogBox(graphics, boxX - 10, boxY - 20, 5 * (charWidth + 5) + 15, 2 * (lineHeight + 5) + 25);
            graphics.setColor(14808063);
            // Anchor 17 is TOP|HCENTER, so the title is centred on x.
            if (equipMode == 5) graphics.drawString("购买", 120 - charWidth + 10, boxY - 15, 17);
            else graphics.drawString("出售", 120 - charWidth + 10, boxY - 15, 17);
            graphics.drawString("数量:", 120 - (charWidth << 1), boxY + 5, 17);
            // 数量及其两侧的图标
            GraphicsUtil.drawRightAlignedNumber(graphics, Assets.uiSheet, 41, 120 + (charWidth << 1), boxY + 5 + textY, comboCount, false);
            // The left icon is shifted 6 pixels per digit so it clears the right-aligned quantity
            // whatever its length.
            Assets.iconSheet.drawFrame(graphics, 120 + (charWidth << 1) - countDigits(comboCount) * 6 - 13, boxY + 5 + iconY, -2147483624, 0);
            Assets.iconSheet.drawFrame(graphics, 120 + (charWidth << 1) + 8, boxY + 5 + iconY, 24, 0);
            // 金钱 = 单价×数量
            graphics.drawString("金钱:", 120 - (charWidth << 1), boxY + 5 + 1 * (lineHeight + 5), 17);
            // The total is the unit price times comboCount, taken from the same source
            // handleAction2 later charges or credits, so the shown and applied amounts match.
            if (equipSub == 0) GraphicsUtil.drawRightAlignedNumber(graphics, Assets.uiSheet, 41, 130
                            + countDigits(Player.itemBag.getItemDef(counter2).getFrameValue()
                            * comboCount) * Assets.uiSheet.getRegionW(41), boxY + 5 + textY + 1
                            * (lineHeight + 5), Player.itemBag.getItemDef(counter2)
                            .getFrameValue()
                            * comboCount, false);
            else if (equipSub == 1) GraphicsUtil.drawRightAlignedNumber(graphics, Assets.uiSheet, 41, 130
                            + countDigits(Player.weaponSlots.getEquipDef(counter2)
                            .count
                            * comboCount) * Assets.uiSheet.getRegionW(41), boxY + 5 + textY + 1
                            * (lineHeight + 5), Player.weaponSlots.getEquipDef(counter2).count
                            * comboCount, false);
            else if (equipSub == 2) GraphicsUtil.drawRightAlignedNumber(graphics, Assets.uiSheet, 41, 130
                            + countDigits(GameData.sprites[counter2].total
                            * comboCount) * Assets.uiSheet.getRegionW(41), boxY + 5 + textY + 1
                            * (lineHeight + 5), GameData.sprites[counter2].total
                            * comboCount, false);
        }
        // 二次确认对话框
        if (equipMode == 2) drawTextPanel(graphics, "确定出售？", 136, 135, 0, 11337659, true);
        else if (equipMode == 4) drawTextPanel(graphics, "确定出售？", 136, 135, 0, 11337659, true);
        else if (equipMode == 6) drawTextPanel(graphics, "确定购买？", 136, 135, 0, 11337659, true);
        drawMarquee(graphics);
        drawToast(graphics);
        Assets.iconSheet.drawFrame(graphics, 31, 55, 2, 0);
        // 底栏按钮
        if (equipMode == 2 || equipMode == 4 || equipMode == 6)
            drawBottomBanners(graphics, 0, 16);
        else drawBottomBanners(graphics, 0, 17);
    }

    /**
     * Reorders the arguments for drawWrappedText2 so width comes first. It uses rows of
     * lineHeight+3 and anchor 17, which centres text on x, and returns the number of lines drawn.
     */
    public static int drawText(Graphics graphics, String text, int x, int y, int w, int c1, int c2, int c3) {
        return drawWrappedText2(graphics, text, w, x, y, lineHeight + 3, 17, c1, c2, true);
    }

    /** 选择框，颜色随帧数循环变化 */
    private void drawSelector(Graphics graphics, int x, int y) {
        // The colour cycles through three shades every three paints, giving the selector a pulsing
        // look.
        if (GameCanvas.getInstance().paintCount % 3 == 0) graphics.setColor(16731136);
        else if (GameCanvas.getInstance().paintCount % 3 == 1) graphics.setColor(16739632);
        else if (GameCanvas.getInstance().paintCount % 3 == 2) graphics.setColor(16751473);
        // Top and bottom bars plus two 7-pixel pieces per side leave a 2-pixel gap at mid-height
        // on each side (rows 10–11).
        graphics.fillRect(x, y, 22, 3);
        graphics.fillRect(x, y + 19, 22, 3);
        graphics.fillRect(x, y + 3, 3, 7);
        graphics.fillRect(x + 19, y + 3, 3, 7);
        graphics.fillRect(x, y + 12, 3, 7);
        graphics.fillRect(x + 19, y + 12, 3, 7);
    }

    // -------- 按键 --------

    /** 确定键：进入数量选择 → 二次确认 → 执行出售/购买 */
    private void handleAction2() {
        // From browsing, an empty cell or an item with looping set does nothing. Otherwise
        // comboCount starts at 1 and the matching quantity state opens; in tab 2 the quantity
        // dialog always opens.
        if (equipMode == 0) {
            LevelInfo2 item;
            if (equipSub == 0) {
                if (Player.itemBag.getSlotData(counter2) != null) {
                    if (!(item = Player.itemBag.getItemDef(counter2)).looping) {
                        comboCount = 1;
                        equipMode = 1;
                    }
                }
            } else if (equipSub == 1) {
                if (Player.weaponSlots.getSlotData(counter2) != null) {
                    comboCount = 1;
                    equipMode = 3;
                }
            } else if (equipSub == 2) {
                comboCount = 1;
                equipMode = 5;
            }
        } else if (equipMode == 1) {
            // Quantity states 1, 3 and 5 each advance one step to their confirmation state: 2, 4
            // and 6.
            equipMode = 2;
        } else if (equipMode == 3) {
            equipMode = 4;
        } else if (equipMode == 5) {
            equipMode = 6;
        } else {
            LevelInfo2 item;
            LevelInfo equipA;
            LevelInfo equipB;
            LevelInfo equipC;
            if (equipMode == 2) {
                // The credit reads the item at counter2 before removeItem runs, so the price, type
                // and removal all refer to the same item.
                Player.addScore((comboCount * Player.itemBag.getItemDef(counter2)
                        .getFrameValue()));
                // A positive type clears GameData.slotStates[type−1], so type is 1-based here.
                if ((item = Player.itemBag.getItemDef(counter2)).type > 0)
                    GameData.slotStates[(item = Player.itemBag.getItemDef(counter2)).type - 1] = 0;
                // Removal goes by item type and quantity, not by slot index.
                Player.itemBag.removeItem((item = Player.itemBag
                        .getItemDef(counter2)).type, comboCount);
                equipMode = 0;
                showToastMessage("出售成功", 0, 16777215);
            } else if (equipMode == 4) {
                equipMode = 0;
                Player.addScore(comboCount
                        * (equipA = Player.weaponSlots
                        .getEquipDef(counter2)).count);
                // Equipment is removed by slot index, unlike items, which are removed by type.
                Player.weaponSlots.consumeAt(counter2, comboCount);
                showToastMessage("出售成功", 0, 16777215);
            } else if (equipMode == 6) {
                equipMode = 0;
                // The purchase is refused only when the cost exceeds the score; an exact amount is
                // allowed. For example, with score 100 and price 40, buying 3 (120) shows the
                // message and changes nothing, while buying 2 (80) leaves 20.
                if (Player.getScore() < (comboCount * (equipB = GameData.sprites[counter2]).total)) {
                    showToastMessage("金钱不足", 0, 16777215);
                } else {
                    // The stored id counter2+1 is 1-based, matching the k−1 lookup used when tab 1
                    // shows details.
                    Player.weaponSlots.addItem(counter2 + 1, comboCount);
                    Player.subtractScore(comboCount * (equipC = GameData.sprites[counter2]).total);
                    showToastMessage("购买成功", 0, 16777215);
                }
            }
        }
    }

}
