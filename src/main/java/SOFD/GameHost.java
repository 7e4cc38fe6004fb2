package SOFD;

import SellaNia.Game;
import SellaNia.GloftGLMH;
import SellaNia.Lifecycle;

import javax.microedition.lcdui.Display;

public final class GameHost implements Lifecycle {

    static GameHost instance;
    static Game.Renderer renderer = null;
    static Display display = null;

    public static GloftGLMH midlet;

    public GameHost (GloftGLMH midlet) {
        GameHost.midlet = midlet;
        GameHost.instance = this;
    }

    /**
     * Display is fetched once and reused across restarts.
     */
    public final void start() {
        if (display == null) {
            display = Display.getDisplay(midlet);
        }

        // First start creates the renderer and its thread; later starts only resume it
        if (renderer == null) {
            renderer = new Game.Renderer();
            display.setCurrent(renderer);
            new Thread(renderer).start();
        } else {
            display.setCurrent(renderer);
            Game.Renderer.resume();
        }
    }

    public final void pause() {
        midlet.notifyPaused();
        Game.Renderer.pause();
    }

    /**
     * The menu is rebuilt and the midlet cleared before the renderer is told to quit; the quit runs only
     * while the renderer still reports running.
     */
    public final void destroy() {
        midlet.restartMain();
        midlet = null;
        System.gc();

        if (renderer != null) {
            if (Game.Renderer.running) {
                Game.Renderer.quit(true);
            }
        }
    }

    /**
     * Maps a resource name into the SOFD jar folder, adding the slash only when missing: "/a.png"
     * and "a.png" both become "/SOFD/a.png".
     */
    public static String resolvePath(String path) {
        if (path.indexOf("/") == 0) {
            return "/SOFD" + path;
        } else {
            return "/SOFD/" + path;
        }
    }
}
