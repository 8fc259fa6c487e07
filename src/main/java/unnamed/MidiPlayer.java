/*
 * Holds one looping MIDI player at a time, loaded from a resource and prefetched so play can start
 * at once. volume gates playback: at 0 or below, play closes the player instead of starting it.
 * reload rebuilds the player from mediaPath only while a player exists and is not playing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
    public Player player = null;
    public VolumeControl volumeControl = null;
    public int volume;
    public String mediaPath;

    
    public final void load(String mediaPath) {
        // close clears mediaPath, and the line below sets it again from the argument, which is why
        // reload can pass the field itself.
        close();
        try {
            this.mediaPath = mediaPath;
            player = Manager.createPlayer(GameState.openResource(getClass(), mediaPath), "audio/midi");
            if (player != null && player.getState() != Player.CLOSED) {
                player.realize();
                player.prefetch();
            }
            applyVolume();
        } catch (Exception e) {
        }
    }

    public final void applyVolume() {
        if (player != null) {
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            // Volume 4 gives level 100, the top of VolumeControl's 0 to 100 range.
            volumeControl.setLevel(volume * 25);
        }
    }

    public final void play() {
        if (volume <= 0) {
            // Once closed here, player is null, so reload does nothing until load is called again.
            close();
            return;
        }
        try {
            if (player != null && player.getState() == Player.PREFETCHED) {
                // A loop count of -1 repeats until stop is called.
                player.setLoopCount(-1);
                player.start();
            }
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    public final void close() {
        if (player != null) {
            player.close();
            player = null;
            System.gc();
            mediaPath = null;
        }
    }

    public final void reload() {
        if (player != null && player.getState() != Player.STARTED && volume > 0) {
            load(mediaPath);
        }
    }
    
}
