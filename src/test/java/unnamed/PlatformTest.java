/*
 * Plays one new game through three scenes in turn: riding the moving platform, pushing and then
 * riding the block, and opening the chest. In each scene the test sets the player's position
 * directly, waits until riddenIndex names the object, then lets the game run for a number of
 * paints before reading fields and object arrays through Host.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The platform carries the player, the block is pushed and ridden, the chest opens. */
public class PlatformTest {

    @Test
    public void platformCarriesBlockMovesAndChestOpens() throws Exception {
        Host.newGame();

        // Dropped onto the moving platform, the player rides it.
        int platform = Host.slot(200);
        // The player starts 16000 to the right of the platform and 6000 above it, so it must land
        // on the platform rather than be placed on it.
        Host.set("playerX", Integer.valueOf(Host.object(platform)[2] + 16000));
        Host.set("playerY", Integer.valueOf(Host.object(platform)[3] - 6000));
        Host.waitFor("riddenIndex", platform);
        // The offset is taken once riding starts. After ten paints playerX has changed but the
        // offset is the same, which shows the platform carried the player rather than the player
        // walking.
        int offset = Host.get("playerX") - Host.object(platform)[2];
        int x = Host.get("playerX");
        Host.paints(10);
        assertTrue(Host.get("playerX") != x);
        assertEquals(offset, Host.get("playerX") - Host.object(platform)[2]);
        // While riding, playerY stays exactly 1000 less than the platform's index 3 value.
        assertEquals(Host.object(platform)[3] - 1000, Host.get("playerY"));

        // A swing from its left side pushes the block 16 pixels right; then it can be ridden.
        int block = Host.slot(350);
        assertEquals(832, Host.object(block)[2]);
        Host.place(51, 17);
        Host.paints(2);
        Host.swing();
        // Six paints let the push finish before index 2 is read: 832 + 16 = 848.
        Host.paints(6);
        assertEquals(848, Host.object(block)[2]);
        // 864000 is (848 + 16) * 1000, the same form the chest scene uses to place the player on
        // an object.
        Host.set("playerX", Integer.valueOf(864000));
        Host.set("playerY", Integer.valueOf(250000));
        Host.waitFor("riddenIndex", block);
        Host.paints(5);
        // After five paints on the block, playerY settles at 255000, which is 5000 below where the
        // player was placed.
        assertEquals(255000, Host.get("playerY"));

        // With the shield and a bomb, a swing on the chest opens it: it held the key.
        Host.take(8);
        Host.take(12);
        int chest = Host.slot(360);
        Host.set("playerX", Integer.valueOf((Host.object(chest)[2] + 16) * 1000));
        Host.set("playerY", Integer.valueOf(250000));
        Host.waitFor("riddenIndex", chest);
        // The swing comes only after riddenIndex names the chest.
        Host.swing();
        assertTrue(Host.is("hasKey"));
        // Opening the chest uses up the one bomb taken, leaving 0.
        assertEquals(0, Host.get("bombs"));
        assertEquals(240, Host.object(chest)[7]);
    }
}
