/*
 * Checks the music through the canvas's player, telling tracks apart by their MIDI sequence length
 * in ticks: 3840 on the title and 7680 in play. Music off is chosen at menu entry 3 and saved on
 * Exit as int 0 in record 7 of scoreStore. The next start reads it back and plays nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.Sequence;

import org.junit.Test;

/** The title plays its track; music off is saved and kept; music on in play. */
public class MusicTest {

    @Test
    public void musicOffIsSavedAndKeptAndMusicOnInPlayStartsTheGameTrack() throws Exception {
        Host.title();
        waitForTrack(3840);

        // Music off from the menu stops the track; Exit saves the setting.
        Host.tap(Host.key(Canvas.RIGHT), "menuIndex");
        assertEquals(3, Host.get("menuIndex"));
        Host.tap(Host.key(Canvas.FIRE), "musicOn");
        assertFalse(Host.is("musicOn"));
        long end = System.currentTimeMillis() + 5000;
        // The player can outlast the flag change, so a null player is polled for up to five
        // seconds.
        while (Host.music() != null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertNull(Host.music());
        Host.tap(Host.key(Canvas.LEFT), "menuIndex");
        Host.tap(Host.key(Canvas.LEFT), "menuIndex");
        Host.tap(Host.key(Canvas.FIRE), "state");
        assertEquals(900, Host.get("state"));
        Host.waitForEnd();
        byte[] settings = ((RecordStore) Host.value("scoreStore")).getRecord(7);
        assertEquals(0, new DataInputStream(new ByteArrayInputStream(settings)).readInt());

        // The next start reads the setting back and plays nothing.
        Host.newGame();
        assertFalse(Host.is("musicOn"));
        assertNull(Host.music());

        // Music on from the pause menu starts the in-game track.
        Host.tap(-22, "state");
        Host.set("menuIndex", Integer.valueOf(3));
        Host.tap(Host.key(Canvas.FIRE), "musicOn");
        waitForTrack(7680);
    }

    /** Waits until the canvas's player has started the track of the given length in ticks. */
    private static void waitForTrack(long ticks) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Both a non-null player and the STARTED state are required, because the player exists
        // before it starts.
        while (Host.music() == null || Host.music().getState() != Player.STARTED) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no track started");
            }
            Thread.sleep(10);
        }
        // sequence is a private field of the emulator's player class, holding the loaded MIDI
        // sequence.
        Field f = Host.music().getClass().getDeclaredField("sequence");
        f.setAccessible(true);
        assertEquals(ticks, ((Sequence) f.get(Host.music())).getTickLength());
    }
}
