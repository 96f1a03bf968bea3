/*
 * Walks right from column 44 into the lock and expects dialog state 500, codeValue 1 and the lock
 * cell in column 46 cleared. The right softkey then returns to play, state 20.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The lock tile opens a dialog with its message, which scrolls and closes. */
public class LockTest {

    @Test
    public void lockTileOpensScrollingDialogThatClosesWithRightSoftkey() throws Exception {
        Host.newGame();
        Host.place(44, 17);
        Host.paints(2);
        Host.tap(Host.key(Canvas.RIGHT), "state");
        assertEquals(500, Host.get("state"));
        assertEquals(1, Host.get("codeValue"));
        assertEquals(0, Host.tile(46, 17));

        Host.scrollDialog();
        Host.tap(-22, "state");
        assertEquals(20, Host.get("state"));
    }
}
