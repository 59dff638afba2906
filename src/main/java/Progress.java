/*
 * Runs the game's single full-screen canvas. The constructor loads saved progress, builds and
 * initialises the GameThread, and starts run on its own thread, which shows the logo for
 * Medved.SHOW_LOGO_TIME, loads every image, switches to the menu phase and starts the game. paint
 * chooses by phase first, then draws the running level through GameThread, and otherwise draws the
 * menu screen named by screen with the line at selected highlighted. While a level runs, key
 * presses set bits in ProgressData.keys; otherwise they move the menu cursor and pick lines
 * through choose, open and back.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one screen of the game: logo, loading bar, title menu with its sub-screens, and the running
 * level, which GameThread paints.
 */
public class Progress extends Canvas implements Runnable {
    public static boolean soundOn = true;
    public static boolean effectsOn = true;
    /**
     * When set, the next menu paint goes back to the main screen with its first line selected.
     */
    public static boolean needsRestart;
    public static boolean needsRedraw;
    public static GameThread game;

    public static final int PHASE_LOGO = 0;
    public static final int PHASE_LOADING = 1;
    public static final int PHASE_MENU = 2;

    public static final int SCREEN_MAIN = 0;
    public static final int SCREEN_OPTIONS = 1;
    public static final int SCREEN_HELP = 2;
    public static final int SCREEN_CONTROLS = 3;
    public static final int SCREEN_INFO = 4;
    public static final int SCREEN_INFO1 = 5;
    public static final int SCREEN_RECORDS = 6;

    public static int phase;
    public static int screen;
    public static int selected;
    public long startTime;

    public Progress() {
        setFullScreenMode(true);
        ProgressData.load();
        game = new GameThread();
        game.init();
        startTime = System.currentTimeMillis();
        // The logo wait and image loading run off the event thread, so paint can show the logo and
        // then the loading bar in the meantime.
        new Thread(this).start();
    }

    // Logo, then the images, then the menu and the game thread that repaints it.
    public void run() {
        while (System.currentTimeMillis() - startTime < Medved.SHOW_LOGO_TIME) {
            // refresh waits for each paint to finish, so the logo is redrawn about every 100 ms
            // until its time is up.
            refresh();
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
        phase = PHASE_LOADING;
        GameThread.loadAllImages();
        ProgressData.menuActive = true;
        phase = PHASE_MENU;
        Medved.PlayMusic();
        game.start();
    }

    public void refresh() {
        repaint();
        serviceRepaints();
    }

    public void clearSaved() {
        ProgressData.savedLevel = -1;
        ProgressData.save();
    }

    public void saveProgress() {
        ProgressData.savedLevel = GameThread.level;
        ProgressData.save();
    }

    public void paint(Graphics g) {
        if (needsRedraw) {
            needsRedraw = false;
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        if (phase == PHASE_LOGO) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            for (int i = 0; i < Medved.Info.length; i++) {
                Medved.drawStringImage(g, Medved.Info[i], 88, 70 + i * 20, 3);
            }
            return;
        }
        if (phase == PHASE_LOADING || Medved.loadingImages) {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFFFFFF);
            g.drawRect(20, 100, 136, 10);
            if (GameThread.lastImageIndex > 0) {
                // The fill scales loadProgress over lastImageIndex to 133 pixels: 30 of 60 images
                // gives 66. The check above keeps the division from getting a zero divisor.
                g.fillRect(22, 102, 133 * GameThread.loadProgress / GameThread.lastImageIndex, 7);
            }
            return;
        }
        if (GameThread.running) {
            game.paintGame(g);
            return;
        }
        if (needsRestart) {
            needsRestart = false;
            screen = SCREEN_MAIN;
            selected = 0;
            ProgressData.menuActive = true;
        }
        game.drawTitleBackground(g);
        String[] lines = items();
        // Centres the 20-pixel lines about y 104: four lines start at 64 and end at 144.
        int top = 104 - lines.length * 10;
        // Text screens get one black panel behind every line; choice screens get only a black bar
        // behind the selected line.
        if (screen >= SCREEN_CONTROLS) {
            g.setColor(0);
            g.fillRect(4, top - 6, 168, lines.length * 20 + 12);
        }
        for (int i = 0; i < lines.length; i++) {
            if (screen < SCREEN_CONTROLS && i == selected) {
                g.setColor(0);
                g.fillRect(20, top + i * 20 - 2, 136, 18);
            }
            Medved.drawStringImage(g, lines[i], 88, top + i * 20 + 8, 3);
        }
    }

