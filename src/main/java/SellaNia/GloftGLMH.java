/*
 * Hosts a launcher that switches among three sub-games. The constructor and restartMain build a
 * 240x320 off-screen image and the menu canvas. Each start method first tears the menu down
 * through clearCanvas, then creates one Lifecycle and starts it. The MIDlet callbacks check
 * mainCanvas, boot, host and gameState in that order and act only on the first non-null one, so
 * nothing reaches a sub-game while the menu exists.
 */
package SellaNia;

import BLB2.BootState;

import SOFD.GameHost;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GloftGLMH extends MIDlet {
    public static GloftGLMH instance = null;
    
    public Image screenImage = null;
    public Graphics screenGraphics = null;
    public static boolean paused = false;
    public static int initialMode = -1;
    /**
     * restartMain copies this into the menu's selected field when the menu is rebuilt.
     */
    public static int initialLevel = -1;
    public static String appTag;
    /**
     * restartMain copies this into the menu's langIndex when the menu is rebuilt.
     */
    public static int languageIndex = -1;
    public static String languageCode;
    public static boolean easyMode;
    /**
     * openFullVersion indexes this with n from 0 to 2 to build a property key, so n=1 reads
     * Full-Version-URL-SOFD.
     */
    String[] gameNames = {"BLB2", "SOFD", "ASP4"};
    public Lifecycle boot = null;
    public Lifecycle host = null;
    public Lifecycle gameState = null;    

    public MainCanvas mainCanvas;

    public GloftGLMH() {
        GloftGLMH.instance = this;
        this.createScreen();
        this.mainCanvas = new MainCanvas(this);

    }
    
    // start boot
    public final void startBoot() {
        this.clearCanvas();
        this.boot = new BootState(this);
        this.boot.start();
    }

    // start host
    public final void startHost() {
        this.clearCanvas();
        this.host = new GameHost(this);
        this.host.start();
    }

    public final void startGameState() {
        this.clearCanvas();
        this.gameState = new ASP4.GameState(this);
        this.gameState.start();
    }

    public void startApp() {
        try {
            // While the menu canvas exists, resuming is left to the canvas and no sub-game is
            // started here.
            if (this.mainCanvas != null) {
                return;
            }
            if (this.boot != null) {
                this.boot.start();
                return;
            }
            if (this.host != null) {
                this.host.start();
                return;
            }
            if (this.gameState != null) {
                this.gameState.start();
            }

        }
        catch (Throwable th) {
            return;
        }
        
    }

    public void pauseApp() {

        try {
            if (this.mainCanvas != null) {
                return;
            }
            if (this.boot != null) {
                boot.pause();
                return;
            }
            if (this.host != null) {
                host.pause();
                return;
            }
            if (this.gameState != null) {
                gameState.pause();
            }

        }
        catch (Throwable th) {
            return;
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            // Destroying from the menu exits: the canvas is cleared and the platform is told the
            // MIDlet has finished.
            if (this.mainCanvas != null) {
                this.exit();
                return;
            }
            if (this.boot != null) {
                this.boot.destroy();
                return;
            }
            if (this.host != null) {
                this.host.destroy();
                return;
            }
            if (this.gameState != null) {
                this.gameState.destroy();
                return;
            }
        }
        catch (Throwable th) {
            return;
        }
    }

    final void clearCanvas() {
        Display display = Display.getDisplay(this);
        // Only after the current displayable is cleared here and its references are dropped can
        // the gc at the end collect the canvas and the screen image.
        display.setCurrent(null);
        if (this.mainCanvas != null) {
            // Setting stopped lets the canvas's own loop notice it has been dropped.
            this.mainCanvas.stopped = true;
            this.mainCanvas = null;
        }
        this.releaseScreen();
        System.gc();
    }

    final void exit() {
        this.clearCanvas();
        this.notifyDestroyed();
    }

    /**
     * Rebuilds the menu after a sub-game ends, restoring the saved level and language.
     */
    public final void restartMain() {
        // Builds a new off-screen image, since clearCanvas released the old one when the sub-game
        // started.
        this.createScreen();
        this.mainCanvas = new MainCanvas(this);
        this.mainCanvas.selected = GloftGLMH.initialLevel;
        this.mainCanvas.langIndex = GloftGLMH.languageIndex;
        this.mainCanvas.setState(4);
    }

    final void openFullVersion(int n) {
        if (this.mainCanvas != null) {
            this.clearCanvas();
        }
        String sURL = null;
        // Values above 2 fall outside gameNames and use the operator URL instead, so n=3 reads
        // URL-OPERATOR.
        if (n > 2) {
            sURL = this.getAppProperty("URL-OPERATOR");
        }
        else {
            sURL = this.getAppProperty("Full-Version-URL-" + this.gameNames[n]);
        }
        System.out.println("fullVersionURL: " + sURL);

        try {
            // Any exception from the request is swallowed, so a failed request leaves the
            // application running.
            this.platformRequest(sURL);
        }
        catch (Exception ex) {
            return;
        }
    }

    final void releaseScreen() {
        this.screenImage = null;
        this.screenGraphics = null;
    }

    final void createScreen() {
        try {
            System.gc();
            // If this throws, the exception is swallowed and both fields keep their previous
            // values.
            this.screenImage = Image.createImage(240, 320);
            this.screenGraphics = this.screenImage.getGraphics();
        }
        catch (Exception ex) {
            return;
        }
    }

}
