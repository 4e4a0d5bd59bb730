/*
 * Plays whole matches through Emulator's key, soft-key and stepping helpers and checks scoring,
 * sets, the serve rotation, the end panels and records, the in-game menu and frame timing. Most
 * tests start a stepped match whose loop is stopped, so a frame runs only when stepUntil or
 * playPoint calls update. The menu and timing tests leave the loop running and wait on real time
 * instead. All tests share one MIDlet, so records read before a match are compared as differences
 * after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {
    /**
     * Labels that softKey looks for among the shown screen's commands; softKey throws when none
     * matches.
     */
    static final String MENU = "\u83dc\u5355", RESUME = "\u8fd4\u56de", BACK = "\u540e\u9000";

    @Test
    public void aPointIsScoredAndTheScorePanelFollows() throws Exception {
        // Difficulty 0, one set, opponent slot 0, loop stopped; FIRE must bring the person's
        // serve, phase 2, within two frames.
        final GameScreen game = Emulator.match(0, 0, 0, true);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 2, 2));
        // Without hitting, the person serves and never returns the ball, so the home side, the
        // computer, takes the point and slot 1 shows the score panel (type 3).
        Emulator.playPoint(game, false);
        assertTrue(Emulator.stepUntil(game, () -> game.actionSlots.getSlotType(1) == 3, 30));
        assertEquals(1, game.homeScore);
        assertEquals(0, game.awayScore);
        Emulator.paint();
        // FIRE dismisses the score panel and the match goes back to phase 0.
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 0, 2));
        // 25-24 after a long deuce: tens of 2 on the score panel and on the scores over the table
        game.homeScore = 24;
        game.awayScore = 24;
        Emulator.playPoint(game, false);
        // The digits are checked inside paint's condition, on the event thread, because the panel
        // sets them as it draws.
        assertTrue(Emulator.stepUntil(game, () -> game.actionSlots.getSlotType(1) == 3, 30));
        assertTrue(Emulator.paint(() -> "2".equals(game.actionSlots.scorePanel.tensDigit)
                && "2".equals(game.tensDigit) && "4".equals(game.unitsDigit)));
    }

    @Test
    public void theMatchEndsWithTheLoseOrWinPanelAndTheRecordUpdated() throws Exception {
        PingPongMIDlet midlet = Emulator.midlet();
        // Resets the difficulty-0 record to 0 so the win below can be seen raising it to 1.
        midlet.gameState.unlocked[0] = 0;
        final GameScreen lost = Emulator.match(0, 0, 0, true);
        int losses = midlet.gameState.losses[0];
        // One-set play starts at one set each, so the next set won ends the match.
        assertTrue(lost.homeSets == 1 && lost.awaySets == 1);
        assertTrue(Emulator.playToMatchEnd(lost, false));
        // Slot 1 type 4 is the end panel; outcome is 1 for a loss here and 2 for a win below.
        assertTrue(Emulator.stepUntil(lost, () -> lost.actionSlots.getSlotType(1) == 4, 5));
        assertEquals(1, lost.actionSlots.outcome);
        Emulator.paint();
        // The record changes only once stepping has gone back to the title menu.
        assertTrue(Emulator.stepUntil(lost, () -> Emulator.shown() instanceof GameMenuCanvas, 200));
        assertEquals(losses + 1, midlet.gameState.losses[0]);

        final GameScreen won = Emulator.match(0, 0, 0, true);
        int wins = midlet.gameState.wins[0];
        assertTrue(Emulator.playToMatchEnd(won, true));
        assertTrue(Emulator.stepUntil(won, () -> won.actionSlots.getSlotType(1) == 4, 5));
        assertEquals(2, won.actionSlots.outcome);
        // Caption 1 after beating slot 0; beating slot 5 gives caption 2 in the next test.
        assertEquals(1, won.actionSlots.caption);
        Emulator.paint();
        assertTrue(Emulator.stepUntil(won, () -> Emulator.shown() instanceof GameMenuCanvas, 200));
        assertEquals(wins + 1, midlet.gameState.wins[0]);
        assertEquals(1, midlet.gameState.unlocked[0]);
    }

    @Test
    public void beatingTheLastOpponentShowsTheEveryOpponentBeatenCaption() throws Exception {
        Emulator.midlet().gameState.unlocked[0] = 5;
        final GameScreen game = Emulator.match(0, 0, 5, true);
        assertTrue(Emulator.playToMatchEnd(game, true));
        assertTrue(Emulator.stepUntil(game, () -> game.actionSlots.getSlotType(1) == 4, 5));
        assertEquals(2, game.actionSlots.caption);
    }

    @Test
    public void theInGameMenuPausesResumesShowsHelpAndLeaves() throws Exception {
        final GameScreen stepped = Emulator.match(0, 0, 0, true);
        assertTrue(Emulator.stepUntil(stepped, () -> stepped.getPhase() == 2, 30));
        Emulator.softKey(MENU);
        Emulator.key(Emulator.FIRE);
        // One frame right after the FIRE that chose continue, so serveBall would see that key if
        // it still counted as pressed.
        stepped.update();
        // the key that chose continue does not also serve
        assertFalse(stepped.ball.running);
        Emulator.playPoint(stepped, false);
        assertTrue(Emulator.stepUntil(stepped, () -> stepped.actionSlots.getSlotType(1) == 3, 30));
        Emulator.softKey(MENU);
        // From continue, one DOWN picks the item that leaves the match.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        // leaving during the score panel clears it, though the first slot is empty
        assertEquals(2, stepped.actionSlots.getSlotState(1));

        // Loop left running: pausing is checked against real time.
        final GameScreen game = Emulator.match(0, 0, 0, false);
        MenuScreen screen = (MenuScreen) Emulator.shown();
        Emulator.softKey(MENU);
        assertTrue(game.loop.paused);
        int phase = game.getPhase();
        // The frame of slot 0's task, or -2 when that slot is not running (state 1); 400 ms of
        // play would change it or the phase.
        int frame = game.actionSlots.getSlotState(0) == 1 ? game.actionSlots.slots[0].frame : -2;
        Thread.sleep(400);
        assertEquals(phase, game.getPhase());
        assertEquals(frame, game.actionSlots.getSlotState(0) == 1 ? game.actionSlots.slots[0].frame : -2);
        Emulator.key(Emulator.UP);
        // UP from the first item wraps to the last, index 3; DOWN wraps back to continue.
        assertEquals(3, screen.selectedIndex);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertFalse(game.loop.paused);
        assertTrue(Emulator.await(() -> game.getPhase() >= 2, 3000));

        Emulator.softKey(MENU);
        Emulator.keys(Emulator.DOWN, 2);
        Emulator.key(Emulator.FIRE);
        // menuState 2 is the help text, 1 the menu.
        assertEquals(2, screen.menuState);
        Emulator.key(Emulator.UP);
        assertEquals(0, screen.scrollOffset);
        Emulator.keys(Emulator.DOWN, 35);
        // Scrolling stops at 0 going up and at 30 going down: 35 presses leave it at 30.
        assertEquals(30, screen.scrollOffset);
        Emulator.softKey(BACK);
        assertEquals(1, screen.menuState);
        Emulator.softKey(RESUME);
        assertFalse(game.loop.paused);

        Emulator.softKey(MENU);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.shown() instanceof GameMenuCanvas);
        assertTrue(game.loop.stopped);

        Emulator.match(0, 0, 0, false);
        Emulator.softKey(MENU);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        // exited() turns true once the bridge's current MIDlet is no longer this one; the next
        // midlet() call starts it again.
        assertTrue(Emulator.exited());
    }

    @Test
    public void aSetGoesToElevenOrTwoClearAfterTenAllAndTwoSetsWinThreeSetPlay() throws Exception {
        final GameScreen game = Emulator.match(0, 1, 0, true);
        assertTrue(game.homeSets == 0 && game.awaySets == 0);
        // 10-5 becomes 11-5, which wins the set and resets the score.
        game.homeScore = 10;
        game.awayScore = 5;
        Emulator.playPoint(game, false);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 0, 100));
        assertTrue(game.homeSets == 1 && game.homeScore == 0);
        // 11-10 is not two clear, so the set goes on; 12-10 then wins the second set and the
        // match.
        game.homeScore = 10;
        game.awayScore = 10;
        Emulator.playPoint(game, false);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 0, 100));
        assertTrue(game.homeSets == 1 && game.homeScore == 11);
        Emulator.playPoint(game, false);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 5, 100));
        assertEquals(2, game.homeSets);
    }

    @Test
    public void theServeChangesSidesEveryTwoPoints() throws Exception {
        final GameScreen game = Emulator.match(0, 1, 0, true);
        // Person (2) twice, computer (1) twice, then the person; the opening phase of each point
        // equals serveState.
        int[] serves = {2, 2, 1, 1, 2};
        for (int point = 0; point < serves.length; point++) {
            assertTrue(Emulator.stepUntil(game, () -> game.getPhase() != 0, 20));
            assertEquals(serves[point], game.serveState);
            assertEquals(serves[point], game.getPhase());
            Emulator.playPoint(game, false);
            assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 0, 100));
        }
    }

    @Test
    public void theFrameSleepStaysNearTheTargetFrameTime() throws Exception {
        GameScreen game = Emulator.match(0, 0, 0, false);
        Thread.sleep(4000);
        // With the loop running for four seconds, the measured sleep must lie between frameLimit
        // and frameTime plus 15.
        assertTrue("sleep " + game.sleepTime, game.sleepTime >= game.frameLimit && game.sleepTime <= game.frameTime + 15);
    }

    @Test
    public void theExpertSixthOpponentSwingsAtABallPlayedToIt() throws Exception {
        Emulator.midlet().gameState.unlocked[2] = 5;
        final GameScreen game = Emulator.match(2, 0, 5, true);
        final EnemySprite enemy = game.scene.enemy;
        // Expert difficulty, slot 5: the enemy is level 6 and waits no frames.
        assertTrue(enemy.level == 6 && enemy.waitFrames == 0);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 2, 30));
        Emulator.key(Emulator.FIRE);
        assertTrue(Emulator.stepUntil(game, () -> game.getPhase() == 3, 20));
        // Within 40 frames of the serve the enemy must start a swing (poses 3 to 9), and the point
        // must not have ended first.
        assertTrue(Emulator.stepUntil(game, () -> enemy.animation.isPlaying() || game.ball.pointOver, 40));
        assertTrue(enemy.animation.isPlaying());
    }
}
