/*
 * Checks each bonus pickup in one run of level 1. Host.take breaks the block beside each listed
 * column and walks onto what it releases; then the flags, counters, score and popup text are
 * compared with entries of the game's strings table. Each step builds on the state the last one
 * left, so the order matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Each bonus that a block releases has its effect when the player takes it. */
public class BonusTest {

    @Test
    public void eachBonusHasItsEffect() throws Exception {
        Host.newGame();
        String[] strings = (String[]) Host.value("strings");

        Host.take(8);
        assertTrue(Host.is("hasShield"));
        assertEquals(strings[18], Host.value("popupText"));
        Host.take(12);
        assertEquals(1, Host.get("bombs"));
        assertEquals(strings[15], Host.value("popupText"));
        int score = Host.get("score");
        Host.take(14);
        assertEquals(1, Host.get("coins"));
        assertEquals(score + 260, Host.get("score"));
        Host.take(18);
        assertTrue(Host.is("hasBoots"));
        Host.take(22);
        assertTrue(Host.is("hasGun"));
        assertEquals(strings[13], Host.value("popupText"));

        // The carried item is held over the player's head; FIRE throws it.
        Host.take(24);
        assertTrue(Host.is("carryingItem"));
        int item = Host.get("itemIndex");
        // Slot 7 of an object holds its behaviour group; FIRE moves the carried item from group
        // 270 to group 275.
        assertEquals(270, Host.object(item)[7]);
        Host.tap(Host.key(Canvas.FIRE), "actionLock");
        assertEquals(275, Host.object(item)[7]);

        int hitPoints = Host.get("hitPoints");
        Host.take(26);
        assertEquals(hitPoints + 1, Host.get("hitPoints"));
        assertTrue(Host.is("invulnerable"));
        assertTrue(Host.get("hurtTimer") > 300);

        int lives = Host.get("lives");
        Host.take(28);
        assertEquals(lives + 1, Host.get("lives"));
        assertEquals(strings[19], Host.value("popupText"));

        // The hundredth coin gives a life and starts the count again.
        Host.set("coins", Integer.valueOf(99));
        Host.take(16);
        assertEquals(0, Host.get("coins"));
        assertEquals(lives + 2, Host.get("lives"));
    }
}
