package SellaNia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteSheetTest {
    private static Phone phone;

    /** Images need the emulator's device. */
    @BeforeClass
    public static void startDevice() throws Exception {
        phone = new Phone();
        phone.close();
    }

    @AfterClass
    public static void stop() throws Exception {
        phone.close();
    }

    private static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((int) (value >> (8 * i)));
        }
    }

    /**
     * A sheet in SpriteSheet.loadData's layout. frames: {width, height, pixel bytes...};
     * parts: {frame, dx, dy, flags}; sprites: part counts, parts in order.
     */
    static SpriteSheet sheet(int paletteFormat, int colourBytes, long[] colours, int pixelFormat, int[][] frames,
            int[][] parts, int... sprites) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        le(out, 0, 6);
        le(out, frames.length, 2);
        for (int[] f : frames) {
            le(out, f[0], 1);
            le(out, f[1], 1);
        }
        le(out, parts.length, 2);
        for (int[] p : parts) {
            for (int v : p) {
                le(out, v, 1);
            }
        }
        le(out, sprites.length, 2);
        for (int i = 0, first = 0; i < sprites.length; first += sprites[i++]) {
            le(out, sprites[i], 2);
            le(out, first, 2);
        }
        le(out, 0, 4 * sprites.length + 4);
        le(out, paletteFormat, 2);
        le(out, 1, 1);
        le(out, colours.length, 1);
        for (long c : colours) {
            le(out, c, colourBytes);
        }
        le(out, pixelFormat, 2);
        for (int[] f : frames) {
            le(out, f.length - 2, 2);
            for (int i = 2; i < f.length; i++) {
                le(out, f[i], 1);
            }
        }
        SpriteSheet sheet = new SpriteSheet();
        sheet.loadData(out.toByteArray(), 0);
        return sheet;
    }

    private static int[] decode(SpriteSheet sheet, int count) throws Exception {
        int[] pixels = new int[count];
        System.arraycopy((int[]) Phone.call(sheet, "decodePixels", 0), 0, pixels, 0, count);
        return pixels;
    }

    private static final long[] GREYS = new long[16];
    static {
        for (int i = 0; i < 16; i++) {
            GREYS[i] = 0xFF000000L | i;
        }
    }

    @Test
    public void paletteFormatsDecodeToARGB() throws Exception {
        Object[][] cases = {
            {0x6505, 2, new long[] {0xF81F, 0x07E0}, new int[] {0x00F800F8, 0xFF00FC00}},
            {0x5515, 2, new long[] {0x001F, 0xFC00}, new int[] {0x000000F8, 0xFFF80000}},
            {0x8888, 4, new long[] {0x80123456L, 0xFF00FF00L}, new int[] {0x80123456, 0xFF00FF00}},
            {0x4444, 2, new long[] {0x712F, 0xF12F}, new int[] {0x771122FF, 0xFF1122FF}},
        };
        for (Object[] c : cases) {
            SpriteSheet sheet = sheet((Integer) c[0], (Integer) c[1], (long[]) c[2], 0x5602,
                    new int[][] {{2, 1, 0, 1}}, new int[][] {{0, 0, 0, 0}}, 1);
            assertArrayEquals("palette format " + c[0], (int[]) c[3], decode(sheet, 2));
            assertTrue(sheet.hasAlpha);
        }
    }

    @Test
    public void pixelFormatsDecodeToPaletteColours() throws Exception {
        Object[][] cases = {
            {0x5602, new int[] {0, 1, 2, 3, 4, 5, 6, 7}, new int[] {0, 1, 2, 3, 4, 5, 6, 7}},
            {0x1600, new int[] {0x01, 0x23, 0x45, 0x67}, new int[] {0, 1, 2, 3, 4, 5, 6, 7}},
            {0x0400, new int[] {0x1B, 0xE4}, new int[] {0, 1, 2, 3, 3, 2, 1, 0}},
            {0x0200, new int[] {0xB2}, new int[] {1, 0, 1, 1, 0, 0, 1, 0}},
            {0x27F1, new int[] {0x83, 5, 2, 0x84, 7}, new int[] {5, 5, 5, 2, 7, 7, 7, 7}},
            {0x56F2, new int[] {3, 9, 0x82, 1, 2, 3, 4}, new int[] {9, 9, 9, 1, 2, 4, 4, 4}},
        };
        for (Object[] c : cases) {
            int[] data = (int[]) c[1];
            int[] frame = new int[data.length + 2];
            frame[0] = 8;
            frame[1] = 1;
            System.arraycopy(data, 0, frame, 2, data.length);
            SpriteSheet sheet = sheet(0x8888, 4, GREYS, (Integer) c[0], new int[][] {frame},
                    new int[][] {{0, 0, 0, 0}}, 1);
            int[] expected = new int[8];
            for (int i = 0; i < 8; i++) {
                expected[i] = 0xFF000000 | ((int[]) c[2])[i];
            }
            assertArrayEquals("pixel format " + c[0], expected, decode(sheet, 8));
        }
    }

    private static int[] drawn(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    @Test
    public void drawCellFlipsAcrossAndDown() throws Exception {
        SpriteSheet sheet = sheet(0x8888, 4, GREYS, 0x5602, new int[][] {{2, 2, 1, 2, 3, 4}},
                new int[][] {{0, 0, 0, 0}}, 1);
        int[][] expected = {{1, 2, 3, 4}, {2, 1, 4, 3}, {3, 4, 1, 2}, {4, 3, 2, 1}};
        for (int flags = 0; flags < 4; flags++) {
            Image image = Image.createImage(2, 2);
            sheet.drawCell(image.getGraphics(), 0, 0, 0, flags);
            assertArrayEquals("flags " + flags, expected[flags], drawn(image));
        }
    }

    /** Space 4 wide and the line 10 high; every letter a 6x10 box, 1 apart; palette 1 in \u0001. */
    private static SpriteSheet font() {
        int[] space = new int[42];
        int[] box = new int[62];
        space[0] = 4;
        space[1] = 10;
        box[0] = 6;
        box[1] = 10;
        java.util.Arrays.fill(box, 2, 62, 1);
        SpriteSheet font = sheet(0x8888, 4, new long[] {0, 0xFFFFFFFFL}, 0x5602, new int[][] {space, box},
                new int[][] {{0, 1, 0, 0}, {1, 0, 0, 0}}, 2);
        font.charMap = new byte[256];
        java.util.Arrays.fill(font.charMap, 33, 256, (byte) 1);
        font.lineSpacing = 2;
        return font;
    }

    @Test
    public void measureTextCountsSpacesLinesAndSkipsThePaletteSwitch() {
        SpriteSheet font = font();
        font.measureText("AB C");
        assertEquals(7 + 7 + 5 + 7 - 1, SpriteSheet.textWidth);
        assertEquals(10, SpriteSheet.textHeight);
        font.measureText("AB\nCDE\n");
        assertEquals(20, SpriteSheet.textWidth);
        assertEquals(34, SpriteSheet.textHeight);
        font.measureText("\u0001\u0001AB");
        assertEquals(13, SpriteSheet.textWidth);
    }

    /** The box around what was drawn: left, top, right, bottom. */
    private static int[] bounds(Image image) {
        int[] pixels = drawn(image);
        int[] box = {image.getWidth(), image.getHeight(), -1, -1};
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == 0xFFFFFF) {
                int x = i % image.getWidth(), y = i / image.getWidth();
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
            }
        }
        return box;
    }

    @Test
    public void drawMultiLineTextPlacesItsLinesByTheAnchor() {
        SpriteSheet font = font();
        int[][] cases = {
            {Graphics.TOP | Graphics.LEFT, 10, 10, 22, 31},
            {Graphics.HCENTER | Graphics.VCENTER, 44, 39, 56, 60},
            {Graphics.RIGHT | Graphics.BOTTOM, 87, 78, 99, 99},
        };
        int[] at = {10, 50, 100};
        for (int i = 0; i < cases.length; i++) {
            Image image = Image.createImage(120, 120);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 120, 120);
            font.drawMultiLineText(g, "AB\nC", at[i], at[i], cases[i][0]);
            assertArrayEquals("anchor " + cases[i][0], new int[] {cases[i][1], cases[i][2], cases[i][3], cases[i][4]},
                    bounds(image));
        }
    }
}
