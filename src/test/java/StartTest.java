/*
 * Drives the MIDlet through the Emulator helper with simulated key presses and timed polling,
 * checking which screen is shown at startup, after the splash, and across a pause and resume. Each
 * test gets its MIDlet from Emulator.midlet() and either calls startApp itself or uses
 * Emulator.title() to reach the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void keysLeadFromTheSplashThroughTheTitleMenuIntoAMatch() throws Exception {
        final PingPongMIDlet midlet = Emulator.midlet();
        midlet.startApp();
        assertTrue(Emulator.await(() -> Emulator.shown() instanceof SplashCanvas, 3000));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.shown() instanceof GameMenuCanvas);
        // Together with the FIRE just above, these presses take the first menu entry through its
        // selection steps and into a match, which is then shown as a MenuScreen.
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.shown() instanceof MenuScreen);
        Emulator.settle();
        final GameScreen game = ((MenuScreen) Emulator.shown()).game;
        // The wait allows up to 5000 ms for the game to reach phase 2, and the check below
        // requires its loop to still be running.
        assertTrue(Emulator.await(() -> game.getPhase() == 2, 5000));
        assertFalse(game.loop.stopped);
    }

    @Test
    public void theSplashGivesWayToTheTitleMenuByItselfAfterItsLogos() throws Exception {
        final PingPongMIDlet midlet = Emulator.midlet();
        // Captured before startApp, so the wait below ends on the first change of
        // screenManager.currentScreen.
        final Object before = midlet.screenManager.currentScreen;
        long start = System.currentTimeMillis();
        midlet.startApp();
        assertTrue(Emulator.await(() -> Emulator.shown() instanceof SplashCanvas, 3000));
        SplashCanvas splash = (SplashCanvas) Emulator.shown();
        assertTrue(Emulator.await(() -> midlet.screenManager.currentScreen != before, 10000));
        // The splash must run at least 5500 ms before the title menu replaces it, and it must have
        // reached stage 7 by then.
        assertTrue(System.currentTimeMillis() - start >= 5500);
        assertEquals(7, splash.splashStage);
        assertTrue(Emulator.shown() instanceof GameMenuCanvas);
        Emulator.settle();
    }

    @Test
    public void pauseAndResumeShowTheSameScreenAgain() throws Exception {
        PingPongMIDlet midlet = Emulator.midlet();
        GameMenuCanvas title = Emulator.title();
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        midlet.pauseApp();
        midlet.startApp();
        // This pause gives the resume time to take effect before the checks below.
        Thread.sleep(300);
        assertSame(title, midlet.mainDisplay.getCurrent());
        assertEquals(2, title.screenState);
    }
}
