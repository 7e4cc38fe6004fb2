/*
 * Exercises MusicPlayer's static track table and player: initTracks sizes trackData, setTrack
 * fills a slot, and playTrack, stopMusic and isPlaying act on the shared player field only while
 * enabled is true. All this state is static, so each test calls initTracks first and sets enabled
 * back to false before it returns.
 */
package BLB2;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicPlayerTest {
    /**
     * The four-byte tag that opens a MIDI file; the tests compare this array by identity, so its
     * content is never checked.
     */
    private static final byte[] TRACK = {'M', 'T', 'h', 'd'};

    @Test
    public void aNegativeTrackIndexIsIgnored() {
        MusicPlayer.initTracks(1);
        MusicPlayer.setTrack(TRACK, -1, TRACK.length);
        assertNull(MusicPlayer.trackData[0]);
        MusicPlayer.setTrack(TRACK, 0, TRACK.length);
        assertSame(TRACK, MusicPlayer.trackData[0]);
    }

    @Test
    public void nothingPlaysWhileNotEnabledAndStoppingTwiceIsSafe() {
        MusicPlayer.initTracks(1);
        MusicPlayer.setTrack(TRACK, 0, TRACK.length);
        MusicPlayer.enabled = false;
        MusicPlayer.playTrack(0, 0);
        assertNull(MusicPlayer.player);
        MusicPlayer.enabled = true;
        MusicPlayer.playTrack(0, 0);
        MusicPlayer.stopMusic();
        MusicPlayer.stopMusic();
        assertFalse(MusicPlayer.isPlaying());
        MusicPlayer.enabled = false;
    }

    @Test
    public void aTrackPlayedAgainClosesThePlayerThatIsNoLongerPlaying() throws Exception {
        MusicPlayer.initTracks(1);
        MusicPlayer.setTrack(TRACK, 0, TRACK.length);
        MusicPlayer.enabled = true;
        MusicPlayer.playTrack(0, 0);
        Player first = MusicPlayer.player;
        // Stopping by hand leaves a player that exists but no longer plays, which is the case
        // where playing again must close it.
        first.stop();
        MusicPlayer.playTrack(0, 0);
        assertNotSame(first, MusicPlayer.player);
        assertEquals(Player.CLOSED, first.getState());
        MusicPlayer.stopMusic();
        MusicPlayer.enabled = false;
    }
}
