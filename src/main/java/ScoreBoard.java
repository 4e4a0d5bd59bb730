/*
 * Draws a score panel centred in the bounds it is given, showing both sides' points and sets as
 * black text and character cells cut from a strip split into seven. The values are read from the
 * owning ActionSlots on each render. tick loads the two images the first time it runs, and prepare
 * resets the frame counter and picks how long the panel stays up. render reads the background's
 * size, so tick must have loaded it before the first render.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreBoard extends Task
{
    public ScoreBoard(ActionSlots owner)
    {
        this.owner = owner;
        this.screenManager = owner.game.screenManager;
        this.game = owner.game;
    }

    public boolean prepare(Bounds bounds)
    {
        this.frame = -1;

        // The panel that ends the match shows for 40, the others for 20.
        if (this.owner.matchOver)
        {
            this.duration = 40;
        }
        else
        {
            this.duration = 20;
        }

        this.bounds = bounds;
        return true;
    }

    /**
     * For 7 this draws "7" at stx+10, and for 15 it draws "1" at stx and "5" at stx+9. Every digit
     * but the last goes into the first string, so 123 draws "12" then "3".
     */
    public void drawNumber(Graphics gfx, int stx, int sty, int value)
    {
        if (value / 10 != 0)
        {
            this.tensDigit = (value / 10) + "";
            gfx.setColor(0x000000);
            gfx.drawString(this.tensDigit, stx, sty,
                Graphics.LEFT | Graphics.TOP);
            this.unitsDigit = (value % 10) + "";
            gfx.setColor(0x000000);
            gfx.drawString(this.unitsDigit, stx + 9, sty,
                Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            this.singleDigit = (value % 10) + "";
            gfx.setColor(0x000000);
            gfx.drawString(this.singleDigit, stx + 10, sty,
                Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Cell width is the strip width divided by digitCount, using integer division. With a 70-pixel
     * strip and 7 cells, value 23 copies source x 20 to stx and source x 30 to stx+10. A value
     * from 0 to 9 is drawn half a cell to the right, so it stays centred in the two-cell space.
     */
    public void drawDigits(Graphics gfx, Image img, int stx, int sty, int value, int digitCount)
    {
        int digitWidth = img.getWidth() / digitCount;
        int digitHeight = img.getHeight();

        if (value / 10 != 0)
        {
            this.screenManager.midlet.drawClippedImage(
                gfx,
                img,
                stx,
                sty,
                digitWidth * (value / 10),
                0,
                digitWidth,
                digitHeight
            );

            this.screenManager.midlet.drawClippedImage(
                gfx,
                img,
                stx + digitWidth,
                sty,
                digitWidth * (value % 10),
                0,
                digitWidth,
                digitHeight
            );
        }
        else
        {
            this.screenManager.midlet.drawClippedImage(
                gfx,
                img,
                stx + digitWidth / 2,
                sty,
                digitWidth * (value % 10),
                0,
                digitWidth,
                digitHeight
            );
        }
    }

    public boolean render(Graphics gfx)
    {
        // scoreBackground must already be loaded by tick at this point.
        int dstWidth = this.scoreBackground.getWidth();
        int dstHeight = this.scoreBackground.getHeight();

        // With bounds 240 wide and a 100-wide background, xpos is bounds.x + 70.
        int xpos = this.bounds.x + (this.bounds.width - dstWidth) / 2;
        int ypos = this.bounds.y + (this.bounds.height - dstHeight) / 2;

        // These are fixed offsets inside the background image. The sets positions are moved 5
        // further left when they are drawn.
        int homeScoreX = xpos + 67;
        int homeScoreY = ypos + 13;
        int homeSetsX = xpos + 48;
        int homeSetsY = ypos + 10;
        int opponentX = xpos + 52;
        int opponentY = ypos + 43;
        int awayScoreX = xpos + 6;
        int awayScoreY = ypos + 13;
        int awaySetsX = xpos + 31;
        int awaySetsY = ypos + 10;
        int personX = xpos + 5;
        int personY = ypos + 43;

        gfx.drawImage(this.scoreBackground, xpos, ypos, Graphics.TOP | Graphics.LEFT);

        this.drawNumber(gfx, homeScoreX, homeScoreY, this.owner.homeScore);
        this.drawNumber(gfx,
            homeSetsX - 5,
            homeSetsY,
            this.owner.homeSets);
        // The opponent's cell index comes from GameScene.normalizeCode. A result of 10 or more
        // draws two cells instead of one.
        this.drawDigits(gfx, this.charaImage, opponentX, opponentY, GameScene.normalizeCode(this.owner.opponent), 7);
        this.drawNumber(gfx, awayScoreX, awayScoreY, this.owner.awayScore);
        this.drawNumber(gfx,
            awaySetsX - 5,
            awaySetsY,
            this.owner.awaySets);
        // The person's cell is always cell 0.
        this.drawDigits(gfx, this.charaImage, personX, personY, 0, 7);

        return true;
    }

    public boolean tick()
    {
        // If the load leaves the field null, the next tick tries again.
        if (this.scoreBackground == null)
        {
            this.scoreBackground = this.screenManager.midlet.loadImage("/scorebord_base.png");
        }

        if (this.charaImage == null)
        {
            this.charaImage = this.screenManager.midlet.loadImage("/score_chara.png");
        }

        return true;
    }

    public ScreenManager screenManager;
    public ActionSlots owner;
    public Image scoreBackground;
    public Image charaImage;
    public String tensDigit;
    public String unitsDigit;
    public String singleDigit;
}
