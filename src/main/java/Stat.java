import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Things placed in a level. x, y is the top-left of the tile they stand in. Types: 5 the exit,
 * 7 a breakable block, 20 money, 21 a secret, 31 the timed levels' honey, 34 the shot, 50 floating
 * text, 51 a sign, 60 the chase monster.
 */
public class Stat {
    public int type;
    public int x;
    public int y;
    public String text;
    public boolean removed;
    public int timer;
    public int speed;
    // A sign already read, a monster that has run its chase.
    public boolean used;

    public Stat(int type) {
        setType(type);
    }

    public void setType(int t) {
        type = t;
        removed = false;
        used = false;
        timer = 0;
        text = null;
        if (t == 5) GameThread.markImage53();
        if (t == 7) GameThread.markImages78To81();
        if (t == 21) GameThread.secretsTotal++;
        if (t == 34) speed = GameThread.player.dir == 1 ? -8 : 8;
        if (t == 60) GameThread.markImages61To69();
    }

    public void setPosition(int px, int py) {
        x = px;
        y = py;
    }

    // Called every tick while the player is near, so each pick-up acts once.
    public void activate() {
        if (removed) return;
        if (type == 5) {
            GameThread.levelComplete = true;
        }
        if (type == 20 || type == 31) {
            GameThread.levelMoney += type == 20 ? 100 : 50;
            removed = true;
            Medved.PlaySound(1);
        }
        if (type == 21 && GameThread.player.dir == 4) {
            removed = true;
            GameThread.secretsFound++;
            Progress.game.showMessageAt("\u0417\u0410\u0427\u041e\u0422!");
            Medved.PlaySound(2);
        }
        if (type == 51 && !used) {
            used = true;
            // The card takes the keys, so a walk begun before it would never see its release.
            GameThread.player.stop(0);
            Progress.game.showText(text);
        }
    }

    public void update() {
        if (type == 34) {
            x += speed;
            timer++;
            int tile = Player.tileAt(x + 4, y + 4);
            if (timer > 25 || tile == 1 || tile == -1) {
                removed = true;
                return;
            }
            for (int i = 0; i < GameThread.enemyCount; i++) {
                Enemy e = GameThread.enemies[i];
                if (e.hitPoints > 0 && Medved.abs(e.x - x - 4) < 14 && Medved.abs(e.y - y - 4) < 16) {
                    e.kill();
                    removed = true;
                    return;
                }
            }
            for (int i = 0; i < GameThread.statCount; i++) {
                Stat s = GameThread.stats[i];
                if (s.type == 7 && !s.removed && x + 4 >= s.x && x + 4 < s.x + 32 && y + 4 >= s.y && y + 4 < s.y + 32) {
                    s.removed = true;
                    removed = true;
                    Medved.PlaySound(Medved.SOUND_CELL_BREAK);
                    return;
                }
            }
        }
        if (type == 50) {
            y--;
            timer++;
            if (timer > 25) removed = true;
        }
        if (type == 60) {
            // Runs at the player during the chase, then on to the left and away.
            if (GameThread.inBoss) {
                x -= 3;
                used = true;
            } else if (used) {
                x -= 4;
                if (x < GameThread.player.x - 200) removed = true;
            }
        }
    }

    public void draw(Graphics g, int dx, int dy, boolean front) {
        if (front != (type == 7 || type == 34 || type == 50)) return;
        int frame = GameThread.frameCount;
        if (type == 50) TextDraw.draw(g, text, x + dx, y + dy, 176, 3, 101);
        if (type == 7) drawImage(g, 78, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        if (type == 34) drawImage(g, speed < 0 ? 148 : 147, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
        int bottom = Graphics.BOTTOM | Graphics.HCENTER;
        if (type == 5) drawImage(g, 53, x + dx + 10, y + dy + 32, bottom);
        if (type == 20) drawImage(g, 149 + (frame / 2) % 11, x + dx + 10, y + dy + 32, bottom);
        if (type == 31) drawImage(g, 95 + (frame / 3) % 3, x + dx + 10, y + dy, Graphics.HCENTER | Graphics.VCENTER);
        if (type == 51) drawImage(g, 164, x + dx + 10, y + dy + 32, bottom);
        if (type == 60) drawImage(g, 62 + (frame / 3) % 2, x + dx + 10, y + dy + 32, bottom);
    }

    public static void drawImage(Graphics g, int index, int sx, int sy, int anchor) {
        Image image = GameThread.images[index];
        if (image != null) g.drawImage(image, sx, sy, anchor);
    }
}
