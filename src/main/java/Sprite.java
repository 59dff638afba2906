import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scenery. Type 1 the hills row along the horizon (image 0), 5 the clouds (image 2), 2 a random
 * decoration (128 to 131), 6 and 7 scenery in front of the tiles (93, 94).
 */
public class Sprite {
    // How far the hills, and with them the horizon, stand above sprites[0].y.
    public static int offs;

    public int type;
    public int x;
    public int y;
    public int image;

    public Sprite(int type) {
        this.type = type;
    }

    public void setup() {
        if (type == 1) image = 0;
        if (type == 5) image = 2;
        if (type == 2) {
            GameThread.markImages128To131();
            image = 128 + Medved.nextInt() % 4;
        }
        if (type == 6 || type == 7) {
            GameThread.markImages93To94();
            image = 87 + type;
        }
    }

    public void update() {
        // The hills move a quarter as fast as the tiles up and down.
        if (type == 1) offs = (GameThread.cameraY + 208 - y) / 4;
        if (type == 5) x--;
    }

    public void draw(Graphics g, int dx, int dy) {
        Image img = GameThread.images[image];
        if (img == null) return;
        if (type == 1) {
            for (int px = (dx / 2) % img.getWidth(); px < 176; px += img.getWidth()) {
                g.drawImage(img, px, y + dy - offs, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else if (type == 5) {
            // In the timed levels the clouds wrap down the screen as the bear climbs.
            for (int i = 0; i < 3; i++) {
                int cx = ((x + i * 90 + dx / 4) % 270 + 270) % 270 - 60;
                int cy = y + dy / 4 + (i % 2) * 16;
                if (GameThread.levelMode == 3) cy = ((y + i * 90 + dy / 2) % 270 + 270) % 270 - 40;
                g.drawImage(img, cx, cy, Graphics.TOP | Graphics.LEFT);
            }
        } else if (type != 2 || ProgressData.highQuality) {
            g.drawImage(img, x + dx, y + dy + (type == 2 ? 0 : 32), Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
