/*
 * Runs the BLB2 sub-game under the launcher's lifecycle. The first start gets the display, shows a
 * new canvas and runs it on its own thread, and later starts show the same canvas again. Destroy
 * hands control back to the launcher menu and then drops its references.
 */
package BLB2;

import SellaNia.GloftGLMH;
import SellaNia.Lifecycle;

import javax.microedition.lcdui.Display;

public final class BootState
implements Lifecycle {
    public static BootState instance;
    public static GloftGLMH midlet;
    public static Display display;
    public static GameCanvas gameCanvas;

    public BootState(GloftGLMH MIDletMgr) {
        BootState.midlet = MIDletMgr;
        BootState.instance = this;
    }

    public final void start() {
        if (BootState.display == null) {
            BootState.display = Display.getDisplay(BootState.midlet);
        }
        
        if (BootState.gameCanvas == null) {
            BootState.gameCanvas = new GameCanvas();
            BootState.display.setCurrent(BootState.gameCanvas);
            new Thread(BootState.gameCanvas).start();
            BootState.gameCanvas.start();
        }
        else {
            BootState.display.setCurrent(BootState.gameCanvas);
            BootState.gameCanvas.showNotify();
        }
        
    }

    public final void pause() {
        
        BootState.gameCanvas.pauseGame();
        GameCanvas.pauseState = 3;
        
    }

    public final void destroy() {
        
        // This is called while midlet is still set, because the next line clears it.
        BootState.midlet.restartMain();

        BootState.midlet = null;
        System.gc();
        GameCanvas.releaseResources();
        
    }

    public static String resourcePath(String fName) {
        // A leading slash is kept as it is, so "/a.png" and "a.png" both give "/BLB2/a.png".
        if (fName.indexOf("/") == 0) {
            return "/BLB2" + fName;
        }
        return "/BLB2/" + fName;
    }
}