    // The lines of the current screen; on the first three screens each line is a choice.
    public String[] items() {
        if (screen == SCREEN_MAIN) {
            // With a saved level above 0, the list starts with a resume line.
            return ProgressData.savedLevel > 0 ? Medved.MenuMainResume : Medved.MenuMain;
        }
        if (screen == SCREEN_OPTIONS) {
            // Built fresh on each call, so each line shows string 18 when its option is on and
            // string 19 when it is off.
            return new String[] {
                Medved.MenuOption[0] + ": " + Medved.Localization.getString(soundOn ? 18 : 19),
                Medved.MenuOption[1] + ": " + Medved.Localization.getString(effectsOn ? 18 : 19)};
        }
        if (screen == SCREEN_HELP) return Medved.MenuHelp;
        if (screen == SCREEN_CONTROLS) return Medved.Help;
        if (screen == SCREEN_INFO) return Medved.Info;
        if (screen == SCREEN_INFO1) return Medved.Info1;
        // Any other screen value gives the records: a heading, one line per medal name with its
        // total, and a last line for medalTotals[5].
        String[] records = new String[GameThread.medalNames.length + 2];
        records[0] = Medved.MenuRecords[0];
        for (int i = 0; i < GameThread.medalNames.length; i++) {
            records[i + 1] = GameThread.medalNames[i] + ": " + ProgressData.medalTotals[i];
        }
        records[records.length - 1] = "\u0414\u0415\u041d\u042c\u0413\u0418: " + ProgressData.medalTotals[5];
        return records;
    }

    public void choose() {
        if (screen == SCREEN_MAIN) {
            // Without a saved level the list lacks the resume entry, so its indices shift by one.
            int item = selected;
            if (ProgressData.savedLevel <= 0) item++;
            // Both of these start a level. They clear the held key bits and stop the music; then
            // resume only sets a flag, while item 1 asks GameThread for a new game.
            if (item == 0 || item == 1) {
                ProgressData.keys = 0;
                ProgressData.lastKeys = 0;
                Medved.StopMusic();
                if (item == 0) {
                    GameThread.continueRequested = true;
                } else {
                    game.requestNewGame();
                }
            }
            if (item == 2) open(SCREEN_OPTIONS);
            if (item == 3) open(SCREEN_HELP);
            if (item == 4) {
                Medved.Instance.destroyApp(true);
                Medved.Instance.notifyDestroyed();
            }
        } else if (screen == SCREEN_OPTIONS) {
            if (selected == 0) {
                soundOn = !soundOn;
                Medved.ReplayMusic();
            } else {
                effectsOn = !effectsOn;
            }
            ProgressData.save();
        } else if (screen == SCREEN_HELP) {
            open(selected == 0 ? SCREEN_CONTROLS : selected == 1 ? SCREEN_INFO : SCREEN_RECORDS);
        } else if (screen == SCREEN_INFO) {
            open(SCREEN_INFO1);
        } else {
            open(SCREEN_HELP);
        }
    }

    public void open(int next) {
        screen = next;
        selected = 0;
    }

    public void back() {
        // The main screen has no back. When the first check fires it leaves screen at SCREEN_MAIN,
        // so the second check never follows it.
        if (screen == SCREEN_OPTIONS || screen == SCREEN_HELP) open(SCREEN_MAIN);
        if (screen >= SCREEN_CONTROLS) open(SCREEN_HELP);
    }

    public void keyPressed(int keyCode) {
        if (GameThread.running) {
            // Key code -7 leaves the level through ExitToMenu instead of setting a key bit.
            if (keyCode == -7) {
                Medved.Instance.ExitToMenu();
                return;
            }
            // Bits accumulate, so keys held together all stay set until keyReleased clears each
            // one.
            ProgressData.keys |= gameKey(keyCode);
            return;
        }
        if (phase != PHASE_MENU) return;
        if (keyCode == KEY_NUM5 || keyCode == -6) {
            choose();
        } else if (keyCode == -7) {
            back();
        } else {
            // Keys 2 and 8 act as up and down. Other negative codes go through getGameAction, and
            // any other positive code does nothing.
            int action = keyCode == KEY_NUM2 ? UP : keyCode == KEY_NUM8 ? DOWN : keyCode < 0 ? getGameAction(keyCode) : 0;
            int count = items().length;
            if (action == UP) selected = (selected + count - 1) % count;
            if (action == DOWN) selected = (selected + 1) % count;
            if (action == FIRE) choose();
        }
        refresh();
    }

    public void keyReleased(int keyCode) {
        ProgressData.keys &= ~gameKey(keyCode);
    }

    // The ProgressData.keys bit of a key in a level; the left soft key is 0x1000.
    public int gameKey(int keyCode) {
        switch (keyCode) {
            case KEY_NUM4: return GameThread.keyLeft;
            case KEY_NUM6: return GameThread.keyRight;
            case KEY_NUM2: return GameThread.keyUp;
            case KEY_NUM8: return GameThread.keyDown;
            case KEY_NUM5: return GameThread.keyFire;
            case KEY_NUM1: return GameThread.keyJump;
            case KEY_NUM3: return GameThread.keyUse;
            case KEY_NUM0: return GameThread.keyExtra;
            case KEY_STAR: return GameThread.keyRestart;
            case KEY_POUND: return GameThread.keyPause;
            case -6: return 0x1000;
        }
        // Other non-negative codes map to no bit; only negative ones are looked up as game
        // actions.
        if (keyCode >= 0) return 0;
        switch (getGameAction(keyCode)) {
            case LEFT: return GameThread.keyLeft;
            case RIGHT: return GameThread.keyRight;
            case UP: return GameThread.keyUp;
            case DOWN: return GameThread.keyDown;
            case FIRE: return GameThread.keyFire;
        }
        return 0;
    }
}
