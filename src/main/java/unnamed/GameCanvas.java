/*
 * Runs a tile-based platform game on a full-screen MIDP canvas, from the logo and title menu
 * through the levels, level tallies, game over and high-score name entry. A thread executing run
 * advances a state machine about 20 times a second. Each frame moves the player, the camera and a
 * fixed pool of object slots, then calls repaint and serviceRepaints. paint draws a scrolled tile
 * back buffer with sprites, text and screen wipes, and it also reads and consumes input for
 * dialogs and end screens. All state sits in static fields shared by every method: state drives
 * run and nextState drives paint. High scores with the sound flags, and one saved game, persist in
 * two record stores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * The same object is both the display target and the body of the game thread, so run and paint
 * share every field below without any hand-over.
 */
final class GameCanvas extends Canvas implements Runnable {

    /**
     * Owning MIDlet. State 900 calls its destroyApp to quit.
     */
    private static PowerBaby midlet;
    /**
     * Frames per second. run sleeps so that each frame lasts 1000 / fps = 50 ms in total.
     */
    private static int fps = 20;
    /**
     * run keeps looping only while this field refers to the thread executing it. Assigning another
     * thread or null therefore ends the loop after the current frame.
     */
    public static Thread gameThread;
    /**
     * View size in 16-pixel tiles. redrawEdge covers viewCols + 1 by viewRows + 1 cells, 16 by 21,
     * which exactly fills the 256 by 336 back buffer and leaves a spare tile for sub-tile
     * scrolling.
     */
    private static int viewCols = 15;
    private static int viewRows = 20;
    /**
     * Tile layer of the current view. paint draws it at (offsetX, offsetY), so the visible 240 by
     * 297 area scrolls by single pixels while tiles are redrawn only when the camera crosses a
     * tile boundary.
     */
    private static Image backBuffer;
    private static Graphics backGraphics;
    /**
     * Last key pressed, set by keyPressed and zeroed by keyReleased. Handlers also set it to 0
     * themselves to consume a press, so one press acts only once.
     */
    private static int keyCode;
    /**
     * Game action of the last key (FIRE, UP and so on). It has the same lifetime as keyCode and
     * follows the same clear-to-consume rule.
     */
    private static int gameAction;
    private static Image fontImage;
    /**
     * Glyph height in pixels, replaced in initGraphics by the height of font.png. Text lines are
     * fontHeight + 1 apart, and the name-entry grid picks its cell width from this value.
     */
    private static int fontHeight = 9;
    /**
     * One row per glyph: [0] is the glyph's x offset in fontImage, [1] its width and [2] its
     * character, as filled by loadFont.
     */
    private static int[][] glyphTable;
    private static int glyphCount;
    /**
     * [0] holds tiles0.png, used for tile types 1 to 12. [1] holds the level's own set, loaded by
     * loadLevel and used for types 13 and up.
     */
    private static Image[] tileImages;
    private static Image backdropImage;
    /**
     * Column counts (image width / 16) of the two tile sets. drawTiles copies the one for the
     * layer being drawn into curTileCols.
     */
    private static int tileSetCols1 = 0;
    private static int tileSetCols0 = 0;
    private static int curTileCols = 0;
    /**
     * Images indexed by sprite number. drawObjects adds 80 to the index for objects with facing 1,
     * so each mirrored image sits 80 above its original.
     */
    private static Image[] sprites;
    private static RecordStore saveStore;
    private static boolean hasSaveGame = false;
    /**
     * Nine ints from save record 1, read once by the constructor: level index, lives, score, gun,
     * shield, hit points, coins, boots and key, with 1 meaning true.
     */
    private static int[] savedValues;
    /**
     * Records 1 to 6 each hold a name (writeUTF) and a score. Record 7 holds the music and
     * sound-effect flags as two ints.
     */
    static RecordStore scoreStore;
    private static String[] highScoreNames;
    private static int[] highScores;
    /**
     * Name being typed on the entry screen, or the name handed to appendScore and addScore.
     */
    private static String playerName = "";
    private static int score = 0;
    /**
     * True once the pause menu was opened from a level. Menu entry 1 then resumes play instead of
     * loading the save, and entry 7 saves the game instead of the scores.
     */
    private static boolean inGame = false;
    /**
     * Cell coordinates of the last tileAt call that reached the map. The explosion spawns use them
     * right after the tileAt in their own condition.
     */
    private static int lastTileX = 0;
    private static int lastTileY = 0;
    /**
     * Counter shared by spawnObject, drawObjects, drawTextLine, loadFont, initGraphics,
     * readLineStrings, resetLevel and redrawEdge, and briefly by updateObjects for a frame number.
     * None of these may be called from inside a loop that it drives.
     */
    private static int loopIndex;
    /**
     * state selects the branch of run and nextState the branch of paint. They usually match but
     * differ where one side handles logic and the other draws something else. Examples are state
     * 10 with nextState 100 for the pause menu, and state 11 while paint shows loading.
     */
    private static int state = 0;
    private static int nextState = 0;
    /**
     * Frame counter reused by several screens: the logo duration, the key delay of end screens,
     * and the slide of the game-over title.
     */
    private static int stateTimer = 0;
    private static boolean sfxOn = true;
    private static boolean musicOn = true;
    /**
     * Current entry of menuLabels, from 0 to menuMax.
     */
    private static int menuIndex = 1;
    /**
     * Object pool of maxObjects slots with 11 ints each. [0] is the state (-1 free, 0 hidden, 1
     * drawn, -99 updated but not drawn), [1] the sprite or frame number, [2] and [3] the position,
     * [4] the drawImage anchor and [5] the facing. [6] is the space (0 pixels, 2 thousandths of a
     * pixel, anything else screen pixels), [7] the behaviour group read by updateObjects, and [8]
     * to [10] group data.
     */
    private static int[][] objects;
    /**
     * Length of sprites. Mirrored indices up to 150 are used, so the array must stay larger than
     * that.
     */
    private static int spriteCount = 155;
    private static int maxObjects = 75;
    /**
     * Raised by spawnObject to one past the slot it filled, or to maxObjects when no slot was
     * free; it never drops, so live objects in higher slots stay drawn. drawObjects walks only
     * slots 0..objectCount.
     */
    private static int objectCount = 0;
    /**
     * Tile value found by the latest probe in setPlayerAction, updateJump or updateFall.
     */
    private static int lastTile = 0;
    /**
     * Player position in thousandths of a pixel. x is the centre and y the feet, which matches the
     * player sprite's HCENTER | BOTTOM anchor (33).
     */
    private static int playerX = 0;
    private static int playerY = 0;
    /**
     * Player and cape slots, created at the start marker in state 11 and set back to 0 by
     * resetLevel.
     */
    private static int playerIndex = 0;
    private static int capeIndex = 0;
    private static boolean gliding = false;
    /**
     * 0 after moving right, 1 after moving left. It is copied into the player sprite's [5], so 1
     * draws the mirrored image.
     */
    private static int facing = 0;
    /**
     * Action last passed to setPlayerAction. A different action resets cooldown so the new
     * action's first step happens at once, and the idle check in run sets it to 0.
     */
    private static int lastAction = -1;
    /**
     * Updates to wait before the next animation step. A swing sets it to 2 between frames, and
     * walking steps only while it is 0.
     */
    private static int cooldown = 0;
    private static boolean dead = false;
    /**
     * Frames of invulnerability left after a hit or a power-up. While it is above 0 the player
     * blinks and every enemy's hurt check is skipped.
     */
    private static int hurtTimer = 0;
    /**
     * Slot of the hit spark (group 260), placed at the player whenever a hit lands or is taken.
     */
    private static int sparkIndex = -1;
    /**
     * Slot of the star over the player (group 55), shown by pickups and by invulnerability.
     */
    private static int popupIndex = -1;
    /**
     * Slot of the carried item while it is held or thrown. Enemies test hitsActiveItem against it,
     * so every use must first check it is not -1.
     */
    private static int activeItemIndex = -1;
    /**
     * Slot reused for the carried item. Collecting sprite 17 puts it into group 270 (held), and
     * throwing switches it to group 275 (flying).
     */
    private static int itemIndex = -1;
    /**
     * Slot of the hammer drawn during a swing while hasShield is set, positioned by updateWeapon.
     */
    private static int weaponIndex = -1;
    /**
     * Block slots (groups 350 and 360) whose right or left side touches the player. updateObjects
     * clears them at its start, and setPlayerAction refuses to walk into a touched side. run walks
     * the player before calling updateObjects, so each walk uses the previous frame's values.
     */
    private static int rightHitIndex = -1;
    private static int leftHitIndex = -1;
    /**
     * Slot of the logo shown before the title, which is slot 0 because it is the first object ever
     * spawned.
     */
    private static int logoIndex;
    /**
     * Tile type per cell, row-major, mapWidth by mapHeight. It chooses the drawn tile and decides
     * which pickup a broken block leaves behind.
     */
    private static byte[] tileTypes;
    /**
     * Data byte per cell. Its value, with 128 added when negative (see lowSevenBits), is the
     * marker or collision value read by tileAt, and a negative byte also selects the second row of
     * the tile set when drawn. Numeric parameters are stored as 30 + n.
     */
    private static byte[] tileData;
    /**
     * Map size in tiles, read from the first two bytes of the map resource.
     */
    private static int mapWidth = 0;
    private static int mapHeight = 0;
    /**
     * Tile containing the camera's top-left corner, derived from cameraX and cameraY by
     * scrollCamera.
     */
    private static int camTileX = 0;
    private static int camTileY = 0;
    /**
     * Camera tile at which the back buffer was last brought into line. scrollCamera compares
     * against it to decide whether a row or column must be shifted in.
     */
    private static int prevCamTileX = -1;
    private static int prevCamTileY = -1;
    /**
     * Index into levelMaps of the level being played. It is also the first value written by
     * saveGame.
     */
    private static int levelIndex = 0;
    /**
     * Wipe mode read by paint: 1 closes the screen in 16-pixel steps, 3 means fully closed, 2
     * opens it again, and 0 draws no wipe.
     */
    private static int transitionMode = 0;
    /**
     * 1 while paint is still animating a wipe, 0 once the wipe finished. The death check in run
     * waits for 0.
     */
    private static int transitioning = 0;
    /**
     * Width of the wipe bands, from 0 to 240 in steps of 16, so a full wipe takes 15 paints.
     */
    private static int transitionProgress = 0;
    /**
     * Two triangle-wave oscillators between -3000 and 3000 that step 200 per frame in state 20.
     * bobDirV and bobDirH say which way each one is moving, and hovering enemies add the values to
     * their positions.
     */
    private static int bobDirV = 0;
    private static int bobV;
    private static int bobDirH = 0;
    private static int bobH;
    /**
     * Top-left corner of the view in thousandths of a pixel.
     */
    private static int cameraX = 0;
    private static int cameraY = 0;
    /**
     * Negative pixel remainder of the camera within its tile, the offset at which paint draws the
     * back buffer. For example, cameraX 37500 gives camTileX 2 and offsetX -5.
     */
    private static int offsetX = 0;
    private static int offsetY = 0;
    /**
     * Vertical speed while rising. It is negative, in thousandths of a pixel per frame.
     */
    private static int jumpSpeed = 0;
    /**
     * 1 from the start of a jump until the upward speed runs out or the head meets a solid cell.
     */
    private static int jumping = 0;
    /**
     * True while off the ground. A new jump needs it to be false.
     */
    private static boolean airborne = false;
    /**
     * resetLevel sets it to -1, and state 11 loads the map whenever the level's map id differs
     * from it.
     */
    private static int lastMapId = -1;
    private static int jumpLock = 0;
    /**
     * Set to 1 by updateFall on each frame it runs, and back to 0 when the feet touch ground. The
     * idle reset in run needs it at 0.
     */
    private static int falling = 0;
    /**
     * 1 while updateFall is moving the player down, 0 once landed. The input code treats jumping
     * == 0 && descending == 0 as standing on the ground.
     */
    private static int descending = 0;
    /**
     * Downward speed in thousandths of a pixel per frame. updateFall moves fallSpeed / 1000 pixels
     * and adds 1000 on each falling frame.
     */
    private static int fallSpeed = 0;
    /**
     * Player and camera position saved by hurtPlayer at the fatal hit. After the death wipe the
     * player reappears there.
     */
    private static int checkpointX = 0;
    private static int checkpointY = 0;
    private static int checkpointCamX = 0;
    private static int checkpointCamY = 0;
    /**
     * Blocks a second swing or throw until every key has been released.
     */
    private static int actionLock = 0;
    /**
     * Slot of the platform, block or treasure the player stands on, or -1. Jumping and falling are
     * skipped while it is set, because the object itself carries the player.
     */
    private static int riddenIndex = -1;
    /**
     * Horizontal speed, from -4000 to 4000 thousandths of a pixel per frame. On the ground it
     * ramps by 250 per frame; in the air it jumps straight to full speed.
     */
    private static int moveSpeed = 0;
    /**
     * paint flips blinkState on every fourth call, with blinkTimer counting 3 down to 0. This
     * drives the blinking of arrows, labels and the held item.
     */
    private static int blinkTimer = 0;
    private static int blinkState = 0;
    /**
     * Starting upward speed of the next jump. It is 4000 for UP and 6000 for diagonal jumps and
     * hits, and it is raised to at most 10000 while UP stays held.
     */
    private static int jumpPower = 0;
    /**
     * Set when a jump starts. While it stays 1, holding UP keeps raising jumpPower for a higher
     * jump. Horizontal input clears it, and so does releasing all keys during a jump.
     */
    private static int jumpBoost = 0;
    private static InputStream resourceStream;
    private static String[] strings;
    /**
     * Eight title and pause-menu entries built by buildMenu.
     */
    private static String[] menuLabels;
    private static int menuMax = 0;
    /**
     * dialogCount rows of 9 ints. [0] is the state (0 closed, 1 open, 2 opening, 3 closing), [1]
     * to [4] are x, y, width and height, and [5] is the fill colour. [6] and [7] are the 8-pixel
     * border steps still to animate, and [8] is the indicator (1 blinking arrow, 2 cross, 3 both).
     */
    private static int[][] dialogs;
    /**
     * Colours of the two inner outline rectangles drawn by drawBox.
     */
    private static int borderLight = 16777215;
    private static int borderDark = 7842559;
    /**
     * Animation steps drawDialogs performs per paint while a dialog opens or closes. Only the last
     * step of each paint is drawn, so larger values animate faster.
     */
    private static int dialogLoops = 1;
    /**
     * Pixels between a box's outer edge and its fill, leaving room for the three outlines.
     */
    private static int dialogInset = 2;
    private static int dialogCount = 1;
    /**
     * Row returned by openDialog for the dialog on screen, or -1 when none is shown.
     */
    private static int activeDialog = -1;
    /**
     * Set by drawDialogs while some dialog is fully open. Text is drawn into a dialog only while
     * it is set.
     */
    private static boolean dialogShown = false;
    private static int lives = 3;
    /**
     * Random source used only by resolveSpriteType for tile type 7.
     */
    private static Random random;
    /**
     * Frames of screen shake left. Each one moves the camera 2 pixels down after the initial
     * upward jerk.
     */
    private static int shakeTimer = 0;
    private static boolean swingMissed = false;
    /**
     * 1 while the player swings, from frame 6 until frame 8 has been passed.
     */
    private static int swinging = 0;
    /**
     * Set by the sprite 16 pickup. While it is set, holding a direction during a fall glides with
     * the cape.
     */
    private static boolean hasGun = false;
    /**
     * Set by the sprite 12 pickup. It makes blocks break and enemies die in one hit, doubles block
     * pushes, strengthens the shake, shows the hammer and lets bombs open treasure blocks.
     */
    private static boolean hasShield = false;
    private static int bombs = 0;
    /**
     * Needed to leave a level through a cell of value 10. It is cleared whenever a level ends.
     */
    private static boolean hasBoots = false;
    private static boolean carryingItem = false;
    /**
     * Set by the sprite 18 pickup or by a treasure. While it is set, the star stays over the
     * player until hurtTimer runs out.
     */
    private static boolean invulnerable = false;
    private static boolean hasKey = false;
    /**
     * Collected coins. Every 100 give a life and restart the count at 0.
     */
    private static int coins = 0;
    /**
     * Cells of tile type 4 or 5 counted while the level is built. Breaking one of them leaves a
     * coin (sprite 37).
     */
    private static int pickupTotal = 0;
    /**
     * Coins taken in this level. The tally screen counts it down into bonus points.
     */
    private static int pickupsCollected = 0;
    /**
     * pickupsCollected as it was when the level ended, kept so the tally can still compare it with
     * pickupTotal after the countdown.
     */
    private static int pickupsSnapshot = 0;
    /**
     * Hearts shown in the HUD. Losing the last one kills the player.
     */
    private static int hitPoints = 0;
    /**
     * Two-digit number read beside a lock cell. The lock dialog shows strings[30 + codeValue].
     */
    private static int codeValue = 0;
    /**
     * Vertical offset of dialog text, 0 or negative, moved in steps of 4 pixels.
     */
    private static int dialogScroll = 0;
    /**
     * Result of the last drawTextLine call: 1 if the line started at or above maxY, 0 if it
     * started below. Dialogs allow scrolling down only while it is 0.
     */
    private static int lineFits = 0;
    /**
     * Text drawn at the centre of the HUD for popupTimer paints.
     */
    private static String popupText = "";
    private static int popupTimer = 0;
    /**
     * Slots of the two dust puffs (group 300), one drifting right and one drifting left.
     */
    private static int dustIndexA = -1;
    private static int dustIndexB = -1;
    private static int serviceTimer = 0;
    private static int serviceStep = 0;
    /**
     * Slots of the two spinning stars on the level tally screen.
     */
    private static int tallyIndexA;
    private static int tallyIndexB;
    /**
     * Map id per level. Ids above 99 are bonus levels that play the bonus tune, and each normal
     * level at an even index is followed by one.
     */
    private static int[] levelMaps;
    /**
     * Number of levels. Finishing the level at index levelCount - 1 leads to the ending screen.
     */
    private static int levelCount;
    /**
     * Asks paint to redraw the help dialog's contents. State 600 draws them only while it is set.
     */
    private static boolean dialogDirty = false;
    /**
     * Cursor offset in the name grid. x moves in steps of nameCellW up to 7 cells, and y moves in
     * steps of 11 up to 33, which is row 3.
     */
    private static int nameCursorX;
    private static int nameCursorY;
    /**
     * Top-left of the letter grid. nameGridX and nameCellW depend on fontHeight.
     */
    private static int nameGridX = 0;
    private static int nameGridY = 0;
    private static int nameCellW = 0;
    /**
     * Characters in playerName, at most 8.
     */
    private static int nameLength = 0;
    /**
     * While true, paint covers everything with the loading text and progress bar.
     */
    private static boolean loadingScreen = false;
    /**
     * Set after the shared player and effect sprites are loaded, so later levels skip loading them
     * again.
     */
    private static boolean imagesLoaded = false;
    /**
     * Cells scanned while building a level, and the scale of the loading bar. loadTotal = 50000 /
     * cells and the width is loadedCount * loadTotal / 1000, so a 100 by 20 map gives loadTotal 25
     * and a final width of 50 pixels.
     */
    private static int loadedCount;
    private static int loadTotal;
    /**
     * While true the menu cursor jumps over entry 2, the sound-effect toggle.
     */
    private static boolean skipSoundMenu = true;
    /**
     * HUD icons drawn in front of the coin count and the bomb count.
     */
    private static Image starImage;
    private static Image flashImage;
    /**
     * Resource names of the MIDI tunes passed to playMusic.
     */
    private static String titleMusic = "titel.mid";
    private static String ingameMusic = "ingame.mid";
    private static String gameOverMusic = "gameover.mid";
    private static String bonusMusic = "ingamebonus.mid";
    private static String nextLevelMusic = "nextlevel.mid";
    /**
     * Player for the current tune, or null. playMusic closes it before starting another.
     */
    private Player musicPlayer;


