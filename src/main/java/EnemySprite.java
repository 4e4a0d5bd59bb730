/*
 * Runs the computer opponent on side 1: it serves, follows the incoming ball and hits it back,
 * with its skill set by level and game type. setKind maps a level from 1 to 6 to a configuration
 * through configure and the four scale methods, and loadImages loads that level's three sprite
 * sheets. step advances the animation and, unless the point is over, calls serveBall in phase 1 or
 * trackBall in phase 3. A hit from serveBall moves the game to phase 3. Every hit calls
 * nextPhase.expectBall, which in this class resets the tracking counter and destination. paint
 * draws the cell chosen by the current pose.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EnemySprite extends Phase {

    /**
     * Level as last passed to setKind, even outside 1 to 6; loadImages switches on it.
     */
    public int level;
    /**
     * Outcome scheme 0 to 3 read by chooseOutcome; any other value leaves choice at 0.
     */
    public int direction;
    /**
     * Placement scheme 0 to 4 read by pickPosition; any other value leaves the return x at 0.
     */
    public int pattern;
    /**
     * Counted frames trackBall waits after expectBall before it fixes an aim and starts moving.
     */
    public int waitFrames;
    /**
     * Tier 1 to 5 after scaleTier; it sets the serve offset and the noMiss chances in
     * chooseOutcome and pickPosition.
     */
    public int tier;
    /**
     * Speed 1 to 4 after scaleSpeed; rateDifficulty turns it into speedFactor = 11 - speed, so a
     * higher speed gives smaller penalty terms.
     */
    public int speed;
    /**
     * Picks the delay 0 to 3 passed to ball.serve on a return.
     */
    public int variant;
    // Timing
    public int serveFrame;
    /**
     * Ball x at the last serve or return; the next rateDifficulty call measures the ball x against
     * it.
     */
    public long targetX;
    // Animation Pose
    public PlayState animation;
    // Motion
    public Vec3 destination;
    /**
     * True when the aim was shifted right; it picks swing poses 4 to 6 over 7 to 9.
     */
    public boolean movingRight;
    /**
     * Outcome 1 to 3 from chooseOutcome, or 0; it picks the swing pose and the paddleAction of the
     * return.
     */
    public int choice;
    /**
     * Read only by rateDifficulty.
     */
    public long lastPlayerX;
    /**
     * Sheet 0 in paint, used for poses 0 to 2 and any pose outside 0 to 9.
     */
    public Image baseImage;
    /**
     * Sheet 2 in paint, used for poses 7 to 9.
     */
    public Image backImage;
    /**
     * Sheet 1 in paint, used for poses 3 to 6.
     */
    public Image foreImage;

    /**
     * The animation and destination are created only once, so they survive re-entry.
     */
    public void enter(GameScreen gameScreen, Phase nextPhase) {
        if (this.animation == null) {
            this.animation = new PlayState();
        }
        if (this.destination == null) {
            this.destination = new Vec3();
        }
        // super.enter runs after both objects exist, and the side, reach and timing set after it
        // are the values left in place.
        super.enter(gameScreen, nextPhase);
        super.side = 1;
        // trackBall hits the ball when it is within half of this distance on either side of the
        // sprite x.
        this.reach = (PingPongMIDlet.paddleSpeed * 2L) + PingPongMIDlet.toFixed(20);
        this.lastTime = PingPongMIDlet.toFixed(60);
        this.duration = PingPongMIDlet.toFixed(60);
    }

    /**
     * A level outside 1 to 6 keeps the earlier configuration but still sets level. loadImages then
     * loads nothing and returns false.
     */
    public void setKind(int gameType, int enemyLevel) {
        // The arguments after gameType are maxStep, direction, pattern, waitFrames, tier, speed
        // and variant. For example, level 6 on Expert gives maxStep toFixed(20) * 4 / 3 and
        // waitFrames 0, and tier and speed stay at 5 and 4 because those are the Expert caps.
        switch (enemyLevel) {
            case 1: // Level 1
                configure(gameType, PingPongMIDlet.toFixed(3), 0, 1, 1, 1, 1, 0);
                break;
            case 2: // Level 2
                configure(gameType, PingPongMIDlet.toFixed(6), 0, 3, 1, 2, 2, 0);
                break;
            case 3: // Level 3
                configure(gameType, PingPongMIDlet.toFixed(10), 1, 0, 1, 2, 2, 1);
                break;
            case 4: // Level 4
                configure(gameType, PingPongMIDlet.toFixed(12), 2, 2, 1, 3, 3, 1);
                break;
            case 5: // Level 5
                configure(gameType, PingPongMIDlet.toFixed(16), 3, 0, 1, 3, 3, 2);
                break;
            case 6: // Level 6
                configure(gameType, PingPongMIDlet.toFixed(20), 3, 4, 0, 5, 4, 2);
                break;
        }
        this.level = enemyLevel;
    }

    /**
     * maxStep caps the step per frame in trackBall, and waitFrames is the number of frames waited
     * before tracking.
     */
    public void configure(int gameType, long maxStep, int direction, int pattern, int waitFrames, int tier, int speed, int variant) {
        this.direction = direction;
        this.pattern = pattern;
        this.variant = variant;
        this.maxStep = scaleStep(gameType, maxStep);
        this.waitFrames = scaleWait(gameType, waitFrames);
        this.tier = scaleTier(gameType, tier);
        this.speed = scaleSpeed(gameType, speed);
    }

    /**
     * Easy lowers the tier by one, not below 1, and Expert raises it, not above 5; so level 1 on
     * Easy stays at tier 1.
     */
    public int scaleTier(int gameType, int tier) {
        switch (gameType) {
            case 0: // Easy
                return (int) PingPongMIDlet.maxFixed(tier - 1, 1);
            case 2: // Expert
                return (int) PingPongMIDlet.minFixed(tier + 1, 5);
            default:
                return tier;
        }
    }

    /**
     * Easy uses two thirds of the step and Expert four thirds. The multiply comes before the
     * divide, so only one rounding happens.
     */
    public long scaleStep(int gameType, long step) {
        switch (gameType) {
            case 0: // Easy
                return (step * 2) / 3;
            case 2: // Expert
                return (step * 4) / 3;
            default:
                return step;
        }
    }

    /**
     * Easy waits one frame more, up to 9, and Expert one frame less, down to 0. The base waits of
     * 1 for levels 1 to 5 and 0 for level 6 become 2 and 1 on Easy.
     */
    public int scaleWait(int gameType, int frames) {
        switch (gameType) {
            case 0: // Easy
                return (int) PingPongMIDlet.minFixed(frames + 1, 9);
            case 2: // Expert
                return (int) PingPongMIDlet.maxFixed(frames - 1, 0);
            default:
                return frames;
        }
    }

    /**
     * Easy lowers speed by one, not below 1, and Expert raises it, not above 4, so the base speeds
     * 1 to 4 stay within that range.
     */
    public int scaleSpeed(int gameType, int speed) {
        switch (gameType) {
            case 0: // Easy
                return (int) PingPongMIDlet.maxFixed(speed - 1, 1);
            case 2: // Expert
                return (int) PingPongMIDlet.minFixed(speed + 1, 4);
            default:
                return speed;
        }
    }

    /**
     * Places the sprite for a new serve. Serve state 1 picks a random x from toFixed(420 + 40) to
     * toFixed(420 + 115), because the modulo gives 8 to 23, 160 * 8 / 32 = 40 and 160 * 23 / 32 =
     * 115. State 2 uses 500, and any other state keeps the old x.
     */
    public void start() {
        Random random = new Random();
        switch (this.game.getServeState()) {
            case 1:
                this.position.x = PingPongMIDlet.toFixed(420 + 160 * (Math.abs(random.nextInt()) % 16 + 8) / 32);
                break;
            case 2:
                this.position.x = PingPongMIDlet.toFixed(500);
                break;
        }
        this.position.y = PingPongMIDlet.toFixed(450);
        this.position.z = PingPongMIDlet.paddleHeight;
        // Resetting the counter, and putting targetX at the start x, gives trackBall and
        // rateDifficulty a fresh starting point for this point.
        this.frameCount = 0;
        this.targetX = this.position.x;
        this.animation.setPose(0);
    }

    /**
     * Acts only in phase 1. It sets pose 1 and readies the ball on side 1, not running and with
     * auto play on. setTarget is called while the ball is at the sprite's position, before the
     * ball is offset 9 left and 28 up in toFixed units. serveBall then counts from serveFrame 0.
     */
    public void update() {
        if (this.game.getPhase() != 1) {
            return;
        }
        this.animation.setPose(1);
        this.ball.activate();
        this.ball.reset();
        this.ball.setSide(1);
        this.ball.setReady(true);
        this.ball.setRunning(false);
        this.ball.setPosition(getPosition());
        this.ball.setAutoPlay(true);
        this.ball.setTarget(this.ball.getPosition());
        this.ball.setPosition(
                this.position.x - PingPongMIDlet.toFixed(9),
                this.position.y,
                this.position.z + PingPongMIDlet.toFixed(28)
        );
        this.serveFrame = 0;
    }

    /**
     * Pose selects the image and the cell. Poses 0 and 3 to 9 take their cell column from
     * animation.column, and poses outside 0 to 9 fall back to the first cell of baseImage.
     */
    public void paint(Graphics g) {
        Image sheetImage = null;
        Point point = new Point();
        int sheet = 0;
        int cellColumn = 0;
        int cellRow = 0;
        // Poses 1 and 2 ignore this column and use the fixed cells (0, 1) and (1, 1) of baseImage.
        int column = animation.column;
        // point gets the screen position, and the 37 by 52 cell is drawn 18 pixels left of it and
        // 26 + 54 / 9 = 32 pixels above it.
        this.game.projectPoint(this.position, point, true);
        switch (this.animation.pose) {
            default:
                break;
            case 0:
                sheet = 0;
                cellColumn = column;
                cellRow = 0; 
                break;
            case 1:
                sheet = 0;
                cellColumn = 0;
                cellRow = 1; 
                break;
            case 2:
                sheet = 0;
                cellColumn = 1;
                cellRow = 1; 
                break;
            case 3:
                sheet = 1;
                cellColumn = column;
                cellRow = 1; 
                break;
            case 4:
            case 5:
            case 6:
                sheet = 1;
                cellColumn = column;
                cellRow = 0; 
                break;
            case 7:
            case 8:
            case 9:
                sheet = 2;
                cellColumn = column;
                cellRow = 0; 
                break;
        }
        switch (sheet) {
            case 0:
                sheetImage = baseImage;
                break;
            case 1:
                sheetImage = foreImage;
                break;
            case 2:
                sheetImage = backImage;
                break;
        }
        // Frames are 37x52 cells: column by pose, row by animation index
        this.game.screenManager.midlet.drawClippedImage(
                g, 
                sheetImage, 
                (point.x - 18),
                ((point.y - 26) - (54 / 9)),  
                (37 * cellColumn),
                (52 * cellRow),
                37, 
                52
        );    
    }

    public boolean loadImages() {
        // Clearing all three first means a level outside 1 to 6 leaves every sheet null.
        this.baseImage = null;
        this.foreImage = null;
        this.backImage = null; 
        switch (this.level) {
            case 1:
                this.baseImage = this.game.screenManager.midlet.loadImage("/enemy_a_base.png");
                this.foreImage = this.game.screenManager.midlet.loadImage("/enemy_a_fore.png");
                this.backImage = this.game.screenManager.midlet.loadImage("/enemy_a_back.png");
                break;
            case 2:
                this.baseImage = this.game.screenManager.midlet.loadImage("/enemy_b_base.png");
                this.foreImage = this.game.screenManager.midlet.loadImage("/enemy_b_fore.png");
                this.backImage = this.game.screenManager.midlet.loadImage("/enemy_b_back.png");
                break;
            case 3:
                this.baseImage = this.game.screenManager.midlet.loadImage("/enemy_c_base.png");
                this.foreImage = this.game.screenManager.midlet.loadImage("/enemy_c_fore.png");
                this.backImage = this.game.screenManager.midlet.loadImage("/enemy_c_back.png");
                break;
            case 4:
                this.baseImage = this.game.screenManager.midlet.loadImage("/enemy_d_base.png");
                this.foreImage = this.game.screenManager.midlet.loadImage("/enemy_d_fore.png");
                this.backImage = this.game.screenManager.midlet.loadImage("/enemy_d_back.png");
                break;
            case 5:
                this.baseImage = this.game.screenManager.midlet.loadImage("/enemy_e_base.png");
                this.foreImage = this.game.screenManager.midlet.loadImage("/enemy_e_fore.png");
                this.backImage = this.game.screenManager.midlet.loadImage("/enemy_e_back.png");
                break;
            case 6:
                this.baseImage = this.game.screenManager.midlet.loadImage("/enemy_f_base.png");
                this.foreImage = this.game.screenManager.midlet.loadImage("/enemy_f_fore.png");
                this.backImage = this.game.screenManager.midlet.loadImage("/enemy_f_back.png");
                break;
        }
        // True only when all three loads gave a non-null image.
        return (this.baseImage != null && this.backImage != null && this.foreImage != null);
    }

    public void step() {
        // The animation advances before the point-over check, so poses keep playing after a point
        // ends while serving and tracking stop.
        this.animation.update();
        if (this.ball.isPointOver()) {
            return;
        }
        // Phase 1 runs the serve and phase 3 the rally; in any other phase the sprite only
        // animates.
        switch (this.game.getPhase()) {
            case 1: // Spawning Enemy
                serveBall();
                break;
            case 3: // Tracking Ball
                trackBall();
                break;
        }
    }

    /**
     * Serve sequence driven by serveFrame. At frame 10 the ball gets an upward z velocity and pose
     * 2. At frame 15 the pose becomes 5. The hit happens when the animation is playing at column 2.
     */
    public void serveBall() {
        // v is filled and used only on the frame the serve is hit.
        Vec3 v = new Vec3();
        int delay = 0;
        if (this.serveFrame == 10) {
            this.ball.setVelocity(
                0L, 
                0L, 
                PingPongMIDlet.scaleToFixed(350)
            );
            this.ball.running = true;
            this.animation.setPose(2);
        } 
        // Frame 15 only counts if pose 2 was set at frame 10.
        if (this.animation.pose == 2 && this.serveFrame == 15) {
            switch (this.tier) {
                case 1:
                    delay = 10;
                    break;
                case 2:
                    delay = 25;
                    break;
                case 3:
                    delay = 50;
                    break;
                case 4:
                    delay = 75;
                    break;
                case 5:
                    delay = 100;
                    break;
            }
            this.animation.setPose(5);
        }
        // The hit waits until the playing animation reaches column 2. Setting phase 3 below makes
        // step stop calling serveBall.
        if (this.animation.isPlaying() && this.animation.column == 2) {
            long centerOffset = 0;
            Random random = new Random();
            long absoluteRnd = Math.abs(random.nextLong());
            // A sprite left of x 500 aims to its right, otherwise to its left.
            long servePlayMod = (this.position.x < PingPongMIDlet.toFixed(500)) ? 1 : -1;
            switch (this.tier) {
                case 1:
                    centerOffset = 4;
                    break;
                case 2:
                    centerOffset = 8;
                    break;
                case 3:
                    centerOffset = 12;
                    break;
                case 4:
                    centerOffset = 16;
                    break;
                case 5:
                    centerOffset = 20;
                    break;
            }
            // The offset runs from half of centerOffset to one less than centerOffset. Tier 1
            // gives 4, so the random part is 0 or 1 and the offset is 2 or 3; tier 5 gives 10 to
            // 19.
            v.x = this.position.x +
                (servePlayMod * PingPongMIDlet.toFixed(
                    (int) (absoluteRnd % (centerOffset / 2) + (centerOffset / 2))
                ));
            v.y = PingPongMIDlet.toFixed(532);
            v.z = PingPongMIDlet.toFixed(80); // Fixed along z
            // The ball is set to height toFixed(120) just before serve is called with this aim.
            this.ball.pos.z = PingPongMIDlet.toFixed(120);
            this.ball.serve(1, v, 0, 0, 1, 6, 2);
            this.game.setPhase(3);
            this.nextPhase.expectBall();
            // The next return's rateDifficulty measures the ball x against this 500.
            this.targetX = PingPongMIDlet.toFixed(500);
        }
        // serveFrame counts every call, including after the serve.
        this.serveFrame++;
    }
    
    /**
     * Resets tracking for the next incoming ball. The first frame trackBall counts becomes 0, so
     * with waitFrames 2 the aim is fixed on the third counted frame.
     */
    public void expectBall() {
        this.frameCount = -1;
        this.destination.x = 0;
        this.destination.y = 0;
        this.destination.z = 0;
    }
    
    /**
     * Does nothing while ball.side is 1. Otherwise it waits waitFrames frames, then moves, swings
     * and returns the ball.
     */
    public void trackBall() {
        int paddleAction = 0;
        int delay = 0;
        Vec3 v = new Vec3();
        // No counting while ball.side is 1, so waitFrames covers only frames when the ball is
        // elsewhere.
        if (this.ball.side == 1) {
            return;
        } else {
            this.frameCount++;
        }
        if (this.frameCount >= this.waitFrames) {
            // The aim point and outcome are fixed once, on frame waitFrames exactly.
            if (this.frameCount == this.waitFrames) {
                this.destination.x = this.ball.target.x;
                this.destination.y = this.ball.target.y;
                this.destination.z = this.ball.target.z;
                // If the target is no more than toFixed(10) right of the sprite, the aim shifts
                // right by paddleSpeed; any other target shifts it left.
                if (this.ball.target.x <= this.position.x + PingPongMIDlet.toFixed(10)) {
                    this.destination.x += PingPongMIDlet.paddleSpeed;
                    this.movingRight = true;
                } else {
                    this.destination.x -= PingPongMIDlet.paddleSpeed;
                    this.movingRight = false;
                }
                // The outcome is rolled once for each incoming ball, on this same frame.
                this.choice = chooseOutcome();
            }
            // Swinging, moving and hitting all need ball.side 2; on any other side the method only
            // counts frames.
            if (this.ball.side == 2) {
                // Start the swing two frames before the ball arrives
                if (
                    this.ball.side == 2 && 
                    (this.ball.estimatedFrames - this.frameCount) == 2 &&
                    !this.ball.fault
                ) {
                    // Ball difficulty 1 always swings with pose 3. Otherwise the movement side and
                    // choice pick one of six poses, and choice 0 sets none.
                    if (this.ball.difficulty == 1) {
                        this.animation.setPose(3); 
                    } else {
                        if (this.movingRight) {
                            switch (this.choice) {
                                case 1:
                                    this.animation.setPose(4); 
                                    break;
                                case 2:
                                    this.animation.setPose(5); 
                                    break;
                                case 3:
                                    this.animation.setPose(6); 
                                break;
                            }
                        } else {                        
                            switch (this.choice) {
                                case 1:
                                    this.animation.setPose(7); 
                                    break;
                                case 2:
                                    this.animation.setPose(8); 
                                    break;
                                case 3:
                                    this.animation.setPose(9);
                                    break;
                            }
                        }
                    }
                }
                // Moves only in pose 0, so the sprite stops once a swing pose is set.
                if (this.animation.pose == 0 && !this.ball.fault) {
                    // Motion to Coordinate //
                    long targetPosX = this.destination.x;
					long distanceX = targetPosX - this.position.x;
					int dirX = sign(distanceX);
					// Each frame moves at most maxStep toward destination. With maxStep toFixed(3)
					// and toFixed(10) to go it moves toFixed(3); with toFixed(2) to go it moves
					// toFixed(2) and arrives.
					this.position.x +=
						PingPongMIDlet.minFixed(Math.abs(distanceX), this.maxStep) *
						dirX;
                    // Behaviour Normalization //
					if (this.position.x < PingPongMIDlet.toFixed(400)) {
						this.position.x = PingPongMIDlet.toFixed(400);
					} else if (this.position.x > PingPongMIDlet.toFixed(600)) {
						this.position.x = PingPongMIDlet.toFixed(600);
					}
                }
                // Hits are checked only while the animation plays, and only for a ball at y no
                // greater than toFixed(480).
                if (this.animation.isPlaying()) {
                    // Return the ball once it is within reach
                    if (
                        this.ball.pos.x >= (this.position.x - (this.reach / 2)) && 
                        this.ball.pos.x <= (this.position.x + (this.reach / 2)) && 
                        this.ball.pos.y <= PingPongMIDlet.toFixed(480)
                    ){
                        // Choices 1, 2 and 3 become paddleAction 1, 0 and 2; choice 0 keeps 0.
                        switch (this.choice) {
                            default:
                                break;
                            case 1:
                                paddleAction = 1;
                                break;
                            case 2:
                                paddleAction = 0;
                                break;
                            case 3:
                                paddleAction = 2;
                                break;    
                        }
                        // rateDifficulty runs before targetX is updated below, so it compares the
                        // ball x with the last serve or return.
                        int difficulty = rateDifficulty();
                        pickPosition(v);
                        // Variants 0 to 3 pass on as the same delay; any other variant keeps 0.
                        switch (this.variant) {
                            default:
                                break;
                            case 0:
                                delay = 0;
                                break;
                            case 1:
                                delay = 1;
                                break;
                            case 2:
                                delay = 2;
                                break;
                            case 3:
                                delay = 3;
                                break;
                        }
                        this.ball.pos.z = PingPongMIDlet.toFixed(110);
                        this.ball.serve(
                                super.side,v, 
                                0, paddleAction, 
                                1, difficulty, 
                                delay
                        );
                        // After the return the ball leaves auto play, the timers reset, and
                        // nextPhase starts its own wait through expectBall.
                        this.ball.setAutoPlay(false);
                        this.game.resetTimers(1);
                        this.nextPhase.expectBall();
                        // Kept for the next rateDifficulty call.
                        this.targetX = this.ball.pos.x;
                        return;
                    }
                }
            }
        }
        return;
    }
    
    // Picks the return outcome (1-3) from the enemy's tier and direction
    public int chooseOutcome() {
        // noMiss stays false at tier 1 and is rolled at tiers 2 to 5, with a larger chance at each
        // higher tier.
        int out = 0;
        boolean noMiss = false;
        switch (this.tier) {
            default:
                break;
            case 1:
                noMiss = false;
                break;
            case 2:
                noMiss = this.game.screenManager.midlet.rollChance(20);
            break;
            case 3:
                noMiss = this.game.screenManager.midlet.rollChance(25);
            break;
            case 4:
                noMiss = this.game.screenManager.midlet.rollChance(30);
                break;
            case 5:
                noMiss = this.game.screenManager.midlet.rollChance(50);
            break;
        }
        // When noMiss is false, each of directions 0 to 2 has one fixed outcome: 2, 1 and 3 in
        // turn. When noMiss is true, a 50 roll picks between the other two.
        switch (this.direction) {
            default:
                break;
            case 0:
                if (noMiss) {
                    if (this.game.screenManager.midlet.rollChance(50)) {
                        out = 1;
                    } else {
                        out = 3;
                    }
                } else {
                    out = 2;
                }
                break;
            case 1:
                if (noMiss) {
                    if (this.game.screenManager.midlet.rollChance(50)) {
                        out = 2;
                    } else {
                        out = 3;
                    }
                } else {
                    out = 1;
                }
                break;
            case 2:
                if (noMiss) {
                    if (this.game.screenManager.midlet.rollChance(50)) {
                        out = 2;
                    } else {
                        out = 1;
                    }
                } else {
                    out = 3;
                }
                break;
            // Direction 3 rolls in both cases. The first roll, 33 with noMiss or 66 without, gives
            // 2; only if it fails does a 50 roll pick 1 over 3.
            case 3:
                if (noMiss) {
                    if (this.game.screenManager.midlet.rollChance(33)) {
                        out = 2;
                    } else if (this.game.screenManager.midlet.rollChance(50)) {
                        out = 1;
                    } else {
                        out = 3;
                    }
                } else {
                    if (this.game.screenManager.midlet.rollChance(66)) {
                        out = 2;
                    } else if (this.game.screenManager.midlet.rollChance(50)) {
                        out = 1;
                    } else {
                        out = 3;
                    }
                }
                break;
        }
        return out;
    }
    
    /**
     * Fills the return aim: y toFixed(725), z toFixed(80), and x from pattern. x stays 0 for an
     * unknown pattern.
     */
    public void pickPosition(Vec3 v) {
        boolean noMiss = false;
        long delta = 0;
        Random random = new Random();
        v.y = PingPongMIDlet.toFixed(725);
        v.z = PingPongMIDlet.toFixed(80); // Fixed along z
        // The noMiss chance rises by 5 per tier, from 5 at tier 1 to 25 at tier 5. Unlike
        // chooseOutcome, tier 1 can roll true here.
        switch (this.tier) {
            default:
                break;
            case 1:
                noMiss = this.game.screenManager.midlet.rollChance(5);
                break;
            case 2:
                noMiss = this.game.screenManager.midlet.rollChance(10);
                break;
            case 3:
                noMiss = this.game.screenManager.midlet.rollChance(15);
                break;
            case 4:
                noMiss = this.game.screenManager.midlet.rollChance(20);
                break;
            case 5:
                noMiss = this.game.screenManager.midlet.rollChance(25);
                break;
        } 
        switch (this.pattern) {
            default:
                break;
            case 0:
                if (noMiss) {
                    // Each branch adds a random 0 to 19 to a toFixed base, because the modulo
                    // gives 0 to 99 and 99 * 20 / 100 = 19. Pattern 1 without noMiss uses * 40
                    // instead, for 0 to 39.
                    delta = PingPongMIDlet.toFixed(520) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                } else {
                    delta = PingPongMIDlet.toFixed(460) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                }
                break;
            case 1:
                if (noMiss) {
                    if (this.game.screenManager.midlet.rollChance(50)) {
                        delta = PingPongMIDlet.toFixed(460) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                    } else {
                        delta = PingPongMIDlet.toFixed(540) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                    }
                } else {
                    delta = PingPongMIDlet.toFixed(480) + (Math.abs(random.nextInt()) % 100) * 40 / 100;
                }
                break;
            case 2:
                if (noMiss) {
                    delta = PingPongMIDlet.toFixed(480) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                } else {
                    delta = PingPongMIDlet.toFixed(540) + (Math.abs(random.nextInt()) % 100) * 20 / 100; 
                }
                break;
            case 3: {
                // Aim along the angle toward the other player, skewed on a lucky roll
                int angle = MathUtil.atan2(-1 * (this.nextPhase.position.y - this.ball.pos.y), (this.nextPhase.position.x - this.ball.pos.x));
                if (noMiss) {
                    if (this.game.screenManager.midlet.rollChance(50)) {
                        angle += 2 + (Math.abs(random.nextInt()) % 4);
                    } else {
                        angle -= 2  + (Math.abs(random.nextInt()) % 4);
                    }
                }
                delta = this.ball.pos.x + (PingPongMIDlet.toFixed(245) *
                    MathUtil.cos(angle) / PingPongMIDlet.toFixed(1));
                break;
            }
            case 4:
                if (noMiss) {
                    // On noMiss the return goes away from nextPhase: base 560 while nextPhase is
                    // left of 580, otherwise 440.
                    if (this.nextPhase.position.x < PingPongMIDlet.toFixed(580)) {
                        delta = PingPongMIDlet.toFixed(560) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                    } else {
                        delta = PingPongMIDlet.toFixed(440) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                    }
                } else {
                    // Without noMiss the base is 470, 530 or 490 from chained rolls; the 49 roll
                    // runs only when the 33 roll fails.
                    if (this.game.screenManager.midlet.rollChance(33)) {
                        delta = PingPongMIDlet.toFixed(470) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                    } else if (this.game.screenManager.midlet.rollChance(49)) {
                        delta = PingPongMIDlet.toFixed(530) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                    } else {    
                        delta = PingPongMIDlet.toFixed(490) + (Math.abs(random.nextInt()) % 100) * 20 / 100;
                    }
                }
                break;
        }
        v.x = delta;
        return;
    }
    
    // Rates the return from the difficulty, the reaction and the aim error
    public int rateDifficulty() {
        // Returns the rating passed to ball.serve: 3 under auto play, 0 for ball difficulty 5, and
        // otherwise 5 - band, which is 1 to 5.
        int d = this.ball.difficulty;
        int band = 0; 
        int targetHits = 0;
        int[] difficultyDelayRating = {
            1000,
            800,
            660,
            530,
            430,
            0
        };
        if (this.ball.autoPlay) {
            return 3;
        }
        int userReactionRating = 0;
        long bottom = this.reach;
        if (d == 5) {
            return 0;
        }
        long dx = Math.abs(this.lastPlayerX - this.position.x);
        int playerReactionRating = (int) PingPongMIDlet.maxFixed(
                (PingPongMIDlet.toFixed(40) - dx) * 100L / PingPongMIDlet.toFixed(40),
                0L
        );
        switch (d) {
            case 1:
                userReactionRating = 100;
                break;
            case 2:
                userReactionRating = 70;
                break;
            case 3:
                userReactionRating = 40;
                break;
            case 4:
                userReactionRating = 20;
                break;
            case 5:
                userReactionRating = 0;
                break;
        }
        // speedFactor is 10 at speed 1 and 7 at speed 4. pY is clamped between bottom / 4 and
        // bottom, so pY * 10 / bottom runs from 2 to 10 and the last term loses that many times
        // speedFactor points.
        int speedFactor = 11 - this.speed;
        // Distance-Based
        long pY = PingPongMIDlet.maxFixed(
            PingPongMIDlet.minFixed(Math.abs(this.ball.pos.x - this.targetX), bottom),
            bottom / 4
        );
        // Example: difficulty 2, speed 2, pY = bottom/2. That gives (3150 + 3000 + 1375) / 10 =
        // 752, which falls in the 800 to 660 band, so band is 1 and the rating is 4.
        int rating = ((
                (playerReactionRating * 0) +
                45 * userReactionRating +
                30 * (100 - 
                    ((10 * targetHits / 3)) * 
                speedFactor) + 
                25 * (100 - 
                    ((int) (pY * 10L / bottom) * 
                        speedFactor)
                   )
        ) / 10);
        // band is the first band where table[i] >= rating >= table[i+1]. A rating above 1000 or
        // below 0 leaves band at 0.
        for (int i = 0; i < 5; i++) {
            if (
                difficultyDelayRating[i] >= rating && 
                difficultyDelayRating[i + 1] <= rating
            ) {
                band = i;
                break;
            }
        }
        // Only ball difficulty 1 keeps band 0, so only it can rate 5. Example: difficulty 1, speed
        // 1 and pY = bottom / 4 give (4500 + 3000 + 25 * (100 - 2 * 10)) / 10 = 950, which is band
        // 0 and rating 5.
        if (band == 0) {
            if (d != 1) { 
                band = 1;
            }
        }
        rating = 5 - band;
        // A rating of 2 becomes 1 when a roll of 33 passes.
        if (rating == 2) {
            if (this.game.screenManager.midlet.rollChance(33)) {
                return 1;
            }
        }
        return rating;
    }
    
    /**
     * Zero counts as positive. trackBall then multiplies it by a zero step, so the sprite stays
     * put.
     */
    public int sign(long x) {
		if (x >= 0) {
			return 1;
		} else {
			return -1;
		}
	}
    
}
