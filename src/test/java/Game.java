import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test run in MicroEmulator's windowless host and drives it
 * through its canvas's key handlers.
 */
public class Game {
    static Progress canvas;

    static Progress start() {
        if (canvas == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Medved"});
            waitFor("the menu", 20000, () -> Progress.phase == Progress.PHASE_MENU && Medved.Menu.isShown());
            canvas = Medved.Menu;
        }
        return canvas;
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
    }

    static void release(int key) {
        canvas.keyReleased(key);
    }

    // Held long enough for the game thread, ticking every 50 ms, to see it.
    static void tap(int key) {
        press(key);
        sleep(120);
        release(key);
        sleep(120);
    }

    // Taps until the game thread, which reads keys once a tick, has acted on one.
    static void tapUntil(String what, int key, BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            tap(key);
        }
        waitFor(what, 1000, done);
    }

    // Back to the title menu with no level running and no saved game.
    static void menu() {
        start();
        GameThread.message = null;
        GameThread.messageShownTime = 0L;
        if (GameThread.running) Medved.Instance.ExitToMenu();
        waitFor("the menu", 20000, () -> !GameThread.running && ProgressData.menuActive && Progress.screen == Progress.SCREEN_MAIN);
        ProgressData.savedLevel = -1;
        ProgressData.keys = 0;
        ProgressData.lastKeys = 0;
        Progress.selected = 0;
    }

    // Closes the message card that is up, once it has been shown for 400 ms.
    static void dismissCard() {
        waitFor("a message card", 20000, () -> GameThread.message != null && GameThread.messageShownTime != 0
                && System.currentTimeMillis() - GameThread.messageShownTime > 450);
        String shown = GameThread.message;
        tapUntil("the card to close", Canvas.KEY_NUM0, () -> GameThread.message != shown);
    }

    // From the menu into a level: a new game, or the saved level through ПРОДОЛЖИТЬ.
    static void play(int level) {
        menu();
        if (level > 1) {
            ProgressData.savedLevel = level;
        }
        tap(Canvas.KEY_NUM5);
        waitFor("level " + level, 20000, () -> GameThread.running && GameThread.level == level && !Medved.loadingImages);
    }

    // Into a level and past its intro card, with the player standing.
    static void playPastIntro(int level) {
        play(level);
        dismissCard();
        waitFor("the player on the ground", 5000, () -> GameThread.player.state == 1 && GameThread.player.vy == 0);
    }

    // From the exit through the summary's cards to the wait for 5; returns the cards, each followed by "|".
    static String summary() {
        waitFor("the summary", 20000, () -> GameThread.screenState == 2);
        String cards = "";
        while (GameThread.screenState != 3) {
            if (GameThread.message != null && GameThread.messageShownTime != 0) {
                cards += GameThread.message + "|";
                dismissCard();
            }
            sleep(20);
        }
        return cards;
    }
}
