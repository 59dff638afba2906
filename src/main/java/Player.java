import javax.microedition.lcdui.Graphics;

/**
 * The bear. x, y is the top-left corner of a width x height box. Images 36 to 52 are its poses,
 * 69 to 71 its climb in the timed levels.
 */
public class Player {
    public static int width = 20;
    public static int height = 30;
    public static int offsetX = width / 2;
    public static int lookUp;
    // Indexed by the secrets found in a level, one entry past the most a level holds (3).
    public static String[] statusNames = {"\u041d\u0423\u0411", "\u0427\u0410\u0419\u041d\u0418\u041a",
            "\u041f\u0410\u0426\u0410\u041d", "\u0420\u0418\u0410\u041b\u042c\u041d\u042b\u0419 \u041f\u0410\u0426\u0410\u041d"};
    public static boolean celebrating;
    public static boolean released = true;
    public static long winTime;

    public int x;
    public int y;
    // 1 left, 2 right, 4 looking down.
    public int dir = 2;
    // 1 on the ground, 2 in the air, 4 running or sliding.
    public int state = 1;
    // 0 stands, 1 walks, 2 runs, 3 jumps, 4 looks down, 5 skids, 6 PREVED.
    public int motion;
    public int ammo = 5;
    public boolean dead;
    public int autoMove;
    public Enemy heldEnemy;

    public int speed;
    public int targetSpeed;
    public int vy;
    public int walkTicks;
    public int faceDir = 2;
    public boolean braking;

    public void reset() {
        speed = 0;
        targetSpeed = 0;
        vy = 0;
        state = 1;
        motion = 0;
        walkTicks = 0;
        faceDir = 2;
        braking = false;
        autoMove = 0;
        heldEnemy = null;
        released = true;
    }

    public void setupTimedLevel() {
        reset();
        dir = 2;
    }

    // Collision at a world point; GameThread.collisionAt reads 14 pixels above the point it is given.
    public static int tileAt(int px, int py) {
        return GameThread.collisionAt(px, py + 14);
    }

    public void update() {
        released = true;
        if (GameThread.levelMode == 3) {
            updateTimed();
            return;
        }
        if (autoMove != 0) {
            dir = autoMove;
            speed = targetSpeed = autoMove == 1 ? -2 : 2;
            motion = 1;
        } else if (GameThread.downHeld && state == 1 && speed == 0) {
            dir = 4;
            motion = 4;
        } else if (dir == 4) {
            dir = faceDir;
            motion = 0;
        }
        if (GameThread.extraHeld && state == 1 && autoMove == 0) {
            if (motion != 6) {
                GameThread.prevedUsed = true;
                Progress.game.showMessageAt("\u041f\u0420\u0415\u0412\u0415\u0414!");
                Medved.PlaySound(3);
            }
            motion = 6;
            speed = targetSpeed = 0;
        } else if (motion == 6) {
            motion = 0;
        }
        if (heldEnemy != null) {
            speed = targetSpeed = 0;
        }
        if (state != 2) {
            updateGroundSpeed();
        }
        moveAcross();
        moveDown();
        if (y > GameThread.mapHeight * 32) {
            dead = true;
            ammo = 0;
        }
    }

    // Walking one way for a second starts the run; a released key slides to a stop, a brake faster.
    public void updateGroundSpeed() {
        if (targetSpeed != 0 && state == 1) {
            walkTicks++;
            if (walkTicks >= 20) {
                state = 4;
                motion = 2;
                speed = targetSpeed > 0 ? 7 : -7;
            }
        }
        if (targetSpeed == 0 && speed != 0) {
            int every = braking ? 1 : state == 4 ? 3 : 2;
            if (GameThread.frameCount % every == 0) {
                speed += speed > 0 ? -1 : 1;
            }
            if (speed == 0) {
                state = 1;
                motion = 0;
                braking = false;
            }
        }
        if (speed != 0 && state != 2 && GameThread.frameCount % 8 == 0) {
            Medved.PlayStep();
        }
    }

    public void moveAcross() {
        if (speed == 0) return;
        int nx = x + speed;
        int edge = speed > 0 ? nx + width - 1 : nx;
        // Slopes never block: only full tiles at the head or the middle of the body do. Uphill the
        // feet, kept at the body's centre, sit below the ground at the edge, so only the head does.
        boolean uphill = tileAt(x + width / 2, y + height) == (speed > 0 ? 3 : 2);
        if (tileAt(edge, y + 2) == 1 || !uphill && tileAt(edge, y + height - 12) == 1) {
            speed = 0;
            walkTicks = 0;
            if (state == 4) {
                state = 1;
                motion = 0;
            }
            return;
        }
        x = nx;
        if (x < 0) x = 0;
        if (x > GameThread.mapWidth * 32 - width) x = GameThread.mapWidth * 32 - width;
    }

