/*
 * Renders an upgrade comparison panel for an Item: a bevelled box of stat rows, each with a left
 * value, a separator glyph pair and a right value, plus two attribute slots showing element names
 * and amounts. The Item picks one of two layouts, nine or six lines tall. The counter argument (0
 * to 4) selects which rows of item.frames feed each column, and pairs of glyph 53 stand in where a
 * value is absent. Every position derives from the static lineHeight and charWidth, which must be
 * set before drawing, and confirmMode appends a centered prompt on the last line.
 */
package unnamed;
import javax.microedition.lcdui.Graphics;

public final class UpgradeScreen implements Scene {
    private int layoutMode = 0;    private static int pageSize = 7;
    /**
     * Element labels indexed by element codes stored in the Item; index 0 is a placeholder, and
     * every lookup below first requires a code above 0, so codes must stay within 1 to 4.
     */
    private String[] elementNames = {"--", "\u706b\u7130", "\u7A7F\u7532", "\u7206\u70B8", "\u649E\u51FB"};
    /**
     * One label per attribute slot, indexed by the slot loop variable 0 or 1.
     */
    private String[] attributeNames = {"\u5C5E\u6027"+"1", "\u5C5E\u6027"+"2"};
    private boolean recursionFlag = false;    private int cursorX;    private int rowCount = 6;
    /**
     * Pixel height of one panel line and width of one text character; every row offset and column
     * x in drawPanel is built from these, so leaving them at 0 stacks all rows on one line.
     */
    private boolean active;    public static int lineHeight;    public static int charWidth;
    /**
     * Values 3 and 5 each add a different centered confirmation prompt below the rows; any other
     * value draws none.
     */
    private int confirmMode;    private int tickLimit = 10;

