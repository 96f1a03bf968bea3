/*
 * Starts the MIDlet and follows it from the logo to the title: nextState reaches 1, then state and
 * nextState reach 10. Two paints later it checks that map0's width and the first sprite are
 * loaded, then reads menu labels at menuIndex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The logo, the title over map0 and its menu. */
public class TitleTest {

    @Test
    public void startShowsLogoThenTitleAndMenuSkipsContinueAndSound() throws Exception {
        Host.start();
        Host.waitFor("nextState", 1);
        Host.waitFor("state", 10);
        Host.waitFor("nextState", 10);
        Host.paints(2);
        assertEquals(127, Host.get("mapWidth"));
        assertEquals(240, ((Image[]) Host.value("sprites"))[0].getWidth());
        assertEquals("NEW GAME", label());

        // From index 0, RIGHT moves to 1 and LEFT returns to 0; a second LEFT wraps around to the
        // last label, EXIT.
        Host.tap(Host.key(Canvas.RIGHT), "menuIndex");
        assertEquals("MUSIC ON", label());
        Host.tap(Host.key(Canvas.LEFT), "menuIndex");
        assertEquals(0, Host.get("menuIndex"));
        Host.tap(Host.key(Canvas.LEFT), "menuIndex");
        assertEquals("EXIT", label());

        // FIRE picks the entry under the cursor: Help from index 4.
        Host.set("menuIndex", Integer.valueOf(4));
        Host.tap(Host.key(Canvas.FIRE), "state");
        assertEquals(600, Host.get("state"));
    }

    /**
     * Reads menuLabels at the current menuIndex, so it gives the entry under the cursor.
     */
    private static String label() throws Exception {
        return ((String[]) Host.value("menuLabels"))[Host.get("menuIndex")];
    }
}
