/*
 * Draws a modal panel that compares an item's stats before and after an upgrade, and switches the
 * screen into a crafting state. The panel has two layouts: a nine-line one for weapons and a
 * six-line one for armor. Each stat row shows the old value on the left, an arrow glyph, and the
 * new value on the right; when a value is absent, a pair of frame-53 glyphs is drawn instead.
 * Layout depends on the static lineHeight and charWidth, and dialogMode2 decides which
 * confirmation prompt ends the panel.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements Screen {
	private int state;
	private String[] confirmMessages= {"确定终止任务？", "确定回主菜单？", "确定退出游戏？"};
	private String[] rewardLabels= {"奖励：", "金钱：", "物品："};
	/**
	 * Indexed by the element codes returned from weaponElement, armorElement and levelStats; the
	 * panel only looks up codes above 0, so entry 0 is never drawn here.
	 */
	private String[] elementNames= {"--", "火焰", "穿甲", "爆炸", "撞击"};
	private String[] attributeLabels= {"属性1", "属性2"};
	private String[] upgradeLabels= {"撞击不减速", "旋刃时间延长", "加速消耗减半", "耐久自动恢复"};
	/**
	 * Height of one panel row in pixels. Panel heights, vertical centring and every row's y
	 * position scale with it.
	 */
	public static int lineHeight;
	/**
	 * Width of one text character, used as the column unit; old values sit at charWidth*5 and new
	 * values at charWidth*8 from textX.
	 */
	public static int charWidth;
	private int slotWidth2;
	private int scrollOffset;
	/**
	 * When it is 3, the panel ends with the build prompt; when it is 5, it ends with the upgrade
	 * prompt; any other value adds no prompt.
	 */
	private int dialogMode2;
	/**
	 * Set to 7 on the first entry into the craft state and 0 on later entries.
	 */
	private int dialogTimer;
	private int loadingStep;
	private int pageIndex2;
	private int cursorIndex2;

	// Compares the item's stats at the previous level with those at the given level.
	private void drawUpgradePanel(Graphics graphics, Item item, int level) {
		// The level parameter is the target level: the left column reads levelStats(level - 1) and
		// the right reads levelStats(level). Level 0 has no left value and level 4 has no right
		// value for weapons.
		graphics.setColor(3166333);
		int startY= 0;
		graphics.setColor(11337659);
		int digitWidth= Assets.fontSprite.frameWidth(41);
		// These offsets centre a glyph vertically in a row: (lineHeight - frameHeight) / 2. For
		// example, lineHeight 16 and frame height 10 give 3.
		int numberOffsetY= (lineHeight - Assets.fontSprite.frameHeight(41)) / 2;
		int markOffsetY= (lineHeight - Assets.fontSprite.frameHeight(53)) / 2;
		int arrowOffsetY= (lineHeight - Assets.fontSprite.frameHeight(54)) / 2;
		int textX= 87;
		int row= 0;
		if (item.isWeapon()) {
			// Centres the weapon panel in a 240-pixel-tall area. With lineHeight 16, the height is
			// 9*16+10 = 154 and startY = (240-154)/2 = 43. The nine lines are four stat rows, two
			// rows for each of two attribute slots, and the prompt row.
			startY= (240 - (9 * lineHeight + 10)) / 2;
			drawPanel(graphics, 77, startY, 166, 9 * lineHeight + 10);
			graphics.setColor(11337659);
			graphics.drawString("威力", textX - 5, startY + 5, 0);
			if (level == 0) {
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 4 - 8, startY + 5 + markOffsetY, 53, 0);
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 4 - 7 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY, 53, 0);
			} else {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 5, startY + 5 + numberOffsetY, item.levelStats(level - 1)[0], false);
			}

			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5, startY + 5 + markOffsetY, 53, 0);
			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5 + Assets.fontSprite.frameWidth(53), startY + 5 + arrowOffsetY, 54, 0);
			if (level == 4) {
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 8, startY + 5 + markOffsetY, 53, 0);
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 8 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY, 53, 0);
			} else {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 8, startY + 5 + numberOffsetY, item.levelStats(level)[0], false);
			}

			++row;
			graphics.drawString("范围", textX - 5, startY + 5 + lineHeight * row, 0);
			if (level == 0) {
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 4 - 8, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 4 - 7 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			} else {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 5, startY + 5 + numberOffsetY + lineHeight * row, item.levelStats(level - 1)[2], false);
			}

			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5 + Assets.fontSprite.frameWidth(53), startY + 5 + arrowOffsetY + lineHeight * row, 54, 0);
			if (level == 4) {
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 8, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 8 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			} else {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 8, startY + 5 + numberOffsetY + lineHeight * row, item.levelStats(level)[2], false);
			}

			++row;
			graphics.drawString("射速", textX - 5, startY + 5 + lineHeight * row, 0);
			if (level == 0) {
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 4 - 8, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 4 - 7 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			} else {
				// levelStats index 1 is displayed as 11 minus its value, so a stored 3 shows as 8
				// and a lower stored value shows a higher rate.
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 5, startY + 5 + numberOffsetY + lineHeight * row, 11 - item.levelStats(level - 1)[1], false);
			}

			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5 + Assets.fontSprite.frameWidth(53), startY + 5 + arrowOffsetY + lineHeight * row, 54, 0);
			if (level == 4) {
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 8, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 8 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			} else {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 8, startY + 5 + numberOffsetY + lineHeight * row, 11 - item.levelStats(level)[1], false);
			}

			++row;
			graphics.drawString("会心一击", textX - 5, startY + 5 + lineHeight * row, 0);
			// The left critical value comes from item.criticalRate() rather than from the previous
			// level's stats, so it appears even at level 0.
			if (item.criticalRate() == 0) {
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 4 - 8, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 4 - 7 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			} else {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 5, startY + 5 + numberOffsetY + lineHeight * row, item.criticalRate(), false);
			}

			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5 + Assets.fontSprite.frameWidth(53), startY + 5 + arrowOffsetY + lineHeight * row, 54, 0);
			if (level == 4) {
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 8, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 8 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
			} else if (level < 2) {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 8, startY + 5 + numberOffsetY + lineHeight * row, item.levelStats(level)[8], false);
			} else {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 8, startY + 5 + numberOffsetY + lineHeight * row, item.levelStats(level)[10], false);
			}

			++row;

			// Each slot uses two rows, a label row then a value row. Element code and value sit at
			// levelStats indices slot*2+6 and slot*2+7, giving 6,7 for slot 0 and 8,9 for slot 1.
			for (int slot= 0; slot < 2; ++slot) {
				graphics.drawString(attributeLabels[slot], textX - 5, startY + 5 + lineHeight * row, 0);
				++row;
				if (level > 0 && item.weaponElement(slot) > 0) {
					graphics.drawString(elementNames[item.weaponElement(slot)], textX, startY + 5 + lineHeight * row, 0);
					// The x position moves right by digitWidth for each digit of the value, so a
					// value of 25 adds 2*digitWidth.
					DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + 10 + charWidth * 2 + digitWidth * digitCount(item.weaponElementValue(slot)), startY + 5 + numberOffsetY + lineHeight * row, item.weaponElementValue(slot), false);
				} else {
					Assets.fontSprite.drawFrame(graphics, 102, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
					Assets.fontSprite.drawFrame(graphics, 103 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				}

				// A new attribute shows only for levels below 3 and above slot*2-1. Slot 0 shows
				// at levels 0 to 2, and slot 1 shows only at level 2.
				if (level < 3 && level > slot * 2 - 1 && item.levelStats(level)[slot * 2 + 6] > 0) {
					graphics.drawString(elementNames[item.levelStats(level)[slot * 2 + 6]], textX + 8 + charWidth * 4 + Assets.fontSprite.frameWidth(53) + Assets.fontSprite.frameWidth(54), startY + 5 + lineHeight * row, 0);
					DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + 8 + charWidth * 4 + Assets.fontSprite.frameWidth(53) + Assets.fontSprite.frameWidth(54) + 5 + charWidth * 2 + digitWidth * digitCount(item.levelStats(level)[slot * 2 + 7]), startY + 5 + numberOffsetY + lineHeight * row, item.levelStats(level)[slot * 2 + 7], false);
				} else {
					Assets.fontSprite.drawFrame(graphics, 198, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
					Assets.fontSprite.drawFrame(graphics, 199 + Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				}

				Assets.fontSprite.drawFrame(graphics, 160 - Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				Assets.fontSprite.drawFrame(graphics, 160, startY + 5 + arrowOffsetY + lineHeight * row, 54, 0);
				++row;
			}
		} else if (item.isArmor()) {
			// The armor panel has six lines: defense, two rows per slot, and the prompt. With
			// lineHeight 16, the height is 106 and startY is (240-106)/2 = 67.
			startY= (240 - (6 * lineHeight + 10)) / 2;
			drawPanel(graphics, 77, startY, 166, 6 * lineHeight + 10);
			graphics.setColor(11337659);
			graphics.drawString("防御", textX - 5, startY + 5, 0);
			if (level == 0) {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 5, startY + 5 + numberOffsetY, 0, false);
			} else {
				DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 5, startY + 5 + numberOffsetY, item.defense(), false);
			}

			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5, startY + 5 + markOffsetY, 53, 0);
			Assets.fontSprite.drawFrame(graphics, textX + 3 + charWidth * 5 + Assets.fontSprite.frameWidth(53), startY + 5 + arrowOffsetY, 54, 0);
			// Unlike the weapon rows, the new defense always reads levelStats(level)[0], including
			// at level 4.
			DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 8, startY + 5 + numberOffsetY, item.levelStats(level)[0], false);
			++row;

			// The label and value rows use fixed offsets 1+slot*2 and 2+slot*2, while the
			// placeholders use row. These agree because row reaches 2 for slot 0 and 4 for slot 1
			// when the value row is drawn.
			for (int slot= 0; slot < 2; ++slot) {
				graphics.drawString(attributeLabels[slot], textX - 5, startY + 5 + lineHeight * (1 + slot * 2), 0);
				++row;
				// The current armor attribute shows only once level passes slot*2, which means
				// level 1 or higher for slot 0 and level 3 or higher for slot 1.
				if (level > slot * 2 && item.armorElement(slot) > 0) {
					graphics.drawString(elementNames[item.armorElement(slot)], textX - 5, startY + 5 + lineHeight * (2 + slot * 2), 0);
					DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + charWidth * 2 + digitWidth * digitCount(item.armorElementValue(slot)), startY + 5 + numberOffsetY + lineHeight * (2 + slot * 2), item.armorElementValue(slot), false);
				} else {
					Assets.fontSprite.drawFrame(graphics, 116 - Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
					Assets.fontSprite.drawFrame(graphics, 117, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				}

				// Armor element code and value sit at levelStats indices slot*2+1 and slot*2+2
				// (1,2 and 3,4). A new value shows for levels 0 to 3 on slot 0 and levels 2 to 3
				// on slot 1.
				if (level > slot * 2 - 1 && level < 4 && item.levelStats(level)[slot * 2 + 1] > 0) {
					graphics.drawString(elementNames[item.levelStats(level)[slot * 2 + 1]], textX + 8 + charWidth * 4 + Assets.fontSprite.frameWidth(53) + Assets.fontSprite.frameWidth(54), startY + 5 + lineHeight * (2 + slot * 2), 0);
					DrawUtil.drawNumber(graphics, Assets.fontSprite, 41, textX + 8 + charWidth * 4 + Assets.fontSprite.frameWidth(53) + Assets.fontSprite.frameWidth(54) + 5 + charWidth * 2 + digitWidth * digitCount(item.levelStats(level)[slot * 2 + 2]), startY + 5 + numberOffsetY + lineHeight * (2 + slot * 2), item.levelStats(level)[slot * 2 + 2], false);
				} else {
					Assets.fontSprite.drawFrame(graphics, 204 - Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
					Assets.fontSprite.drawFrame(graphics, 205, startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				}

				Assets.fontSprite.drawFrame(graphics, 160 - Assets.fontSprite.frameWidth(53), startY + 5 + markOffsetY + lineHeight * row, 53, 0);
				Assets.fontSprite.drawFrame(graphics, 160, startY + 5 + arrowOffsetY + lineHeight * row, 54, 0);
				++row;
			}
		}

		// The prompt goes on the row after the last drawn row. If the item is neither a weapon nor
		// armor, startY and row stay 0, so the prompt is drawn at the top with no panel behind it.
		if (dialogMode2 == 3) {
			graphics.drawString("确定制造？", 160, startY + 5 + lineHeight * row, Graphics.TOP | Graphics.HCENTER);
		} else if (dialogMode2 == 5) {
			graphics.drawString("确定升级？", 160, startY + 5 + lineHeight * row, Graphics.TOP | Graphics.HCENTER);
		}

	}

	private void resetCraftState() {
		// Sets the screen to state 28 with loadingStep 0 and page 2, then calls enterMode with the
		// text at GameData.menuText[3][1].
		state= 28;
		loadingStep= 0;
		pageIndex2= 2;
		enterMode(GameData.menuText[3][1]);
		// GameData.menuFlags[3] marks whether this state has been entered before. The first entry
		// sets the flag and starts dialogTimer at 7, and every later entry sets the timer to 0.
		if (GameData.menuFlags[3] == 0) {
			GameData.menuFlags[3]= 1;
			dialogTimer= 7;
		} else {
			dialogTimer= 0;
		}

	}
}
