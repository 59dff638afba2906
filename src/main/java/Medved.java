/*
 * Medved is the MIDlet that starts the game and holds the state and helpers shared across it. Its
 * constructor loads the localized strings, fills a 100-entry table of random numbers and builds
 * the menu, help and credits text arrays. startApp creates the single Progress screen, while
 * pauseApp and ExitToMenu stop a running game and hand control back to that screen. loadImageRes
 * unpacks a resource file of bundled images, and the sound methods play Nokia tone sequences
 * through one shared Sound object.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Medved extends MIDlet {

	/**
	 * Created once in startApp, and once it is non-null every later startApp call returns early.
	 */
	public static Progress Menu;
	public static Medved Instance;
	public static Random Rnd;
	/**
	 * Index of the next MasRnd entry that nextInt returns.
	 */
	public static int CurRnd;
	public static int[] MasRnd;

	public static final long SHOW_LOGO_TIME = 2500;

	public static Image ImgFont;

	public static String[] MenuMain;
	public static String[] MenuMainResume;
	public static String[] MenuOption;
	public static String[] MenuHelp;
	public static String[] MenuRecords;
	public static String[] Info;
	public static String[] Info1;
	public static String[] Help;

	public static final int LEFTTOP = Graphics.LEFT | Graphics.TOP;
	public static final int HCENTERVCENTER = Graphics.HCENTER | Graphics.VCENTER;
	public static final int RIGHTTOP = Graphics.RIGHT | Graphics.TOP;	
	
	public static Localizer Localization;	


/**
 * This runs before startApp, so the strings and the random table are ready before Progress is
 * built.
 */
public Medved() {
	Localization = new Localizer ();
	Localization.load ();
	
	// Precomputed table of non-negative random values, cycled by nextInt()
	Rnd = new Random();
	MasRnd = new int [100];

	for (int i = 0; i < MasRnd.length; i++) {
		MasRnd [i] = abs(Rnd.nextInt());
	}
	// The generator is dropped once the table is full, so every later random value comes from
	// nextInt and the sequence repeats every 100 calls.
	Rnd = null;

    // Each entry is a fixed Localizer index. MenuMainResume holds the same four entries after an
    // extra first item, so its positions are shifted by one against MenuMain.
    MenuMain     = new String [4];
    MenuMain[0] = Localization.getString(10);
    MenuMain[1] = Localization.getString(12);
    MenuMain[2] = Localization.getString(17);
    MenuMain[3] = Localization.getString(14);

    MenuMainResume     = new String [5];
    MenuMainResume[0] = "ПРОДОЛЖИТЬ";
    MenuMainResume[1] = Localization.getString(10);
    MenuMainResume[2] = Localization.getString(12);
    MenuMainResume[3] = Localization.getString(17);
    MenuMainResume[4] = Localization.getString(14);

    MenuOption     = new String [2];
    MenuOption[0] = Localization.getString(11);
    MenuOption[1] = Localization.getString(13);

    MenuHelp     = new String [3];
    MenuHelp[0] = Localization.getString(15);
    MenuHelp[1] = Localization.getString(16);
    MenuHelp[2] = Localization.getString(20);

    // Help takes eight consecutive strings, indices 21 through 28.
    Help     = new String [8];
    for (int i = 0; i < Help.length; i++) {
        Help[i] = Localization.getString(21 + i);
    }

    MenuRecords      = new String [1];
    MenuRecords[0] = Localization.getString(20);

    Info = new String[4];
    Info[0] = "Разработка:";
    Info[1] = "Example Games";
    Info[2] = "www.games.example";
    Info[3] = "(c) 2006";

    Info1      = new String[8];
    Info1[0] = "Главный разработчик:";
    Info1[1] = "Иванов Пётр";
    Info1[2] = "";
    Info1[3] = "Геймдизайн:";
    Info1[4] = "Петров Сергей";
    Info1[5] = "";
    Info1[6] = "Графика:";
    Info1[7] = "Сидоров Николай";

}


public static void drawStringImage (final Graphics g, final String text,
                                    final int x, final int y, final int align) {
	// The full screen width SCREEN_W is always passed as the width argument, whatever x is.
	TextDraw.draw (g, text, x, y, SCREEN_W, align, 101);
}

public void startApp () {
	// startApp is called again when the app resumes from pause, and this guard keeps the existing
	// Progress screen instead of building a new one.
	if (Menu != null) return;
	Instance = this;
	Menu = new Progress ();

	Display.getDisplay (this).setCurrent (Menu);
}

public void ExitToMenu () {	
	// This does nothing unless a game is running.
	if (GameThread.running) {
		GameThread.running = false;
		
		System.gc();
		// Leaving the game discards the saved game, whereas pauseApp saves it. The two flags are
		// set before refresh so the menu restarts and redraws.
		Menu.clearSaved();
		Progress.needsRestart = true;
		Progress.needsRedraw = true;
		ReplayMusic();
		Menu.refresh();		
	}
}

