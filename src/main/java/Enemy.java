import javax.microedition.lcdui.Graphics;

/**
 * Type 1 the hedgehog (images 72 to 75), 2 the bee (64 to 68), 4 the trap (76, 77); 35 is a dead
 * hedgehog. x, y is the centre of the enemy.
 */
public class Enemy {
    public int type;
    public int x;
    public int y;
    public boolean awake;
    // The bee aims at the player in state 0 and flies on in state 1; waking resets it to 0.
    public int state;
    public int hitPoints;
    public boolean removed;
    // Hedgehog: the direction it starts in. Bee: 1 goes for the player, else it hovers.
    public int mode;
    public int dir = 1;
    public int homeX;
    public int timer;

    // One bite a second at most, from any enemy.
    public static long lastBiteTime;

    public Enemy(int type) {
        setType(type);
    }

    public void setType(int t) {
        type = t;
        hitPoints = 1;
        awake = false;
        removed = false;
        state = 0;
        timer = 0;
        if (t == 1) GameThread.markImages72To75();
        if (t == 2) GameThread.markImages64To68();
        if (t == 4) GameThread.markImages75To78();
    }

    public void setMode(int m) {
        mode = m;
        dir = m == 2 ? 2 : 1;
    }

    public void start() {
        awake = true;
        state = 0;
        homeX = x;
    }

    public void update() {
        if (!awake) return;
        if (hitPoints == 0) {
            timer++;
            if (type == 2) y += 3;
            if (timer > 15) removed = true;
            return;
        }
        Player p = GameThread.player;
        if (type == 1) {
            int ahead = x + (dir == 1 ? -13 : 13);
            if (Player.tileAt(ahead, y) == 1 || Player.tileAt(ahead, y + 17) <= 0) {
                dir = 3 - dir;
            } else {
                x += dir == 1 ? -1 : 1;
            }
        }
        if (type == 2) {
            if (mode == 1) {
                if (state == 0) {
                    dir = p.x + Player.offsetX < x ? 1 : 2;
                    state = 1;
                }
                x += dir == 1 ? -1 : 1;
                y += 1;
                if (y > GameThread.cameraY + 400) removed = true;
            } else {
                x += dir == 1 ? -1 : 1;
                if (x < homeX - 48 || x > homeX + 48) dir = 3 - dir;
            }
        }
        if (type == 4 && timer > 0) {
            // The trap lets go after a second and a half and is gone.
            timer--;
            if (timer == 0) removed = true;
            return;
        }
        if (Medved.abs(p.x + Player.offsetX - x) < 18 && Medved.abs(p.y + Player.height / 2 - y) < 22) {
            if (type == 4) {
                if (p.heldEnemy == null) {
                    p.heldEnemy = this;
                    timer = 30;
                    bite(Medved.SOUND_KAPKAN);
                }
            } else if (System.currentTimeMillis() - lastBiteTime > 1000L) {
                bite(type == 2 ? Medved.SOUND_BEE_YKYS : Medved.SOUND_EZH_YKYS);
                dir = 3 - dir;
            }
        }
    }

    // A bite costs the player one ammo and flashes the screen red.
    public void bite(int sound) {
        lastBiteTime = System.currentTimeMillis();
        GameThread.player.ammo--;
        Progress.game.startTransition(100);
        Medved.PlaySound(sound);
    }

    public void kill() {
        hitPoints = 0;
        timer = 0;
        GameThread.killedAny = true;
        GameThread.levelMoney += 100;
        Medved.PlaySound(GameThread.frameCount % 2 == 0 ? Medved.SOUND_KILL1 : Medved.SOUND_KILL2);
    }

    public void draw(Graphics g) {
        drawOn(g, -GameThread.cameraX, -GameThread.cameraY);
    }

    public void drawOn(Graphics g, int dx, int dy) {
        int frame = (GameThread.frameCount / 4) % 2;
        int index = 0;
        if (type == 1) index = hitPoints == 0 ? 35 : (dir == 2 ? 72 : 74) + frame;
        if (type == 2) index = hitPoints == 0 ? 68 : (dir == 2 ? 64 : 66) + frame;
        if (type == 4) index = timer > 0 ? 77 : 76;
        Stat.drawImage(g, index, x + dx, y + dy, Graphics.HCENTER | Graphics.VCENTER);
    }
}
