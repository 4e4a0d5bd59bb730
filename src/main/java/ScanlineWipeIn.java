/*
 * Task that draws black vertical lines on alternate columns of a Bounds area. The frame starts at
 * -1 in prepare and rises by one on each advance over a duration of 10, and the frame decides
 * which columns are drawn.
 */
import javax.microedition.lcdui.Graphics;

public class ScanlineWipeIn extends Task {
    public ScanlineWipeIn(ActionSlots actionSlots) {
        this.game = actionSlots.game;
    }

    public boolean prepare(Bounds bounds) {
        this.frame = -1;
        this.duration = 10;
        this.bounds = bounds;
        return true;
    }

    public boolean render(Graphics graphics) {
        int x = this.bounds.x;
        int y = this.bounds.y;
        int w = this.bounds.width;
        int h = this.bounds.height;
        // An odd width is rounded up by one, so 11 becomes 12.
        if (w % 2 != 0) {
            w++;
        }
        graphics.setColor(0);
        // Wipe to the right
        for (int i = 0; i < w; i+=2) {
            // With w 10 and duration 10, frame 3 gives 10 * 3 / 10 = 3, so columns 4, 6 and 8 are
            // drawn. At frame -1 the value is -1 and every even column is drawn.
            if ((w * this.frame) / this.duration <= i) {
                graphics.drawLine(x + i, y + 0, x + i, y + h);
            }
        }
        // Wipe to the left
        for (int i = w + 1; i > 0; i-= 2) {
            if ((w * (this.duration - this.frame)) / this.duration >= i) {
                graphics.drawLine(x + i, y + 0, x + i, y + h);
            }
        }
        return true;
    }

    public boolean advance() {
        this.frame++;
        return true;
    }

    public boolean tick() {
        return true;
    }
}
