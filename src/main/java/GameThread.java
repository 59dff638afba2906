/*
 * Runs the game: loadLevel reads a level resource into row-major tile and collision arrays and
 * into pools of sprites, stats, enemies and effects. run then ticks at up to 20 per second,
 * reading ProgressData key bits in handleInput, advancing the live objects in update and
 * requesting a repaint. paintGame draws the layers against a camera eased toward the player and
 * lays the current transition over them. Cards, medals, game over, the ending and the chase block
 * this thread in loops that repaint until a key, a timeout or their own condition ends them. A
 * start method sets a transition's type, step and state 2, drawTransition advances it once per
 * paint, and it turns state 3 into 1.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameThread extends Thread {
    /**
     * The inner loop of run ticks only while this is true; run sets it after loading the first
     * level.
     */
    public static boolean running;
    /**
     * Read by run at start-up and in its outer loop: when set, run leaves its loop and starts
     * over, loading level 1.
     */
    public static boolean newGameRequested;
    /**
     * Like newGameRequested, but run reloads ProgressData.savedLevel instead of level 1.
     */
    public static boolean continueRequested;
    /**
     * Wall-clock milliseconds of the current tick, used for the timed-level countdown and for
     * fire-press timing.
     */
    public static long currentTime;
    /**
     * Ticks counted over the last second; a value below 6 while no message is up switches
     * ProgressData.highQuality off.
     */
    public static int fps;
    /**
     * Tick counter that paces effects (every 3rd tick), random spawns (every 100th and 104th) and
     * the pulse transition colour.
     */
    public static int frameCount;
    /**
     * Cleared by loadLevel; run shows the level message once the intro transition reaches state 1,
     * then sets this.
     */
    public static boolean levelIntroShown;
    /**
     * Live entries are indexes 0 to spriteCount-1. Both branches of loadLevel add a type 1 sprite
     * first, and drawBackground and drawTiles read sprites[0].y as the row that splits sky fill
     * from ground images.
     */
    public static Sprite[] sprites;
    public static int spriteCount;
    /**
     * A pool of 100 Stat objects built once in the constructor and reused. statCount marks the
     * live prefix, and removed stats are swapped behind it rather than discarded.
     */
    public static Stat[] stats;
    public static int statCount;
    /**
     * A pool of 40 reusable Enemy objects with the same live-prefix and swap-on-removal scheme as
     * stats.
     */
    public static Enemy[] enemies;
    public static int enemyCount;
    /**
     * Six slots; unlike stats and enemies, addEffect builds a new Effect, and clearLevel nulls the
     * used slots.
     */
    public static Effect[] effects;
    public static int effectCount;
    /**
     * The four held flags mirror their key bits on each handleInput call without a message up;
     * showMessage clears them before a card.
     */
    public static boolean downHeld;
    public static boolean extraHeld;
    public static boolean upHeld;
    public static boolean jumpHeld;
    public static long idleTime;
    public static long lastFrameTime;
    /**
     * When the up key last triggered a brake; a following up press in state 1 moves the player
     * only after 100 ms.
     */
    public static long brakeTime;
    /**
     * Tick time at which the fire key went down; the shot itself happens on release.
     */
    public static long firePressTime;
    public static Player player;
    /**
     * Top-left of the view in map pixels, recomputed each paint by cameraFollow or
     * updateCameraTimed.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Grows by one per tick while jump is the only key held, up to 104, and resets to 0 otherwise;
     * cameraFollow adds it to the previous camera Y before easing.
     */
    public static int lookOffset;
    /**
     * Scroll positions for the title background; drawTitleBackground both draws with them and
     * advances them.
     */
    public int backScrollX;
    public int groundScrollX;
    public int foregroundX;
    /**
     * Three clouds; parallel arrays indexed by cloud number.
     */
    public int[] cloudX;
    public int[] cloudY;
    public int[] cloudSpeed;
    public int skyObjectX;
    public static int counter;
    /**
     * Set to 0 before image loading starts.
     */
    public static int loadProgress;
    public static int lastImageIndex;
    public static boolean levelComplete;
    /**
     * Slot i holds image number i; imageNeeded[i] asks Medved.loadImageRes to fill that slot on
     * the next load.
     */
    public static Image[] images;
    public static boolean[] imageNeeded;
    /**
     * Five medal names indexed by medal number, parallel to medalDescriptions and medalRewards;
     * medal i uses image 81 + i.
     */
    public static final String[] medalNames = {"\u041c\u0438\u0434\u0430\u043b\u044c \u0442\u0435\u0440\u043c\u0438\u043d\u0430\u0442\u043e\u0440\u0430",
            "\u041c\u0438\u0434\u0430\u043b\u044c \u043a\u0430\u0441\u0442\u0430\u043b\u043e\u043c\u0430",
            "\u041c\u0438\u0434\u0430\u043b\u044c \u043d\u0438\u043d\u0434\u0437\u044f",
            "\u041c\u0438\u0434\u0430\u043b\u044c \u043f\u0430\u0446\u0430\u043d\u0430",
            "\u041c\u0438\u0434\u0430\u043b\u044c \u0440\u0438\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u043f\u0430\u0446\u0430\u043d\u0430"};
    public static final String[] medalDescriptions = {"\u0417\u0430 \u0443\u0431\u0438\u0439\u0441\u0442\u0432\u043e \u0432\u0441\u0435\u0445 \u0432\u0440\u0430\u0433\u043e\u0432 \u043d\u0430 \u0443\u0440\u043e\u0432\u043d\u0435. +1000 \u043c\u043e\u043d\u0435\u0442",
            "\u0417\u0430 \u043d\u0435 \u0438\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435 \u041f\u0420\u0415\u0412\u0415\u0414. +3000 \u043c\u043e\u043d\u0435\u0442",
            "\u0417\u0430 \u043f\u0440\u043e\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0435 \u0443\u0440\u043e\u0432\u043d\u044f \u0431\u0435\u0437 \u0435\u0434\u0438\u043d\u043e\u0433\u043e \u0443\u0431\u0438\u0439\u0441\u0442\u0432\u0430. +5000 \u043c\u043e\u043d\u0435\u0442",
            "\u0417\u0430 \u043f\u0440\u043e\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0435 \u0432\u0441\u0435\u0439 \u0438\u0433\u0440\u044b. +10000 \u043c\u043e\u043d\u0435\u0442",
            "\u0417\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0432\u0441\u0435\u0445 \u0437\u0430\u0447\u043e\u0442\u043e\u0432 \u043d\u0430 \u0432\u0441\u0435\u0445 \u0443\u0440\u043e\u0432\u043d\u044f\u0445. +20000 \u043c\u043e\u043d\u0435\u0442"};
    /**
     * Coins added to levelMoney when medal i is earned on a level.
     */
    public static final int[] medalRewards = {1000, 3000, 5000, 10000, 20000};
    public static long recordTime;
    public static int maxDistance = 1500;
    public static int maxHeight = 200;
    public static int[] dxTable = {0, 3, -1, 2, -1, -2, 1, 0, 3, -4, 3, -2, 0, 2, 4, 2, 6, -1, 0};
    public static int[] dyTable = {2, -1, 2, -2, 4, 1, -1, 3, -2, 1, -3, -1, 4, -1, 0, -4, -1, 4, -3};
    /**
     * End of the countdown in timed levels; update completes the level once currentTime passes it
     * by more than 100 ms.
     */
    public static long timeLimitEnd;
    /**
     * Text of the card on screen; null means none. The blocking card loops wait for handleInput to
     * set it back to null.
     */
    public static String message;
    public static int level;
    /**
     * Map size in tiles, read as signed bytes from the level file; mapWidth * mapHeight must fit
     * the 1800-byte tile and collision arrays.
     */
    public static int mapHeight;
    public static int mapWidth;
    /**
     * Row-major per-tile arrays: tile (x, y) lives at y * mapWidth + x. collisionMap holds the
     * collisionType of each tileMap code.
     */
    public static byte[] collisionMap;
    public static byte[] tileMap;
    /**
     * Read from the level file as a tile row and multiplied by 32 right after the read block, so
     * later code sees pixels.
     */
    public static int spawnRowY;
    /**
     * collisionType maps codes in this list to 1, slopeRightTiles to 3 and slopeLeftTiles to 2.
     */
    public static int[] solidTiles = {1, 2, 5, 8, 11, 12, 13, 19};
    public static int[] slopeRightTiles = {4, 6, 15};
    public static int[] slopeLeftTiles = {3, 7, 18};
    /**
     * levelMoney counts coins for the level in play; handleSummaryKeys moves it into totalMoney
     * when the summary is left.
     */
    public static int totalMoney;
    public static int levelMoney;
    /**
     * finishLevel awards medal 1 when prevedUsed is false and medal 2 when killedAny is false;
     * handleSummaryKeys clears both.
     */
    public static boolean prevedUsed;
    public static boolean killedAny;
    public static byte secretsFound;
    public static byte secretsTotal;
    /**
     * Copies frozen by finishLevel, so the summary keeps showing the finished level's counts after
     * nextLevel has loaded the next one.
     */
    public static byte shownSecretsFound;
    public static byte shownSecretsTotal;
    /**
     * Count of each medal earned on the level just finished; the summary draws one icon per count
     * and saveProgress adds them to the saved totals.
     */
    public static int[] levelMedals;
    /**
     * Extra vertical offset in pixels added when drawing tile image i; only images 18 and 116 get
     * 10.
     */
    public static byte[] imageOffsetY;
    /**
     * Flags 0 to 4 record that a medal's card has been shown once; flag 5 records the no-secrets
     * hint.
     */
    public static boolean[] medalShown;
    /**
     * Set by loadLevel: 1 by default, 2 for levels 4, 9 and 14, 3 for the built-in timed levels 5
     * and 10.
     */
    public static int levelMode;
    /**
     * 1 during play, 2 while the level summary is up, 3 once the next level is loaded and the
     * summary adds its prompt line.
     */
    public static int screenState;
    public static int firstTileX;
    public static int firstTileY;
    /**
     * paintGame compares this with level and starts an intro transition once per level change.
     */
    public static int lastLevel;
    public static boolean resetFlag;
    public static long resetTime;
    /**
     * Image index of the medal on the medal card, 81 + medal number.
     */
    public static int medalImage;
    public static boolean endingActive;
    public static long endingStartTime;
    /**
     * True while runDownChase runs; cameraFollow drops its look-ahead during that time.
     */
    public static boolean inBoss;
    public static long chaseEndTime;
    /**
     * Bit values compared against ProgressData.keys and lastKeys; a combination such as keyJump |
     * keyRight is 36, which equals neither single key.
     */
    public static int keyNone = 0;
    public static int keyLeft = 1;
    public static int keyUp = 2;
    public static int keyRight = 4;
    public static int keyDown = 8;
    public static int keyJump = 32;
    public static int keyUse = 64;
    public static int keyExtra = 128;
    public static int keyRestart = 256;
    public static int keyPause = 1024;
    public static int keyFire = 2048;
    /**
     * Set when a card finishes growing and 0 while it grows; handleInput ignores keys until 400 ms
     * after it is set.
     */
    public static long messageShownTime;
    /**
     * Wrapped line count of the card text, which sets the card's final height.
     */
    public static int messageLines;
    /**
     * Number of 20-pixel columns the bar transitions use; (screenW + 20) / 20, for example 9 on a
     * 176-pixel screen.
     */
    public static int transitionColumns;
    public static int screenW;
    public static int screenH;
    public static int transitionType;
    /**
     * 2 while a transition runs, 3 for one step once it ends, 1 when idle or finished.
     */
    public static int transitionState;
    /**
     * Progress counter of the running transition; most types add 15 per frame, the bar and stripe
     * types add 1.
     */
    public static int transitionStep;
    public static int transitionColor;

    /**
     * Builds the pools and arrays once. Stats and enemies get ready objects, while sprites and
     * effects start empty and are created by their add methods. Each cloud starts right of the
     * screen with a random Y offset and speed from Medved.nextInt.
     */
    public GameThread() {
        player = new Player();
        sprites = new Sprite[40];
        stats = new Stat[100];
        enemies = new Enemy[40];
        for (int i2 = 0; i2 < enemies.length; i2++) {
            enemies[i2] = new Enemy(0);
        }
        for (int i3 = 0; i3 < stats.length; i3++) {
            stats[i3] = new Stat(0);
        }
        levelMedals = new int[5];
        cloudX = new int[3];
        cloudY = new int[3];
        cloudSpeed = new int[3];
        for (int i4 = 0; i4 < cloudY.length; i4++) {
            cloudX[i4] = Medved.SCREEN_W + (Medved.nextInt() % 400);
            cloudY[i4] = (Medved.nextInt() % 20) + 10;
            cloudSpeed[i4] = (Medved.nextInt() % 2) + 1;
        }
        effects = new Effect[6];
        imageOffsetY = new byte[170];
        // Tile images 18 and 116 are drawn 10 pixels lower than their grid cell.
        imageOffsetY[18] = 10;
        imageOffsetY[116] = 10;
        images = new Image[170];
        imageNeeded = new boolean[170];
        medalShown = new boolean[6];
        // 1800 bytes bounds the map area, for example 60 x 30 tiles.
        tileMap = new byte[1800];
        collisionMap = new byte[1800];
        initScreen();
    }

    /**
     * Drops level objects before a load. Sprite and effect slots are nulled so their objects can
     * be collected, while stats and enemies keep their pooled objects and only their counts reset.
     */
    public final void clearLevel() {
        statCount = 0;
        for (int i2 = 0; i2 < spriteCount; i2++) {
            sprites[i2] = null;
        }
        spriteCount = 0;
        enemyCount = 0;
        for (int i3 = 0; i3 < effectCount; i3++) {
            effects[i3] = null;
        }
        effectCount = 0;
        player.reset();
        System.gc();
    }

    /**
     * Silently ignores the request when all 40 slots are used. setup runs after x and y are
     * assigned.
     */
    public final void addSprite(int type, int x, int y) {
        if (spriteCount == sprites.length) {
            return;
        }
        sprites[spriteCount] = new Sprite(type);
        sprites[spriteCount].x = x;
        sprites[spriteCount].y = y;
        sprites[spriteCount].setup();
        spriteCount++;
    }

    /**
     * Places a pooled stat at tile or pixel coordinates; with inTiles, tile (3, 2) becomes pixel
     * (96, 64).
     */
    public final void addStat(int type, int x, int y, boolean inTiles) {
        // Type 13 is never placed.
        if (type == 13) {
            return;
        }
        if (statCount == stats.length) {
            System.out.println("StatObj too small!");
            return;
        }
        // A type 34 stat costs one ammo and is refused when ammo is 1 or less; with ammo 2 it is
        // placed and ammo drops to 1.
        if (type == 34) {
            if (player.ammo <= 1) return;
            player.ammo--;
        }
        stats[statCount].setType(type);
        if (inTiles) {
            stats[statCount].setPosition(x * 32, y * 32);
        } else {
            stats[statCount].setPosition(x, y);
        }
        statCount++;
    }

    /**
     * Positions the enemy at the centre of its tile: tile (3, 5) becomes pixel (112, 176). setType
     * runs first on the pooled object.
     */
    public final void addEnemy(int type, int tileX, int tileY) {
        if (enemyCount == enemies.length) {
            return;
        }
        enemies[enemyCount].setType(type);
        enemies[enemyCount].x = (tileX * 32) + 16;
        enemies[enemyCount].y = (tileY * 32) + 16;
        enemyCount++;
    }

    /**
     * Places an enemy at pixel coordinates with a mode. start is called here only when this is the
     * first live enemy; otherwise start comes from activateEnemies.
     */
    public final void addEnemyAt(int type, int mode, int x, int y) {
        if (enemyCount == enemies.length) {
            return;
        }
        enemies[enemyCount].setType(type);
        enemies[enemyCount].x = x;
        enemies[enemyCount].y = y;
        enemies[enemyCount].setMode(mode);
        if (enemyCount == 0) {
            enemies[enemyCount].start();
        }
        enemyCount++;
    }

    /**
     * Draws the title screen's scrolling scene and advances its scroll positions in the same call,
     * so motion speed follows the repaint rate. Images 1, 5, 6, 7, 19 and 29 are drawn without
     * null checks and must be loaded first.
     */
    public final void drawTitleBackground(Graphics graphics) {
        // 7128289 is 0x6CC4E1, the fill colour shared by all background fills.
        graphics.setColor(7128289);
        graphics.fillRect(0, 0, 240, 320);
        int width = 0;
        if (images[0] != null) {
            width = images[0].getWidth();
            // Enough copies to cover the screen plus one for the wrap; with a 100-pixel image on a
            // 176-pixel screen, 1 + 276 / 100 = 3 copies.
            int hillCopies = 1 + ((Medved.SCREEN_W + width) / width);
            for (int i2 = 0; i2 < hillCopies; i2++) {
                graphics.drawImage(images[0], backScrollX + (i2 * width), 90, Medved.LEFTTOP);
            }
        }
        graphics.drawImage(images[1], 10, 0, Medved.LEFTTOP);
        if (images[4] != null) {
            graphics.drawImage(images[4], skyObjectX, 70, Medved.LEFTTOP);
        }
        if (images[2] != null) {
            for (int i3 = 0; i3 < cloudX.length; i3++) {
                graphics.drawImage(images[2], cloudX[i3], cloudY[i3], Medved.LEFTTOP);
            }
        }
        // Ground strips start at Y 100 plus the hill image height, so they sit just below the
        // hills.
        int groundCopies = 2 + (Medved.SCREEN_W / images[6].getWidth());
        int hillHeight = 0;
        if (images[0] != null) {
            hillHeight = images[0].getHeight();
        }
        for (int i4 = 0; i4 < groundCopies; i4++) {
            graphics.drawImage(images[6], groundScrollX + (i4 * images[6].getWidth()), 100 + hillHeight, Medved.LEFTTOP);
        }
        // Rows of image 7 needed to fill from below the ground strip to the bottom of the screen.
        int groundRows = 1 + ((Medved.SCREEN_H - (100 + hillHeight)) / images[7].getHeight());
        for (int i5 = 0; i5 < groundCopies; i5++) {
            for (int i6 = 0; i6 < groundRows; i6++) {
                graphics.drawImage(images[7], groundScrollX + (i5 * images[7].getWidth()), (100 + hillHeight) + images[6].getHeight() + (i6 * images[7].getHeight()), Medved.LEFTTOP);
            }
        }
        int stripCopies = 2 + (Medved.SCREEN_W / images[19].getWidth());
        for (int i7 = 0; i7 < stripCopies; i7++) {
            graphics.drawImage(images[19], groundScrollX + (i7 * images[19].getWidth()), ((100 + hillHeight) + images[6].getHeight()) - 10, Medved.LEFTTOP);
        }
        for (int i8 = 0; i8 < stripCopies; i8++) {
            graphics.drawImage(images[29], groundScrollX + (i8 * images[29].getWidth()), 100 + hillHeight, Graphics.BOTTOM | Graphics.LEFT);
        }
        graphics.drawImage(images[5], foregroundX, 120, Medved.LEFTTOP);
        // The ground scrolls 3 pixels per call and wraps by one tile width, keeping its offset
        // between minus one width and 0 so the copies stay seamless.
        groundScrollX -= 3;
        if (groundScrollX < (-images[6].getWidth())) {
            groundScrollX += images[6].getWidth();
        }
        // Once off the left edge, the sky object jumps back right by a random amount plus the
        // screen width plus 100.
        skyObjectX -= 2;
        if (skyObjectX < -70) {
            skyObjectX += (Medved.nextInt() % 100) + Medved.SCREEN_W + 100;
        }
        // The hills scroll 1 pixel per call and wrap by their own width.
        backScrollX--;
        if (backScrollX < (-width)) {
            backScrollX += width;
        }
        foregroundX -= 3;
        if (foregroundX < -100) {
            foregroundX = (Medved.nextInt() % 300) + 352;
        }
        // Each cloud moves left by its speed; past -100 it respawns right of the screen with a new
        // speed of 1 or 2.
        for (int i9 = 0; i9 < cloudX.length; i9++) {
            cloudX[i9] = cloudX[i9] - cloudSpeed[i9];
            if (cloudX[i9] < -100) {
                cloudX[i9] = Medved.SCREEN_W + (Medved.nextInt() % 200);
                cloudSpeed[i9] = 1 + (Medved.nextInt() % 2);
            }
        }
        player.drawIdle(graphics);
    }

    /**
     * Wakes enemies inside a window around the view: 5 pixels left of it, 100 pixels right of it
     * and 50 pixels above and below. Woken enemies get awake set and state 0.
     */
    public final void wakeVisibleEnemies() {
        for (int i2 = 0; i2 < enemyCount; i2++) {
            if (enemies[i2].x + 5 > cameraX && enemies[i2].x - 100 < cameraX + Medved.SCREEN_W && enemies[i2].y + 50 > cameraY && enemies[i2].y - 50 < cameraY + Medved.SCREEN_H) {
                enemies[i2].awake = true;
                enemies[i2].state = 0;
            }
        }
    }

    public final void clearScreen(Graphics graphics) {
        graphics.setColor(7128289);
        graphics.fillRect(0, 0, Medved.SCREEN_W, Medved.SCREEN_H);
    }

    /**
     * Fills behind the tiles over a 7 x 8 grid starting at the tile under the camera. x2 and y2
     * are the pixel offset of that tile, so with cameraX 70 the first column is tile 2 drawn at
     * -6.
     */
    public final void drawBackground(Graphics graphics) {
        int initialXIndex = cameraX / 32;
        int initialYIndex = cameraY / 32;
        int x2 = (initialXIndex * 32) - cameraX;
        int y2 = (initialYIndex * 32) - cameraY;
        for (int yIndex = initialYIndex; yIndex < initialYIndex + 8; yIndex++) {
            for (int xIndex = initialXIndex; xIndex < initialXIndex + 7; xIndex++) {
                int iTile = tileImageAt(xIndex, yIndex);
                byte tileFlag = collisionAt(xIndex, yIndex);
                // Cells whose row lies above the line given by sprites[0].y minus 40 and
                // Sprite.offs get the sky colour.
                if ((iTile == 0 || iTile == 18 || tileFlag != 0 && tileFlag != 1 || iTile == 8 || iTile == 9) && (yIndex - 2) * 32 <= sprites[0].y - 40 - Sprite.offs) {
                    graphics.setColor(7128289);
                    graphics.fillRect(x2 + ((xIndex - initialXIndex) * 32), y2 + ((yIndex - initialYIndex) * 32), 32, 32);
                }
                // Cells below that line get images 7 and 30 anchored to the bottom of the cell.
                if ((iTile == 0 || iTile == 8 || iTile == 9 || iTile == 12 || iTile == 11 || iTile == 18) && (yIndex - 2) * 32 > sprites[0].y - 40 - Sprite.offs) {
                    graphics.drawImage(images[7], x2 + ((xIndex - initialXIndex) * 32), y2 + ((yIndex - initialYIndex + 1) * 32), Graphics.BOTTOM | Graphics.LEFT);
                    graphics.drawImage(images[30], x2 + ((xIndex - initialXIndex) * 32), y2 + ((yIndex - initialYIndex + 1) * 32), Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
    }

    // Levels 6 to 8 use the second tile set.
    public final boolean isSecondTileset() {
        return level >= 6 && level <= 8;
    }

    /**
     * Chooses the background for the tile set in use.
     */
    public final void drawLevelBackground(Graphics graphics) {
        if (isSecondTileset()) {
            drawAltBackground(graphics);
            return;
        }
        drawBackground(graphics);
    }

    /**
     * Same grid walk and sky line as drawBackground, with the second tile set's codes; cells below
     * the line get a white fill and image 117.
     */
    public final void drawAltBackground(Graphics graphics) {
        int initialXIndex = cameraX / 32;
        int initialYIndex = cameraY / 32;
        int x2 = (initialXIndex * 32) - cameraX;
        int y2 = (initialYIndex * 32) - cameraY;
        for (int yIndex = initialYIndex; yIndex < initialYIndex + 8; yIndex++) {
            for (int xIndex = initialXIndex; xIndex < initialXIndex + 7; xIndex++) {
                int iTile = tileImageAt(xIndex, yIndex);
                byte tileFlag = collisionAt(xIndex, yIndex);
                if ((iTile == 0 || iTile == 116 || tileFlag != 0 && tileFlag != 1) && (yIndex - 2) * 32 <= sprites[0].y - 40 - Sprite.offs) {
                    graphics.setColor(7128289);
                    graphics.fillRect(x2 + ((xIndex - initialXIndex) * 32), y2 + ((yIndex - initialYIndex) * 32), 32, 32);
                }
                if ((iTile == 0 || iTile == 109 || iTile == 118 || iTile == 116) && (yIndex - 2) * 32 > sprites[0].y - 40 - Sprite.offs) {
                    graphics.setColor(16777215);
                    graphics.fillRect(x2 + ((xIndex - initialXIndex) * 32), y2 + ((yIndex - initialYIndex + 1) * 32), 32, 32);
                    graphics.drawImage(images[117], x2 + ((xIndex - initialXIndex) * 32), y2 + ((yIndex - initialYIndex + 1) * 32), Graphics.BOTTOM | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Draws sprites in one of two passes. In timed levels even indexes go in the front pass and
     * odd ones in the back pass; elsewhere types 6 and 7 are front and the rest are back.
     */
    public final void drawSprites(Graphics graphics, boolean front) {
        if (levelMode == 3) {
            for (int i2 = 0; i2 < spriteCount; i2++) {
                if (((i2 % 2) == 0) == front) {
                    sprites[i2].draw(graphics, -cameraX, -cameraY);
                }
            }
            return;
        }
        if (front) {
            for (int i3 = 0; i3 < spriteCount; i3++) {
                if (sprites[i3].type == 7 || sprites[i3].type == 6) {
                    sprites[i3].draw(graphics, -cameraX, -cameraY);
                }
            }
            return;
        }
        for (int i4 = 0; i4 < spriteCount; i4++) {
            if (!(sprites[i4].type == 7 || sprites[i4].type == 6)) {
                sprites[i4].draw(graphics, -cameraX, -cameraY);
            }
        }
    }

    // Maps the tile code at a tile position to its image index, -1 outside the map.
    public static final int tileImageAt(int x2, int y2) {
        if (x2 >= 0 && x2 < mapWidth) {
            if (y2 >= 0 && y2 < mapHeight) {
                // Codes without a case, such as 0, 9, 10, 14 and 16, map to 0, which the drawing
                // code skips.
                switch (tileMap[(y2 * mapWidth) + x2]) {
                    case 1:
                        return 6;
                    case 2:
                        return 7;
                    case 3:
                        return 9;
                    case 4:
                        return 8;
                    case 5:
                        return 10;
                    case 6:
                        return 11;
                    case 7:
                        return 12;
                    case 8:
                        return 14;
                    case 11:
                        return 18;
                    case 12:
                        return 114;
                    case 13:
                        return 108;
                    case 15:
                        return 109;
                    case 18:
                        return 118;
                    case 19:
                        return 116;
                    default:
                        return 0;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Draws the visible tiles and records the top-left tile in firstTileX and firstTileY. Rows run
     * bottom to top, starting one row above the view, so upper tiles overlap the ones below.
     */
    public final void drawTiles(Graphics graphics) {
        firstTileX = cameraX / 32;
        firstTileY = cameraY / 32;
        int i2 = (firstTileX * 32) - cameraX;
        int i3 = (firstTileY * 32) - cameraY;
        for (int i4 = (firstTileY + 8) - 1; i4 >= firstTileY - 1; i4--) {
            for (int i5 = firstTileX; i5 < firstTileX + 7; i5++) {
                // The row whose bottom edge equals sprites[0].y gets the ground edge image first,
                // 29 or 119 by tile set, with image 29's Y offset.
                if (sprites[0].y == (i4 + 1) * 32) {
                    if (isSecondTileset()) {
                        if (images[119] != null) {
                            graphics.drawImage(images[119], i2 + ((i5 - firstTileX) * 32), i3 + ((((i4 - firstTileY) + 1) * 32) + imageOffsetY[29]), Graphics.BOTTOM | Graphics.LEFT);
                        }
                    } else if (images[29] != null) {
                        graphics.drawImage(images[29], i2 + ((i5 - firstTileX) * 32), i3 + ((((i4 - firstTileY) + 1) * 32) + imageOffsetY[29]), Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                int iTile = tileImageAt(i5, i4);
                // Images 0 and -1 (empty or off map) and unloaded images are skipped.
                if (iTile > 0 && images[iTile] != null) {
                    graphics.drawImage(images[iTile], i2 + ((i5 - firstTileX) * 32), i3 + (((i4 - firstTileY) * 32) + imageOffsetY[iTile]), Medved.LEFTTOP);
                }
            }
        }
        // First tile set: when the tile below has image 7, image 19 is laid 10 pixels above the
        // bottom of tiles with images 6, 10 or 14.
        if (!isSecondTileset()) {
            for (int i6 = firstTileX; i6 < firstTileX + 7; i6++) {
                for (int i7 = firstTileY; i7 < firstTileY + 8; i7++) {
                    int tile1 = tileImageAt(i6, i7);
                    if (tileImageAt(i6, i7 + 1) == 7) {
                        if (tile1 == 6 || tile1 == 14) {
                            graphics.drawImage(images[19], i2 + ((i6 - firstTileX) * 32), i3 + (((i7 - firstTileY + 1) * 32) - 10), Medved.LEFTTOP);
                        }
                        if (tile1 == 10) {
                            graphics.drawImage(images[19], i2 + ((i6 - firstTileX) * 32), i3 + (((i7 - firstTileY + 1) * 32) - 10), Medved.LEFTTOP);
                        }
                        if (tile1 == 14) {
                            graphics.drawImage(images[19], i2 + ((i6 - firstTileX) * 32), i3 + (((i7 - firstTileY + 1) * 32) - 10), Medved.LEFTTOP);
                        }
                    }
                }
            }
            return;
        }
        // Second tile set: image 120 is laid under a tile with image 114 when the tile below has
        // image 108.
        for (int i8 = firstTileX; i8 < firstTileX + 7; i8++) {
            for (int i9 = firstTileY; i9 < firstTileY + 8; i9++) {
                int tile2 = tileImageAt(i8, i9);
                if (tileImageAt(i8, i9 + 1) == 108 && tile2 == 114) {
                    graphics.drawImage(images[120], i2 + ((i8 - firstTileX) * 32), i3 + ((i9 - firstTileY + 1) * 32), Medved.LEFTTOP);
                }
            }
        }
    }

    public final void drawEnemies(Graphics graphics) {
        for (int i2 = 0; i2 < enemyCount; i2++) {
            enemies[i2].draw(graphics);
        }
    }

    /**
     * Stats draw in both passes with the front flag passed on; effects draw only in the front pass
     * and only when visible.
     */
    public final void drawStats(Graphics graphics, boolean front) {
        for (int i2 = 0; i2 < statCount; i2++) {
            stats[i2].draw(graphics, -cameraX, -cameraY, front);
        }
        if (front) {
            for (int i3 = 0; i3 < effectCount; i3++) {
                if (effects[i3].visible) {
                    effects[i3].draw(graphics, -cameraX, -cameraY);
                }
            }
        }
    }

    public final void drawPlayer(Graphics graphics) {
        player.draw(graphics, player.x - cameraX, player.y - cameraY);
    }

    public final void drawPlayerFalling(Graphics graphics) {
        player.drawFalling(graphics, -cameraX, -cameraY);
    }

    /**
     * Summary screen. The background is tiled with image 7, and the text is skipped while the menu
     * is active.
     */
    public final void drawLevelSummary(Graphics graphics) {
        for (int i2 = 0; i2 <= 7; i2++) {
            for (int i3 = 0; i3 < 8; i3++) {
                graphics.drawImage(images[7], i2 * 32, i3 * 32, Medved.LEFTTOP);
            }
        }
        if (ProgressData.menuActive) {
            return;
        }
        Medved.drawStringImage(graphics, "\u0414\u0415\u041d\u042f\u041a \u0421\u0410\u0411\u0420\u0410\u041b: " + levelMoney, 10, 10, Medved.LEFTTOP);
        Medved.drawStringImage(graphics, "\u0412\u0421\u0418\u0412\u041e  \u0414\u0415\u041d\u042f\u041a: " + (totalMoney + levelMoney), 10, 30, Medved.LEFTTOP);
        Medved.drawStringImage(graphics, "\u0417\u0410\u0427\u041e\u0422\u041e\u0412: " + shownSecretsFound + "/" + shownSecretsTotal, 10, 50, Medved.LEFTTOP);
        // Indexes Player.statusNames by the secrets found, so the list needs at least secretsFound
        // + 1 entries.
        Medved.drawStringImage(graphics, "\u0421\u0422\u0410\u0422\u0423\u0421: " + Player.statusNames[shownSecretsFound], 10, 70, Medved.LEFTTOP);
        graphics.setColor(0);
        graphics.fillRect(0, 90, Medved.SCREEN_W, 4);
        int medalX = 10;
        int currentY = 115;
        Medved.drawStringImage(graphics, "\u041d\u0410\u0413\u0420\u0410\u0414\u042b:", 88, 102, Medved.HCENTERVCENTER);
        // The first pass only moves medalX and currentY to where the last icon goes, stepping 20
        // pixels and wrapping 45 pixels down before passing SCREEN_W - 30.
        for (int i4 = 0; i4 < levelMedals.length; i4++) {
            for (int i5 = levelMedals[i4]; i5 > 0; i5--) {
                medalX += 20;
                if (medalX + 20 + 10 > Medved.SCREEN_W) {
                    medalX = 10;
                    currentY += 45;
                }
            }
        }
        // The second pass draws icons back from that point, stepping left and wrapping up at X 10.
        // With three medals in total, medalX ends at 70 and icons are drawn at 70, 50 and 30.
        for (int i6 = 0; i6 < levelMedals.length; i6++) {
            for (int i7 = levelMedals[i6]; i7 > 0; i7--) {
                graphics.drawImage(images[81 + i6], medalX, currentY, Medved.LEFTTOP);
                medalX -= 20;
                if (medalX <= 10) {
                    medalX = 146;
                    currentY -= 45;
                }
            }
        }
        if (screenState == 3) {
            Medved.drawStringImage(graphics, "\u0416\u043c\u0438\u0442\u0435 5 \u0434\u043b\u044f \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0435\u043d\u0438\u044f", 88, 196, Medved.HCENTERVCENTER);
        }
    }

    /**
     * Draws one frame, choosing between the summary, the timed-level view and the normal level
     * view; the transition is drawn last so it covers everything.
     */
    public final void paintGame(Graphics graphics) {
        if (screenState == 2 || screenState == 3) {
            drawLevelSummary(graphics);
            drawTransition(graphics);
            return;
        }
        if (levelMode == 3) {
            // Timed levels use their own camera and show the seconds left; 45,300 ms remaining
            // prints 45.
            updateCameraTimed();
            clearScreen(graphics);
            drawSprites(graphics, false);
            drawStats(graphics, false);
            drawEnemies(graphics);
            drawPlayerFalling(graphics);
            drawSprites(graphics, true);
            drawStats(graphics, true);
            Medved.drawStringImage(graphics, "\u0412\u0420\u0415\u041c\u042f:" + ((timeLimitEnd - currentTime) / 1000L), 100, 10, Medved.LEFTTOP);
            drawTransition(graphics);
            return;
        }
        // Nothing is drawn until a level has put a sprite in slot 0.
        cameraFollow();
        if (sprites[0] != null) {
            // On the first paint after the level changes, an intro transition starts, except on
            // level 15.
            if (lastLevel != level && screenState == 1 && level != 15) {
                lastLevel = level;
                startRandomTransition(0);
            }
            drawLevelBackground(graphics);
            drawSprites(graphics, false);
            drawTiles(graphics);
            drawSprites(graphics, true);
            drawStats(graphics, false);
            drawEnemies(graphics);
            drawPlayer(graphics);
            drawStats(graphics, true);
            // Drawn again on top: the held enemy, or else the type 4 enemies that still have hit
            // points.
            if (player.heldEnemy == null) {
                for (int num = 0; num < enemyCount; num++) {
                    if (enemies[num].type == 4 && enemies[num].hitPoints != 0) {
                        enemies[num].draw(graphics);
                    }
                }
            } else {
                player.heldEnemy.drawOn(graphics, -cameraX, -cameraY);
            }
            Medved.drawStringImage(graphics, "*:\u0420\u0415\u0421\u0422\u0410\u0420\u0422", 2, (Medved.SCREEN_H - TextDraw.lineHeight(101)) - 4, Medved.LEFTTOP);
            Medved.drawStringImage(graphics, "#:\u041c\u0415\u041d\u042e", 174, (Medved.SCREEN_H - TextDraw.lineHeight(101)) - 4, Medved.RIGHTTOP);
            drawTransition(graphics);
        }
    }

    /**
     * Flags images 36 to 52, 102 to 106, 138 to 141 and 143 to 166 for the next load.
     */
    public static final void markCommonImages() {
        for (int i2 = 36; i2 < 53; i2++) {
            imageNeeded[i2] = true;
        }
        imageNeeded[102] = true;
        imageNeeded[103] = true;
        imageNeeded[104] = true;
        imageNeeded[105] = true;
        imageNeeded[106] = true;
        for (int i3 = 0; i3 < 4; i3++) {
            imageNeeded[138 + i3] = true;
            imageNeeded[143 + i3] = true;
            imageNeeded[160 + i3] = true;
        }
        imageNeeded[164] = true;
        imageNeeded[165] = true;
        imageNeeded[166] = true;
        for (int i4 = 0; i4 < 11; i4++) {
            imageNeeded[149 + i4] = true;
        }
        imageNeeded[147] = true;
        imageNeeded[148] = true;
    }

    public static final void markMedalImages() {
        for (int i2 = 81; i2 < 86; i2++) {
            imageNeeded[i2] = true;
        }
    }

    /**
     * Clears every load flag and creates the array when the constructor has not run yet.
     */
    public static final void resetImageFlags() {
        loadProgress = 0;
        if (imageNeeded == null) {
            imageNeeded = new boolean[170];
        }
        for (int i2 = 0; i2 < imageNeeded.length; i2++) {
            imageNeeded[i2] = false;
        }
    }

    /**
     * Flags the level scenery images, including 108 to 120, 124 to 127 and the medal images 81 to
     * 85.
     */
    public static final void markBaseImages() {
        imageNeeded[1] = true;
        imageNeeded[89] = true;
        imageNeeded[90] = true;
        imageNeeded[2] = true;
        imageNeeded[4] = true;
        imageNeeded[3] = true;
        imageNeeded[19] = true;
        imageNeeded[6] = true;
        imageNeeded[7] = true;
        imageNeeded[30] = true;
        imageNeeded[5] = true;
        imageNeeded[0] = true;
        imageNeeded[29] = true;
        imageNeeded[86] = true;
        for (int i2 = 0; i2 < 13; i2++) {
            imageNeeded[108 + i2] = true;
        }
        for (int i3 = 0; i3 < 4; i3++) {
            imageNeeded[124 + i3] = true;
        }
        markMedalImages();
        imageNeeded[31] = true;
    }

    public static final void markImages54To61() {
        for (int i2 = 54; i2 <= 61; i2++) {
            imageNeeded[i2] = true;
        }
    }

    public static final void markImages93To94() {
        imageNeeded[93] = true;
        imageNeeded[94] = true;
    }

    public static final void markImages95To97() {
        imageNeeded[95] = true;
        imageNeeded[96] = true;
        imageNeeded[97] = true;
    }

    public static final void markImages64To68() {
        for (int i2 = 64; i2 <= 68; i2++) {
            imageNeeded[i2] = true;
        }
    }

    public static final void markImage53() {
        imageNeeded[53] = true;
    }

    public static final void markImages128To131() {
        for (int i2 = 0; i2 < 4; i2++) {
            imageNeeded[128 + i2] = true;
        }
    }

    public static final void markImages61To69() {
        for (int i2 = 61; i2 <= 69; i2++) {
            imageNeeded[i2] = true;
        }
    }

    /**
     * These three mark methods also flag image 35.
     */
    public static final void markImages75To78() {
        for (int i2 = 75; i2 <= 78; i2++) {
            imageNeeded[i2] = true;
        }
        imageNeeded[35] = true;
    }

    public static final void markImages72To75() {
        for (int i2 = 72; i2 <= 75; i2++) {
            imageNeeded[i2] = true;
        }
        imageNeeded[35] = true;
    }

    public static final void markImages78To81() {
        for (int i2 = 78; i2 <= 81; i2++) {
            imageNeeded[i2] = true;
        }
        imageNeeded[35] = true;
    }

    /**
     * Loads the common and base images from a clean flag set. A load error is printed and
     * swallowed, so failed slots stay null.
     */
    public static final void loadAllImages() {
        resetImageFlags();
        markCommonImages();
        markBaseImages();
        try {
            Medved.loadImageRes(images, imageNeeded, Medved.StrImageFolder + "pics", true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Loads whatever is flagged without clearing flags first, so flags set since the last reset
     * all count.
     */
    public static final void loadMarkedImages() {
        loadProgress = 0;
        try {
            Medved.loadImageRes(images, imageNeeded, Medved.StrImageFolder + "pics", true);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * run picks up the flag. allSecretsFound starts true and finishLevel clears it for any level
     * left with secrets unfound.
     */
    public final void requestNewGame() {
        newGameRequested = true;
        ProgressData.allSecretsFound = true;
        ProgressData.savedLevel = 1;
    }

    /**
     * Restores the default key bit values and the reset state.
     */
    public final void init() {
        keyLeft = 1;
        keyUp = 2;
        keyRight = 4;
        keyDown = 8;
        keyJump = 32;
        keyUse = 64;
        keyExtra = 128;
        keyRestart = 256;
        keyPause = 1024;
        keyFire = 2048;
        resetFlag = false;
        resetTime = 0L;
    }

    // Collision type at a pixel position, -1 outside the map.
    public static final byte collisionAt(int x2, int y2) {
        // Lookups use a point 14 pixels higher than the one given.
        y2 -= 14;
        if (x2 >= 0 && x2 < mapWidth * 32) {
            if (y2 >= 0 && y2 < mapHeight * 32) {
                // In timed levels any point inside the map reports 0.
                if (levelMode == 3) {
                    return 0;
                }
                int i2 = x2 / 32;
                int j2 = y2 / 32;
                byte code = collisionMap[(j2 * mapWidth) + i2];
                if (code == 0) {
                    return 0;
                }
                if (code == 1) {
                    // Code 1 is solid, except tiles 11 and 19, whose lower half (y % 32 above 16)
                    // reports 0.
                    if ((tileMap[(j2 * mapWidth) + i2] != 11 && tileMap[(j2 * mapWidth) + i2] != 19) || y2 % 32 <= 16) {
                        return 1;
                    }
                    return 0;
                }
                if (code == 3) {
                    // Code 3 is clear above the anti-diagonal: with x % 32 = 10 and y % 32 = 30
                    // the sum 40 exceeds 32, so it reports 3.
                    if ((x2 % 32) + (y2 % 32) <= 32) {
                        return 0;
                    }
                    return 3;
                }
                if (code == 2) {
                    // Code 2 is clear where x % 32 is greater than y % 32.
                    if (x2 % 32 > y2 % 32) {
                        return 0;
                    }
                    return 2;
                }
                return 0;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Aims the camera at the player, then limits how far it moves per frame. The clamps at the end
     * run after the easing, so they have the last word.
     */
    private void cameraFollow() {
        int prevX = cameraX;
        int prevY = cameraY + lookOffset;
        int leadX = 0;
        // A 42-pixel look-ahead in the facing direction, dropped during transition type 100, the
        // chase and player motions 5 and 6.
        if (transitionType != 100 && !inBoss && player.motion != 5 && player.motion != 6) {
            if (player.dir == 2) {
                leadX = 42;
            }
            if (player.dir == 1) {
                leadX = -42;
            }
        }
        int downShift = 0;
        if (player.dir == 4) {
            downShift = 32;
        }
        // Places the player's centre 88 pixels from the left edge, then clamps to the map's width.
        cameraX = (player.x - 88) + (Player.width / 2) + leadX;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX + Medved.SCREEN_W >= mapWidth * 32) {
            cameraX = (mapWidth * 32) - Medved.SCREEN_W;
        }
        if (levelMode == 3) {
            cameraY = ((player.y - 34) + 32) + downShift;
        } else {
            cameraY = ((player.y - 104) + 32) + downShift;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY + 32 >= mapHeight * 32) {
            cameraY = (mapHeight * 32) + 32;
        }
        // The camera moves at most 5 pixels sideways per frame: from 100 toward 120 it goes to
        // 105.
        if (Medved.abs(prevX - cameraX) > 5) {
            if (prevX - cameraX < 0) {
                cameraX = prevX + 5;
            } else {
                cameraX = prevX - 5;
            }
        }
        // Vertical movement is limited to 10 pixels per frame, measured from the previous Y plus
        // lookOffset.
        if (Medved.abs(prevY - cameraY) > 10) {
            if (prevY - cameraY < 0) {
                cameraY = prevY + 10;
            } else {
                cameraY = prevY - 10;
            }
        }
        // The camera top is kept no lower than the player, and the view is kept above the map's
        // bottom edge.
        if (cameraY > player.y) {
            cameraY = player.y;
        }
        if (cameraY + Medved.SCREEN_H >= 32 * mapHeight) {
            cameraY = (-Medved.SCREEN_H) + (32 * mapHeight);
        }
    }

    /**
     * Camera for timed levels: the same horizontal rule as cameraFollow, with the vertical target
     * taken from Player.lookUp and no map clamp before easing.
     */
    private void updateCameraTimed() {
        int prevX = cameraX;
        int prevY = cameraY;
        int xDelta = 0;
        if (player.dir == 2) {
            xDelta = 42;
        }
        if (player.dir == 1) {
            xDelta = -42;
        }
        cameraX = (player.x - 88) + (Player.width / 2) + xDelta;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX + Medved.SCREEN_W >= mapWidth * 32) {
            cameraX = (mapWidth * 32) - Medved.SCREEN_W;
        }
        cameraY = (player.y - Player.lookUp) - 104;
        if (Medved.abs(prevX - cameraX) > 5) {
            if (prevX - cameraX < 0) {
                cameraX = prevX + 5;
            } else {
                cameraX = prevX - 5;
            }
        }
        // Vertical easing starts at a 10-pixel gap but moves 5 pixels per frame.
        if (Medved.abs(prevY - cameraY) > 10) {
            if (prevY - cameraY < 0) {
                cameraY = prevY + 5;
            } else {
                cameraY = prevY - 5;
            }
        }
        if (cameraY > player.y) {
            cameraY = player.y;
        }
        if (cameraY + Medved.SCREEN_H >= 32 * mapHeight) {
            cameraY = (-Medved.SCREEN_H) + (32 * mapHeight);
        }
    }

    /**
     * The first list that matches wins: code 2 gives 1, code 4 gives 3, code 3 gives 2, and
     * unlisted codes give 0. The slope loop reads slopeLeftTiles with slopeRightTiles' index, so
     * both lists must be the same length.
     */
    public final byte collisionType(byte t2) {
        for (int i2 = 0; i2 < solidTiles.length; i2++) {
            if (t2 == solidTiles[i2]) {
                return 1;
            }
        }
        for (int i3 = 0; i3 < slopeRightTiles.length; i3++) {
            if (t2 == slopeRightTiles[i3]) {
                return 3;
            }
            if (t2 == slopeLeftTiles[i3]) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Loads a level. Levels 5 and 10 are built in code as timed levels, and the rest are read from
     * a resource named by the level number. The read values are signed bytes, so a value above 127
     * comes in negative.
     */
    public final void loadLevel(int number) {
        byte randomSprites = 0;
        clearLevel();
        resetImageFlags();
        levelIntroShown = false;
        secretsFound = 0;
        secretsTotal = 0;
        levelMode = 1;
        player.dir = 2;
        player.dead = false;
        player.ammo = 5;
        // Levels 4, 9 and 14 run in mode 2.
        if (number == 4 || number == 9 || number == 14) {
            levelMode = 2;
        }
        if (number != 5 && number != 10) {
            try {
                // File layout starts with height, width, then one tile byte per cell in row order;
                // each cell's collision code is derived as it is read.
                DataInputStream dataInputStream = new DataInputStream(Medved.Instance.getClass().getResourceAsStream(Medved.StrImageFolder + number));
                mapHeight = dataInputStream.readByte();
                mapWidth = dataInputStream.readByte();
                for (int i3 = 0; i3 < mapWidth * mapHeight; i3++) {
                    tileMap[i3] = dataInputStream.readByte();
                    collisionMap[i3] = collisionType(tileMap[i3]);
                    // Tile code 9 spawns a 3 x 3 block of stats at that cell.
                    if (tileMap[i3] == 9) {
                        addBlockGrid((i3 % mapWidth) * 32, (i3 / mapWidth) * 32);
                    }
                    // Flags the tile's image so that only images the map uses are loaded.
                    int tile = tileImageAt(i3 % mapWidth, i3 / mapWidth);
                    if (tile > 0) {
                        imageNeeded[tile] = true;
                    }
                }
                // A count byte, then type, x and y tile bytes per stat.
                byte statsInFile = dataInputStream.readByte();
                for (int i4 = 0; i4 < statsInFile; i4++) {
                    int placed = statCount;
                    byte statType = dataInputStream.readByte();
                    addStat(statType, dataInputStream.readByte(), dataInputStream.readByte(), true);
                    // Type 51 stats carry a UTF text right after their three bytes, read even when
                    // addStat refuses the stat.
                    if (statType == 51) {
                        String text = dataInputStream.readUTF();
                        if (statCount > placed) stats[placed].text = text;
                    }
                }
                // A count byte, then type, tile x, tile y and mode bytes per enemy.
                byte enemiesInFile = dataInputStream.readByte();
                for (int i5 = 0; i5 < enemiesInFile; i5++) {
                    addEnemy(dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte());
                    enemies[enemyCount - 1].setMode(dataInputStream.readByte());
                }
                // After the enemies: one stat of type 5 at a tile, then the rows of the two fixed
                // sprites of types 1 and 5.
                addStat(5, dataInputStream.readByte(), dataInputStream.readByte(), true);
                addSprite(1, 0, dataInputStream.readByte() * 32);
                addSprite(5, 0, dataInputStream.readByte() * 32);
                // A count byte, then type and tile x and y per sprite, converted to pixels.
                byte spritesInFile = dataInputStream.readByte();
                for (int i6 = 0; i6 < spritesInFile; i6++) {
                    addSprite(dataInputStream.readByte(), dataInputStream.readByte() * 32, dataInputStream.readByte() * 32);
                }
                // A count byte, then type, x, y and direction bytes, an int value and a boolean
                // per effect.
                byte effectsInFile = dataInputStream.readByte();
                for (int i7 = 0; i7 < effectsInFile; i7++) {
                    addEffect(dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readByte(), dataInputStream.readInt(), dataInputStream.readBoolean());
                }
                // The tail: spawn row, count of random sprites, player tile x and y as ints, and
                // the intro message as UTF. The camera starts a screen below the player, so the
                // eased camera slides up into view.
                spawnRowY = dataInputStream.readByte();
                randomSprites = dataInputStream.readByte();
                player.x = dataInputStream.readInt() * 32;
                player.y = dataInputStream.readInt() * 32;
                cameraX = player.x;
                cameraY = player.y + Medved.SCREEN_H;
                message = dataInputStream.readUTF();
                dataInputStream.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            spawnRowY *= 32;
            // Each random type 2 sprite gets a random X within the screen width and a Y within 16
            // pixels of the spawn row.
            for (int i8 = 0; i8 < randomSprites; i8++) {
                addSprite(2, Medved.nextInt() % Medved.SCREEN_W, spawnRowY + (Medved.nextInt() % 32) - 16);
            }
            markBaseImages();
            markCommonImages();
            imageNeeded[33] = true;
            imageNeeded[34] = true;
            loadMarkedImages();
            activateEnemies();
            levelComplete = false;
            return;
        }
        // Timed level: a fixed 7 x 200 tile map with the player three rows above the bottom, at Y
        // 6304, and no file read.
        levelMode = 3;
        mapWidth = 7;
        mapHeight = 200;
        player.x = 88;
        player.y = (mapHeight - 3) * 32;
        Player.lookUp = 0;
        cameraX = player.x;
        cameraY = player.y + Medved.SCREEN_H;
        player.setupTimedLevel();
        addSprite(1, 0, 224);
        addSprite(5, 0, 32);
        // Level 5 runs for 60 seconds and level 10 for 80.
        if (number == 5) {
            timeLimitEnd = currentTime + 60000L;
        }
        if (number == 10) {
            timeLimitEnd = currentTime + 80000L;
        }
        markCommonImages();
        markBaseImages();
        markImages64To68();
        markImages95To97();
        imageNeeded[31] = true;
        imageNeeded[69] = true;
        imageNeeded[70] = true;
        imageNeeded[71] = true;
        loadMarkedImages();
        activateEnemies();
        message = "\u0424\u0438\u0433\u0430 \u041a\u043e\u043e\u0437\u0430 \u043f\u0430\u043b\u0438\u0442\u0435\u043b\u0438!";
        levelComplete = false;
    }

    /**
     * Appends an effect. The stored x is one less than the value passed, and the flag goes to the
     * Effect constructor.
     */
    public final void addEffect(byte type, byte x, byte y, byte dir, int value, boolean flag) {
        effects[effectCount] = new Effect(flag);
        effects[effectCount].type = type;
        effects[effectCount].x = x - 1;
        effects[effectCount].y = y;
        effects[effectCount].dir = dir;
        effects[effectCount].value = value;
        effectCount++;
    }

    /**
     * Places nine type 7 stats in a 3 x 3 grid 32 pixels apart from the given pixel corner; tile
     * (2, 4) fills X 64 to 128 and Y 128 to 192. Nothing is placed for the second tile set.
     */
    public final void addBlockGrid(int x2, int y2) {
        if (isSecondTileset()) {
            return;
        }
        addStat(7, x2, y2, false);
        addStat(7, x2, y2 + 32, false);
        addStat(7, x2, y2 + 64, false);
        addStat(7, x2 + 32, y2, false);
        addStat(7, x2 + 32, y2 + 32, false);
        addStat(7, x2 + 32, y2 + 64, false);
        addStat(7, x2 + 64, y2, false);
        addStat(7, x2 + 64, y2 + 32, false);
        addStat(7, x2 + 64, y2 + 64, false);
    }

    public final void activateEnemies() {
        for (int i2 = 0; i2 < enemyCount; i2++) {
            enemies[i2].start();
        }
    }

    /**
     * Attaches the text to the stat in the last live slot.
     */
    public final void showMessageAt(String text) {
        // Create a text stat at player position
        addStat(50, player.x + Player.offsetX, player.y, false);
        stats[statCount - 1].text = text;
    }

    /**
     * One game tick. Level 15 starts the blocking ending on its first tick. The player then
     * updates before stats are tested against the player's position.
     */
    public final void update() {
        if (level == 15 && !endingActive) {
            playEnding();
        }
        player.update();
        for (int i3 = 0; i3 < statCount; i3++) {
            // A stat activates when Medved.lengthSquared of the offset from the player's centre,
            // with the vertical part halved, is at most 625.
            if (Medved.lengthSquared(player.x + Player.offsetX - stats[i3].x - 10, (player.y + Player.height / 2 - stats[i3].y) / 2) <= 625) {
                stats[i3].activate();
            }
        }
        for (int i4 = 0; i4 < spriteCount; i4++) {
            sprites[i4].update();
        }
        for (int i5 = 0; i5 < statCount; i5++) {
            // A removed stat swaps with the last live one and the index is checked again, so the
            // swapped-in stat still updates this tick and the Stat object stays in the pool.
            if (stats[i5].removed) {
                Stat tmp = stats[i5];
                stats[i5] = stats[statCount - 1];
                stats[statCount - 1] = tmp;
                statCount--;
                i5--;
            } else {
                stats[i5].update();
            }
        }
        for (int i6 = 0; i6 < enemyCount; i6++) {
            if (enemies[i6].removed) {
                // A removed enemy that the player holds is released before it is moved out of the
                // live range.
                if (enemies[i6] == player.heldEnemy) {
                    player.heldEnemy = null;
                }
                Enemy tmp2 = enemies[i6];
                enemies[i6] = enemies[enemyCount - 1];
                enemies[enemyCount - 1] = tmp2;
                enemyCount--;
                i6--;
            } else {
                enemies[i6].update();
            }
        }
        // Effects update on every third tick. A removed effect is overwritten by the last one,
        // which is then checked at the same index.
        if (frameCount % 3 == 0) {
            for (int i7 = 0; i7 < effectCount; i7++) {
                if (effects[i7].removed) {
                    effects[i7] = effects[effectCount - 1];
                    effectCount--;
                    i7--;
                } else {
                    effects[i7].update();
                }
            }
        }
        if (levelMode == 3) {
            // A timed level ends 100 ms after its deadline; until then it spawns random objects.
            if (currentTime > timeLimitEnd + 100L) {
                levelComplete = true;
                return;
            }
            spawnRandom();
        }
    }

    /**
     * Timed-level spawns just above the view: a type 31 stat at a random X every 104th tick, and a
     * type 2 enemy at X 32 every 100th tick. Both fire together every 2600th tick.
     */
    public final void spawnRandom() {
        if (frameCount % 104 == 0) {
            addStat(31, Medved.nextInt() % (mapWidth * 32), (player.y - Medved.SCREEN_H) + (Medved.nextInt() % 32), false);
        }
        if (frameCount % 100 == 0) {
            addEnemyAt(2, 1, 32, (player.y - Medved.SCREEN_H) + (Medved.nextInt() % 32));
        }
    }

    /**
     * Returns 1 while an enemy of type 1 or 2 remains, else 0; finishLevel awards medal 0 on 0.
     */
    public final int enemiesLeft() {
        for (int i2 = 0; i2 < enemyCount; i2++) {
            if (enemies[i2].type == 2 || enemies[i2].type == 1) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Advances to the next level and saves it as the resume point.
     */
    public final void nextLevel() {
        level++;
        loadLevel(level);
        ProgressData.savedLevel = level;
        ProgressData.save();
    }

    /**
     * Thread body. It first loads a new or saved level if one was requested, then loops: a paced
     * play loop while running, and a repaint-only loop while the menu is active.
     */
    public final void run() {
        try {
            int ticks = 0;
            long secondStart = System.currentTimeMillis();
            if (newGameRequested) {
                level = 1;
                loadLevel(level);
                running = true;
                newGameRequested = false;
                ProgressData.menuActive = false;
                startRandomTransition(0);
                ProgressData.savedLevel = level;
            }
            if (continueRequested) {
                level = ProgressData.savedLevel;
                loadLevel(level);
                running = true;
                continueRequested = false;
                ProgressData.menuActive = false;
                startRandomTransition(0);
            }
            screenState = 1;
            while (true) {
                Thread.yield();
                if (newGameRequested || continueRequested) {
                    break;
                }
                while (running) {
                    currentTime = System.currentTimeMillis();
                    // Once a second, the tick count becomes fps and starts again.
                    if (currentTime - secondStart > 1000L) {
                        fps = ticks;
                        if (fps < 6 && message == null) {
                            ProgressData.highQuality = false;
                        }
                        ticks = 0;
                        secondStart = currentTime;
                    }
                    Thread.yield();
                    // A new tick starts only while ticks*50 is below the milliseconds elapsed in the
                    // current second, which caps play at 20 ticks per second.
                    if (ticks * 50 < currentTime - secondStart) {
                        ticks++;
                        frameCount++;
                        currentTime = System.currentTimeMillis();
                        // On the summary screens only the summary keys are handled, and the play
                        // loop is left for the outer loop to enter again.
                        if (screenState == 2 || screenState == 3) {
                            handleSummaryKeys();
                            repaintScreen();
                            break;
                        }
                        // The level message appears after the intro transition has ended.
                        if (!levelIntroShown && transitionState == 1) {
                            showMessage();
                            levelIntroShown = true;
                        }
                        // Saving the flag before the tick makes finishLevel run only on the tick
                        // when levelComplete turns true. Level 15 is left to playEnding.
                        boolean wasComplete = levelComplete;
                        handleInput();
                        update();
                        if (!wasComplete && levelComplete && level != 15) {
                            finishLevel();
                        } else {
                            // Running out of ammo ends the attempt with the game-over card.
                            if (player.ammo <= 0) {
                                gameOver();
                            }
                            repaintScreen();
                        }
                    }
                    // While the menu is not shown, the app is asked to pause.
                    if (!Medved.Menu.isShown()) {
                        Medved.Instance.pauseApp();
                    }
                }
                // When not running, the menu is repainted at the same 20-per-second pace.
                if (ProgressData.menuActive) {
                    currentTime = System.currentTimeMillis();
                    if (currentTime - secondStart > 1000L) {
                        fps = ticks;
                        ticks = 0;
                        secondStart = currentTime;
                    }
                    Thread.yield();
                    if (ticks * 50 < currentTime - secondStart) {
                        ticks++;
                        currentTime = System.currentTimeMillis();
                        repaintScreen();
                    }
                }
            }
            // A new or continued game was requested: start over.
            Thread.yield();
            run();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Blocks the game thread while the message card is up. It repaints and polls input until a key
     * clears message or 15 seconds pass, which clear it too. Empty text shows no card.
     */
    public final void showMessage() {
        extraHeld = false;
        downHeld = false;
        upHeld = false;
        jumpHeld = false;
        // The player updates once with the held flags cleared before the card blocks. message must
        // not be null here.
        player.update();
        if (message.equals("")) {
            message = null;
            return;
        }
        startMessage();
        long timeMillis = System.currentTimeMillis();
        while (message != null && System.currentTimeMillis() - timeMillis < 15000L) {
            repaintScreen();
            Thread.yield();
            handleInput();
            Thread.yield();
        }
        // Forcing state 1 ends the card transition even if it has not finished growing.
        message = null;
        messageShownTime = 0L;
        transitionState = 1;
    }

    /**
     * Blocks while the medal card for the given index shows. The reward is added after the card
     * ends, by key or by the 15-second timeout.
     */
    public final void showAchievement(int index) {
        medalImage = 81 + index;
        message = medalDescriptions[index];
        startMedalMessage();
        messageShownTime = 0L;
        long timeMillis = System.currentTimeMillis();
        while (message != null && System.currentTimeMillis() - timeMillis < 15000L) {
            repaintScreen();
            Thread.yield();
            handleInput();
            Thread.yield();
        }
        messageShownTime = 0L;
        levelMoney += medalRewards[index];
        transitionState = 1;
    }

    /**
     * Shows the lose card until a key or 15 seconds pass, then reloads the current level and
     * starts an intro transition.
     */
    public final void gameOver() {
        message = "\u041f\u043e\u043c\u0435\u0440 \u043c\u0435\u0434\u0432\u0435\u0434! \u041f\u0440\u043e\u0431\u0443\u0439 \u0438\u0441\u0447\u043e \u0440\u0430\u0441!";
        startLoseCard();
        long timeMillis = System.currentTimeMillis();
        while (message != null && System.currentTimeMillis() - timeMillis < 15000L) {
            repaintScreen();
            Thread.yield();
            handleInput();
            Thread.yield();
        }
        messageShownTime = 0L;
        player.reset();
        loadLevel(level);
        startRandomTransition(0);
    }

    /**
     * Scripted ending for level 15. It walks the player right with automatic movement until it is
     * within 10 pixels of the first stat's X, holds a 10-second celebration under the curtain
     * transition, then shows the final message.
     */
    public final void playEnding() {
        endingActive = true;
        player.autoMove = 2;
        downHeld = true;
        startWait();
        // Each step repaints, sleeps 40 ms and updates the player.
        while (player.x < stats[0].x - 10) {
            currentTime = System.currentTimeMillis();
            repaintScreen();
            try {
                Thread.sleep(40L);
            } catch (Exception e2) {
            }
            player.update();
        }
        player.x += 2;
        player.y -= 3;
        endingStartTime = System.currentTimeMillis();
        Player.celebrating = true;
        while (System.currentTimeMillis() - endingStartTime < 10000L) {
            currentTime = System.currentTimeMillis();
            repaintScreen();
            try {
                Thread.sleep(40L);
            } catch (Exception e3) {
            }
        }
        message = "\u041f\u043e\u0437\u0434\u0440\u0430\u0432\u043b\u044f\u0435\u043c \u0432\u044b \u043f\u0440\u043e\u0448\u043b\u0438 \u0438\u0433\u0440\u0443. \u0412\u044b \u0437\u0430\u0440\u0430\u0431\u043e\u0442\u0430\u043b\u0438 \u043c\u0438\u0434\u0430\u043b\u044c \u043f\u0430\u0446\u0430\u043d\u0430 \u0437\u0430 \u043f\u0440\u043e\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0435 \u0438\u0433\u0440\u044b.";
        // The closing text depends on whether every level was finished with all its secrets found.
        if (ProgressData.allSecretsFound) {
            message += " \u0412\u044b \u043f\u043e\u043b\u0443\u0447\u0430\u0435\u0442\u0435 \u043c\u0438\u0434\u0430\u043b\u044c \u0440\u0438\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u043f\u0430\u0446\u0430\u043d\u0430 \u0437\u0430 \u043d\u043e\u0445\u043e\u0436\u0434\u0435\u043d\u0438\u0435 \u0432\u0441\u0435\u0445 \u0441\u0435\u043a\u0440\u0435\u0442\u043e\u0432 \u043d\u0430 \u0432\u0441\u0435\u0445 \u0443\u0440\u043e\u0432\u043d\u044f\u0445.";
        } else {
            message += " \u0412\u044b \u043d\u0435 \u043f\u043e\u043b\u0443\u0447\u0430\u0435\u0442\u0435 \u043c\u0438\u0434\u0430\u043b\u044c \u0440\u0438\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u043f\u0430\u0446\u0430\u043d\u0430,\u0442\u0430\u043a \u043a\u0430\u043a \u043d\u0435 \u043d\u0430\u0448\u043b\u0438 \u0432\u0441\u0435 \u0441\u0435\u043a\u0440\u0435\u0442\u044b \u043d\u0430 \u0432\u0441\u0435\u0445 \u0443\u0440\u043e\u0432\u043d\u044f\u0445.";
        }
        showMessage();
        levelComplete = true;
        // Medal 3 goes to finishing the game, and medal 4 also when all secrets were found. Both
        // are counted straight into the saved totals.
        ProgressData.medalTotals[3]++;
        if (ProgressData.allSecretsFound) {
            ProgressData.medalTotals[4]++;
        }
        endingActive = false;
        // savedLevel -1 leaves no level to resume.
        ProgressData.savedLevel = -1;
        Medved.Instance.pauseApp();
        Player.celebrating = false;
    }

    /**
     * Scripted chase started by the use key in play state 1. It needs a type 60 stat to the right
     * of the player within one screen width; otherwise it returns at once.
     */
    public final void runDownChase() {
        // Look for chase monster
        Stat monster = null;
        for (int i = 0; i < statCount; i++) {
            if (stats[i].type == 60 && stats[i].x > player.x && stats[i].x < player.x + Medved.SCREEN_W) {
                monster = stats[i];
                break;
            }
        }

        if (monster == null) return;

        inBoss = true;
        startWait();

        // Chase until monster is close
        while (monster.x > player.x + Player.width + 10) {
            repaintScreen();
            Thread.yield();
            try { Thread.sleep(40L); } catch (Exception e) {}
            monster.update();
        }

        player.turnAround();

        // Chase until catch
        while (monster.x > player.x) {
            repaintScreen();
            Thread.yield();
            try { Thread.sleep(40L); } catch (Exception e) {}
            monster.x -= 2;
        }

        // Phase three: 800 ms of the closing transition while the monster keeps updating;
        // chaseEndTime records the end.
        Player.released = false;
        Player.winTime = System.currentTimeMillis();
        startMessageBottom();
        while (System.currentTimeMillis() - Player.winTime < 800L) {
            repaintScreen();
            Thread.yield();
            try { Thread.sleep(40L); } catch (Exception e) { e.printStackTrace(); }
            monster.update();
        }
        player.update();
        inBoss = false;
        chaseEndTime = System.currentTimeMillis();
    }

    /**
     * Ends a level. It freezes the secret counts, plays an outro transition, awards this level's
     * medals, saves, then loads the next level behind the summary screen.
     */
    public final void finishLevel() {
        shownSecretsTotal = secretsTotal;
        shownSecretsFound = secretsFound;
        if (secretsFound < secretsTotal) {
            ProgressData.allSecretsFound = false;
        }
        startRandomTransition(1);
        long timeMillis = System.currentTimeMillis();
        // Waits until the outro finishes or 15 seconds pass.
        while (transitionState != 1 && System.currentTimeMillis() - timeMillis < 15000L) {
            repaintScreen();
            Thread.yield();
        }
        screenState = 2;
        repaintScreen();
        Thread.yield();
        if (enemiesLeft() == 0) {
            levelMedals[0]++;
        }
        if (!prevedUsed) {
            levelMedals[1]++;
        }
        if (!killedAny) {
            levelMedals[2]++;
        }
        screenState = 2;
        // A medal earned for the first time shows its card, and showAchievement adds the reward.
        // Later awards add the reward without a card, so each earned medal pays once per level.
        for (int i2 = 0; i2 < 5; i2++) {
            if (!medalShown[i2] && levelMedals[i2] > 0) {
                showAchievement(i2);
                medalShown[i2] = true;
            } else if (levelMedals[i2] > 0) {
                levelMoney += medalRewards[i2];
            }
        }
        // A one-time hint when a level with secrets ends with none found.
        if (!medalShown[5] && secretsFound == 0 && secretsTotal > 0) {
            message = "\u041d\u0430 \u0443\u0440\u0430\u0432\u043d\u044f\u0445 \u0441\u043f\u0440\u044f\u0442\u0430\u043d\u044b \u0441\u0438\u043a\u0440\u0435\u0442\u044b. \u0412\u043d\u0438\u043c\u0430\u0442\u0438\u043b\u044c\u043d\u0430 \u0441\u043c\u0430\u0442\u0440\u0438\u0442\u0438 \u043f\u0430\u0434 \u043d\u043e\u0433\u0438, \u0432 \u044d\u0442\u0430\u043c \u0443\u0440\u043e\u0432\u043d\u0435 \u0432\u044b \u043d\u0435 \u043d\u0430\u0448\u043b\u0438 \u043d\u0438 \u043e\u0434\u043d\u043e\u0433\u043e!";
            showMessage();
            medalShown[5] = true;
        }
        repaintScreen();
        Thread.yield();
        // Medal counts and level money go into the saved totals before nextLevel saves the new
        // level number.
        saveProgress();
        nextLevel();
        screenState = 3;
    }

    /**
     * Adds this level's medal counts to ProgressData.medalTotals 0 to 4 and its money to entry 5,
     * then saves.
     */
    public final void saveProgress() {
        for (int i2 = 0; i2 < 5; i2++) {
            ProgressData.medalTotals[i2] += levelMedals[i2];
        }
        ProgressData.medalTotals[5] += levelMoney;
        ProgressData.save();
    }

    public final void showText(String text) {
        message = text;
        showMessage();
    }

    /**
     * Restarts the current level, dropping the money and secrets gained in it.
     */
    public final void resetRound() {
        levelMoney = 0;
        secretsFound = 0;
        loadLevel(level);
        ProgressData.savedLevel = level;
        ProgressData.save();
    }

    /**
     * Turns the key state into actions. Most actions fire on a press edge, where lastKeys lacked
     * the bit and keys has it, and the movement keys fire only when that key is the only one down.
     */
    public final void handleInput() {
        if (message != null) {
            // While a card is up, a key dismisses it only 400 ms after it finished growing.
            // Clearing both key words keeps that press from acting in play.
            if (ProgressData.keys != keyNone && messageShownTime != 0L && System.currentTimeMillis() - messageShownTime > 400L) {
                message = null;
                ProgressData.keys = keyNone;
                ProgressData.lastKeys = keyNone;
            }
            return;
        }
        if ((ProgressData.lastKeys & keyPause) == 0 && (ProgressData.keys & keyPause) != 0) {
            ProgressData.keys = keyNone;
            ProgressData.lastKeys = keyNone;
            Medved.Instance.pauseApp();
            return;
        }
        if ((ProgressData.lastKeys & keyRestart) == 0 && (ProgressData.keys & keyRestart) != 0) {
            ProgressData.keys = keyNone;
            ProgressData.lastKeys = keyNone;
            resetRound();
            return;
        }
        // Key bit 0x1000 restarts the level just like keyRestart.
        if ((ProgressData.lastKeys & 0x1000) == 0 && (ProgressData.keys & 0x1000) != 0) {
            ProgressData.keys = keyNone;
            ProgressData.lastKeys = keyNone;
            resetRound();
            return;
        }
        if ((ProgressData.keys & keyExtra) != 0) {
            extraHeld = true;
        } else {
            extraHeld = false;
        }
        if ((ProgressData.keys & keyDown) != 0) {
            downHeld = true;
        } else {
            downHeld = false;
        }
        if ((ProgressData.keys & keyUp) != 0) {
            upHeld = true;
        } else {
            upHeld = false;
        }
        if ((ProgressData.keys & keyJump) != 0) {
            jumpHeld = true;
        } else {
            jumpHeld = false;
        }
        // Jump, use, up, left and right need keys to equal the single bit and lastKeys to be 0, so
        // holding right and pressing jump (36) does not jump.
        if (ProgressData.keys == keyJump && ProgressData.lastKeys == 0 && player.state == 1) {
            player.jump();
            return;
        }
        if (ProgressData.keys == keyUse && ProgressData.lastKeys == 0 && player.state == 1) {
            runDownChase();
            return;
        }
        // Up while the player is in state 4 brakes; in state 1 it moves with speed 0 once 100 ms
        // have passed since the last brake.
        if (ProgressData.keys == keyUp && ProgressData.lastKeys == 0) {
            if (player.state == 4) {
                player.startBrake();
                brakeTime = System.currentTimeMillis();
                return;
            }
            if (player.state == 1 && System.currentTimeMillis() - brakeTime > 100L) {
                player.move(0);
            }
        }
        // Releasing up, left or right with no other key down stops the player.
        if (ProgressData.lastKeys == keyUp && ProgressData.keys == 0) {
            player.stop(0);
        }
        if (ProgressData.keys == keyLeft && ProgressData.lastKeys == 0 && player.state == 1) {
            player.dir = 1;
            player.move(-4);
        }
        if (ProgressData.keys == keyRight && ProgressData.lastKeys == 0 && player.state == 1) {
            player.dir = 2;
            player.move(4);
        }
        if (ProgressData.lastKeys == keyLeft && ProgressData.keys == 0) {
            player.stop(0);
        }
        if (ProgressData.lastKeys == keyRight && ProgressData.keys == 0) {
            player.stop(0);
        }
        // Fire acts on release, after the press time was stored on the press edge.
        if (ProgressData.lastKeys == keyFire && ProgressData.keys != keyFire) {
            player.fire();
        }
        if (ProgressData.keys == keyFire && ProgressData.lastKeys != keyFire) {
            firePressTime = currentTime;
        }
        if (ProgressData.keys == keyJump) {
            if (lookOffset < 104) {
                lookOffset++;
            }
        } else {
            lookOffset = 0;
        }
        // Stored so the next call can detect press and release edges.
        ProgressData.lastKeys = ProgressData.keys;
    }

    /**
     * Summary screen handler. On release of keyFire it clears the level medals, moves levelMoney
     * into totalMoney and returns to play state 1.
     */
    public final void handleSummaryKeys() {
        if (ProgressData.lastKeys == keyFire && ProgressData.keys != keyFire) {
            for (int i2 = 0; i2 < levelMedals.length; i2++) {
                levelMedals[i2] = 0;
            }
            totalMoney += levelMoney;
            levelMoney = 0;
            killedAny = false;
            prevedUsed = false;
            levelComplete = false;
            screenState = 1;
        }
        // lastKeys updates on each call so a release is seen across ticks.
        ProgressData.lastKeys = ProgressData.keys;
    }

    /**
     * Repainting goes through Medved.Menu.refresh.
     */
    public final void repaintScreen() {
        Medved.Menu.refresh();
    }

    /**
     * Caches the screen size and derives the bar column count; a 176-pixel width gives 9 columns.
     */
    public final void initScreen() {
        screenW = Medved.SCREEN_W;
        screenH = Medved.SCREEN_H;
        transitionColumns = (screenW + 20) / 20;
        transitionColor = 0;
    }

    /**
     * Borders a card with images tiled every 14 pixels: image 125 down both sides, starting 4
     * pixels left of each edge, and image 124 along the top and bottom, starting 7 pixels out.
     */
    public final void drawFrame(Graphics g, int x2, int y2, int w, int h) {
        for (int i2 = 0; i2 <= h / 14; i2++) {
            g.drawImage(images[125], (x2 - 4), (y2 - 7) + (i2 * 14), Medved.LEFTTOP);
            g.drawImage(images[125], (x2 - 4) + w, (y2 - 7) + (i2 * 14), Medved.LEFTTOP);
        }
        for (int i3 = 0; i3 <= (w / 14) + 1; i3++) {
            g.drawImage(images[124], (x2 - 7) + (i3 * 14), (y2 - 7), Medved.LEFTTOP);
            g.drawImage(images[124], (x2 - 7) + (i3 * 14), (h + y2) - 7, Medved.LEFTTOP);
        }
    }

    /**
     * Grows a message card in two phases. While step is under screenW, a 10-pixel bar widens by 15
     * pixels per frame, capped at screenW - 12. After that the height grows toward (messageLines +
     * 2) * 11.
     */
    public final void transitionMessageCard(Graphics g) {
        int h;
        int w;
        g.setColor(transitionColor);
        if (transitionStep < screenW) {
            h = 10;
            w = transitionStep;
            if (w > screenW - 12) {
                w = screenW - 12;
            }
            g.fillRect((screenW / 2) - (w / 2), (screenH / 2) - 5, w, h);
        } else {
            // On a 176-pixel screen with 3 lines, the height reaches 176 * 5 * 11 / 176 = 55 when
            // step is 352.
            h = ((transitionStep - screenW) * (messageLines + 2) * 11) / screenW;
            if (h < 10) {
                h = 10;
            }
            w = screenW - 12;
            g.fillRect((screenW / 2) - (w / 2), (screenH / 2) - (h / 2), w, h);
        }
        // Past twice the screen width, the step is held there and the text and frame are drawn.
        // This type never sets state 3; the card lasts until the calling loop ends it.
        transitionStep += 15;
        if (transitionStep > screenW * 2) {
            transitionStep = screenW * 2;
            if (message != null) {
                TextDraw.draw(g, message, 15, (104 - (h / 2)) + 5, 134, Medved.LEFTTOP, 101);
                // Stamps the first frame with the card fully shown, which starts handleInput's 400
                // ms delay.
                if (messageShownTime == 0L) {
                    messageShownTime = System.currentTimeMillis();
                }
                drawFrame(g, (screenW / 2) - (w / 2), (screenH / 2) - (h / 2), w, h);
            }
        }
    }

    /**
     * Medal card: grows like transitionMessageCard, with the medal image at the top left, its name
     * centred and the description indented beside it. medalImage - 81 indexes medalNames.
     */
    public final void transitionMedalCard(Graphics g) {
        int h;
        int w;
        g.setColor(transitionColor);
        if (transitionStep < screenW) {
            h = 10;
            w = transitionStep;
            if (w > screenW - 12) {
                w = screenW - 12;
            }
            g.fillRect((screenW / 2) - (w / 2), (screenH / 2) - 5, w, h);
        } else {
            h = ((transitionStep - screenW) * (messageLines + 2) * 11) / screenW;
            if (h < 10) {
                h = 10;
            }
            w = screenW - 12;
            g.fillRect((screenW / 2) - (w / 2), (screenH / 2) - (h / 2), w, h);
        }
        transitionStep += 15;
        if (transitionStep > screenW * 2) {
            transitionStep = screenW * 2;
            if (message != null) {
                TextDraw.draw(g, message, (88 - (w / 2)) + 20 + 24, (104 - (h / 2)) + 24, 116, Medved.LEFTTOP, 101);
                TextDraw.draw(g, medalNames[medalImage - 81], 98, (104 - (h / 2)) + 10, 136, Medved.HCENTERVCENTER, 101);
                g.drawImage(images[medalImage], ((screenW / 2) - (w / 2)) + 5, ((screenH / 2) - (h / 2)) + 5, Medved.LEFTTOP);
                if (messageShownTime == 0L) {
                    messageShownTime = System.currentTimeMillis();
                }
                drawFrame(g, (screenW / 2) - (w / 2), (screenH / 2) - (h / 2), w, h);
            }
        }
    }

    /**
     * Same growth as the message card, but the screen is filled with transitionColor each frame,
     * the card is red (0xFF0000), and a fixed second line of text sits near the bottom.
     */
    public final void transitionLoseCard(Graphics g) {
        int h;
        int w;
        g.setColor(transitionColor);
        g.fillRect(0, 0, screenW, screenH);
        g.setColor(16711680);
        if (transitionStep < screenW) {
            h = 10;
            w = transitionStep;
            if (w > screenW - 12) {
                w = screenW - 12;
            }
            g.fillRect((screenW / 2) - (w / 2), (screenH / 2) - 5, w, h);
        } else {
            h = ((transitionStep - screenW) * (messageLines + 2) * 11) / screenW;
            if (h < 10) {
                h = 10;
            }
            w = screenW - 12;
            g.fillRect((screenW / 2) - (w / 2), (screenH / 2) - (h / 2), w, h);
        }
        transitionStep += 15;
        if (transitionStep > screenW * 2) {
            transitionStep = screenW * 2;
            if (message != null) {
                TextDraw.draw(g, message, 88, 104 - (TextDraw.lineHeight(101) / 2), 156, Medved.HCENTERVCENTER, 101);
                TextDraw.draw(g, "\u041d\u0430\u0436\u043c\u0438\u0442\u0435 5 \u0434\u043b\u044f \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0435\u043d\u0438\u044f", 88, 178, 156, Medved.HCENTERVCENTER, 101);
                if (messageShownTime == 0L) {
                    messageShownTime = System.currentTimeMillis();
                }
                drawFrame(g, (screenW / 2) - (w / 2), (screenH / 2) - (h / 2), w, h);
            }
        }
    }

    /**
     * Covers from the left edge a strip that grows 15 pixels per frame; on a 176-pixel screen it
     * ends after 13 frames, when step 195 passes 180.
     */
    public final void transitionWipeDown(Graphics g) {
        g.setColor(transitionColor);
        g.fillRect(0, 0, transitionStep, screenH);
        transitionStep += 15;
        if (transitionStep > screenW + 4) {
            transitionState = 3;
        }
    }

    /**
     * Covers everything right of step, so the screen is uncovered from the left as step grows.
     */
    public final void transitionWipeRight(Graphics g) {
        g.setColor(transitionColor);
        g.fillRect(transitionStep, 0, screenW, screenH);
        transitionStep += 15;
        if (transitionStep > screenW + 4) {
            transitionState = 3;
        }
    }

    /**
     * Two bands grow from the top and bottom edges until they meet past half the screen height.
     */
    public final void transitionWipeVert(Graphics g) {
        g.setColor(transitionColor);
        g.fillRect(0, 0, screenW, transitionStep);
        g.fillRect(0, screenH - transitionStep, screenW, transitionStep);
        transitionStep += 15;
        if (transitionStep > (screenH / 2) + 4) {
            transitionState = 3;
        }
    }

    /**
     * Curtain used during the ending and the chase. The top band grows by half the step. The
     * bottom band is drawn only while the camera is at least 10 pixels above the map's lowest
     * view.
     */
    public final void transitionCurtain(Graphics g) {
        g.setColor(transitionColor);
        g.fillRect(0, 0, screenW, transitionStep / 2);
        if (cameraY < (mapHeight * 32) - Medved.SCREEN_H - 10) {
            g.fillRect(0, screenH - (transitionStep / 2), screenW, transitionStep / 2);
        }
        transitionStep += 15;
        // The step is then held at half the screen height, so each band stops at a quarter of the
        // screen. This type never sets state 3 itself.
        if (transitionStep > (screenH / 2) + 4) {
            transitionStep = screenH / 2;
            if (endingActive) {
                Medved.drawStringImage(g, "\u041a\u0420\u0410\u0421\u0410\u0412\u0427\u0415\u0413", 88, 20, Medved.HCENTERVCENTER);
                Medved.drawStringImage(g, "\u0418\u0413\u0420\u0410 \u041f\u0420\u041e\u0419\u0414\u0415\u041d\u0410!", 88, 188, Medved.HCENTERVCENTER);
            }
        }
    }

    /**
     * Opened by startMessageBottom at half the screen height: both bands shrink by 2.5 pixels per
     * frame and the transition ends when step drops below 0.
     */
    public final void transitionFadeOut(Graphics g) {
        g.setColor(transitionColor);
        if (transitionStep > 0) {
            g.fillRect(0, 0, screenW, transitionStep / 2);
            g.fillRect(0, screenH - (transitionStep / 2), screenW, transitionStep / 2);
        }
        transitionStep -= 5;
        if (transitionStep < 0) {
            transitionState = 3;
        }
    }

    /**
     * Starts fully covered; the bands shrink from the centre toward the top and bottom edges.
     */
    public final void transitionCrossV(Graphics g) {
        g.setColor(transitionColor);
        g.fillRect(0, 0, screenW, (screenH / 2) - transitionStep);
        g.fillRect(0, screenH - ((screenH / 2) - transitionStep), screenW, (screenH / 2) - transitionStep);
        transitionStep += 15;
        if (transitionStep > (screenH / 2) + 4) {
            transitionState = 3;
        }
    }

    /**
     * Two bands grow in from the left and right edges until they meet past the centre.
     */
    public final void transitionWipeH(Graphics g) {
        g.setColor(transitionColor);
        g.fillRect(0, 0, transitionStep, screenH);
        g.fillRect(screenW - transitionStep, 0, transitionStep, screenH);
        transitionStep += 15;
        if (transitionStep > (screenW / 2) + 4) {
            transitionState = 3;
        }
    }

    /**
     * Starts fully covered; the bands open outward from the centre line.
     */
    public final void transitionCrossH(Graphics g) {
        g.setColor(transitionColor);
        g.fillRect(0, 0, (screenW / 2) - transitionStep, screenH);
        g.fillRect((screenW / 2) + transitionStep, 0, (screenW / 2) - transitionStep, screenH);
        transitionStep += 15;
        if (transitionStep > (screenW / 2) + 4) {
            transitionState = 3;
        }
    }

    public final void transitionIdle(Graphics g) {
        transitionState = 3;
    }

    public final void transitionIdle2(Graphics g) {
        transitionState = 3;
    }

    /**
     * Bands at both edges blink between transitionColor and red every two ticks. Their total width
     * rises with step, holds at a quarter screen between a quarter and three quarters of screenW,
     * then falls. The transition ends past twice the width.
     */
    public final void transitionPulse(Graphics g) {
        if ((frameCount / 2) % 2 == 0) {
            g.setColor(transitionColor);
        } else {
            g.setColor(16711680);
        }
        int barWidth = transitionStep;
        if (barWidth > (3 * screenW) / 4) {
            barWidth = screenW - barWidth;
        } else if (barWidth > screenW / 4) {
            barWidth = screenW / 4;
        }
        g.fillRect(0, 0, barWidth / 2, screenH);
        g.fillRect(screenW - (barWidth / 2), 0, barWidth / 2, screenH);
        transitionStep += 15;
        if (transitionStep > screenW * 2) {
            transitionState = 3;
        }
    }

    /**
     * Twenty stripes 20 pixels apart widen by 1 pixel per frame and merge after 20 frames; the
     * transition ends after 25.
     */
    public final void transitionStripesUp(Graphics g) {
        g.setColor(transitionColor);
        int stripe = 0;
        while (stripe < 20) {
            g.fillRect(stripe * 20, 0, transitionStep, screenH);
            stripe++;
        }
        transitionStep++;
        if (transitionStep > 24) {
            transitionState = 3;
        }
    }

    /**
     * The reverse of transitionStripesUp: the stripes start 20 pixels wide and narrow by 1 pixel
     * per frame.
     */
    public final void transitionStripesDown(Graphics g) {
        g.setColor(transitionColor);
        int stripe = 0;
        while (stripe < 20) {
            g.fillRect(stripe * 20, 0, 20 - transitionStep, screenH);
            stripe++;
        }
        transitionStep++;
        if (transitionStep > 24) {
            transitionState = 3;
        }
    }

    /**
     * Column i fills leftward from its right edge once step passes 20 - 2i and is full at 40 - 2i,
     * so higher columns fill first. Column 0 at step 25 is 5 pixels wide. The transition ends
     * after 45 frames.
     */
    public final void transitionBars(Graphics g) {
        g.setColor(transitionColor);
        int i2 = 0;
        while (i2 < transitionColumns) {
            int w = 20;
            int d = 40 - transitionStep - (i2 * 2);
            if (d < 0) {
                d = 0;
            }
            if (d > 20) {
                d = 20;
            }
            w -= d;
            g.fillRect(((transitionColumns - i2) * 20) - w, 0, w, screenH);
            i2++;
        }
        transitionStep++;
        if (transitionStep > 44) {
            transitionState = 3;
        }
    }

    /**
     * Column widths start at 20 and shrink in the same staggered order, each drawn from the left
     * edge of its slot.
     */
    public final void transitionBarsRight(Graphics g) {
        g.setColor(transitionColor);
        int i2 = 0;
        while (i2 < transitionColumns) {
            int w = 40 - transitionStep - (i2 * 2);
            if (w < 0) {
                w = 0;
            }
            if (w > 20) {
                w = 20;
            }
            g.fillRect((transitionColumns - i2) * 20, 0, w, screenH);
            i2++;
        }
        transitionStep++;
        if (transitionStep > 44) {
            transitionState = 3;
        }
    }

    /**
     * Columns grow from their centres to 20 pixels, starting with those nearest the screen edges.
     * With 9 columns at step 10, column 0 is 5 wide, column 1 is 4 and column 5 is 1.
     */
    public final void transitionSlideIn(Graphics g) {
        int i;
        g.setColor(transitionColor);
        int i2 = 0;
        while (i2 < transitionColumns) {
            int w = transitionStep / 2;
            if (i2 < transitionColumns / 2) {
                i = w - i2;
            } else {
                i = w - (transitionColumns - i2);
            }
            if (i < 0) {
                w = 0;
            } else {
                w = i;
            }
            if (w > 20) {
                w = 20;
            }
            g.fillRect((i2 * 20) + 10 - (w / 2), 0, w, screenH);
            i2++;
        }
        transitionStep++;
        if (transitionStep > 44) {
            transitionState = 3;
        }
    }

    /**
     * The reverse of transitionSlideIn: the widths shrink with (40 - step) / 2, so the centre
     * columns clear first and those at the edges last.
     */
    public final void transitionSlideIn2(Graphics g) {
        int i;
        g.setColor(transitionColor);
        int i2 = 0;
        while (i2 < transitionColumns) {
            int w = (40 - transitionStep) / 2;
            if (i2 < transitionColumns / 2) {
                i = w - i2;
            } else {
                i = w - (transitionColumns - i2);
            }
            if (i < 0) {
                w = 0;
            } else {
                w = i;
            }
            if (w > 20) {
                w = 20;
            }
            g.fillRect((i2 * 20) + 10 - (w / 2), 0, w, screenH);
            i2++;
        }
        transitionStep++;
        if (transitionStep > 44) {
            transitionState = 3;
        }
    }

    /**
     * Starts the given transition type from step 0.
     */
    public final void startTransition(int type) {
        transitionType = type;
        transitionStep = 0;
        transitionState = 2;
    }

    /**
     * outro 0 yields even types 2 to 14 and outro 1 yields odd types 1 to 13, for remainders 0 to 6.
     */
    public final void startRandomTransition(int outro) {
        transitionStep = 0;
        transitionState = 2;
        // With outro 1 and remainder 3 the type is 14 - 1 - 6 = 7.
        transitionType = (14 - outro) - ((Medved.nextInt() % 7) * 2);
    }

    /**
     * Starts the growing message card; the wrapped line count of message at screenW - 12 sets its
     * final height, so message must be set first.
     */
    public final void startMessage() {
        transitionStep = 0;
        transitionType = 50;
        transitionState = 2;
        messageLines = TextDraw.wrapLines(message, screenW - 12, 101).length;
    }

    /**
     * Starts the curtain (type 200).
     */
    public final void startWait() {
        transitionStep = 0;
        transitionType = 200;
        transitionState = 2;
    }

    /**
     * Starts the shrinking bands (type 201) at half the screen height, fully drawn.
     */
    public final void startMessageBottom() {
        transitionStep = screenH / 2;
        transitionType = 201;
        transitionState = 2;
    }

    /**
     * The extra line makes the medal card one text row taller, leaving room for the medal name
     * above the description.
     */
    public final void startMedalMessage() {
        transitionStep = 0;
        transitionType = 52;
        transitionState = 2;
        messageLines = TextDraw.wrapLines(message, screenW - 12, 101).length + 1;
    }

    /**
     * Starts the red lose card, sized by the wrapped message like the message card.
     */
    public final void startLoseCard() {
        transitionStep = 0;
        transitionType = 51;
        transitionState = 2;
        messageLines = TextDraw.wrapLines(message, screenW - 12, 101).length;
    }

    /**
     * Advances the running transition by one frame. Types without a case draw nothing and stay in
     * state 2, and a transition that reaches state 3 is moved to 1 in this same call.
     */
    public final void drawTransition(Graphics g) {
        if (transitionState == 2) {
            switch (transitionType) {
                case 1:
                    transitionWipeDown(g);
                    break;
                case 2:
                    transitionWipeRight(g);
                    break;
                case 3:
                    transitionWipeVert(g);
                    break;
                case 4:
                    transitionCrossV(g);
                    break;
                case 5:
                    transitionWipeH(g);
                    break;
                case 6:
                    transitionCrossH(g);
                    break;
                case 7:
                    transitionIdle(g);
                    break;
                case 8:
                    transitionIdle2(g);
                    break;
                case 9:
                    transitionStripesUp(g);
                    break;
                case 10:
                    transitionStripesDown(g);
                    break;
                case 11:
                    transitionBars(g);
                    break;
                case 12:
                    transitionBarsRight(g);
                    break;
                case 13:
                    transitionSlideIn(g);
                    break;
                case 14:
                    transitionSlideIn2(g);
                    break;
                case 50:
                    transitionMessageCard(g);
                    break;
                case 51:
                    transitionLoseCard(g);
                    break;
                case 52:
                    transitionMedalCard(g);
                    break;
                case 100:
                    transitionPulse(g);
                    break;
                case 200:
                    transitionCurtain(g);
                    break;
                case 201:
                    transitionFadeOut(g);
                    break;
                default:
                    break;
            }
        }
        if (transitionState == 3) {
            transitionState = 1;
        }
    }
}
