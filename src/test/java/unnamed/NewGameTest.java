/*
 * Starts a game from the title and checks the closing transition: state 11, transitionMode 1 and
 * the loading screen. It then checks level 1 as built: a map 127 cells wide, an object in each of
 * sixteen behaviour groups, the player at column 4 on row 17, four pickups, and fresh score, hit
 * points, lives, coins and bombs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** New game closes the screen, shows the loading bar and builds level 1 with its objects. */
public class NewGameTest {

    @Test
    public void newGameBuildsLevelOneWithAllObjectsAndHud() throws Exception {
        Host.title();
        Host.tap(Host.key(Canvas.FIRE), "state");
        assertEquals(11, Host.get("state"));
        assertEquals(1, Host.get("transitionMode"));
        assertTrue(Host.is("loadingScreen"));
        Host.waitFor("state", 20);
        Host.waitFor("loadingScreen", false);
        Host.waitFor("nextState", 20);

        assertEquals(127, Host.get("mapWidth"));
        int[] groups = {200, 220, 230, 231, 232, 240, 250, 310, 320, 321, 350, 360, 370, 380, 390, 400};
        for (int i = 0; i < groups.length; i++) {
            assertTrue("group " + groups[i], Host.slot(groups[i]) != -1);
        }
        // 4*16000 puts the player on the left edge of column 4, not at its centre.
        assertEquals(4 * 16000, Host.get("playerX"));
        assertEquals(17 * 16000 + 15000, Host.get("playerY"));
        assertEquals(4, Host.get("pickupTotal"));
        assertEquals(0, Host.get("score"));
        assertEquals(3, Host.get("hitPoints"));
        assertEquals(3, Host.get("lives"));
        assertEquals(0, Host.get("coins"));
        assertEquals(0, Host.get("bombs"));
    }
}
