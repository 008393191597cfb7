/*
 * A single lazily created Sound plays MIDI resources: play does nothing while enabled is false,
 * otherwise stops and closes any current player before creating and starting a new one.
 */
package app.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Plays the tunes. Where the device has no audio, the tune stays silent.
public final class Sound {
	private static Sound instance;

	public boolean enabled = false;
	public Player player;

	public final static Sound getInstance() {
		if (instance == null) {
			instance = new Sound();
		}
		return instance;
	}

	public final void play(String resource) {
		if (!enabled) {
			return;
		}
		stop();
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
			player.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// close runs even if stop threw, so the old player is still released.
			player.close();
			player = null;
		}
	}
}