public void pauseApp () {
	if (GameThread.running) {
		System.gc();

		// At level 15 with the level complete, the save is cleared rather than written.
		if (GameThread.level == 15 && GameThread.levelComplete) {
			Menu.clearSaved();
		} else {
			Menu.saveProgress();
		}
		
		GameThread.running = false;
		Progress.needsRestart = true;
		Progress.needsRedraw = true;
		ReplayMusic();	
		Menu.refresh();
	}
}

public void destroyApp (final boolean unconditional) {
}


public static int abs (final int value) {
	if (value < 0) {
		return -value;
	}
	return value;
}

/**
 * Squared distance with no square root, so compare it against squared limits: lengthSquared(3, 4)
 * is 25, not 5.
 */
public static int lengthSquared (final int x, final int y) {
	return x * x + y * y;
}

/**
 * Values come back in table order. For example, the 101st call finds CurRnd at 100, resets it to 0
 * and returns MasRnd[0] again.
 */
public static int nextInt () {
	if (CurRnd == MasRnd.length) {
		CurRnd = 0;
	}
	return MasRnd [CurRnd++];
}


/**
 * This is true only while loadImageRes runs, and it is reset on both the normal path and the
 * exception path.
 */
public static boolean loadingImages = false;

// Resource layout: image count, then the byte size of each image, then the image data
public static void loadImageRes (final Image[] I, final boolean[] numbers, final String SFile, final boolean isMainImg) {
loadingImages = true;
DataInputStream dis = new DataInputStream (Instance.getClass().getResourceAsStream(SFile));
try {
	
	
    final int num_of_imgs = dis.readInt ();

    if (isMainImg) {
	    // A main file with 40 images sets this to 39, and loadProgress then runs from 0 to 39.
	    GameThread.lastImageIndex = num_of_imgs - 1;
    }

    final int []sizes = new int[num_of_imgs];
    
    for (int t = 0; t < num_of_imgs; t++) {
        sizes [t] = dis.readInt ();
    }
    for (int t = 0; t < num_of_imgs; t++) {
        if (numbers [t]) {
            if (I[t] != null) {
                dis.skipBytes (sizes[t]);
            } else {
                I [t] = readImage (dis, sizes [t]);
            }
        } else {
            dis.skipBytes (sizes [t]);
            I[t] = null;
        }
        // The loading screen shows progress through loadProgress, so it is updated and redrawn after
        // every image, skipped ones included.
        if (isMainImg) {
	        GameThread.loadProgress = t;
	        Menu.refresh();
        }
    }

    // If an exception is thrown, close is skipped, and images decoded before the failure stay in
    // I.
    dis.close ();
}
catch (Exception any) {
	loadingImages = false;
    any.printStackTrace ();
}
System.gc();
loadingImages = false;
}

/**
 * readFully asks for exactly len bytes. A read failure is only printed, so the array still goes to
 * the decoder.
 */
private static Image readImage (final DataInputStream dis, final int len) {
    final byte[] byteArray = new byte [len];
    try {
        dis.readFully (byteArray);
    } catch (Exception any) {
        any.printStackTrace ();
    }
    // Entries of 10 bytes or less are not decoded and come back as null slots.
    if (len > 10) {
        return Image.createImage (byteArray, 0, byteArray.length);
    }
    return null;
}


/**
 * Every play method replaces this one Sound, so only one tone sequence plays at a time, and
 * starting a step or effect sound stops the music.
 */
private static Sound currentSound = null;

public static final int SOUND_BEE_YKYS = 4;

public static final int SOUND_NEW_TEXT = 5;

public static final int SOUND_DIE = 6;


public static final int SOUND_EZH_YKYS = 10;
public static final int SOUND_CELL_CATCH = 7;
public static final int SOUND_CELL_BREAK = 8;
public static final int SOUND_BULLET = 9;

public static final int SOUND_KAPKAN = 11;

public static final int SOUND_KILL1 = 12;
public static final int SOUND_KILL2 = 13;
public static final int SOUND_STRIKE1 = 14;
public static final int SOUND_STRIKE2 = 15;
public static final int SOUND_COMBO1 = 16;
public static final int SOUND_COMBO2 = 17;

public static byte soundEffect0 [] = {
		2, 74, 58, 64, 4, 0, 11, 22, 74, -120, 53, 67, -108, 0
	};

public static byte soundEffect1 [] = {
		2, 74, 58, 64, 4, 0, 27, 22, -125, 20, 73, -102, 32, -59, 18, 102, -122, 40, -126, -12, 41, 64, 0
	};

public static byte soundEffect2 [] = {
		2, 74, 58, 64, 4, 0, 27, 22, -125, 84, 73, 58, 32, -27, 18, 90, -124, -24, 98, -124, -24, 114, -128,
		0
	};

public static byte soundEffect3 [] = {
		2, 74, 58, 64, 4, 0, 19, 22, 70, 36, -24, 86, 6, 32, 90, 4, -32, -125, 117,
		0
	};

