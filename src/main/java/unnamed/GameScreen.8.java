/*
 * Draws two stat panels for an item: a detail panel comparing two items' values side by side, and
 * a compact summary panel for one item. Both branch on whether the item reports the first or
 * second type. Every position is built from the shared lineHeight and charWidth. Panels are
 * centred against a fixed height of 240 pixels.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public class GameScreen implements Screen {

	/**
	 * Row pitch in pixels; every row offset in both panels is a multiple of it, and glyphs are
	 * centred inside it.
	 */
	public static int lineHeight;
	/**
	 * Column unit in pixels; value columns sit at multiples of it to the right of the label x.
	 */
	public static int charWidth;
	private int offsetX;
	private int offsetY;
	private int cursorIndex;
	private String[] confirmMessages = {"\u786e\u5b9a\u7ec8\u6b62\u4efb\u52a1\uff1f", "\u786e\u5b9a\u56de\u4e3b\u83dc\u5355\uff1f",
			"\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f"};
	private String[] rewardLabels = {"\u5956\u52b1\uff1a", "\u91d1\u94b1\uff1a", "\u7269\u54c1\uff1a"};
	/** 属性 */
	private String[] elementNames = {"--", "\u706b\u7130", "\u7a7f\u7532", "\u7206\u70b8", "\u649e\u51fb"};
	/**
	 * Both loops run over these two entries, so each panel has exactly two attribute sections.
	 */
	private String[] attributeLabels = {"\u5c5e\u60271", "\u5c5e\u60272"};
	/** 强化选项 */
	private String[] upgradeLabels = {"\u649e\u51fb\u4e0d\u51cf\u901f", "\u65cb\u5203\u65f6\u95f4\u5ef6\u957f",
			"\u52a0\u901f\u6d88\u8017\u51cf\u534a", "\u8010\u4e45\u81ea\u52a8\u6062\u590d"};

	
	/**
	 * Renders one of two layouts depending on sp1's type. Each stat row shows the left value, then
	 * frames 53 and 54, then sp1's value on the right; y0 counts rows below the title.
	 */
	private void drawDetailPanel(Graphics g, SpriteData2 sp1, SpriteData2 sp2) {
		g.setColor(0x30507D);
		int y0 = 0;
		int cw = Sprites.fontSprite.getWidth(41);
		// Centres glyph frame 41 vertically in a row; sd1 and sd2 do the same for frames 53 and
		// 54.
		int sd = (lineHeight - Sprites.fontSprite.getHeight(41)) / 2;
		int sd1 = (lineHeight - Sprites.fontSprite.getHeight(53)) / 2;
		int sd2 = (lineHeight - Sprites.fontSprite.getHeight(54)) / 2;
		int x000 = 92;
		y0 = 0;
		if (sp1 == null || !sp1.isFirstType()) {
			if (sp1.isSecondType()) {
				// Six rows for this layout: title, one stat, and two label-plus-value pairs. With
				// lineHeight 20 this gives (240 - 130) / 2 = 55.
				int y2 = (240 - (6 * lineHeight + 10)) / 2;
				drawPanel(g, 77, y2, 166, lineHeight * 6 + 10);
				g.setColor(0xACFFBB);
				g.drawString(sp1.getLabel() + "", x000 - 10, y2 + 5, 0);
				
				g.drawString("防御：", x000 - 10, y2 + 5 + lineHeight * ++y0, 0);
				if (sp2 != null) {
					GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 * charWidth, y2 + 5 + sd + lineHeight * y0, sp2.getFrameIndex(), false);
				} else {
					// When there is no sp2, the left column shows 0.
					GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 * charWidth, y2 + 5 + sd + lineHeight * y0, 0, false);
				}
				Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
				Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth + Sprites.fontSprite.getWidth(53), y2 + 5 + sd2 + lineHeight * y0, 54, 0);
				GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 8 * charWidth, y2 + 5 + sd + lineHeight * y0, sp1.getFrameIndex(), false);
				
				// Each pass advances y0 twice, once for the label row and once for the value row
				// beneath it.
				for (int i = 0; i < 2; i++) {
					g.drawString(attributeLabels[i], x000 - 10, y2 + 5 + lineHeight * ++y0, 0);
					// values go on the row below the label
					y0++;
					
					// 装备
					if (sp2 != null && sp2.getSubClipX(i) > 0) {
						g.drawString(elementNames[sp2.getSubClipX(i)], x000, y2 + 5 + lineHeight * y0, 0);
						// Adding cw times the digit count pushes the right edge out by the
						// number's own width. The number therefore starts at a fixed x: 123 with
						// cw 6 ends 18 pixels past the start.
						GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 + 2 * charWidth + cw * digitCount(sp2.getSubClipY(i)), y2 + 5 + sd + lineHeight * y0, sp2.getSubClipY(i), false);
					} else {
						// An element index of 0 draws two frame-53 glyphs as a placeholder, not
						// elementNames[0]. Any index above 4 would overrun elementNames.
						Sprites.fontSprite.drawFrame(g, 116 - Sprites.fontSprite.getWidth(53), y2 + 5 + sd1 + lineHeight * y0, 53, 0);
						Sprites.fontSprite.drawFrame(g, 117, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
					}
					
					// 仓库
					if (sp1 != null && sp1.getSubClipX(i) > 0) {
						g.drawString(elementNames[sp1.getSubClipX(i)], x000 + 5 * charWidth, y2 + 5 + lineHeight * y0, 0);
						GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 + 7 * charWidth + cw * digitCount(sp1.getSubClipY(i)), y2 + 5 + sd + lineHeight * y0, sp1.getSubClipY(i), false);
					} else {
						Sprites.fontSprite.drawFrame(g, 204 - Sprites.fontSprite.getWidth(53), y2 + 5 + sd1 + lineHeight * y0, 53, 0);
						Sprites.fontSprite.drawFrame(g, 205, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
					}
					
					// Frames 53 and 54 at x 160 separate the left column (about 116) from the
					// right column (about 204).
					Sprites.fontSprite.drawFrame(g, 160 - Sprites.fontSprite.getWidth(53), y2 + 5 + sd1 + lineHeight * y0, 53, 0);
					Sprites.fontSprite.drawFrame(g, 160, y2 + 5 + sd2 + lineHeight * y0, 54, 0);
				}
			}
		} else {
			// Nine rows here: title, four stats, and two label-plus-value pairs, centred the same
			// way as the six-row layout.
			int y2 = (240 - (9 * lineHeight + 10)) / 2;
			drawPanel(g, 77, y2, 166, lineHeight * 9 + 10);
			g.setColor(0xACFFBB);
			g.drawString(sp1.getLabel() + "", x000 - 10, y2 + 5, 0);
			
			g.drawString("威力：", x000 - 10, y2 + 5 + lineHeight * ++y0, 0);
			// Left values in this layout come from Fighter; right values come from sp1's fields.
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 * charWidth, y2 + 5 + sd + lineHeight * y0, Fighter.getDamage(), false);
			Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
			Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth + Sprites.fontSprite.getWidth(53), y2 + 5 + sd2 + lineHeight * y0, 54, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 8 * charWidth, y2 + 5 + sd + lineHeight * y0, sp1.getOffsetX(), false);
			
			g.drawString("范围：", x000 - 10, y2 + 5 + lineHeight * ++y0, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 * charWidth, y2 + 5 + sd + lineHeight * y0, Fighter.getShield(), false);
			Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
			Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth + Sprites.fontSprite.getWidth(53), y2 + 5 + sd2 + lineHeight * y0, 54, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 8 * charWidth, y2 + 5 + sd + lineHeight * y0, sp1.getWidth(), false);
			
			g.drawString("射速：", x000 - 10, y2 + 5 + lineHeight * ++y0, 0);
			// Both sides are shown as 11 minus the raw value, so a smaller raw value displays
			// larger: a raw 3 shows as 8.
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 * charWidth, y2 + 5 + sd + lineHeight * y0, 11 - Fighter.getAttackSpeed(), false);
			Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
			Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth + Sprites.fontSprite.getWidth(53), y2 + 5 + sd2 + lineHeight * y0, 54, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 8 * charWidth, y2 + 5 + sd + lineHeight * y0, 11 - sp1.getOffsetY(), false);
			
			g.drawString("会心一击：", x000 - 10, y2 + 5 + lineHeight * ++y0, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 * charWidth, y2 + 5 + sd + lineHeight * y0, Fighter.getStamina(), false);
			Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
			Sprites.fontSprite.drawFrame(g, x000 + 3 + 5 * charWidth + Sprites.fontSprite.getWidth(53), y2 + 5 + sd2 + lineHeight * y0, 54, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 8 * charWidth, y2 + 5 + sd + lineHeight * y0, sp1.getExtra(), false);
			
			// Same two-row attribute layout as the other branch. The left side is read from
			// Fighter's skill level and xp instead of sp2.
			for (int i = 0; i < 2; i++) {
				g.drawString(attributeLabels[i], x000 - 10, y2 + 5 + lineHeight * ++y0, 0);
				// values go on the row below the label
				y0++;
				
				// 装备
				if (Fighter.getSkillLevel(i) > 0) {
					// This is the only drawString here given an explicit TOP | LEFT anchor, and it
					// starts 5 pixels further left than the other left-column strings.
					g.drawString(elementNames[Fighter.getSkillLevel(i)], x000 - 5, y2 + 5 + lineHeight * y0, Graphics.TOP | Graphics.LEFT);
					GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 + 2 * charWidth + cw * digitCount(Fighter.getSkillXp(i)), y2 + 5 + sd + lineHeight * y0, Fighter.getSkillXp(i), false);
				} else {
					Sprites.fontSprite.drawFrame(g, 116 - Sprites.fontSprite.getWidth(53), y2 + 5 + sd1 + lineHeight * y0, 53, 0);
					Sprites.fontSprite.drawFrame(g, 117, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
				}
				
				// 仓库
				if (sp1.getClipX(i) > 0) {
					g.drawString(elementNames[sp1.getClipX(i)], x000 + 5 * charWidth, y2 + 5 + lineHeight * y0, 0);
					GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 + 7 * charWidth + cw * digitCount(sp1.getClipY(i)), y2 + 5 + sd + lineHeight * y0, sp1.getClipY(i), false);
				} else {
					Sprites.fontSprite.drawFrame(g, 204 - Sprites.fontSprite.getWidth(53), y2 + 5 + sd1 + lineHeight * y0, 53, 0);
					Sprites.fontSprite.drawFrame(g, 205, y2 + 5 + sd1 + lineHeight * y0, 53, 0);
				}
				
				Sprites.fontSprite.drawFrame(g, 160 - Sprites.fontSprite.getWidth(53), y2 + 5 + sd1 + lineHeight * y0, 53, 0);
				Sprites.fontSprite.drawFrame(g, 160, y2 + 5 + sd2 + lineHeight * y0, 54, 0);
			}
		}
	}

	
	/**
	 * Draws one item's stats in a single column, without a comparison. For the first type the stat
	 * bytes come from slot menuItem - 2; for the second type they come from slot menuItem - 1.
	 */
	private void drawSummaryPanel(Graphics g, SpriteData2 sp, int menuItem) {
		int getSlot = menuItem - 1;
		g.setColor(0x30507D);
		int ddd = 11;
		// The offset is computed from a seven-row height and lifted 16 pixels. The panel is then
		// drawn nine rows tall minus 3.
		int y2 = (240 - (7 * lineHeight + 10)) / 2 - 16;
		drawPanel(g, 82, y2, 156, lineHeight * 9 - 3);
		g.setColor(0xACFFBB);
		int cw = Sprites.fontSprite.getWidth(41);
		int sd = (lineHeight - Sprites.fontSprite.getHeight(41)) / 2;
		int sd1 = (lineHeight - Sprites.fontSprite.getHeight(53)) / 2;
		int sd2 = (lineHeight - Sprites.fontSprite.getHeight(54)) / 2;
		int x000 = 87;
		if (sp.isFirstType()) {
			g.drawString("威力：", x000, y2 + ddd - 6, 0);
			// The index 0 byte fills this row; the next row reads index 2 and the rate row reads
			// index 1. With menuItem 3, all three read getFrameBytes(1).
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 6 * charWidth, y2 + ddd - 6 + sd, sp.getFrameBytes(getSlot - 1)[0], false);
			
			g.drawString("范围：", x000, y2 + ddd - 6 + lineHeight, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 6 * charWidth, y2 + ddd - 6 + sd + lineHeight, sp.getFrameBytes(getSlot - 1)[2], false);
			
			g.drawString("射速：", x000, y2 + ddd - 6 + lineHeight * 2, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 6 * charWidth, y2 + ddd - 6 + sd + lineHeight * 2, sp.getFrameBytes(getSlot - 1)[1], false);
			
			g.drawString("会心一击：", x000, y2 + ddd - 6 + lineHeight * 3, 0);
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 6 * charWidth, y2 + ddd - 6 + sd + lineHeight * 3, sp.getExtra(), false);
			
			// Attribute rows are drawn only when the element index is above 0. A zero leaves that
			// row blank rather than shifting later rows up.
			for (int i = 0; i < 2; i++) {
				if (sp.getClipX(i) > 0) {
					g.drawString(elementNames[sp.getClipX(i)], x000, y2 + ddd - 6 + lineHeight * (4 + i), 0);
					GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 6 * charWidth, y2 + ddd - 6 + sd + lineHeight * (4 + i), sp.getClipY(i), false);
				}
			}
			
		} else if (sp.isSecondType()) {
			g.setColor(0xACFFBB);
			g.drawString("防御：", x000, y2 + ddd - 6, 0);
			// Uses getSlot itself, so menuItem 3 reads getFrameBytes(2), one entry later than the
			// first-type branch.
			GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 * charWidth, y2 + ddd - 6 + sd, sp.getFrameBytes(getSlot)[0], false);
			for (int i = 0; i < 2; i++) {
				// Attribute rows sit at rows 1 and 2 under the stat, again left blank when the
				// element index is 0.
				if (sp.getSubClipX(i) > 0) {
					g.drawString(elementNames[sp.getSubClipX(i)], x000, y2 + ddd - 6 + lineHeight * (i + 1), 0);
					GraphicsUtil.drawNumberRight(g, Sprites.fontSprite, 41, x000 + 5 * charWidth, y2 + ddd - 6 + sd + lineHeight * (i + 1), sp.getSubClipY(i), false);
				}
			}
		}
	}
}