    public void moveDown() {
        int cx = x + width / 2;
        boolean grounded = state != 2 && tileAt(cx, y + height) > 0;
        if (!grounded && state != 2) {
            // Walking down a slope: stay on it when the ground is close below.
            for (int i = 1; i <= 8; i++) {
                if (tileAt(cx, y + height + i) > 0) {
                    y += i;
                    grounded = true;
                    break;
                }
            }
        }
        if (grounded) {
            vy = 0;
        } else {
            if (state != 2) {
                state = 2;
                motion = 3;
            }
            // Holding jump while rising halves the pull, so the jump goes higher.
            if (!(GameThread.jumpHeld && vy < 0 && GameThread.frameCount % 2 == 0) && vy < 8) {
                vy++;
            }
            for (int i = 0; i < Medved.abs(vy); i++) {
                if (vy < 0) {
                    if (tileAt(cx, y - 1) == 1) {
                        vy = 0;
                        break;
                    }
                    y--;
                } else {
                    if (tileAt(cx, y + height) > 0) {
                        land();
                        break;
                    }
                    y++;
                }
            }
        }
        // Up out of a slope or a floor the feet have sunk into.
        for (int i = 0; i < 8 && tileAt(cx, y + height - 1) > 0; i++) {
            y--;
        }
    }

    public void land() {
        vy = 0;
        state = 1;
        motion = speed == 0 ? 0 : 1;
        walkTicks = 0;
    }

    // Timed levels: the bear climbs up on its own and steers left and right.
    public void updateTimed() {
        y -= 3;
        x += speed;
        if (x < 0) x = 0;
        if (x > GameThread.mapWidth * 32 - width) x = GameThread.mapWidth * 32 - width;
        if (lookUp < 60) lookUp++;
        Progress.game.wakeVisibleEnemies();
    }

    public void jump() {
        if (heldEnemy != null) return;
        vy = -9;
        state = 2;
        motion = 3;
        Medved.PlayStep();
    }

    public void move(int dx) {
        if (heldEnemy != null && dx != 0) return;
        if (dir != 4) faceDir = dir;
        speed = targetSpeed = dx;
        walkTicks = 0;
        braking = false;
        motion = dx == 0 ? 0 : 1;
    }

    public void stop(int dx) {
        targetSpeed = dx;
        if (GameThread.levelMode == 3) speed = dx;
    }

    public void startBrake() {
        targetSpeed = 0;
        braking = true;
        motion = 5;
    }

    public void fire() {
        Progress.game.addStat(34, dir == 1 ? x - 8 : x + width, y + 10, false);
        Medved.PlaySound(0);
    }

    public void turnAround() {
        dir = dir == 1 ? 2 : 1;
        faceDir = dir;
    }

    public int frame() {
        if (celebrating) return 50;
        if (!released || heldEnemy != null) return 51;
        if (motion == 6) return 47;
        if (dir == 4) return 46;
        boolean left = dir == 1;
        if (state == 2) return left ? 45 : 44;
        if (motion == 5) return left ? 49 : 48;
        if (state == 4) return left ? 43 : 42;
        if (speed == 0) return left ? 39 : 36;
        return (left ? 40 : 37) + (GameThread.frameCount / 3) % 2;
    }

    public void draw(Graphics g, int sx, int sy) {
        Stat.drawImage(g, frame(), sx, sy, Graphics.TOP | Graphics.LEFT);
    }

    // On the title screen the bear walks in place on the scrolling ground.
    public void drawIdle(Graphics g) {
        int ground = 100;
        if (GameThread.images[0] != null) ground += GameThread.images[0].getHeight();
        Stat.drawImage(g, 37 + (int) (System.currentTimeMillis() / 150L % 2L), 24, ground - height, Graphics.TOP | Graphics.LEFT);
    }

    public void drawFalling(Graphics g, int dx, int dy) {
        int frame = GameThread.transitionType == 100 && GameThread.transitionState == 2 ? 71 : 69 + (GameThread.frameCount / 4) % 2;
        Stat.drawImage(g, frame, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    }
}
