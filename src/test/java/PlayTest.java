import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of a rally: who wins a point in Ball.update, and the person's hit. */
public class PlayTest {

    private static long at(int units) {
        return PingPongMIDlet.toFixed(units);
    }

    /** Flies the match's ball from the given position and velocity until the point is decided. */
    private static int winner(Ball ball, int side, boolean net, int x, int y, int z, int vy, int vz) {
        ball.reset();
        ball.activate();
        ball.setRunning(true);
        ball.setSide(side);
        ball.netCollision = net;
        ball.setPosition(at(x), at(y), at(z));
        ball.setVelocity(0, at(vy), at(vz));
        for (int frame = 0; frame < 100 && !ball.isPointOver(); frame++) {
            ball.update();
        }
        return ball.winner;
    }

    @Test
    public void theBounceTheFloorAndTheNetDecideWhoWinsThePoint() throws Exception {
        Ball ball = Emulator.match(0, 0, 0, true).ball;
        // the person's ball bounces on the computer's half, then the computer lets it reach the floor
        assertEquals(2, winner(ball, 2, false, 500, 700, 120, -30, 0));
        // the person's ball bounces on the person's own half
        assertEquals(1, winner(ball, 2, false, 500, 760, 120, -10, 0));
        // the computer's ball bounces on the computer's own half
        assertEquals(2, winner(ball, 1, false, 500, 500, 120, 0, 0));
        // the computer's ball goes wide, onto the floor
        assertEquals(2, winner(ball, 1, false, 300, 500, 120, 10, 0));
        // the person's ball hits the net and drops back on the person's half
        assertEquals(1, winner(ball, 2, true, 500, 660, 90, -20, 11));
        assertTrue(ball.netTouched);
    }

    /** Places the computer's ball by the person, due at frame due, and presses key on frame counted. */
    private static void hit(GameScreen game, int dx, int y, int due, int counted, int key) throws Exception {
        MathUtil person = game.scene.person;
        Ball ball = game.ball;
        ball.reset();
        ball.setSide(1);
        ball.estimatedFrames = due;
        ball.target.x = person.position.x;
        ball.setPosition(person.position.x + at(dx), at(y), at(90));
        person.expectBall();
        for (int frame = 0; frame < counted; frame++) {
            person.step();
        }
        Emulator.key(key);
        person.step();
        game.input.clearEdges();
    }

    @Test
    public void thePersonsHitIsGradedByItsTimingAndNeedsTheBallInReach() throws Exception {
        GameScreen game = Emulator.match(0, 0, 0, true);
        MathUtil person = game.scene.person;
        game.setPhase(3);
        // select two frames before the ball is due: forward, grade 3, and the ball goes back
        hit(game, 30, 770, 8, 6, Emulator.FIRE);
        assertEquals(2, game.ball.side);
        assertEquals(1, person.selected);
        assertEquals(3, person.states[1]);
        assertTrue(!game.ball.autoPlay);
        // out of reach to the side, and not yet at the person's end of the table: no hit
        hit(game, 61, 770, 8, 8, Emulator.LEFT);
        assertEquals(1, game.ball.side);
        hit(game, 0, 750, 8, 8, Emulator.LEFT);
        assertEquals(1, game.ball.side);
        // far too late: grade 0, to the right
        hit(game, -30, 770, 2, 12, Emulator.RIGHT);
        assertEquals(2, person.selected);
        assertEquals(0, person.states[2]);
    }
}
