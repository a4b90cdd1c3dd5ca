/*
 * Plays a MIDI resource through the MIDP media API. Both start and startAlt set the type to MIDI
 * and build a realized Player from "/music/<id>.mid"; resume prefetches and starts it, loop makes
 * it repeat, setVolume maps three levels to percentages, and stop and release halt or close it.
 * The player field is the only state the methods check: null means released, and every control
 * method does nothing while it is null.
 */
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player player;
    private VolumeControl volume;

    /**
     * Indexed by mediaType, which selects both this content type and the file extension in
     * createPlayer.
     */
    private static String[] TYPE_STR = {
            "audio/x-wav", "audio/midi", "audio/mpeg"};

    private byte musicId;

    /**
     * Set to 1, the MIDI entry, by both start methods.
     */
    private byte mediaType;

    public final boolean isReleased() {
        if (player == null) {
            return true;
        }
        return false;
    }

    /**
     * Only id is read; it names the resource file, e.g. id 3 loads "/music/3.mid".
     */
    public final void start(byte id, byte music, boolean pl) {
        mediaType = 1;
        musicId = id;
        createPlayer();
    }

    public final void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Builds the player from the resource for musicId and mediaType, realizes it and fetches its
     * volume control; on any failure the player is left null.
     */
    private void createPlayer() {
        String ext = "";
        switch (mediaType) {
        case 1:
            ext = ".mid";
            break;
        }

        DataInputStream inputStream = null;
        try {
            inputStream =
                    new DataInputStream(getClass().getResourceAsStream("/music/" + musicId + ext));

            this .player = Manager.createPlayer(inputStream, TYPE_STR[mediaType]);
            this .player.realize();
            volume = (VolumeControl) player.getControl("VolumeControl");

            inputStream.close();
        }
        catch (Exception e) {
            // no half-made player is kept
            release();
            try {
                // Any failure while closing is ignored, so createPlayer never throws.
                inputStream.close();
            }
            catch (Exception e2) {
            }
        }

    }

    public final void resume() {
        if (player != null) {
            try {
                // Playback is started only when the player is not already running; realize and
                // prefetch return at once on a player already past those states.
                if (player.getState() != Player.STARTED) {
                    player.realize();
                    player.prefetch();
                    player.start();
                }
            }
            catch (MediaException e) {
                e.printStackTrace();

                System.out.println("can't play audio");
                System.out.println(e.toString());
            }

        }
    }

    public final void setVolume(int level) {
        if (player != null) {
            try {
                // Level 0 is loudest: 0 gives 100, 1 gives 80 and 2 gives 50; any other level
                // leaves the volume unchanged, and an exception, such as a missing volume control,
                // is printed.
                switch (level) {
                case 0:
                    volume.setLevel(100);
                    break;
                case 1:
                    volume.setLevel(80);
                    break;
                case 2:
                    volume.setLevel(50);
                    break;
                }
            }
            catch (Exception e) {

                System.out.println("can't change audio");
                System.out.println(e.toString());
            }
        }
    }


    public final void loop() {
        if (player != null) {
            // A loop count of -1 makes the player repeat without end.
            player.setLoopCount(-1);
        }
    }

    /**
     * Behaves exactly like start: only id is read and a MIDI player is built for it.
     */
    public final void startAlt(byte id, byte flag, boolean playe) {
        mediaType = 1;
        musicId = id;
        createPlayer();
    }

    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            }
            catch (MediaException e) {

                System.out.println("can't stop audio");
                System.out.println(e.toString());
            }
        }
    }
}
