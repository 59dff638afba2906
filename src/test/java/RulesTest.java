/*
 * Checks collision, tile, camera, input, pool, summary, level-loading, image-loading, random and
 * ending rules by calling GameThread and Medved methods directly while the game sits in its menu.
 * Several tests also drive the level by hand with update. Every test first runs toMenu, which
 * leaves the menu up with level 3 loaded and no card showing. It then sets the statics it needs,
 * and several tests load another level first.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules and branches that play rests on, called on the MIDlet's own GameThread while it idles in the menu. */
public class RulesTest {
    GameThread game;
    Player player;

    @Before
    public void toMenu() {
        // Game.menu stops any level; loading level 3, with level set to match, gives every test
        // the same map, stats and player to start from.
        Game.menu();
        game = Progress.game;
        player = GameThread.player;
        GameThread.level = 3;
        game.loadLevel(3);
        // A card left up would make handleInput swallow keys, as
        // aMessageCardSwallowsKeysUntilShownFor400Ms shows.
        GameThread.message = null;
    }

    // Codes laid out in one row of a 4x1 map: solid, half-solid, rising slope, falling slope.
    void map(int a, int b, int c, int d) {
        GameThread.mapWidth = 4;
        GameThread.mapHeight = 1;
        int[] codes = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            GameThread.tileMap[i] = (byte) codes[i];
            // collisionMap is filled through collisionType so that both maps agree for each tile
            // of this small map.
            GameThread.collisionMap[i] = game.collisionType((byte) codes[i]);
        }
    }

    @Test
    public void collisionAtReadsSolidHalfSolidSlopesAndOutside() {
        map(1, 11, 4, 3);
        // The map is 4 tiles of 32 pixels, so x 5 lies in tile 0 and x 40 in tile 1; y counts from
        // 14, so this tile-1 probe sits at local y 16, solid, while local y 20 reads empty.
        assertEquals(1, GameThread.collisionAt(5, 30 + 14));
        assertEquals(1, GameThread.collisionAt(40, 16 + 14));
        assertEquals(0, GameThread.collisionAt(40, 20 + 14));
        map(1, 19, 4, 3);
        // Code 19 has collision type 1, yet this point in it reads 0, so collisionAt goes by more
        // than the type alone here.
        assertEquals(0, GameThread.collisionAt(40, 20 + 14));
        // On the rising slope (code 4), local (10, 10) is empty and (20, 20) reads 3; on the
        // falling one (code 3), local (20, 5) is empty and (5, 20) reads 2.
        assertEquals(0, GameThread.collisionAt(64 + 10, 10 + 14));
        assertEquals(3, GameThread.collisionAt(64 + 20, 20 + 14));
        assertEquals(0, GameThread.collisionAt(96 + 20, 5 + 14));
        assertEquals(2, GameThread.collisionAt(96 + 5, 20 + 14));
        // Outside the map reads -1: x -1 or 128 (4 × 32), and y 13 or 46, just past the row's y
        // range of 14 to 45.
        assertEquals(-1, GameThread.collisionAt(-1, 20));
        assertEquals(-1, GameThread.collisionAt(128, 20));
        assertEquals(-1, GameThread.collisionAt(5, 13));
        assertEquals(-1, GameThread.collisionAt(5, 32 + 14));
        // In level mode 3 even the solid tile reads empty, while points outside the map still read
        // -1.
        GameThread.levelMode = 3;
        assertEquals(0, GameThread.collisionAt(5, 30 + 14));
        assertEquals(-1, GameThread.collisionAt(-1, 20));
    }

    @Test
    public void tileCodesMapToCollisionTypesAndImages() {
        assertEquals(1, game.collisionType((byte) 19));
        assertEquals(3, game.collisionType((byte) 15));
        assertEquals(2, game.collisionType((byte) 18));
        assertEquals(0, game.collisionType((byte) 9));
        map(1, 9, 13, 19);
        // tileImageAt takes tile coordinates, not pixels; column 4 or row 1 is off this 4x1 map
        // and gives -1.
        assertEquals(6, GameThread.tileImageAt(0, 0));
        assertEquals(0, GameThread.tileImageAt(1, 0));
        assertEquals(108, GameThread.tileImageAt(2, 0));
        assertEquals(116, GameThread.tileImageAt(3, 0));
        assertEquals(-1, GameThread.tileImageAt(4, 0));
        assertEquals(-1, GameThread.tileImageAt(0, 1));
    }

    void follow() throws Exception {
        // getDeclaredMethod with setAccessible lets the test call cameraFollow whatever its
        // access; invoke wraps anything it throws in an InvocationTargetException.
        Method m = GameThread.class.getDeclaredMethod("cameraFollow");
        m.setAccessible(true);
        m.invoke(game);
    }

    @Test
    public void cameraLeadsStepsAndClampsToTheMap() throws Exception {
        player.dir = 2;
        player.x = 400;
        player.y = 192;
        GameThread.cameraX = 364;
        GameThread.cameraY = 80;
        follow();
        // Facing dir 2 at x 400 with the camera at 364, the camera holds still.
        assertEquals(364, GameThread.cameraX);
        game.startTransition(100);
        follow();
        // Once a transition of type 100 has started, one follow moves the camera 5 pixels, from
        // 364 to 359.
        assertEquals(359, GameThread.cameraX);
        player.x = 0;
        GameThread.cameraX = 3;
        follow();
        // Clamped at the left edge: from 3, with the player at 0, the camera ends at 0.
        assertEquals(0, GameThread.cameraX);
        player.x = GameThread.mapWidth * 32 - Player.width;
        GameThread.cameraX = GameThread.mapWidth * 32 - 178;
        follow();
        // At the right end the camera is expected at mapWidth*32-176, two pixels right of where it
        // was set.
        assertEquals(GameThread.mapWidth * 32 - 176, GameThread.cameraX);
        player.dir = 4;
        follow();
        assertEquals(GameThread.mapHeight * 32 - 208, GameThread.cameraY);
    }

    @Test
    public void handleInputMovesOnSingleKeysFiresOnReleaseAndRestarts() {
        // Left and right held together cancel, so speed stays 0.
        ProgressData.keys = GameThread.keyLeft | GameThread.keyRight;
        game.handleInput();
        assertEquals(0, player.speed);
        // Each press is followed by a pass with no keys, so the next press comes after a release.
        ProgressData.keys = 0;
        game.handleInput();
        ProgressData.keys = GameThread.keyRight;
        game.handleInput();
        assertEquals(4, player.speed);
        assertEquals(2, player.dir);
        ProgressData.keys = 0;
        game.handleInput();
        int stats = GameThread.statCount;
        ProgressData.keys = GameThread.keyFire;
        // Fire adds no stat on the press; the shot appears on the release pass and leaves 4
        // rounds.
        game.handleInput();
        assertEquals(stats, GameThread.statCount);
        ProgressData.keys = 0;
        game.handleInput();
        assertEquals(stats + 1, GameThread.statCount);
        assertEquals(4, player.ammo);
        ProgressData.keys = GameThread.keyPause;
        game.handleInput();
        // Pause clears both the current and the last key masks.
        assertEquals(0, ProgressData.keys);
        assertEquals(0, ProgressData.lastKeys);
        // The restart key and mask 0x1000 must each reset the level: money to 0 and the player to
        // x 64, with level 3 kept as the save.
        int[] restarts = {GameThread.keyRestart, 0x1000};
        for (int i = 0; i < restarts.length; i++) {
            // Cleared each round so that no card left up can swallow the keys of the next round.
            GameThread.message = null;
            GameThread.levelMoney = 500;
            player.x = 300;
            ProgressData.keys = restarts[i];
            game.handleInput();
            assertEquals(0, GameThread.levelMoney);
            assertEquals(64, player.x);
            assertEquals(3, ProgressData.savedLevel);
        }
    }

    @Test
    public void aMessageCardSwallowsKeysUntilShownFor400Ms() {
        GameThread.message = "card";
        // A shown time of 0 keeps the card, and so does a fresh one; only a card shown over 400 ms
        // ago lets keys close it, which also clears the keys and leaves the player still.
        GameThread.messageShownTime = 0L;
        ProgressData.keys = GameThread.keyRight;
        game.handleInput();
        assertEquals("card", GameThread.message);
        GameThread.messageShownTime = System.currentTimeMillis();
        game.handleInput();
        assertEquals("card", GameThread.message);
        GameThread.messageShownTime = System.currentTimeMillis() - 500;
        game.handleInput();
        assertNull(GameThread.message);
        assertEquals(0, ProgressData.keys);
        assertEquals(0, player.speed);
    }

    @Test
    public void shotsNeverTakeTheLastAmmoAndFullPoolsDropNewcomers() {
        int stats = GameThread.statCount;
        player.ammo = 1;
        // With one round left a shot is refused; with two it is added and ammo drops to 1.
        game.addStat(34, 0, 0, false);
        assertEquals(stats, GameThread.statCount);
        player.ammo = 2;
        game.addStat(34, 0, 0, false);
        assertEquals(stats + 1, GameThread.statCount);
        assertEquals(1, player.ammo);
        game.addStat(13, 1, 1, true);
        assertEquals(stats + 1, GameThread.statCount);
        // At 100 stats, 40 enemies and 40 sprites the pools are full, and further adds are dropped
        // without raising the counts.
        GameThread.statCount = 100;
        game.addStat(20, 1, 1, true);
        assertEquals(100, GameThread.statCount);
        GameThread.enemyCount = 40;
        game.addEnemy(1, 1, 1);
        game.addEnemyAt(2, 1, 0, 0);
        assertEquals(40, GameThread.enemyCount);
        GameThread.spriteCount = 40;
        game.addSprite(2, 0, 0);
        assertEquals(40, GameThread.spriteCount);
    }

    @Test
    public void updateSwapsRemovedOutAndReleasesTheHeldEnemy() {
        int stats = GameThread.statCount;
        // Stat 1 is marked removed: update swaps it with the last stat and shortens the count, so
        // stat order is not kept.
        Stat gone = GameThread.stats[1];
        Stat last = GameThread.stats[stats - 1];
        gone.removed = true;
        Enemy held = GameThread.enemies[0];
        held.removed = true;
        // The held enemy is removed as well, so update must also clear heldEnemy.
        player.heldEnemy = held;
        int enemies = GameThread.enemyCount;
        game.update();
        assertEquals(stats - 1, GameThread.statCount);
        assertSame(last, GameThread.stats[1]);
        assertSame(gone, GameThread.stats[stats - 1]);
        assertEquals(enemies - 1, GameThread.enemyCount);
        assertNull(player.heldEnemy);
    }

    @Test
    public void summaryFiveReleaseBanksTheMoneyAndClearsTheMedals() {
        GameThread.levelMedals[1] = 1;
        GameThread.levelMoney = 300;
        GameThread.totalMoney = 1000;
        GameThread.screenState = 3;
        // When keys equal lastKeys, mask 2048 counts as still held and nothing happens; the
        // release that follows banks 300 into 1000 and clears the level's medals.
        ProgressData.lastKeys = 2048;
        ProgressData.keys = 2048;
        game.handleSummaryKeys();
        assertEquals(3, GameThread.screenState);
        ProgressData.keys = 0;
        game.handleSummaryKeys();
        assertEquals(1, GameThread.screenState);
        assertEquals(1300, GameThread.totalMoney);
        assertEquals(0, GameThread.levelMoney);
        assertEquals(0, GameThread.levelMedals[1]);
    }

    @Test
    public void loadLevelReadsAShippedLevelAndBuildsTheTimedOnes() {
        game.loadLevel(2);
        assertEquals(40, GameThread.mapWidth);
        assertEquals(9, GameThread.mapHeight);
        // Level 2 as shipped: 9 + 5 + 1 stats, the first of type 7 and the last of type 5.
        assertEquals(9 + 5 + 1, GameThread.statCount);
        assertEquals(7, GameThread.stats[0].type);
        assertEquals(5, GameThread.stats[GameThread.statCount - 1].type);
        assertNotNull(GameThread.stats[9].text);
        assertEquals(1, GameThread.secretsTotal);
        assertEquals(3, GameThread.enemyCount);
        assertEquals(224, GameThread.sprites[0].y);
        assertEquals(64, player.x);
        assertNotNull(GameThread.images[72]);
        assertNull(GameThread.images[62]);
        // level is set before loadLevel(6), the same pairing toMenu uses.
        GameThread.level = 6;
        game.loadLevel(6);
        assertEquals(5 + 1, GameThread.statCount);
        game.loadLevel(5);
        assertEquals(3, GameThread.levelMode);
        assertEquals(200, GameThread.mapHeight);
        // Level 5 is timed; its end lies about 60 s ahead, so between 55 and 60 s remain when
        // checked.
        long left = GameThread.timeLimitEnd - System.currentTimeMillis();
        assertTrue(left > 55000L && left <= 60000L);
    }

    @Test(timeout = 20000)
    public void loadImageResSkipsTinyAndUnmarkedEntriesAndKeepsLoadedOnes() throws Exception {
        Image kept = Image.createImage(1, 1);
        Image[] images = {null, kept, Image.createImage(1, 1)};
        // Entry 0 is marked but stays null, entry 1 is marked and already loaded so it is kept,
        // and entry 2 is unmarked and is set to null.
        Medved.loadImageRes(images, new boolean[] {true, true, false}, "/pack3", false);
        assertNull(images[0]);
        assertSame(kept, images[1]);
        assertNull(images[2]);
        images[1] = null;
        // Once entry 1 is null, the same call loads it from the pack, 2 pixels wide.
        Medved.loadImageRes(images, new boolean[] {true, true, false}, "/pack3", false);
        assertEquals(2, images[1].getWidth());
        // A resource stream may hand an image over in pieces: here a pipe that pauses inside image 1.
        // A cut image is refused, or never reports its size: the timeout catches that.
        File pipe = new File(new File(Game.class.getResource("/pack3").toURI()).getParentFile(), "pack3pipe");
        // Any leftover pipe is removed first, since mkfifo fails on a name that already exists.
        pipe.delete();
        new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
        byte[] pack = Files.readAllBytes(pipe.toPath().resolveSibling("pack3"));
        // Opening a FIFO for writing blocks until a reader opens it, so this thread waits for
        // loadImageRes to open the pipe, then sends 40 bytes, pauses 300 ms and sends the rest.
        new Thread(() -> {
            try (OutputStream out = new FileOutputStream(pipe)) {
                out.write(pack, 0, 40);
                out.flush();
                Thread.sleep(300);
                out.write(pack, 40, pack.length - 40);
            } catch (Exception e) {
            }
        }).start();
        images[1] = null;
        Medved.loadImageRes(images, new boolean[] {true, true, false}, "/pack3pipe", false);
        // Deleted right after the load so the pipe does not outlive the test.
        pipe.delete();
        assertNotNull(images[1]);
        assertEquals(2, images[1].getWidth());
    }

    @Test
    public void nextIntWrapsAfterOneHundredValues() {
        // From index 99, nextInt returns the last value, wraps to index 0 and leaves CurRnd at 1.
        Medved.CurRnd = 99;
        assertEquals(Medved.MasRnd[99], Medved.nextInt());
        assertEquals(Medved.MasRnd[0], Medved.nextInt());
        assertEquals(1, Medved.CurRnd);
    }

    @Test
    public void pausingAnEndedLevelFifteenClearsTheSave() {
        Game.play(2);
        Game.waitFor("the intro card", 10000, () -> GameThread.message != null);
        // Marks a running level as the finished level 15, so pauseApp sees an ended game.
        GameThread.endingActive = true;
        GameThread.level = 15;
        GameThread.levelComplete = true;
        Medved.Instance.pauseApp();
        assertEquals(-1, ProgressData.savedLevel);
        // The intro card is cleared so the game can go on to the menu; endingActive is reset so
        // that later tests start outside the ending.
        GameThread.message = null;
        Game.waitFor("the menu", 5000, () -> !GameThread.running && ProgressData.menuActive);
        GameThread.endingActive = false;
    }

    @Test
    public void wrapLinesBreaksAtSpacesToTheWidth() {
        assertArrayEquals(new String[] {"a b c"}, TextDraw.wrapLines("a b c", 176, 101));
        // Width 1 fits no pair of words, so each word gets its own line.
        assertArrayEquals(new String[] {"a", "b", "c"}, TextDraw.wrapLines("a b c", 1, 101));
        String[] lines = TextDraw.wrapLines("one two three four five six seven", 60, 101);
        assertTrue(lines.length > 1);
        for (int i = 0; i < lines.length; i++) {
            // A line may be wider than 60 only when it is a single word.
            assertTrue(lines[i], TextDraw.font.stringWidth(lines[i]) <= 60 || lines[i].indexOf(' ') < 0);
        }
    }

    // Level 1 from its start straight to the exit; returns the cards shown on the way to the summary.
    String completeLevelOne() {
        Game.playPastIntro(1);
        // Money and both medal flags are reset so that each run starts alike.
        GameThread.levelMoney = 0;
        GameThread.killedAny = false;
        GameThread.prevedUsed = false;
        GameThread.player.x = GameThread.stats[GameThread.statCount - 1].x;
        return Game.summary();
    }

    @Test
    public void finishLevelCardsEachMedalOnceAndPaysEveryTime() {
        // Clearing medalShown lets the first run put up a card for every medal it earns.
        for (int i = 0; i < GameThread.medalShown.length; i++) {
            GameThread.medalShown[i] = false;
        }
        String cards = completeLevelOne();
        assertTrue(cards, cards.startsWith(GameThread.medalDescriptions[1] + "|" + GameThread.medalDescriptions[2] + "|"));
        // split drops the trailing empty string, so "a|b|c|" counts as 3 cards.
        assertEquals(3, cards.split("\\|").length);
        assertEquals(0, GameThread.levelMedals[0]);
        assertEquals(8000, GameThread.levelMoney);
        // A second run shows no cards, since each medal is carded once, yet the level still pays
        // 8000.
        assertEquals("", completeLevelOne());
        assertEquals(8000, GameThread.levelMoney);
    }

    // Ticks the level as the game thread does, frame counter included.
    void tick(int times) {
        for (int i = 0; i < times; i++) {
            GameThread.frameCount++;
            game.update();
        }
    }

    @Test
    public void moneyCountsOnceAndASecretOnlyWhenLookedDownOn() {
        game.loadLevel(1);
        GameThread.level = 1;
        GameThread.levelMoney = 0;
        Stat money = GameThread.stats[1];
        Stat secret = GameThread.stats[4];
        player.x = money.x;
        // Two ticks on the coin's x collect it once: 100 money, and the stat is marked removed.
        tick(2);
        assertEquals(100, GameThread.levelMoney);
        assertTrue(money.removed);
        player.x = secret.x;
        tick(2);
        assertEquals(0, GameThread.secretsFound);
        // The secret counts only on a tick with down held; money stays at 100, so finding it pays
        // nothing.
        GameThread.downHeld = true;
        tick(1);
        GameThread.downHeld = false;
        assertEquals(1, GameThread.secretsFound);
        assertEquals(1, GameThread.secretsTotal);
        assertEquals(100, GameThread.levelMoney);
    }

    @Test
    public void enemiesBiteOnceASecondTrapsHoldThenLetGoAndShotsKill() {
        game.loadLevel(2);
        GameThread.level = 2;
        Enemy bee = GameThread.enemies[0];
        Enemy trap = GameThread.enemies[1];
        Enemy hedgehog = GameThread.enemies[2];
        player.x = hedgehog.x - Player.offsetX;
        player.y = 194;
        // With lastBiteTime zeroed a bite can land at once; it costs one round and starts
        // transition 100.
        Enemy.lastBiteTime = 0L;
        tick(2);
        assertEquals(4, player.ammo);
        assertEquals(100, GameThread.transitionType);
        player.x = trap.x - Player.offsetX;
        tick(1);
        assertSame(trap, player.heldEnemy);
        assertEquals(3, player.ammo);
        // Walking right while trapped: after 31 ticks x has not changed and the trap has let go.
        player.move(4);
        tick(31);
        assertEquals(trap.x - Player.offsetX, player.x);
        assertNull(player.heldEnemy);
        GameThread.killedAny = false;
        GameThread.levelMoney = 0;
        // A shot placed 4 pixels up and left of the bee hits it on the next tick, killing it for
        // 100 money.
        game.addStat(34, bee.x - 4, bee.y - 4, false);
        tick(1);
        assertEquals(0, bee.hitPoints);
        assertTrue(GameThread.killedAny);
        assertEquals(100, GameThread.levelMoney);
        tick(17);
        assertEquals(1, GameThread.enemyCount);
    }

    @Test
    public void aSecondsWalkRunsUpBrakesAndFallingOffTheMapKills() {
        player.dir = 2;
        player.move(4);
        // 21 ticks of walking right reach state 4 at speed 7; braking from there stops within 7
        // ticks, back in state 1.
        tick(21);
        assertEquals(4, player.state);
        assertEquals(7, player.speed);
        player.stop(0);
        player.startBrake();
        tick(7);
        assertEquals(0, player.speed);
        assertEquals(1, player.state);
        game.loadLevel(9);
        GameThread.level = 9;
        // In level 9 at x 646 (tile 20 plus 6), 40 ticks are expected to drop the player off the
        // map, dead and with no ammo.
        player.x = 20 * 32 + 6;
        tick(40);
        assertTrue(player.dead);
        assertEquals(0, player.ammo);
    }

    @Test
    public void aWalkGoesOverLevelOnesFirstHillBothWays() {
        game.loadLevel(1);
        GameThread.level = 1;
        // From x 400, 40 ticks to the right must pass tile 18 (x over 576) and 45 ticks back must
        // clear tile 15 (right edge under 480), ending each time at ground height 194.
        player.x = 400;
        tick(2);
        player.move(4);
        tick(40);
        assertTrue("x " + player.x, player.x > 18 * 32);
        assertEquals(194, player.y);
        player.move(-4);
        tick(45);
        assertTrue("x " + player.x, player.x + Player.width < 15 * 32);
        assertEquals(194, player.y);
    }
}
