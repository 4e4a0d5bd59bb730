import static org.junit.Assert.assertFalse;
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
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.shown() instanceof MenuScreen);
        assertTrue(Emulator.await(() -> midlet.mainDisplay.getCurrent() == Emulator.shown(), 3000));
        final GameScreen game = ((MenuScreen) Emulator.shown()).game;
        assertTrue(Emulator.await(() -> game.getPhase() == 2, 5000));
        assertFalse(game.ticker.stopped);
    }
}
