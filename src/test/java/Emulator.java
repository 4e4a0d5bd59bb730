import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator, in-process and without a window, with the
 * project's device descriptor, and drives it with its keys.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20;

    private static PingPongMIDlet midlet;

    /** The running MIDlet, started on the first call; the splash it shows first is skipped. */
    public static synchronized PingPongMIDlet midlet() throws Exception {
        if (midlet == null) {
            Thread host = new Thread() {
                public void run() {
                    Headless.main(new String[] {"--appclassloader", "system", "--device", "pingpong/device.xml", "PingPongMIDlet"});
                }
            };
            host.setDaemon(true);
            host.start();
            await(() -> MIDletBridge.getCurrentMIDlet() != null, 20000);
            midlet = (PingPongMIDlet) MIDletBridge.getCurrentMIDlet();
            await(() -> midlet.mainDisplay.getCurrent() instanceof SplashCanvas, 5000);
            key(FIRE);
        }
        return midlet;
    }

    /** The splash until a key or its timer ends it, then the screen the manager shows. */
    public static Canvas shown() {
        Object current = midlet.mainDisplay.getCurrent();
        if (current instanceof SplashCanvas && ((SplashCanvas) current).accepting && !((SplashCanvas) current).finished) {
            return (Canvas) current;
        }
        return midlet.menuScreen.currentScreen;
    }

    /** Presses and releases a key on the canvas shown. */
    public static void key(int code) throws Exception {
        Canvas shown = shown();
        if (shown instanceof SplashCanvas) {
            ((SplashCanvas) shown).keyPressed(code);
        } else if (shown instanceof GameMenuCanvas) {
            ((GameMenuCanvas) shown).keyPressed(code);
        } else {
            ((MenuScreen) shown).keyPressed(code);
            ((MenuScreen) shown).keyReleased(code);
        }
    }

    public static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** The title menu, shown as the program shows it at the end of a match. */
    public static GameMenuCanvas title() throws Exception {
        midlet().menuScreen.showScreen(0);
        return (GameMenuCanvas) shown();
    }

    /**
     * Starts a match from the title menu by keys: difficulty 0..2, wins 0 (one set) or 1 (three),
     * opponent slot 0..5. With stepped set the match's loop is stopped, for the test to call
     * update itself.
     */
    public static GameScreen match(int difficulty, int wins, int slot, boolean stepped) throws Exception {
        title();
        key(FIRE);
        keys(LEFT, 2);
        keys(RIGHT, difficulty);
        key(DOWN);
        key(LEFT);
        keys(RIGHT, wins);
        key(FIRE);
        keys(RIGHT, slot);
        key(FIRE);
        GameScreen game = ((MenuScreen) shown()).game;
        if (stepped) {
            game.ticker.stop();
            Thread.sleep(300);
        }
        return game;
    }

    /** Steps a stopped match until the condition holds, at most frames times. */
    public static boolean stepUntil(GameScreen game, Condition c, int frames) throws Exception {
        for (int i = 0; i < frames && !c.holds(); i++) {
            game.update();
        }
        return c.holds();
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
