/*
 * Plays through level ends by taking the boots, walking into the exit and pressing '0' on the
 * tally, state 31. finish sets up each exit; next taps until a watched field changes, then waits
 * for a level to load if the state has become 11. Level 1 with one coin of four goes straight to
 * level 2; level 2 with its only coin taken leads to the bonus level 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The exit with boots, the tally, the bonus level, the next level and the game's end. */
public class LevelEndTest {

    @Test
    public void exitWithBootsTalliesAndLeadsOnToTheEnd() throws Exception {
        Host.newGame();

        // Without the boots the exit does nothing.
        Host.place(122, 17);
        Host.paints(3);
        assertEquals(20, Host.get("state"));

        // Level 1 with one coin of four: the coin is tallied and the bonus level is skipped.
        Host.take(14);
        Host.take(18);
        int score = Host.get("score");
        finish(18, 122);
        Host.waitFor("pickupsCollected", 0);
        // The one coin adds 75 points in the tally.
        assertEquals(score + 75, Host.get("score"));
        next("levelIndex");
        assertEquals(2, Host.get("levelIndex"));
        assertEquals(30, Host.get("mapWidth"));

        // Level 2 with its only coin taken: the bonus level follows.
        Host.take(9);
        finish(15, 25);
        Host.waitFor("pickupsCollected", 0);
        next("nextState");
        // The first tap watches nextState, which becomes 32 before the bonus level loads.
        assertEquals(32, Host.get("nextState"));
        next("levelIndex");
        assertEquals(3, Host.get("levelIndex"));

        // A bonus level always leads to the next level.
        finish(15, 25);
        next("levelIndex");
        assertEquals(4, Host.get("levelIndex"));

        // The last level (levels 5 to 20 skipped here) ends the game.
        Host.set("levelIndex", Integer.valueOf(20));
        finish(15, 25);
        next("state");
        assertEquals(750, Host.get("state"));
    }

    /** Takes the boots from their block and walks into the exit; waits for the tally. */
    private static void finish(int bootsCol, int exitCol) throws Exception {
        Host.waitFor("state", 20);
        Host.waitFor("loadingScreen", false);
        if (!Host.is("hasBoots")) {
            Host.take(bootsCol);
        }
        Host.place(exitCol - 1, 17);
        Host.paints(2);
        // RIGHT is held until state leaves 20, that is, until the player has entered the exit.
        Host.tap(Host.key(Canvas.RIGHT), "state");
        Host.waitFor("state", 31);
    }

    /** Presses a key on the tally until the watched field changes; waits for a level to load. */
    private static void next(String watched) throws Exception {
        Host.tap(Canvas.KEY_NUM0, watched);
        if (Host.get("state") == 11) {
            Host.waitFor("state", 20);
            Host.waitFor("loadingScreen", false);
        }
    }
}
