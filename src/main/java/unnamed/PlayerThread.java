package unnamed;

import java.io.IOException;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Starts one sound from SoundManager's player array off the caller's thread, so media calls never
 * block the game loop.
 */
final class PlayerThread extends Thread {

    private final int index;
    private final SoundManager soundManager;
    private final boolean loop;

    PlayerThread(SoundManager manager, int track, boolean looped) {
        soundManager = manager;
        index = track;
        loop = looped;
    }

    public final void run() {
        try {
            // A player already playing is left alone rather than restarted from zero.
            if (SoundManager.getPlayers(soundManager)[index].getState() == Player.STARTED) {
                return;
            }
            // Stops the other MIDI tracks first; sound effects keep playing.
            soundManager.stopAll();
            // A player closed at its end is made again from its resource.
            if (SoundManager.getPlayers(soundManager)[index].getState() == Player.CLOSED) {
                soundManager.loadPlayer(index);
            }
            // A loop count of -1 repeats the sound until it is stopped; 1 plays it once.
            SoundManager.getPlayers(soundManager)[index].setLoopCount(loop ? -1 : 1);
            SoundManager.getPlayers(soundManager)[index].setMediaTime(0L);
            SoundManager.getPlayers(soundManager)[index].start();
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
