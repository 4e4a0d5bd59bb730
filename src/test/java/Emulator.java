import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, in-process and without a window, with the project's device
 * descriptor, once per test JVM (again only after the game has exited), and drives it with its
 * keys on the host's event thread. The screens build their soft keys as they paint, so paint()
 * draws the shown screen into an image there, as the host does.
 */
public class Emulator {
    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20;

    private static PingPongMIDlet midlet;

    /** The running MIDlet; the splash it shows first is skipped. */
    public static synchronized PingPongMIDlet midlet() throws Exception {
        if (midlet == null) {
            Thread host = new Thread() {
                public void run() {
                    Headless.main(new String[] {"--appclassloader", "system", "--device", "pingpong/device.xml", "PingPongMIDlet"});
                }
            };
            host.setDaemon(true);
            host.start();
        } else if (exited()) {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        } else {
            return midlet;
        }
        await(() -> MIDletBridge.getCurrentMIDlet() instanceof PingPongMIDlet && MIDletBridge.getCurrentMIDlet() != midlet, 20000);
        midlet = (PingPongMIDlet) MIDletBridge.getCurrentMIDlet();
        await(() -> midlet.mainDisplay.getCurrent() instanceof SplashCanvas, 5000);
        key(FIRE);
        settle();
        return midlet;
    }

    /** Waits for the host to show the screen the manager has switched to. */
    public static void settle() throws Exception {
        await(() -> midlet.mainDisplay.getCurrent() == midlet.screenManager.currentScreen, 5000);
    }

    /** True once the game has left the program. */
    public static boolean exited() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** The splash until a key or its timer ends it, then the screen the manager shows. */
    public static Canvas shown() {
        Object current = midlet.mainDisplay.getCurrent();
        if (current instanceof SplashCanvas && ((SplashCanvas) current).accepting && !((SplashCanvas) current).finished) {
            return (Canvas) current;
        }
        return midlet.screenManager.currentScreen;
    }

    /** Presses and releases a key on the canvas shown, on the host's event thread. */
    public static void key(final int code) throws Exception {
        onHost(() -> {
            Canvas shown = shown();
            if (shown instanceof SplashCanvas) {
                ((SplashCanvas) shown).keyPressed(code);
            } else if (shown instanceof GameMenuCanvas) {
                ((GameMenuCanvas) shown).keyPressed(code);
            } else {
                ((MenuScreen) shown).keyPressed(code);
                ((MenuScreen) shown).keyReleased(code);
            }
            return true;
        });
    }

    public static void keys(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Draws the shown screen into an image, on the host's event thread as the host paints. */
    public static void paint() throws Exception {
        paint(() -> true);
    }

    /**
     * Draws the shown screen and then checks what it drew, on the host's event thread: the host
     * keeps repainting the match screen there, so a check from another thread may see it halfway.
     */
    public static boolean paint(final Condition drawn) throws Exception {
        return onHost(() -> {
            Canvas shown = shown();
            Graphics g = Image.createImage(shown.getWidth(), shown.getHeight()).getGraphics();
            if (shown instanceof GameMenuCanvas) {
                ((GameMenuCanvas) shown).paint(g);
            } else {
                ((MenuScreen) shown).paint(g);
            }
            return drawn.holds();
        });
    }

    /** Presses the soft key with this label on the shown screen, as painted. */
    public static void softKey(final String label) throws Exception {
        paint();
        final Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        boolean pressed = onHost(() -> {
            BaseScreen shown = (BaseScreen) shown();
            for (Object command : (Iterable<?>) commands.invoke(shown)) {
                if (((Command) command).getLabel().equals(label)) {
                    shown.commandAction((Command) command, shown);
                    return true;
                }
            }
            return false;
        });
        if (!pressed) {
            throw new AssertionError("no soft key " + label);
        }
    }

    /** Runs the action on the host's event thread and waits for it. */
    private static boolean onHost(final Condition action) throws Exception {
        final Object[] result = new Object[1];
        midlet.mainDisplay.callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = action.holds();
                } catch (Throwable t) {
                    result[0] = t;
                }
            }
        });
        await(() -> result[0] != null, 5000);
        if (result[0] instanceof Throwable) {
            throw new AssertionError(result[0]);
        }
        return Boolean.TRUE.equals(result[0]);
    }

    /** The title menu, shown as the program shows it at the end of a match. */
    public static GameMenuCanvas title() throws Exception {
        midlet().screenManager.showScreen(0);
        settle();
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
        settle();
        GameScreen game = ((MenuScreen) shown()).game;
        if (stepped) {
            game.loop.stop();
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

    /**
     * Steps a stopped match through one point to its end (phase 4): the person serves when it is
     * their turn and, with hit set, plays each ball toward the middle of the table as soon as it
     * is due and within reach.
     */
    public static void playPoint(final GameScreen game, boolean hit) throws Exception {
        MathUtil person = game.scene.person;
        Ball ball = game.ball;
        for (int i = 0; i < 3000 && game.getPhase() != 4; i++) {
            if (game.getPhase() == 2 && !ball.running) {
                key(FIRE);
            } else if (hit && game.getPhase() == 3 && ball.side == 1 && person.frameCount + 1 >= ball.estimatedFrames
                    && ball.pos.y + ball.vel.y >= PingPongMIDlet.toFixed(760)) {
                int x = PingPongMIDlet.fromFixed(ball.target.x);
                key(x > 540 ? LEFT : x < 460 ? RIGHT : FIRE);
            }
            game.update();
        }
    }

    /**
     * Plays points until the match ends, giving the person (hit set) or the computer ten points
     * before each so that a point won ends the set.
     */
    public static boolean playToMatchEnd(final GameScreen game, boolean hit) throws Exception {
        for (int point = 0; point < 20 && game.getPhase() != 5; point++) {
            if (hit) {
                game.awayScore = 10;
            } else {
                game.homeScore = 10;
            }
            playPoint(game, hit);
            stepUntil(game, () -> game.getPhase() == 0 || game.getPhase() == 5, 200);
        }
        return game.getPhase() == 5;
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
