package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 6: each bonus that a block releases has its effect when the player takes it. */
public class BonusTest {

    @Test
    public void eachBonusHasItsEffect() throws Exception {
        Host.newGame();
        String[] strings = (String[]) Host.value("strings");

        take(8);
        assertTrue(Host.is("hasShield"));
        assertEquals(strings[18], Host.value("popupText"));
        take(12);
        assertEquals(1, Host.get("bombs"));
        assertEquals(strings[15], Host.value("popupText"));
        int score = Host.get("score");
        take(14);
        assertEquals(1, Host.get("coins"));
        assertEquals(score + 260, Host.get("score"));
        take(18);
        assertTrue(Host.is("hasBoots"));
        take(22);
        assertTrue(Host.is("hasGun"));
        assertEquals(strings[13], Host.value("popupText"));

        // The carried item is held over the player's head; FIRE throws it.
        take(24);
        assertTrue(Host.is("carryingItem"));
        int item = Host.get("itemIndex");
        assertEquals(270, Host.object(item)[7]);
        Host.tap(Host.key(Canvas.FIRE), "actionLock");
        assertEquals(275, Host.object(item)[7]);

        int hitPoints = Host.get("hitPoints");
        take(26);
        assertEquals(hitPoints + 1, Host.get("hitPoints"));
        assertTrue(Host.is("timeFrozen"));
        assertTrue(Host.get("hurtTimer") > 300);

        int lives = Host.get("lives");
        take(28);
        assertEquals(lives + 1, Host.get("lives"));
        assertEquals(strings[19], Host.value("popupText"));

        // The hundredth coin gives a life and starts the count again.
        Host.set("coins", Integer.valueOf(99));
        take(16);
        assertEquals(0, Host.get("coins"));
        assertEquals(lives + 2, Host.get("lives"));
    }

    /** Breaks the block in the walking row at the column and walks onto what it released. */
    private static void take(int col) throws Exception {
        Host.place(col - 1, 17);
        Host.paints(2);
        Host.swing();
        assertEquals(0, Host.tile(col, 17));
        Host.place(col, 17);
        Host.paints(3);
    }
}
