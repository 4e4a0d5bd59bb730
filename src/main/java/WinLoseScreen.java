/*
 * Fills the bounds with light blue, then draws a centred illustration whose picture and caption
 * are chosen from the owner's fields. Outcome 1 shows the lose picture. Caption 1 or 2 shows the
 * win picture with one of two captions, and any other value shows the win picture alone. Each
 * image is loaded on first render and kept in a field. If a load yields null, a short English
 * fallback is drawn at the canvas origin and the load is retried on the next render. prepare sets
 * a duration of 30, and tick does no work.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Result panel drawn over the match screen. The owner's outcome and caption choose
 * which picture and caption appear.
 */
public class WinLoseScreen extends Task
{
    public WinLoseScreen(ActionSlots owner)
    {
        this.screenManager = owner.game.screenManager;
        this.game = owner.game;
        this.owner = owner;
    }

    public boolean prepare(Bounds bounds)
    {
        this.frame = -1;
        this.duration = 30;
        this.bounds = bounds;
        return true;
    }

    public boolean render(Graphics gfx)
    {
        // Copy of bounds, used only for the background fill.
        Bounds dstRect = new Bounds();

        // Vertically centre the 132-pixel-tall illustration
        int graphTopY = (this.bounds.height - 132) / 2;
        // With a height of 200, (200 - 132) / 2 = 34, so the top is bounds.y + 34. Bounds shorter
        // than 132 give a negative offset, and the picture then starts above bounds.y.
        graphTopY += this.bounds.y;

        dstRect.x = this.bounds.x;
        dstRect.y = this.bounds.y;
        dstRect.width = this.bounds.width;
        dstRect.height = this.bounds.height;

        gfx.setColor(0x99CCFF);
        gfx.fillRect(dstRect.x, dstRect.y, dstRect.width, dstRect.height);

        // outcome is tested first, so the lose branch wins even when caption is also set.
        if (this.owner.outcome == 1)
        {
            if (this.loseImage == null)
            {
                this.loseImage = this.screenManager.midlet.loadImage("/winlose_lose_illust.png");
            }

            if (this.loseImage != null)
            {
                int off_x = 0;

                gfx.drawImage(
                    this.loseImage,
                    (this.bounds.x + this.screenManager.midlet.centerOffsetX(
                        this.loseImage,
                        this.bounds.width)),
                    graphTopY,
                    Graphics.TOP | Graphics.LEFT
                );

                // With off_x at 25 the caption lands at (5, 105). That position is measured from
                // the canvas origin, not from bounds.x and bounds.y.
                off_x = 25;

                gfx.setColor(0x000000);
                gfx.drawString("你输了，请重新来过", (30 + off_x * -1) + 0, (80 + off_x * 1) + 0,
                    Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                gfx.setColor(0x000000);
                // The fallback text ignores bounds and draws at the canvas origin.
                gfx.drawString("You lose", 0, 0,
                    Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (this.owner.caption == 1)
        {
            if (this.winImage == null)
            {
                this.winImage = this.screenManager.midlet.loadImage("/winlose_win_illust.png");
            }

            if (this.winImage != null)
            {
                int off_x = 0;

                gfx.drawImage(
                    this.winImage,
                    (this.bounds.x + this.screenManager.midlet.centerOffsetX(
                        this.winImage,
                        this.bounds.width)),
                    graphTopY,
                    Graphics.TOP | Graphics.LEFT
                );

                // The first caption line goes at (5, 105) and the second at (55, 125), both
                // measured from the canvas origin.
                off_x = 25;

                gfx.setColor(0x000000);
                gfx.drawString("你赢了，新的挑战者", (30 + off_x * -1) + 0, (80 + off_x * 1) + 0,
                    Graphics.LEFT | Graphics.TOP);
                gfx.setColor(0x000000);
                gfx.drawString("出现了", (30 + off_x * 1) + 0, (100 + off_x * 1) + 0,
                    Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                gfx.setColor(0x000000);
                gfx.drawString("You win!", 0, 0,
                    Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (this.owner.caption == 2)
        {
            // Same picture as caption 1, but with a single caption line at (5, 105).
            if (this.winImage == null)
            {
                this.winImage = this.screenManager.midlet.loadImage("/winlose_win_illust.png");
            }

            if (this.winImage != null)
            {
                int off_x = 0;

                gfx.drawImage(
                    this.winImage,
                    (this.bounds.x + this.screenManager.midlet.centerOffsetX(
                        this.winImage,
                        this.bounds.width)),
                    graphTopY,
                    Graphics.TOP | Graphics.LEFT
                );

                off_x = 25;

                gfx.setColor(0x000000);
                gfx.drawString("你赢了，击败所有对手", (30 + off_x * -1) + 0, (80 + off_x * 1) + 0,
                    Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                gfx.setColor(0x000000);
                gfx.drawString("You win!", 0, 0,
                    Graphics.LEFT | Graphics.TOP);
            }

        }
        else
        {
            if (this.winImage == null)
            {
                this.winImage = this.screenManager.midlet.loadImage("/winlose_win_illust.png");
            }

            if (this.winImage != null)
            {
                // Only this branch centres the picture vertically with centerOffsetY instead of
                // the 132-pixel rule, and it draws no caption.
                gfx.drawImage(
                    this.winImage,
                    (this.bounds.x + this.screenManager.midlet.centerOffsetX(
                        this.winImage,
                        this.bounds.width)),
                    (this.bounds.y + this.screenManager.midlet.centerOffsetY(
                        this.winImage,
                        this.bounds.height)),
                    Graphics.TOP | Graphics.LEFT
                );
            }
            else
            {
                gfx.setColor(0x000000);
                gfx.drawString("You win!", 0, 0,
                    Graphics.LEFT | Graphics.TOP);
            }
        }

        return true;
    }

    /**
     * Images load inside render, so there is nothing to do per tick.
     */
    public boolean tick()
    {
        return true;
    }

    public ScreenManager screenManager;
    public ActionSlots owner;
    /**
     * Loaded only when outcome is 1.
     */
    public Image loseImage;
    /**
     * One load serves all three win branches, since they share this field.
     */
    public Image winImage;
}