public static byte stepSound [] = {
		2, 74, 58, 64, 4, 0, 9, 34, -126, 52, 39,
		0, 0
	};

public static byte musicTrack [] = {
	2, 74, 58, 64, 4, 1, -37, 22, 86, -122, 40, -94, -79, 43, 2, -79, 
	43, 18, 84, 39, 18, 48, 33, 2, 48, 73, 88, 17, -126, 12, 
	49, 38, 104, 106, 42, 35, 2, 44, 39, 18, -79, 39, 18, 84, 34, -62, 
	109, 73, -118, 40, -115, 10, -60, -84, 74, -60, -84, 8, 80, -91, 9, -80, 
	-117, 8, -64, -124, 16, 98, 5, 98, -109, 52, 53, 21, 17, -119, 24, 
	16, -95, 54, 21, -95, 72, -112, -95, 56, -111, 98, 77, 52, -67, 12, 
	69, 7, 32, -110, 113, 49, 3, 20, 52, -62, 12, 33, 68, 24, -94, 
	76, -47, 6, 40, -109, 52, 49, 68, 23, -95, 90, 22, -95, 6, 16, 
	-94, 74, -48, -76, 80, 106, 9, 35, 18, -48, 51, 67, 13, 65, -58, 
	36, -107, 9, -60, -61, 8, 80, -123, 11, -48, -60, 80, 114, 9, 39, 
	19, 20, 33, 67, 52, 52, -62, 12, 65, -70, 36, -27, 16, 110, -119, 
	57, 83, 116, 51, 68, 26, -95, -118, 25, -95, 6, 36, -83, 11, 69, 
	6, -86, -110, 49, 45, 82, 20, 47, 67, 13, 33, 68, 28, -86, 73, 
	-80, -61, 76, -60, -123, 13, -44, -52, 72, 80, -35, 72, 65, 68, 104, 
	73, -124, 88, -109, 108, 51, 2, -107, 35, 83, 108, 81, 24, 36, -36, 
	84, 70, 4, 40, 98, -122, 88, 98, 36, 40, 86, -123, -94, 78, 41, 
	55, 82, -43, 47, 67, 17, 49, 66, 20, 49, 2, 20, 49, 18, -12, 
	45, 18, -112, 33, 2, -115, 65, -72, 24, -127, -54, 36, -116, 74, 64, 
	-92, 75, 68, -51, 12, 68, -123, 11, 68, -92, 75, 52, -67, 12, 68, 
	-60, 12, 68, -60, 8, 64, -76, 74, 68, -93, 8, 80, -123, 11, 85, 
	6, -32, 66, -121, 40, -110, 48, 41, 2, -111, 45, 19, 52, 49, 18, -52, 
	57, 67, 113, 50,
	-48, 0
};

/**
 * Unlike the step and effect methods, this does not stop currentSound first; ReplayMusic calls
 * StopMusic before it.
 */
public static void PlayMusic () {
	// Music is gated by soundOn and effects by effectsOn, while StopMusic checks neither, so it
	// can always silence playback.
	if (!Progress.soundOn) return;
	try {
		currentSound = new Sound (musicTrack, Sound.FORMAT_TONE);
		// play(1) plays the sequence once.
		currentSound.play (1);
	} catch (Exception e) {
}
}

public static void PlayStep () {
	if (!Progress.soundOn) return;
	try {
		if (currentSound!=null) currentSound.stop();
		currentSound = null;
		currentSound = new Sound (stepSound, Sound.FORMAT_TONE);
		currentSound.play (1);
	} catch (Exception e) {
}
}

public static void PlaySound (final int sound) {
	if (!Progress.effectsOn) return;
	try {
		if (currentSound!=null) currentSound.stop();
		currentSound = null;
		// Only sound values 0 to 3 choose a tone array here.
		if (sound == 0) currentSound = new Sound (soundEffect0, Sound.FORMAT_TONE);
		if (sound == 1) currentSound = new Sound (soundEffect1, Sound.FORMAT_TONE);
		if (sound == 2) currentSound = new Sound (soundEffect2, Sound.FORMAT_TONE);
		if (sound == 3) currentSound = new Sound (soundEffect3, Sound.FORMAT_TONE);
		
		currentSound.play (1);
	} catch (Exception e) {
}
}

public static void StopMusic () {
	// Any exception from stopping is swallowed, so callers such as ReplayMusic always go on to the
	// next step.
	try {
		if( currentSound!=null) {
			currentSound.stop();
			currentSound = null;
		}
	} catch (Exception e) {
}
}

public static void ReplayMusic () {
	StopMusic ();
	PlayMusic ();
}



/**
 * The screen and picture sizes are equal, and StrImageFolder names the resource folder for this
 * resolution.
 */
public static final int SCREEN_W = 176;
public static final int SCREEN_H = 208;

public static final int PICT_W = 176;
public static final int PICT_H = 208;
public static final String StrImageFolder = "/176Lite/";

public static final int D = 10;





}