    /**
     * Builds everything in a fixed order. Texts are read first because wrapStrings needs the glyph
     * widths from loadFont, and initGraphics creates the object pool, sprites and back buffer used
     * by every state. Both record stores are then opened and any saved game is read, and finally
     * levelMaps is filled. Store and image failures are swallowed and leave the defaults in place.
     */
    public GameCanvas(PowerBaby baby) {
        setFullScreenMode(true);
        this.midlet = baby;
        this.random = new Random();
        this.strings = new String[65];
        readLineStrings();
        loadFont();
        wrapStrings();
        initGraphics();
        this.highScoreNames = new String[6];
        this.highScores = new int[6];

        try {
            this.scoreStore = RecordStore.openRecordStore("Scores", true);

            // A new store receives seven records in order, which become ids 1 to 7: six default
            // table entries and then the flags record.
            if (this.scoreStore.getNumRecords() == 0) {
                this.playerName = "POWER";
                appendScore(5000);
                this.playerName = "SCHMUS";
                appendScore(4000);
                this.playerName = "BONGO";
                appendScore(3000);
                this.playerName = "TUTU";
                appendScore(2000);
                this.playerName = "LOLO";
                appendScore(1000);
                this.playerName = "DUDE";
                appendScore(500);

                // setting snd+mus. defaults here
                this.playerName = "SOUNDMUSIC";
                // For this name appendScore writes the two flags instead of a name and a score.
                appendScore(0);

                // Reading back fills highScoreNames and highScores and restores the music and
                // sound flags.
                loadScores();
            } else {
                loadScores();
            }
        } catch (Exception e) {
        }

        // The defaults above left playerName set, so it is reset together with the score before
        // play.
        this.score = 0;
        this.playerName = "";

        try {
            this.starImage = Image.createImage("/littlestar.png");
            this.flashImage = Image.createImage("/littleflash.png");
        } catch (Exception e) {
        }

        // A single dialog row, and room for the nine saved values.
        this.dialogs = new int[this.dialogCount][9];
        this.savedValues = new int[10];

        try {
            this.saveStore = RecordStore.openRecordStore("savegame", true);

            // savedValues stays all zero when no record exists or reading fails. hasSaveGame also
            // decides whether the title menu offers entry 1.
            if (this.saveStore.getNumRecords() == 0) {
                this.hasSaveGame = false;
            } else {
                this.hasSaveGame = true;

                try {
                    byte[] record = this.saveStore.getRecord(1);
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(record));
                    this.savedValues[0] = stream.readInt();
                    this.savedValues[1] = stream.readInt();
                    this.savedValues[2] = stream.readInt();
                    this.savedValues[3] = stream.readInt();
                    this.savedValues[4] = stream.readInt();
                    this.savedValues[5] = stream.readInt();
                    this.savedValues[6] = stream.readInt();
                    this.savedValues[7] = stream.readInt();
                    this.savedValues[8] = stream.readInt();
                    stream.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        this.menuLabels = new String[8];
        buildMenu();
        // Levels alternate between a normal map at an even index and a bonus map id above 99 at an
        // odd index, ending with map 10 at index 20. The tally in paint moves on by 1. It moves by
        // 2 instead, skipping the bonus map, when a normal level ended without all pickups and
        // without the key.
        this.levelMaps = new int[21];
        this.levelMaps[0] = 0;
        this.levelMaps[1] = 600;
        this.levelMaps[2] = 1;
        this.levelMaps[3] = 100;
        this.levelMaps[4] = 2;
        this.levelMaps[5] = 200;
        this.levelMaps[6] = 3;
        this.levelMaps[7] = 500;
        this.levelMaps[8] = 4;
        this.levelMaps[9] = 600;
        this.levelMaps[10] = 5;
        this.levelMaps[11] = 200;
        this.levelMaps[12] = 6;
        this.levelMaps[13] = 400;
        this.levelMaps[14] = 7;
        this.levelMaps[15] = 300;
        this.levelMaps[16] = 8;
        this.levelMaps[17] = 200;
        this.levelMaps[18] = 9;
        this.levelMaps[19] = 100;
        this.levelMaps[20] = 10;
        this.levelCount = 21;
    }

    /**************************************************************************
     * KEY METHODS
     *************************************************************************/
    protected final void keyPressed(int key) {
        // Only one key is remembered, so a newer press replaces an older one that is still held.
        keyCode = key;
        gameAction = getGameAction(key);

        // Both signs of codes 21 and 22 are folded to -21 and -22, the only values the rest of the
        // class compares against.
        if ((keyCode == -21) || (keyCode == 21)) {
            keyCode = -21;
        }

        if ((keyCode == -22) || (keyCode == 22)) {
            keyCode = -22;
        }
    }

    /**************************************************************************
     * Release a key
     **************************************************************************
     *@param key code
     */
    protected final void keyReleased(int key) {
        // Releasing any key clears both fields, even while another key is still down.
        gameAction = 0;
        keyCode = 0;
    }

    /**************************************************************************
     * THE MAIN GAMELOOP
     *************************************************************************/
    public final void run() {
        // Each pass of the loop is one frame. The loop ends when gameThread is set to anything
        // other than this thread.
        Thread t = Thread.currentThread();
        int delay = 1000 / this.fps;

        while (gameThread == t) {
            // Start time of the frame. sleepFrame uses it to sleep only the remainder of the 50
            // ms.
            long now = System.currentTimeMillis();

            try {
                switch (this.state) {
                    // Logo start. The logo is shown for 30 frames (1.5 s) in screen coordinates
                    // (space 1), centred by anchor 3, while paint fills the screen orange.
                    case 0:
                        this.stateTimer = 30;
                        this.state = 1;
                        this.nextState = 1;
                        this.logoIndex = spawnObject(0, 0, 0, 3, 0, 1, 0, 0, 0, 0);
                        loadSprite(0, "/gamgo.png");

                        break;

                    case 1:
                        // The logo is kept centred at (120, 148) and visible while the timer runs.
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            setPosition(this.logoIndex, 120, 148);
                            showObject(this.logoIndex);
                        } else {
                            // resetLevel frees every slot but 0, which holds the logo. map0 is
                            // then drawn over the whole back buffer as the title backdrop, and the
                            // title image is painted onto it at 0,0.
                            resetLevel();
                            this.state = 10;
                            this.nextState = 10;
                            loadLevel("map0");
                            redrawEdge(0);
                            hideObject(this.logoIndex);
                            loadSprite(0, "/logo.png");
                            backGraphics.drawImage(this.sprites[0], 0, 0, 20);
                            this.menuIndex = 0;
                            this.bobDirV = 0;
                            // A loop count of -1 repeats the title tune without end.
                            playMusic(titleMusic, -1);
                        }

                        break;

                    // Service screen: keys 4, 2, 6, 4, 6 (MIDP key codes 52, 50, 54) must each
                    // follow within 200 frames (10 s) of the previous one. The first key needs
                    // serviceTimer at 0, so a new attempt starts only after the last one expired.
                    // Consecutive codes differ, so a held key cannot advance two steps.
                    case 10:

                        // HIDDEN SERVICE SCREEN
                        if ((keyCode == KEY_NUM4) && (serviceStep == 0) && (serviceTimer == 0)) {
                            serviceStep += 1;
                            serviceTimer = 200;
                        }

                        if ((keyCode == KEY_NUM2) && (serviceStep == 1) && (serviceTimer > 0)) {
                            serviceStep += 1;
                            serviceTimer = 200;
                        }

                        if ((keyCode == KEY_NUM6) && (serviceStep == 2) && (serviceTimer > 0)) {
                            serviceStep += 1;
                            serviceTimer = 200;
                        }

                        if ((keyCode == KEY_NUM4) && (serviceStep == 3) && (serviceTimer > 0)) {
                            serviceStep += 1;
                            serviceTimer = 200;
                        }

                        if ((keyCode == KEY_NUM6) && (serviceStep == 4) && (serviceTimer > 0)) {
                            serviceStep += 1;
                            // -1 stops the countdown, so the else branch below resets serviceStep
                            // to 0.
                            serviceTimer = -1;
                            System.out.println("* SERVICE SCREEN START *");

                            this.state = 9999;
                            this.nextState = 9999;
                        }

                        if (serviceTimer > 0) {
                            serviceTimer -= 1;
                        } else {
                            serviceStep = 0;
                        }

                        // USER INPUT
                        if ((this.gameAction == FIRE) || (this.keyCode == -21) || (this.keyCode == KEY_NUM5)) {
                            switch (this.menuIndex) {
                                // New game: resets the inventory and score and starts the closing
                                // wipe. State 11 loads level 0 once the screen is black.
                                case 0:
                                    this.transitionMode = 1;
                                    this.transitionProgress = 0;
                                    this.levelIndex = 0;
                                    this.state = 11;
                                    this.nextState = 1;
                                    this.keyCode = 0;
                                    this.gameAction = 0;
                                    this.hitPoints = 3;
                                    this.hasGun = false;
                                    this.hasShield = false;
                                    this.hasBoots = false;
                                    this.hasKey = false;
                                    this.bombs = 0;
                                    this.carryingItem = false;
                                    this.score = 0;
                                    this.lives = 3;
                                    this.loadingScreen = true;
                                    this.coins = 0;
                                    this.inGame = false;

                                    // Stops the title tune. State 11 starts the level tune after
                                    // loading.
                                    if (this.musicOn) {
                                        playMusic(null, -1);
                                    }

                                    break;

                                case 1:
                                    // From the pause menu, entry 1 resumes the level. From the
                                    // title it loads savedValues in the order saveGame writes them
                                    // and then loads that level.
                                    if (this.inGame) {
                                        this.inGame = false;
                                        this.state = 20;
                                        this.nextState = 20;
                                        this.keyCode = 0;
                                        this.gameAction = 0;
                                    } else {
                                        this.levelIndex = this.savedValues[0];
                                        this.lives = this.savedValues[1];
                                        this.score = this.savedValues[2];

                                        if (this.savedValues[3] == 1) {
                                            this.hasGun = true;
                                        } else {
                                            this.hasGun = false;
                                        }

                                        if (this.savedValues[4] == 1) {
                                            this.hasShield = true;
                                        } else {
                                            this.hasShield = false;
                                        }

                                        this.hitPoints = this.savedValues[5];
                                        this.coins = this.savedValues[6];

                                        if (this.savedValues[7] == 1) {
                                            this.hasBoots = true;
                                        } else {
                                            this.hasBoots = false;
                                        }

                                        if (this.savedValues[8] == 1) {
                                            this.hasKey = true;
                                        } else {
                                            this.hasKey = false;
                                        }

                                        this.state = 11;
                                        this.nextState = 1;
                                        this.transitionMode = 1;
                                        this.transitionProgress = 0;
                                        this.keyCode = 0;
                                        this.gameAction = 0;
                                        this.loadingScreen = true;
                                    }

                                    break;

                                case 2:
                                    this.keyCode = 0;
                                    this.gameAction = 0;

                                    // buildMenu rebuilds the label so it shows the new setting.
                                    if (this.sfxOn) {
                                        this.sfxOn = false;
                                    } else {
                                        this.sfxOn = true;
                                    }

                                    buildMenu();

                                    break;

                                case 3:
                                    this.keyCode = 0;
                                    this.gameAction = 0;

                                    // Turning music back on restarts the tune that fits the
                                    // context: the bonus tune for map ids above 99, the level tune
                                    // inside a level, or the title tune otherwise.
                                    if (this.musicOn) {
                                        this.musicOn = false;
                                        playMusic(null, -1);
                                    } else {
                                        this.musicOn = true;

                                        if (this.inGame) {
                                            if (levelMaps[this.levelIndex] > 99) {
                                                playMusic(this.bonusMusic, -1);
                                            } else {
                                                playMusic(this.ingameMusic, -1);
                                            }
                                        } else {
                                            playMusic(this.titleMusic, -1);
                                        }
                                    }

                                    buildMenu();

                                    break;

                                // Help dialog (state 600). dialogDirty makes paint draw its text
                                // on the first open frame, and three animation steps per paint
                                // make the box grow faster.
                                case 4:
                                    this.keyCode = 0;
                                    this.gameAction = 0;

                                    this.state = 600;
                                    this.nextState = 600;
                                    this.dialogDirty = true;
                                    this.dialogLoops = 3;
                                    this.activeDialog = openDialog(4, 60, 232, 177, 2, 3231359, 3);

                                    break;

                                // The high-score table (state 700) and the product information
                                // (state 710) use the same dialog box.
                                case 5:
                                    this.keyCode = 0;
                                    this.gameAction = 0;
                                    this.state = 700;
                                    this.nextState = 700;
                                    this.dialogLoops = 3;
                                    this.activeDialog = openDialog(4, 60, 232, 177, 2, 3231359, 3);

                                    break;

                                case 6:
                                    this.keyCode = 0;
                                    this.gameAction = 0;
                                    this.state = 710;
                                    this.nextState = 710;
                                    this.dialogLoops = 3;
                                    this.activeDialog = openDialog(4, 60, 232, 177, 2, 3231359, 3);

                                    break;

                                // Exit: saves the running game, or from the title saves the table
                                // with the sound flags. State 900 then ends the MIDlet on the next
                                // frame.
                                case 7:
                                    if (this.inGame) {
                                        saveGame();
                                    } else {
                                        saveScores();
                                    }

                                    this.keyCode = 0;
                                    this.gameAction = 0;
                                    this.state = 900;

                                    break;
                            }
                        }

                        // MENU POSITION DOWN
                        if (this.gameAction == RIGHT) {
                            this.gameAction = 0;
                            this.keyCode = 0;

                            // RIGHT steps down the list and wraps from 7 to 0.
                            if (this.menuIndex < this.menuMax) {
                                this.menuIndex += 1;
                            } else {
                                this.menuIndex = 0;
                            }

                            // Entry 1 needs a saved game or a paused level, and entry 2 is skipped
                            // while skipSoundMenu is set.
                            if ((!this.hasSaveGame) && (this.menuIndex == 1) && !this.inGame) {
                                this.menuIndex = 2;
                            }

                            if (this.skipSoundMenu && (this.menuIndex == 2)) {
                                this.menuIndex = 3;
                            }
                        }

                        // MENU POSITION UP
                        if (this.gameAction == LEFT) {
                            this.gameAction = 0;
                            this.keyCode = 0;

                            // LEFT steps up the list and wraps from 0 to 7.
                            if (this.menuIndex > 0) {
                                this.menuIndex -= 1;
                            } else {
                                this.menuIndex = this.menuMax;
                            }

                            // Reverse order of the skips above, so a cursor leaving 3 without a
                            // save passes 2 -> 1 -> 0.
                            if (this.skipSoundMenu && (this.menuIndex == 2)) {
                                this.menuIndex = 1;
                            }

                            if ((!this.hasSaveGame) && (this.menuIndex == 1) && !this.inGame) {
                                this.menuIndex = 0;
                            }
                        }

                        break;

                    case 11:
                        // Loading waits until paint has fully closed the wipe, so all the work
                        // happens behind a black screen.
                        if (this.transitionProgress >= 240) {
                            if (this.musicOn) {
                                if (levelMaps[this.levelIndex] > 99) {
                                    playMusic(this.bonusMusic, -1);
                                } else {
                                    playMusic(this.ingameMusic, -1);
                                }
                            }

                            hideObject(this.logoIndex);
                            // Drops the title image held in sprite 0 before the level images are
                            // loaded.
                            this.sprites[0] = null;
                            System.gc();
                            resetLevel();

                            // Player, pickup, effect and hammer images are shared by all levels
                            // and loaded only the first time. Their mirrored versions sit 80
                            // indices higher, and none of them falls in the ranges resetLevel
                            // releases.
                            if (!this.imagesLoaded) {
                                loadSprite(1, "/p1.png");
                                loadSprite(2, "/p2.png");
                                loadSprite(3, "/p3.png");
                                loadSprite(4, "/p4.png");
                                loadSprite(5, "/p5.png");
                                loadSprite(6, "/p6.png");
                                loadSprite(7, "/p7.png");
                                loadSprite(8, "/p8.png");
                                loadSprite(9, "/p9.png");
                                loadSprite(11, "/heart.png");
                                loadSprite(12, "/i1.png");
                                loadSprite(13, "/i2.png");
                                loadSprite(15, "/i4.png");
                                loadSprite(16, "/i5.png");
                                loadSprite(17, "/i6.png");
                                loadSprite(18, "/i7.png");
                                loadSprite(19, "/i8.png");
                                loadSprite(20, "/i9.png");
                                loadSprite(22, "/cape1.png");
                                loadSprite(23, "/cape2.png");
                                loadSprite(24, "/exk1.png");
                                loadSprite(25, "/exk2.png");
                                loadSprite(26, "/exk3.png");
                                loadSprite(27, "/exk4.png");
                                loadSprite(30, "/exg1.png");
                                loadSprite(31, "/exg2.png");
                                loadSprite(32, "/exg3.png");
                                loadSprite(33, "/exg4.png");
                                loadSprite(35, "/star1.png");
                                loadSprite(36, "/star2.png");
                                loadSprite(37, "/star3.png");
                                loadSprite(38, "/flash.png");
                                loadSprite(47, "/hammer1.png");
                                loadSprite(48, "/hammer2.png");
                                loadSprite(49, "/hammer3.png");
                                loadSprite(50, "/dust1.png");
                                loadSprite(51, "/dust2.png");
                                loadSprite(52, "/dust3.png");
                                loadSprite(53, "/dust4.png");

                                // MIRRORED
                                loadSprite(81, "/p1x.png");
                                loadSprite(82, "/p2x.png");
                                loadSprite(83, "/p3x.png");
                                loadSprite(84, "/p4x.png");
                                loadSprite(85, "/p5x.png");
                                loadSprite(86, "/p6x.png");
                                loadSprite(87, "/p7x.png");
                                loadSprite(88, "/p8x.png");
                                loadSprite(89, "/p9x.png");
                                loadSprite(102, "/cape1x.png");
                                loadSprite(103, "/cape2x.png");
                                loadSprite(118, "/flashx.png");
                                loadSprite(127, "/hammer1x.png");
                                loadSprite(128, "/hammer2x.png");
                                loadSprite(129, "/hammer3x.png");
                                this.imagesLoaded = true;
                            }

                            // The opening wipe starts here. Because paint also runs after each map
                            // row below, the wipe advances behind the loading screen while objects
                            // are created.
                            this.transitionMode = 2;
                            this.transitionProgress = 240;
                            this.state = 20;
                            this.nextState = 20;

                            // Map ids become resource names such as map0, map1 or map100.
                            int mapId = levelMaps[this.levelIndex];

                            if (mapId != this.lastMapId) {
                                loadLevel("map" + mapId);
                            }

                            // Objects are built from marker values in tileData. Parameters sit in
                            // the cell above the marker, and for some markers also in the cell to
                            // its right, as 30 + n; a 33 above gives 3.
                            int spawned = 0;
                            this.pickupsCollected = 0;
                            this.pickupsSnapshot = 0;
                            this.pickupTotal = 0;

                            // CREATE LEVEL OBJECTS
                            this.loadedCount = 0;
                            this.loadTotal = 50000 / (this.mapHeight * this.mapWidth);

                            for (int y = 0; y < this.mapHeight; y++) {
                                for (int x = 0; x < this.mapWidth; x++) {
                                    this.loadedCount += 1;

                                    int value = lowSevenBits(this.tileData[(y * this.mapWidth) + x]);

                                    // Types 4 and 5 turn into coins when broken (see
                                    // resolveSpriteType), so they count towards the level's
                                    // pickups.
                                    if ((this.tileTypes[(y * this.mapWidth) + x] == 4)
                                            || (this.tileTypes[(y * this.mapWidth) + x] == 5)) {
                                        pickupTotal += 1;
                                    }

                                    // Hovering object, group 400. It sways with bobH and bobV
                                    // scaled by the parameter from the cell above, kept in [10].
                                    if (value == 23) {
                                        if (this.sprites[69] == null) {
                                            loadSprite(69, "/ufo1.png");
                                            loadSprite(70, "/ufo2.png");
                                            loadSprite(71, "/ufo3.png");
                                        }

                                        spawned = spawnObject(69, (x << 4) * 1000, (y << 4) * 1000, 20, 0, 2, 400, (x << 4) * 1000,
                                                (y << 4) * 1000, lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30);
                                        showObject(spawned);
                                    }

                                    // Horizontal spear, group 380. [8] is its speed in pixels per
                                    // frame from the cell above, [9] = 0 starts it moving left,
                                    // and [10] is its frame delay.
                                    if (value == 20) {
                                        if (this.sprites[65] == null) {
                                            loadSprite(65, "/spear1H.png");
                                            loadSprite(66, "/spear2H.png");
                                        }

                                        int spearIndex = spawnObject(65, (x << 4) * 1000, (y << 4) * 1000, 20, 0, 2, 380,
                                                lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30, 0, 1);
                                        showObject(spearIndex);
                                    }

                                    // Vertical spear, group 390. Marker 21 gives facing 0 and
                                    // marker 22 facing 1, which draws the mirrored images at 147
                                    // and 148.
                                    if ((value == 21) || (value == 22)) {
                                        if (this.sprites[67] == null) {
                                            loadSprite(67, "/spear1V.png");
                                            loadSprite(68, "/spear2V.png");

                                            loadSprite(147, "/spear1Vx.png");
                                            loadSprite(148, "/spear2Vx.png");
                                        }

                                        int spearIndex = spawnObject(67, (x << 4) * 1000, (y << 4) * 1000, 20, 0, 2, 390,
                                                lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30, 0, 1);

                                        if (value == 21) {
                                            setFacing(spearIndex, 0);
                                        } else {
                                            setFacing(spearIndex, 1);
                                        }

                                        showObject(spearIndex);
                                    }

                                    // Flyer, group 370. [8] is its speed in thousandths of a pixel
                                    // per frame, and [9] holds the row's y for marker checks.
                                    if (value == 19) {
                                        int param = lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30;

                                        if (this.sprites[63] == null) {
                                            loadSprite(63, "/g3a.png");
                                            loadSprite(64, "/g3b.png");

                                            loadSprite(143, "/g3ax.png");
                                            loadSprite(144, "/g3bx.png");
                                        }

                                        spawned = spawnObject(63, (x << 4) * 1000, (y << 4) * 1000, 20, 0, 2, 370, param * 1000,
                                                (y << 4) * 1000, 0);
                                        showObject(spawned);
                                    }

                                    // Pushable block, group 350, and treasure block below, group
                                    // 360. Both are stored in whole pixels (space 0), one row
                                    // above the marker, anchored top-left.
                                    if (value == 17) {
                                        if (this.sprites[14] == null) {
                                            loadSprite(14, "/block.png");
                                        }

                                        spawned = spawnObject(14, x << 4, (y - 1) << 4, 20, 0, 0, 350, 0, 0, 0);
                                        showObject(spawned);
                                    }

                                    if (value == 18) {
                                        int param = lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30;

                                        if (this.sprites[62] == null) {
                                            loadSprite(62, "/bigtreasure.png");
                                        }

                                        spawned = spawnObject(62, (x << 4) + 8, (y - 1) << 4, 20, 0, 0, 360, param, 0, 0);
                                        showObject(spawned);
                                    }

                                    // Moving platform, group 200. Its 32 by 16 image is built from
                                    // the level tile set: drawing the whole set at 0,0 leaves its
                                    // first two tiles, then the first tile is redrawn on the right
                                    // half. [8] is the raw direction marker (26 to 29) from the
                                    // cell to the right, and [9] the speed in thousandths of a
                                    // pixel.
                                    if (value == 6) {
                                        if (this.sprites[21] == null) {
                                            this.sprites[21] = Image.createImage(32, 16);

                                            Graphics g = this.sprites[21].getGraphics();
                                            g.drawImage(this.tileImages[1], 0, 0, 20);
                                            g.setClip(16, 0, 16, 16);
                                            g.drawImage(this.tileImages[1], 16, 0, 20);
                                        }

                                        spawned = spawnObject(21, (x << 4) * 1000, (y << 4) * 1000, 20, 0, 2, 200,
                                                lowSevenBits(this.tileData[(y * this.mapWidth) + x + 1]), (lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30) * 1000, 0);
                                        showObject(spawned);
                                    }

                                    // Fire, group 220. [8] is the direction from the cell to the
                                    // right (1 left, 2 right), [9] the speed in pixels per frame
                                    // from the cell above, and [10] the frame delay.
                                    if (value == 8) {
                                        if (this.sprites[28] == null) {
                                            loadSprite(28, "/fire1.png");
                                            loadSprite(29, "/fire2.png");
                                        }

                                        spawned = spawnObject(28, (x << 4) * 1000, (y << 4) * 1000, 20, 0, 2, 220,
                                                lowSevenBits(this.tileData[(y * this.mapWidth) + x + 1]) - 30, lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30,
                                                2);
                                        showObject(spawned);
                                    }

                                    // Marker 9 builds four slots that updateObjects treats as one
                                    // unit: body (230), companion image (231), dropped object
                                    // (232) and a harmful explosion (240, frame 29). They occupy
                                    // consecutive slots because resetLevel emptied the pool and
                                    // nothing is freed while the level is built.
                                    if (value == 9) {
                                        int param = lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30;

                                        if (this.sprites[40] == null) {
                                            loadSprite(40, "/g1.png");
                                            loadSprite(120, "/g1x.png");

                                            loadSprite(41, "/g1a.png");
                                            loadSprite(42, "/g1b.png");
                                        }

                                        spawned = spawnObject(40, (x << 4) * 1000, (y << 4) * 1000, 20, 0, 2, 230, param * 1000,
                                                (y << 4) * 1000, 0);
                                        showObject(spawned);
                                        spawned = spawnObject(41, (x << 4) * 1000, (y << 4) * 1000 + 3000, 20, 0, 2, 231, 0, 0, 0);
                                        showObject(spawned);
                                        spawned = spawnObject(42, (x << 4) * 1000 + 18000, (y << 4) * 1000 + 29000, 20, 0, 2, 232,
                                                0, 50, 0);
                                        showObject(spawned);
                                        spawned = spawnObject(29, 0, 0, 3, 0, 0, 240, 1, 0, 0);
                                    }

                                    // Markers 15, 12 and 16 all make walkers of group 250 that
                                    // share sprite slots 43 to 45 and 123 to 125. Within one level
                                    // every walker therefore uses the image set of whichever of
                                    // these markers is scanned first. [8] is the speed, [9] = 1
                                    // the animation counter and [10] = 3 the extra hits.
                                    if (value == 15) {
                                        int param = lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30;

                                        if (this.sprites[43] == null) {
                                            loadSprite(43, "/mush1.png");
                                            loadSprite(44, "/mush2.png");
                                            loadSprite(45, "/mush3.png");

                                            loadSprite(123, "/mush1x.png");
                                            loadSprite(124, "/mush2x.png");
                                            loadSprite(125, "/mush3x.png");
                                        }

                                        spawned = spawnObject(43, (x << 4) * 1000, (y << 4) * 1000 + 15000, 36, 0, 2, 250, param * 1000, 1, 3);
                                        showObject(spawned);
                                    }

                                    if (value == 12) {
                                        int param = lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30;

                                        if (this.sprites[43] == null) {
                                            loadSprite(43, "/g5a.png");
                                            loadSprite(44, "/g5b.png");
                                            loadSprite(45, "/g5c.png");

                                            loadSprite(123, "/g5ax.png");
                                            loadSprite(124, "/g5bx.png");
                                            loadSprite(125, "/g5cx.png");
                                        }

                                        spawned = spawnObject(43, (x << 4) * 1000, (y << 4) * 1000 + 15000, 36, 0, 2, 250, param * 1000, 1, 3);
                                        showObject(spawned);
                                    }

                                    if (value == 16) {
                                        int param = lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30;

                                        if (this.sprites[43] == null) {
                                            loadSprite(43, "/flower1.png");
                                            loadSprite(44, "/flower2.png");
                                            loadSprite(45, "/flower3.png");

                                            loadSprite(123, "/flower1x.png");
                                            loadSprite(124, "/flower2x.png");
                                            loadSprite(125, "/flower3x.png");
                                        }

                                        spawned = spawnObject(43, (x << 4) * 1000, (y << 4) * 1000 + 15000, 36, 0, 2, 250, param * 1000, 1, 3);
                                        showObject(spawned);
                                    }

                                    // Walker of group 310 with its own images. As for group 250,
                                    // [8] is the speed and [10] = 3 the extra hits.
                                    if (value == 13) {
                                        int param = lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30;

                                        if (this.sprites[54] == null) {
                                            loadSprite(54, "/g2a.png");
                                            loadSprite(55, "/g2b.png");
                                            loadSprite(56, "/g2c.png");
                                            loadSprite(57, "/g2d.png");

                                            loadSprite(134, "/g2ax.png");
                                            loadSprite(135, "/g2bx.png");
                                            loadSprite(136, "/g2cx.png");
                                            loadSprite(137, "/g2dx.png");
                                        }

                                        spawned = spawnObject(54, (x << 4) * 1000, (y << 4) * 1000 + 15000, 36, 0, 2, 310, param * 1000, 1, 3);
                                        showObject(spawned);
                                    }

                                    // Trap with frames 58 to 61. Parameter 1 makes group 320,
                                    // which opens when the player comes near. Any other value
                                    // makes group 321, which opens every interval * 10 frames,
                                    // with interval read from the cell to the right.
                                    if (value == 14) {
                                        int param = lowSevenBits(this.tileData[((y - 1) * this.mapWidth) + x]) - 30;
                                        int interval = lowSevenBits(this.tileData[(y * this.mapWidth) + x + 1]) - 30;

                                        if (this.sprites[58] == null) {
                                            loadSprite(58, "/g6a.png");
                                            loadSprite(59, "/g6b.png");
                                            loadSprite(60, "/g6c.png");
                                            loadSprite(61, "/g6d.png");
                                        }

                                        if (param == 1) {
                                            spawned = spawnObject(58, (x << 4) * 1000, (y << 4) * 1000 + 15000, 36, 0, 2, 320, param, 0, 0);
                                        } else {
                                            spawned = spawnObject(58, (x << 4) * 1000, (y << 4) * 1000 + 15000, 36, 0, 2, 321, param,
                                                    interval * 10, interval * 10);
                                        }

                                        showObject(spawned);
                                    }

                                }

                                // paint runs after each row so the progress bar keeps up with the
                                // scan.
                                this.repaint();
                                this.serviceRepaints();
                            }

                            // FIND PLAYER START
                            for (int y = 0; y < this.mapHeight; y++) {
                                for (int x = 0; x < this.mapWidth; x++) {
                                    int value = this.tileData[(y * this.mapWidth) + x];

                                    // Same conversion as lowSevenBits.
                                    if (value < 0) {
                                        value += 128;
                                    }

                                    // Marker 4 is the start, with the feet placed 15 pixels into
                                    // the cell. The player's helper objects are spawned here,
                                    // after all level objects.
                                    if (value == 4) {
                                        this.playerX = (x * 16000);
                                        this.playerY = (y * 16000);
                                        this.playerY += 15000;
                                        this.popupIndex = spawnObject(38, -100, 0, 3, 0, 0, 55, 0, 0, 0);
                                        this.playerIndex = spawnObject(1, 0, 0, 33, 0, 0, 0, 0, 0, 0);
                                        // State -99 keeps the cape in the update loop but undrawn
                                        // until the glide code shows it.
                                        this.capeIndex = spawnObject(22, -100, 0, 17, 0, 0, 50, 2, 0, 0);
                                        this.objects[this.capeIndex][0] = -99;
                                        // Placeholder slots for the carried item and the hammer.
                                        // Their frames are set when they are first used.
                                        this.itemIndex = spawnObject(0, 0, 0, 3, 0, 0, 0, 0, 0, 0);
                                        this.weaponIndex = spawnObject(0, 0, 0, 33, 0, 0, 0, 0, 0, 0);
                                        this.dustIndexA = spawnObject(50, 0, 0, 3, 0, 0, 300, 0, 1, 0);
                                        this.dustIndexB = spawnObject(50, 0, 0, 3, 0, 0, 300, 1, 1, 0);
                                    }
                                }
                            }

                            // Hit spark, group 260, with [8] = 1 as its frame delay.
                            this.sparkIndex = spawnObject(24, 0, 0, 17, 0, 0, 260, 1, 0, 0);

                            // center the camera on the player, clamped to the map
                            this.cameraX = this.playerX - 120000;
                            this.cameraY = this.playerY - 148000;

                            if (this.cameraX < 0) {
                                this.cameraX = 0;
                            }

                            if (this.cameraY < 0) {
                                this.cameraY = 0;
                            }

                            // The far clamps stop 10 pixels short of the edge. With mapWidth 100
                            // the limit is 1360000, and the camera is set to 1350000.
                            if (this.cameraX > this.mapWidth * 16000 - 240000) {
                                this.cameraX = ((this.mapWidth << 4) - 240 - 10) * 1000;
                            }

                            if (this.cameraY > this.mapHeight * 16000 - 297000) {
                                this.cameraY = ((this.mapHeight << 4) - 297 - 10) * 1000;
                            }

                            // Direction 0 only derives camTile and the offsets from the new camera
                            // position. redrawEdge(0) then redraws the whole back buffer.
                            scrollCamera(0, 0);
                            redrawEdge(0);
                            this.bobDirV = 1;
                            this.bobV = 3000;
                            this.bobDirH = 0;
                            this.bobH = 0;
                            this.loadingScreen = false;
                        }

                        break;

                    case 20:
                        // Cleared every frame and set again below only while a direction is held
                        // during a fall, so the cape disappears as soon as the key is released.
                        this.gliding = false;

                        // dynamic background sprites
                        if (this.bobDirV == 0) {
                            // Each oscillator pauses one frame at each end of its swing, so a full
                            // cycle lasts about 62 frames, roughly three seconds.
                            if (this.bobV < 3000) {
                                this.bobV += 200;
                            } else {
                                this.bobDirV = 1;
                            }
                        } else if (this.bobV > -3000) {
                            this.bobV -= 200;
                        } else {
                            this.bobDirV = 0;
                        }

                        if (this.bobDirH == 0) {
                            if (this.bobH < 3000) {
                                this.bobH += 200;
                            } else {
                                this.bobDirH = 1;
                            }
                        } else if (this.bobH > -3000) {
                            this.bobH -= 200;
                        } else {
                            this.bobDirH = 0;
                        }

                        // The negative soft key opens the pause menu over the level. run handles
                        // it as the title menu (state 10), while paint draws it as nextState 100.
                        if ((this.keyCode == -22) && (this.swinging == 0)) {
                            this.state = 10;
                            this.nextState = 100;
                            this.inGame = true;
                            this.menuIndex = 1;
                            this.keyCode = 0;
                            this.gameAction = 0;
                        }

                        // RIGHT
                        if (((this.gameAction == RIGHT) && (this.dead == false) && (this.swinging == 0)) || ((this.keyCode == KEY_NUM3) && (this.dead == false)
                                && (this.swinging == 0))) {
                            // On the ground speed ramps by 250 per frame, so from -4000 it takes
                            // 16 frames to stop and 16 more to reach full speed right. In the air
                            // speed is set at once and the move happens here; on the ground the
                            // move is applied further down from moveSpeed's sign.
                            if ((this.jumping == 0) && (this.descending == 0)) {
                                if (this.moveSpeed < 4000) {
                                    this.moveSpeed += 250;
                                }
                            } else {
                                this.moveSpeed = 4000;
                                setPlayerAction(6);
                            }

                            this.jumpBoost = 0;
                        }

                        // RIGHT + GLIDE
                        if ((this.hasGun) && (this.gameAction == RIGHT) && (this.descending == 1) && (this.dead == false) && (this.swinging == 0)) {
                            // Holding a direction while falling with hasGun shows the cape
                            // (sprite 22) and resets fallSpeed to 1000 each frame. That keeps the
                            // descent at one pixel per frame.
                            this.gliding = true;
                            this.fallSpeed = 1000;
                            showObject(this.capeIndex);
                        }

                        // JUMP RIGHT
                        if ((this.keyCode == KEY_NUM3) && (this.airborne == false) && (this.swinging == 0)) {
                            // setPlayerAction(2) starts the jump at once with jumpSpeed -6000,
                            // higher than a plain UP jump's 4000. gameAction stays UP for the rest
                            // of this frame.
                            this.gameAction = UP;
                            this.jumpPower = 6000;
                            setPlayerAction(2);
                        }

                        // LEFT
                        if (((this.gameAction == LEFT) && (this.dead == false) && (this.swinging == 0)) || ((this.keyCode == KEY_NUM1) && (this.dead == false)
                                && (this.swinging == 0))) {
                            if ((this.jumping == 0) && (this.descending == 0)) {
                                if (this.moveSpeed > -4000) {
                                    this.moveSpeed -= 250;
                                }
                            } else {
                                this.moveSpeed = -4000;
                                setPlayerAction(4);
                            }

                            this.jumpBoost = 0;
                        }

                        // LEFT + GLIDE
                        if ((this.hasGun) && (this.gameAction == LEFT) && (this.descending == 1) && (this.dead == false) && (this.swinging == 0)) {
                            this.gliding = true;
                            this.fallSpeed = 1000;
                            showObject(this.capeIndex);
                        }

                        // JUMP LEFT
                        if ((this.keyCode == KEY_NUM1) && (this.airborne == false) && (this.swinging == 0)) {
                            this.gameAction = UP;
                            this.jumpPower = 6000;
                            setPlayerAction(2);
                        }

                        // JUMP UP
                        if ((this.gameAction == UP) && (this.jumping == 1) && (this.jumpPower < 10000) && (this.jumpBoost == 1) && (this.dead == false)
                                && (this.swinging == 0)) {
                            // While UP is held and jumpBoost is still set, the jump speed grows by
                            // 1000 per frame up to 10000.
                            this.jumpPower += 1000;
                            this.jumpSpeed = -this.jumpPower;
                            this.jumpBoost = 1;
                        }

                        // JUMP
                        if ((this.gameAction == UP) && (this.jumping != 1) && (this.jumpLock == 0) && (this.dead == false) && (this.airborne == false)
                                && (this.swinging == 0)) {
                            // jumpLock blocks a new jump until all keys are released (the idle
                            // check below resets it). A 4000 jump released at once rises
                            // 3+3+2+2+1+1 = 12 pixels.
                            this.jumpLock = 1;
                            this.jumpBoost = 1;
                            this.jumpPower = 4000;
                            setPlayerAction(2);
                            setPosition(this.dustIndexA, objects[this.playerIndex][2], objects[this.playerIndex][3]);
                            setPosition(this.dustIndexB, objects[this.playerIndex][2], objects[this.playerIndex][3]);
                            showObject(this.dustIndexA);
                            showObject(this.dustIndexB);
                        } else if (this.gameAction == UP) {
                            // Holding UP when no new jump can start, such as during a jump, clears
                            // moveSpeed.
                            this.moveSpeed = 0;
                        }

                        // UP + GLIDE
                        if ((this.hasGun) && (this.gameAction == UP) && (this.descending == 1) && (this.dead == false) && (this.swinging == 0)) {
                            this.gliding = true;
                            this.fallSpeed = 1000;
                            showObject(this.capeIndex);
                        }

                        // On the ground the walk is applied every frame from moveSpeed's sign.
                        // Speed built up while a key was held keeps moving the player until the
                        // idle reset below clears it.
                        if ((this.jumping == 0) && (this.descending == 0)) {
                            if (this.moveSpeed > 0) {
                                setPlayerAction(6);
                            }

                            if (this.moveSpeed < 0) {
                                setPlayerAction(4);
                            }
                        }

                        // The camera follows the player at 3 pixels per frame, pushing the view
                        // ahead of the facing direction until the player is 32 pixels from the
                        // trailing edge.
                        if (this.facing == 0) {
                            if (this.playerX > this.cameraX + 32000) {
                                scrollCamera(6, 3000);
                            }
                        } else if (this.facing == 1) {
                            if (this.playerX < (this.cameraX + 240000) - 32000) {
                                scrollCamera(4, 3000);
                            }
                        }

                        // A dead player falls through the floor. Once the feet pass the bottom of
                        // the view, a life is taken and the screen wipes closed; transitioning
                        // keeps this check from firing again while the wipe runs.
                        if (this.dead && ((this.playerY / 1000) > (this.camTileY << 4) + 297) && (this.transitioning == 0)) {
                            this.transitionMode = 1;
                            this.transitionProgress = 0;
                            this.lives -= 1;

                            if (this.lives == 0) {
                                playMusic(this.gameOverMusic, 1);
                                this.state = 760;
                                this.nextState = 760;
                                this.stateTimer = 0;
                            }
                        }

                        // This runs in the frame after paint raises transitionProgress to 240,
                        // while transitioning is still 1, so the death check above cannot take a
                        // second life. The player reappears where the fatal hit happened, without
                        // gun or shield, blinking for 100 frames.
                        if ((this.transitionProgress >= 240) && this.dead) {
                            this.dead = false;
                            this.hurtTimer = 100;
                            this.transitionMode = 2;
                            this.transitionProgress = 240;
                            this.playerX = this.checkpointX;
                            this.playerY = this.checkpointY;
                            this.cameraX = this.checkpointCamX;
                            this.cameraY = this.checkpointCamY;
                            this.hasGun = false;
                            this.hasShield = false;
                            scrollCamera(0, 0);
                            redrawEdge(0);
                        }

                        // A shake pairs one upward jerk (scrollCamera 22) with shakeTimer steps of
                        // 2 pixels down. That is 6000 up and then 3 times 2000 down, or with the
                        // shield 10000 up and 5 times 2000 down, ending where it began.
                        if (this.shakeTimer > 0) {
                            this.shakeTimer -= 1;
                            scrollCamera(88, 2000);
                        }

                        // spawn
                        if (this.swinging == 1) {
                            // The swing advances one frame every third update: 6, then 7, then 8,
                            // then back to 1 with swinging cleared. Enemies test for frame 8, so
                            // the hit window covers the three updates spent on it.
                            if (this.cooldown > 0) {
                                this.cooldown -= 1;
                            } else {
                                this.cooldown = 2;

                                if (this.objects[this.playerIndex][1] < 8) {
                                    setFrame(this.playerIndex, this.objects[this.playerIndex][1] + 1);
                                } else {
                                    setFrame(this.playerIndex, 1);
                                    this.swinging = 0;
                                }

                                updateWeapon();

                                // swingMissed marks a swing that hit nothing. Every break or
                                // explosion below clears it, and a swing that still has it set
                                // shakes the screen.
                                if (this.objects[this.playerIndex][1] == 8) {
                                    this.swingMissed = true;
                                    setPosition(this.dustIndexA, objects[this.playerIndex][2], objects[this.playerIndex][3]);
                                    setPosition(this.dustIndexB, objects[this.playerIndex][2], objects[this.playerIndex][3]);
                                    showObject(this.dustIndexA);
                                    showObject(this.dustIndexB);

                                    // The tests below run once per swing, at the impact frame:
                                    // blocks below and in front, and cells of value 7.
                                    boolean hasCounter = false;
                                    int hitsLeft = 0;
                                    int bonusIndex = 0;

                                    // BREAK BLOCKS (BELOW)
                                    if (tileAt(this.playerX / 1000, (this.playerY / 1000) + 8) == 5) {
                                        if ((this.tileAt(this.playerX / 1000, (this.playerY / 1000) - 8) - 30 > 0)
                                                && (this.tileAt(this.playerX / 1000, (this.playerY / 1000) - 8) - 30 < 10)) {
                                            hitsLeft = (this.tileAt(this.playerX / 1000, (this.playerY / 1000) - 8) - 31);

                                            if (this.hasShield) {
                                                hitsLeft = 0;
                                            }

                                            hasCounter = true;
                                            this.setTile(this.playerX / 1000, (this.playerY / 1000) - 8, (byte) -1, (byte) (30 + hitsLeft));
                                        }

                                        // Breaking leaves the pickup for the block's tile type and
                                        // clears the cell in both arrays. It then redraws that
                                        // single cell into the back buffer and throws four star
                                        // particles.
                                        if (!hasCounter || (hitsLeft == 0)) {
                                            bonusIndex = resolveSpriteType(tileTypeAt(this.playerX / 1000, (this.playerY / 1000) + 8));
                                            showObject(spawnObject(bonusIndex, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0, 0, 100, 300, 0,
                                                    0));
                                            setTile(this.playerX / 1000, (this.playerY / 1000) + 8, (byte) 0, (byte) 0);
                                            drawTiles((this.playerX / 16000) - this.camTileX, ((this.playerX / 16000) - this.camTileX) + 1,
                                                    ((this.playerY + 8000) / 16000) - this.camTileY, (((this.playerY + 8000) / 16000) - this.camTileY) + 1);
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0,
                                                    0, 110, -5000, 15000, 1000));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0,
                                                    0, 110, -2000, 15000, 500));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0,
                                                    0, 110, -3000, 15000, -1500));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0,
                                                    0, 110, -4000, 15000, -1000));
                                            this.swingMissed = false;
                                        }
                                    }

