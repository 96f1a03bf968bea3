/*
 * Checks four separate rules, each from a new game. Game fields are read and set by name through
 * Host, and for the random block the private resolveSpriteType is called by reflection on the
 * canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Rules that play rests on: the random block's bonus, New game from the pause menu, the vertical
 * spear's turn and SPACE in the name entry. The walker's swing count is in EnemiesTest.
 */
public class RulesTest {

    @Test
    public void randomBlockReleasesAVisibleBonusOfAnotherType() throws Exception {
        Host.newGame();
        Method resolve = Host.game().getDeclaredMethod("resolveSpriteType", int.class);
        resolve.setAccessible(true);
        // The array must stay in ascending order, because Arrays.binarySearch gives no reliable
        // answer on an unsorted array. The type passed in, 7, is absent from it, so a draw that
        // returns the same type fails.
        int[] bonuses = {12, 13, 15, 16, 17, 18, 20, 37};
        // Twelve draws, each of which may give any other type. (More than 15 reflective calls
        // would make the JDK define an accessor class in the MIDlet's class loader, which fails.)
        for (int i = 0; i < 12; i++) {
            int sprite = ((Integer) resolve.invoke(Host.canvas(), Integer.valueOf(7))).intValue();
            assertTrue("sprite " + sprite, Arrays.binarySearch(bonuses, sprite) >= 0);
        }
    }

    @Test
    public void newGameFromThePauseMenuEndsThePausedGame() throws Exception {
        Host.newGame();
        Host.tap(-22, "state");
        // The first tap changes state and opens the pause menu, after which LEFT brings the cursor
        // to index 0.
        Host.tap(Host.key(Canvas.LEFT), "menuIndex");
        assertEquals(0, Host.get("menuIndex"));
        Host.tap(Host.key(Canvas.FIRE), "state");
        // FIRE begins the change; the test waits until state reaches 20 before checking that
        // inGame has been cleared.
        Host.waitFor("state", 20);
        assertFalse(Host.is("inGame"));
    }

    @Test
    public void verticalSpearTurnsOnItsMarkerCell() throws Exception {
        Host.newGame();
        int spear = Host.slot(390);
        // The spear starts at 61 * 16000 = 976000 in index 2.
        assertEquals(61 * 16000, Host.object(spear)[2]);
        int top = Host.object(spear)[3];
        // Polls every 2 ms until index 9 becomes nonzero, keeping the smallest index 3 value seen.
        // The final read is included as well, since the lowest value may come right at the turn.
        while (Host.object(spear)[9] == 0) {
            top = Math.min(top, Host.object(spear)[3]);
            Thread.sleep(2);
        }
        // The smallest value reached must be 10 * 16000 = 160000.
        assertEquals(10 * 16000, Math.min(top, Host.object(spear)[3]));
    }

    @Test
    public void thirdColumnOfTheLastNameRowTypesASpace() throws Exception {
        Host.newGame();
        Host.set("state", Integer.valueOf(800));
        Host.set("nextState", Integer.valueOf(800));
        // The grid offset and the 12-wide cells are fixed so the cursor's value can be checked:
        // two RIGHT taps from 0 give 2 * 12 = 24, the third column.
        Host.set("nameGridX", Integer.valueOf(73));
        Host.set("nameCellW", Integer.valueOf(12));
        for (int i = 0; i < 3; i++) {
            // Three DOWN taps reach the last row.
            Host.tap(Host.key(Canvas.DOWN), "nameCursorY");
        }
        Host.tap(Host.key(Canvas.RIGHT), "nameCursorX");
        Host.tap(Host.key(Canvas.RIGHT), "nameCursorX");
        assertEquals(24, Host.get("nameCursorX"));
        Host.tap(Host.key(Canvas.FIRE), "nameLength");
        assertEquals(" ", Host.value("playerName"));
    }
}
