/*
 * Drives an equipment-and-upgrade menu. handleKey reads keyCode and moves hoverIndex over the bag
 * grid or subCursor over a sub-menu. On confirm it calls applyAction, which advances blinkTimer as
 * the menu mode and changes Fighter's bag, weapon slots and armor slots. Armor changes also update
 * bonusSlot and the markers on Sprites.markerLayers layer 0, while weapon changes rebuild
 * Fighter.weaponCodes and playerValue. Upgrades pass through mode 7 (choose), mode 8 (cost check)
 * and mode 9; drawArrows draws animated arrows, and resetState puts the screen into state 27 with
 * a first-visit dialog.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

/**
 * Implements Screen; menu progress lives in instance fields, while the items it edits live in
 * static Fighter collections shared with the rest of the program.
 */
public class TextRenderer implements Screen {

    private int state;
    private int cursorIndex;

    /**
     * Prompts for ending the task, returning to the main menu and quitting the game.
     */
    private String[] confirmMessages = {"确定终止任务？", "确定回主菜单？", "确定退出游戏？"};
    /**
     * Labels for the reward, money and item lines.
     */
    private String[] rewardLabels = {"奖励：", "金钱：", "物品："};

    private int fadeTimer;
    /**
     * Index into Fighter.bag of the highlighted item; up and down keep it in 0..bagSize-1, and
     * left and right move it by 9, so the bag is laid out as columns of nine.
     */
    private int hoverIndex;
    private static int INITIAL_LEVEL = 7;
    private int categoryIndex;
    private int selectedIndex;
    /**
     * Despite its name, holds the menu mode: 0 browsing the bag, 1 item sub-menu, 2 set by the
     * first sub-menu option, 4 weapon slot choice, 7 upgrade list, 8 and 9 later upgrade steps, 10
     * set by key 32768.
     */
    private int blinkTimer;
    private int playerValue;
    /**
     * Cursor within the current sub-menu; its upper bound depends on the mode: 1 in mode 1, the
     * last weapon slot in mode 4, and 3 in mode 7.
     */
    private int subCursor;
    /**
     * Records the mode that was active before key 32768 switched to mode 10.
     */
    private int savedState;
    private int dialogMode;
    private int keyCode;
    private int pageIndex;

    /** alignedPosition 的结果，卸下防具时为 -1 */
    private int bonusSlot;
    /**
     * Whether the item opened from mode 0 was already equipped; it decides between equip and
     * remove for sub-menu option 1.
     */
    private boolean equipped;

    // 左右箭头，前三帧随帧数向外偏移
    private void drawArrows(Graphics g, int x, int y, int mode) {
        // The arrows sit 70 pixels above y. For three of every four frames they shift outward by
        // frameCount % 4 + 1, that is 1 to 3 pixels, and on the fourth frame they are drawn at
        // rest. Mode 1 draws to the left of x, mode 3 to the right, and any other mode draws
        // nothing.
        int draw_y = y - 70;
        if (MainCanvas.getInstance().frameCount % 4 < 3) {
            if (mode == 1) {
                Sprites.hudSprite.drawFrame(g, x - (MainCanvas.getInstance().frameCount % 4 + 1), draw_y - Sprites.hudSprite.getFrameHeight(13), -2147483635, 0);
                Sprites.hudSprite.drawFrame(g, x - (MainCanvas.getInstance().frameCount % 4 + 1), draw_y + Sprites.hudSprite.getFrameHeight(13), -1073741811, 0);
                Sprites.hudSprite.drawFrame(g, x - Sprites.hudSprite.getFrameWidth(11) - 3 - (MainCanvas.getInstance().frameCount % 4 + 1), draw_y - Sprites.hudSprite.getFrameHeight(11) / 2, 11, 0);
            } else if (mode == 3) {
                Sprites.hudSprite.drawFrame(g, x + (MainCanvas.getInstance().frameCount % 4 + 1), draw_y - Sprites.hudSprite.getFrameHeight(13), 13, 0);
                Sprites.hudSprite.drawFrame(g, x + (MainCanvas.getInstance().frameCount % 4 + 1), draw_y + Sprites.hudSprite.getFrameHeight(13), 1073741837, 0);
                Sprites.hudSprite.drawFrame(g, x + 3 + (MainCanvas.getInstance().frameCount % 4 + 1), draw_y - Sprites.hudSprite.getFrameHeight(11) / 2, 12, 0);
            }
        } else {
            if (mode == 1) {
                Sprites.hudSprite.drawFrame(g, x, draw_y - Sprites.hudSprite.getFrameHeight(13), -2147483635, 0);
                Sprites.hudSprite.drawFrame(g, x, draw_y + Sprites.hudSprite.getFrameHeight(13), -1073741811, 0);
                Sprites.hudSprite.drawFrame(g, x - Sprites.hudSprite.getFrameWidth(11) - 3, draw_y - Sprites.hudSprite.getFrameHeight(11) / 2, 11, 0);
            } else if (mode == 3) {
                Sprites.hudSprite.drawFrame(g, x, draw_y - Sprites.hudSprite.getFrameHeight(13), 13, 0);
                Sprites.hudSprite.drawFrame(g, x, draw_y + Sprites.hudSprite.getFrameHeight(13), 1073741837, 0);
                Sprites.hudSprite.drawFrame(g, x + 3, draw_y - Sprites.hudSprite.getFrameHeight(11) / 2, 12, 0);
            }
        }
    }


