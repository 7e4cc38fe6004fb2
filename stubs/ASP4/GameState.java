/*
 * Stand-in for the ASP4 sub-game: the sub-game is a whole game that is not part of this source.
 * Its lifecycle shows a plain screen that names it and ends it on the right soft key the way the
 * game's own exit does, through the MIDlet's destroyApp.
 */
package ASP4;

import SellaNia.GloftGLMH;
import SellaNia.Lifecycle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameState implements Lifecycle {
    private final GloftGLMH midlet;
    private final Canvas canvas;
    boolean paused = false;

    public GameState(final GloftGLMH midlet) {
        this.midlet = midlet;
        this.canvas = new Canvas() {
            protected void keyPressed(int keyCode) {
                if (keyCode == -22) {
                    midlet.destroyApp(true);
                }
            }

            protected void paint(Graphics g) {
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xFFFFFF);
                g.drawString("ASP4", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
            }
        };
        this.canvas.setFullScreenMode(true);
    }

    public void start() {
        paused = false;
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        midlet.restartMain();
    }
}
