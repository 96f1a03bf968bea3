/*
 * Starts the game: startApp creates the canvas once, shows it and runs it on a new thread kept in
 * GameCanvas.gameThread. pauseApp and destroyApp clear that field.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the one GameCanvas, shows it and runs its loop on
 * GameCanvas.gameThread.
 */
public class PowerBaby extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        // The canvas is made once and kept across pause and resume, so its state survives while
        // each startApp starts a new thread.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
        }

        Display.getDisplay(this).setCurrent(this.canvas);
        GameCanvas.gameThread = new Thread(this.canvas);
        GameCanvas.gameThread.start();
    }

    protected void pauseApp() {
        GameCanvas.gameThread = null;
    }

    /**
     * Called by state 900 of the game loop, and by the host when it ends the MIDlet.
     */
    public void destroyApp(boolean unconditional) {
        GameCanvas.gameThread = null;
        notifyDestroyed();
    }
}
