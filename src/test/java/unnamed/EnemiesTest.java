/*
 * Checks level 1's moving objects and the damage rules, finding each object by its behaviour group
 * (slot 7) through Host.slot. The first test records each mover's position (slots 2 and 3), lets
 * 40 frames run and expects all of them to have moved; it then uses the fire object to take
 * hearts. The second test kills walkers with hammer swings and, while invulnerable, with the
 * carried item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The enemies and hazards move and hurt; swings and the carried item kill them. */
public class EnemiesTest {

    /**
     * Player Y with the feet on the bottom of row 17, at 16000 units per cell: 17*16000 + 15000 =
     * 287000.
     */
    private static final int FLOOR = 17 * 16000 + 15000;

    @Test
    public void enemiesMoveHurtAndTheLastHeartCostsALife() throws Exception {
        Host.newGame();
        int[] movers = {200, 220, 230, 250, 310, 370, 380, 390, 400};
        int[][] before = new int[movers.length][];
        for (int i = 0; i < movers.length; i++) {
            before[i] = Host.object(Host.slot(movers[i])).clone();
        }
        // Group 321 changes its sprite (slot 1) over time instead of moving, so it is polled on
        // its own for up to five seconds.
        int timedPlant = Host.object(Host.slot(321))[1];
        Host.paints(40);
        for (int i = 0; i < movers.length; i++) {
            int[] now = Host.object(Host.slot(movers[i]));
            assertTrue("group " + movers[i], now[2] != before[i][2] || now[3] != before[i][3]);
        }
        long end = System.currentTimeMillis() + 5000;
        while (Host.object(Host.slot(321))[1] == timedPlant && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(Host.object(Host.slot(321))[1] != timedPlant);

        // The fire's touch costs a heart and makes the player blink.
        touchFire();
        Host.waitFor("hitPoints", 2);
        assertTrue(Host.get("hurtTimer") > 90);
        Host.paints(3);
        // Blinking shows as slot 0 of the player object changing from one paint to the next.
        int shown = Host.object(Host.get("playerIndex"))[0];
        Host.paints(1);
        assertTrue(Host.object(Host.get("playerIndex"))[0] != shown);

        // The last heart kills: the player falls out of the view, loses a life and comes back.
        Host.set("hitPoints", Integer.valueOf(1));
        Host.set("hurtTimer", Integer.valueOf(0));
        touchFire();
        // After death the player respawns with three hit points and a running hurt timer, back in
        // play state 20.
        Host.waitFor("dead", true);
        Host.waitFor("lives", 2);
        Host.waitFor("dead", false);
        assertEquals(3, Host.get("hitPoints"));
        assertTrue(Host.get("hurtTimer") > 0);
        assertEquals(20, Host.get("state"));
    }

    @Test
    public void swingsAndTheCarriedItemKillEnemies() throws Exception {
        Host.newGame();

        // A walker survives three swings and dies on the fourth.
        int walker = Host.slot(310);
        for (int hit = 0; hit < 4; hit++) {
            assertEquals("after " + hit + " swings", 310, Host.object(walker)[7]);
            // Before each swing, slot 9 of the walker is polled until it is 30 or below; the
            // four-swing count relies on this wait.
            while (Host.object(walker)[9] > 30) {
                Thread.sleep(5);
            }
            Host.set("playerX", Integer.valueOf(Host.object(walker)[2] - 5000));
            Host.set("playerY", Integer.valueOf(Host.object(walker)[3]));
            Host.swing();
        }
        assertEquals(240, Host.object(walker)[7]);

        // Invulnerable and holding the item, the player kills the other walker by touching it.
        Host.take(26);
        Host.take(24);
        int other = Host.slot(250);
        long end = System.currentTimeMillis() + 5000;
        while (Host.object(other)[7] == 250 && System.currentTimeMillis() < end) {
            // The player is put back 14000 units to the right of the walker every frame, because
            // the walker keeps moving.
            Host.set("playerX", Integer.valueOf(Host.object(other)[2] + 14000));
            Host.set("playerY", Integer.valueOf(Host.object(other)[3]));
            Host.paints(1);
        }
        assertEquals(240, Host.object(other)[7]);
        assertFalse(Host.is("dead"));
    }

    private static void touchFire() throws Exception {
        int[] fire = Host.object(Host.slot(220));
        Host.set("playerX", Integer.valueOf(fire[2] + 8000));
        Host.set("playerY", Integer.valueOf(FLOOR));
    }
}
