/*
 * Plays one looping tune at a time, kept in static fields shared by every caller. play records the
 * tune even while muted, so unmuting through toggle starts the last requested tune. start closes
 * any running player before opening the next, so two tunes never play together.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops one of the game's tunes ("menu", "game", "fight"), read as MIDI from the jar, unless the
 * music is muted. toggle() (the '#' key) mutes and unmutes.
 */
final class MusicPlayer {
    private static Player player;
    private static String tune;
    private static boolean muted;

    static final void play(String name) {
        tune = name;
        if (!muted) {
            start();
        }
    }

    static final void toggle() {
        muted = !muted;
        if (muted) {
            stop();
        } else {
            start();
        }
    }

    private static void start() {
        stop();
        try {
            player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream("/" + tune + ".mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            // Any failure to open or start the tune leaves no player, and the game runs silent.
            player = null;
        }
    }

    private static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
