/**
 * The enemy's pose and its animation column. Poses 0 (stand), 1 (ball in hand) and 2 (toss) hold
 * still; poses 3 to 9 are swings that play through columns 0 to 3 and then return to pose 0.
 */
public class PlayState {

    public int pose;
    public int column;

    public void setPose(int p) {
        this.pose = p;
        this.column = 0;
    }

    public boolean isPlaying() {
        return this.pose >= 3 && this.pose <= 9;
    }

    /**
     * Called once a frame.
     */
    public void update() {
        if (!isPlaying()) {
            return;
        }
        this.column++;
        if (this.column > 3) {
            setPose(0);
        }
    }
}
