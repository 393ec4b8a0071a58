/*
 * Draws and drives a menu screen's mission-detail panel, its ten-slot item grid and a three-step
 * page advance that ends by starting the chosen stage. Detail text is laid out from LevelInfoTexts
 * tables one row at a time, each row at itemHeight + (lines so far + scrollOffset) * (lineHeight +
 * 2). The grid highlights the slot at posY with a frame whose colours cycle with the canvas paint
 * count, and it auto-scrolls that slot's description. State such as scrollOffset, maxSlots and the
 * confirmation flags carries over between repaints, so each draw call continues where the previous
 * one stopped.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen implements Screen {
	private int screenState;
	private static int cursorRow = 7;
	/**
	 * Set by advanceStage from column 2 of the levelGrid row of the stage being entered.
	 */
	private static int currentStage = 0;

	private String[] menuItems = new String[] { "新游戏", "继续游戏", "更多游戏", "设置", "帮助", "关于", "退出游戏" };
	/**
	 * Only entries 2, 3 and 4 are drawn by drawItemDetail; rewardLabels uses entries 0 and 1.
	 */
	private String[] taskInfoLabels = new String[] { "任务名称：", "任务说明：", "胜利条件：", "辅助条件1：", "辅助条件2：" };
	private String[] rewardLabels = new String[] { "奖励：", "金钱：", "物品：" };
	private String[] upgradeNames = new String[] { "撞击不减速", "旋刃时间延长", "加速消耗减半", "耐久自动恢复" };
	
	private boolean paused = false;
	
	private int gridRows = 6;

	/**
	 * Shared text row height; every text row here advances by lineHeight + 2 pixels.
	 */
	public static int lineHeight;

	public static int charWidth;

	private int aboutCursor; // 0=第一页, 1=第二页, 2=最后一页
	
	private int chapterIndex;
	
	private int itemIndex;
	
	private int counter;
	
	/**
	 * Left x of every detail-panel text row.
	 */
	private int itemWidth = 42;
	
	/**
	 * Top y of the detail text; the scroll bar is also placed relative to it.
	 */
	private int itemHeight = 86;
	
	/**
	 * Recomputed by drawItemDetail as the number of rows that fit in its 170-pixel text area.
	 */
	private int columnCount = 6;
	
	/**
	 * Counted in whole rows by drawItemDetail but in pixels by drawItemGrid, and zeroed by
	 * advanceStage on each page change.
	 */
	private int scrollOffset = 0;
	private int lineCounter = 0;
	
	/**
	 * Total rows written by the last drawItemDetail call; compared with columnCount to decide
	 * whether a scroll bar is needed.
	 */
	private int listLength;
	private boolean needsRedraw = false;

	
	private int animStep;

	
	private String saveSlotName;
	
	private int animFrame;
	
	private int animSpeed = 1;
	private boolean confirmed = false;

	/**
	 * When it equals 1 at the end of drawItemGrid, a page is opened and it drops back to 0.
	 */
	private int flashTimer;
	
	/**
	 * Index 0 to 9 of the highlighted grid slot.
	 */
	private int posY;
	
	/**
	 * Paint countdown that times the pauses before and after the grid description scrolls; always
	 * restored to 10.
	 */
	private int maxSlots = 10;

	private int auxIndex;

	private boolean confirmOk = true;
	

	private void startScroll(String saveSlotName, int offsetX, int offsetY) {
		this.saveSlotName = saveSlotName;
		animStep = 0;
		// Width in pixels of the name divided by 24, e.g. 6 characters at charWidth 12 give 72 /
		// 24 = 3.
		animFrame = this.saveSlotName.length() * charWidth / 24;
	}
	
	private void drawHighlightLines(Graphics graphics, int x1, int y1, int x2, int y2) {
		// Draws three parallel lines at offsets -1, 0 and +1, the middle one in a different
		// colour, giving a 3-pixel band centred on the requested line.
		for (int scanI = 0; scanI < 3; scanI++) {
			if (scanI == 1) {
				graphics.setColor(16768109);

			} else {
				graphics.setColor(3815994);

			}
			graphics.drawLine(x1, y1 + scanI - 1, x2, y2 + scanI - 1);
		}
	}
	
	// 按帧计数循环切换边框配色
	private void drawThemedFrame(Graphics graphics, int x, int y, int width, int height) {
		// Over nine paints the frame steps through four palettes and back: counts 0-2 use the
		// first, 3-4 the second, 5 the third, 6 the fourth, then 7 repeats the third and 8 the
		// second.
		if (GameCanvas.getInstance().paintCount % 9 < 3) {
				drawGradientBox( graphics, x, y, width, height, 
						16754054, 16744784, 16731136, 
						10495744, 6033408, 4920580, 
						1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 < 5) {
				drawGradientBox(graphics, x, y, width, height, 
						16764584, 16752996, 16736000, 
						13119744, 7541760, 6167045, 
						1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 == 5) {
			drawGradientBox(graphics, x, y, width, height, 
					16777179, 16765314, 16743424, 
					16728064, 9837056, 8004103, 
					1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 == 6) {
				drawGradientBox(graphics, x, y, width, height, 
						16777215, 16777146, 16757248,
						16735232, 14099712, 11481354, 
						1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 == 7) {
			drawGradientBox(graphics, x, y, width, height, 
					16777179, 16765314, 16743424, 
					16728064, 9837056, 8004103, 
					1710618);
		} else if (GameCanvas.getInstance().paintCount % 9 == 8) {
			drawGradientBox(graphics, x, y, width, height, 
					16764584, 16752996, 16736000, 
					13119744, 7541760, 6167045, 
					1710618);
		}
			
		
	}
	
	/**
	 * Six stacked one-pixel lines from y to y+5; their ends step in and out (40, 39, 38, 38, 39,
	 * 40) so the bar has bevelled ends.
	 */
	private void drawBevelBar(Graphics graphics, int x, int width, int y) {
		graphics.setColor(4478040);
		graphics.drawLine(40, y, 199, y);
		graphics.setColor(5070176);
		graphics.drawLine(39, y + 1, 200, y + 1);
		graphics.setColor(6319729);
		graphics.drawLine(38, y + 2, 201, y + 2);
		graphics.setColor(3620159);
		graphics.drawLine(38, y + 3, 201, y + 3);
		graphics.setColor(3292479);
		graphics.drawLine(39, y + 4, 200, y + 4);
		graphics.setColor(3688009);
		graphics.drawLine(40, y + 5, 199, y + 5);
	}
	
	private void drawItemDetail(Graphics graphics, int itemType) {
		// Visible row count, e.g. lineHeight 14 gives 170 / 16 = 10 rows.
		this.columnCount = 170 / (lineHeight + 2);
		graphics.setColor(16760218);
		graphics.drawString(LevelInfoTexts.localizedTexts[itemType][0], 120, 64, 17);
		// Confines the wrapped text to the panel so rows shifted by scrollOffset are cut at its
		// edges.
		graphics.setClip(32, 86, 176, 168);
		
		// For type 31 only the title is drawn.
		if (itemType == 31) 
			return ;

		// 任务说明
		// task description
		int textLines = 0;
		// drawWrappedText returns how many rows it used; adding it to textLines makes the next
		// item start below the wrapped text.
		int descHeight = drawWrappedText(graphics, LevelInfoTexts.localizedTexts[itemType][1],
				146,
				itemWidth, this.itemHeight + (textLines + this.scrollOffset) * (lineHeight + 2), lineHeight + 2, 20, 14808063, 14808063, true);
		textLines += descHeight;
	

		// 胜利条件
		// victory condition
		graphics.setColor(16760218);
		graphics.drawString(this.taskInfoLabels[2], itemWidth,
				this.itemHeight + (textLines + this.scrollOffset) * (lineHeight + 2), 20);
		textLines++;

		

		// Column 3 is a 1-based index into levelNames; when the column 4 count is above 1 the
		// count and "个" are appended.
		if (LevelInfoTexts.levelGrid[itemType][4] > 1) {
			int levelNameHeight = drawWrappedText(graphics, LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][3] - 1]+LevelInfoTexts.levelGrid[itemType][4]+"个", 
					146,
					itemWidth, this.itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
					14808063, 14808063,
					true);
			textLines += levelNameHeight;
		} else {


			int levelNameHeight = drawWrappedText(graphics, LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][3] - 1], 
					146,
					itemWidth, this.itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20, 14808063,
					14808063,
					true);
			
			textLines += levelNameHeight;

		}

		// 奖励
		// reward
		graphics.setColor(16760218);
		graphics.drawString(this.rewardLabels[0], this.itemWidth,
				itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20);
		textLines++;
		
		graphics.setColor(14808063);
		graphics.drawString(this.rewardLabels[1], this.itemWidth,
				itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20);
		
		// Draws the money reward from column 5 next to its label, vertically centred on the text
		// row.
		GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.iconSprites, 41, this.itemWidth + charWidth * 3 + 20
				+ countDigits(LevelInfoTexts.levelGrid[itemType][5]),
				this.itemHeight + (textLines + scrollOffset) * (lineHeight + 2)
						+ (lineHeight - GameStage.iconSprites.getFrameHeight(41)) / 2,
				LevelInfoTexts.levelGrid[itemType][5], false);
		
		textLines++;
		// Column 6 is a 1-based index into LevelInfoTexts.sprites; 0 means no item reward.
		if (LevelInfoTexts.levelGrid[itemType][6] > 0) {
			LevelInfo levelInfo = LevelInfoTexts.sprites[LevelInfoTexts.levelGrid[itemType][6] - 1];
			int gridHeight = drawWrappedText(graphics, levelInfo.title, 146,
					itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
					14808063, 14808063,
					true);
			textLines += gridHeight;
		}
		// A second item from column 9 is listed only when it differs from the column 6 item, so
		// the same reward is not shown twice.
		if (LevelInfoTexts.levelGrid[itemType][9] > 0 && LevelInfoTexts.levelGrid[itemType][6] != LevelInfoTexts.levelGrid[itemType][9]) {
			LevelInfo levelInfo = LevelInfoTexts.sprites[LevelInfoTexts.levelGrid[itemType][9] - 1];
			int gridHeight = drawWrappedText(graphics, levelInfo.title, 146,
					itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
					14808063, 14808063,
					true);
			textLines += gridHeight;
		}


		// 第一个辅助条件
		// first auxiliary condition
		if (LevelInfoTexts.levelGrid[itemType][12] > 0) {
			// Column 12 names the first auxiliary target; the whole section is skipped when it is
			// 0.
			graphics.setColor(16760218);
			graphics.drawString(this.taskInfoLabels[3], itemWidth,
					itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20);
			textLines++;

		
			// Column 13 decides the wording: above 1 appends the count, negative prefixes "消灭全部"
			// to the name with its first two characters removed, and 0 or 1 shows the bare name.
			if (LevelInfoTexts.levelGrid[itemType][13] > 1) {
				int gridHeight = drawWrappedText(graphics, LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][12] - 1]+LevelInfoTexts.levelGrid[itemType][13]+"个",
						146,
						itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2),
						20, 20, 14808063,
						14808063, true);
				textLines += gridHeight;
			} else if (LevelInfoTexts.levelGrid[itemType][13] < 0) {
				String itemName = LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][12] - 1].substring(2,
						LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][12] - 1].length());
				int gridHeight = drawWrappedText(graphics, "消灭全部" + itemName, 146,
						itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
						14808063, 14808063,
						true);
				textLines += gridHeight;
			} else {
				int gridHeight = drawWrappedText(graphics, LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][12] - 1], 146,
						itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
						14808063, 14808063,
						true);
				textLines += gridHeight;
			}

			graphics.setColor(16760218);
			graphics.drawString(this.rewardLabels[0], itemWidth,
					itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20);
			textLines++;
			
			// Column 14 is the 1-based item reward for the first auxiliary condition.
			if (LevelInfoTexts.levelGrid[itemType][14] > 0) {
				LevelInfo levelInfo = LevelInfoTexts.sprites[LevelInfoTexts.levelGrid[itemType][14] - 1];
				int gridHeight = drawWrappedText(graphics, levelInfo.title, 146,
						itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
						14808063, 14808063,
						true);
				textLines += gridHeight;
			}
			
			
			// The second auxiliary condition (column 17) is nested, so it appears only when the
			// first one exists.
			if (LevelInfoTexts.levelGrid[itemType][17] > 0) {
				graphics.setColor(16760218);
				graphics.drawString(this.taskInfoLabels[4], itemWidth,
						itemHeight + (textLines + this.scrollOffset) * (lineHeight + 2), 20);
				textLines++;

				// 第二个辅助条件
				// second auxiliary condition
				if (LevelInfoTexts.levelGrid[itemType][18] > 0) {
					// Unlike the first condition, here any positive count in column 18, including
					// 1, is appended.
					int gridHeight = drawWrappedText(graphics, LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][17] - 1]+LevelInfoTexts.levelGrid[itemType][18]+"个",
							146,
							itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2),
							20, 20, 14808063,
							14808063, true);
					textLines += gridHeight;
				} else if (LevelInfoTexts.levelGrid[itemType][18] < 0) {
					String itemName = LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][17] - 1].substring(2,
							LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][17] - 1].length());
					int gridHeight = drawWrappedText(graphics, "消灭全部" + itemName, 146,
							itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
							14808063, 14808063,
							true);
					textLines += gridHeight;
				} else {
					int gridHeight = drawWrappedText(graphics, LevelInfoTexts.levelNames[LevelInfoTexts.levelGrid[itemType][17] - 1], 146,
							itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
							14808063, 14808063,
							true);
					textLines += gridHeight;
				}
				graphics.setColor(16760218);
				graphics.drawString(this.rewardLabels[0], itemWidth,
						itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20);
				textLines++;
			

				// Column 19 is the 1-based item reward for the second auxiliary condition.
				if (LevelInfoTexts.levelGrid[itemType][19] > 0) {
					LevelInfo levelInfo = LevelInfoTexts.sprites[LevelInfoTexts.levelGrid[itemType][19] - 1];
					int gridHeight = drawWrappedText(graphics, levelInfo.title, 146,
							itemWidth, itemHeight + (textLines + scrollOffset) * (lineHeight + 2), 20, 20,
							14808063, 14808063,
							true);
					textLines += gridHeight;
				}
			
			}
		

		}
		this.listLength = textLines;
		// Restores the full 240x320 clip before drawing the scroll bar outside the text area.
		graphics.setClip(0, 0, 240, 320);
		// 内容超出可见行数时绘制滚动条
		if (this.listLength > this.columnCount) {
			graphics.setColor(1777183);
			graphics.drawLine(194, itemHeight + 18, 200, itemHeight + 18);
			graphics.drawLine(194, itemHeight + 158, 200, itemHeight + 158);
			graphics.drawLine(197, itemHeight + 19, 197, itemHeight + 158);
			// The thumb sits at the track top when scrollOffset is 0 and moves down as it goes
			// negative; at scrollOffset = -(listLength - columnCount) it is 130 pixels lower, e.g.
			// 14 rows with 10 visible and scrollOffset -2 moves it 65 pixels. The divisor is
			// positive because this branch requires listLength > columnCount.
			graphics.fillRect(195, itemHeight + 18 - 130 * this.scrollOffset / (this.listLength - this.columnCount), 5,
					10);
		}
	}
	
	private void resetCursor() {
		this.itemIndex = 0;
		this.lineCounter = 0;
		this.counter = 0;
	}

	private void advanceStage() {
		if (this.aboutCursor == 0) {
			this.aboutCursor = 1;
			// Seeds animStep for page 1 from animFrame, the value startScroll derived from the
			// name length.
			this.animStep = this.animSpeed + this.animFrame + this.lineHeight / 3;
			this.scrollOffset = 0;
		} else if (this.aboutCursor == 1) {
			this.aboutCursor = 2;
			this.scrollOffset = 0;
		} else if (this.aboutCursor == 2) {
			if (this.confirmed == false) { // 先要求确认一次
											// ask for confirmation first
				this.needsRedraw = true;
				this.confirmed = true;
				this.confirmOk = false;
				return;
			}
			// The chosen stage id is gridLayout[chapterIndex][itemIndex]; it is passed to
			// GameStage and also used to look up currentStage.
			GameStage.selectStage(LevelInfoTexts.gridLayout[this.chapterIndex][this.itemIndex]);
			currentStage = LevelInfoTexts.levelGrid[LevelInfoTexts.gridLayout[this.chapterIndex][this.itemIndex]][2];
			enterGame();
			// Clearing confirmed means the next advance from page 2 asks for confirmation again;
			// aboutCursor stays at 2.
			this.confirmed = false;
			this.needsRedraw = false;
		}
	}

	
	private void drawItemGrid(Graphics graphics) {
		drawPanelFrame(graphics, 3951953, true);
		drawHeaderBar(graphics, 110, 0, 80, 5);

		drawBottomBanners(graphics, -1, 17);
		for (int itemRow = 0; itemRow < 10; itemRow++) {
			graphics.setColor(0);
			// Slots are laid out five per row, 32 pixels apart horizontally and 49 vertically,
			// e.g. slot 7 sits at x 42 + 2*32 = 106, y 68 + 49 = 117.
			graphics.fillRect(42 + (itemRow % 5 << 5), 68 + itemRow / 5 * 49, 27, 43);
			if (itemRow == this.posY) {
				// Rows that fit in the 60-pixel description clip set below, e.g. lineHeight 14
				// gives 3.
				int lineCount = 60 / (lineHeight + 2);
				int textLines = 0;
				drawThemedFrame(graphics, 43 + (itemRow % 5 << 5), 69 + itemRow / 5 * 49, 25, 41);
			
				graphics.setColor(16766343);
				graphics.drawString(LevelInfoTexts.dialogTable[itemRow][0], 43, 171, 0);
				
				// Slots 5, 6 and 7 also show the player's current gold next to the slot name.
				if (itemRow == 5 || itemRow == 6 || itemRow == 7) {
					graphics.drawString("当前", 57 + charWidth * 3, 171, 20);

					GraphicsUtil.drawRightAlignedNumber(graphics, GameStage.iconSprites, 41, 57 + charWidth * 6 + 10
							+ GameStage.iconSprites.getFrameWidth(41) * countDigits(Player2.gold),
							171 + (lineHeight - GameStage.iconSprites.getFrameHeight(41)) / 2, Player2.gold, false);
				}

				graphics.setClip(43, 171 + lineHeight, 154, 60);

				graphics.setColor(14808063);
				// Unlocked slots show the text in column 2 of dialogTable, locked slots the text
				// in column 1.
				if (Player2.unlockFlags[itemRow] != 0)
					textLines += drawWrappedText(graphics, LevelInfoTexts.dialogTable[itemRow][2], 146, 43, 171 + lineHeight + this.scrollOffset,
							lineHeight + 2, 20, 14808063, 14808063, true);
				else
					textLines += drawWrappedText(graphics, LevelInfoTexts.dialogTable[itemRow][1], 146, 43, 171 + lineHeight + this.scrollOffset,
							lineHeight + 2, 20, 14808063, 14808063, true);

			

				// 文字超出显示区域时自动滚动，到底后停留一会再回到开头
				if (textLines > lineCount) {
					// maxSlots counts down every paint, and the text moves up 3 pixels only on
					// every third paint once maxSlots has reached 0. With lineHeight 14 and 5
					// rows, the lower limit is (3 - 5) * 16 = -32. Overshooting that limit clamps
					// scrollOffset to it and restarts the 10-paint pause; after that pause the
					// text jumps back to offset 0 and pauses again.
					this.maxSlots--;
					if (this.scrollOffset < (lineCount - textLines) * (lineHeight + 2)) {
						this.scrollOffset = (lineCount - textLines) * (lineHeight + 2);
						this.maxSlots = 10;
					} else if (this.scrollOffset == (lineCount - textLines) * (lineHeight + 2)) {
						if (this.maxSlots <= 0) {
							this.scrollOffset = 0;
							this.maxSlots = 10;
						}
					}
					if (GameCanvas.getInstance().paintCount % 3 == 0)
						if (this.maxSlots <= 0) {
							this.scrollOffset -= 3;
						}
				}
				graphics.setClip(0, 0, 240, 320);
			} else {


				drawGradientBox(graphics, 43 + (itemRow % 5 << 5), 69 + itemRow / 5 * 49, 25, 41,
			
						9886449, 7716571, 5215150,
						2712695, 1130827, 2308159,
						1710618);

			}

		
			// Unlocked slots draw the badge frame numbered by slot index, centred in the 25-pixel
			// cell; locked slots draw icon frame 81, centred both ways.
			if (Player2.unlockFlags[itemRow] != 0) {
				GameStage.badgeSprites.drawFrame(graphics, 43 + (25 - GameStage.badgeSprites.getFrameWidth(itemRow)) / 2 + (itemRow % 5 << 5),
						69 + itemRow / 5 * 49, itemRow, 0);
			} else {
				GameStage.iconSprites.drawFrame(graphics,
						43 + (25 - GameStage.iconSprites.getFrameWidth(81)) / 2 + (itemRow % 5 << 5),
						69 + (41 - GameStage.iconSprites.getFrameHeight(81)) / 2 + itemRow / 5 * 49, 81, 0);
			}
				
		}

		

		if (this.flashTimer == 1) {
			this.openPage(LevelInfoTexts.menuTable[5][0], screenState);
			this.flashTimer = 0;
		
		}
		// Divider drawn at y 164, just above the description text that starts at y 171.
		drawBevelBar(graphics, 38, 201, 164);
		drawMarquee(graphics);
	}
}
