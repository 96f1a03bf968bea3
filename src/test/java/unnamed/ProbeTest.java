package unnamed;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class ProbeTest {
    @Test
    public void play() throws Exception {
        Host.newGame();
        int right = Host.key(Canvas.RIGHT), up = Host.key(Canvas.UP), fire = Host.key(Canvas.FIRE);
        long end = System.currentTimeMillis() + 150000;
        int lastX = 0, stuck = 0, lastLog = 0;
        while (System.currentTimeMillis() < end) {
            int st = Host.get("state");
            if (st == 500) { Host.tap(-22, "state"); continue; }
            if (st == 30 || st == 31) { System.out.println("EXIT reached, state " + st + " coins " + Host.get("pickupsCollected") + " key " + Host.is("hasKey")); break; }
            if (st != 20) { Host.waitFrames(1); continue; }
            int x = Host.get("playerX");
            if (x / 16000 != lastLog) { lastLog = x / 16000; System.out.println("col " + lastLog + " row " + Host.get("playerY") / 16000 + " hp " + Host.get("hitPoints") + " lives " + Host.get("lives") + " boots " + Host.is("hasBoots")); }
            if (x / 16000 >= 119) { Host.release(right); Host.paints(30); System.out.println("landed at " + Host.get("playerX") / 16000 + "," + Host.get("playerY") / 16000); Host.tap(right, "state"); System.out.println("state " + Host.get("state") + " col " + Host.get("playerX") / 16000); Host.waitFor("state", 31); Host.paints(30); System.out.println("tally coins " + Host.get("pickupTotal")); Host.tap(48, "levelIndex"); Host.waitFor("state", 20); Host.waitFor("loadingScreen", false); System.out.println("next level index " + Host.get("levelIndex") + " map width " + Host.get("mapWidth")); break; }
            Host.press(right);
            Host.waitFrames(4);
            if (Host.get("playerX") <= x) {
                stuck++;
                Host.release(right);
                if (stuck % 3 == 1 && !Host.is("carryingItem")) { System.out.println("stuck x " + Host.get("playerX") + " y " + Host.get("playerY") + " ridden " + Host.get("riddenIndex") + " jumping " + Host.get("jumping") + " falling " + Host.get("falling") + " lock " + Host.get("actionLock") + " fallSpeed " + Host.get("fallSpeed") + " grounded " + Host.get("grounded")); Host.press(fire); for (int k = 0; k < 6; k++) { Host.paints(1); System.out.println("  sp " + Host.get("spawning") + " lock " + Host.get("actionLock") + " ga " + Host.get("gameAction") + " kc " + Host.get("keyCode") + " falling " + Host.get("falling") + " jumping " + Host.get("jumping") + " y " + Host.get("playerY")); } Host.release(fire); Host.waitFrames(12); }
                else if (Host.is("carryingItem")) { Host.hold(fire, 2); }
                else { Host.press(up); Host.waitFrames(8); Host.press(right); Host.waitFrames(12); Host.release(right); }
            } else { stuck = 0; }
        }
        System.out.println("final col " + Host.get("playerX") / 16000 + " state " + Host.get("state"));
    }
}
