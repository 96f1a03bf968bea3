package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Help scrolls, and Help, High scores and About each open and close. */
public class DialogsTest {

    /**
     * Opens the title menu's dialogs by setting menuIndex directly and then pressing FIRE, the '5'
     * key or the left softkey. State 10 is the menu; 700 and 710 are the opened dialogs.
     */
    @Test
    public void helpScrollsAndEachDialogOpensAndCloses() throws Exception {
        Host.title();
        Host.set("menuIndex", Integer.valueOf(4));
        Host.tap(Host.key(Canvas.FIRE), "state");
        Host.scrollDialog();
        Host.tap(-22, "state");
        assertEquals(10, Host.get("state"));

        // High scores, picked with '5', closes with DOWN.
        Host.set("menuIndex", Integer.valueOf(5));
        Host.tap(Canvas.KEY_NUM5, "state");
        assertEquals(700, Host.get("state"));
        // The closing key is sent only once dialogShown is true, after the dialog has finished
        // opening.
        Host.waitFor("dialogShown", true);
        Host.tap(Host.key(Canvas.DOWN), "state");
        assertEquals(10, Host.get("state"));

        // About, picked with the left softkey, closes with the right one.
        Host.set("menuIndex", Integer.valueOf(6));
        Host.tap(-21, "state");
        assertEquals(710, Host.get("state"));
        Host.waitFor("dialogShown", true);
        Host.tap(-22, "state");
        assertEquals(10, Host.get("state"));
    }
}
