/**
 * Base for the two game phases. The position vector is allocated once and exposed through
 * getPosition. MenuScreen reads its y to order drawing layers.
 */
public abstract class Phase {
	public GameScreen game;
	public int side;
	public Vec3 position;
	public Ball ball;
	public int frameCount;
	public long maxStep;
	public long reach;
	public long lastTime;
	public long duration;
	public Phase nextPhase;
    public Phase() {
        super();
        this.position = new Vec3();
    }

    /**
     * Resets side to 0 and takes the game's ball. GameScene.setup links each phase to the other
     * as nextPhase.
     */
    public void enter(GameScreen game, Phase nextPhase) {
        this.game = game;
        this.side = 0;
        this.nextPhase = nextPhase;
        this.ball = this.game.getBall();
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public abstract void start();

    public abstract void update();

    public abstract boolean loadImages();

    public abstract void step();

    public abstract void expectBall();
}
