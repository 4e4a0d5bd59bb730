/**
 * Base for the two game phases. The timer vector is allocated once and exposed through getTimer.
 * MenuScreen reads its y to order drawing layers.
 */
public abstract class Phase {
	public GameScreen game;
	public int state;
	public Vec3 timer;
	public Ball config;
	public int frameCount;
	public long startTime;
	public long elapsed;
	public long lastTime;
	public long duration;
	public Phase nextPhase;
    public Phase() {
        super();
        this.timer = new Vec3();
    }

    /**
     * Resets state to 0 and takes config from the game's current turn. GameScene.setup links each
     * phase to the other as nextPhase.
     */
    public void enter(GameScreen game, Phase nextPhase) {
        this.game = game;
        this.state = 0;
        this.nextPhase = nextPhase;
        this.config = this.game.getBall();
    }

    public Vec3 getTimer() {
        return this.timer;
    }

    public abstract void start();

    public abstract void update();

    public abstract boolean isComplete();

    public abstract void reset();

    public abstract void render();
}