    /**
     * Acts on a single keyCode value: 1 up, 2 down, 4 left, 8 right, 16 confirm, plus 1024, 4096
     * and 32768 as mode switches. Each handled key ends with flushEvent; any other value falls to
     * default without flushing.
     */
    private void handleKey() {
        switch (keyCode) {
            case 1: // 上
                if (blinkTimer == 0) {
                    hoverIndex--;
                    if (hoverIndex < 0) {
                        hoverIndex = 0;
                    }
                } else if (blinkTimer == 1) {
                }
                this.flushEvent();
                break;

            case 2: // 下
                if (blinkTimer == 0) {
                    hoverIndex++;
                    if (hoverIndex > Fighter.bagSize - 1) {
                        hoverIndex = Fighter.bagSize - 1;
                    }
                } else if (blinkTimer == 1) {
                }
                this.flushEvent();
                break;

            case 4: // 左
                if (blinkTimer == 0) {
                    // Left moves back one column only when a previous column exists; for example
                    // hoverIndex 12 becomes 3, while 5 stays.
                    if (hoverIndex >= 9) {
                        hoverIndex -= 9;
                    }
                } else if (blinkTimer == 1) {
                    subCursor--;
                    if (subCursor < 0) {
                        subCursor = 0;
                    }
                } else if (blinkTimer == 4) {// 武器
                    subCursor--;
                    if (subCursor < 0) {
                        subCursor = 0;
                    }
                } else if (blinkTimer == 7) { // 等级
                    subCursor--;
                    if (subCursor < 0) {
                        subCursor = 0;
                    }
                }
                this.flushEvent();
                break;

            case 8: // 右
                if (blinkTimer == 0) {
                    // Right moves a column only if the target stays inside the bag: with bagSize
                    // 27, index 17 goes to 26, but 18 stays because 18 > 27 - 10.
                    if (hoverIndex <= Fighter.bagSize - 10) {
                        hoverIndex += 9;
                    }
                } else if (blinkTimer == 1) {
                    subCursor++;
                    if (subCursor > 1) {
                        subCursor = 1;
                    }
                } else if (blinkTimer == 4) {// 武器
                    subCursor++;
                    // Bounded by the weapon slot count, so subCursor always points at an existing
                    // slot in mode 4.
                    if (subCursor > Fighter.weaponSlots.size() - 1) {
                        subCursor = Fighter.weaponSlots.size() - 1;
                    }
                } else if (blinkTimer == 7) { // 等级
                    subCursor++;
                    if (subCursor > 3) {
                        subCursor = 3;
                    }
                }
                this.flushEvent();
                break;

            case 16: // 确定
                applyAction();
                this.flushEvent();
                break;

            case 1024:
                if (blinkTimer == 7) {
                    subCursor = 0;
                    blinkTimer = 0;
                }
                this.flushEvent();
                break;

            case 4096:
                // From bag mode this opens the upgrade list (mode 7) with hoverIndex reset; key
                // 1024 leaves mode 7 and returns to mode 0.
                if (blinkTimer == 0) {
                    hoverIndex = 0;
                    blinkTimer = 7;
                }
                this.flushEvent();
                break;
            case 32768:
                savedState = blinkTimer;
                blinkTimer = 10;
                this.flushEvent();
                break;
            default:
                break;
        }
    }

