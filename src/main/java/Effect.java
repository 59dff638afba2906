import javax.microedition.lcdui.Graphics;

/**
 * A small animation from the level file (images 54 to 61). x, y are tiles. Type 1 flies to and
 * fro up to value pixels each way; type 2 drifts in dir for value updates and is gone.
 */
public class Effect {
    public int type;
    public int x;
    public int y;
    public int dir;
    public int value;
    public boolean visible;
    public boolean removed;
    public int pos;
    public int frame;

    public Effect(boolean flag) {
        visible = flag;
        GameThread.markImages54To61();
    }

    public void update() {
        frame++;
        pos += dir == 1 ? -2 : 2;
        if (type == 1 && (pos <= -value || pos >= value)) dir = 3 - dir;
        if (type == 2 && --value <= 0) removed = true;
    }

    public void draw(Graphics g, int dx, int dy) {
        Stat.drawImage(g, 54 + (type - 1) * 2 + frame % 2, x * 32 + 16 + pos + dx, y * 32 + 16 + dy, Graphics.HCENTER | Graphics.VCENTER);
    }
}