                                    hasCounter = false;

                                    // BREAK BLOCKS (RIGHT)
                                    if ((this.facing == 0) && (tileAt((this.playerX / 1000) + 16, this.playerY / 1000) == 5)) {
                                        if ((this.tileAt((this.playerX / 1000) + 16, (this.playerY / 1000) - 24) - 30 > 0)
                                                && (this.tileAt((this.playerX / 1000) + 16, (this.playerY / 1000) - 24) - 30 < 10)) {
                                            hitsLeft = (this.tileAt((this.playerX / 1000) + 16, (this.playerY / 1000) - 24) - 31);

                                            if (this.hasShield) {
                                                hitsLeft = 0;
                                            }

                                            hasCounter = true;
                                            this.setTile((this.playerX / 1000) + 16, (this.playerY / 1000) - 24, (byte) -1, (byte) (30 + hitsLeft));
                                        }

                                        if (!hasCounter || (hitsLeft == 0)) {
                                            bonusIndex = resolveSpriteType(tileTypeAt((this.playerX / 1000) + 16, (this.playerY / 1000)));
                                            showObject(spawnObject(bonusIndex, (((this.playerX + 16000) / 16000 << 4)) + 8, (this.playerY / 16000 << 4) + 8, 3, 0, 0,
                                                    100, 300, 0, 0));
                                            setTile((this.playerX / 1000) + 16, this.playerY / 1000, (byte) 0, (byte) 0);
                                            drawTiles(((this.playerX + 16000) / 16000) - this.camTileX, (((this.playerX + 16000) / 16000) - this.camTileX) + 1,
                                                    (this.playerY / 16000) - this.camTileY, ((this.playerY / 16000) - this.camTileY) + 1);
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 16, ((this.playerY + 8000) / 16000 << 4), 3, 0, 0, 110,
                                                    -5000, 15000, 1000));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 16, ((this.playerY + 8000) / 16000 << 4), 3, 0, 0, 110,
                                                    -2000, 15000, 500));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 16, ((this.playerY + 8000) / 16000 << 4), 3, 0, 0, 110,
                                                    -3000, 15000, -1500));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 16, ((this.playerY + 8000) / 16000 << 4), 3, 0, 0, 110,
                                                    -4000, 15000, -1000));
                                            this.swingMissed = false;
                                        }
                                    }

                                    hasCounter = false;

                                    // BREAK BLOCKS (LEFT)
                                    if ((this.facing == 1) && (tileAt((this.playerX / 1000) - 16, this.playerY / 1000) == 5)) {
                                        if ((this.tileAt((this.playerX / 1000) - 16, (this.playerY / 1000) - 24) - 30 > 0)
                                                && (this.tileAt((this.playerX / 1000) - 16, (this.playerY / 1000) - 24) - 30 < 10)) {
                                            hitsLeft = (this.tileAt((this.playerX / 1000) - 16, (this.playerY / 1000) - 24) - 31);

                                            if (this.hasShield) {
                                                hitsLeft = 0;
                                            }

                                            hasCounter = true;
                                            this.setTile((this.playerX / 1000) - 16, (this.playerY / 1000) - 24, (byte) -1, (byte) (30 + hitsLeft));
                                        }

                                        if (!hasCounter || (hitsLeft == 0)) {
                                            bonusIndex = resolveSpriteType(tileTypeAt((this.playerX / 1000) - 16, this.playerY / 1000));
                                            showObject(spawnObject(bonusIndex, (((this.playerX - 16000) / 16000 << 4)) + 8, (this.playerY / 16000 << 4) + 8, 3, 0, 0, 100,
                                                    300, 0, 0));
                                            setTile((this.playerX / 1000) - 16, this.playerY / 1000, (byte) 0, (byte) 0);
                                            drawTiles(((this.playerX - 16000) / 16000) - this.camTileX, (((this.playerX - 16000) / 16000) - this.camTileX) + 1,
                                                    (this.playerY / 16000) - this.camTileY, ((this.playerY / 16000) - this.camTileY) + 1);
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) - 16, ((this.playerY + 8000) / 16000 << 4), 3, 0, 0, 110,
                                                    -5000, 15000, 1000));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) - 16, ((this.playerY + 8000) / 16000 << 4), 3, 0, 0, 110,
                                                    -2000, 15000, 500));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) - 16, ((this.playerY + 8000) / 16000 << 4), 3, 0, 0, 110,
                                                    -3000, 15000, -1500));
                                            showObject(spawnObject(35, (this.playerX / 16000 << 4) - 16, ((this.playerY + 8000) / 16000 << 4), 3, 0, 0, 110,
                                                    -4000, 15000, -1000));
                                            this.swingMissed = false;
                                        }
                                    }

                                    // GREEN EXPLOSION (BELOW)
                                    if (tileAt(this.playerX / 1000, (this.playerY / 1000) + 8) == 7) {
                                        showObject(spawnObject(24, (this.lastTileX << 4) + 8, (this.lastTileY << 4) + 8, 3, 0, 0, 210, 28, 1, 0));
                                        showObject(spawnObject(24, (this.lastTileX << 4) + 8, (this.lastTileY << 4) + 8, 3, 0, 0, 210, 29, 1, 0));
                                        this.swingMissed = false;
                                    }

                                    // GREEN EXPLOSION (LEFT)
                                    if ((this.facing == 1) && (tileAt((this.playerX / 1000) - 16, this.playerY / 1000) == 7)) {
                                        showObject(spawnObject(24, (this.lastTileX << 4) + 8, (this.lastTileY << 4) + 8, 3, 0, 0, 210, 26, 1, 0));
                                        showObject(spawnObject(24, (this.lastTileX << 4) + 8, (this.lastTileY << 4) + 8, 3, 0, 0, 210, 27, 1, 0));
                                        this.swingMissed = false;
                                    }

                                    // GREEN EXPLOSION (RIGHT)
                                    if ((this.facing == 0) && (tileAt((this.playerX / 1000) + 16, this.playerY / 1000) == 7)) {
                                        showObject(spawnObject(24, (this.lastTileX << 4) + 8, (this.lastTileY << 4) + 8, 3, 0, 0, 210, 26, 1, 0));
                                        showObject(spawnObject(24, (this.lastTileX << 4) + 8, (this.lastTileY << 4) + 8, 3, 0, 0, 210, 27, 1, 0));
                                        this.swingMissed = false;
                                    }

                                    // SCREEN SHAKE when nothing was hit
                                    if (this.swingMissed && (this.shakeTimer == 0) && (this.airborne == false) && (this.riddenIndex == -1)) {
                                        if (this.hasShield) {
                                            this.shakeTimer = 5;
                                            scrollCamera(22, 10000);
                                        } else {
                                            this.shakeTimer = 3;
                                            scrollCamera(22, 6000);
                                        }
                                    }
                                }
                            }
                        }

                        // USE ITEM
                        if ((this.gameAction == FIRE) && (this.swinging == 0) && (this.actionLock == 0) && !this.dead) {
                            // With an item held, FIRE throws it as group 275 with upward speed
                            // -5000 in the current facing. Otherwise it starts a swing at frame 6.
                            if (this.carryingItem) {
                                this.objects[this.itemIndex][7] = 275;
                                this.objects[this.itemIndex][8] = -5000;
                                this.objects[this.itemIndex][9] = this.facing;
                                this.carryingItem = false;
                                this.gameAction = 0;
                                this.actionLock = 1;
                            } else {
                                this.swinging = 1;
                                setFrame(this.playerIndex, 6);
                                this.gameAction = 0;
                                this.actionLock = 1;
                                updateWeapon();
                            }
                        } else {
                            // Key 5 does the same as FIRE.
                            if ((this.keyCode == KEY_NUM5) && (this.swinging == 0) && (this.actionLock == 0) && !this.dead) {
                                if (this.carryingItem) {
                                    this.objects[this.itemIndex][7] = 275;
                                    this.objects[this.itemIndex][8] = -5000;
                                    this.objects[this.itemIndex][9] = this.facing;
                                    this.carryingItem = false;
                                    this.gameAction = 0;
                                    this.actionLock = 1;
                                } else {
                                    this.swinging = 1;
                                    setFrame(this.playerIndex, 6);
                                    this.gameAction = 0;
                                    this.actionLock = 1;
                                    updateWeapon();
                                }
                            }
                        }

                        // GET LOCK NUMBER
                        if ((tileAt(this.playerX / 1000, this.playerY / 1000) == 11) && !this.dead) {
                            this.codeValue = (this.tileAt((this.playerX / 1000) + 16, this.playerY / 1000) - 30);
                            this.codeValue *= 10;
                            this.codeValue += (this.tileAt((this.playerX / 1000) + 32, this.playerY / 1000) - 30);
                            setTile(this.playerX / 1000, this.playerY / 1000, (byte) 0, (byte) 0);
                            this.dialogScroll = 0;
                            this.dialogLoops = 3;
                            this.activeDialog = openDialog(4, 60, 232, 177, 2, 3231359, 3);
                            this.nextState = 500;
                            this.state = 500;
                        }

                        // Value 10 ends the level, but only with the boots. State 30 waits for the
                        // wipe to close.
                        if (this.hasBoots && (tileAt(this.playerX / 1000, this.playerY / 1000) == 10) && !this.dead) {
                            this.transitionMode = 1;
                            this.transitionProgress = 0;
                            this.state = 30;
                            this.nextState = 30;
                        }

                        // Vertical motion comes first. The player's object is then moved to the
                        // new position, so updateObjects compares enemies and platforms against
                        // the current frame.
                        updateJump();
                        updateFall();
                        setPosition(this.playerIndex, this.playerX / 1000, this.playerY / 1000);

                        if (this.hurtTimer == 0) {
                            showObject(this.playerIndex);
                        }

                        if (this.hurtTimer > 0) {
                            // While invulnerable, the player and the cape toggle between drawn
                            // and hidden each frame.
                            this.hurtTimer -= 1;

                            if (this.objects[this.playerIndex][0] == 0) {
                                showObject(this.playerIndex);
                                showObject(this.capeIndex);
                            } else {
                                hideObject(this.playerIndex);
                                hideObject(this.capeIndex);
                            }
                        } else {
                            if (this.invulnerable) {
                                this.invulnerable = false;
                            }
                        }

                        // updateObjects also refreshes leftHitIndex and rightHitIndex, which the
                        // next frame's walking reads.
                        updateObjects();

                        // The idle reset needs falling at 0, which while standing happens only on
                        // every other frame (see updateFall). It can therefore lag one frame
                        // behind a key release.
                        if ((this.gameAction == 0) && (this.keyCode == 0) && (this.jumping == 0) && (this.falling == 0) && (this.swinging == 0)) {
                            this.jumpLock = 0;
                            this.actionLock = 0;
                            this.lastAction = 0;
                            this.moveSpeed = 0;
                            setFrame(this.playerIndex, 1);
                        }

                        // Holding UP after landing, before all keys are released, shows the
                        // standing frame.
                        if ((this.gameAction == UP) && (this.jumping == 0) && (this.descending == 0) && (this.jumpLock == 1)) {
                            setFrame(this.playerIndex, 1);
                        }

                        if (this.facing == 6) {
                            setFacing(this.playerIndex, 0);
                        }

                        if (this.facing == 4) {
                            setFacing(this.playerIndex, 1);
                        }

                        if ((this.gameAction == 0) && (this.keyCode == 0) && (this.jumping == 1)) {
                            this.jumpBoost = 0;
                        }

                        break;

                    case 30:
                        // Once the wipe is fully closed, the level objects are freed, two spinning
                        // tally stars are created and the back buffer is cleared to black.
                        if (this.transitionMode == 3) {
                            if (this.musicOn) {
                                playMusic(this.nextLevelMusic, 1);
                            }

                            resetLevel();
                            this.state = 31;
                            this.nextState = 31;
                            this.tallyIndexA = spawnObject(35, 0, 0, 3, 0, 1, 0, 0, 0, 0);
                            this.tallyIndexB = spawnObject(35, 100, 100, 3, 0, 1, 0, 0, 0, 0);
                            this.backGraphics.setColor(0);
                            this.backGraphics.fillRect(0, 0, 256, 313);
                        }

                        break;

                    case 31:
                        setPosition(this.tallyIndexA, 20, 54);
                        setPosition(this.tallyIndexB, 220, 54);

                        // The stars cycle through frames 35 to 37 on every update.
                        if (this.objects[this.tallyIndexA][1] < 37) {
                            setFrame(this.tallyIndexA, this.objects[this.tallyIndexA][1] + 1);
                            setFrame(this.tallyIndexB, this.objects[this.tallyIndexB][1] + 1);
                        } else {
                            setFrame(this.tallyIndexA, 35);
                            setFrame(this.tallyIndexB, 35);
                        }

                        showObject(this.tallyIndexA);
                        showObject(this.tallyIndexB);

                        break;

                    case 900:
                        // Quits through the owning MIDlet.
                        this.midlet.destroyApp(false);
                }

                // serviceRepaints waits for paint to finish, so changes paint makes, such as wipe
                // progress or input consumed on paint-driven screens, are in place before the next
                // frame's logic.
                this.repaint();
                this.serviceRepaints();
            } catch (Exception e) {
            }

            // An exception skips the rest of a frame's logic but not the sleep, so the loop keeps
            // its pace.
            sleepFrame(now, delay);
        }
    }

    /**************************************************************************
     * Paint to screen
     *************************************************************************/
    public final void paint(Graphics g) {
        // With the wipe fully closed the screen is plain black. Otherwise the back buffer is drawn
        // at the sub-tile offsets, except on the help and name-entry screens, which draw their own
        // background.
        if ((this.transitionProgress >= 240) && (this.transitionMode == 3) && (this.transitioning == 0)) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 297);
        } else if ((this.state != 600) && (this.state != 800)) {
            g.setClip(0, 0, 240, 297);
            g.drawImage(this.backBuffer, this.offsetX, this.offsetY, 20);
        }

        if (this.blinkTimer > 0) {
            this.blinkTimer -= 1;
        } else {
            this.blinkTimer = 3;

            if (this.blinkState == 0) {
                this.blinkState = 1;
            } else {
                this.blinkState = 0;
            }
        }

        // Input for screens that exist only here (dialogs, tally, end screens and name entry) is
        // read and consumed in this switch as well.
        switch (this.nextState) {
            // Logo screen: orange while the timer runs and black afterwards. Level loading reuses
            // nextState 1, and by then the timer is 0, so it gets the black fill.
            case 1:
                if (this.stateTimer > 0) {
                    g.setClip(0, 0, 240, 297);
                    g.setColor(16731648);
                    g.fillRect(0, 0, 240, 297);
                }

                drawObjects(g);

                if (this.stateTimer <= 0) {
                    g.setClip(0, 0, 240, 297);
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 297);
                }

                break;

            // Title screen. The blinking arrows hint that LEFT and RIGHT change the entry.
            case 10:
                drawObjects(g);

                if (this.blinkState == 0) {
                    drawText(g, "<", 10, 237, 0, 0, 297);
                    drawText(g, ">", 230, 237, 1, 0, 297);
                }

                drawText(g, this.menuLabels[this.menuIndex], 120, 237, 3, 0, 297);
                drawText(g, "c ACMESOFT", 120, 287, 3, 0, 297);

                break;

            // HUD: the score is right-aligned at the top right and each hit point is a heart 4
            // pixels from the last. The lives count follows the hearts, then come the coin and
            // bomb counts beside their icons.
            case 20:
                drawObjects(g);

                int heartCount = 0;

                drawText(g, "" + this.score, 238, 1, 1, 0, 297);

                for (int i = 0; i < this.hitPoints; i++) {
                    g.drawImage(this.sprites[11], 1 + (i << 2), 1, 20);
                    heartCount += 1;
                }

                // The lives count starts at 10 + 4 pixels per heart drawn.
                drawText(g, "" + this.lives, 10 + (heartCount << 2), 1, 0, 0, 297);
                g.drawImage(this.starImage, 85, 1, 20);
                drawText(g, "" + this.coins, 95, 1, 0, 0, 297);
                g.drawImage(this.flashImage, 120, 1, 20);
                drawText(g, "" + this.bombs, 130, 1, 0, 0, 297);
                g.drawImage(this.sprites[10], 235, 296, 33);

                if (this.popupTimer > 0) {
                    this.popupTimer -= 1;
                    drawText(g, "" + this.popupText, 120, 128, 3, 0, 297);
                }

                break;

            // While state 30 waits for the wipe, the coin count is copied before the tally counts
            // pickupsCollected down.
            case 30:
                this.pickupsSnapshot = this.pickupsCollected;

                break;

            // Tally: each paint turns one collected coin into 75 points, so 12 coins add 900 over
            // 12 frames. pickupsSnapshot still holds the original count for the all-collected
            // message.
            case 31:
                g.setClip(0, 0, 240, 297);
                drawObjects(g);
                drawText(g, this.strings[55], 120, 50, 3, 0, 297);
                drawText(g, this.strings[56] + this.pickupsCollected + " (" + this.pickupTotal + ")", 120, 80, 3, 0, 297);
                drawText(g, this.strings[57] + this.score, 120, 90, 3, 0, 297);

                if (this.hasKey) {
                    drawText(g, this.strings[58], 120, 110, 3, 0, 297);
                } else {
                    if ((this.pickupsCollected == 0) && (this.pickupsSnapshot == this.pickupTotal)) {
                        drawText(g, this.strings[59], 120, 110, 3, 0, 297);
                    }
                }

                if (this.pickupsCollected > 0) {
                    this.pickupsCollected -= 1;
                    this.score += 75;
                }

                if ((this.pickupsCollected == 0) && (this.blinkState == 1)) {
                    drawText(g, this.strings[21], 120, 133, 3, 0, 297);
                }

                // After the countdown, any key continues. The last level goes to the ending (750),
                // and a bonus map is followed by the next level. A normal map finished without all
                // pickups and without the key skips the bonus map (+2); otherwise screen 32 is
                // shown before the bonus map.
                if ((this.pickupsCollected == 0) && (this.keyCode != 0)) {
                    this.keyCode = 0;

                    if ((this.levelIndex + 1) == this.levelCount) {
                        this.hasBoots = false;
                        this.hasKey = false;
                        this.transitionMode = 1;
                        this.transitionProgress = 0;
                        this.state = 750;
                        this.nextState = 750;
                        this.stateTimer = 20;
                        playMusic(this.gameOverMusic, 1);
                    } else {
                        if (levelMaps[this.levelIndex] > 99) {
                            this.hasBoots = false;
                            this.hasKey = false;
                            this.transitionMode = 1;
                            this.transitionProgress = 0;
                            this.state = 11;
                            this.nextState = 0;
                            this.loadingScreen = true;
                            this.levelIndex += 1;
                        } else {
                            if ((this.pickupsSnapshot != this.pickupTotal) && !this.hasKey) {
                                this.hasBoots = false;
                                this.hasKey = false;
                                this.transitionMode = 1;
                                this.transitionProgress = 0;
                                this.state = 11;
                                this.nextState = 0;
                                this.loadingScreen = true;
                                this.levelIndex += 2;
                            } else {
                                this.stateTimer = 20;
                                this.pickupsCollected = 0;
                                this.pickupsSnapshot = 0;
                                this.pickupTotal = 0;
                                this.state = 31;
                                this.nextState = 32;
                            }
                        }
                    }
                }

                break;

            // Bonus announcement. Keys count only after the 20 frames of stateTimer.
            case 32:
                g.setClip(0, 0, 240, 297);

                if (!this.hasKey) {
                    drawText(g, this.strings[60], 120, 50, 3, 0, 297);
                } else {
                    drawText(g, this.strings[61], 120, 50, 3, 0, 297);
                }

                if (this.stateTimer > 0) {
                    this.stateTimer -= 1;
                }

                if ((this.blinkState == 1) && (this.stateTimer <= 0)) {
                    drawText(g, this.strings[21], 120, 133, 3, 0, 297);
                }

                if ((this.keyCode != 0) && (this.stateTimer <= 0)) {
                    this.keyCode = 0;
                    this.transitionMode = 1;
                    this.transitionProgress = 0;
                    this.state = 11;
                    this.nextState = 0;
                    this.loadingScreen = true;
                    this.levelIndex += 1;
                    this.hasBoots = false;
                    this.hasKey = false;
                }

                break;

            // Pause menu over the frozen level. Its input is handled by run in state 10.
            case 100:
                drawObjects(g);
                drawText(g, this.strings[11], 120, 148, 3, 0, 297);
                g.setColor(9943551);
                g.fillRect(5, 227, 230, 30);
                g.setColor(16777215);
                g.drawRect(5, 227, 230, 30);
                g.drawRect(6, 228, 228, 28);

                if (this.blinkState == 0) {
                    drawText(g, "<", 10, 237, 0, 0, 297);
                    drawText(g, ">", 230, 237, 1, 0, 297);
                }

                drawText(g, this.menuLabels[this.menuIndex], 120, 237, 3, 0, 297);

                break;

            // Lock dialog. When the box has shrunk to state 0 play resumes. drawDialogs clears
            // dialogShown for a dialog that is no longer open, so the block below never reads the
            // released index.
            case 500:
                drawObjects(g);
                drawDialogs(g);

                if (this.dialogs[this.activeDialog][0] == 0) {
                    this.activeDialog = -1;
                    this.state = 20;
                    this.nextState = 20;
                    this.keyCode = 0;
                    this.dialogScroll = 0;
                    this.gameAction = 0;
                    this.moveSpeed = 0;
                }

                if (this.dialogShown) {
                    drawText(g, this.strings[12], 120, this.dialogs[this.activeDialog][2] + 8, 3, 0, 297);
                    drawText(g, this.strings[30 + this.codeValue], 120, this.dialogs[this.activeDialog][2] + 24 + this.dialogScroll,
                            3, this.dialogs[this.activeDialog][2] + 24, 197);

                    // DOWN scrolls 4 pixels while the last line still starts below the clip
                    // (lineFits 0). [8] switches the indicator between arrow with cross (3) and
                    // cross alone (2).
                    if (this.gameAction == DOWN) {
                        if (this.lineFits == 0) {
                            this.dialogs[this.activeDialog][8] = 3;
                            this.dialogScroll -= 4;
                        } else {
                            this.dialogs[this.activeDialog][8] = 2;
                        }
                    }

                    if (this.gameAction == UP) {
                        if (this.dialogScroll < 0) {
                            this.dialogs[this.activeDialog][8] = 3;
                            this.dialogScroll += 4;
                        } else {
                            this.dialogs[this.activeDialog][8] = 2;
                        }
                    }

                    // The negative soft key starts the closing animation instead of closing at
                    // once.
                    if (this.keyCode == -22) {
                        this.dialogs[this.activeDialog][0] = 3;
                        this.keyCode = 0;
                        this.gameAction = 0;
                    }
                }

                break;

            case 600:
                // Help dialog. While it closes, the back buffer is redrawn under the shrinking box
                // every frame; while it is open, its contents are redrawn only when dialogDirty is
                // set.
                if (this.dialogs[this.activeDialog][0] == 3) {
                    g.setClip(0, 0, 240, 297);
                    g.drawImage(this.backBuffer, this.offsetX, this.offsetY, 20);
                    drawDialogs(g);
                } else {
                    if (this.dialogs[this.activeDialog][0] == 0) {
                        this.state = 10;
                        this.nextState = 10;
                        this.keyCode = 0;
                        this.gameAction = 0;
                        this.dialogScroll = 0;

                        // Coming from the pause menu, the menu is drawn as nextState 100 again.
                        if (this.inGame) {
                            this.nextState = 100;
                        }
                    }

                    if (this.dialogShown) {
                        if (this.gameAction == DOWN) {
                            this.dialogDirty = true;

                            if (this.lineFits == 0) {
                                this.dialogs[this.activeDialog][8] = 3;
                                this.dialogScroll -= 4;
                            } else {
                                this.dialogs[this.activeDialog][8] = 2;
                            }
                        }

                        if (this.gameAction == UP) {
                            this.dialogDirty = true;

                            if (this.dialogScroll < 0) {
                                this.dialogs[this.activeDialog][8] = 3;
                                this.dialogScroll += 4;
                            } else {
                                this.dialogs[this.activeDialog][8] = 2;
                            }
                        }

                        if (this.keyCode == -22) {
                            this.dialogs[this.activeDialog][0] = 3;
                            this.keyCode = 0;
                            this.gameAction = 0;
                        }

                        if (this.dialogDirty) {
                            drawDialogs(g);
                            drawText(g, this.strings[12], 120, this.dialogs[this.activeDialog][2] + 8, 3, 0, 297);
                            drawText(g, this.strings[24], 120, this.dialogs[this.activeDialog][2] + 24 + this.dialogScroll,
                                    3, this.dialogs[this.activeDialog][2] + 24, 197);
                            this.dialogDirty = false;
                        }
                    } else {
                        drawDialogs(g);
                    }
                }

                break;

            case 700:
                drawObjects(g);
                drawDialogs(g);

                if (this.dialogs[this.activeDialog][0] == 0) {
                    this.state = 10;
                    this.nextState = 10;
                    this.keyCode = 0;
                    this.gameAction = 0;

                    if (this.inGame) {
                        this.nextState = 100;
                    }
                }

                // Six rows, fontHeight + 2 pixels apart: the name at the left and the score
                // right-aligned 8 pixels inside the box's right edge.
                if (this.dialogShown) {
                    drawText(g, this.strings[10], 120, this.dialogs[this.activeDialog][2] + 8, 3, 0, 297);

                    try {
                        for (int i = 0; i < 6; i++) {
                            drawText(g, this.highScoreNames[i], this.dialogs[this.activeDialog][1] + 8,
                                    this.dialogs[this.activeDialog][2] + 20 + (i * (this.fontHeight + 2)), 0, 0, 297);
                            drawText(g, "" + this.highScores[i], this.dialogs[this.activeDialog][1] + this.dialogs[this.activeDialog][3] - 8,
                                    this.dialogs[this.activeDialog][2] + 20 + (i * (this.fontHeight + 2)), 1, 0, 297);
                        }
                    } catch (Exception e) {
                    }

                    if ((this.keyCode == -22) || (this.gameAction == DOWN)) {
                        this.dialogs[this.activeDialog][0] = 3;
                        this.keyCode = 0;
                    }
                }

                break;

            case 710:
                drawObjects(g);
                drawDialogs(g);

                if (this.dialogs[this.activeDialog][0] == 0) {
                    this.state = 10;
                    this.nextState = 10;
                    this.keyCode = 0;
                    this.gameAction = 0;

                    if (this.inGame) {
                        this.nextState = 100;
                    }
                }

                // Each '%' in this text starts a new centred line.
                if (this.dialogShown) {
                    drawText(g, "PRODUCT%INFORMATION%%POWERBABY(V1.0)%c 2005 ACMESOFT%SUPPORT%WWW.ACMESOFT.EXAMPLE", 120,
                            this.dialogs[this.activeDialog][2] + 8, 3, 0, 297);

                    if ((this.keyCode == -22) || (this.gameAction == DOWN)) {
                        this.dialogs[this.activeDialog][0] = 3;
                        this.keyCode = 0;
                    }
                }

                break;

            // Ending screen after the last level: 18 bands 16 pixels high whose green part grows
            // by 14 per band. Keys count only after 20 frames.
            case 750:
                if (this.transitionProgress >= 240) {
                    for (int j = 0; j < 18; j++) {
                        g.setColor(255, j * 14, 0);
                        g.fillRect(0, j << 4, 240, (j << 4) + 16);
                    }

                    drawText(g, this.strings[27], 120, 10, 3, 0, 297);

                    if (this.stateTimer > 0) {
                        this.stateTimer -= 1;
                    } else {
                        if (this.blinkState == 1) {
                            g.drawImage(this.sprites[10], 235, 296, 33);
                        }

                        if ((this.keyCode == -22) || (this.gameAction == FIRE) || (this.keyCode == KEY_NUM5)) {
                            this.keyCode = 0;

                            // A score above the sixth entry goes to name entry. Otherwise play
                            // returns to the title through state 1 with stateTimer 0, which
                            // reloads the title at once.
                            if (this.score > this.highScores[5]) {
                                this.state = 800;
                                this.nextState = 800;
                                this.stateTimer = 0;
                                this.nameCursorX = 0;
                                this.nameCursorY = 0;
                                this.nameLength = 0;
                                this.nameGridY = 90;

                                if (this.fontHeight == 10) {
                                    this.nameGridX = 73;
                                    this.nameCellW = 12;
                                } else {
                                    this.nameGridX = 77;
                                    this.nameCellW = 11;
                                }
                            } else {
                                this.backGraphics.setColor(0, 0, 0);
                                this.backGraphics.fillRect(0, 0, 256, 313);
                                g.setColor(0, 0, 0);
                                g.fillRect(0, 0, 240, 297);
                                this.stateTimer = 0;
                                this.transitionMode = 0;
                                this.transitionProgress = 0;
                                this.state = 1;
                                this.nextState = 0;
                                this.keyCode = 0;
                                this.score = 0;
                            }
                        }
                    }
                }

                break;

            // Game over: the title text slides down one pixel per frame until y 128, then the
            // score appears. Any key then continues as on the ending screen.
            case 760:
                if (this.transitionProgress >= 240) {
                    if (this.stateTimer < 128) {
                        this.stateTimer += 1;
                    }

                    for (int j = 0; j < 18; j++) {
                        g.setColor(j * 14, 0, 0);
                        g.fillRect(0, j << 4, 240, (j << 4) + 16);
                    }

                    drawText(g, this.strings[28], 120, this.stateTimer, 3, 0, 297);

                    if (this.stateTimer == 128) {
                        drawText(g, this.strings[50], 120, 148, 3, 0, 297);
                        drawText(g, "" + this.score, 120, 158, 3, 0, 297);

                        if (this.score > this.highScores[5]) {
                            drawText(g, this.strings[25], 120, 173, 3, 0, 297);
                        }
                    }

                    if ((this.blinkState == 1) && (this.stateTimer == 128)) {
                        drawText(g, this.strings[21], 120, 188, 3, 0, 297);
                    }

                    if (this.keyCode != 0) {
                        if (this.score > this.highScores[5]) {
                            this.state = 800;
                            this.nextState = 800;
                            this.keyCode = 0;
                            this.stateTimer = 0;
                            this.nameCursorX = 0;
                            this.nameCursorY = 0;
                            this.nameLength = 0;
                            this.nameGridY = 90;

                            if (this.fontHeight == 10) {
                                this.nameGridX = 73;
                                this.nameCellW = 12;
                            } else {
                                this.nameGridX = 77;
                                this.nameCellW = 11;
                            }
                        } else {
                            this.backGraphics.setColor(0, 0, 0);
                            this.backGraphics.fillRect(0, 0, 256, 313);
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, 240, 297);
                            this.stateTimer = 0;
                            this.transitionMode = 0;
                            this.transitionProgress = 0;
                            this.state = 1;
                            this.nextState = 0;
                            this.keyCode = 0;
                            this.score = 0;
                        }
                    }
                }

                break;

            // Name entry. The grid has 8 cells per row and 4 rows 11 pixels apart. The letter is
            // 65 + column + row * 8, so column 2 of row 1 gives 75, which is 'K'.
            case 800:
                for (int j = 0; j < 18; j++) {
                    g.setColor(255, 0, j * 14);
                    g.fillRect(0, j << 4, 240, (j << 4) + 16);
                }

                drawText(g, this.strings[25], 120, 10, 3, 0, 297);
                drawText(g, "" + this.score, 120, 25, 3, 0, 297);
                drawText(g, this.strings[26], 120, 40, 3, 0, 297);
                g.setColor(16777215);
                g.drawRect(80, this.nameGridY - 22, 80, this.fontHeight + 2);
                drawText(g, "" + this.playerName, 120, this.nameGridY - 20, 3, 0, 297);
                g.setColor(16777215);
                g.fillRect(this.nameGridX + this.nameCursorX, this.nameGridY + this.nameCursorY, this.nameCellW - 1,
                        this.fontHeight + 1);

                // The cursor stops at column 7 and row 3. Each move clears gameAction, so one
                // press moves one cell.
                if ((this.gameAction == RIGHT) && (this.nameCursorX < 7 * this.nameCellW)) {
                    this.nameCursorX += this.nameCellW;
                    this.gameAction = 0;
                }

                if ((this.gameAction == LEFT) && (this.nameCursorX > 0)) {
                    this.nameCursorX -= this.nameCellW;
                    this.gameAction = 0;
                }

                if ((this.gameAction == DOWN) && (this.nameCursorY < 33)) {
                    this.nameCursorY += 11;
                    this.gameAction = 0;
                }

                if ((this.gameAction == UP) && (this.nameCursorY > 0)) {
                    this.nameCursorY -= 11;
                    this.gameAction = 0;
                }

                drawText(g, "A B C D E F G H", 120, this.nameGridY + 1, 3, 0, 297);
                drawText(g, "I J K L M N O P", 120, this.nameGridY + 12, 3, 0, 297);
                drawText(g, "Q R S T U V W X", 120, this.nameGridY + 23, 3, 0, 297);
                drawText(g, "Y Z SPACE DEL", 120, this.nameGridY + 34, 3, 0, 297);

                if (this.blinkState == 1) {
                    g.drawImage(this.sprites[10], 235, 296, 33);
                }

                // The negative soft key stores the name. addScore inserts and saves it, loadScores
                // reads the table back, and state 1 returns to the title.
                if (this.keyCode == -22) {
                    addScore(this.score);
                    this.score = 0;
                    loadScores();
                    this.backGraphics.setColor(0, 0, 0);
                    this.backGraphics.fillRect(0, 0, 256, 313);
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, 240, 297);
                    this.stateTimer = 0;
                    this.transitionMode = 0;
                    this.transitionProgress = 0;
                    this.state = 1;
                    this.nextState = 0;
                    this.keyCode = 0;
                }

                if ((this.gameAction == FIRE) || (this.keyCode == KEY_NUM5) || (this.keyCode == -21)) {
                    this.gameAction = 0;
                    this.keyCode = 0;

                    // On the last row, positions from 24 select SPACE (24-60) or DEL (72-84)
                    // instead of a letter. Names are capped at 8 characters.
                    if ((this.nameCursorY == 33) && (this.nameCursorX >= 24)) {
                        if ((this.nameCursorX >= 24) && (this.nameCursorX <= 60)) {
                            if (this.nameLength < 8) {
                                this.playerName += " ";
                                this.nameLength += 1;
                            }
                        }

                        if ((this.nameCursorX >= 72) && (this.nameCursorX <= 84)) {
                            if (this.nameLength > 0) {
                                this.playerName = this.playerName.substring(0, this.playerName.length() - 1);
                                this.nameLength -= 1;
                            }
                        }
                    } else {
                        if (this.nameLength < 8) {
                            int letter = 65 + this.nameCursorX / this.nameCellW + ((this.nameCursorY / 11) << 3);
                            this.playerName += (char) letter;
                            this.nameLength += 1;
                        }
                    }
                }

                break;

            // Service screen: shows the canvas size and the raw key and game-action values. Key 0
            // returns to the title and clears serviceTimer so the sequence can be entered again.
            case 9999:
                g.setColor(16731648);
                g.fillRect(0, 0, 240, 297);
                g.setColor(255, 255, 255);
                Font baseFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(baseFont);

                int lineHeight = baseFont.getHeight();

                g.drawString("** ACMESOFT ", 1, 0, 20);
                g.drawString("** SERCICE SCREEN", 1, lineHeight, 20);
                g.drawString("** version 1.0", 1, lineHeight << 1, 20);
                g.drawString("Screensize:", 1, lineHeight << 2, 20);
                g.drawString("X=" + this.getWidth() + " Y=" + this.getHeight(), 1, lineHeight * 5, 20);
                g.drawString("Softkeys:", 1, lineHeight * 7, 20);
                g.drawString("K=" + this.keyCode + " A=" + this.gameAction, 1, lineHeight << 3, 20);
                g.drawString("PRESS 0 to exit!", 1, 297, 36);

                if (this.keyCode == KEY_NUM0) {
                    this.nextState = 10;
                    this.state = 10;
                    this.serviceTimer = 0;
                }

        }

        g.setColor(0);

        // Closing wipe: 16-pixel bands alternate, with even bands growing from the left and odd
        // ones from the right by 16 pixels per paint. When they meet at 240 the screen is filled
        // black and the mode becomes 3.
        if (this.transitionMode == 1) {
            if (this.transitionProgress < 240) {
                this.transitionProgress += 16;

                for (int i = 0; i < 297; i += 32) {
                    g.fillRect(0, i, 0 + this.transitionProgress, 16);
                    g.fillRect(240 - this.transitionProgress, i + 16, this.transitionProgress, 16);
                }

                this.transitioning = 1;
            } else {
                this.transitioning = 0;

                if (this.transitionProgress > 240) {
                    this.transitionProgress = 240;
                }

                if (this.transitionMode != 3) {
                    g.fillRect(0, 0, 240, 297);
                    this.transitionMode = 3;
                }
            }
        }

        // Opening wipe: the same bands shrink back to 0.
        if (this.transitionMode == 2) {
            if (this.transitionProgress > 0) {
                this.transitionProgress -= 16;

                for (int i = 0; i < 297; i += 32) {
                    g.fillRect(0, i, 0 + this.transitionProgress, 16);
                    g.fillRect(240 - this.transitionProgress, i + 16, this.transitionProgress, 16);
                }

                this.transitioning = 1;
            } else {
                this.transitioning = 0;

                if (this.transitionProgress < 0) {
                    this.transitionProgress = 0;
                }
            }
        }

        // The loading screen is drawn over everything while state 11 builds the level. The bar
        // grows to about 50 pixels.
        if (this.loadingScreen) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 297);
            drawText(g, this.strings[16], 120, 148, 3, 0, 297);

            g.setColor(85);
            g.fillRect(96, 160, 50, 2);
            g.setColor(187);
            g.fillRect(96, 160, this.loadedCount * this.loadTotal / 1000, 2);

        } else {
            // Cleared so that the bar starts empty on the next load.
            this.loadedCount = 0;
            this.loadTotal = 0;
        }
    }

    /**
     * Runs the behaviour chosen by [7] for every slot that is drawn (1) or updated while hidden
     * (-99). Hidden slots (0) are skipped, so a group that hides itself stops until something
     * shows it again.
     */
    private void updateObjects() {
        int tile = 0;
        // Block groups set these again whenever the player touches one of their sides.
        this.leftHitIndex = -1;
        this.rightHitIndex = -1;

        for (int i = 0; i < this.maxObjects; i++) {
            if ((this.objects[i][0] == 1) || (this.objects[i][0] == -99)) {
                switch (this.objects[i][7]) {
                    case 50:
                        // Shown only while falling, gliding, with the gun and not riding; otherwise
                        // set to -99, which keeps it in this loop but undrawn. It sits 13 pixels
                        // behind the player and alternates frames 22/23 every 3 frames.
                        if ((this.hasGun) && (this.descending == 1) && (this.gliding) && (this.riddenIndex == -1)) {
                            if (this.facing == 0) {
                                setPosition(i, objects[this.playerIndex][2] - 13, objects[this.playerIndex][3] - 18);
                                setFacing(i, 0);
                            } else {
                                setPosition(i, objects[this.playerIndex][2] + 13, objects[this.playerIndex][3] - 18);
                                setFacing(i, 1);
                            }

                            showObject(i);

                            if (this.objects[i][8] > 0) {
                                this.objects[i][8] -= 1;
                            } else {
                                this.objects[i][8] = 2;

                                if (this.objects[i][1] == 22) {
                                    setFrame(i, 23);
                                } else {
                                    setFrame(i, 22);
                                }
                            }
                        } else {
                            this.objects[i][0] = -99;
                        }

                        break;

                    case 55:
                        // Star over the player for [8] frames, flipping its facing every frame.
                        // While invulnerable it is topped up from hurtTimer, so it lasts as long as
                        // the invulnerability.
                        if (this.objects[i][8] > 0) {
                            this.objects[i][8] -= 1;

                            if (this.objects[i][5] == 0) {
                                setFacing(i, 1);
                            } else {
                                setFacing(i, 0);
                            }

                            setPosition(i, objects[this.playerIndex][2], objects[this.playerIndex][3] - 10);
                            setFrame(i, 38);
                        } else {
                            if (this.invulnerable) {
                                this.objects[i][8] = this.hurtTimer;
                            } else {
                                hideObject(i);
                                setPosition(i, -100, -100);
                            }
                        }

                        break;

                    // Pickup left by a broken block. [8] counts down from 300; in its last 100
                    // frames the pickup alternates between drawn and hidden every frame, and then
                    // it is removed. Sprite 15 sets hasBoots, and instead of expiring it restarts
                    // its last 100 frames, so it stays collectable.
                    case 100:
                        if (this.objects[i][8] > 0) {
                            this.objects[i][8] -= 1;

                            if (this.objects[i][8] < 100) {
                                if (this.objects[i][0] == -99) {
                                    showObject(i);
                                } else {
                                    this.objects[i][0] = -99;
                                }
                            }
                        } else {
                            if (this.objects[i][1] == 15) {
                                this.objects[i][8] = 100;
                            } else {
                                hideObject(i);
                                removeObject(i);
                            }
                        }

                        // Collected when the player's centre is within 10 pixels horizontally and
                        // a point 10 pixels above the feet is within 10 pixels vertically. Each
                        // pickup scores (sprite - 11) * 10, so a coin (37) is worth 260.
                        if (((this.playerX / 1000) > objects[i][2] - 10) && ((this.playerX / 1000) < objects[i][2] + 10) && ((this.playerY / 1000) - 10 > objects[i][3] - 10)

                                && ((this.playerY / 1000) - 10 < objects[i][3] + 10)) {
                            this.score += (this.objects[i][1] - 11) * 10;
                            this.loopIndex = this.objects[i][1];

                            switch (this.loopIndex) {
                                // Most pickups turn into a label (group 101) that floats over the
                                // player for [9] = 50 frames. Those that leave [9] at 0 are
                                // removed below.
                                case 12:
                                    this.hasShield = true;
                                    this.objects[i][7] = 101;
                                    this.objects[i][9] = 50;
                                    this.popupTimer = 30;
                                    this.popupText = this.strings[18];
                                    this.objects[this.popupIndex][8] = 30;
                                    showObject(this.popupIndex);

                                    break;

                                case 13:
                                    this.bombs += 1;
                                    this.objects[i][7] = 101;
                                    this.objects[i][9] = 50;
                                    this.popupTimer = 30;
                                    this.popupText = this.strings[15];
                                    this.objects[this.popupIndex][8] = 30;
                                    showObject(this.popupIndex);

                                    break;

                                case 15:
                                    this.hasBoots = true;
                                    this.objects[i][7] = 101;
                                    this.objects[i][9] = 50;
                                    this.popupTimer = 30;
                                    this.popupText = this.strings[17];
                                    this.objects[this.popupIndex][8] = 30;
                                    showObject(this.popupIndex);

                                    break;

                                case 16:
                                    this.hasGun = true;
                                    this.objects[i][7] = 101;
                                    this.objects[i][9] = 50;
                                    this.popupTimer = 30;
                                    this.popupText = this.strings[13];
                                    this.objects[this.popupIndex][8] = 30;
                                    showObject(this.popupIndex);

                                    break;

                                case 17:
                                    // The carried item is shown by the itemIndex slot, not by this
                                    // pickup. State -99 keeps that slot updated until group 270
                                    // shows it.
                                    this.carryingItem = true;
                                    this.objects[this.itemIndex][7] = 270;
                                    setFrame(this.itemIndex, this.objects[i][1]);
                                    this.objects[this.itemIndex][0] = -99;
                                    this.popupTimer = 30;
                                    this.popupText = this.strings[14];
                                    this.objects[this.popupIndex][8] = 30;
                                    showObject(this.popupIndex);

                                    break;

                                case 18:
                                    // Gives invulnerability for 400 frames, makes the star last as
                                    // long, and adds one hit point.
                                    this.invulnerable = true;
                                    this.objects[this.popupIndex][8] = 400;
                                    this.hurtTimer = 400;
                                    showObject(this.popupIndex);
                                    this.hitPoints += 1;

                                    break;

                                case 19:
                                    this.popupTimer = 30;
                                    this.popupText = this.strings[19];
                                    this.objects[this.popupIndex][8] = 30;
                                    showObject(this.popupIndex);
                                    this.lives += 1;

                                    break;

                                // A coin counts towards the level's pickups; the hundredth coin
                                // turns into a life.
                                case 37:
                                    this.coins += 1;
                                    this.pickupsCollected += 1;

                                    if (this.coins == 100) {
                                        this.lives += 1;
                                        this.coins = 0;
                                        this.popupTimer = 30;
                                        this.popupText = this.strings[19];
                                        this.objects[this.popupIndex][8] = 30;
                                        showObject(this.popupIndex);
                                    }

                            }

                            if (this.objects[i][9] == 0) {
                                hideObject(i);
                                removeObject(i);
                            }
                        }

                        break;

                    // Label over the player's head. It blinks with blinkState and is removed after
                    // [9] frames.
                    case 101:
                        setPosition(i, objects[this.playerIndex][2],
                                objects[this.playerIndex][3] - getSpriteHeight(this.playerIndex) - 10);

                        if (this.objects[i][9] > 0) {
                            this.objects[i][9] -= 1;

                            if (this.blinkState == 1) {
                                showObject(i);
                            } else {
                                this.objects[i][0] = -99;
                            }
                        } else {
                            hideObject(i);
                            removeObject(i);
                        }

                        break;

                    // Star particle: [8] is the vertical speed, starting at -5000 and growing by
                    // 750 per frame, and [10] is the sideways drift per frame. It ends when [8]
                    // reaches [9] = 15000, which takes 27 frames.
                    case 110:
                        if (this.objects[i][8] < this.objects[i][9]) {
                            this.objects[i][8] += 750;
                            setPosition(i, this.objects[i][2] + (this.objects[i][10] / 1000), this.objects[i][3] + (this.objects[i][8] / 1000));
                        } else {
                            hideObject(i);
                            removeObject(i);
                        }

                        if (this.objects[i][1] < 37) {
                            setFrame(i, this.objects[i][1] + 1);
                        } else {
                            setFrame(i, 35);
                        }

                        break;

                    // Moving platform. Direction markers (26 up, 27 down, 28 left, 29 right) are
                    // read only when both coordinates are multiples of 16000, from the cell under
                    // its right half. With a speed of 2000 that happens every 8 frames; a speed
                    // that does not divide 16000 reaches the grid less often.
                    case 200:
                        if (((this.objects[i][2] % 16000) == 0) && ((this.objects[i][3] % 16000) == 0)) {
                            tile = tileAt((this.objects[i][2] + 16000) / 1000, this.objects[i][3] / 1000);

                            if (tile == 26) {
                                this.objects[i][8] = 26;
                            }

                            if (tile == 27) {
                                this.objects[i][8] = 27;
                            }

                            if (tile == 28) {
                                this.objects[i][8] = 28;
                            }

                            if (tile == 29) {
                                this.objects[i][8] = 29;
                            }
                        }

                        // The player lands on it when inside its 32-pixel width, within 8 pixels
                        // of its top, falling and not boosting a jump. The feet are then set 1
                        // pixel above it, and leaving that box lets the player go.
                        if ((this.playerX > this.objects[i][2]) && (this.playerX < this.objects[i][2] + 32000) && (this.playerY >= this.objects[i][3] - 8000)
                                && (this.playerY <= this.objects[i][3] + 8000) && (this.descending == 1) && (this.dead == false) && (this.jumpBoost == 0)) {
                            if (this.riddenIndex != i) {
                                this.playerY = this.objects[i][3] - 1000;
                                this.riddenIndex = i;
                                this.airborne = false;
                                this.fallSpeed = 500;
                            }
                        } else if (this.riddenIndex == i) {
                            this.riddenIndex = -1;
                        }

                        if (this.objects[i][8] == 26) {
                            setPosition(i, this.objects[i][2], this.objects[i][3] - this.objects[i][9]);

                            // A ridden platform carries the player and scrolls the camera by the
                            // same amount.
                            if (this.riddenIndex == i) {
                                this.playerY -= this.objects[i][9];
                                setPosition(this.playerIndex, objects[this.playerIndex][2], this.playerY / 1000);
                                scrollCamera(2, this.objects[i][9]);
                            }
                        }

                        if (this.objects[i][8] == 27) {
                            setPosition(i, this.objects[i][2], this.objects[i][3] + this.objects[i][9]);

                            if (this.riddenIndex == i) {
                                this.playerY += this.objects[i][9];
                                setPosition(this.playerIndex, objects[this.playerIndex][2], this.playerY / 1000);
                                scrollCamera(8, this.objects[i][9]);
                            }
                        }

                        if (this.objects[i][8] == 28) {
                            setPosition(i, this.objects[i][2] - this.objects[i][9], this.objects[i][3]);

                            if (this.riddenIndex == i) {
                                this.playerX -= this.objects[i][9];
                                setPosition(this.playerIndex, objects[this.playerIndex][2], this.playerY / 1000);
                                scrollCamera(4, this.objects[i][9]);
                            }
                        }

                        if (this.objects[i][8] == 29) {
                            setPosition(i, this.objects[i][2] + this.objects[i][9], this.objects[i][3]);

                            if (this.riddenIndex == i) {
                                this.playerX += this.objects[i][9];
                                setPosition(this.playerIndex, objects[this.playerIndex][2], this.playerY / 1000);
                                scrollCamera(6, this.objects[i][9]);
                            }
                        }

                        break;

                    // Explosion chain link. After [9] frames it advances one frame per update from
                    // 24 to 27. On reaching 25 it clears and redraws the cell under it. At 27 it
                    // steps 16 pixels in direction [8] and continues only while the new cell is
                    // also value 7.
                    case 210:
                        if (this.objects[i][9] > 0) {
                            this.objects[i][9] -= 1;
                        } else {
                            this.objects[i][9] = 0;

                            if (this.objects[i][1] != 27) {
                                setFrame(i, this.objects[i][1] + 1);

                                if (this.objects[i][1] == 25) {
                                    setTile(this.objects[i][2], this.objects[i][3], (byte) 0, (byte) 0);
                                    drawTiles((this.objects[i][2] / 16) - this.camTileX, ((this.objects[i][2] / 16) - this.camTileX) + 1, (this.objects[i][3] / 16)
                                            - this.camTileY, ((this.objects[i][3] / 16) - this.camTileY) + 1);
                                }
                            } else {
                                setFrame(i, 24);

                                switch (this.objects[i][8]) {
                                    case 26:
                                        setPosition(i, this.objects[i][2], this.objects[i][3] - 16);

                                        break;

                                    case 27:
                                        setPosition(i, this.objects[i][2], this.objects[i][3] + 16);

                                        break;

                                    case 28:
                                        setPosition(i, this.objects[i][2] - 16, this.objects[i][3]);

                                        break;

                                    case 29:
                                        setPosition(i, this.objects[i][2] + 16, this.objects[i][3]);
                                }

                                if (tileAt(this.objects[i][2], this.objects[i][3]) != 7) {
                                    hideObject(i);
                                    removeObject(i);
                                }
                            }
                        }

                        break;

                    // Fire moves [9] pixels per frame and turns at 29 when moving left or at 28
                    // when moving right, checked at tile-aligned x. Its image alternates every
                    // second frame.
                    case 220:
                        if (this.objects[i][8] == 1) {
                            setPosition(i, this.objects[i][2] - this.objects[i][9] * 1000, this.objects[i][3]);

                            if ((this.objects[i][2] % 16000 == 0)
                                    && tileAt(this.objects[i][2] / 1000, this.objects[i][3] / 1000) == 29) {
                                this.objects[i][8] = 2;
                            }
                        } else if (this.objects[i][8] == 2) {
                            setPosition(i, this.objects[i][2] + this.objects[i][9] * 1000, this.objects[i][3]);

                            if ((this.objects[i][2] % 16000 == 0)
                                    && tileAt(this.objects[i][2] / 1000, this.objects[i][3] / 1000) == 28) {
                                this.objects[i][8] = 1;
                            }
                        }

                        if (this.objects[i][10] > 0) {
                            this.objects[i][10] -= 1;
                        } else {
                            this.objects[i][10] = 1;

                            if (this.objects[i][1] == 28) {
                                setFrame(i, 29);
                            } else {
                                setFrame(i, 28);
                            }
                        }

                        // Touching the player at either bottom corner, 10 pixels below its y,
                        // hurts.
                        if ((this.hurtTimer == 0) && (nearPlayer(this.objects[i][2], this.objects[i][3] + 10000) ||

                                nearPlayer(this.objects[i][2] + getSpriteWidth(i) * 1000, this.objects[i][3] + 10000)) && (this.hurtTimer == 0)) {
                            hurtPlayer();
                        }

                        break;

                    // Body of the marker-9 unit. It patrols between 28 and 29 markers, and [3]
                    // drifts by bobV every frame. [10] is its direction (1 left), and the
                    // companion i+1 follows at an offset that depends on that direction.
                    case 230:
                        if (this.objects[i][10] == 1) {
                            setPosition(i, this.objects[i][2] - this.objects[i][8], this.objects[i][3] + this.bobV);
                            setPosition(i + 1, this.objects[i][2] + 45000 - this.objects[i][8], this.objects[i][3] + 3000);

                            if (this.objects[i + 2][10] == 0) {
                                setPosition(i + 2, this.objects[i][2] + 18000 - this.objects[i][8], this.objects[i][3] + 29000);
                            }

                            setFacing(i, 1);
                        } else {
                            setPosition(i, this.objects[i][2] + this.objects[i][8], this.objects[i][3] + this.bobV);
                            setPosition(i + 1, this.objects[i][2] + this.objects[i][8] - 1000, this.objects[i][3] + 3000);

                            if (this.objects[i + 2][10] == 0) {
                                setPosition(i + 2, this.objects[i][2] + 18000 + this.objects[i][8], this.objects[i][3] + 29000);
                            }

                            setFacing(i, 0);
                        }

                        // Markers are read from the spawn row kept in [9], because [3] keeps
                        // drifting with bobV.
                        if (((this.objects[i][2] % 16000) == 0) && ((this.objects[i][9] % 16000) == 0)) {
                            tile = tileAt((this.objects[i][2] + 16000) / 1000, this.objects[i][9] / 1000);

                            if (tile == 28) {
                                this.objects[i][10] = 1;
                            }

                            if (tile == 29) {
                                this.objects[i][10] = 2;
                            }
                        }

                        // The companion i+1 is shown and hidden on alternate frames.
                        if (this.objects[i + 1][0] == 0) {
                            showObject(i + 1);
                        } else {
                            hideObject(i + 1);
                        }

                        // i+2 drops every [9] frames as [8] counts down; [10] = 1 means it is
                        // falling, and while [10] is 0 it rides under the body.
                        if (this.objects[i + 2][8] > 0) {
                            this.objects[i + 2][8] -= 1;
                        } else {
                            this.objects[i + 2][8] = this.objects[i + 2][9];
                            this.objects[i + 2][10] = 1;
                        }

                        // The drop falls 2 pixels per frame until the cell 8 pixels below is 1, 2
                        // or 7. It then returns to the body, and the harmful explosion i+3 is
                        // shown where it landed.
                        if (this.objects[i + 2][10] == 1) {
                            if ((tileAt(this.objects[i + 2][2] / 1000, (this.objects[i + 2][3] + 8000) / 1000) != 2)
                                    && (tileAt(this.objects[i + 2][2] / 1000, (this.objects[i + 2][3] + 8000) / 1000) != 1)
                                    && (tileAt(this.objects[i + 2][2] / 1000, (this.objects[i + 2][3] + 8000) / 1000) != 7)) {
                                setPosition(i + 2, this.objects[i + 2][2], this.objects[i + 2][3] + 2000);
                            } else {
                                this.objects[i + 2][10] = 0;
                                this.objects[i + 2][8] = this.objects[i + 2][9];
                                setPosition(i + 3, this.objects[i + 2][2] / 1000, this.objects[i + 2][3] / 1000);
                                setFrame(i + 3, 29);
                                showObject(i + 3);
                            }
                        }

                        // A held or thrown item touching one of three points along the body
                        // destroys it and hides i+1 and i+2. i then skips ahead so the loop
                        // resumes at i+3.
                        if ((this.activeItemIndex != -1)
                                && (hitsActiveItem((this.objects[i][2] / 1000) + 10, (this.objects[i][3] / 1000) + 10)
                                || hitsActiveItem((this.objects[i][2] / 1000) + 23, (this.objects[i][3] / 1000) + 10)
                                || hitsActiveItem((this.objects[i][2] / 1000) + 38, (this.objects[i][3] / 1000) + 10))) {
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 0;
                            this.objects[i][9] = 1;
                            this.objects[i][10] = 1;
                            this.objects[i][5] = 0;
                            setFrame(i, 29);
                            setPosition(i, this.objects[i][2] + 25, this.objects[i][3] + 10);
                            hideObject(i + 1);
                            hideObject(i + 2);
                        }

                        i += 2;

                        break;

                    case 240:
                        // Explosion: one frame every other update up to frame 33, then hidden.
                        // [10] = 1 marks the thrown item, whose end also clears activeItemIndex.
                        if (this.objects[i][9] > 0) {
                            this.objects[i][9] -= 1;
                        } else {
                            this.objects[i][9] = 1;

                            if (this.objects[i][1] < 33) {
                                setFrame(i, this.objects[i][1] + 1);
                                showObject(i);
                            } else {
                                hideObject(i);

                                if (this.objects[i][10] == 1) {
                                    hideObject(this.itemIndex);
                                    this.activeItemIndex = -1;
                                }
                            }
                        }

                        // [8] = 1 marks a harmful explosion, as in the marker-9 unit. Enemies
                        // turned into explosions use 0, and the thrown item uses 2.
                        if ((this.objects[i][8] == 1) && nearPlayer(this.objects[i][2] * 1000, this.objects[i][3] * 1000) && (this.hurtTimer == 0)
                                && (this.hurtTimer == 0)) {
                            hurtPlayer();
                        }

                        break;

                    // Walker. While [9] is above 10 it stands stunned. Otherwise it moves [8] per
                    // frame and turns at 28 and 29 markers, read at tile-aligned x 8 pixels above
                    // its bottom.
                    case 250:
                        if (this.objects[i][9] > 10) {
                            this.objects[i][9] -= 1;
                        } else {
                            if (this.objects[i][5] == 0) {
                                setPosition(i, this.objects[i][2] + this.objects[i][8], this.objects[i][3]);
                                setFacing(i, 0);
                            } else {
                                setPosition(i, this.objects[i][2] - this.objects[i][8], this.objects[i][3]);
                                setFacing(i, 1);
                            }

                            if ((this.objects[i][2] % 16000 == 0)) {
                                tile = tileAt(this.objects[i][2] / 1000, (this.objects[i][3] - 8000) / 1000);

                                if (tile == 28) {
                                    setFacing(i, 1);
                                }

                                if (tile == 29) {
                                    setFacing(i, 0);
                                }
                            }
                        }

                        // The second counter paces the animation. With [9] at 1 it alternates
                        // between 1 and 0, stepping frames 43 to 45 on every second update; after
                        // a stun it runs from 10 down to 0 without animating.
                        if ((this.objects[i][9] > 0) && (this.objects[i][9] <= 10)) {
                            this.objects[i][9] -= 1;
                        } else {
                            if (this.objects[i][9] < 10) {
                                this.objects[i][9] = 1;
                            }

                            if (this.objects[i][1] < 45) {
                                setFrame(i, this.objects[i][1] + 1);
                            } else {
                                setFrame(i, 43);
                            }
                        }

                        // Touching the player hurts unless the player is in a swing.
                        if (((nearPlayer(this.objects[i][2] + 6000, this.objects[i][3] - 8000) ||

                                nearPlayer(this.objects[i][2] + getSpriteWidth(i) * 1000 - 6000, this.objects[i][3] - 8000)) && (this.swinging == 0))
                                && (this.hurtTimer == 0)) {
                            hurtPlayer();
                        }

                        // A swing hits when the player's frame is 8, the walker is past the first
                        // 10 stun frames ([9] at most 30) and the player is near either side. A
                        // hit sets [9] to 40, so one swing's three frames land only once. With
                        // [10] = 3, it takes 4 swings to kill, or 1 with the shield.
                        if ((this.objects[this.playerIndex][1] == 8)
                                && (this.objects[i][9] <= 30)
                                && (nearPlayer(this.objects[i][2] - 2000, this.objects[i][3] - 8000)
                                || nearPlayer(this.objects[i][2] + getSpriteWidth(i) * 1000 + 2000, this.objects[i][3] - 8000))) {
                            if (this.facing == 0) {
                                setPosition(this.sparkIndex, objects[this.playerIndex][2] + 10,
                                        objects[this.playerIndex][3] - 16);
                            } else {
                                setPosition(this.sparkIndex, objects[this.playerIndex][2] - 10,
                                        objects[this.playerIndex][3] - 16);
                            }

                            showObject(this.sparkIndex);

                            if ((this.objects[i][10] > 0) && !this.hasShield) {
                                this.objects[i][10] -= 1;
                                this.objects[i][9] = 40;
                            } else {
                                this.objects[i][7] = 240;
                                this.objects[i][8] = 0;
                                this.objects[i][9] = 1;
                                this.objects[i][10] = 0;
                                this.objects[i][5] = 0;
                                setFrame(i, 29);
                                setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                            }
                        }

                        if ((this.activeItemIndex != -1) && hitsActiveItem(this.objects[i][2] / 1000 + 8, this.objects[i][3] / 1000 - 8)) {
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 0;
                            this.objects[i][9] = 1;
                            this.objects[i][10] = 0;
                            this.objects[i][5] = 0;
                            setFrame(i, 29);
                            setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                        }

                        break;

                    // Spark: steps frames 24 to 27 on every second update, then hides and resets
                    // to 24 for the next hit.
                    case 260:
                        if (this.objects[i][8] > 0) {
                            this.objects[i][8] -= 1;
                        } else {
                            this.objects[i][8] = 1;

                            if (this.objects[i][1] < 27) {
                                setFrame(i, this.objects[i][1] + 1);
                            } else {
                                setFrame(i, 24);
                                hideObject(i);
                            }
                        }

                        break;

                    case 270:
                        // Held item above the player's hand, bobbing 2 pixels with blinkState.
                        // Setting activeItemIndex each frame lets enemies test it.
                        this.activeItemIndex = i;

                        if (this.facing == 0) {
                            setPosition(i, objects[this.playerIndex][2] - 6, objects[this.playerIndex][3] - 10 - (this.blinkState << 1));
                        } else {
                            setPosition(i, objects[this.playerIndex][2] + 6, objects[this.playerIndex][3] - 10 - (this.blinkState << 1));
                        }

                        showObject(i);

                        break;

                    // Thrown item: its falling speed grows by 500 per frame up to 5000 while it
                    // moves 4 pixels per frame in the thrown direction. Its coordinates are whole
                    // pixels, so tileAt takes them directly.
                    case 275:
                        if (this.objects[i][8] < 5000) {
                            this.objects[i][8] += 500;
                        }

                        if (this.objects[i][9] == 0) {
                            setPosition(i, this.objects[i][2] + 4, this.objects[i][3] + (this.objects[i][8] / 1000));
                        } else {
                            setPosition(i, this.objects[i][2] - 4, this.objects[i][3] + (this.objects[i][8] / 1000));
                        }

                        // Landing on tile 1, 2 or 7 turns it into a harmless explosion ([8] = 2)
                        // whose end clears activeItemIndex. Landing on tile 7 also starts an
                        // explosion chain.
                        if ((tileAt(this.objects[i][2], this.objects[i][3]) == 1)
                                || (tileAt(this.objects[i][2], this.objects[i][3]) == 2)
                                || (tileAt(this.objects[i][2], this.objects[i][3]) == 7)) {
                            setFrame(i, 30);
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 2;
                            this.objects[i][9] = 1;
                            this.objects[i][10] = 1;
                            this.objects[i][5] = 0;

                            if (tileAt(this.objects[i][2], this.objects[i][3]) == 7) {
                                showObject(spawnObject(24, (this.lastTileX << 4) + 8, (this.lastTileY << 4) + 8, 3, 0, 0, 210, 26, 1, 0));
                                showObject(spawnObject(24, (this.lastTileX << 4) + 8, (this.lastTileY << 4) + 8, 3, 0, 0, 210, 27, 1, 0));
                            }

                        }

                        break;

                    // Dust puff: drifts 2 pixels per frame ([8] 0 right, 1 left) through frames 50
                    // to 53, then hides with frame 50 ready for the next show.
                    case 300:
                        if (objects[i][8] == 0) {
                            setPosition(i, objects[i][2] + 2, objects[i][3]);
                        } else {
                            setPosition(i, objects[i][2] - 2, objects[i][3]);
                        }

                        if (this.objects[i][9] > 0) {
                            this.objects[i][9] -= 1;
                        } else {
                            this.objects[i][9] = 1;

                            if (this.objects[i][1] < 53) {
                                setFrame(i, this.objects[i][1] + 1);
                            } else {
                                hideObject(i);
                                setFrame(i, 50);
                            }
                        }

                        break;

                    // Walker with frames 54 to 57, paced and turned like group 250 but with fixed
                    // touch and reach points.
                    case 310:
                        if (this.objects[i][9] > 10) {
                            this.objects[i][9] -= 1;
                        } else {
                            if (this.objects[i][5] == 0) {
                                setPosition(i, this.objects[i][2] + this.objects[i][8], this.objects[i][3]);
                                setFacing(i, 0);
                            } else {
                                setPosition(i, this.objects[i][2] - this.objects[i][8], this.objects[i][3]);
                                setFacing(i, 1);
                            }

                            if ((this.objects[i][2] % 16000 == 0)) {
                                tile = tileAt(this.objects[i][2] / 1000, this.objects[i][3] / 1000);

                                if (tile == 28) {
                                    setFacing(i, 1);
                                }

                                if (tile == 29) {
                                    setFacing(i, 0);
                                }
                            }
                        }

                        if ((this.objects[i][9] > 0) && (this.objects[i][9] <= 10)) {
                            this.objects[i][9] -= 1;
                        } else {
                            if (this.objects[i][9] < 10) {
                                this.objects[i][9] = 1;
                            }

                            if (this.objects[i][1] < 57) {
                                setFrame(i, this.objects[i][1] + 1);
                            } else {
                                setFrame(i, 54);
                            }
                        }

                        // Touch points lie 6 and 11 pixels in from its x, 5 pixels above its
                        // bottom.
                        if (((nearPlayer(this.objects[i][2] + 6000, this.objects[i][3] - 5000) || nearPlayer(this.objects[i][2] + 11000, this.objects[i][3] - 5000))
                                && (this.swinging == 0)) && (this.hurtTimer == 0)) {
                            hurtPlayer();
                        }

                        // A swing at the impact frame hits it when the player is near either side
                        // and its [9] has fallen back to 30 or less, as for group 250.
                        if ((this.objects[this.playerIndex][1] == 8)
                                && (this.objects[i][9] <= 30)
                                && (nearPlayer(this.objects[i][2] - 2000, this.objects[i][3] - 5000) || nearPlayer(this.objects[i][2] + 19000, this.objects[i][3] - 5000))) {
                            if (this.facing == 0) {
                                setPosition(this.sparkIndex, objects[this.playerIndex][2] + 10,
                                        objects[this.playerIndex][3] - 16);
                            } else {
                                setPosition(this.sparkIndex, objects[this.playerIndex][2] - 10,
                                        objects[this.playerIndex][3] - 16);
                            }

                            showObject(this.sparkIndex);

                            if ((this.objects[i][10] > 0) && !this.hasShield) {
                                this.objects[i][10] -= 1;
                                this.objects[i][9] = 40;
                            } else {
                                this.objects[i][7] = 240;
                                this.objects[i][8] = 0;
                                this.objects[i][9] = 0;
                                this.objects[i][10] = 0;
                                this.objects[i][5] = 0;
                                setFrame(i, 29);
                                setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                            }
                        }

                        if ((this.activeItemIndex != -1) && hitsActiveItem(this.objects[i][2] / 1000 + 8, this.objects[i][3] / 1000 - 8)) {
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 0;
                            this.objects[i][9] = 1;
                            this.objects[i][10] = 0;
                            this.objects[i][5] = 0;
                            setFrame(i, 29);
                            setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                        }

                        break;

                    // Proximity trap, idle while [8] is 0. A nearby player starts it opening ([8]
                    // 1) at one frame per second update up to 61. It then stays open for 10 frames
                    // and closes ([8] 2) back to 58.
                    case 320:
                        if ((this.objects[i][8] == 0) && (nearPlayer(this.objects[i][2] + 6000, this.objects[i][3] - 5000))) {
                            this.objects[i][8] = 1;
                            this.objects[i][9] = 10;
                        }

                        if (this.objects[i][8] == 1) {
                            if (this.objects[i][9] > 0) {
                                this.objects[i][9] -= 1;
                            } else {
                                this.objects[i][9] = 1;

                                if (this.objects[i][1] < 61) {
                                    setFrame(i, this.objects[i][1] + 1);
                                } else {
                                    this.objects[i][9] = 10;
                                    this.objects[i][8] = 2;
                                }
                            }
                        }

                        if (this.objects[i][8] == 2) {
                            if (this.objects[i][9] > 0) {
                                this.objects[i][9] -= 1;
                            } else {
                                this.objects[i][9] = 1;

                                if (this.objects[i][1] > 58) {
                                    setFrame(i, this.objects[i][1] - 1);
                                } else {
                                    this.objects[i][8] = 0;
                                }
                            }
                        }

                        // It hurts only while not idle and past frame 58, and only if the player
                        // is not swinging. It can be struck only while idle.
                        if ((this.objects[i][8] != 0) && (this.objects[i][1] > 58) && (nearPlayer(this.objects[i][2] + 6000, this.objects[i][3] - 5000)

                                || nearPlayer(this.objects[i][2] + 11000, this.objects[i][3] - 5000)) && (this.swinging == 0) && (this.hurtTimer == 0)) {
                            hurtPlayer();
                        }

                        if ((this.objects[this.playerIndex][1] == 8)
                                && (this.objects[i][8] == 0)
                                && (nearPlayer(this.objects[i][2], this.objects[i][3] - 5000) || nearPlayer(this.objects[i][2] + 16000, this.objects[i][3] - 5000))) {
                            if (this.facing == 0) {
                                setPosition(this.sparkIndex, objects[this.playerIndex][2] + 10,
                                        objects[this.playerIndex][3] - 16);
                            } else {
                                setPosition(this.sparkIndex, objects[this.playerIndex][2] - 10,
                                        objects[this.playerIndex][3] - 16);
                            }

                            showObject(this.sparkIndex);
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 0;
                            this.objects[i][9] = 0;
                            this.objects[i][10] = 0;
                            this.objects[i][5] = 0;
                            setFrame(i, 29);
                            setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                        }

                        break;

                    // Timed trap: waits [10] frames, opens one frame per update, closes again and
                    // reloads the wait from [9]. A map interval of 3 gives a 30-frame wait.
                    case 321:
                        if (this.objects[i][8] == 0) {
                            if (this.objects[i][10] > 0) {
                                this.objects[i][10] -= 1;
                            } else {
                                this.objects[i][8] = 1;
                                this.objects[i][10] = this.objects[i][9];
                            }
                        }

                        if (this.objects[i][8] == 1) {
                            if (this.objects[i][1] < 61) {
                                setFrame(i, this.objects[i][1] + 1);
                            } else {
                                this.objects[i][8] = 2;
                            }
                        }

                        if (this.objects[i][8] == 2) {
                            if (this.objects[i][1] > 58) {
                                setFrame(i, this.objects[i][1] - 1);
                            } else {
                                this.objects[i][8] = 0;
                            }
                        }

                        if ((this.objects[i][8] != 0) && (this.objects[i][1] > 58)
                                && (nearPlayer(this.objects[i][2] + 6000, this.objects[i][3] - 5000) || nearPlayer(this.objects[i][2] + 11000, this.objects[i][3] - 5000))

                                && (this.swinging == 0) && (this.hurtTimer == 0)) {
                            hurtPlayer();
                        }

                        if ((this.objects[this.playerIndex][1] == 8)

                                && (this.objects[i][8] == 0)
                                && (nearPlayer(this.objects[i][2], this.objects[i][3] - 5000) || nearPlayer(this.objects[i][2] + 16000, this.objects[i][3] - 5000))) {
                            if (this.facing == 0) {
                                setPosition(this.sparkIndex, objects[this.playerIndex][2] + 10,
                                        objects[this.playerIndex][3] - 16);
                            } else {
                                setPosition(this.sparkIndex, objects[this.playerIndex][2] - 10,
                                        objects[this.playerIndex][3] - 16);
                            }

                            showObject(this.sparkIndex);
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 0;
                            this.objects[i][9] = 0;
                            this.objects[i][10] = 0;
                            this.objects[i][5] = 0;
                            setFrame(i, 29);
                            setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                        }

                        break;

                    // Pushable block in whole pixels, 32 wide. The player's sides are probed 2 and
                    // 30 pixels below its top.
                    case 350:
                        if (nearPlayer(this.objects[i][2] * 1000, (this.objects[i][3] + 2) * 1000)
                                || nearPlayer(this.objects[i][2] * 1000, (this.objects[i][3] + 30) * 1000)) {
                            this.leftHitIndex = i;
                        }

                        if (nearPlayer((this.objects[i][2] + 32) * 1000, (this.objects[i][3] + 2) * 1000)

                                || nearPlayer((this.objects[i][2] + 32) * 1000, (this.objects[i][3] + 30) * 1000)) {
                            this.rightHitIndex = i;
                        }

                        // Standing on it uses the player object's pixel position, with a vertical
                        // tolerance equal to this frame's fall distance.
                        if ((((objects[this.playerIndex][2] > objects[i][2]) && (objects[this.playerIndex][2] < objects[i][2] + 32))

                                        && (objects[this.playerIndex][3] >= objects[i][3] - (this.fallSpeed / 1000)))
                                && (objects[this.playerIndex][3] <= objects[i][3] + (this.fallSpeed / 1000))

                                && (this.gameAction != UP) && (this.descending == 1) && (this.dead == false)) {
                            if (this.riddenIndex != i) {
                                this.playerY = (this.objects[i][3] - 1) * 1000;
                                this.riddenIndex = i;
                                this.airborne = false;
                            }
                        } else if (this.riddenIndex == i) {
                            this.riddenIndex = -1;
                        }

                        // At the swing's impact frame an idle block gets [9] = 4 frames of motion
                        // at 4 pixels each, which is one tile, or 8 frames and two tiles with the
                        // shield. Touching its left side pushes it right ([8] 2), touching its
                        // right side pushes it left (1), and standing on it drives it down (3).
                        if ((this.objects[this.playerIndex][1] == 8) && (this.objects[i][8] == 0)) {
                            if (this.hasShield) {
                                this.objects[i][9] = 8;
                            } else {
                                this.objects[i][9] = 4;
                            }

                            if (this.leftHitIndex == i) {
                                this.objects[i][8] = 2;
                            }

                            if (this.rightHitIndex == i) {
                                this.objects[i][8] = 1;
                            }

                            if (this.riddenIndex == i) {
                                this.fallSpeed = 0;
                                this.objects[i][8] = 3;
                            }
                        }

                        if (this.objects[i][9] > 0) {
                            this.objects[i][9] -= 1;

                            switch (this.objects[i][8]) {
                                case 1: // LEFT
                                    // The cell ahead is read again only at tile-aligned x. The
                                    // block stops before values 1, 2, 5 and 7, and driving it down
                                    // drops the player with it.
                                    if ((this.objects[i][2] % 16) == 0) {
                                        tile = tileAt(this.objects[i][2] - 8,
                                                this.objects[i][3] + 24);
                                    }

                                    if ((tile != 1) && (tile != 7) && (tile != 5)
                                            && (tile != 2)) {
                                        setPosition(i, this.objects[i][2] - 4,
                                                this.objects[i][3]);
                                    }

                                    break;

                                case 2: // RIGHT
                                    if ((this.objects[i][2] % 16) == 0) {
                                        tile = tileAt((this.objects[i][2] + 32)
                                                + 8, this.objects[i][3] + 24);
                                    }

                                    if ((tile != 1) && (tile != 7) && (tile != 5)
                                            && (tile != 2)) {
                                        setPosition(i, this.objects[i][2] + 4,
                                                this.objects[i][3]);
                                    }

                                    break;

                                case 3: // DOWN
                                    if ((this.objects[i][2] % 16) == 0) {
                                        tile = tileAt(this.objects[i][2] + 8,
                                                this.objects[i][3] + 32);
                                    }

                                    if ((tile != 1) && (tile != 7) && (tile != 5)
                                            && (tile != 2)) {
                                        setPosition(i, this.objects[i][2],
                                                this.objects[i][3] + 4);
                                        this.riddenIndex = -1;
                                    }

                            }
                        } else {
                            this.objects[i][8] = 0;
                        }
                        break;

                    // Treasure block: can be stood on like a block. A swing made while standing on
                    // it opens it, but only with a bomb and the shield.
                    case 360:
                        if (nearPlayer(this.objects[i][2] * 1000, (this.objects[i][3] + 2) * 1000)

                                || nearPlayer(this.objects[i][2] * 1000, (this.objects[i][3] + 30) * 1000)) {
                            this.leftHitIndex = i;
                        }

                        if (nearPlayer((this.objects[i][2] + 32) * 1000, (this.objects[i][3] + 2) * 1000)
                                || nearPlayer((this.objects[i][2] + 32) * 1000, (this.objects[i][3] + 30) * 1000)) {
                            this.rightHitIndex = i;
                        }

                        // Standing uses a fixed tolerance of 8 pixels above and below its top.
                        if (((objects[this.playerIndex][2] > objects[i][2])

                                && (objects[this.playerIndex][2] < objects[i][2] + 32))
                                && ((objects[this.playerIndex][3] >= objects[i][3] - 8)

                                && (objects[this.playerIndex][3] <= objects[i][3] + 8))
                                && (this.gameAction != UP) && (this.descending == 1) && (this.dead == false)

                                ) {
                            if (this.riddenIndex != i) {
                                this.playerY = (this.objects[i][3] - 1) * 1000;
                                this.riddenIndex = i;
                                this.airborne = false;
                                this.fallSpeed = 0;
                            }
                        } else if (this.riddenIndex == i) {
                            this.riddenIndex = -1;
                        }

                        // [8] from the map picks the reward: 1 the key, 2 a life, 3 800 frames of
                        // invulnerability, 4 1000 points. Opening uses up a bomb and turns the
                        // block into a harmless explosion with four star particles.
                        if ((this.objects[this.playerIndex][1] == 8) && (this.bombs > 0) && (this.hasShield)

                                && (this.riddenIndex == i)) {
                            if (this.objects[i][8] == 1) {
                                this.hasKey = true;
                            }

                            if (this.objects[i][8] == 2) {
                                this.lives += 1;
                            }

                            if (this.objects[i][8] == 3) {
                                this.invulnerable = true;
                                this.objects[this.popupIndex][8] = 800;
                                this.hurtTimer = 800;
                                showObject(this.popupIndex);
                            }

                            if (this.objects[i][8] == 4) {
                                this.score += 1000;
                            }

                            this.bombs -= 1;
                            this.riddenIndex = -1;
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 0;
                            this.objects[i][9] = 0;
                            this.objects[i][10] = 0;
                            this.objects[i][5] = 0;
                            setFrame(i, 29);
                            setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0, 0, 110,
                                    -5000, 15000, 1000));
                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0, 0, 110,
                                    -2000, 15000, 500));
                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0, 0, 110,
                                    -3000, 15000, -1500));
                            showObject(spawnObject(35, (this.playerX / 16000 << 4) + 8, (((this.playerY + 8000) / 16000 << 4)) + 8, 3, 0, 0, 110,
                                    -4000, 15000, -1000));
                        }

                        break;

                    // Flyer: patrols between 28 and 29 markers and drifts vertically by half of
                    // bobV per frame. Frames 63 and 64 alternate on every update.
                    case 370:
                        if (this.objects[i][10] == 1) {
                            setPosition(i, this.objects[i][2] - this.objects[i][8], this.objects[i][3] + (this.bobV / 2));
                            setFacing(i, 1);
                        } else {
                            setPosition(i, this.objects[i][2] + this.objects[i][8], this.objects[i][3] + (this.bobV / 2));
                            setFacing(i, 0);
                        }

                        // Markers are read from the spawn row kept in [9], because [3] keeps
                        // drifting.
                        if (((this.objects[i][2] % 16000) == 0) && ((this.objects[i][9] % 16000) == 0)) {
                            tile = tileAt((this.objects[i][2] + 16000) / 1000, this.objects[i][9] / 1000);

                            if (tile == 28) {
                                this.objects[i][10] = 1;
                            }

                            if (tile == 29) {
                                this.objects[i][10] = 2;
                            }
                        }

                        if (this.objects[i][1] == 63) {
                            setFrame(i, 64);
                        } else {
                            setFrame(i, 63);
                        }

                        if (((this.hurtTimer == 0) && ((nearPlayer(this.objects[i][2] + 3000, this.objects[i][3] + 10000)

                                && (this.dead == false)
                        ) || (nearPlayer(this.objects[i][2] + getSpriteWidth(i) * 1000 - 3000, this.objects[i][3] + 10000)
                                && (this.dead == false)))) && (this.hurtTimer == 0)) {
                            hurtPlayer();
                        }

                        // When hit by the item, both the flyer and the item become explosions. The
                        // item's [8] 2 makes its explosion harmless, and its [10] 1 clears
                        // activeItemIndex when the explosion ends.
                        if ((this.activeItemIndex != -1) && hitsActiveItem(this.objects[i][2] / 1000 + 8, this.objects[i][3] / 1000 + 8)) {
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 0;
                            this.objects[i][9] = 1;
                            this.objects[i][10] = 1;
                            this.objects[i][5] = 0;
                            setFrame(i, 29);
                            setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                            setFrame(this.activeItemIndex, 30);
                            this.objects[this.activeItemIndex][7] = 240;
                            this.objects[this.activeItemIndex][8] = 2;
                            this.objects[this.activeItemIndex][9] = 1;
                            this.objects[this.activeItemIndex][10] = 1;
                            this.objects[this.activeItemIndex][5] = 0;
                        }

                        break;

                    // Horizontal spear: [9] 0 moves left until a 29 marker and 1 moves right until
                    // a 28, at [8] pixels per frame. Frames 65 and 66 alternate on every second
                    // update.
                    case 380:
                        if (this.objects[i][9] == 0) {
                            setPosition(i, this.objects[i][2] - this.objects[i][8]
                                    * 1000, this.objects[i][3]);

                            if ((this.objects[i][2] % 16000 == 0)
                                    && tileAt(this.objects[i][2] / 1000,
                                    this.objects[i][3] / 1000) == 29) {
                                this.objects[i][9] = 1;
                            }
                        } else {
                            setPosition(i, this.objects[i][2] + this.objects[i][8]
                                    * 1000, this.objects[i][3]);

                            if ((this.objects[i][2] % 16000 == 0)
                                    && tileAt(this.objects[i][2] / 1000,
                                    this.objects[i][3] / 1000) == 28) {
                                this.objects[i][9] = 0;
                            }
                        }

                        if (this.objects[i][10] > 0) {
                            this.objects[i][10] -= 1;
                        } else {
                            this.objects[i][10] = 1;

                            if (this.objects[i][1] == 65) {
                                setFrame(i, 66);
                            } else {
                                setFrame(i, 65);
                            }
                        }

                        // Touch points lie 3 pixels in from each side, 10 pixels below its y.
                        if (((this.hurtTimer == 0) && (nearPlayer(this.objects[i][2] + 3000,
                                this.objects[i][3] + 10000) || nearPlayer(this.objects[i][2]
                                        + getSpriteWidth(i) * 1000 - 3000, this.objects[i][3] + 10000))) && (this.hurtTimer == 0
                        )) {
                            hurtPlayer();
                        }

                        break;

                    case 390:
                        // Vertical spear. Markers 27 (down) and 26 (up) are read only when y is
                        // tile-aligned.
                        if (this.objects[i][9] == 0) {
                            setPosition(i, this.objects[i][2], this.objects[i][3] - this.objects[i][8]
                                    * 1000);

                            if ((this.objects[i][3] % 16000 == 0)
                                    && tileAt(this.objects[i][2] / 1000,
                                    this.objects[i][3] / 1000) == 27) {
                                this.objects[i][9] = 1;
                            }
                        } else {
                            setPosition(i, this.objects[i][2], this.objects[i][3] + this.objects[i][8]
                                    * 1000);

                            if ((this.objects[i][3] % 16000 == 0)
                                    && tileAt(this.objects[i][2] / 1000,
                                    this.objects[i][3] / 1000) == 26) {
                                this.objects[i][9] = 0;
                            }
                        }

                        if (this.objects[i][10] > 0) {
                            this.objects[i][10] -= 1;
                        } else {
                            this.objects[i][10] = 1;

                            if (this.objects[i][1] == 67) {
                                setFrame(i, 68);
                            } else {
                                setFrame(i, 67);
                            }
                        }

                        if (((this.hurtTimer == 0) && (nearPlayer(this.objects[i][2] + 3000,
                                this.objects[i][3] + 10000) || nearPlayer(this.objects[i][2]
                                        + getSpriteWidth(i) * 1000 - 3000, this.objects[i][3] + 10000))) && (this.hurtTimer == 0
                        )) {
                            hurtPlayer();
                        }

                        break;

                    // Hovering object: each frame adds bobH and bobV times [10] to its position,
                    // so it sways back and forth around its starting area.
                    case 400:
                        setPosition(i, this.objects[i][2] + this.bobH
                                * this.objects[i][10], this.objects[i][3] + this.bobV
                                * this.objects[i][10]);

                        if (this.objects[i][1] < 71) {
                            setFrame(i, this.objects[i][1] + 1);
                        } else {
                            setFrame(i, 69);
                        }

                        if (((this.hurtTimer == 0) && (nearPlayer(this.objects[i][2] + 3000,
                                this.objects[i][3] + 10000) || nearPlayer(this.objects[i][2]
                                        + getSpriteWidth(i) * 1000 - 3000, this.objects[i][3] + 10000))) && (this.hurtTimer == 0
                        )) {
                            hurtPlayer();
                        }

                        // Like the flyer, it is destroyed together with the item that touches it.
                        if ((this.activeItemIndex != -1) && hitsActiveItem(this.objects[i][2] / 1000 + 8, this.objects[i][3] / 1000 + 8)) {
                            this.objects[i][7] = 240;
                            this.objects[i][8] = 0;
                            this.objects[i][9] = 1;
                            this.objects[i][10] = 1;
                            this.objects[i][5] = 0;
                            setFrame(i, 29);
                            setPosition(i, this.objects[i][2] + 8, this.objects[i][3] - 8);
                            setFrame(this.activeItemIndex, 30);
                            this.objects[this.activeItemIndex][7] = 240;
                            this.objects[this.activeItemIndex][8] = 2;
                            this.objects[this.activeItemIndex][9] = 1;
                            this.objects[this.activeItemIndex][10] = 1;
                            this.objects[this.activeItemIndex][5] = 0;
                        }
                }
            }
        }
    }

    /**************************************************************************
     * Initialise graphics
     *************************************************************************/
    private void initGraphics() {
        // Every slot starts free (-1).
        this.objects = new int[this.maxObjects][11];
        this.loopIndex = 0;

        while (this.loopIndex < this.maxObjects) {
            this.objects[this.loopIndex][0] = -1;
            this.loopIndex += 1;
        }

        this.tileImages = new Image[2];

        try {
            this.tileImages[0] = Image.createImage("/tiles0.png");
            this.tileSetCols0 = (this.tileImages[0].getWidth() / 16);
        } catch (Exception e) {
        }

        // The arrow (10) and red cross (34) indicators are loaded here because dialogs and screens
        // need them before any level exists.
        this.sprites = new Image[this.spriteCount];
        loadSprite(10, "/arrow.png");
        loadSprite(34, "/redcross.png");

        try {
            this.fontImage = Image.createImage("/font.png");
            this.fontHeight = this.fontImage.getHeight();
        } catch (Exception e) {
        }

        // The back buffer is created only once: 256 by 336 pixels, 16 by 21 tiles.
        if (this.backBuffer == null) {
            this.backBuffer = Image.createImage(256, 336);
            this.backGraphics = this.backBuffer.getGraphics();
        }
    }

    private static void loadSprite(int index, String fileName) {
        sprites[index] = null;
        System.gc();

        try {
            sprites[index] = Image.createImage(fileName);
        } catch (Exception e) {
        }
    }

    private static void saveGame() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            DataOutputStream stream = new DataOutputStream(out);
            stream.writeInt(levelIndex);
            stream.writeInt(lives);
            stream.writeInt(score);

            if (hasGun) {
                stream.writeInt(1);
            } else {
                stream.writeInt(0);
            }

            if (hasShield) {
                stream.writeInt(1);
            } else {
                stream.writeInt(0);
            }

            stream.writeInt(hitPoints);
            stream.writeInt(coins);

            if (hasBoots) {
                stream.writeInt(1);
            } else {
                stream.writeInt(0);
            }

            if (hasKey) {
                stream.writeInt(1);
            } else {
                stream.writeInt(0);
            }

            stream.close();

            byte[] serializedRecord = out.toByteArray();

            if (!hasSaveGame) {
                saveStore.addRecord(serializedRecord, 0, serializedRecord.length);
            } else {
                saveStore.setRecord(1, serializedRecord, 0, serializedRecord.length);
            }

            out.close();
        } catch (Exception e) {
        }
    }

    private void addScore(int score) {
        for (int i = 0; i < 6; i++) {
            if (score > this.highScores[i]) {
                for (int j = 5; j > i; j--) {
                    this.highScores[j] = this.highScores[j - 1];
                    this.highScoreNames[j] = this.highScoreNames[j - 1];
                }

                this.highScores[i] = score;
                this.highScoreNames[i] = this.playerName;
                score = 0;
                this.playerName = "";
            }
        }

        saveScores();
    }

    private static void saveScores() {
        for (int i = 1; i < 7; i++) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                DataOutputStream stream = new DataOutputStream(out);
                stream.writeUTF(highScoreNames[(i - 1)]);
                stream.writeInt(highScores[(i - 1)]);

                stream.close();

                byte[] serializedRecord = out.toByteArray();
                scoreStore.setRecord(i, serializedRecord, 0, serializedRecord.length);
                out.close();
            } catch (Exception e) {
            }
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(out);

            if (musicOn) {
                stream.writeInt(1);
            } else {
                stream.writeInt(0);
            }

            if (sfxOn) {
                stream.writeInt(1);
            } else {
                stream.writeInt(0);
            }

            stream.close();

            byte[] serializedRecord = out.toByteArray();

            scoreStore.setRecord(7, serializedRecord, 0, serializedRecord.length);

            out.close();
        } catch (Exception e) {
        }
    }

    private static void loadScores() {
        for (int i = 1; i < 7; i++) {
            try {
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(scoreStore.getRecord(i)));
                highScoreNames[(i - 1)] = stream.readUTF();
                highScores[(i - 1)] = stream.readInt();
                stream.close();
            } catch (Exception e) {
            }
        }

        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(scoreStore.getRecord(7)));

            if (stream.readInt() == 1) {
                musicOn = true;
            } else {
                musicOn = false;
            }

            if (stream.readInt() == 1) {
                sfxOn = true;
            } else {
                sfxOn = false;
            }

            stream.close();
        } catch (Exception e) {
        }
    }

    private static void appendScore(int score) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(out);

            if (GameCanvas.playerName == "SOUNDMUSIC") {
                if (musicOn) {
                    stream.writeInt(1);
                } else {
                    stream.writeInt(0);
                }

                if (sfxOn) {
                    stream.writeInt(1);
                } else {
                    stream.writeInt(0);
                }
            } else {
                stream.writeUTF(GameCanvas.playerName);
                stream.writeInt(score);
            }

            stream.close();

            byte[] serializedRecord = out.toByteArray();
            scoreStore.addRecord(serializedRecord, 0,

                    serializedRecord.length);

            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Places a new object in the first free slot.
     *
     * @return slot index, or -1 if no slot is free
     */
    private static int spawnObject(int sprite, int posx, int posy, int anchor, int frame, int space, int group, int data8, int data9, int data10) {
        // Takes the first free slot. The object starts hidden (state 0) with facing 0, and frame
        // is not stored. Returns -1 when no slot is free. Also raises objectCount, which bounds
        // drawObjects.
        int index = -1;
        int count = 0;
        loopIndex = 0;

        while (loopIndex < maxObjects) {
            if (objects[loopIndex][0] == -1) {
                objects[loopIndex][0] = 0;
                objects[loopIndex][1] = sprite;
                objects[loopIndex][2] = posx;
                objects[loopIndex][3] = posy;
                objects[loopIndex][4] = anchor;
                objects[loopIndex][5] = 0;
                objects[loopIndex][6] = space;
                objects[loopIndex][7] = group;
                objects[loopIndex][8] = data8;
                objects[loopIndex][9] = data9;
                objects[loopIndex][10] = data10;
                index = loopIndex;
                loopIndex = maxObjects;
            }

            count += 1;
            loopIndex += 1;
        }

        if (count > objectCount) {
            objectCount = count;
        }

        return index;
    }

    /**
     * Draw sprites, objects and items
     *
     * @param g Graphics
     */
    private void drawObjects(Graphics g) {
        try {
            loopIndex = 0;

            while (loopIndex < objectCount + 1) {
                if (objects[loopIndex][0] == 1) {
                    int image;

                    if (objects[loopIndex][5] == 1) {
                        image = objects[loopIndex][1] + 80;
                    } else {
                        image = objects[loopIndex][1];
                    }

                    if ((objects[loopIndex][6] == 0) || (objects[loopIndex][6] == 2)) {
                        int screenX;
                        int screenY;

                        if (objects[loopIndex][6] == 2) {
                            screenX = objects[loopIndex][2] / 1000 - (this.camTileX << 4) + this.offsetX;
                            screenY = objects[loopIndex][3] / 1000 - (this.camTileY << 4) + this.offsetY;
                        } else {
                            screenX = objects[loopIndex][2] - (this.camTileX << 4) + this.offsetX;
                            screenY = objects[loopIndex][3] - (this.camTileY << 4) + this.offsetY;
                        }

                        if ((screenX >= -32) && (screenX + getSpriteWidth(loopIndex) <= 240 + getSpriteWidth(loopIndex)) && (screenY >= -32)

                                && (screenY + getSpriteHeight(loopIndex) <= 297 + getSpriteHeight(loopIndex) + 32)) {
                            g.drawImage(sprites[image], screenX, screenY, objects[loopIndex][4]);
                        }
                    } else {
                        g.drawImage(sprites[image], objects[loopIndex][2], objects[loopIndex][3], objects[loopIndex][4]);
                    }
                }

                loopIndex += 1;
            }
        } catch (Exception e) {
        }
    }

    private void loadFont() {
        try {
            this.resourceStream = getClass().getResourceAsStream("/font.dat");

            readLine(this.resourceStream);

            this.glyphCount = Integer.parseInt(readLine(this.resourceStream));
            this.glyphTable = new int[this.glyphCount][3];

            for (int i = 0; i < this.glyphCount; i++) {
                String line = readLine(this.resourceStream);
                int len = line.length();
                int start = 0;
                int index = 0;
                this.loopIndex = 0;

                while (start < len) {
                    int end = line.indexOf(",", start);
                    String value = line.substring(start, end);

                    if (index > 0) {
                        this.glyphTable[i][(this.loopIndex++)] = Integer.parseInt(value);
                    }

                    index++;
                    start = end + 1;
                }

                this.glyphTable[i][2] = line.charAt(0);
            }

            this.resourceStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Draw a text line to screen, '%' starts a new line
     *
     * @param g Graphics
     * @param line text
     * @param posx Position
     * @param posy Position
     * @param alignment 0 left, 1 right, 3 centered
     * @param minY lowest y that is drawn
     * @param maxY highest y that is drawn
     */
    private void drawText(Graphics g, String line, int posx, int posy, int alignment, int minY, int maxY) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        int clipW = g.getClipWidth();
        int startX = posx;
        int glyph = 0;
        this.lineFits = 0;

        switch (alignment) {
            case 0:
                drawTextLine(g, line, alignment, posx, posy, minY, maxY);

                break;

            case 1:
                drawTextLine(g, line, alignment, posx, posy, minY, maxY);

                break;

            case 3:
                int width = 0;
                String templine = "";

                for (int i = 0; i < line.length(); i++) {
                    if ((glyph = charToGlyph(line.charAt(i))) == -2) {
                        drawTextLine(g, templine, 0, posx - (width / 2), posy, minY, maxY);
                        posy += this.fontHeight + 1;
                        posx = startX;
                        width = 0;
                        templine = "";
                    } else {
                        int gwidth;

                        if (glyph != -1) {
                            gwidth = this.glyphTable[glyph][1];
                            templine += line.charAt(i);
                        } else {
                            gwidth = 5;
                            templine += " ";
                        }

                        width += gwidth - 1;
                    }
                }

                drawTextLine(g, templine, 0, posx - (width / 2), posy, minY, maxY);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draw a text line to screen
     *
     * @param g Graphics
     * @param line text e.g. "hello"
     * @param alignment 0 left, 1 right
     * @param posx Position
     * @param posy Position
     * @param minY lowest y that is drawn
     * @param maxY highest y that is drawn
     */
    private void drawTextLine(Graphics g, String line, int alignment, int posx, int posy, int minY, int maxY) {
        if (posy < minY) {
            return;
        } else {
            if (posy > maxY) {
                this.lineFits = 0;

                return;
            } else {
                this.lineFits = 1;
            }
        }

        int startX = posx;

        switch (alignment) {
            case 0:
                this.loopIndex = 0;

                while (this.loopIndex < line.length()) {
                    int glyph;

                    if ((glyph = charToGlyph(line.charAt(this.loopIndex))) == -2) {
                        posy += this.fontHeight + 1;
                        posx = startX;
                    } else {
                        if (glyph == -1) {
                            posx += 4;
                        } else {
                            int offset = this.glyphTable[glyph][0];
                            int width = this.glyphTable[glyph][1];
                            g.setClip(posx, posy, width, this.fontHeight);
                            g.drawImage(this.fontImage, posx - offset, posy, 20);
                            posx += width - 1;
                        }
                    }

                    loopIndex += 1;
                }

                break;

            case 1:
                this.loopIndex = (line.length() - 1);

                while (this.loopIndex > -1) {
                    int glyph;

                    if ((glyph = charToGlyph(line.charAt(this.loopIndex))) == -2) {
                        posy += this.fontHeight + 1;
                        posx = startX;
                    } else {
                        if (glyph == -1) {
                            posx -= 4;
                        } else {
                            int offset = this.glyphTable[glyph][0];
                            int width = this.glyphTable[glyph][1];
                            posx -= width - 1;
                            g.setClip(posx, posy, width, this.fontHeight);
                            g.drawImage(this.fontImage, posx - offset, posy, 20);
                        }
                    }

                    loopIndex -= 1;
                }
        }
    }

    private static int charToGlyph(int ch) {
        int glyph = -1;

        switch (ch) {
            case '(':
                glyph = ch;

                break;

            case ')':
                glyph = ch;

                break;

            case '!':
                glyph = 38;

                break;

            case '.':
                glyph = 37;

                break;

            case '#':
                glyph = 100;

                break;

            case ',':
                glyph = 36;

                break;

            case '<':
                glyph = 42;

                break;

            case '>':
                glyph = 43;

                break;

            case 'c':
                glyph = 44;

                break;

            case '%':
                glyph = -2;

                break;

            case ':':
                glyph = 39;

        }
        if ((ch > 47) && (ch < 58)) {
            glyph = ch - 48;
        } else if ((ch > 64) && (ch < 91)) {
            glyph = ch - 55;
        }

        return glyph;
    }

    private void loadLevel(String levelname) {
        this.tileTypes = null;
        this.tileData = null;
        System.gc();

        byte[] width = new byte[1];
        byte[] height = new byte[1];

        try {
            InputStream f = getClass().getResourceAsStream("/" + levelname);
            f.read(width, 0, 1);
            f.read(height, 0, 1);

            int size = width[0] * height[0];

            this.tileTypes = new byte[size];
            this.tileData = new byte[size];

            f.read(this.tileTypes, 0, size);
            f.read(this.tileData, 0, size);

            f.close();
        } catch (Exception e) {
        }

        this.mapWidth = width[0];
        this.mapHeight = height[0];
        this.camTileX = 0;
        this.camTileY = 0;

        System.gc();

        String tilesName = "tiles" + (this.tileData[0] - 30) + ".png";
        this.tileImages[1] = null;
        System.gc();

        try {
            this.tileImages[1] = Image.createImage("/" + tilesName);
            this.tileSetCols1 = (this.tileImages[1].getWidth() / 16);
        } catch (Exception e) {
        }

        int backdropNumber = this.tileData[1] - 30;

        try {
            this.backdropImage = null;
            System.gc();
            this.backdropImage = Image.createImage("/back" + backdropNumber + ".png");
        } catch (Exception e) {
        }
    }

    private void redrawEdge(int edge) {
        int startX = 0;
        int endX = 0;
        int startY = 0;
        int endY = 0;

        if (edge == 0) {
            startX = 0;
            endX = this.viewCols + 1;
            startY = 0;
            endY = this.viewRows + 1;
            this.prevCamTileX = this.camTileX;
            this.prevCamTileY = this.camTileY;
        }

        if (edge == 2) {
            startX = 0;
            endX = this.viewCols + 1;
            startY = 0;
            endY = 1;
            this.loopIndex = 320;

            while (this.loopIndex > 0) {
                this.backGraphics.setClip(0, this.loopIndex, 256, 16);
                this.backGraphics.drawImage(this.backBuffer, 0, 16, 20);
                this.loopIndex -= 16;
            }
        }

        if (edge == 8) {
            startX = 0;
            endX = this.viewCols + 1;
            startY = this.viewRows;
            endY = this.viewRows + 1;
            this.backGraphics.drawImage(this.backBuffer, 0, -16, 20);
        }

        if (edge == 4) {
            startX = 0;
            endX = 1;
            startY = 0;
            endY = this.viewRows + 1;
            this.loopIndex = 240;

            while (this.loopIndex > 0) {
                this.backGraphics.setClip(this.loopIndex, 0, 16, 336);
                this.backGraphics.drawImage(this.backBuffer, 16, 0, 20);
                this.loopIndex -= 16;
            }
        }

        if (edge == 6) {
            startX = this.viewCols;
            endX = this.viewCols + 1;
            startY = 0;
            endY = this.viewRows + 1;
            this.backGraphics.drawImage(this.backBuffer, -16, 0, 20);
        }

        drawTiles(startX, endX, startY, endY);
        this.backGraphics.setClip(0, 0, 256, 336);
    }

    /**
     * Draw tiles on screen
     *
     * @param startCol Begin col tile
     * @param endCol End col tile
     * @param startRow Begin row tile
     * @param endRow End row tile
     */
    private void drawTiles(int startCol, int endCol, int startRow, int endRow) {
        // Draws the backdrop, then the tile, for columns startCol..endCol-1 and rows
        // startRow..endRow-1 counted from the camera tile.
        int mapx = this.camTileX;
        int mapy = this.camTileY;
        int data = 0;
        int layer = 0;
        int row = 0;
        int col = 0;

        try {
            for (row = startRow; row < endRow; row++) {
                for (col = startCol; col < endCol; col++) {
                    if (mapy + row >= this.mapHeight) {
                        return;
                    }

                    int bx = this.backdropImage.getWidth() / 16;
                    int by = this.backdropImage.getHeight() / 16;
                    int tx = (this.camTileX + col) % bx;
                    int ty = (this.camTileY + row) % by;

                    this.backGraphics.setClip(col << 4, row << 4, 16, 16);
                    this.backGraphics.drawImage(this.backdropImage, (col << 4) - (tx << 4), (row << 4) - (ty << 4), 20);
                    this.backGraphics.setClip(col << 4, row << 4, 16, 16);

                    int tileIndex = this.tileTypes[((row + mapy) * this.mapWidth) + col + mapx];
                    data = this.tileData[((row + mapy) * this.mapWidth) + col + mapx];

                    if (tileIndex < 13) {
                        this.curTileCols = this.tileSetCols0;
                        layer = 0;
                    } else {
                        this.curTileCols = this.tileSetCols1;
                        layer = 1;
                        tileIndex -= 12;
                    }

                    if (tileIndex == 0) {
                        continue;
                    }

                    // negative data draws the tile from the second row of the tile set
                    if (data < 0) {
                        int setColumn = this.curTileCols - tileIndex;
                        this.backGraphics.drawImage(this.tileImages[layer], (col << 4) - (setColumn << 4),
                                (row << 4) - 16, 20);
                    } else {
                        int setColumn = tileIndex - 1;
                        this.backGraphics.drawImage(this.tileImages[layer], (col << 4) - (setColumn << 4),
                                row << 4, 20);
                    }
                }
            }

            this.backGraphics.setClip(0, 0, 256, 336);
        } catch (Exception e) {
        }
    }

    private void scrollCamera(int dir, int pixel) {
        switch (dir) {
            case 0:
                break;

            case 2:
                if (((this.playerY / 1000) - (this.camTileY << 4) < 156
                        - (getSpriteHeight(this.playerIndex) / 2)) && (this.cameraY - pixel > 0)) {
                    this.cameraY -= pixel;
                }

                break;

            case 4:
                if (this.cameraX - pixel > 0) {
                    this.cameraX -= pixel;
                }

                break;

            case 6:
                if (this.cameraX + pixel + 240000 < this.mapWidth * 16000) {
                    this.cameraX += pixel;
                }

                break;

            case 8:
                if ((this.playerY / 1000) - (this.camTileY << 4) > 188
                        - (getSpriteHeight(this.playerIndex) / 2)) {
                    if (this.cameraY + pixel + 297000 < (this.mapHeight * 16000) - 1000) {
                        this.cameraY += pixel;
                    } else {
                        this.cameraY = (this.mapHeight * 16000 - 297000 - 1000);
                    }
                }

                break;

            case 22:
                // Near the top the shake is refused, and so are its steps back down.
                if (this.cameraY - pixel > 0) {
                    this.cameraY -= pixel;
                } else {
                    this.shakeTimer = 0;
                }

                break;

            case 88:
                this.cameraY += pixel;
        }

        this.camTileX = (this.cameraX / 16000);
        this.camTileY = (this.cameraY / 16000);
        this.offsetX = -1 * (this.cameraX / 1000 - (this.camTileX << 4));
        this.offsetY = -1 * (this.cameraY / 1000 - (this.camTileY << 4));

        if ((this.camTileX != this.prevCamTileX) && (dir == 6)) {
            redrawEdge(6);
        }

        if ((this.camTileX != this.prevCamTileX) && (dir == 4)) {
            redrawEdge(4);
        }

        if ((this.camTileY != this.prevCamTileY) && (dir == 8)) {
            redrawEdge(8);
        }

        if ((this.camTileY != this.prevCamTileY) && (dir == 2)) {
            redrawEdge(2);
        }

        if ((this.camTileY != this.prevCamTileY) && (dir == 88)) {
            redrawEdge(8);
        }

        if ((this.camTileY != this.prevCamTileY) && (dir == 22)) {
            redrawEdge(2);
        }

        this.prevCamTileX = this.camTileX;
        this.prevCamTileY = this.camTileY;
    }

    private static int tileAt(int x, int y) {
        try {
            if ((y <= 0) || (x <= 0)) {
                return 0;
            }

            lastTileX = (x / 16);
            lastTileY = (y / 16);
            int value = tileData[lastTileY * mapWidth + lastTileX];

            if (value < 0) {
                value += 128;
            }

            return value;
        } catch (Exception e) {
        }

        return 0;
    }

    private static int tileTypeAt(int x, int y) {
        try {
            if ((y <= 0) || (x <= 0)) {
                return 0;
            }

            return tileTypes[((y / 16) * mapWidth + x / 16)];
        } catch (Exception e) {
        }

        return 0;
    }

    private static void setTile(int x, int y, byte tiletype, byte tiledata) {
        try {
            if (tiletype != -1) {
                tileTypes[((y / 16) * mapWidth + x / 16)] = tiletype;
            }

            if (tiledata != -1) {
                tileData[((y / 16) * mapWidth + x / 16)] = tiledata;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Action 2 starts a jump at -jumpPower and leaves any platform. Actions 4 and 6 walk left and
     * right by moveSpeed unless the cell 8 pixels ahead at foot height is solid (1, 2, 5, 7) or a
     * block is touched; they also step the walk frames 1 to 5.
     */
    private void setPlayerAction(int action) {
        if (action != lastAction) {
            cooldown = 0;
        }

        switch (action) {
            case 2:
                if (this.jumping != 1) {
                    this.jumping = 1;
                    this.jumpSpeed = (-this.jumpPower);
                    this.riddenIndex = -1;
                }

                break;

            case 4:
                this.facing = 1;

                if ((lastTile = tileAt((playerX / 1000) - 8, playerY / 1000)) != 1) {
                    if ((lastTile != 5) && (lastTile != 2) && (lastTile != 7)) {
                        if (rightHitIndex == -1) {
                            scrollCamera(4, -moveSpeed);
                            playerX -= -moveSpeed;
                        }
                    }
                }

                if (cooldown > 0) {
                    cooldown -= 1;
                } else {
                    cooldown = 0;
                    setFacing(playerIndex, 1);

                    if (this.jumping == 1) {
                        setFrame(this.playerIndex, 4);
                    } else {
                        if (objects[playerIndex][1] == 5) {
                            setFrame(this.playerIndex, 1);
                        } else {
                            setFrame(this.playerIndex, objects[this.playerIndex][1] + 1);
                        }
                    }
                }

                break;

            case 6:
                this.facing = 0;

                if ((lastTile = tileAt((playerX / 1000) + 8, playerY / 1000)) != 1) {
                    if ((lastTile != 5) && (lastTile != 2) && (lastTile != 7)) {
                        if (leftHitIndex == -1) {
                            scrollCamera(6, moveSpeed);
                            playerX += moveSpeed;
                        }
                    }
                }

                if (cooldown > 0) {
                    cooldown -= 1;
                } else {
                    cooldown = 0;
                    setFacing(playerIndex, 0);

                    if (this.jumping == 1) {
                        setFrame(this.playerIndex, 4);
                    } else {
                        if (objects[playerIndex][1] == 5) {
                            setFrame(this.playerIndex, 1);
                        } else {
                            setFrame(this.playerIndex, objects[this.playerIndex][1] + 1);
                        }
                    }
                }
        }

        this.lastAction = action;
    }

    private void updateJump() {
        if ((this.jumping == 1) && (this.riddenIndex == -1) && (this.swinging == 0)) {
            if (this.jumpSpeed < 0) {
                this.jumpSpeed += 500;

                if (this.jumpSpeed < 0) {
                    if (this.dead) {
                        setFrame(this.playerIndex, 9);
                    } else {
                        setFrame(this.playerIndex, 4);
                    }

                    for (int i = 0; i < -this.jumpSpeed / 1000; i++) {
                        this.playerY -= 1000;
                        this.airborne = true;

                        if ((this.lastTile = tileAt(this.playerX / 1000, this.playerY / 1000 - 8)) == 2

                                || (this.lastTile == 1)
                                || (this.lastTile == 5)
                                || (this.lastTile == 7)) {
                            this.jumping = 0;
                            i = -this.jumpSpeed / 1000;
                            this.fallSpeed = 0;
                        }
                    }
                }

                if (this.jumpSpeed < 0) {
                    scrollCamera(2, -this.jumpSpeed);
                } else {
                    scrollCamera(8, this.jumpSpeed);
                }

                if (this.facing == 1) {
                    setFacing(this.playerIndex, 1);
                } else {
                    setFacing(this.playerIndex, 0);
                }

            } else {
                this.jumping = 0;
                this.fallSpeed = 0;
            }
        } else {
            this.jumping = 0;

        }
    }

    private void updateFall() {
        if ((this.jumping == 0) && (this.riddenIndex == -1) && (this.swinging == 0)) {
            this.falling = 1;

            for (int i = 0; i < this.fallSpeed / 1000; i++) {
                if (((lastTile = tileAt(this.playerX / 1000, (this.playerY + 1000) / 1000)) == 2

                        || (lastTile == 1)
                        || (lastTile == 5)
                        || (lastTile == 7)) && !this.dead) {
                    i = this.fallSpeed / 1000;
                    this.fallSpeed = 500;
                    this.falling = 0;
                    this.descending = 0;
                    this.airborne = false;
                } else {
                    this.playerY += 1000;
                    this.airborne = true;

                    scrollCamera(8, 1000);

                    if (this.dead) {
                        setFrame(this.playerIndex, 9);

                        if (objects[this.sparkIndex][0] == 0) {
                            setPosition(this.sparkIndex, objects[this.playerIndex][2],
                                    objects[this.playerIndex][3] - 16);
                            showObject(this.sparkIndex);
                        }

                        if (objects[this.dustIndexA][0] == 0) {
                            setPosition(this.dustIndexA, objects[this.playerIndex][2],

                                    objects[this.playerIndex][3] - 16);
                            showObject(this.dustIndexA);
                        }

                        if (objects[this.dustIndexB][0] == 0) {
                            setPosition(this.dustIndexB, objects[this.playerIndex][2],

                                    objects[this.playerIndex][3] - 16);
                            showObject(this.dustIndexB);
                        }
                    } else {
                        setFrame(this.playerIndex, 5);
                    }

                    this.descending = 1;
                }
            }

            if (this.falling != 0) {
                this.fallSpeed += 1000;
            }

            if (this.facing == 1) {
                setFacing(this.playerIndex, 1);
            } else {
                setFacing(this.playerIndex, 0);
            }

        } else {
            this.falling = 0;

        }
    }

    /**
     * Hide a sprite but keep its slot
     *
     * @param id Object slot
     */
    private static void hideObject(int id) {
        objects[id][0] = 0;
    }

    /**
     * Draw a sprite to screen
     *
     * @param id Object slot
     */
    private static void showObject(int id) {
        objects[id][0] = 1;
    }

    /**
     * Remove a sprite
     *
     * @param id Object slot
     */
    private static void removeObject(int id) {
        objects[id][0] = -1;
        objects[id][1] = 0;
        objects[id][2] = 0;
        objects[id][3] = 0;
        objects[id][4] = 0;
        objects[id][5] = 0;
        objects[id][6] = 0;
        objects[id][7] = 0;
        objects[id][8] = 0;
        objects[id][9] = 0;
        objects[id][10] = 0;
    }

    /**
     * Set x,y sprite position
     *
     * @param id Object slot
     * @param x Position
     * @param y Position
     */
    private static void setPosition(int id, int x, int y) {
        objects[id][2] = x;
        objects[id][3] = y;
    }

    /**
     * Set sprite direction
     *
     * @param id Object slot
     * @param direction Direction
     */
    private static void setFacing(int id, int direction) {
        objects[id][5] = direction;
    }

    /**
     * Set sprite frame
     *
     * @param id Object slot
     * @param frame Frame
     */
    private static void setFrame(int id, int frame) {
        objects[id][1] = frame;
    }

    /**
     * Return sprite height
     *
     * @param slot Object slot
     * @return Sprite Height
     */
    private int getSpriteHeight(int slot) {
        return this.sprites[objects[slot][1]].getHeight();
    }

    /**
     * Return sprite width
     *
     * @param slot Object slot
     * @return Sprite Width
     */
    private int getSpriteWidth(int slot) {
        return this.sprites[objects[slot][1]].getWidth();
    }

    private void readLineStrings() {
        try {
            this.resourceStream = getClass().getResourceAsStream("/L.TXT");
            this.loopIndex = 0;

            while (this.loopIndex < 65) {
                this.strings[this.loopIndex] = readLine(this.resourceStream);
                this.loopIndex += 1;
            }

            this.resourceStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Inserts '%' line breaks so that no line is wider than 220 pixels
     */
    private void wrapStrings() {
        // Rewrites lines 1-63 so no line is wider than 220 pixels. Characters count their glyph
        // width - 1 and spaces or breaks count 4. hasBreak = 1 means breakIndex marks the last space
        // or break that fitted.
        char ch = ' ';
        int breakIndex = 0;
        int width = 0;
        int length = 0;

        for (int m = 1; m < 64; m++) {
            String text = this.strings[m];
            length = text.length();
            width = 0;
            breakIndex = 0;
            String wrapped = "";
            int hasBreak = 0;

            for (int l = 0; l < length; l++) {
                if (((ch = text.charAt(l)) != ' ') && (ch != '%')) {
                    wrapped = wrapped + text.charAt(l);
                    width += glyphWidth(ch) - 1;
                }

                if (ch == '%') {
                    wrapped = wrapped + "%";

                    if (hasBreak == 0) {
                        width = 0;
                        breakIndex = l;
                    }
                }

                if ((ch == ' ') || (l + 1 == length) || (ch == '%')) {
                    width += 4;

                    if (width > 220) {
                        if (hasBreak == 1) {
                            // breakIndex is an index into text. Up to this point wrapped holds one
                            // character per character of text read, so the same index cuts
                            // wrapped.
                            wrapped = wrapped.substring(0, breakIndex) + "%";
                            l = breakIndex;
                            hasBreak = 0;
                            width = 0;
                        } else {
                            wrapped = wrapped + "%";
                            breakIndex = l;
                            width = 0;
                            hasBreak = 0;
                        }
                    } else {
                        if (ch == ' ') {
                            wrapped = wrapped + " ";
                        }

                        if (ch == '%') {
                            width = 0;
                        }

                        breakIndex = l;
                        hasBreak = 1;
                    }
                }
            }

            this.strings[m] = wrapped;
        }
    }

    private static int glyphWidth(int ch) {
        for (int i = 0; i < glyphCount; i++) {
            if (GameCanvas.glyphTable[i][2] == ch) {
                return GameCanvas.glyphTable[i][1];
            }
        }

        return -1;
    }

    /**
     * Read a linebreak terminated line from file
     *
     * @param f Input stream
     * @return Line read
     */
    private static String readLine(InputStream f) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int r = 0;

            while (((r = f.read()) != -1) && (r != 10)) {
                if (r != 13) {
                    bytes.write(r);
                }
            }

            bytes.close();

            byte[] b = bytes.toByteArray();

            if (b.length > 0) {
                return decodeUtf(b);
            }

            return r != -1 ? "" : null;
        } catch (Exception e) {
        }

        return "x";
    }

    private static String decodeUtf(byte[] b) {
        try {
            if (b == null) {
                return null;
            }

            byte[] b2 = new byte[b.length + 2];

            b2[0] = ((byte) (b.length >>> 8));
            b2[1] = ((byte) b.length);

            System.arraycopy(b, 0, b2, 2, b.length);

            return new DataInputStream(new ByteArrayInputStream(b2)).readUTF();
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Sleeps for delay ms regarding to already consumed time
     *
     * @param start System.currentTimeMillis() at beginning of frame
     * @param delay Length per frame in ms
     * @return 1 if more than 10 ms were left, -1 if less than 5 ms were left, else 0
     */
    private static int sleepFrame(long start, int delay) {
        int result = 0;

        int tdelay = (int) (delay - (System.currentTimeMillis() - start));

        if (tdelay > 10) {
            result = 1;
        } else if (tdelay < 5) {
            tdelay = 5;
            result = -1;
        }

        try {
            Thread.sleep(tdelay);
        } catch (Exception e) {
        }

        return result;
    }

    // translated image index
    private int resolveSpriteType(int tileType) {
        switch (tileType) {
            case 1:
                return 12;

            case 2:
                return 20;

            case 3:
                return 13;

            case 4:
                return 37;

            case 5:
                return 37;

            case 6:
                return 15;

            case 8:
                return 16;

            case 9:
                return 17;

            case 10:
                return 18;

            case 11:
                return 19;

            case 7:
                // (nextInt() >>> 1) is never negative, so % 11 gives 0..10. 0 becomes 1, +10 gives
                // 11..20, and 17 is replaced by 18, so the lookup of rnd - 10 skips type 7 itself.
                int rnd = (random.nextInt() >>> 1) % 11;

                if (rnd <= 0) {
                    rnd = 1;
                }

                rnd += 10;

                if (rnd == 17) {
                    rnd += 1;
                }

                return resolveSpriteType(rnd - 10);
        }

        return -1;
    }

    private static int lowSevenBits(int b) {
        if (b < 0) {
            b += 128;
        }

        return b;
    }

    private boolean nearPlayer(int x, int y) {
        if ((x > playerX - 10000) && (x < playerX + 10000) && (y > playerY - (getSpriteHeight(playerIndex) * 1000)) && (y < playerY)

                && (dead == false)) {
            return true;
        }

        return false;
    }

    /**
     * Pixel test within 10 pixels of the item; callers must check activeItemIndex is not -1 first.
     */
    private boolean hitsActiveItem(int x, int y) {
        if ((x > objects[activeItemIndex][2] - 10) && (x < objects[activeItemIndex][2] + 10) && (y > objects[activeItemIndex][3] - 10)

                && (y < objects[activeItemIndex][3] + 10)) {
            return true;
        }

        return false;
    }

    private void resetLevel() {
        this.carryingItem = false;
        this.invulnerable = false;
        this.checkpointX = 0;
        this.checkpointY = 0;
        this.checkpointCamX = 0;
        this.checkpointCamY = 0;
        this.prevCamTileX = 0;
        this.prevCamTileY = 0;
        this.lastTile = 0;
        this.playerX = 0;
        this.playerY = 0;
        this.playerIndex = 0;
        this.capeIndex = 0;
        this.gliding = false;
        this.facing = 0;
        this.lastAction = -1;
        this.cooldown = 0;
        this.dead = false;
        this.hurtTimer = 0;
        this.sparkIndex = -1;
        this.popupIndex = -1;
        this.activeItemIndex = -1;
        this.itemIndex = -1;
        this.weaponIndex = -1;
        this.rightHitIndex = -1;
        this.leftHitIndex = -1;
        this.jumpSpeed = 0;
        this.jumping = 0;
        this.airborne = false;
        this.lastMapId = -1;
        this.jumpLock = 0;
        this.falling = 0;
        this.descending = 0;
        this.fallSpeed = 0;
        this.actionLock = 0;
        this.riddenIndex = -1;
        this.moveSpeed = 0;
        this.backdropImage = null;
        this.tileImages[1] = null;
        this.tileTypes = null;
        this.tileData = null;
        this.cameraX = 0;
        this.cameraY = 0;
        this.offsetX = 0;
        this.offsetY = 0;

        this.loopIndex = 39;

        while (this.loopIndex < 46) {
            this.sprites[this.loopIndex] = null;
            this.loopIndex += 1;
        }

        this.loopIndex = 54;

        while (this.loopIndex < 71) {
            this.sprites[this.loopIndex] = null;
            this.loopIndex += 1;
        }

        this.loopIndex = 119;

        while (this.loopIndex < 126) {
            this.sprites[this.loopIndex] = null;
            this.loopIndex += 1;
        }

        this.loopIndex = 132;

        while (this.loopIndex < 151) {
            this.sprites[this.loopIndex] = null;
            this.loopIndex += 1;
        }

        this.loopIndex = 0;

        while (this.loopIndex < this.dialogCount) {
            this.dialogs[this.loopIndex][0] = 0;
            this.loopIndex += 1;
        }

        this.dialogShown = false;

        this.loopIndex = 1;

        while (this.loopIndex < this.maxObjects) {
            hideObject(this.loopIndex);
            removeObject(this.loopIndex);
            this.loopIndex += 1;
        }

        System.gc();
    }

    private void hurtPlayer() {
        if (!this.dead) {
            if (this.hitPoints == 1) {
                this.jumpPower = 6000;
                setPlayerAction(2);
                this.dead = true;
                this.checkpointX = this.playerX;
                this.checkpointY = this.playerY;
                this.checkpointCamX = this.cameraX;
                this.checkpointCamY = this.cameraY;

                setPosition(this.sparkIndex, objects[this.playerIndex][2],
                        objects[this.playerIndex][3] - 16);
                showObject(this.sparkIndex);
                this.hitPoints = 3;
            } else {
                this.hitPoints -= 1;
                this.hurtTimer = 100;

                setPosition(this.sparkIndex, objects[this.playerIndex][2],
                        objects[this.playerIndex][3] - 16);
                showObject(this.sparkIndex);

                this.jumpPower = 6000;
                setPlayerAction(2);
            }
        }
    }



    private static void buildMenu() {
        menuLabels[0] = strings[1];
        menuLabels[1] = strings[2];

        if (sfxOn) {
            menuLabels[2] = strings[3] + strings[8];
        } else {
            menuLabels[2] = strings[3] + strings[9];
        }

        if (musicOn) {
            menuLabels[3] = strings[4] + strings[8];
        } else {
            menuLabels[3] = strings[4] + strings[9];
        }

        menuLabels[4] = strings[5];
        menuLabels[5] = strings[10];
        menuLabels[6] = strings[6];
        menuLabels[7] = strings[7];

        menuMax = 7;
    }

    // dialogs
    private static int openDialog(int type, int posx, int posy, int width, int height, int color, int speed) {
        int freedialog = -1;

        for (int i = 0; i < 10; i++) {
            if (dialogs[i][0] == 0) {
                dialogs[i][0] = 2;
                dialogs[i][1] = 4;
                dialogs[i][2] = 60;
                dialogs[i][3] = 232;
                dialogs[i][4] = 177;
                dialogs[i][5] = color;
                dialogs[i][6] = 13;
                dialogs[i][7] = 10;
                dialogs[i][8] = 3;
                freedialog = i;
                i = 10;
            }
        }

        return freedialog;
    }

    private void drawDialogs(Graphics g) {
        if (dialogs == null) {
            return;
        }

        int bordery = 0;
        int borderx = 0;
        dialogShown = false;

        for (int index = 0; index < dialogCount; index++) {
            switch (dialogs[index][0]) {
                case 1:
                    drawBox(g, dialogs[index][1], dialogs[index][2], dialogs[index][3], dialogs[index][4],
                            dialogs[index][5]);

                    if ((dialogs[index][8] == 1) && (blinkState == 1)) {
                        g.drawImage(sprites[10], (dialogs[index][1] + dialogs[index][3]) / 2, dialogs[index][2] + dialogs[index][4], 33);
                    }

                    if (dialogs[index][8] == 2) {
                        g.drawImage(sprites[34], dialogs[index][1] + dialogs[index][3] - 7, dialogs[index][2] + dialogs[index][4], 40);
                    }

                    if (dialogs[index][8] == 3) {
                        if (blinkState == 1) {
                            g.drawImage(sprites[10], (dialogs[index][1] + dialogs[index][3]) / 2, dialogs[index][2] + dialogs[index][4], 33);
                        }

                        g.drawImage(sprites[34], dialogs[index][1] + dialogs[index][3] - 7, dialogs[index][2] + dialogs[index][4], 40);
                    }

                    dialogShown = true;

                    break;

                case 2:
                    for (int m = 0; m < dialogLoops; m++) {
                        borderx = dialogs[index][6] << 3;
                        bordery = dialogs[index][7] << 3;

                        if (m == dialogLoops - 1) {
                            drawBox(g, dialogs[index][1] + borderx, dialogs[index][2] + bordery, dialogs[index][3] - (borderx << 1),
                                    dialogs[index][4] - (bordery << 1), dialogs[index][5]);
                        }

                        if (dialogs[index][6] > 0) {
                            dialogs[index][6] -= 1;
                        }

                        if (dialogs[index][7] > 0) {
                            dialogs[index][7] -= 1;
                        }

                        if ((dialogs[index][6] == 0) && (dialogs[index][7] == 0)) {
                            dialogs[index][0] = 1;
                        }
                    }

                    break;

                case 3:
                    for (int m = 0; m < dialogLoops; m++) {
                        borderx = dialogs[index][6] << 3;
                        bordery = dialogs[index][7] << 3;

                        if (m == dialogLoops - 1) {
                            drawBox(g, dialogs[index][1] + borderx, dialogs[index][2] + bordery, dialogs[index][3] - (borderx << 1),
                                    dialogs[index][4] - (bordery << 1), dialogs[index][5]);
                        }

                        if (dialogs[index][6] < dialogs[index][3] / 2 / 8 - 1) {
                            dialogs[index][6] += 1;
                        }

                        if (dialogs[index][7] < dialogs[index][4] / 2 / 8 - 1) {
                            dialogs[index][7] += 1;
                        }

                        if ((dialogs[index][6] == dialogs[index][3] / 2 / 8 - 1) && (dialogs[index][7] == dialogs[index][4] / 2 / 8 - 1)) {
                            dialogs[index][0] = 0;
                        }
                    }
            }
        }
    }

    private static void drawBox(Graphics g, int x, int y, int width, int height, int fillcolor) {
        g.setColor(fillcolor);
        g.fillRect(x + dialogInset, y + dialogInset, width - (dialogInset << 1), height - (dialogInset << 1));

        g.setColor(0);
        g.drawRect(x, y, width - 1, height - 1);

        g.setColor(borderLight);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);

        g.setColor(borderDark);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
    }

    private void updateWeapon() {
        int side = 0;

        if ((this.hasShield) && (this.swinging != 0)) {
            setFacing(this.weaponIndex, objects[this.playerIndex][5]);

            if (this.facing == 0) {
                side = -1;
            } else {
                side = 1;
            }

            setFrame(this.weaponIndex, objects[this.playerIndex][1] + 41);

            if (objects[this.playerIndex][1] == 6) {
                setPosition(this.weaponIndex, objects[this.playerIndex][2] - 7
                        * (-side), objects[this.playerIndex][3] - 9);
            }

            if (objects[this.playerIndex][1] == 7) {
                setPosition(this.weaponIndex, objects[this.playerIndex][2] + 1
                        * (-side), objects[this.playerIndex][3] - 24);
            }

            if (objects[this.playerIndex][1] == 8) {
                setPosition(this.weaponIndex, objects[this.playerIndex][2] + 7
                        * (-side), objects[this.playerIndex][3] + 9);
            }

            showObject(this.weaponIndex);
        } else {
            hideObject(this.weaponIndex);
        }
    }

    private void playMusic(String filename, int loop) {
        if ((this.musicPlayer != null) && (filename == null)) {
            try {
                this.musicPlayer.stop();
                this.musicPlayer.deallocate();
                this.musicPlayer.close();
                this.musicPlayer = null;
            } catch (Exception e) {
            }
        }

        if (this.musicOn) {
            if (this.musicPlayer != null) {
                try {
                    this.musicPlayer.stop();
                    this.musicPlayer.deallocate();
                    this.musicPlayer.close();
                    this.musicPlayer = null;
                } catch (Exception e) {
                }
            }

            if ((filename != null) && this.musicOn) {
                try {
                    this.musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(filename), "audio/midi");
                    this.musicPlayer.realize();
                    this.musicPlayer.setLoopCount(loop);
                    ((VolumeControl) this.musicPlayer.getControl("VolumeControl")).setLevel(50);
                    this.musicPlayer.start();
                } catch (Exception e) {
                }
            }
        }
    }
}