    /** Draws the stat panel that compares the values of level counter-1 with those of level counter. */
    private void drawPanel(Graphics g, Item item, int counter) {
        g.setColor(0x30507D);
        int top = 0;
        g.setColor(0xACFFBB);
        // Width of digit glyph frame 41, used to push a number's x right by one glyph per digit.
        int magicValue = GameStage.fontSprites.frameWidth(41);
        // Offsets that vertically center glyph frames 41, 53 and 54 within a line; for lineHeight
        // 20 and a frame 12 high the offset is (20-12)/2 = 4, rounded down, and a frame taller
        // than the line gives a negative offset.
        int magicValue1 = (lineHeight-GameStage.fontSprites.frameHeight(41))/2;
        int magicValue2 = (lineHeight-GameStage.fontSprites.frameHeight(53))/2;
        int magicValue3 = (lineHeight-GameStage.fontSprites.frameHeight(54))/2;
        // Counts lines used so far; the attribute loops and the closing prompt place themselves at
        // top+5+lineHeight*row.
        int row = 0;
        if (item.isLegacyFormat()) {
            // Nine lines: four stats, two slots of label and value lines, and the prompt line. The
            // box is centered in 320 pixels, e.g. lineHeight 20 gives height 190 and top
            // (320-190)/2 = 65; x 37 with width 166 centers it on x=120.
            top = (320-(9*lineHeight+10))/2;
            drawBevelBox(g, 37, top, 166, 9*lineHeight+10);
            // Text color is reapplied after the box, which draws with the same Graphics.
            g.setColor(0xACFFBB);
            g.drawString("\u5A01\u529B", 42, top+5, 0);
            // Left column: at counter 0 there is no previous row, so two frame-53 glyphs replace
            // the number; otherwise column 0 of row counter-1 is shown.
            if (counter == 0) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-8, top+5+magicValue2, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-7+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2, 53, 0);
            } else {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+magicValue1, item.frames[counter-1][0], false);
            }
            // Glyphs 53 and 54 form the separator between the columns, starting at
            // x=50+5*charWidth.
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+magicValue2, 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.frameWidth(53), top+5+magicValue3, 54, 0);
            // Right column: at counter 4 the placeholder pair is drawn and frames[4] is never
            // read, so for counter 0 to 3 frames needs at least four rows.
            if (counter == 4) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3), top+5+magicValue2, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3)+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2, 53, 0);
            } else {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+magicValue1, item.frames[counter][0], false);
            }
            row++;
            // Second stat reads column 2 of the same two rows, one lineHeight lower.
            g.drawString("\u8303\u56F4", 42, top+5+lineHeight, 0);
            if (counter == 0) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-8, top+5+magicValue2+lineHeight, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-7+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight, 53, 0);
            } else {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+magicValue1+lineHeight, item.frames[counter-1][2], false);
            }
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+magicValue2+lineHeight, 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.frameWidth(53), top+5+magicValue3+lineHeight, 54, 0);
            if (counter == 4) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3), top+5+magicValue2+lineHeight, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3)+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight, 53, 0);
            } else {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+magicValue1+lineHeight, item.frames[counter][2], false);
            }
            row++;
            g.drawString("\u5C04\u901F", 42, top+5+(lineHeight<<1), 0);
            if (counter == 0) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-8, top+5+magicValue2+(lineHeight<<1), 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-7+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2+(lineHeight<<1), 53, 0);
            } else {
                // Third stat shows 11 minus column 1, so a smaller stored value displays larger: a
                // stored 3 shows as 8.
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+magicValue1+(lineHeight<<1), 11-item.frames[counter-1][1], false);
            }
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+magicValue2+(lineHeight<<1), 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.frameWidth(53), top+5+magicValue3+(lineHeight<<1), 54, 0);
            if (counter == 4) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3), top+5+magicValue2+(lineHeight<<1), 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3)+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2+(lineHeight<<1), 53, 0);
            } else {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+magicValue1+(lineHeight<<1), 11-item.frames[counter][1], false);
            }
            row++;
            g.drawString("\u4F1A\u5FC3\u4E00\u51FB", 42, top+5+lineHeight*3, 0);
            // Fourth stat's left side comes from item.speed, not from frames, and its placeholder
            // depends on speed being 0 rather than on counter.
            if (item.speed == 0) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-8, top+5+magicValue2+lineHeight*3, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<2)-7+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight*3, 53, 0);
            } else {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+magicValue1+lineHeight*3, item.speed, false);
            }
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+magicValue2+lineHeight*3, 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.frameWidth(53), top+5+magicValue3+lineHeight*3, 54, 0);
            if (counter == 4) {
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3), top+5+magicValue2+lineHeight*3, 53, 0);
                GameStage.fontSprites.drawFrame(g, 50+(charWidth<<3)+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight*3, 53, 0);
            } else if (counter < 2) {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+magicValue1+lineHeight*3, item.frames[counter][8], false);
            } else {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+magicValue1+lineHeight*3, item.frames[counter][10], false);
            }
            row++;
            // Each slot takes two lines, label then values; after both slots row is 8, the last
            // line the box reserved.
            for (int slot = 0; slot < 2; slot++) {
                g.drawString(attributeNames[slot], 42, top+5+lineHeight*row, 0);
                row++;
                // Left value appears only from counter 1 on and only for a nonzero code from
                // getRateA, with its amount from getRateB.
                if (counter > 0 && item.getRateA(slot) > 0) {
                    g.drawString(elementNames[item.getRateA(slot)], 47, top+5+lineHeight*row, 0);
                    // The x grows by frame-41 width times countDigits, e.g. a two-digit amount
                    // with 6-pixel digits starts 12 pixels further right.
                    Digits.drawNumber(g, GameStage.fontSprites, 41, 57+(charWidth<<1)+magicValue*countDigits(item.getRateB(slot)), top+5+magicValue1+lineHeight*row, item.getRateB(slot), false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 62, top+5+magicValue2+lineHeight*row, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 63+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight*row, 53, 0);
                }
                // Right value reads columns 6 and 7 for slot 0 and columns 8 and 9 for slot 1;
                // with counter > 2*slot-1 and counter < 3, slot 0 shows for counter 0 to 2 and
                // slot 1 only at counter 2.
                if (counter < 3 && counter > (slot<<1)-1 && item.frames[counter][6+(slot<<1)] > 0) {
                    g.drawString(elementNames[item.frames[counter][6+(slot<<1)]], 55+(charWidth<<2)+ GameStage.fontSprites.frameWidth(53)+ GameStage.fontSprites.frameWidth(54), top+5+lineHeight*row, 0);
                    Digits.drawNumber(g, GameStage.fontSprites, 41, 55+(charWidth<<2)+ GameStage.fontSprites.frameWidth(53)+ GameStage.fontSprites.frameWidth(54)+5+(charWidth<<1)+magicValue*countDigits(item.frames[counter][7+(slot<<1)]), top+5+magicValue1+lineHeight*row, item.frames[counter][7+(slot<<1)], false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 158, top+5+magicValue2+lineHeight*row, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 159+ GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight*row, 53, 0);
                }
                // The separator pair straddles x=120, the box center.
                GameStage.fontSprites.drawFrame(g, 120- GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight*row, 53, 0);
                GameStage.fontSprites.drawFrame(g, 120, top+5+magicValue3+lineHeight*row, 54, 0);
                row++;
            }
        } else if (item.isModeOne()) {
            // Six lines: one stat, two slots of label and value lines, and the prompt line.
            top = (320-(6*lineHeight+10))/2;
            drawBevelBox(g, 37, top, 166, 6*lineHeight+10);
            g.setColor(0xACFFBB);
            g.drawString("\u9632\u5FA1", 42, top+5, 0);
            if (counter == 0) {
                // At counter 0 the left value is a literal 0 rather than a placeholder pair;
                // otherwise item.rate.
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+magicValue1, 0, false);
            } else {
                Digits.drawNumber(g, GameStage.fontSprites, 41, 47+charWidth*5, top+5+magicValue1, item.rate, false);
            }
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5, top+5+magicValue2, 53, 0);
            GameStage.fontSprites.drawFrame(g, 50+charWidth*5+ GameStage.fontSprites.frameWidth(53), top+5+magicValue3, 54, 0);
            // Right value reads frames[counter][0] with no counter-4 branch, so counter must index
            // an existing row here.
            Digits.drawNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<3), top+5+magicValue1, item.frames[counter][0], false);
            row++;
            for (int slot = 0; slot < 2; slot++) {
                g.drawString(attributeNames[slot], 42, top+5+lineHeight*(1+(slot<<1)), 0);
                row++;
                // Left value appears for slot 0 from counter 1 and for slot 1 from counter 3,
                // using getRatioA for the element and getRatioB for the amount.
                if (counter > slot<<1 && item.getRatioA(slot) > 0) {
                    g.drawString(elementNames[item.getRatioA(slot)], 42, top+5+lineHeight*(2+(slot<<1)), 0);
                    Digits.drawNumber(g, GameStage.fontSprites, 41, 47+(charWidth<<1)+magicValue*countDigits(item.getRatioB(slot)), top+5+magicValue1+lineHeight*(2+(slot<<1)), item.getRatioB(slot), false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 76- GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight*row, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 77, top+5+magicValue2+lineHeight*row, 53, 0);
                }
                // Right value reads columns 1 and 2 for slot 0 and columns 3 and 4 for slot 1;
                // slot 0 shows for counter 0 to 3, slot 1 for counter 2 or 3.
                if (counter > (slot<<1)-1 && counter < 4 && item.frames[counter][1+(slot<<1)] > 0) {
                    g.drawString(elementNames[item.frames[counter][1+(slot<<1)]], 55+(charWidth<<2)+ GameStage.fontSprites.frameWidth(53)+ GameStage.fontSprites.frameWidth(54), top+5+lineHeight*(2+(slot<<1)), 0);
                    Digits.drawNumber(g, GameStage.fontSprites, 41, 55+(charWidth<<2)+ GameStage.fontSprites.frameWidth(53)+ GameStage.fontSprites.frameWidth(54)+5+(charWidth<<1)+magicValue*countDigits(item.frames[counter][2+(slot<<1)]), top+5+magicValue1+lineHeight*(2+(slot<<1)), item.frames[counter][2+(slot<<1)], false);
                } else {
                    GameStage.fontSprites.drawFrame(g, 164- GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight*row, 53, 0);
                    GameStage.fontSprites.drawFrame(g, 165, top+5+magicValue2+lineHeight*row, 53, 0);
                }
                GameStage.fontSprites.drawFrame(g, 120- GameStage.fontSprites.frameWidth(53), top+5+magicValue2+lineHeight*row, 53, 0);
                GameStage.fontSprites.drawFrame(g, 120, top+5+magicValue3+lineHeight*row, 54, 0);
                row++;
            }
        }
        if (confirmMode == 3) {
            g.drawString("\u786E\u5B9A\u5236\u9020\uFF1F", 120, top+5+lineHeight*row, 17);
        } else if (confirmMode == 5) {
            g.drawString("\u786E\u5B9A\u5347\u7EA7\uFF1F", 120, top+5+lineHeight*row, 17);
        }
    }
}
