/*
 * Calls the menu canvas's resource, text-table and key-mapping methods directly by reflection, on
 * one canvas shared by all tests. The class starts a phone once, keeps its canvas and stops its
 * frame loop, so only the test thread touches the canvas.
 */
package SellaNia;

import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu's resources, texts and keys, on a menu canvas whose frame loop is stopped. */
public class MainCanvasTest {
    private static Phone phone;
    private static Object canvas;

    @BeforeClass
    public static void start() throws Exception {
        phone = new Phone();
        canvas = phone.canvas();
        phone.close();
        // Gives the frame loop time to see stopped and end before the tests use the canvas.
        Thread.sleep(300);
    }

    @AfterClass
    public static void stop() throws Exception {
        phone.close();
    }

    private static byte[] read(int index, boolean copy) throws Exception {
        return (byte[]) Phone.call(canvas, "readResource", index, copy);
    }

    @Test
    public void aMissingFileGivesNoResource() throws Exception {
        Phone.call(canvas, "loadResource", "/missing", true);
        assertEquals(0, Phone.get(canvas, "resourceCount"));
        assertNull(read(0, false));
    }

    /**
     * The first load supplies reference bytes for entries 1 and 2. After loading again with false,
     * reading is ascending only: entry 0 after entry 1 gives null, yet entry 2 still matches, and
     * index 3 gives null.
     */
    @Test
    public void streamedResourcesReadInAscendingOrderOnly() throws Exception {
        Phone.call(canvas, "loadResource", "/d3", true);
        byte[] second = read(1, true);
        byte[] third = read(2, true);
        Phone.call(canvas, "loadResource", "/d3", false);
        assertArrayEquals(second, read(1, false));
        assertNull(read(0, false));
        assertArrayEquals(third, read(2, false));
        assertNull(read(3, false));
        Phone.call(canvas, "closeResource");
    }

    private static String text(int index) throws Exception {
        return (String) Phone.call(canvas, "getText", index);
    }

    /**
     * A null offset table and an explicit one must give the same texts; indexes past the last text
     * and negative ones give an empty string rather than failing.
     */
    @Test
    public void textTablesReadWithAndWithoutTheirOffsetTable() throws Exception {
        byte[] strings = {'A', 'B', 0, 'C', 0, 0};
        byte[][] tables = {null, {3, 0, 3, 0, 5, 0, 6, 0}};
        for (byte[] offsets : tables) {
            Phone.call(canvas, "loadTextTable", strings, offsets);
            assertEquals("AB", text(0));
            assertEquals("C", text(1));
            assertEquals("", text(2));
            assertEquals("", text(3));
            assertEquals("", text(-1));
        }
    }

    private static int mask(int code) throws Exception {
        return (Integer) Phone.call(phone.type("SellaNia.MainCanvas"), "keyCodeToMask", code);
    }

    /**
     * Each mapped key sets a single bit, and a code and its negation give the same mask; -6 maps
     * to no bit at all.
     */
    @Test
    public void keyCodesMapToMasksWhateverTheirSign() throws Exception {
        assertEquals(16384, mask(-5));
        assertEquals(16384, mask(5));
        assertEquals(65536, mask(-21));
        assertEquals(32768, mask(-22));
        assertEquals(32, mask('5'));
        assertEquals(262144, mask('#'));
        assertEquals(0, mask(-6));
    }
}
