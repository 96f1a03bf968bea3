package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Losing the last life ends the game; a high score is entered by name and saved. */
public class GameOverTest {

    /**
     * Loses the last life on the fire object with 600 points and waits for game over (state 760)
     * and its transition. It then enters the name "AB" on the name grid (state 800) and, after a
     * restart, finds it with the score in table slot 5.
     */
    @Test
    public void lastLifeGivesGameOverAndNameEntrySavesTheTable() throws Exception {
        Host.newGame();
        Host.set("lives", Integer.valueOf(1));
        Host.set("hitPoints", Integer.valueOf(1));
        Host.set("score", Integer.valueOf(600));
        int[] fire = Host.object(Host.slot(220));
        Host.set("playerX", Integer.valueOf(fire[2] + 8000));
        Host.set("playerY", Integer.valueOf(17 * 16000 + 15000));
        Host.waitFor("state", 760);
        assertEquals(0, Host.get("lives"));
        Host.waitFor("transitionProgress", 240);
        Host.tap(Canvas.KEY_NUM0, "state");
        assertEquals(800, Host.get("state"));

        // A, then B, then SPACE and DEL on the last row: the name is "AB".
        int fire5 = Host.key(Canvas.FIRE);
        Host.tap(fire5, "nameLength");
        Host.tap(Host.key(Canvas.RIGHT), "nameCursorX");
        Host.tap(fire5, "nameLength");
        // Three DOWNs reach the last row. From column 1, two RIGHTs give column 3 (SPACE) and
        // three more give column 6 (DEL).
        for (int i = 0; i < 3; i++) {
            Host.tap(Host.key(Canvas.DOWN), "nameCursorY");
        }
        Host.tap(Host.key(Canvas.RIGHT), "nameCursorX");
        Host.tap(Host.key(Canvas.RIGHT), "nameCursorX");
        Host.tap(fire5, "nameLength");
        assertEquals("AB ", Host.value("playerName"));
        for (int i = 0; i < 3; i++) {
            Host.tap(Host.key(Canvas.RIGHT), "nameCursorX");
        }
        Host.tap(fire5, "nameLength");
        assertEquals("AB", Host.value("playerName"));
        // The right softkey confirms the name and leads back to the title menu, state 10.
        Host.tap(-22, "state");
        Host.waitFor("state", 10);

        Host.title();
        assertEquals("AB", ((String[]) Host.value("highScoreNames"))[5]);
        assertEquals(600, ((int[]) Host.value("highScores"))[5]);
    }
}
