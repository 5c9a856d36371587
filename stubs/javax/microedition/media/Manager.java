/*
 * Stands in for MicroEmulator 2.0.4's javax.microedition.media.Manager (JSR-135), whose createPlayer(String)
 * returns null and whose createPlayer(InputStream, String) plays audio only. It keeps that class's public
 * members; locators and video streams get a StandInPlayer, audio streams and tones still go to MicroEmulator's players.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static PCTone pcTone;

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        return add(new StandInPlayer(locator, null, null));
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            return add(player);
        }
        if ("audio/midi".equals(type)) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            return add(player);
        }
        return add(new StandInPlayer(null, stream, type));
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (pcTone == null) {
            pcTone = new PCTone();
        }
        pcTone.play(note, duration, volume);
    }

    private static Player add(Player player) {
        MIDletBridge.addMediaPlayer(player);
        return player;
    }
}
