/*
 * Draws text, numbers and solid fills onto an LCDUI Graphics. The three text methods page through
 * text the same way. The first skipLines lines are measured but not drawn, then at most maxLines
 * lines are drawn lineHeight pixels apart. The returned boolean tells the caller whether the text
 * ran out, so it can show the next page. The digit methods draw BitmapFont frames right to left
 * and return the new left edge. blitBuffer reuses one static pixel array for each call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GraphicsUtil
{
    /**
     * Scratch pixels for blitBuffer; its 4800 length decides how many rows fit in one drawRGB call
     * (4800 / width).
     */
    private static int[] stripBuffer = new int[4800];
    
    // Lines are separated by a CR LF pair
    public static boolean drawLines(Graphics g, String text, int skipLines, int maxLines, int x, int y,
        int lineHeight, int anchor)
    {
        int startIdx = 0;
        int newlineIdx = 0;
        while (true)
        {
            // Char 13 is CR; the LF after it is skipped by adding 2 to the index below.
            newlineIdx = text.indexOf(13, startIdx);
            // Decrementing before the test means skipLines = 2 hides the first two lines and
            // drawing starts at the third.
            skipLines--;
            if (skipLines < 0)
            {
                if (newlineIdx == -1)
                {
                    g.drawString(text.substring(startIdx), x, y, anchor);
                }
                else
                {
                    g.drawString(text.substring(startIdx, newlineIdx), x, y, anchor);
                }
                maxLines--;
                y += lineHeight;
            }
            // When no CR was found this sets startIdx to 1, but the loop exits just below, so that
            // value is never read.
            startIdx = newlineIdx + 2;
            // Stops after the final segment or once maxLines lines are drawn; skipped lines do not
            // count against maxLines.
            if (newlineIdx < 0 || maxLines <= 0)
            {
                break;
            }
        }
        // True when the final segment was reached, even if it was the last line allowed; false
        // means more lines follow.
        return newlineIdx < 0;
    }
    
    /**
     * Wraps by character, not by word: each line grows one character at a time until its pixel
     * width reaches maxWidth.
     */
    public static boolean drawWrappedText(Graphics g, String text, int skipLines, int maxLines, int x, int y,
        int maxWidth, int lineHeight, boolean outlined, int outlineColor, int textColor)
    {
        int startIdx = 0;
        int lineCount = 0;
        int totalLen = text.length();
        int endIdx;
        for (; startIdx < totalLen && maxLines > 0; startIdx = endIdx)
        {
            int lineX = x;
            int currentWidth = 0;
            // With maxWidth 30 and 8-pixel chars, four chars measure 32 >= 30, so endIdx backs up
            // to 3 and the line holds three chars. If the text ends first, the line runs to
            // totalLen.
            for (endIdx = startIdx + 1; endIdx < totalLen; endIdx++)
            {
                currentWidth = lineX + g.getFont().substringWidth(text, startIdx, endIdx - startIdx);
                if (currentWidth >= x + maxWidth)
                {
                    endIdx--;
                    break;
                }
            }
            lineCount++;
            if (lineCount > skipLines)
            {
                if (outlined)
                {
                    // 0x10 | 0x4 is Graphics.TOP | LEFT, so y is the top of the line.
                    drawOutlinedText(g, text.substring(startIdx, endIdx), x, y, 0x10 | 0x4, outlineColor,
                        textColor);
                }
                else
                {
                    g.drawSubstring(text, startIdx, endIdx - startIdx, x, y, 0x10 | 0x4);
                }
                y += lineHeight;
                maxLines--;
            }
        }
        // True when the whole text was laid out; false if maxLines ran out first.
        return startIdx >= totalLen;
    }
    
    /**
     * Wraps and pages exactly like drawWrappedText. Unless outlined, each char is drawn on its
     * own, in outlineColor if it occurs in highlight and otherwise in textColor.
     */
    public static boolean drawHighlightedText(Graphics g, String text, String highlight, int skipLines,
        int maxLines, int x, int y, int maxWidth, int lineHeight, boolean outlined, int outlineColor,
        int textColor)
    {
        int startIdx = 0;
        int lineCount = 0;
        int totalLen = text.length();
        int endIdx;
        for (; startIdx < totalLen && maxLines > 0; startIdx = endIdx)
        {
            int lineX = x;
            int currentWidth = 0;
            for (endIdx = startIdx + 1; endIdx < totalLen; endIdx++)
            {
                currentWidth = lineX + g.getFont().substringWidth(text, startIdx, endIdx - startIdx);
                if (currentWidth >= x + maxWidth)
                {
                    endIdx--;
                    break;
                }
            }
            lineCount++;
            if (lineCount > skipLines)
            {
                if (!outlined)
                {
                    // Each char is placed at x plus the width of the line prefix before it, so
                    // positions match a whole-line draw.
                    for (int i = startIdx; i < endIdx; i++)
                    {
                        if (containsChar(highlight, text.substring(i, i + 1)))
                        {
                            g.setColor(outlineColor);
                        }
                        else
                        {
                            g.setColor(textColor);
                        }
                        g.drawString(text.substring(i, i + 1),
                            x + g.getFont().substringWidth(text, startIdx, i - startIdx), y, 0x10 | 0x4);
                    }
                }
                else
                {
                    // In outlined mode the highlight set plays no part; outlineColor is used for
                    // the outline.
                    drawOutlinedText(g, text.substring(startIdx, endIdx), x, y, 0x10 | 0x4,
                        outlineColor, textColor);
                }
                y += lineHeight;
                maxLines--;
            }
        }
        return startIdx >= totalLen;
    }
    
    /**
     * Compares one-char substrings, so it is true when the one-char ch occurs anywhere in set; an
     * empty set gives false.
     */
    private static boolean containsChar(String set, String ch)
    {
        for (int i = 0; i < set.length(); i++)
        {
            if (set.substring(i, i + 1).equals(ch))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Draws the text at all eight one-pixel neighbours in outlineColor, then once on top in
     * textColor, which stays as g's color afterwards.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor,
        int textColor)
    {
        g.setColor(outlineColor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }
    
    // Draws the digits from right to left ending at x; a single digit gets a leading zero when zeroPad is set
    public static int drawRightAlignedNumber(Graphics g, BitmapFont sprite, int firstFrame, int x, int y,
        int value, boolean zeroPad)
    {
        int digit = 0;
        // Negative values are drawn as 0.
        if (value < 0)
        {
            value = 0;
        }
        // Ten passes cover any non-negative int, whose largest value has 10 digits.
        for (int i = 0; i < 10; i++)
        {
            digit = value % 10;
            value /= 10;
            // x moves left before each draw, with a 2-pixel gap after the digit, so x ends at the
            // left edge of the number.
            x -= sprite.getRegionW(firstFrame + digit) + 2;
            sprite.drawFrame(g, x, y, firstFrame + digit, 0);
            if (value == 0)
            {
                // Only a one-digit value gets the pad: value 7 with zeroPad draws 7, then a 0
                // frame 1 pixel further left, giving 07.
                if (zeroPad && i < 1)
                {
                    x -= sprite.getRegionW(firstFrame) + 1;
                    sprite.drawFrame(g, x, y, firstFrame, 0);
                }
                break;
            }
        }
        return x;
    }
    
    /**
     * Same as drawRightAlignedNumber but with no gap between digits; the zero pad still leaves its
     * 1-pixel gap.
     */
    public static int drawDigits(Graphics g, BitmapFont sprite, int firstFrame, int x, int y, int value,
        boolean zeroPad)
    {
        int digit = 0;
        if (value < 0)
        {
            value = 0;
        }
        for (int i = 0; i < 10; i++)
        {
            digit = value % 10;
            value /= 10;
            x -= sprite.getRegionW(firstFrame + digit);
            sprite.drawFrame(g, x, y, firstFrame + digit, 0);
            if (value == 0)
            {
                if (zeroPad && i < 1)
                {
                    x -= sprite.getRegionW(firstFrame) + 1;
                    sprite.drawFrame(g, x, y, firstFrame, 0);
                }
                break;
            }
        }
        return x;
    }
    
    /**
     * Leaves the clip set to this rectangle, so later drawing on g stays inside it until the
     * caller changes the clip.
     */
    public static void fillClipRect(Graphics g, int x, int y, int width, int height, int color)
    {
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
    
    /**
     * drawRGB runs with alpha processing, so the high byte of color acts as alpha.
     */
    public static void blitBuffer(Graphics g, int x, int y, int width, int height, int color)
    {
        for (int i = 0; i < 4800; i++)
        {
            stripBuffer[i] = color;
        }
        // For example, width 240 gives 20 rows per call, so a 60-row area takes three calls.
        int stripHeight = stripBuffer.length / width;
        g.setClip(x, y, width, height);
        for (int stripY = y; stripY < y + height; stripY += stripHeight)
        {
            // The last strip is trimmed so nothing lands below y + height: height 50 with 20-row
            // strips ends with a 10-row strip.
            if (stripY + stripHeight > y + height)
            {
                stripHeight = y + height - stripY;
            }
            g.drawRGB(stripBuffer, 0, width, x, stripY, width, stripHeight, true);
        }
    }
}
