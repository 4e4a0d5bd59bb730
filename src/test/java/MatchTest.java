import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {

    @Test
    public void theFrameSleepStaysNearTheTargetFrameTime() throws Exception {
        GameScreen game = Emulator.match(0, 0, 0, false);
        Thread.sleep(4000);
        assertTrue("sleep " + game.savedDifficulty, game.savedDifficulty >= game.frameLimit && game.savedDifficulty <= game.difficulty + 15);
    }

    @Test
    public void theExpertSixthOpponentSwingsAtABallPlayedToIt() throws Exception {
        PingPongMIDlet midlet = Emulator.midlet();
        Emulator.title();
        midlet.gameState.times[2] = 5;
        midlet.saveRecord();
        final GameScreen game = Emulator.match(2, 0, 5, true);
        final EnemySprite enemy = game.panel.playField;
        assertTrue(enemy.level == 6 && enemy.spread == 0);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 2, 30));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 3, 20));
        assertTrue(Emulator.stepUntil(game, () -> enemy.state.isPlaying() || game.turn.pointOver, 40));
        assertTrue(enemy.state.isPlaying());
    }
}
