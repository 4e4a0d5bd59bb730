/*
 * Simulates one table-tennis ball in fixed-point 3D. serve picks a target and flight time, then
 * sets a velocity that carries the ball there under gravity. update advances one frame at a time,
 * detecting table bounces, floor contacts, net hits and the far boundary, and then decides the
 * point's winner from the bounce counters. draw renders the ball, its shadow or a short trail kept
 * in history. attach must run before serve or draw because both use game and scene; update acts
 * only while running and active, and draw only while active and ready.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Ball
{
    public GameScreen game;
    public GameScene scene;
    /**
     * Both update and draw return early unless this is set; activate sets it and resetFlags clears
     * it.
     */
    public boolean active;
    public boolean ready;
    /**
     * Only update checks this; draw ignores it.
     */
    public boolean running;
    /**
     * Set on any floor contact, and by serve when the predicted landing misses the table; cleared
     * by serve and reset.
     */
    public boolean fault;
    /**
     * Latches once a winner is found, so update stops re-evaluating the rules until reset clears
     * it.
     */
    public boolean pointOver;
    public int floorHits;
    /**
     * Table bounces at y below 620; side2Bounces counts those at or above 620.
     */
    public int side1Bounces;
    public int side2Bounces;
    /**
     * Once set, hitsNet returns false, so the net deflects the ball at most once; reset clears it
     * but serve does not.
     */
    public boolean netTouched;
    public Vec3 pos;
    public Vec3 prevPos;
    public Vec3 vel;
    /**
     * Set from PingPongMIDlet.gravityStep in attach. update subtracts gravityStep directly, so the
     * two must stay equal or serve's predicted path will differ from the one flown.
     */
    public long gravity;
    /**
     * The player who hit the current ball, 1 or 2; reset sets 0.
     */
    public int side;
    public int estimatedFrames; // Estimated frames until the ball reaches the opponent
    public Vec3 target; // Target of ball
    public int frameCount;  // Frame counter
    public boolean netCollision;  // Net collision is only checked when set
    /**
     * 0 while the point is undecided, otherwise 1 or 2.
     */
    public int winner;
    public boolean autoPlay;

    /**
     * serve sets this from level (level 6 maps to 3); 1 enables deliberate misses and 5 draws the
     * thick trail. reset restores 3.
     */
    public int difficulty;
    public int shotType;

    /**
     * Index 0 holds the newest position; update shifts older ones toward index 4.
     */
    public Vec3 history[] = new Vec3[5]; // Last five ball positions

    /**
     * Allocates every vector once; later code copies values into them instead of replacing them.
     */
    public Ball() {
        int i;

        pos = new Vec3();
        prevPos = new Vec3();
        vel = new Vec3();

        target = new Vec3();

        for (i = 0; i < 5; ++i)
        {
            history[i] = new Vec3();
        }

        resetFlags();
    }

    /**
     * Clears active and ready, so the ball must be activated again after attaching.
     */
    public void attach(GameScreen game) {
        resetFlags();
        this.game = game;
        scene = game.getScene();
        gravity = PingPongMIDlet.gravityStep;
    }

    /**
     * Touches only active and ready; counters, positions and the winner stay as they are.
     */
    public void resetFlags() {
        active = false;
        ready = false;
    }

    /*
     * True if point was over, else false
     */
    public boolean isPointOver() {
        return pointOver;
    }

    public void activate() {
        active = true;
    }

    /**
     * Updates velocity before position, so each frame's move already includes that frame's
     * gravity. Collision tests come after the move and interpolate between prevPos and pos.
     */
    public void update() {
        if (!running || !active) {
            return;
        }

        frameCount++;
        // prevPos must be captured before the move, because landsOnTable and hitsNet find the
        // crossing point on the segment from prevPos to pos.
        prevPos.x = pos.x;
        prevPos.y= pos.y;
        prevPos.z = pos.z;
        vel.z -= PingPongMIDlet.gravityStep;
        pos.x += vel.x;
        pos.y += vel.y;
        pos.z += vel.z;

        //Test if landed on table
        if (landsOnTable()) {
            // Pinning z to height 80 keeps the ball from sinking into the table. A bounce below y
            // 620 counts as side1Bounces, any other as side2Bounces.
            bounceOffTable();
            pos.z = PingPongMIDlet.toFixed(80);
            if (pos.y < PingPongMIDlet.toFixed(620)) {
                side1Bounces++;
            } else {
                side2Bounces++;
            }
        }

        //Test if ball is near ground
        if (isNearGround()) {
            // Touching the floor always marks a fault and counts as floorHits.
            bounceOnFloor();
            // Pinned at 0 so the ball does not end the frame below the floor.
            pos.z = PingPongMIDlet.toFixed(0);
            fault = true;
            floorHits++;
        }

        //Test if ball hits net
        if (hitsNet()) {
            bounceOffNet();
            // Placing the ball on the net plane, together with netTouched, stops a second net hit
            // on the next frame.
            pos.y = PingPongMIDlet.toFixed(620);
            netTouched = true;
        }

        //Test if ball is out of bounds
        if (isOutOfBounds()) {
            // The far boundary reuses the net response: velocity is cut to 20% and vel.y reversed.
            // Setting y to -499, just above the -500 threshold, sends the ball back into play.
            bounceOffNet();
            pos.y = PingPongMIDlet.toFixed(-499);
        }

        // Keeps every coordinate inside a box of -1000 to 1000, with 0 as the floor for z.
        if (pos.x < PingPongMIDlet.toFixed(-1000)) {
            pos.x = PingPongMIDlet.toFixed(-1000);
        }
        if (pos.x > PingPongMIDlet.toFixed(1000)) {
            pos.x = PingPongMIDlet.toFixed(1000);
        }
        if (pos.y < PingPongMIDlet.toFixed(-1000)) {
            pos.y = PingPongMIDlet.toFixed(-1000);
        }
        if (pos.y > PingPongMIDlet.toFixed(1000)) {
            pos.y = PingPongMIDlet.toFixed(1000);
        }
        if (pos.z < 0) {
            pos.z = PingPongMIDlet.toFixed(0);
        }
        if (pos.z > PingPongMIDlet.toFixed(1000)) {
            pos.z = PingPongMIDlet.toFixed(1000);
        }

        // The rules run in order, and a later rule overwrites an earlier winner. Example: side 1
        // hits, the ball bounces once at y 700, then hits the floor. side2Bounces=1 and
        // floorHits=1, so the second rule gives winner 1 and no later rule changes it.
        if (!pointOver) {
            // Reaching the floor without any table bounce gives the point to the hitter's
            // opponent. With side 0, opponentSide returns 0 and nothing is decided.
            if (side1Bounces == 0 && side2Bounces == 0 && floorHits >= 1) {
    			winner = opponentSide(side);
            }
            // A floor contact after the ball bounced on the other half gives the point to the
            // hitter.
            if (floorHits >= 1) {
                if (side == 1 && side2Bounces >= 1) {
                    winner = 1;
                } else if (side == 2 && side1Bounces >= 1) {
                    winner = 2;
                }
            }
            // Outside autoPlay, a bounce on the hitter's own half hands the point to the other
            // player.
            if (!autoPlay) {
            	if (side == 1 && side1Bounces >= 1) {
            		winner = 2;
            	} else if (side == 2 && side2Bounces >= 1) {
            		winner = 1;
            	}
            }
            // Two bounces on the receiving half give the point to the hitter.
            if (side == 1 && side2Bounces >= 2) {
                winner = 1;
            } else if (side == 2 && side1Bounces >= 2) {
                winner = 2;
            }
            // In autoPlay, a floor contact with one half never bounced gives winner 1 if side1 had
            // no bounce, otherwise 2, whoever hit.
            if (autoPlay && (side1Bounces == 0 || side2Bounces == 0) && floorHits >= 1) {
                if (side1Bounces == 0) {
                    winner = 1;
                } else if (side2Bounces == 0) {
                    winner = 2;
                }
            }
            // If no rule above applied but two bounces on a half or a floor contact occurred,
            // player 2 gets the point.
            if (winner == 0 && (side1Bounces >= 2 || side2Bounces >= 2 || floorHits >= 1)) {
                winner = 2;
            }

            if (winner != 0) pointOver = true;
        }


        //Save ball last five positions
        for (int i = 4; i > 0; i--) {
            history[i].x = history[i - 1].x;
            history[i].y = history[i - 1].y;
            history[i].z = history[i - 1].z;
        }

        history[0].x = pos.x;
        history[0].y = pos.y;
        history[0].z = pos.z;
    }
    /**
     * Maps 1 to 2 and 2 to 1; any other value gives 0.
     */
    private int opponentSide(int side) {
    	switch (side) {
    	case 1: {
    		return 2;
    	}
    	case 2: {
    		return 1;
    	}
    	}
    	return 0;
    }

    /**
     * Looks one gravity step ahead: true once z minus gravityStep falls below scaleToFixed(10).
     */
    public boolean isNearGround() {
        if (pos.z - PingPongMIDlet.gravityStep < PingPongMIDlet.scaleToFixed(10)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * True if ball lands on table else false
     */
    public boolean landsOnTable() {
        long x;
        long y;

        // Zero vertical movement would divide by zero in the interpolation below.
        if (prevPos.z - pos.z == 0) {
            return false;
        }

        if (vel.z < PingPongMIDlet.toFixed(0)) {
            if (prevPos.z >= PingPongMIDlet.toFixed(80) && PingPongMIDlet.toFixed(80) > pos.z) {
                x = (prevPos.x - pos.x) * (PingPongMIDlet.toFixed(80) - prevPos.z) / (prevPos.z - pos.z) + prevPos.x;
                y = (prevPos.y - pos.y) * (PingPongMIDlet.toFixed(80) - prevPos.z) / (prevPos.z - pos.z) + prevPos.y;
                if (x >= PingPongMIDlet.toFixed(420) && x <= PingPongMIDlet.toFixed(580) && y >= PingPongMIDlet.toFixed(480) && y <= PingPongMIDlet.toFixed(760)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * True if hits the net else false
     */
    public boolean hitsNet() {
        if (!netCollision) {
            return false;
        }

        // Guards the division by prevPos.y - pos.y below.
        if (prevPos.y - pos.y == 0) {
            return false;
        }

        if (netTouched) {
            return false;
        }

        long x;
        long z;

        if ((vel.y < 0 && prevPos.y >= PingPongMIDlet.toFixed(620) && pos.y <= PingPongMIDlet.toFixed(620))
                || (vel.y > 0 && prevPos.y <= PingPongMIDlet.toFixed(620) && pos.y >= PingPongMIDlet.toFixed(620))) {
            x = (prevPos.x - pos.x) * (PingPongMIDlet.toFixed(620) - prevPos.y) / (prevPos.y - pos.y) + prevPos.x;
            z = (prevPos.z - pos.z) * (PingPongMIDlet.toFixed(620) - prevPos.y) / (prevPos.y - pos.y) + prevPos.z;
            if (x >= PingPongMIDlet.toFixed(420) && x <= PingPongMIDlet.toFixed(580) && z >= PingPongMIDlet.toFixed(80) && z <= PingPongMIDlet.toFixed(100)) {
                return true;
            }
        }
        return false;
    }

    /*
     * True if ball way out of bounds
     */
    public boolean isOutOfBounds() {
        if (pos.y <= PingPongMIDlet.toFixed(-500)) {
            return true;
        }

        return false;
    }

    /**
     * Keeps x and y, reverses z and keeps 90% of it; integer division truncates, so vel.z -100
     * becomes 90.
     */
    public void bounceOffTable() {
        vel.x = (vel.x * 10) / 10;
        vel.y = (vel.y * 10) / 10;
        vel.z = (-vel.z * 9) / 10;
    }

    /**
     * Damps all three components to 90% and reverses z.
     */
    public void bounceOnFloor() {
        vel.x = (vel.x * 9) / 10;
        vel.y = (vel.y * 9) / 10;
        vel.z = (-vel.z * 9) / 10;
    }

    /**
     * Keeps 20% of each component and reverses y; for example, vel.y 50 becomes -10.
     */
    public void bounceOffNet() {
        vel.x = (vel.x * 2) / 10;
        vel.y = (-vel.y * 2) / 10;
        vel.z = (vel.z * 2) / 10;
    }

    /**
     * Resets per-point state. Leaves active, ready, running, netCollision, prevPos and target
     * unchanged.
     */
    public void reset() {
        side = 0;
        fault = false;
        pointOver = false;
        floorHits = 0;
        side1Bounces = 0;
        side2Bounces = 0;
        netTouched = false;
        winner = 0;
        autoPlay = false;
        shotType = 0;
        difficulty = 3;
        PingPongMIDlet.clearFixedVector(pos);
        PingPongMIDlet.clearFixedVector(vel);
        estimatedFrames = 0;
        frameCount = 0;

        for (int i = 0; i < 5; i++) {
            history[i].x = 0;
            history[i].y = 0;
            history[i].z = 0;
        }
    }

    public void setSide(int p) {
        side = p;
    }

    public void setReady(boolean flag) {
        ready = flag;
    }

    public void setRunning(boolean flag) {
        running = flag;
    }

    /**
     * Copies the components, so later changes to v do not move the ball.
     */
    public void setPosition(Vec3 v) {
        pos.x = v.x;
        pos.y= v.y;
        pos.z = v.z;
    }

    public void setAutoPlay(boolean flag) {
        autoPlay = flag;
    }

    public void setTarget(Vec3 v) {
        target.x = v.x;
        target.y = v.y;
        target.z = v.z;
    }

    public void setVelocity(long x, long y, long z) {
        vel.x = x;
        vel.y = y;
        vel.z = z;
    }

    public void setPosition(long x, long y, long z) {
        pos.x = x;
        pos.y = y;
        pos.z = z;
    }

    /**
     * Returns the live pos object; changing it moves the ball.
     */
    public Vec3 getPosition() {
        return pos;
    }

    /**
     * Mode 0 draws the ball, 1 its shadow and 2 its trail; any other mode draws nothing.
     */
    public void draw(Graphics g, int mode) {
        Point p = new Point();
        int i = 0;

        if (!active) {
            return;
        }

        if (!ready) {
            return;
        }
        if (mode == 0) {
            Vec3 v1 = getPosition();
            game.projectPoint(v1, p, true);

            g.setColor(255, 255, 255);
            // fillArc takes the projected point as the top-left corner of a circle 2*getBallSize()
            // pixels wide.
            g.fillArc(p.x, p.y, 2 * getBallSize(), 2 * getBallSize(), 0, 360);
        } else if (mode == 1) {
            Point p2 = new Point();
            Vec3 v1 = new Vec3();
            v1.x = pos.x;
            v1.y = pos.y;
            v1.z = pos.z;

            // Over the table rectangle and at or above table height, the shadow lies on the table
            // at z 80; otherwise it lies on the floor at z 0.
            if (v1.x >= PingPongMIDlet.toFixed(420) &&  v1.x <= PingPongMIDlet.toFixed(580)
                    && v1.y >= PingPongMIDlet.toFixed(480) && v1.y <= PingPongMIDlet.toFixed(760)
                    && v1.z >= PingPongMIDlet.toFixed(80)) {
                v1.z = PingPongMIDlet.toFixed(80);
            } else {
                v1.z = PingPongMIDlet.toFixed(0);
            }

            game.projectPoint(v1, p2, true);

            g.setColor(128, 128, 128);
            g.fillArc(p2.x, p2.y, 2 * (getBallSize() - 1), 2 * (getBallSize() - 1), 0, 360);
            p2 = null;
            v1 = null;
        } else if (mode == 2) {

            Point pa[] = new Point[5];
            int k = 0;
            for (i = 0; i < 5; ++i) {
                pa[i] = new Point();
            }

            // Drawn only after five frames, so every history slot holds a flown position. Blue
            // fades per segment: i=0 gives 255 (white), i=3 gives 102.
            if (frameCount >= 5) {
                k = 5;
                for (i = 0; i < k; i++) {
                    game.projectPoint(history[i], pa[i], true);
                }
                for (i = 0; i < k - 1; i++) {

                    // At difficulty 5 each segment is drawn five pixels wide. The whole trail is
                    // cut off when the ball moves toward the hitter's half: side 1 with vel.y<0,
                    // or side 2 with vel.y>0.
                    if (difficulty == 5) {
                        if (!(side == 1 && (vel.y < 0)) && !(side == 2 && (vel.y > 0))) { // draw the trail only while the ball travels away from its side
                        g.setColor(255, 255, (5 - i) * 255 / 5);
                        g.drawLine(pa[i].x, pa[i].y, pa[i + 1].x, pa[i + 1].y);
                        // use multiline draw to make the trajectory line more visible
                        g.drawLine(pa[i].x, pa[i].y, pa[i + 1].x, pa[i + 1].y);
                        g.drawLine(pa[i].x - 2, pa[i].y, pa[i + 1].x - 2, pa[i + 1].y);
                        g.drawLine(pa[i].x + 2, pa[i].y, pa[i + 1].x + 2, pa[i + 1].y);
                        g.drawLine(pa[i].x - 1, pa[i].y, pa[i + 1].x - 1, pa[i + 1].y);
                        g.drawLine(pa[i].x + 1, pa[i].y, pa[i + 1].x + 1, pa[i + 1].y);
                        } else { // otherwise stop drawing the trail
                            break;
                        }
                    } else {
                        g.setColor(255, 255, (5 - i) * 255 / 5);
                        g.drawLine(pa[i].x, pa[i].y, pa[i + 1].x, pa[i + 1].y);
                    }
                }

                for (i = 0; i < 5; i++) {
                    pa[i] = null;
                }

            }
        }

        p = null;
    }

    /**
     * Radius in pixels steps with y: 4 at 690 or more, 3 at 620 or more, otherwise 2.
     */
    public int getBallSize() {
        long y = getPosition().y;
        long limit = PingPongMIDlet.toFixed(690);
        if (y >= limit) {
            return 4;
        }
        limit = PingPongMIDlet.toFixed(620);
        if (y >= limit) {
            return 3;
        }
        limit = PingPongMIDlet.toFixed(550);
        if (y >= limit) {
            return 2;
        } else {
            return 2;
        }
    }

    /**
     * flightTime is the number of frames the ball takes to reach its aim point. It starts from
     * shot (7, 8 or 6). Power adds 2, 1, 0 or -1 unless autoPlay. Level adds 5, 3, 0 or -4, or
     * fixes 5 or 3 per player at level 5. It is capped at 13. Example: shot 0 at power 0 and level
     * 1 gives 7+2+5=14, capped to 13.
     */
    public void serve(int player, Vec3 aimPoint, int aimMode, int shot, int direction, int level, int power) {
        int travel;
        int flightTime = 0;
        Vec3 v1 = new Vec3();
        Vec3 v2 = new Vec3();
        int missType = 0;
        netCollision = false;
        fault = false;
        side1Bounces = 0;
        side2Bounces = 0;
        floorHits = 0;
        side = player;
        if (level == 6) {
            difficulty = 3;
        } else {
            difficulty = level;
        }
        shotType = shot;

        switch (shot) {
            case 0:
                flightTime = 7;
                break;

            case 1:
                flightTime = 8;
                break;

            case 2:
                flightTime = 6;
                break;
        }

        if (!autoPlay) {
            switch (power) {
                case 0:
                    flightTime += 2;
                    break;

                case 1:
                    flightTime++;
                    break;

                case 2:
                    flightTime += 0;
                    break;

                case 3:
                    flightTime--;
                    break;
            }
        }
        switch (level) {
            case 0:
            case 1:
                flightTime += 5;
                break;

            case 2:
                flightTime += 3;
                break;

            case 3:
            case 4:
                flightTime += 0;
                break;

            case 5:
                switch (player) {
                    case 1:
                        flightTime = 5;
                        break;

                    case 2:
                        flightTime = 3;
                        break;

                }
                break;

            case 6:

                flightTime -= 4;
                break;
        }
        if (flightTime > 13)
            flightTime = 13;
        // On the lowest levels a shot may go into the net (1) or wide (2)
        if (difficulty == 1 || difficulty == 0) {
            int chance = 0;
            if (difficulty == 1)
                chance = 7;
            else
            if (difficulty == 0) {
                chance = 0;
                difficulty = 1;
            }
            if (game.screenManager.midlet.rollChance(chance))
                missType = 0;
            else
            if (game.screenManager.midlet.rollChance(50)) {
                missType = 1;
                // A net miss enables net collision for this serve only, since serve clears
                // netCollision at its start.
                netCollision = true;
                flightTime = 6;
            } else {
                missType = 2;
                flightTime = 10;
            }
        }
        // aimMode 0 aims directly at the point and 1 aims along a direction angle; any other value
        // leaves v1 at the origin.
        switch (aimMode) {
            case 0:
                chooseTarget(v1, aimPoint, difficulty, missType);
                break;

            case 1:
                aimShot(v1, player, aimPoint, direction, difficulty, missType);
                break;

        }
        computeVelocity(pos, v1, flightTime, v2);
        setVelocity(v2.x, v2.y, v2.z);
        // Counts frames to the opponent's phase y in hundredths. Example: distance 300 at |vel.y|
        // 40 gives 750. A remainder of 50 or more keeps the whole part (7); a smaller remainder
        // such as 720 adds one (8).
        travel = Math.abs((int) (scene.getPhase(opponentSide(player)).position.y - pos.y)) * 100 / (int) Math.abs(vel.y);
        // x is extrapolated over travel/100 frames; y and z come from the opponent phase position.
        target.x = pos.x + (vel.x * travel) / 100;
        target.y = scene.getPhase(opponentSide(player)).position.y;
        target.z = scene.getPhase(opponentSide(player)).position.z;
        if ((travel % 100) >= 50)
            estimatedFrames = (travel / 100);
        else
            estimatedFrames = (travel / 100) + 1;
        // A deliberate miss at difficulty 1 is flagged as a fault right away.
        if (difficulty == 1 && missType != 0)
            fault = true;
        Vec3 v3 = new Vec3();
        // Predicts where the ball descends through table height and flags a fault if that point is
        // off the table. The no-solution fallback (500, 620) lies inside the rectangle, so it
        // never flags here.
        findInterceptAt(PingPongMIDlet.toFixed(80), v3);
        if (v3.x < PingPongMIDlet.toFixed(420) || v3.x > PingPongMIDlet.toFixed(580) || v3.y < PingPongMIDlet.toFixed(480) || v3.y > PingPongMIDlet.toFixed(760))
            fault = true;
        v1 = null;
        v2 = null;
        v3 = null;
    }

    /*
     * Computes the per-frame velocity that carries the ball from startPosition to stopPosition
     * in the given number of frames under gravity.
     */
    public void computeVelocity(Vec3 startPosition, Vec3 stopPosition, int time, Vec3 result) {
        result.x = (stopPosition.x - startPosition.x) / time;
        result.y = (stopPosition.y - startPosition.y) / time;
        result.z = (stopPosition.z + gravity * (time - 1) * time / 2 - startPosition.z) / time;
    }

    /*
     * Predicts where the ball will be when it falls to the given height.
     * Falls back to a point above the net when there is no solution.
     */
    public void findInterceptAt(long height, Vec3 result) {
        long startZ = pos.z;
        long targetZ = height;
        long g = gravity;
        long vz = vel.z;
        long accel = -g;
        long linear = (vz - g) * 2 - accel;

        result.x = PingPongMIDlet.toFixed(500);
        result.y = PingPongMIDlet.toFixed(620);
        result.z = PingPongMIDlet.toFixed(80);

        long disc = linear / PingPongMIDlet.toFixed(1) * linear - (4 * 2 * accel) / PingPongMIDlet.toFixed(1) * (startZ - targetZ);
        if (disc < 0) {
            return;
        }
        long root = MathUtil.sqrt(disc);
        long steps = (-linear - root * MathUtil.sqrt(PingPongMIDlet.toFixed(1))) / (2 * accel);
        if (steps < 0) {
            return;
        }
        result.x = pos.x + vel.x * steps;
        result.y = pos.y + vel.y * steps;
        result.z = height;
    }

    /**
     * Direction 0 aims toward (440, 490) at an angle of at least 95, 2 aims toward (560, 490) at
     * most 85, and 1 aims straight; for player 1, directions 0 and 2 keep angle 0. Only the
     * distance to the aim point is used; the result lies that far from pos along the angle.
     */
    public void aimShot(Vec3 result, int player, Vec3 aimPoint, int direction, int level, int missType) {
        Vec3 v1 = new Vec3();
        Random random = new Random();
        int angle = 0;
        long scale = 0;
        long dx = 0;
        long dy = 0;
        long dist = 0;
        v1.x = aimPoint.x;
        v1.y = aimPoint.y;
        v1.z = aimPoint.z;
        switch (direction) {
            case 0:
                if (player != 1) {
                    angle = MathUtil.atan2(Math.abs(PingPongMIDlet.toFixed(490) - pos.y), PingPongMIDlet.toFixed(440) - pos.x);
                    if (angle < 95) {
                        angle = 95;
                    }
                }
                break;

            case 1:
                if (player == 1)
                    angle = -90;
                else
                    angle = 90;
                break;

            case 2:
                if (player != 1) {
                    angle = MathUtil.atan2(Math.abs(PingPongMIDlet.toFixed(490) - pos.y), PingPongMIDlet.toFixed(560) - pos.x);
                    if (angle > 85)
                        angle = 85;
                }
                break;

        }
        if (level == 1)
            switch (missType) {
                case 1:
                    v1.y = PingPongMIDlet.toFixed(620);
                    v1.x = pos.x + (Math.abs(v1.y - pos.y) * MathUtil.cos(angle)) / MathUtil.sin(angle);
                    break;

                case 2:
                    // A wide miss replaces the angle with one of two random ones, -30 or 210 if
                    // the angle is outside 0..180, otherwise 150 or 30.
                    if (angle > 180 || angle < 0)
                        angle = Math.abs(random.nextInt()) % 2 != 0 ?  -30 : 210;
                    else
                        angle = Math.abs(random.nextInt()) % 2 != 0 ? 150 : 30;
                    break;

            }
        scale = 1;
        dx = PingPongMIDlet.fromFixed((v1.x - pos.x) / scale);
        dy = PingPongMIDlet.fromFixed((v1.y - pos.y) / scale);
        dist = PingPongMIDlet.toFixed((int) (MathUtil.sqrt(dx * dx + dy * dy) * scale));
        result.x = pos.x + dist * MathUtil.cos(angle) / PingPongMIDlet.toFixed(1);
        result.y = pos.y + dist * MathUtil.sin(angle) / PingPongMIDlet.toFixed(1) * -1L;
        result.z = v1.z;
        v1 = null;
        random = null;
    }

    /**
     * A net miss picks a point on the net plane at table height, with x in 460 up to just below
     * 540. A wide miss picks y 690 with x 361..380 or 620..639, both outside the table's x range
     * 420..580. Other levels and missType 0 copy the aim point.
     */
    public void chooseTarget(Vec3 result, Vec3 aimPoint, int level, int missType) {
        Vec3 v1 = new Vec3();
        Random random = new Random();

        if (level == 1) {
            switch (missType) {
                case 0:
                    v1.x = aimPoint.x;
                    v1.y = aimPoint.y;
                    v1.z = aimPoint.z;
                    break;

                case 1:
                    v1.y = PingPongMIDlet.toFixed(620);
                    v1.x = PingPongMIDlet.toFixed(460) + (Math.abs(random.nextLong()) % PingPongMIDlet.toFixed(80));
                    v1.z = PingPongMIDlet.toFixed(80);
                    break;

                case 2:
                    v1.y = PingPongMIDlet.toFixed(690);
                    if (game.screenManager.midlet.rollChance(50))
                        v1.x = PingPongMIDlet.toFixed(380 - Math.abs(random.nextInt()) % 20);
                    else
                        v1.x = PingPongMIDlet.toFixed(620 + Math.abs(random.nextInt()) % 20);
                    v1.z = PingPongMIDlet.toFixed(80);
                    break;
            }
        } else {
            v1.x = aimPoint.x;
            v1.y = aimPoint.y;
            v1.z = aimPoint.z;
        }
        result.x = v1.x;
        result.y = v1.y;
        result.z = v1.z;
        v1 = null;
        random = null;
    }

}
