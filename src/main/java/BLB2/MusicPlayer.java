package BLB2;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class MusicPlayer
{
static boolean muted = false;
static boolean enabled = false;


static
{
    String s[];
    s = new String[5];
    s[0] = "audio/x-tone-seq";
    s[1] = "audio/x-wav";
    s[2] = "audio/midi";
    s[3] = "audio/mmf";
    s[4] = "audio/amr";
    ready = true;
}

static byte trackFlags[] = {
    4, 5, 5, 0, 2, 1, 1, 1, 1, 0, 1, 100, 0, 0, 0, 3, 
    3, 3, 3, 3, 3, 0, 3, 3, 0, 100
};
static int trackIds[] = null;
static boolean ready;
static Player playerPool[];
static int trackCount;
static byte trackData[][];
static int trackLengths[];


static void initTracks(int i)
{
    allocTracks(i);
}

private static void allocTracks(int i)
{
    trackCount = i;
    trackData = new byte[trackCount][];
    trackLengths = new int[trackCount];
}

static void setTrack(byte data[], int i, int j)
{
    storeTrack(i, j, data);
}

private static void storeTrack(int i, int j, byte data[])
{
    // A negative index is ignored rather than throwing.
    if(i < 0)
        return;
    trackData[i] = data;
    trackLengths[i] = j;
}

static void playTrack(int i, int j)
{
        startPlayer(i);
        
}

private static boolean startPlayer(int i)
{
    if(!enabled)
        return false;
    try
    {
    	// a track that is still playing is left running
    	if(player != null && player.getState() == Player.STARTED)
    		return true;
    	
    	// a player that has finished or never started is closed before the next one takes its place
    	releasePlayer();
        // The stream is always opened as MIDI, whatever the track; only trackData[i] is read, so
        // index i must be below trackCount and set first.
        player = Manager.createPlayer(new ByteArrayInputStream(trackData[i]), "audio/midi");
        player.realize();
        player.prefetch();
        player.start();
    }
    catch(Exception e) {}
    return true;
}

public static void stopTrack(int i)
{
    stopPlayback();
}

public static void stopMusic()
{
    releasePlayer();
}

private static void stopPlayback()
{
	releasePlayer();

}

private static void releasePlayer()
{
    // Safe to call repeatedly; once the player is released, later calls return at once.
    if(player == null)
        return;
    try
    {
    	if(player != null)
            player.stop();
        player.close();
        player = null;
        
    }
    catch(Exception e)
    {
        return;
    }
    
}

static boolean isPlaying()
{
    return checkPlaying();
}

static boolean isReady()
{
    return checkPlaying();
}

private static boolean checkPlaying()
{
    // Reports playing only when playerState is 3 and the player itself is STARTED.
    if(player != null && playerState == 3)
        return player.getState() == Player.STARTED;
    return false;
}

static int getRepeatCount()
{
    return 0;
}

static Player player;
static int playerState;
}
