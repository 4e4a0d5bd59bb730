import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void keysLeadFromTheSplashThroughTheTitleMenuIntoAMatch() throws Exception {
        final PingPongMIDlet midlet = Emulator.midlet();
        midlet.startApp();
        assertTrue(Emulator.await(() -> midlet.mainDisplay.getCurrent() instanceof SplashCanvas, 3000));
        Emulator.key(Emulator.FIRE);
        assertTrue(midlet.mainDisplay.getCurrent() instanceof GameMenuCanvas);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        assertTrue(midlet.mainDisplay.getCurrent() instanceof MenuScreen);
        final GameScreen game = ((MenuScreen) midlet.mainDisplay.getCurrent()).game;
        assertTrue(Emulator.await(() -> game.getPhase() == 2, 5000));
        assertTrue(!game.ticker.stopped);
    }
}
