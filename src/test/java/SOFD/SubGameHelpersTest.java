/*
 * Checks that BLB2 and SOFD prefix resource names with their own folder whether or not the name
 * starts with a slash. It also checks that ImageLoader finds an image by either form, and that
 * ErrorLog holds on to the first error it is given.
 */
package SOFD;

import static org.junit.Assert.*;

import BLB2.BootState;
import SellaNia.Phone;

import org.junit.Test;

public class SubGameHelpersTest {

    @Test
    public void pathsGetTheSubGamesFolderWithOrWithoutALeadingSlash() throws Exception {
        assertEquals("/BLB2/a.bin", BootState.resourcePath("/a.bin"));
        assertEquals("/BLB2/a.bin", BootState.resourcePath("a.bin"));
        assertEquals("/SOFD/a.png", GameHost.resolvePath("/a.png"));
        assertEquals("/SOFD/a.png", GameHost.resolvePath("a.png"));
        // Creating images needs the emulator's device, so a phone is started around the loads and
        // closed afterwards.
        Phone phone = new Phone();
        try {
            assertEquals(96, ImageLoader.loadImage("screen.png").getWidth());
            assertEquals(96, ImageLoader.loadImage("/screen.png").getWidth());
        } finally {
            phone.close();
        }
    }

    @Test
    public void errorLogKeepsTheFirstError() throws Exception {
        Exception first = new Exception("first");
        ErrorLog.logError(first, "first");
        ErrorLog.logError(new Exception("second"), "second");
        java.lang.reflect.Field kept = ErrorLog.class.getDeclaredField("firstError");
        kept.setAccessible(true);
        assertSame(first, kept.get(null));
    }
}
