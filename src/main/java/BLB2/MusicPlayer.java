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


static void initTracks(int count)
{
    allocTracks(count);
}

private static void allocTracks(int count)
{
    trackCount = count;
    trackData = new byte[trackCount][];
    trackLengths = new int[trackCount];
}

static void setTrack(byte data[], int track, int length)
{
    storeTrack(track, length, data);
}

private static void storeTrack(int track, int length, byte data[])
{
    // A negative index is ignored rather than throwing.
    if(track < 0)
        return;
    trackData[track] = data;
    trackLengths[track] = length;
}

static void playTrack(int track, int j)
{
        startPlayer(track);
        
}

private static boolean startPlayer(int track)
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
        // The stream is always opened as MIDI, whatever the track; only trackData[track] is read,
        // so track must be below trackCount and set first.
        player = Manager.createPlayer(new ByteArrayInputStream(trackData[track]), "audio/midi");
        player.realize();
        player.prefetch();
        player.start();
    }
    catch(Exception e) {}
    return true;
}

public static void stopTrack(int track)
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
