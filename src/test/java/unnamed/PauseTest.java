/*
 * Takes a coin for 260 points, pauses with the right softkey and resumes with Continue, then
 * pauses again and exits. In the next run, Continue at menu entry 1 must restore the saved score,
 * coins and lives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Pause, Continue resumes, Exit saves the game, Continue in the next run restores it. */
public class PauseTest {

    @Test
    public void pauseResumesAndExitSavesTheGameForTheNextRun() throws Exception {
        Host.newGame();
        Host.take(14);
        assertEquals(260, Host.get("score"));

        Host.tap(-22, "state");
        // In play, the pause menu is state 100 with inGame set and Continue preselected at entry
        // 1.
        assertEquals(100, Host.get("nextState"));
        assertTrue(Host.is("inGame"));
        assertEquals(1, Host.get("menuIndex"));
        Host.tap(Host.key(Canvas.FIRE), "state");
        assertEquals(20, Host.get("state"));

        Host.tap(-22, "state");
        // Two LEFTs from entry 1 wrap round to Exit at entry 7.
        Host.tap(Host.key(Canvas.LEFT), "menuIndex");
        Host.tap(Host.key(Canvas.LEFT), "menuIndex");
        assertEquals(7, Host.get("menuIndex"));
        Host.tap(Host.key(Canvas.FIRE), "state");
        assertEquals(900, Host.get("state"));
        Host.waitForEnd();

        Host.title();
        Host.tap(Host.key(Canvas.RIGHT), "menuIndex");
        assertEquals(1, Host.get("menuIndex"));
        Host.tap(Host.key(Canvas.FIRE), "state");
        Host.waitFor("state", 20);
        Host.waitFor("loadingScreen", false);
        assertEquals(0, Host.get("levelIndex"));
        assertEquals(260, Host.get("score"));
        assertEquals(1, Host.get("coins"));
        assertEquals(3, Host.get("lives"));
    }
}