    // 三个编号依次相差 4 时返回 a - 6，否则返回 -1
    private int alignedPosition(int a, int b, int c) {
        // Example: codes 10, 14 and 18 step by 4, so the result is 4; codes 10, 14 and 19 break
        // the step and give -1.
        if (a == b - 4 && b == c - 4)
            return a - 6;
        else
            return -1;
    }

    /**
     * Confirm handler. Each branch reads blinkTimer and either advances to the next mode or
     * applies a change to Fighter's collections; only the branch that matches the mode on entry
     * runs per call.
     */
    private void applyAction() {
        if (blinkTimer == 0) {
            // Empty bag cells are ignored, so the sub-menu opens only on a real item.
            if (Fighter.bag.get(hoverIndex) != null) {
                if (Fighter.bag.getItem(hoverIndex).isEquipped()) {
                    equipped = true;
                } else {
                    equipped = false;
                }
                subCursor = 0;
                blinkTimer = 1;
            }
        } else if (blinkTimer == 1) {
            if (subCursor == 0) {
                blinkTimer = 2;
            } else if (subCursor == 1) {
                if (!equipped) { // 装备
                    // Weapons first need a slot choice, so they go to mode 4 instead of being
                    // equipped here.
                    if (Fighter.bag.getItem(hoverIndex).isWeapon()) { // 武器
                        subCursor = 0;
                        blinkTimer = 4;
                    } else if (Fighter.bag.getItem(hoverIndex).isArmor()) {
                        Fighter.bag.getItem(hoverIndex).equip(); // 装备
                        // The armor slot follows the item kind: body 1, leg 2, anything else head
                        // 0.
                        int slot = 0; // head
                        if (Fighter.bag.getItem(hoverIndex).isBodyArmor()) {
                            slot = 1;// body
                        } else if (Fighter.bag.getItem(hoverIndex).isLegArmor()) {
                            slot = 2;// leg
                        }
                        // An occupied slot's item is unequipped and passed with the new item to
                        // applyEquipStats, so the stats move from old to new; an empty slot passes
                        // null.
                        if (Fighter.armorSlots.getItem(slot) != null) { // slot有装备
                            Fighter.armorSlots.getItem(slot).unequip(); // 脱下
                            Fighter.applyEquipStats(Fighter.armorSlots.getItem(slot),
                                    Fighter.bag.getItem(hoverIndex), 0);// 统计
                        } else {
                            Fighter.applyEquipStats(null,
                                    Fighter.bag.getItem(hoverIndex), 0); // 统计
                        }
                        // The slot is filled only after the previous occupant was read above.
                        Fighter.armorSlots.put(Fighter.bag.get(hoverIndex), slot);
                        blinkTimer = 0;

                        // 标记并修改参数
                        if (Fighter.armorSlots.get(0) != null && Fighter.armorSlots.get(1) != null
                                && Fighter.armorSlots.get(2) != null) {// 三件都已装备
                            // Computed only when all three armor slots are filled; with head, body
                            // and leg codes 10, 14 and 18, bonusSlot becomes 4.
                            bonusSlot = alignedPosition(Fighter.armorSlots.getItem(
                                    0).getCode(), Fighter.armorSlots.getItem(1).getCode(), Fighter.armorSlots.getItem(2).getCode());
                        }
                        // 标记等级座标
                        if (slot == 0) {
                            // Each slot subtracts its own offset (6, 10 or 14), so a matched set
                            // of 10, 14 and 18 marks position 4 in every marker; body armor sets
                            // both markers 1 and 2.
                            Sprites.markerLayers.getLayer(0).setMarker(0, Fighter.armorSlots.getItem(slot).getCode() - 6);
                        } else if (slot == 1) {
                            Sprites.markerLayers.getLayer(0).setMarker(1, Fighter.armorSlots.getItem(slot).getCode() - 10);
                            Sprites.markerLayers.getLayer(0).setMarker(2, Fighter.armorSlots.getItem(slot).getCode() - 10);
                        } else {
                            Sprites.markerLayers.getLayer(0).setMarker(3, Fighter.armorSlots.getItem(slot).getCode() - 14);
                        }
                    }
                } else {// 卸下
                    if (Fighter.bag.getItem(hoverIndex).isWeapon()) { // 武器
                        // Counts filled weapon slots before removal; the last equipped weapon
                        // cannot be removed.
                        int count = 0;
                        for (int i = 0; i < Fighter.weaponSlots.size(); i++) {// 累计
                            if (Fighter.weaponSlots.get(i) != null) {
                                count++;
                            }
                        }
                        if (count > 1) {
                            Fighter.bag.getItem(hoverIndex).unequip(); // 卸下
                            Fighter.weaponSlots.removeCode(Fighter.bag.getItem(
                                    hoverIndex).getCode(), 1);
                            Fighter.removeEquipStats(Fighter.bag.getItem(hoverIndex), 1);
                            blinkTimer = 0;

                            // 完成后计数
                            Fighter.weaponCodes = new byte[count - 1];
                            for (int j = 0, k = 0; j < Fighter.bag.size(); j++) {
                                if (Fighter.weaponSlots.get(j) != null) {
                                    Fighter.weaponCodes[k++] = Fighter.weaponSlots.getItem(j).getCode();
                                }
                            }
                            playerValue = Fighter.weaponCodes[0];
                        } else {
                            this.showToast("武器必须装备一个", 0, 0xffffff);
                            blinkTimer = 0;
                            return;
                        }
                    } else if (Fighter.bag.getItem(hoverIndex).isArmor()) {
                        Fighter.bag.getItem(hoverIndex).unequip(); // 卸下
                        Fighter.armorSlots.removeCode(Fighter.bag.getItem(
                                hoverIndex).getCode(), 1);
                        Fighter.removeEquipStats(Fighter.bag.getItem(hoverIndex), 0);
                        blinkTimer = 0;
                        // Removing any armor piece breaks a full set, so the set position is
                        // cleared.
                        bonusSlot = -1;
                        // 清除等级座标
                        int slot = 0;
                        // The slot is found the same way as when equipping, so the matching
                        // markers are reset to -1.
                        if (Fighter.bag.getItem(hoverIndex).isBodyArmor()) {
                            slot = 1;
                        } else if (Fighter.bag.getItem(hoverIndex).isLegArmor()) {
                            slot = 2;
                        }
                        if (slot == 0) {
                            Sprites.markerLayers.getLayer(0).setMarker(0, -1);
                        } else if (slot == 1) {
                            Sprites.markerLayers.getLayer(0).setMarker(1, -1);
                            Sprites.markerLayers.getLayer(0).setMarker(2, -1);
                        } else {
                            Sprites.markerLayers.getLayer(0).setMarker(3, -1);
                        }
                    }
                }
            }
        } else if (blinkTimer == 4) {// 指定一个武器
            // Equips the bag item into weapon slot subCursor. An occupied slot has its weapon
            // unequipped and replaced; an empty slot is filled with put.
            Fighter.bag.getItem(hoverIndex).equip(); // 装备
            if (Fighter.weaponSlots.get(subCursor) != null) { // 交换
                Fighter.weaponSlots.getItem(subCursor).unequip(); // 脱下原武器
                Fighter.weaponSlots.replace(Fighter.bag.get(hoverIndex),
                        subCursor);
                Fighter.applyEquipStats(Fighter.armorSlots.getItem(subCursor),
                        Fighter.bag.getItem(hoverIndex), 1);
            } else { // 直接装
                Fighter.weaponSlots.put(Fighter.bag.get(hoverIndex),
                        subCursor);
                Fighter.applyEquipStats(null, Fighter.bag.getItem(hoverIndex), 1);
            }
            // 完成后计数
            int count = 0;
            // weaponCodes is resized to the number of filled weapon slots and refilled in slot
            // order, keeping it in step with weaponSlots after the change.
            for (int i = 0; i < Fighter.bag.size(); i++) {
                if (Fighter.weaponSlots.get(i) != null) {
                    count++;
                }
            }
            Fighter.weaponCodes = new byte[count];
            for (int j = 0, k = 0; j < Fighter.bag.size(); j++) {
                if (Fighter.weaponSlots.get(j) != null) {
                    Fighter.weaponCodes[k++] = Fighter.weaponSlots.getItem(j).getCode();
                }
            }

            blinkTimer = 0;
            // playerValue becomes the code of the weapon just equipped.
            playerValue = Fighter.bag.getItem(hoverIndex).getCode();
        } else if (blinkTimer == 7) {
            if (subCursor == 0) {
                // Each upgrade line enters mode 8 only below its cap. Option 0 needs fewer than
                // three weapon slots; options 1 to 3 need their level below the last table row,
                // which keeps level + 1 a valid row for the cost check.
                if (Fighter.weaponSlots.size() < 3) {
                    blinkTimer = 8;
                } else {
                    this.showToast("已到最高等级", 0, 0xffffff);
                }
            } else if (subCursor == 1) {
                if (Fighter.firstUpgradeLevel < Fighter.firstUpgradeTable.length - 1) {
                    blinkTimer = 8;
                } else {
                    this.showToast("已到最高等级", 0, 0xffffff);
                }
            } else if (subCursor == 2) {
                if (Fighter.secondUpgradeLevel < Fighter.secondUpgradeTable.length - 1) {
                    blinkTimer = 8;
                } else {
                    this.showToast("已到最高等级", 0, 0xffffff);
                }
            } else if (subCursor == 3) {
                if (Fighter.thirdUpgradeLevel < Fighter.thirdUpgradeTable.length - 1) {
                    blinkTimer = 8;
                } else {
                    this.showToast("已到最高等级", 0, 0xffffff);
                }
            }
        } else if (blinkTimer == 8) {
            if (subCursor == 0) {
                // Option 0 costs a fixed 2000; options 1 to 3 read the cost from column 1 of the
                // next level's row, so level 2 uses row 3. Too little money shows a toast and
                // returns to mode 7.
                if (Fighter.getMoney() >= 2000) {
                    blinkTimer = 9;
                } else {
                    this.showToast("金钱不足", 0, 0xffffff);
                    blinkTimer = 7;
                }
            } else if (subCursor == 1) {
                if (Fighter.getMoney() >= Fighter.firstUpgradeTable[Fighter.firstUpgradeLevel + 1][1]) {
                    blinkTimer = 9;
                } else {
                    this.showToast("金钱不足", 0, 0xffffff);
                    blinkTimer = 7;
                }
            } else if (subCursor == 2) {
                if (Fighter.getMoney() >= Fighter.secondUpgradeTable[Fighter.secondUpgradeLevel + 1][1]) {
                    blinkTimer = 9;
                } else {
                    this.showToast("金钱不足", 0, 0xffffff);
                    blinkTimer = 7;
                }
            } else if (subCursor == 3) {
                if (Fighter.getMoney() >= Fighter.thirdUpgradeTable[Fighter.thirdUpgradeLevel + 1][1]) {
                    blinkTimer = 9;
                } else {
                    this.showToast("金钱不足", 0, 0xffffff);
                    blinkTimer = 7;
                }
            }
        } else if (blinkTimer == 8) {
            blinkTimer = 9;
        }
    }

    private void resetState() {
        // Enters state 27 with fadeTimer restarted and shows menu text entry [4][1].
        state = 27;
        fadeTimer = 0;
        this.showText(GameActionHandler.menuText[4][1]);
        // menuFlags[4] marks this screen as seen: the first visit sets it and picks dialogMode 7,
        // and later visits use dialogMode 0.
        if (GameActionHandler.menuFlags[4] == 0) {
            GameActionHandler.menuFlags[4] = 1;
            dialogMode = 7;
        } else {
            dialogMode = 0;
        }
        subCursor = 0;
    }

}
