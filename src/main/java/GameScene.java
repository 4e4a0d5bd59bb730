import javax.microedition.lcdui.Graphics;

/**
 * Holds two phases: playField (array index 0, getPhase id 1) and scoreBoard (array index 1,
 * getPhase id 2).
 */
public class GameScene {
    public GameScreen game;
    public EnemySprite playField;
    public MathUtil scoreBoard;
    public Phase[] phases;

    public GameScene() {
        this.phases = new Phase[2];
        this.playField = new EnemySprite();
        this.scoreBoard = new MathUtil();
        this.phases[0] = this.playField;
        this.phases[1] = this.scoreBoard;
    }

    public void setup(GameScreen game, int startupMode, int episodeMode) {
        this.game = game;
        // Each phase gets the other as nextPhase, so the two alternate.
        this.playField.enter(game, this.scoreBoard);
        this.scoreBoard.enter(game, this.playField);
        this.playField.setKind(startupMode, episodeMode);
    }

    public void startAll() {
        for (int phaseIndex = 0; phaseIndex < 2; phaseIndex++) {
            this.phases[phaseIndex].start();
        }
    }

    public void updateAll() {
        for (int phaseIndex = 0; phaseIndex < 2; phaseIndex++) {
            this.phases[phaseIndex].update();
        }
    }

    public boolean allComplete() {
        for (int phaseIndex = 0; phaseIndex < 2; phaseIndex++) {
            if (!this.phases[phaseIndex].isComplete()) {
                return false;
            }
        }
        return true;
    }

    public void resetAll() {
        for (int phaseIndex = 0; phaseIndex < 2; phaseIndex++) {
            this.phases[phaseIndex].reset();
        }
    }

    /**
     * Only the scoreBoard phase is rendered here.
     */
    public void drawAll(Graphics g) {
        this.scoreBoard.render(g);
    }

    public void drawLayer(Graphics g, int layerId) {
        switch (layerId) {
            default:
                break;
            case 1:
                this.playField.paint(g);
                break;
            case 2:
                this.scoreBoard.paintBoard(g);
                break;
        }
    }

    /**
     * Codes 1..6 pass through and everything else becomes 0. For example, 7 gives 0 and -1 gives
     * 0.
     */
    public static int normalizeCode(int code) {
        int result;
        switch (code) {
            default: {
                result = 0;
                break;
            }

            /* 内部码 1..6 保持不变 */
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                result = code;
                break;
            }
        }
        return result;
    }

    /**
     * Ids are 1-based and do not match the phases array index. Any other id returns null.
     */
    public Phase getPhase(int phaseId) {
        Phase result;
        if (phaseId == 1) {
            result = this.playField;
        } else if (phaseId == 2) {
            result = this.scoreBoard;
        } else {
            result = null;
        }
        return result;
    }
}
