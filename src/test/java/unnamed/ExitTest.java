package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Exit on the title saves scores and settings and ends the MIDlet. */
public class ExitTest {

    /**
     * Changes a high score in memory and picks Exit, then starts again to see the value read back
     * from the record store. The menu wraps, so one LEFT from entry 0 reaches Exit at entry 7.
     */
    @Test
    public void exitSavesScoresAndEndsMidlet() throws Exception {
        Host.title();
        int[] scores = (int[]) Host.value("highScores");
        scores[5] = 777;
        Host.tap(Host.key(Canvas.LEFT), "menuIndex");
        assertEquals(7, Host.get("menuIndex"));
        Host.press(Host.key(Canvas.FIRE));
        Host.waitFor("state", 900);
        Host.release(Host.key(Canvas.FIRE));
        Host.waitForEnd();

        Host.title();
        assertEquals(777, ((int[]) Host.value("highScores"))[5]);
    }
}
