/*
 * Stand-in for the BLB2 sub-game's canvas: the sub-game is a whole game that is not part of this
 * source. This plain screen names it, plays its track and ends it on the right soft key the way
 * the game's own exit does, through the MIDlet's destroyApp.
 */
package BLB2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    static int pauseState = 0;

    GameCanvas() {
        setFullScreenMode(true);
    }

    public void run() {
        while (BootState.gameCanvas == this) {
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                return;
            }
        }
    }

    void start() {
        try {
            InputStream in = getClass().getResourceAsStream(BootState.resourcePath("track.mid"));
            ByteArrayOutputStream track = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                track.write(buffer, 0, n);
            }
            in.close();
            MusicPlayer.initTracks(1);
            MusicPlayer.setTrack(track.toByteArray(), 0, track.size());
            MusicPlayer.enabled = true;
            MusicPlayer.playTrack(0, 0);
        } catch (Exception ex) {
        }
    }

    protected void showNotify() {
        pauseState = 0;
        MusicPlayer.playTrack(0, 0);
    }

    void pauseGame() {
        MusicPlayer.stopTrack(0);
    }

    static void releaseResources() {
        MusicPlayer.stopMusic();
        BootState.gameCanvas = null;
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == -22) {
            BootState.midlet.destroyApp(true);
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.drawString("BLB2", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
    }
}
