/*
 * End-to-end tests of play that start one MIDlet for the whole class. Each test reaches its
 * starting point through Game's helpers, presses keys on the live canvas, and waits on the game's
 * static fields rather than on fixed delays. Every test shares that one running MIDlet and its
 * statics. Each test therefore begins with Game.menu or Game.play, which clear the message card,
 * saved level and key state left behind by the test before.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** What a player does, each tried once through the running MIDlet. */
public class JobsTest {
    @BeforeClass
    public static void startMidlet() {
        // Game.start launches the MIDlet only while its canvas is unset, so any later call just
        // returns that canvas.
        Game.start();
    }

    @Test
    public void startsToTheTitleMenu() {
        Game.menu();
        assertTrue(ProgressData.menuActive);
        // Game.menu sets savedLevel to -1, so the plain main menu is expected here, not the resume
        // one.
        assertArrayEquals(Medved.MenuMain, Game.canvas.items());
        assertNotNull(GameThread.images[6]);
    }

    @Test
    public void newGameShowsLevelOnesIntroCard() {
        Game.play(1);
        Game.waitFor("the intro card", 10000, () -> GameThread.message != null);
        assertTrue(GameThread.message.startsWith("\u0423\u0440\u043e\u0432\u0435\u043d\u044c 1"));
        Game.dismissCard();
        assertEquals(1, ProgressData.savedLevel);
    }

    @Test
    public void aCardLeftAloneClosesAfterFifteenSecondsAndKeysActAgain() {
        // No card is dismissed here, so the intro card has to close by itself; the 20 s wait
        // leaves room for the 15 s limit checked next.
        Game.play(3);
        long start = System.currentTimeMillis();
        Game.waitFor("the intro card to close on its own", 20000, () -> GameThread.message == null);
        assertTrue(System.currentTimeMillis() - start > 14000);
        Player p = GameThread.player;
        int x = p.x;
        Game.press(Canvas.KEY_NUM6);
        Game.waitFor("a walk right", 5000, () -> p.x > x + 20);
        Game.release(Canvas.KEY_NUM6);
    }

    @Test
    public void walkingAndJumpingMoveThePlayer() {
        Game.playPastIntro(3);
        Player p = GameThread.player;
        int x = p.x;
        Game.press(Canvas.KEY_NUM6);
        Game.waitFor("a walk right", 5000, () -> p.x > x + 20);
        Game.release(Canvas.KEY_NUM6);
        Game.waitFor("a stop", 5000, () -> p.speed == 0);
        int ground = p.y;
        // tapUntil repeats the tap because the game thread reads keys only once a tick.
        Game.tapUntil("a jump", Canvas.KEY_NUM1, () -> p.state == 2);
        Game.waitFor("a jump", 5000, () -> p.y < ground - 20);
        Game.waitFor("the landing", 5000, () -> p.state == 1 && p.y == ground);
    }

    @Test
    public void fireSpendsAmmoButNeverTheLast() {
        Game.playPastIntro(1);
        // Stops as soon as one round is left; the two further taps must then leave it at one.
        Game.tapUntil("four shots", Canvas.KEY_NUM5, () -> GameThread.player.ammo == 1);
        Game.tap(Canvas.KEY_NUM5);
        Game.tap(Canvas.KEY_NUM5);
        assertEquals(1, GameThread.player.ammo);
    }

    @Test
    public void pauseSavesAndContinueReloadsTheLevel() {
        Game.playPastIntro(3);
        GameThread.player.x += 64;
        // tapUntil stops as soon as the game has left play for the menu, so the pause is acted on
        // once.
        Game.tapUntil("the menu", Canvas.KEY_POUND, () -> !GameThread.running && ProgressData.menuActive);
        assertEquals(3, ProgressData.savedLevel);
        assertArrayEquals(Medved.MenuMainResume, Game.canvas.items());
        Game.tap(Canvas.KEY_NUM5);
        Game.waitFor("level 3 again", 20000, () -> GameThread.running && GameThread.level == 3 && !Medved.loadingImages);
        assertEquals(64, GameThread.player.x);
    }

    @Test
    public void theExitBringsTheSummaryAndFiveTheNextLevel() {
        Game.playPastIntro(1);
        // Puts the player on the last stat's x, which these tests use as the level's exit.
        GameThread.player.x = GameThread.stats[GameThread.statCount - 1].x;
        Game.summary();
        assertEquals(2, GameThread.level);
        assertEquals(2, ProgressData.savedLevel);
        Game.tapUntil("level 2 in play", Canvas.KEY_NUM5, () -> GameThread.screenState == 1);
    }

    @Test
    public void noAmmoLeftReloadsTheLevel() {
        Game.playPastIntro(2);
        GameThread.player.x += 160;
        GameThread.player.ammo = 0;
        Game.dismissCard();
        Game.waitFor("the level reloaded", 10000, () -> GameThread.player.ammo == 5 && GameThread.player.x == 64);
        assertEquals(2, GameThread.level);
    }

    @Test
    public void aTimedLevelEndsAtItsClock() {
        Game.play(5);
        assertEquals(3, GameThread.levelMode);
        Game.dismissCard();
        int y = GameThread.player.y;
        Game.waitFor("the climb", 5000, () -> GameThread.player.y < y - 30);
        // Setting the limit to the current time ends the clock at once instead of waiting it out.
        GameThread.timeLimitEnd = GameThread.currentTime;
        Game.summary();
        assertEquals(6, GameThread.level);
        assertEquals(0L, GameThread.messageShownTime);
    }

    @Test
    public void levelFifteenEndsTheGameAndClearsTheSave() {
        Game.play(15);
        Game.waitFor("the ending walk", 20000, () -> Player.celebrating);
        Game.waitFor("the ending text", 20000, () -> GameThread.message != null && GameThread.message.startsWith("Поздрав"));
        Game.dismissCard();
        Game.waitFor("the menu", 5000, () -> !GameThread.running);
        assertEquals(-1, ProgressData.savedLevel);
        assertArrayEquals(Medved.MenuMain, Game.canvas.items());
    }

    @Test
    public void optionsAndRecordsSurviveARestart() {
        Game.menu();
        Game.tap(Canvas.KEY_NUM8);
        Game.tap(Canvas.KEY_NUM5);
        assertEquals(Progress.SCREEN_OPTIONS, Progress.screen);
        boolean sound = Progress.soundOn;
        Game.tap(Canvas.KEY_NUM5);
        assertEquals(!sound, Progress.soundOn);
        ProgressData.medalTotals[5] = 1234;
        // A round trip through the record store: both values are overwritten in memory after
        // saving, and load must bring both back.
        ProgressData.save();
        Progress.soundOn = sound;
        ProgressData.medalTotals[5] = 0;
        ProgressData.load();
        assertEquals(!sound, Progress.soundOn);
        assertEquals(1234, ProgressData.medalTotals[5]);
        Game.tap(-7);
        assertEquals(Progress.SCREEN_MAIN, Progress.screen);
    }
}
