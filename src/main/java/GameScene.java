/*
 * Groups the enemy and person phases and applies each lifecycle call (start, update, loadImages,
 * step) to both, in array order with the enemy first. setup must run before the other calls. It
 * gives each phase the game and the other phase as its nextPhase, then sets the enemy's kind from
 * difficulty and opponent. Drawing is split: drawLayer paints either phase by layer id, and
 * drawAll renders the person.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds two phases: enemy (array index 0, getPhase id 1) and person (array index 1,
 * getPhase id 2).
 */
public class GameScene {
    public GameScreen game;
    public EnemySprite enemy;
    public MathUtil person;
    public Phase[] phases;

    public GameScene() {
        this.phases = new Phase[2];
        this.enemy = new EnemySprite();
        this.person = new MathUtil();
        this.phases[0] = this.enemy;
        this.phases[1] = this.person;
    }

    /**
     * Both enter calls run before setKind, so the enemy already has its game and ball when its
     * kind is set.
     */
    public void setup(GameScreen game, int difficulty, int opponent) {
        this.game = game;
        this.enemy.enter(game, this.person);
        this.person.enter(game, this.enemy);
        this.enemy.setKind(difficulty, opponent);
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

    /**
     * Stops at the first phase whose images fail to load. If the enemy fails, the person's images
     * are not attempted.
     */
    public boolean loadAllImages() {
        for (int phaseIndex = 0; phaseIndex < 2; phaseIndex++) {
            if (!this.phases[phaseIndex].loadImages()) {
                return false;
            }
        }
        return true;
    }

    public void stepAll() {
        for (int phaseIndex = 0; phaseIndex < 2; phaseIndex++) {
            this.phases[phaseIndex].step();
        }
    }

    /**
     * Only the person phase is rendered here.
     */
    public void drawAll(Graphics g) {
        this.person.render(g);
    }

    /**
     * Layer 1 paints the enemy and layer 2 paints the person's board. Any other id draws nothing.
     */
    public void drawLayer(Graphics g, int layerId) {
        switch (layerId) {
            default:
                break;
            case 1:
                this.enemy.paint(g);
                break;
            case 2:
                this.person.paintBoard(g);
                break;
        }
    }

    /**
     * Keeps codes 1..6 unchanged and turns everything else into 0. For example, 4 stays 4, while 7
     * or -2 become 0.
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
     * Ids outside 1 and 2 return null, so a caller that reads getPosition from the result has to
     * pass 1 or 2.
     */
    public Phase getPhase(int phaseId) {
        Phase result;
        if (phaseId == 1) {
            result = this.enemy;
        } else if (phaseId == 2) {
            result = this.person;
        } else {
            result = null;
        }
        return result;
    }
}
