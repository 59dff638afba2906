import javax.microedition.lcdui.Canvas;
import org.junit.Test;
public class ScratchTest {
    @Test
    public void walk() {
        Game.playPastIntro(1);
        Player p = GameThread.player;
        p.x = 357;
        Game.press(Canvas.KEY_NUM6);
        for (int i = 0; i < 20; i++) {
            Game.sleep(50);
            System.out.println("x=" + p.x + " y=" + p.y + " st=" + p.state + " sp=" + p.speed + " t=" + p.targetSpeed + " vy=" + p.vy + " m=" + p.motion + " dir=" + p.dir + " held=" + p.heldEnemy + " fc=" + GameThread.frameCount + " keys=" + ProgressData.keys + "/" + ProgressData.lastKeys);
        }
        Game.release(Canvas.KEY_NUM6);
    }
}
