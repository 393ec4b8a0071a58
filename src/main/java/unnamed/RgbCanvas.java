/*
 * Keeps an off-screen pixel buffer, row-major at width by height, that sprites are drawn into and
 * then copied to an MIDP Graphics. The drawing methods sample source pixels through
 * ColorPalette.pixelColor, scale them by percentages, can mirror them on either axis, skip samples
 * whose top byte is zero, and write the rest into the buffer. fillFromScratch resets the buffer
 * from a shared 10-row block, and blitTo copies the buffer out to the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RgbCanvas {
    /**
     * Pixel (col, row) lives at index row * width + col; every draw method writes with that
     * formula.
     */
    private int[] pixels = null;
    private static int[] scratchPixels = null;
    private int width;
    private int height;

    public RgbCanvas(int width, int height) {
        this.width = width;
        this.height = height;

        if (pixels == null) {
            pixels = new int[this.width * this.height];
        }

        // scratchPixels is static: one 10-row block shared by all canvases. Each constructor
        // replaces it, and fillFromScratch replaces it again when its size does not match.
        scratchPixels = new int[this.width * 10];

        for (int i = 0; i < this.width * 10; i++) {
            scratchPixels[i] = 0;
        }

    }

    /**
     * Copies the scratch block into height / 10 consecutive 10-row bands; with height 95, nine
     * bands cover rows 0 to 89 and rows 90 to 94 are left unchanged.
     */
    public final void fillFromScratch() {
        if (scratchPixels == null || scratchPixels.length != this.width * 10) {
            scratchPixels = new int[this.width * 10];
        }
        for (int rowOffset = 0; rowOffset < this.height / 10; ++rowOffset) {
            System.arraycopy(scratchPixels, 0, pixels, rowOffset * scratchPixels.length, scratchPixels.length);
        }

    }

    public final void drawScaledSprite(ColorPalette colorPalette, int u, int v, int spriteW, int spriteH, int x, int y,
            int scaleX, int scaleY, boolean flipH, boolean flipV) {
        // Scales are percentages with integer division: spriteW 16 at scaleX 150 gives scaledW 24,
        // while a scale under 100 / spriteW gives 0 and nothing is drawn.
        int scaledW = spriteW * scaleX / 100;
        int scaledH = spriteH * scaleY / 100;
        int startRow = 0;
        int endRow = scaledH;

        try {
            if (scaledW != 0 && scaledH != 0) {
                // Skips sprites lying wholly above or below the buffer; horizontal clipping is
                // done per pixel further down.
                if (y + scaledH > 0 && y < this.height) {
                    // With a vertical flip, row r lands at y + scaledH - 1 - r, so the off-screen
                    // part sits at the other end of the row range: y = -5 and scaledH 20 give rows
                    // 0 to 14, landing on target rows 14 down to 0.
                    if (flipV) {
                        if (y < 0) {
                            endRow = y + scaledH;
                        } else if (y + scaledH > this.height) {
                            startRow = y + scaledH - this.height;
                        }
                    } else if (y < 0) {
                        // Unflipped, y = -5 skips the first five rows so drawing starts at target
                        // row 0.
                        startRow = -y;
                    } else if (y + scaledH > this.height) {
                        endRow = this.height - y;
                    }

                    if (startRow < 0) {
                        startRow = 0;
                    }

                    if (endRow >= 0) {
                        for (int row = startRow; row < endRow; ++row) {
                            int targetRow;

                            if (flipV) {
                                targetRow = y + scaledH - 1 - row;
                                if (targetRow < 0) {
                                    // Flipped target rows only decrease as row grows, so once one
                                    // is above the buffer every later one is too.
                                    return;
                                }

                                if (targetRow >= this.height) {
                                    continue;
                                }
                            } else {
                                targetRow = y + row;
                                if (targetRow < 0) {
                                    continue;
                                }

                                if (targetRow >= this.height) {
                                    // Unflipped target rows only increase, so the first row past
                                    // the bottom ends the sprite.
                                    return;
                                }
                            }

                            // Nearest-neighbour sampling: at spriteH 16 and scaledH 24, row 10
                            // reads source row v + 6.
                            int sourceRow = v + row * spriteH / scaledH;

                            // Each pass fills a column from the left and its mirror from the
                            // right, so only half the width is walked; for scaledW 24 and col 10
                            // the second write goes to x + 13, sampled from u + 13 * 16 / 24 = u +
                            // 8.
                            for (int col = 0; col <= scaledW / 2; ++col) {
                                int targetCol1;
                                int targetCol2;

                                if (flipH) {
                                    targetCol1 = x + scaledW - 1 - col;
                                    targetCol2 = x + col;
                                } else {
                                    targetCol1 = x + col;
                                    targetCol2 = x + scaledW - 1 - col;
                                }

                                if (targetCol1 >= 0 && targetCol1 < this.width) {
                                    int pixelColor = colorPalette.pixelColor(u + col * spriteW / scaledW, sourceRow);

                                    // Pixels whose top byte (the alpha byte in ARGB) is zero are
                                    // treated as transparent and left unwritten.
                                    if ((pixelColor & -16777216) != 0) {
                                        this.pixels[targetRow * this.width + targetCol1] = pixelColor;
                                    }
                                }

                                if (targetCol2 >= 0 && targetCol2 < this.width) {
                                    int pixelColor = colorPalette
                                            .pixelColor(u + (scaledW - col - 1) * spriteW / scaledW, sourceRow);

                                    if ((pixelColor & -16777216) != 0) {
                                        this.pixels[targetRow * this.width + targetCol2] = pixelColor;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same scaling and flipping as drawScaledSprite but clips every row and column on its
     * own and draws the sprite's opaque shape in one colour.
     */
    public final void drawScaledSpriteFill(ColorPalette colorPalette, int u, int v, int spriteW, int spriteH, int x,
            int y, int scaleX, int scaleY, boolean flipH, boolean flipV, int tintColor) {
        int scaledW = spriteW * scaleX / 100;
        int scaledH = spriteH * scaleY / 100;

        try {
            for (int row = 0; row < scaledH; ++row) {
                int targetRow = flipV ? y + scaledH - 1 - row : y + row;

                if (targetRow >= 0 && targetRow < this.height) {
                    int sourceRow = v + row * spriteH / scaledH;

                    for (int col = 0; col < scaledW; ++col) {
                        int targetCol = flipH ? x + scaledW - 1 - col : x + col;

                        if (targetCol >= 0 && targetCol < this.width) {
                            int pixelColor = colorPalette.pixelColor(u + col * spriteW / scaledW, sourceRow);

                            if ((pixelColor & -16777216) != 0) {
                                // The sampled colour is used only for its transparency test;
                                // tintColor is what gets stored.
                                int finalColor = tintColor;

                                try {
                                    this.pixels[targetRow * this.width + targetCol] = finalColor;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void blitTo(Graphics graphics, int x, int y, int w, int h) {
        // Passing width as the scan length reads the buffer row by row from its top-left corner,
        // and processAlpha true makes the stored alpha byte take part in the drawing.
        graphics.drawRGB(this.pixels, 0, this.width, x, y, w, h, true);
    }
}
