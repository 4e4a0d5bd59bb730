import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed-point maths for the ball and the enemy (1.0 = 1024, angles in whole degrees, y up), and
 * the person's player, the second phase of GameScene. The person stands at y 790, serves with the
 * confirm key, walks to the ball by itself and hits left, forward or right with LEFT, confirm or
 * RIGHT.
 */
public class MathUtil extends Phase {

    /**
     * sin of 0 to 90 degrees, times 1024.
     */
    private static final int[] SINE = {
        0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316,
        333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602,
        616, 630, 644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828,
        839, 849, 859, 868, 878, 887, 896, 904, 912, 920, 928, 935, 943, 949, 956, 962, 968, 974,
        979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023,
        1024, 1024
    };

    /**
     * Grade 0 to 5 of the last hit in each direction: 0 left, 1 forward, 2 right.
     */
    public int[] states = new int[3];
    /**
     * Direction of the last hit.
     */
    public int selected;

    /**
     * Integer square root, rounded down. 0 for n <= 0.
     */
    public static long sqrt(long n) {
        long root = 0;
        long bit = 1L << 62;
        if (n <= 0) {
            return 0;
        }
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /**
     * Angle of (x, y) in whole degrees, -179 to 180. For example (0, 1) gives 90 and (0, -1) gives
     * -90.
     */
    public static int atan2(long y, long x) {
        long ax = Math.abs(x);
        long ay = Math.abs(y);
        int d = 0;
        // First angle of the quadrant whose tangent reaches ay / ax, then the nearer of it and the
        // one before.
        while (d < 90 && ax * SINE[d] < ay * SINE[90 - d]) {
            d++;
        }
        if (d > 0 && ax * SINE[d] - ay * SINE[90 - d] > ay * SINE[91 - d] - ax * SINE[d - 1]) {
            d--;
        }
        if (x < 0) {
            d = 180 - d;
        }
        return y < 0 ? -d : d;
    }

    public static int sin(int angle) {
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        if (angle <= 90) {
            return SINE[angle];
        }
        if (angle <= 180) {
            return SINE[180 - angle];
        }
        if (angle <= 270) {
            return -SINE[angle - 180];
        }
        return -SINE[360 - angle];
    }

    public static int cos(int angle) {
        return sin(angle + 90);
    }

    /**
     * x is random when the person serves (serve state 2), otherwise 500.
     */
    public void start() {
        Random random = new Random();
        if (this.game.getServeState() == 2) {
            this.position.x = PingPongMIDlet.toFixed(420 + 160 * (Math.abs(random.nextInt()) % 16 + 8) / 32);
        } else {
            this.position.x = PingPongMIDlet.toFixed(500);
        }
        this.position.y = PingPongMIDlet.toFixed(790);
        this.position.z = PingPongMIDlet.paddleHeight;
        this.frameCount = 0;
    }

    /**
     * Runs only in phase 2: the ball waits in the person's hand, 9 right and 28 higher.
     */
    public void update() {
        if (this.game.getPhase() != 2) {
            return;
        }
        this.ball.activate();
        this.ball.reset();
        this.ball.setSide(2);
        this.ball.setReady(true);
        this.ball.setRunning(false);
        this.ball.setPosition(getPosition());
        this.ball.setAutoPlay(true);
        this.ball.setTarget(this.ball.getPosition());
        this.ball.setPosition(
                this.position.x + PingPongMIDlet.toFixed(9),
                this.position.y,
                this.position.z + PingPongMIDlet.toFixed(28)
        );
    }

    /**
     * Nothing to load.
     */
    public boolean loadImages() {
        return true;
    }

    public void step() {
        if (this.ball.isPointOver()) {
            return;
        }
        switch (this.game.getPhase()) {
            case 2:
                serveBall();
                break;
            case 3:
                trackBall();
                break;
        }
    }

    /**
     * The confirm key tosses the ball; seven frames later it is served onto the person's own half.
     */
    public void serveBall() {
        if (!this.ball.running) {
            if (this.game.getInput().isPressed(0x4000L)) {
                this.ball.setVelocity(0L, 0L, PingPongMIDlet.scaleToFixed(350));
                this.ball.running = true;
                this.frameCount = 0;
            }
            return;
        }
        this.frameCount++;
        if (this.frameCount == 7) {
            Vec3 v = new Vec3();
            v.x = this.position.x;
            v.y = PingPongMIDlet.toFixed(708);
            v.z = PingPongMIDlet.toFixed(80);
            this.ball.pos.z = PingPongMIDlet.toFixed(120);
            this.ball.serve(2, v, 0, 0, 1, 6, 2);
            this.game.setPhase(3);
            this.nextPhase.expectBall();
        }
    }

    /**
     * While the enemy's ball comes, walks toward where it will arrive and hits it on LEFT, confirm
     * or RIGHT once it is within reach at or past y 760. The grade is 5 less the frames between the
     * hit and the ball's expected arrival.
     */
    public void trackBall() {
        int direction = -1;
        long distanceX;
        long reach = PingPongMIDlet.paddleSpeed + PingPongMIDlet.toFixed(10);
        BitFlags input = this.game.getInput();
        if (this.ball.side != 1) {
            return;
        }
        this.frameCount++;
        distanceX = this.ball.target.x - this.position.x;
        this.position.x += PingPongMIDlet.minFixed(Math.abs(distanceX), PingPongMIDlet.paddleSpeed) * (distanceX >= 0 ? 1 : -1);
        if (this.position.x < PingPongMIDlet.toFixed(400)) {
            this.position.x = PingPongMIDlet.toFixed(400);
        } else if (this.position.x > PingPongMIDlet.toFixed(600)) {
            this.position.x = PingPongMIDlet.toFixed(600);
        }
        if (input.isPressed(0x1000L)) {
            direction = 0;
        } else if (input.isPressed(0x4000L)) {
            direction = 1;
        } else if (input.isPressed(0x2000L)) {
            direction = 2;
        }
        if (direction == -1
                || Math.abs(this.ball.pos.x - this.position.x) > reach
                || this.ball.pos.y < PingPongMIDlet.toFixed(760)) {
            return;
        }
        int grade = (int) PingPongMIDlet.maxFixed(5 - Math.abs(this.ball.estimatedFrames - this.frameCount), 0);
        // Aimed at the middle of the enemy's half
        Vec3 v = new Vec3();
        v.x = PingPongMIDlet.toFixed(500);
        v.y = PingPongMIDlet.toFixed(550);
        v.z = PingPongMIDlet.toFixed(80);
        this.ball.pos.z = PingPongMIDlet.toFixed(110);
        this.ball.serve(2, v, 1, 0, direction, grade, 2);
        this.ball.setAutoPlay(false);
        this.selected = direction;
        this.states[direction] = grade;
        this.game.resetTimers(2);
        this.nextPhase.expectBall();
    }

    public void expectBall() {
        this.frameCount = -1;
    }

    /**
     * The serve prompt, drawn in phase 2.
     */
    public void render(Graphics g) {
        g.setColor(0, 0, 0);
        g.drawString("\u6309\u786e\u8ba4\u952e\u53d1\u7403", this.game.canvas.getWidth() / 2,
                this.game.canvas.getHeight() - 4, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * The person's paddle, a red disc centred on the projected position.
     */
    public void paintBoard(Graphics g) {
        Point p = new Point();
        this.game.projectPoint(this.position, p, true);
        g.setColor(204, 0, 0);
        g.fillArc(p.x - 6, p.y - 6, 12, 12, 0, 360);
    }
}
