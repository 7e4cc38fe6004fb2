package SellaNia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet {
    int frameCount;
    byte[] frameOffsetX;
    byte[] frameOffsetY;
    byte[] frameHeights;
    byte[] frameWidths;
    byte[] partCounts;
    short[] partOffsets;
    byte[] partData;
    byte[] glyphIndexes;
    short[] glyphOffsets;
    byte[] partEntries;
    int[][] palettes;
    int paletteCount;
    int currentPalette;
    boolean hasAlpha;
    short pixelFormat;
    byte[] pixelData;
    int[] pixelOffsets;
    public static int[] pixelBuffer = new int[16384];
    Image[][] frameImages;
    static int textWidth;
    static int textHeight;
    byte[] charMap;
    int lineSpacing = 0;
    static int clipStart = -1;
    static int clipEnd = -1;

    SpriteSheet() {
    }

    final void loadData(byte[] data, int offset) {
        try {
            System.gc();
            ++offset;
            int count = data[offset++] & 0xFF;
            int flags = data[offset++] & 0xFF;
            flags |= (data[offset++] & 0xFF) << 8;
            flags |= (data[offset++] & 0xFF) << 16;
            flags |= (data[offset++] & 0xFF) << 24;
            this.frameCount = data[offset++] & 0xFF;
            this.frameCount |= (data[offset++] & 0xFF) << 8;
            if (this.frameCount > 0) {
                if ((flags & 2) != 0) {
                    this.frameOffsetX = new byte[this.frameCount];
                    this.frameOffsetY = new byte[this.frameCount];
                }
                this.frameWidths = new byte[this.frameCount];
                this.frameHeights = new byte[this.frameCount];
                for (count = 0; count < this.frameCount; ++count) {
                    if ((flags & 2) != 0) {
                        this.frameOffsetX[count] = data[offset++];
                        this.frameOffsetY[count] = data[offset++];
                    }
                    this.frameWidths[count] = data[offset++];
                    this.frameHeights[count] = data[offset++];
                }
            }
            count = data[offset++] & 0xFF;
            count |= (data[offset++] & 0xFF) << 8;
            if (count > 0) {
                this.partData = new byte[count << 2];
                System.arraycopy(data, offset, this.partData, 0, this.partData.length);
                offset += this.partData.length;
            }
            count = data[offset++] & 0xFF;
            count |= (data[offset++] & 0xFF) << 8;
            if (count > 0) {
                this.partCounts = new byte[count];
                this.partOffsets = new short[count];
                for (int i = 0; i < count; ++i) {
                    this.partCounts[i] = data[offset++];
                    ++offset;
                    this.partOffsets[i] = (short)(data[offset++] & 0xFF);
                    this.partOffsets[i] = (short)(this.partOffsets[i] | (data[offset++] & 0xFF) << 8);
                }
                offset += count << 2;
            }
            count = data[offset++] & 0xFF;
            count |= (data[offset++] & 0xFF) << 8;
            if (count > 0) {
                this.partEntries = new byte[count * 5];
                System.arraycopy(data, offset, this.partEntries, 0, this.partEntries.length);
                offset += this.partEntries.length;
            }
            count = data[offset++] & 0xFF;
            count |= (data[offset++] & 0xFF) << 8;
            if (count > 0) {
                this.glyphIndexes = new byte[count];
                this.glyphOffsets = new short[count];
                for (int i = 0; i < count; ++i) {
                    this.glyphIndexes[i] = data[offset++];
                    this.glyphOffsets[i] = (short)(data[offset++] & 0xFF);
                    this.glyphOffsets[i] = (short)(this.glyphOffsets[i] | (data[offset++] & 0xFF) << 8);
                }
            }
            if (this.frameCount <= 0) {
                System.gc();
                return ;
            }
            short paletteFormat = (short)(data[offset++] & 0xFF);
            paletteFormat |= (short)((data[offset++] & 0xFF) << 8);
            this.paletteCount = data[offset++] & 0xFF;
            int colorCount = data[offset++] & 0xFF;
            if (colorCount == 0) {
                colorCount = 256;
            }
            this.palettes = new int[16][];
            int p = 0;
            while (p < this.paletteCount) {
                this.palettes[p] = new int[colorCount];
                switch (paletteFormat) {
                    case 25861: {
                        // RGB565, magenta marks the transparent color
                        for (count = 0; count < colorCount; ++count) {
                            int color = data[offset++] & 0xFF;
                            color |= (data[offset++] & 0xFF) << 8;
                            int alpha = 0xFF000000;
                            if (color == 0xF81F) {
                                alpha = 0;
                                this.hasAlpha = true;
                            }
                            this.palettes[p][count] = alpha | (color & 0xF800) << 8 | (color & 0x7E0) << 5 | (color & 0x1F) << 3;
                        }
                        break;
                    }
                    case 21781: {
                        // ARGB1555
                        for (count = 0; count < colorCount; ++count) {
                            int color = data[offset++] & 0xFF;
                            color |= (data[offset++] & 0xFF) << 8;
                            int alpha = 0xFF000000;
                            if ((color & 0x8000) != 0x8000) {
                                alpha = 0;
                                this.hasAlpha = true;
                            }
                            this.palettes[p][count] = alpha | (color & 0x7C00) << 9 | (color & 0x3E0) << 6 | (color & 0x1F) << 3;
                        }
                        break;
                    }
                    case -30584: {
                        // ARGB8888
                        for (count = 0; count < colorCount; ++count) {
                            int color = data[offset++] & 0xFF;
                            color |= (data[offset++] & 0xFF) << 8;
                            color |= (data[offset++] & 0xFF) << 16;
                            color |= (data[offset++] & 0xFF) << 24;
                            if ((color & 0xFF000000) != 0xFF000000) {
                                this.hasAlpha = true;
                            }
                            this.palettes[p][count] = color;
                        }
                        break;
                    }
                    case 17476: {
                        // ARGB4444
                        for (count = 0; count < colorCount; ++count) {
                            int color = data[offset++] & 0xFF;
                            int alpha = (color |= (data[offset++] & 0xFF) << 8) & 0xF000;
                            if (alpha != 0xF000) {
                                this.hasAlpha = true;
                            }
                            this.palettes[p][count] = (color & 0xF000) << 16 | (color & 0xF000) << 12 | (color & 0xF00) << 12 | (color & 0xF00) << 8 | (color & 0xF0) << 8 | (color & 0xF0) << 4 | (color & 0xF) << 4 | color & 0xF;
                        }
                    }
                }
                ++p;
            }
            this.pixelFormat = (short)(data[offset++] & 0xFF);
            this.pixelFormat |= (short)((data[offset++] & 0xFF) << 8);
            if (this.frameCount > 0) {
                this.pixelOffsets = new int[this.frameCount];
                int total = 0;
                int pos = offset;
                for (int i = 0; i < this.frameCount; ++i) {
                    int size = data[pos++] & 0xFF;
                    size |= (data[pos++] & 0xFF) << 8;
                    this.pixelOffsets[i] = total;
                    pos += size;
                    total += size;
                }
                this.pixelData = new byte[total];
                for (int i = 0; i < this.frameCount; ++i) {
                    int size = data[offset++] & 0xFF;
                    size |= (data[offset++] & 0xFF) << 8;
                    System.arraycopy(data, offset, this.pixelData, this.pixelOffsets[i], size);
                    offset += size;
                }
            }
            System.gc();
        }
        catch (Exception exception) {
            return;
        }
    }

    final void cacheImages(int palette, int first, int last, int source) {
        if (this.frameCount == 0) {
            return;
        }
        if (last == -1) {
            last = this.frameCount - 1;
        }
        if (this.frameImages == null) {
            this.frameImages = new Image[this.paletteCount][];
        }
        if (this.frameImages[palette] == null) {
            this.frameImages[palette] = new Image[this.frameCount];
        }
        if (source >= 0) {
            for (int i = first; i <= last; ++i) {
                this.frameImages[palette][i] = this.frameImages[source][i];
            }
        } else {
            int savedPalette = this.currentPalette;
            this.currentPalette = palette;
            System.gc();
            for (int frame = first; frame <= last; ++frame) {
                int width = this.frameWidths[frame] & 0xFF;
                int height = this.frameHeights[frame] & 0xFF;
                if (width <= 0 || height <= 0) continue;
                int[] pixels = this.decodePixels(frame);
                if (pixels == null) continue;
                boolean transparent = false;
                int pixelCount = width * height;
                for (int i = 0; i < pixelCount; ++i) {
                    if ((pixels[i] & 0xFF000000) == 0xFF000000) continue;
                    transparent = true;
                    break;
                }
                this.frameImages[palette][frame] = Image.createRGBImage(pixels, width, height, transparent);
            }
            System.gc();
            this.currentPalette = savedPalette;
        }
        System.gc();
    }

    final void drawSprite(Graphics graphics, int sprite, int x, int y, int flags, int reserved1, int reserved2) {
        int parts = this.partCounts[sprite] & 0xFF;
        for (int i = 0; i < parts; ++i) {
            this.drawPart(graphics, sprite, i, x, y, flags);
        }
    }

    private void drawPart(Graphics graphics, int sprite, int part, int x, int y, int flags) {
        int index = this.partOffsets[sprite] + part << 2;
        int partFlags = this.partData[index + 3] & 0xFF;
        int frame = this.partData[index] & 0xFF;
        int drawX = (flags & 1) != 0 ? x - this.partData[index + 1] : x + this.partData[index + 1];
        int drawY = (flags & 2) != 0 ? y - this.partData[index + 2] : y + this.partData[index + 2];
        if ((flags & 1) != 0) {
            drawX -= this.frameWidths[frame] & 0xFF;
        }
        if ((flags & 2) != 0) {
            drawY -= this.frameHeights[frame] & 0xFF;
        }
        this.drawCell(graphics, frame, drawX, drawY, flags ^ partFlags & 0xF);
    }

    final void drawCell(Graphics graphics, int frame, int x, int y, int flags) {
        int width = this.frameWidths[frame] & 0xFF;
        int height = this.frameHeights[frame] & 0xFF;
        if (width <= 0 || height <= 0) {
            return;
        }
        Image image = null;
        if (this.frameImages != null) {
            if (this.frameImages[this.currentPalette] != null) {
                image = this.frameImages[this.currentPalette][frame];
            }
        }
        if (image == null) {
            int[] pixels;
            if ((pixels = this.decodePixels(frame)) == null) {
                return;
            }
            image = Image.createRGBImage(pixels, width, height, this.hasAlpha);
        }
        width = image.getWidth();
        height = image.getHeight();
        if ((flags & 1) != 0) {
            if ((flags & 2) != 0) {
                graphics.drawRegion(image, 0, 0, width, height, Sprite.TRANS_ROT180, x, y, 0);
                return;
            }
            graphics.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR, x, y, 0);
            return;
        }
        if ((flags & 2) != 0) {
            graphics.drawRegion(image, 0, 0, width, height, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
            return;
        }
        graphics.drawRegion(image, 0, 0, width, height, Sprite.TRANS_NONE, x, y, 0);
    }

    private int[] decodePixels(int frame) {
        if (this.pixelData == null || this.pixelOffsets == null) {
            return null;
        }
        int width = this.frameWidths[frame] & 0xFF;
        int height = this.frameHeights[frame] & 0xFF;
        int[] pixels = pixelBuffer;
        if (this.palettes[this.currentPalette] == null) {
            return null;
        }
        int[] palette = this.palettes[this.currentPalette];
        byte[] data = this.pixelData;
        int pos = this.pixelOffsets[frame];
        int out = 0;
        int total = width * height;
        int repeat = 0;
        int run;
        int color;
        if (this.pixelFormat == 10225) {
            // run-length encoded, one palette index per run
            while (out < total) {
                if ((run = data[pos++] & 0xFF) > 127) {
                    color = palette[data[pos++] & 0xFF];
                    run -= 128;
                    repeat = 0;
                    while (repeat++ < run) {
                        pixels[out++] = color;
                    }
                    continue;
                }
                pixels[out++] = palette[run];
            }
        } else if (this.pixelFormat == 5632) {
            while (out < total) {
                pixels[out++] = palette[data[pos] >> 4 & 0xF];
                pixels[out++] = palette[data[pos] & 0xF];
                ++pos;
            }
        } else if (this.pixelFormat == 1024) {
            while (out < total) {
                pixels[out++] = palette[data[pos] >> 6 & 3];
                pixels[out++] = palette[data[pos] >> 4 & 3];
                pixels[out++] = palette[data[pos] >> 2 & 3];
                pixels[out++] = palette[data[pos] & 3];
                ++pos;
            }
        } else if (this.pixelFormat == 512) {
            while (out < total) {
                pixels[out++] = palette[data[pos] >> 7 & 1];
                pixels[out++] = palette[data[pos] >> 6 & 1];
                pixels[out++] = palette[data[pos] >> 5 & 1];
                pixels[out++] = palette[data[pos] >> 4 & 1];
                pixels[out++] = palette[data[pos] >> 3 & 1];
                pixels[out++] = palette[data[pos] >> 2 & 1];
                pixels[out++] = palette[data[pos] >> 1 & 1];
                pixels[out++] = palette[data[pos] & 1];
                ++pos;
            }
        } else if (this.pixelFormat == 22018) {
            while (out < total) {
                pixels[out++] = palette[data[pos++] & 0xFF];
            }
        } else if (this.pixelFormat == 22258) {
            // runs of literal indices or of one repeated index
            while (out < total) {
                if ((run = data[pos++] & 0xFF) > 127) {
                    run -= 128;
                    repeat = 0;
                    while (repeat++ < run) {
                        pixels[out++] = palette[data[pos++] & 0xFF];
                    }
                    continue;
                }
                color = palette[data[pos++] & 0xFF];
                repeat = 0;
                while (repeat++ < run) {
                    pixels[out++] = color;
                }
            }
        }
        return pixels;
    }

    final void measureText(String string) {
        textWidth = 0;
        textHeight = this.frameHeights[0] & 0xFF;
        int lineWidth = 0;
        int index = clipStart >= 0 ? clipStart : 0;
        int end = clipEnd >= 0 ? clipEnd : string.length();
        while (index < end) {
            char c;
            int glyph;
            if ((c = string.charAt(index)) > ' ') {
                if (c > '\u00ff') {
                    c = '\u0000';
                }
                if (this.charMap == null) {
                    break;
                }
                glyph = this.charMap[c] & 0xFF;
            } else if (c == ' ') {
                lineWidth += (this.frameWidths[0] & 0xFF) + this.partData[1];
                ++index;
                continue;
            } else if (c == '\n') {
                if (lineWidth > textWidth) {
                    textWidth = lineWidth;
                }
                lineWidth = 0;
                textHeight += this.lineSpacing + (this.frameHeights[0] & 0xFF);
                ++index;
                continue;
            } else if (c == '\u0001') {
                // palette switch, its argument is skipped
                index += 2;
                continue;
            } else if (c == '\u0002') {
                c = string.charAt(++index);
                glyph = c;
            } else {
                ++index;
                continue;
            }
            int frame = this.partData[glyph << 2] & 0xFF;
            lineWidth += (this.frameWidths[frame] & 0xFF) - this.partData[(glyph << 2) + 1] + this.partData[1];
            ++index;
        }
        if (lineWidth > textWidth) {
            textWidth = lineWidth;
        }
        if (textWidth > 0) {
            textWidth -= this.partData[1];
        }
    }

    final void drawText(Graphics graphics, String string, int x, int y, int anchor) {
        int lineX = x;
        int startY = y - this.partData[2];
        if ((anchor & 0x2B) != 0) {
            this.measureText(string);
            if ((anchor & 8) != 0) {
                lineX -= textWidth;
            } else if ((anchor & 1) != 0) {
                lineX -= textWidth >> 1;
            }
            if ((anchor & 0x20) != 0) {
                startY -= textHeight;
            } else if ((anchor & 2) != 0) {
                startY -= textHeight >> 1;
            }
        }
        int penX = lineX;
        int penY = startY;
        int savedPalette = this.currentPalette;
        int index = clipStart >= 0 ? clipStart : 0;
        int end = clipEnd >= 0 ? clipEnd : string.length();
        while (index < end) {
            char c;
            int glyph;
            if ((c = string.charAt(index)) > ' ') {
                try {
                    glyph = this.charMap[c] & 0xFF;
                }
                catch (Throwable throwable) {
                    glyph = this.charMap[0] & 0xFF;
                }
            } else if (c == ' ') {
                penX += (this.frameWidths[0] & 0xFF) + this.partData[1];
                ++index;
                continue;
            } else if (c == '\n') {
                penX = lineX;
                penY += this.lineSpacing + (this.frameHeights[0] & 0xFF);
                ++index;
                continue;
            } else if (c == '\u0001') {
                ++index;
                this.currentPalette = string.charAt(index);
                ++index;
                continue;
            } else if (c == '\u0002') {
                c = string.charAt(++index);
                glyph = c;
            } else {
                ++index;
                continue;
            }
            int frame = this.partData[glyph << 2] & 0xFF;
            this.drawPart(graphics, 0, glyph, penX, penY, 0);
            penX += (this.frameWidths[frame] & 0xFF) - this.partData[(glyph << 2) + 1] + this.partData[1];
            ++index;
        }
        this.currentPalette = savedPalette;
    }

    final void drawMultiLineText(Graphics graphics, String string, int x, int y, int anchor) {
        int lineCount = 0;
        int length = string.length();
        int[] lineEnds = new int[100];
        for (int i = 0; i < length; ++i) {
            if (string.charAt(i) != '\n') continue;
            lineEnds[lineCount++] = i;
        }
        lineEnds[lineCount++] = length;
        int lineHeight = this.lineSpacing + (this.frameHeights[0] & 0xFF);
        if ((anchor & 0x20) != 0) {
            y -= lineHeight * (lineCount - 1);
        } else if ((anchor & 2) != 0) {
            y -= lineHeight * (lineCount - 1) >> 1;
        }
        for (int i = 0; i < lineCount; ++i) {
            clipStart = i > 0 ? lineEnds[i - 1] + 1 : 0;
            clipEnd = lineEnds[i];
            this.drawText(graphics, string, x, y + i * lineHeight, anchor);
        }
        clipStart = -1;
        clipEnd = -1;
    }
}
