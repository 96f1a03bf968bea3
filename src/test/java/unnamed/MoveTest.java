/*
 * Moves the player with held keys and measures playerX, playerY and moveSpeed frame by frame.
 * Positions are in units of 16000 per cell, so the block in column 8 keeps playerX below 8*16000 =
 * 128000.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Walking with ramping speed, jumps, falling, solid tiles and the camera. */
public class MoveTest {

    private static final int FLOOR = 17 * 16000 + 15000;

    @Test
    public void walkJumpFallAndSolidTiles() throws Exception {
        Host.newGame();
        int right = Host.key(Canvas.RIGHT);

        // Walking ramps the speed; the block in column 8 stops the player; the camera follows.
        Host.press(right);
        Host.paints(4);
        int early = Host.get("moveSpeed");
        // After four frames the speed has begun to rise but is still under its cap of 4000; 36
        // more frames reach the cap.
        assertTrue(early > 0 && early < 4000);
        Host.paints(36);
        assertEquals(4000, Host.get("moveSpeed"));
        Host.release(right);
        Host.paints(2);
        assertTrue(Host.get("playerX") > 100000);
        assertTrue(Host.get("playerX") < 8 * 16000);
        assertTrue(Host.get("cameraX") > 0);

        // A tapped UP jumps, a held UP jumps higher; both land on the floor again.
        int tapped = jumpHeight(1);
        int held = jumpHeight(10);
        assertTrue(tapped > 0);
        // Holding UP for ten frames must lift the feet at least one cell (16000) higher than a
        // one-frame tap.
        assertTrue(held > tapped + 16000);

        // '3' jumps to the right.
        Host.place(3, 17);
        Host.paints(2);
        int x = Host.get("playerX");
        assertEquals(FLOOR, Host.get("playerY"));
        Host.hold(Canvas.KEY_NUM3, 3);
        assertTrue(Host.get("playerY") < FLOOR);
        assertTrue(Host.get("playerX") > x);

        // Placed in the air, the player falls until the floor stops it.
        Host.place(5, 10);
        Host.waitFor("playerY", FLOOR);
        Host.paints(10);
        assertEquals(FLOOR, Host.get("playerY"));
    }

    /** Jumps with UP held for the given number of frames; returns how high the feet rose. */
    private static int jumpHeight(int frames) throws Exception {
        Host.place(4, 17);
        // Five paints let the player settle on the floor before the jump starts.
        Host.paints(5);
        int up = Host.key(Canvas.UP);
        int top = FLOOR;
        Host.press(up);
        for (int i = 0; i < frames; i++) {
            Host.paints(1);
            top = Math.min(top, Host.get("playerY"));
        }
        Host.release(up);
        // The loop ends only when the feet are back on FLOOR and jumping is 0, so the smallest Y
        // seen is the peak of the jump.
        while (Host.get("playerY") != FLOOR || Host.get("jumping") != 0) {
            top = Math.min(top, Host.get("playerY"));
            Thread.sleep(2);
        }
        return FLOOR - top;
    }
}
