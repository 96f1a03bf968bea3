/*
 * Runs the game under MicroEmulator's headless launcher and reaches into GameCanvas by reflection.
 * Every read and write goes through field(), which loads the class from the loader of the MIDlet
 * started last, so values come from the live run. Timing comes from paints(), which counts changes
 * of blinkTimer, and from polling helpers that fail with an AssertionError after five or ten
 * seconds. Keys go through the emulator's DisplayAccess; tap holds a key until a chosen field
 * changes, so the frame-based loop is sure to see it.
 */
package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode as the host does, reads the game's state and
 * sends keys as a player would. Each start loads the MIDlet classes anew, as a new run of the
 * phone does; the record stores live in files under a temporary home folder, so they are kept
 * from one start to the next within a test class.
 */
final class Host {

    /** The class loader of the MIDlet started last. */
    private static ClassLoader loader;

    static {
        // Runs once, before any MIDlet starts, so the emulator opens no window and keeps its file
        // record stores under the new home folder.
        try {
            System.setProperty("java.awt.headless", "true");
            File home = Files.createTempDirectory("game").toFile();
            System.setProperty("user.home", home.getPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void start() throws Exception {
        if (loader != null) {
            // A game left running by an earlier test of the class stops its loop.
            set("gameThread", null);
        }
        // The MIDlet current before launch is kept so the loop below can tell when the new one has
        // replaced it.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--device", "handset/device.xml", "--rms", "file", "unnamed.PowerBaby"});
        long end = System.currentTimeMillis() + 10000;
        // The start counts as done only when a different MIDlet is current and its display shows a
        // Canvas.
        while ((MIDletBridge.getCurrentMIDlet() == before) || !(display().getCurrent() instanceof Canvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(10);
        }
        // Kept so that later reflection reads the static fields of this run's GameCanvas class,
        // not those of an earlier run.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** Waits until the game loop has stopped and the host has ended the MIDlet. */
    static void waitForEnd() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The end needs both conditions: gameThread cleared, and a current MIDlet from a different
        // class loader.
        while ((value("gameThread") != null) || (MIDletBridge.getCurrentMIDlet().getClass().getClassLoader() == loader)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not end");
            }
            Thread.sleep(10);
        }
    }

    /** Starts the MIDlet and waits for the title menu. */
    static void title() throws Exception {
        start();
        waitFor("nextState", 10);
        waitFor("state", 10);
        paints(2);
    }

    /** Starts a new game from the title menu and waits until level 1 is built. */
    static void newGame() throws Exception {
        title();
        tap(key(Canvas.FIRE), "state");
        waitFor("state", 20);
        // State 20 alone is not enough; loadingScreen must also clear before the level is used.
        waitFor("loadingScreen", false);
        paints(2);
    }

    /** Puts the player's feet on the bottom of a map cell, centred in it. */
    static void place(int col, int row) throws Exception {
        set("playerX", Integer.valueOf(col * 16000 + 8000));
        set("playerY", Integer.valueOf(row * 16000 + 15000));
    }

    /** Swings the hammer with FIRE and waits until the swing is over. */
    static void swing() throws Exception {
        int fire = key(Canvas.FIRE);
        // FIRE acts again only after a frame on the ground with no key held.
        waitFor("actionLock", 0);
        press(fire);
        // FIRE is released only after swinging becomes 1, so at least one frame has seen the
        // press.
        waitFor("swinging", 1);
        release(fire);
        waitFor("swinging", 0);
        paints(1);
    }

    /** Breaks the block beside the walking row at the column and walks onto what it released. */
    static void take(int col) throws Exception {
        // Standing one column to the left on row 17 puts the block in reach of a side swing; for
        // col 14 that is x = 13*16000 + 8000 = 216000.
        place(col - 1, 17);
        paints(2);
        swing();
        place(col, 17);
        paints(3);
    }

    /** Scrolls the open dialog's text down and back up with DOWN and UP. */
    static void scrollDialog() throws Exception {
        waitFor("dialogShown", true);
        hold(key(Canvas.DOWN), 6);
        // dialogScroll goes below 0 as the text moves up.
        if (get("dialogScroll") >= 0) {
            throw new AssertionError("DOWN did not scroll the text");
        }
        hold(key(Canvas.UP), 12);
        waitFor("dialogScroll", 0);
    }

    /** The logic value of a map cell, as tileAt reads it. */
    static int tile(int col, int row) throws Exception {
        // The & 127 keeps only the low seven bits of the stored byte, which also turns a negative
        // byte into 0..127.
        return ((byte[]) value("tileData"))[row * get("mapWidth") + col] & 127;
    }

    /** The first slot in use whose behaviour group is the given one, or -1. */
    static int slot(int group) throws Exception {
        for (int i = 0; i < Host.get("maxObjects"); i++) {
            // Slot 0 holding -1 marks a free object slot.
            if ((object(i)[0] != -1) && (object(i)[7] == group)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the given number of paints; each frame of the game loop ends with one. */
    static void paints(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each paint changes blinkTimer, so a change marks one finished frame; ten seconds
            // without one fails.
            int before = get("blinkTimer");
            long end = System.currentTimeMillis() + 10000;
            while (get("blinkTimer") == before) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no paint");
                }
                Thread.sleep(2);
            }
        }
    }

    static Class<?> game() throws Exception {
        return loader.loadClass("unnamed.GameCanvas");
    }

    static Field field(String name) throws Exception {
        Field f = game().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object value(String name) throws Exception {
        return field(name).get(null);
    }

    static int get(String name) throws Exception {
        return ((Integer) value(name)).intValue();
    }

    static boolean is(String name) throws Exception {
        return ((Boolean) value(name)).booleanValue();
    }

    static void set(String name, Object v) throws Exception {
        field(name).set(null, v);
    }

    static int[] object(int slot) throws Exception {
        // The live row is returned, so a test's writes to it reach the game directly.
        return ((int[][]) value("objects"))[slot];
    }

    /** The canvas's music player, or null when no track plays. */
    static Player music() throws Exception {
        Field f = game().getDeclaredField("musicPlayer");
        f.setAccessible(true);
        // Unlike the other fields, musicPlayer is read from the current canvas instance rather
        // than statically.
        return (Player) f.get(canvas());
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Canvas canvas() {
        return (Canvas) display().getCurrent();
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
    }

    static void release(int keyCode) {
        display().keyReleased(keyCode);
    }

    /** The key code of a game action, e.g. Canvas.LEFT, on this handset. */
    static int key(int gameAction) {
        return canvas().getKeyCode(gameAction);
    }

    /** Holds a key until the field changes from its value now, then releases it. */
    static void tap(int keyCode, String watched) throws Exception {
        Object before = value(watched);
        press(keyCode);
        long end = System.currentTimeMillis() + 5000;
        // equals is polled every 5 ms, so a field that changes and changes back between polls goes
        // unseen and the tap fails after five seconds.
        while (value(watched).equals(before)) {
            if (System.currentTimeMillis() > end) {
                release(keyCode);
                throw new AssertionError(watched + " stayed " + before + " under key " + keyCode);
            }
            Thread.sleep(5);
        }
        release(keyCode);
    }

    /** Presses and releases a key, holding it for the given number of frames. */
    static void hold(int keyCode, int frames) throws Exception {
        press(keyCode);
        paints(frames);
        release(keyCode);
        paints(1);
    }

    /** Polls a static field until it holds the value, for at most ten seconds. */
    static void waitFor(String name, Object v) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The caller's value is boxed, so an int matches only an Integer field and a boolean only
        // a Boolean field.
        while (!value(name).equals(v)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + value(name) + ", not " + v);
            }
            Thread.sleep(5);
        }
    }
}
