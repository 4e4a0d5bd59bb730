import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator, in-process and without a window, with the
 * project's device descriptor, and presses its keys.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20;

    private static PingPongMIDlet midlet;

    public static synchronized PingPongMIDlet midlet() throws InterruptedException {
        if (midlet == null) {
            Thread host = new Thread() {
                public void run() {
                    Headless.main(new String[] {"--appclassloader", "system", "--device", "pingpong/device.xml", "PingPongMIDlet"});
                }
            };
            host.setDaemon(true);
            host.start();
            for (int i = 0; i < 200 && midlet == null; i++) {
                midlet = (PingPongMIDlet) MIDletBridge.getCurrentMIDlet();
                Thread.sleep(50);
            }
        }
        return midlet;
    }

    /** Presses and releases a key on the canvas shown. */
    public static void key(int code) throws InterruptedException {
        Canvas shown = (Canvas) midlet.mainDisplay.getCurrent();
        if (shown instanceof SplashCanvas) {
            ((SplashCanvas) shown).keyPressed(code);
        } else if (shown instanceof GameMenuCanvas) {
            ((GameMenuCanvas) shown).keyPressed(code);
        } else {
            ((MenuScreen) shown).keyPressed(code);
            ((MenuScreen) shown).keyReleased(code);
        }
        Thread.sleep(20);
    }

    /** Waits up to ms milliseconds for the condition. */
    public static boolean await(Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
