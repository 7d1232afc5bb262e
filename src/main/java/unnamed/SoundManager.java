package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
	
	/**
	* Audio engine — manages MIDI/WAV loading and playback.
	* Tracks are loaded from the JAR and kept prefetched in memory. */

	public static final SoundManager instance = new SoundManager();
	private Player[] players = null;
	public static boolean enabled = true;

	private SoundManager() {
	}

	/**
	 * Loads all nine tracks only once, and only while players is null. Indices 3 and 5-8 are WAV
	 * effects; the rest are MIDI. Any failure stops loading, and slots already made are kept while
	 * later ones stay null.
	 */
	public final void loadPlayers() {
		try {
			if (this.players == null) {
				this.players = new Player[9];

				for (int i = 0; i < this.players.length; ++i) {
					this.loadPlayer(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes track i's player from its resource, also again for one the emulator has closed at its
	 * end (a WAV player always tells it is closed).
	 */
	final void loadPlayer(int i) throws IOException, MediaException {
		if(i != 3 && i != 5 && i != 6 && i != 7 && i != 8) {
			this.players[i] = Manager.createPlayer(this.getClass().getResourceAsStream("/" + i + ".mid"), "audio/midi");
		} else {
			this.players[i] = Manager.createPlayer(this.getClass().getResourceAsStream("/" + i + ".wav"), "audio/x-wav");
		}

		this.players[i].realize();
		this.players[i].prefetch();
	}

	/**
	 * The argument is ignored; any call turns sound off until enabled is set again.
	 */
	public static void disableSound(boolean ignored) {
		enabled = false;
	}

	/**
	 * Each call starts a new thread, so the caller is not blocked while playback starts.
	 */
	public final void playTrack(int track, boolean loop) {
		if(enabled && GameCanvas.isSoundOn) {
			(new PlayerThread(this, track, loop)).start();
		}
	}

	public final void stopTrack(int track) {
		try {
			if(this.players[track].getState() == Player.STARTED) {
				this.players[track].stop();
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}

	}

	/** Stops all started MIDI tracks; sound effects are left playing. */
	public final void stopAll() {
		try {
			for (int i = 0; i < this.players.length; ++i) {
				if(i != 3 && i != 5 && i != 6 && i != 7 && i != 8 && this.players[i].getState() == Player.STARTED) {
					this.players[i].stop();
				}
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}

	}

	static Player[] getPlayers(SoundManager manager) {
		return manager.players;
	}
}
