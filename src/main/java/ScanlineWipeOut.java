/*
 * Task that draws black vertical lines across a Bounds area over duration minus margin frames,
 * which is 30 - 10 = 20. On the frame equal to that count it fills the whole rectangle black
 * instead. The frame starts at -1 in prepare.
 */
import javax.microedition.lcdui.Graphics;

public class ScanlineWipeOut extends Task { 
    public int margin;
    public ScanlineWipeOut(ActionSlots actionSlots) {
        this.game = actionSlots.game;
    }

    public boolean prepare(Bounds bounds) {
        this.frame = -1;
        this.margin = 10;
        this.duration = 30;
        this.bounds = bounds;
        return true;
    }

    public boolean render(Graphics graphics) {
        int x = this.bounds.x;
        int y = this.bounds.y;
        int w = this.bounds.width;
        int h = this.bounds.height;
        if (w % 2 != 0) {
            w++;
        }
        // Only frame 20 exactly gives the full fill; any other frame, including later ones, draws
        // lines again.
        if (this.frame != this.duration - this.margin) {
            graphics.setColor(0,0,0);
            for (int i = 0; i < w; i+=2) {
                // With w 10 and frame 5, 10 * 5 / 20 = 2, so columns 0 and 2 are drawn. The second
                // loop then draws the odd columns 11, 9 and 7, because 10 * 15 / 20 = 7 <= i.
                if ((w * this.frame) / (this.duration - this.margin) >= i) {
                    graphics.drawLine(x + i, y + 0, x + i, y + h);
                }
            }
            for (int i = (w + 1); i > 0; i-=2) {
                if ((w * (this.duration - this.margin - this.frame)) / (this.duration - this.margin) <= i) {
                    graphics.drawLine(x + i, y + 0, x + i, y + h);
                }
            }
            return true;
        }
        graphics.setColor(0,0,0);
        graphics.drawRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        graphics.fillRect(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        return true;
    }

    public boolean tick() {
        return true;
    }
}
