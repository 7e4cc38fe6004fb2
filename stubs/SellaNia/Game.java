/*
 * Stand-in for the SOFD sub-game's game class: the sub-game is a whole game that is not part of
 * this source. Its renderer is a plain screen that names it, draws the sub-game's picture and ends
 * it on the right soft key the way the game's own exit does, through the MIDlet's destroyApp.
 */
package SellaNia;

import SOFD.GameHost;
import SOFD.ImageLoader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {

    public static class Renderer extends Canvas implements Runnable {
        public static boolean running = false;
        static boolean paused = false;
        private Image picture;

        public Renderer() {
            setFullScreenMode(true);
            try {
                picture = ImageLoader.loadImage("screen.png");
            } catch (Exception ex) {
            }
            running = true;
        }

        public void run() {
            while (running) {
                if (!paused) {
                    repaint();
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }

        public static void pause() {
            paused = true;
        }

        public static void resume() {
            paused = false;
        }

        public static void quit(boolean destroyed) {
            running = false;
        }

        protected void keyPressed(int keyCode) {
            if (keyCode == -22) {
                GameHost.midlet.destroyApp(true);
            }
        }

        protected void paint(Graphics g) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (picture != null) {
                g.drawImage(picture, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            g.setColor(0xFFFFFF);
            g.drawString("SOFD", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }
}
