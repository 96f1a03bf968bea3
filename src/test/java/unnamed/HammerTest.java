/*
 * Swings the hammer at known cells of level 1 and reads the map bytes back through Host.tile. The
 * first test covers a side hit, a block that takes three hits, a hit below the feet, a miss and a
 * chain explosion. The second checks that an object placed in a freed slot leaves the objects in
 * later slots drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The hammer breaks blocks, counts hits, shakes the screen on a miss and sets off tile 7. */
public class HammerTest {

    @Test
    public void swingsBreakBlocksReleaseBonusesAndSetOffExplosions() throws Exception {
        Host.newGame();

        // Beside: the shield block (tile type 1) in column 8 gives sprite 12 and four debris stars.
        Host.place(7, 17);
        Host.paints(2);
        Host.swing();
        assertEquals(0, Host.tile(8, 17));
        int bonus = Host.slot(100);
        assertEquals(12, Host.object(bonus)[1]);
        // Object x is in units of 16 per cell, so the centre of column 8 is 8*16 + 8 = 136.
        assertEquals(8 * 16 + 8, Host.object(bonus)[2]);
        int debris = 0;
        for (int i = 0; i < Host.get("maxObjects"); i++) {
            if (Host.object(i)[7] == 110) {
                debris++;
            }
        }
        assertEquals(4, debris);

        // The counter 33 above the block in column 31 makes it take three hits.
        Host.place(30, 17);
        Host.paints(2);
        Host.swing();
        // The first hit counts the tile above down from 33 to 32, while the block itself stays
        // tile 5.
        assertEquals(32, Host.tile(31, 16));
        assertEquals(5, Host.tile(31, 17));
        Host.swing();
        assertEquals(5, Host.tile(31, 17));
        Host.swing();
        assertEquals(0, Host.tile(31, 17));

        // Below: the block under the feet in column 34 breaks.
        Host.place(34, 17);
        Host.paints(2);
        Host.swing();
        assertEquals(0, Host.tile(34, 18));

        // A swing that hits nothing shakes the screen.
        Host.place(44, 17);
        // FIRE is taken only when actionLock is back at 0, so the press waits for it.
        Host.waitFor("actionLock", 0);
        Host.press(Host.key(Canvas.FIRE));
        Host.waitFor("shakeTimer", 3);
        Host.release(Host.key(Canvas.FIRE));

        // Tile 7 under the feet explodes, and the blast runs along the row of tile 7.
        Host.waitFor("swinging", 0);
        Host.place(37, 17);
        Host.paints(2);
        Host.swing();
        assertTrue(Host.slot(210) != -1);
        long end = System.currentTimeMillis() + 10000;
        // The blast moves over several frames, so column 42 is polled for up to ten seconds;
        // column 43 is expected to stay intact.
        while (Host.tile(42, 18) != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        for (int x = 37; x <= 42; x++) {
            assertEquals(0, Host.tile(x, 18));
        }
        assertEquals(1, Host.tile(43, 18));
    }

    @Test
    public void objectsAboveASpawnInAFreedSlotStayDrawn() throws Exception {
        Host.newGame();

        // Two blocks broken in a row: the second bonus (sprite 20) lands above the first debris.
        Host.place(7, 17);
        Host.paints(2);
        Host.swing();
        Host.place(9, 17);
        Host.paints(2);
        Host.swing();
        int bonus = 0;
        while (Host.object(bonus)[7] != 100 || Host.object(bonus)[1] != 20) {
            bonus++;
        }

        // With the debris gone, the explosion under the feet takes two of its freed slots.
        long end = System.currentTimeMillis() + 10000;
        // Waiting until all debris (group 110) has gone frees their slots for the explosion to
        // reuse.
        while (Host.slot(110) != -1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Host.place(37, 17);
        Host.paints(2);
        Host.swing();
        // Slot 0 still at 1 shows the bonus is drawn, and its slot must stay within objectCount.
        assertEquals(1, Host.object(bonus)[0]);
        assertTrue("slot " + bonus + " past " + Host.get("objectCount"), bonus <= Host.get("objectCount"));
    }
}
