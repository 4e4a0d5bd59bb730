/*
 * Runs the game's front-end menus on one canvas: a main menu, a game-options page, a records page,
 * help and about pages, and an opponent picker. The integer screenState chooses what paint draws
 * and which handler keyPressed routes a key to, and commandAction gives the soft keys the same
 * transitions. setScene must run first to bind the manager and create the viewport. load must then
 * read the stored tally, fill unlocked and size the viewport, because the draw and key code index
 * unlocked and lay out against the viewport. leave writes the chosen difficulty and win count
 * back, and startMatch hands the chosen settings to a match screen through screenManager.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All menu state lives in public fields. The cursor fields menuIndex, optionRow, opponentIndex,
 * rankIndex, helpScroll and scrollOffset are each kept in range by their key handler, and the draw
 * methods use them as indexes without further checks.
 */
public class GameMenuCanvas extends BaseScreen {

    /**
     * Added on every sub-page to climb one level. commandAction maps it from states 1, 2, 4 and 5
     * to the main menu and from state 6 to the options page.
     */
    private Command backCmd = new Command("\u540e\u9000", Command.BACK,
            1);

    /**
     * Added only on the main menu. It ends the MIDlet from any state, calling destroyApp and then
     * notifyDestroyed.
     */
    private Command exitCmd = new Command("\u9000\u51fa", Command.OK, 1);

    /**
     * Confirms the current page. Its effect depends on screenState and matches the FIRE branch of
     * that page's key handler.
     */
    private Command okCmd = new Command("\u786e\u8ba4", Command.OK, 1);

    /**
     * Added next to backCmd on the records, help and about pages. commandAction has no branch for
     * it, so choosing it changes nothing.
     */
    private Command emptyCmd = new Command("", Command.OK, 2);

    /**
     * Set by setScene. It reaches the MIDlet for storage, image loading and frame drawing, and it
     * switches screens.
     */
    public ScreenManager screenManager;

    // 0 main menu, 1 game options, 2 records, 4 about, 5 help, 6 opponent select
    public int screenState;

    /**
     * Created once in setScene and set to the full canvas size at the end of load. Every draw
     * method centres its panel inside it.
     */
    public Bounds viewport;

    /**
     * Created on the first match start and reused afterwards. startMatch overwrites its settings
     * each time.
     */
    public MenuScreen matchScreen;

    /**
     * Cleared by load and set by startMatch just before it forces a repaint.
     */
    public boolean busy;

    /**
     * Each image field is filled by loadImages only while it is null, so later visits to the menu
     * reuse the loaded images.
     */
    public Image panelBg;
    public Image soundBtn;
    public Image cursorImg;
    public Image titleBar;
    public Image btnBase;
    public Image iconSheet;
    public Image selectBtn;
    public Image charaImg;
    public Image starImg;
    public Image selectPanel;
    public Image recordBg;
    public Image arrowImg;

    /**
     * Main-menu cursor, 0..4. handleMenuKey wraps it in both directions.
     */
    public int menuIndex;

    /**
     * Focused row on the options page: 0 is difficulty, 1 is win count. It does not wrap.
     */
    public int optionRow;

    /**
     * 0..2, saved back as tally.difficulty in leave().
     */
    public int difficulty;

    /**
     * 0..1, saved back as tally.winCount in leave().
     */
    public int winCount;

    /**
     * Opponent slot, 0..5, laid out three per row: the column is index % 3 and the row is index /
     * 3.
     */
    public int opponentIndex;

    /**
     * Records-page tab, 0..2. It picks the label and indexes the tally arrays.
     */
    public int rankIndex;

    /**
     * Index of the first visible help line. handleHelpKey keeps it in 0..19.
     */
    public int helpScroll;

    /**
     * Carried from load() to leave() so the stored mode is written back unchanged.
     */
    public int savedMode;

    /**
     * Six unlock limits copied by load. They are read only at unlocked[difficulty].
     */
    public int[] unlocked;

    /**
     * Index of the first visible about line, 0..5. load does not reset it, so the about page keeps
     * its scroll between visits.
     */
    public int scrollOffset = 0;

    public int itemHeight = 26;

    public GameMenuCanvas() {
    }

    /**
     * okCmd repeats the FIRE transitions of handleMenuKey, handleOptionKey and handleOpponentKey.
     * For example, on the main menu with menuIndex 2 it moves to state 5, the help page. The ok
     * and back branches return when done, while the exit branch falls through to the back check.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCmd) {
            switch (screenState) {
                case 0:
                    switch (menuIndex) {
                        case 0:
                            screenState = 1;
                            break;
                        case 1:
                            screenState = 2;
                            break;
                        case 2:
                            screenState = 5;
                            break;
                        case 3:
                            screenState = 4;
                            break;
                        case 4:
                            // Menu entry 4 quits: destroyApp runs first, then notifyDestroyed
                            // tells the platform the MIDlet has finished.
                            screenManager.midlet.destroyApp(true);
                            screenManager.midlet.notifyDestroyed();
                            break;
                    }
                    // The repaint draws the new page, and that page's draw method installs its own
                    // commands.
                    repaint();
                    break;
                case 1:
                    screenState = 6;
                    repaint();
                    break;
                case 6:
                    // A locked slot is ignored. For example, with unlocked[difficulty] equal to 1,
                    // only slots 0 and 1 start a match.
                    if (opponentIndex <= unlocked[difficulty]) {
                        startMatch();
                    }
                    break;
            }
            return;
        }
        if (c == exitCmd) {
            screenManager.midlet.destroyApp(true);
            screenManager.midlet.notifyDestroyed();
        }
        // Back returns the opponent picker to the options page and every other sub-page to the
        // main menu. On the main menu it changes no state but still repaints.
        if (c == backCmd) {
            switch (screenState) {
                case 1:
                case 2:
                case 4:
                case 5:
                    screenState = 0;
                    break;
                case 6:
                    screenState = 1;
                    break;
            }
            repaint();
            return;
        }
    }

    /**
     * Opens the store and copies persisted settings into the menu fields. If loadOrReset fails it
     * returns before any field except busy is touched, and the viewport bounds are never set.
     * Cursors for menu, options, opponent, rank and help always restart at 0.
     */
    public void load() {
        busy = false;
        if (!screenManager.midlet.loadOrReset())
            return;

        // A fresh Tally receives the stored values through copyStateOut, and only the fields below
        // are kept from it.
        Tally tally = new Tally();
        screenManager.midlet.copyStateOut(tally);
        helpScroll = 0;
        menuIndex = 0;
        optionRow = 0;

        difficulty = tally.difficulty;
        winCount = tally.winCount;
        opponentIndex = 0;
        rankIndex = 0;
        savedMode = tally.mode;
        // One unlock limit per slot, read from tally.unlocked. Wherever it is used, it is indexed
        // by difficulty: an opponent n is playable when n <= unlocked[difficulty]. For example, a
        // limit of 2 allows slots 0, 1 and 2.
        unlocked = new int[6];
        unlocked[0] = tally.unlocked[0];
        unlocked[1] = tally.unlocked[1];
        unlocked[2] = tally.unlocked[2];
        unlocked[3] = tally.unlocked[3];
        unlocked[4] = tally.unlocked[4];
        unlocked[5] = tally.unlocked[5];
        // loadImages returns true on every path, so execution always reaches the viewport setup.
        if (!loadImages())
            return;

        // Sizes the viewport to the whole canvas. The draw code centres against it: a
        // 176-pixel-wide canvas and a 120-pixel-wide panel give panelX = viewport.x + 28.
        screenManager.midlet.setBounds(viewport, 0, 0, getWidth(), getHeight());
        tally = null;
    }

    /**
     * Reads the stored tally first and changes only difficulty, winCount and mode, so every other
     * tally field goes back as it was read. The store is closed afterwards, so this must run after
     * load() opened it.
     */
    public void leave() {
        Tally tally = new Tally();
        screenManager.midlet.copyStateOut(tally);
        // These are the values the options page last held. All other tally fields go back as read.
        tally.difficulty = difficulty;
        tally.winCount = winCount;
        tally.mode = savedMode;
        screenManager.midlet.copyStateIn(tally);
        screenManager.midlet.saveRecord();
        tally = null;
    }

    /**
     * Binds the manager and returns to the main menu. The viewport is created only when missing,
     * so a size set by an earlier load survives. Call this before load, which uses both
     * screenManager and viewport.
     */
    public void setScene(ScreenManager screenManager) {
        this.screenManager = screenManager;
        screenState = 0;
        if (viewport == null) {
            viewport = new Bounds();
        }
    }

    /**
     * Every paint removes the ok, exit and empty commands so that each draw method can add exactly
     * its page's set. backCmd is left for the draw methods to remove or add themselves.
     */
    public void paint(Graphics g) {
        if (exitCmd != null)
            this.removeCommand(exitCmd);
        if (emptyCmd != null)
            this.removeCommand(emptyCmd);
        if (okCmd != null)
            this.removeCommand(okCmd);

        // Clears the canvas to white first. A screenState of 3 or any unlisted value leaves only
        // this blank fill.
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        switch (screenState) {
            case 0:
                drawMainMenu(g);
                break;
            case 1:
                drawGameSelect(g);
                break;
            case 2:
                drawRecord(g);
                break;
            case 4:
                drawAbout(g);
                break;
            case 5:
                drawHelp(g);
                break;
            case 6:
                drawOpponentSelect(g);
                break;
        }
    }

    /**
     * Loads each image only while its field is null and returns true on every path.
     */
    private boolean loadImages() {
        if (panelBg == null)
            panelBg = screenManager.midlet.loadImage("/com_panel.png");
        if (btnBase == null)
            btnBase = screenManager.midlet.loadImage("/menu_btn_base.png");
        if (iconSheet == null)
            iconSheet = screenManager.midlet.loadImage("/menu_icon.png");
        if (cursorImg == null)
            cursorImg = screenManager.midlet.loadImage("/menu_cursor.png");
        if (soundBtn == null)
            soundBtn = screenManager.midlet
                    .loadImage("/option_sound_btn.png");
        if (titleBar == null)
            titleBar = screenManager.midlet.loadImage("/com_title_bar.png");
        if (selectBtn == null)
            selectBtn = screenManager.midlet.loadImage("/select_btn_base.png");
        if (charaImg == null)
            charaImg = screenManager.midlet.loadImage("/select_chara.png");
        if (starImg == null)
            starImg = screenManager.midlet.loadImage("/select_star.png");
        if (selectPanel == null)
            selectPanel = screenManager.midlet.loadImage("/select_panel.png");
        if (recordBg == null)
            recordBg = screenManager.midlet.loadImage("/record_base.png");
        if (arrowImg == null)
            arrowImg = screenManager.midlet.loadImage("/com_arrow.png");
        return true;
    }

    /**
     * Stacks five buttons under the title. Each button's base y steps 20 pixels per entry, and the
     * draw calls add a further 5 per entry, so the buttons land 25 pixels apart at panelY + 45 +
     * 25n. Each icon sits 5 pixels below the top of its button.
     */
    private void drawMainMenu(Graphics g) {
        removeCommand(emptyCmd);
        removeCommand(backCmd);
        int TITLE_X = 49;
        int TITLE_Y = 7;

        int BTN_BASE_Y = 30;
        int selectionY = 0;
        int CURSOR_X = 13;
        int yOffset = 10;
        int panelW = panelBg.getWidth();
        int panelX = 0;

        int panelH = panelBg.getHeight();
        // Centres the panel vertically after taking 17 pixels off the viewport height. For
        // example, a height of 208 and a 150-pixel panel give (208 - 150 - 17) / 2 = 20, so panelY
        // = viewport.y + 20.
        int panelY = viewport.y + (viewport.height - panelH - 17)
                / 2;
        panelX = viewport.x + (viewport.width - panelW) / 2;
        int titleX = panelX + TITLE_X;
        int titleY = panelY + TITLE_Y;
        int cursorX = panelX + CURSOR_X;
        int btnX0 = panelX + 30;
        int btnY0 = panelY + BTN_BASE_Y;
        int iconX0 = btnX0 + 2;
        int iconY0 = btnY0 + 2;
        int btnX1 = panelX + 30;
        int btnY1 = panelY + BTN_BASE_Y + 20;
        int iconX1 = btnX1 + 2;
        int iconY1 = btnY1 + 2;
        int btnX2 = panelX + 30;
        int btnY2 = panelY + BTN_BASE_Y + 40;
        int iconX2 = btnX2 + 2;
        int iconY2 = btnY2 + 2;
        int btnX3 = panelX + 30;
        int btnY3 = panelY + BTN_BASE_Y + 60;
        int iconX3 = btnX3 + 2;
        int iconY3 = btnY3 + 2;
        int btnX4 = panelX + 30;
        int btnY4 = panelY + BTN_BASE_Y + 80;
        int iconX4 = btnX4 + 2;
        int iconY4 = btnY4 + 2;

        g.setColor(0, 0, 0);
        // Outlines the viewport area in black.
        g.drawRect(0, 0, viewport.width, viewport.height);
        g.drawImage(panelBg, panelX, panelY + yOffset,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        g.drawString("\u83dc\u5355", titleX, titleY + yOffset,
                Graphics.TOP | Graphics.LEFT);

        g.drawImage(btnBase, btnX0, btnY0 + yOffset + 5,
                Graphics.TOP | Graphics.LEFT);
        // The last two arguments are the number of frames in the strip and the frame to draw. The
        // icon order differs from the menu order: the last entry uses frame 1.
        screenManager.midlet.drawFrame(g, iconSheet, iconX0, iconY0 + yOffset + 8, 5, 0);
        g.setColor(0, 0, 0);
        // Every label uses iconX0 because all buttons share one x. The first label sits 18 pixels
        // right of its icon and the others 20.
        g.drawString("\u5f00\u59cb\u6e38\u620f", iconX0 + 18, btnY0 + yOffset + 3 + 8,
                Graphics.TOP | Graphics.LEFT);

        g.drawImage(btnBase, btnX1, btnY1 + yOffset + 10,
                Graphics.TOP | Graphics.LEFT);
        screenManager.midlet.drawFrame(g, iconSheet, iconX1, iconY1 + yOffset + 13, 5, 2);
        g.setColor(0, 0, 0);
        g.drawString("\u6218\u7ee9", iconX0 + 20, btnY1 + yOffset + 3 + 13,
                Graphics.TOP | Graphics.LEFT);

        g.drawImage(btnBase, btnX2, btnY2 + yOffset + 15,
                Graphics.TOP | Graphics.LEFT);
        screenManager.midlet.drawFrame(g, iconSheet, iconX2, iconY2 + yOffset + 18, 5, 3);
        g.setColor(0, 0, 0);
        g.drawString("\u5e2e\u52a9", iconX0 + 20, btnY2 + yOffset + 3 + 18,
                Graphics.TOP | Graphics.LEFT);

        g.drawImage(btnBase, btnX3, btnY3 + yOffset + 20,
                Graphics.TOP | Graphics.LEFT);
        screenManager.midlet.drawFrame(g, iconSheet, iconX3, iconY3 + yOffset + 23, 5, 4);
        g.setColor(0, 0, 0);
        g.drawString("\u5173\u4e8e", iconX0 + 20, btnY3 + yOffset + 3 + 23,
                Graphics.TOP | Graphics.LEFT);

        g.drawImage(btnBase, btnX4, btnY4 + yOffset + 25,
                Graphics.TOP | Graphics.LEFT);
        screenManager.midlet.drawFrame(g, iconSheet, iconX4, iconY4 + yOffset + 28, 5, 1);
        g.setColor(0, 0, 0);
        g.drawString("\u9000\u51fa", iconX0 + 20, btnY4 + yOffset + 3 + 28,
                Graphics.TOP | Graphics.LEFT);
        // The cursor reuses the same per-entry extra as the buttons (5, 10, 15, 20, 25) and is
        // drawn 13 pixels lower. For example, menuIndex 2 puts it at btnY2 + 15 + 13.
        switch (menuIndex) {
            case 0:
                selectionY = btnY0 + 5;
                break;
            case 1:
                selectionY = btnY1 + 10;
                break;
            case 2:
                selectionY = btnY2 + 15;
                break;
            case 3:
                selectionY = btnY3 + 20;
                break;
            case 4:
                selectionY = btnY4 + 25;
                break;
        }
        g.drawImage(cursorImg, cursorX, selectionY + 13,
                Graphics.TOP | Graphics.LEFT);
        // Adds ok and exit back after paint removed them, so the main menu always offers both.
        this.addCommand(okCmd);
        this.setCommandListener(this);
        this.addCommand(exitCmd);
        this.setCommandListener(this);
    }

    /**
     * Draws two option rows. Difficulty appears as three numbered buttons and win count as buttons
     * labelled 1 and 3; the active value is highlighted and the cursor sits beside the focused
     * row.
     */
    private void drawGameSelect(Graphics g) {

        int TITLE_X = 40;
        int TITLE_Y = 7;
        int DIFF_BAR_Y = 30;
        int DIFF_BTN_X = 22;
        int BTN_Y = 20;
        int WIN_BAR_DY = 50;
        int WIN_BTN_X = 17;
        int selectionY = 0;

        int CURSOR_X = 24;
        int yOffset = 10;
        int btnShift = 5;
        boolean difficultyOn[] = new boolean[3];
        boolean winCountOn[] = new boolean[2];

        int panelW = panelBg.getWidth();
        int panelH = panelBg.getHeight();
        int barW = titleBar.getWidth();
        int panelX = viewport.x + (viewport.width - panelW) / 2;
        int panelY = viewport.y + (viewport.height - panelH - 17)
                / 2;

        int titleX = panelX + TITLE_X;
        int titleY = panelY + TITLE_Y;
        int cursorX = panelX + CURSOR_X;
        int diffBarX = panelX + (panelW - barW) / 2;
        int diffBarY = panelY + DIFF_BAR_Y;
        int diffBtnX = diffBarX + DIFF_BTN_X;
        int diffBtnY = diffBarY + BTN_Y;
        int winBarX = panelX + (panelW - barW) / 2;
        int winBarY = diffBarY + WIN_BAR_DY;
        int winBtnX = winBarX + WIN_BTN_X;
        int winBtnY = winBarY + BTN_Y;

        g.drawImage(panelBg, panelX, panelY + yOffset,
                Graphics.TOP | Graphics.LEFT);

        g.setColor(0, 0, 0);
        g.drawString("\u6e38\u620f\u9009\u62e9", titleX,
                titleY + yOffset, Graphics.TOP | Graphics.LEFT);
        g.drawImage(titleBar, diffBarX, diffBarY + yOffset,
                Graphics.TOP | Graphics.LEFT);

        g.setColor(0, 0, 0);
        g.drawString("\u96be\u5ea6", 65,
                diffBarY + 12, Graphics.TOP | Graphics.LEFT);

        difficultyOn[2] = false;
        difficultyOn[1] = false;
        difficultyOn[0] = false;

        // difficulty must be 0..2 and winCount 0..1, because both index these flag arrays
        // directly.
        difficultyOn[difficulty] = true;
        for (int n = 0; n < 3; n++) {
            // The buttons step 20 pixels right, so difficulty 0, 1 and 2 show as the labels 1, 2
            // and 3.
            drawNumberButton(g, diffBtnX + n * 20,
                    diffBtnY + yOffset - btnShift + 7, n + 1, difficultyOn[n]);
        }

        winCountOn[1] = false;
        winCountOn[0] = false;
        winCountOn[winCount] = true;

        // winCount 0 lights the button labelled 1, and winCount 1 lights the button labelled 3,
        // which is 32 pixels to its right.
        drawNumberButton(g, winBtnX + 10,
                winBtnY + yOffset - btnShift + 7, 1, winCountOn[0]);
        drawNumberButton(g, winBtnX + 10 + 32,
                winBtnY + yOffset - btnShift + 7, 3, winCountOn[1]);

        g.drawImage(titleBar, winBarX, winBarY + yOffset,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        g.drawString("\u51b3\u80dc\u573a\u6570", 58,
                winBarY + 12, Graphics.TOP | Graphics.LEFT);

        switch (optionRow) {
            case 0:
                selectionY = diffBarY + 4;
                break;
            case 1:
                selectionY = winBarY + 4;
                break;
        }
        // The cursor ends 2 pixels above the bar's y plus 4. For example, optionRow 1 draws it at
        // winBarY + 2 + yOffset.
        selectionY = selectionY - 2;
        g.drawImage(cursorImg, cursorX, selectionY + yOffset,
                Graphics.TOP | Graphics.LEFT);

        // Back and ok are re-added so this page can return to the main menu or move on to the
        // opponent picker.
        this.addCommand(backCmd);
        this.setCommandListener(this);
        this.addCommand(okCmd);
        this.setCommandListener(this);
    }

    /**
     * The soundBtn strip holds two frames: frame 1 is drawn when selected and frame 0 otherwise.
     * The number text is lowered 5 pixels and raised by textShift, which is also 5, so it starts
     * at y.
     */
    private void drawNumberButton(Graphics g, int x, int y, int num,
                                  boolean selected) {

        int textShift = 5;

        screenManager.midlet.drawFrame(g, soundBtn, x, y, 2, selected ? 1
                : 0);
        String text = num + "";

        g.setColor(0, 0, 0);
        g.drawString(text, x + 3, y + 5 - textShift,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows one rank's record: total games as wins plus losses, then wins, losses and the unlocked
     * limit for that rank. The tally is read again on every paint, so the page shows the values
     * currently held by the MIDlet.
     */
    private void drawRecord(Graphics g) {
        if (okCmd != null)
            this.removeCommand(okCmd);

        Tally tally;
        tally = new Tally();

        int panelW = panelBg.getWidth();
        int panelH = panelBg.getHeight();
        int panelX = viewport.x + (viewport.width - panelW) / 2;
        int panelY = viewport.y + (viewport.height - panelH - 17)
                / 2;
        final int RECORD_TITLE_X = panelX + 44;

        final int RECORD_LEVEL_X = panelX + 13;
        final int RECORD_LEVEL_Y = panelY + 28;
        final int RECORD_TOTAL_X = panelX + 72;
        final int RECORD_TOTAL_Y = panelY + 63;
        final int RECORD_WINS_X = panelX + 45;
        final int RECORD_WINS_Y = panelY + 91;
        final int RECORD_LOSSES_X = panelX + 82;
        final int RECORD_LOSSES_Y = panelY + 91;
        final int RECORD_UNLOCKED_X = panelX + 82;
        final int RECORD_UNLOCKED_Y = panelY + 118;
        final int RECORD_LEVEL_L_X = RECORD_LEVEL_X + 14;
        final int RECORD_LEVEL_L_Y = RECORD_LEVEL_Y + 3;
        final int RECORD_LEVEL_R_X = RECORD_LEVEL_X + 86;
        final int RECORD_LEVEL_R_Y = RECORD_LEVEL_Y + 3;

        g.drawImage(panelBg, panelX, panelY + 10,
                Graphics.TOP | Graphics.LEFT);
        g.drawImage(recordBg, RECORD_LEVEL_X, RECORD_LEVEL_Y + 20,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        g.drawString("\u6218\u7ee9", RECORD_TITLE_X + 5, 10 + panelY + 7,
                Graphics.TOP | Graphics.LEFT);

        // rankIndex 0, 1 and 2 pick the label and also index the tally's wins, losses and unlocked
        // arrays.
        if (rankIndex == 0) {
            g.setColor(0, 0, 0);
            g.drawString("\u4e1a\u4f59\u7ea7", 59,
                    RECORD_LEVEL_Y + 21, Graphics.TOP | Graphics.LEFT);
        } else if (rankIndex == 1) {
            g.setColor(0, 0, 0);
            g.drawString("\u804c\u4e1a\u7ea7", 59,
                    RECORD_LEVEL_Y + 21, Graphics.TOP | Graphics.LEFT);
        } else {

            g.setColor(0, 0, 0);
            g.drawString("\u4e13\u5bb6\u7ea7", 59,
                    RECORD_LEVEL_Y + 21, Graphics.TOP | Graphics.LEFT);
        }
        // The left arrow appears only above rank 0 and the right arrow only below rank 2, matching
        // the limits in handleRecordKey.
        if (rankIndex > 0)
            screenManager.midlet.drawFrame(g, arrowImg, RECORD_LEVEL_L_X, RECORD_LEVEL_L_Y + 22, 2, 0);
        if (rankIndex < 2)
            screenManager.midlet.drawFrame(g, arrowImg, RECORD_LEVEL_R_X, RECORD_LEVEL_R_Y + 22, 2, 1);
        screenManager.midlet.copyStateOut(tally);

        // The total is wins plus losses for this rank; for example, 12 wins and 7 losses show 19.
        drawNumber(g, RECORD_TOTAL_X, RECORD_TOTAL_Y + 7,
                tally.wins[rankIndex] + tally.losses[rankIndex]);

        drawNumber(g, RECORD_WINS_X - 5, RECORD_WINS_Y + 7,
                tally.wins[rankIndex]);

        drawNumber(g, RECORD_LOSSES_X - 5, RECORD_LOSSES_Y + 7,
                tally.losses[rankIndex]);

        drawNumber(g, RECORD_UNLOCKED_X - 5, RECORD_UNLOCKED_Y + 7,
                tally.unlocked[rankIndex]);
        // Only the empty and back commands are offered here; rank changes come from the LEFT and
        // RIGHT keys.
        this.addCommand(emptyCmd);
        this.setCommandListener(this);
        this.addCommand(backCmd);
        this.setCommandListener(this);
        tally = null;
    }

    /**
     * Draws white text on black and shows six of the eleven strings starting at scrollOffset, 19
     * pixels apart. At the largest offset, 5, the visible lines are 5 through 10, which ends on
     * the last string.
     */
    private void drawAbout(Graphics g) {
        if (okCmd != null)
            this.removeCommand(okCmd);

        int INFO_Y = 19;

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 255, 255);
        g.setColor(255, 255, 255);
        String s[] = {"\u5173\u4e8e", "\u8bbe\u8ba1:", "\u793a\u4f8b\u5de5\u4f5c\u5ba4",
                "\u670d\u52a1\u63d0\u4f9b:", "\u793a\u4f8b\u65e0\u7ebf\u4ee3\u7406\u53d1\u884c",
                "\u53d1\u884c\u5546\u7f51\u7ad9:", "http://mbox.publisher.example", "\u5ba2\u670d\u7535\u8bdd:",
                "000-00000000", "\u5ba2\u670dEmail:", "service@publisher.example"};
        g.setColor(255, 255, 255);
        for (int i = scrollOffset; i < 6 + scrollOffset; i++) {
            // Entries 6 and 10 are drawn 20 pixels further left than the other entries.
            if (i != 6 && i != 10) {
                g.drawString(s[i], 40, INFO_Y * (i - scrollOffset) + 5 + 22,
                        Graphics.TOP | Graphics.LEFT);
            } else
                g.drawString(s[i], 20, INFO_Y * (i - scrollOffset) + 5 + 22,
                        Graphics.TOP | Graphics.LEFT);
        }
        this.addCommand(emptyCmd);
        this.setCommandListener(this);
        this.addCommand(backCmd);
        this.setCommandListener(this);
    }

    /**
     * Shows up to seven lines of the 26-line help text, starting at helpScroll and spaced 17
     * pixels apart.
     */
    private void drawHelp(Graphics g) {
        if (okCmd != null)
            this.removeCommand(okCmd);

        int panelW = panelBg.getWidth();
        int panelH = panelBg.getHeight();
        int panelX = viewport.x + (viewport.width - panelW) / 2;
        int panelY = viewport.y + (viewport.height - panelH - 17)
                / 2;
        final int INFO_Y = 17;

        g.drawImage(panelBg, panelX, panelY + 10,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        g.drawString("\u5e2e\u52a9", 65, panelY + 10 + 8,
                Graphics.TOP | Graphics.LEFT);
        String s[] = {"\u6e38\u620f\u7b80\u4ecb:", "\u4e00\u6b3e\u4e52\u4e53\u7403", "\u6e38\u620f",
                "", "\u6bd4\u8d5b\u89c4\u5219:", "\u4e0e\u6b63\u5f0f\u4e52\u4e53\u7403",
                "\u6bd4\u8d5b\u5927\u4f53\u76f8\u540c", "\u53ea\u662f\u53ef\u4ee5\u9009\u62e9",
                "\u4e00\u5c40\u5b9a\u80dc\u8d1f\u6216", "\u4e09\u5c40\u5b9a\u80dc\u8d1f", "",
                "\u4f7f\u7528\u89c4\u5219:", "\u4ece\u4e2d\u56fd\u79fb\u52a8", "\u767e\u5b9d\u7bb1\u4e0b\u8f7d",
                "", "\u64cd\u4f5c\u65b9\u6cd5:", "\u5411\u5de6\u6253\u7403\u4e3a",
                "\u65b9\u5411\u952e\u5de6", "\u5411\u53f3\u6253\u7403\u4e3a", "\u65b9\u5411\u952e\u53f3",
                "\u5411\u524d\u65b9\u6253\u7403\u4e3a", "\u786e\u8ba4", "\u53d1\u7403\u4e3a\u786e\u8ba4",
                "\u5de6\u8f6f\u952e", "\u8fd4\u56de\u4e3b\u83dc\u5355", "\u53f3\u8f6f\u952e\u786e\u5b9a"};
        // at most 7 lines are visible at once
        int t = 30 - helpScroll;
        // handleHelpKey caps helpScroll at 19, so 30 - helpScroll is at least 11 and t is 7 on
        // every page. The highest line read is s[19 + 6] = s[25], the last entry.
        if (t > 7)
            t = 7;
        for (int i = 0; i < t; i++) {
            g.setColor(0, 0, 0);
            g.drawString(s[i + helpScroll], 35, panelY + 10 + 5 + 30
                            + INFO_Y * i, Graphics.TOP | Graphics.LEFT
            );
        }
        this.addCommand(emptyCmd);
        this.setCommandListener(this);
        this.addCommand(backCmd);
        this.setCommandListener(this);
    }

    // Rating in points: a full star per 10, a half star for a remaining 5
    private void drawStars(Graphics g, int x, int y, int index) {
        final int STAR_Y = 10;
        int starCount = 0;
        // starImg holds three equal-width frames side by side, so each star advances by a third of
        // the image width.
        int starWidth = starImg.getWidth() / 3;
        // Slots 0..5 map to 10, 15, 25, 30, 40 and 50 points, which is one to five stars in
        // half-star steps.
        switch (index) {
            case 0:
                starCount = 10;
                break;
            case 1:
                starCount = 15;
                break;
            case 2:
                starCount = 25;
                break;
            case 3:
                starCount = 30;
                break;
            case 4:
                starCount = 40;
                break;
            case 5:
                starCount = 50;
                break;
        }
        int frame;
        int i;
        int offsetX = 0;
        // Five star positions fill left to right. A full star (frame 0) uses 10 points, a half
        // star (frame 1) uses exactly 5, and the rest are empty (frame 2). For example, 25 points
        // draws full, full, half, empty, empty.
        for (i = 0; i < 5; i++) {
            if (starCount >= 10) {
                frame = 0;
                starCount -= 10;
            } else if (starCount == 5) {
                frame = 1;
                starCount -= 5;
            } else {
                frame = 2;
            }
            screenManager.midlet.drawFrame(g, starImg, x + offsetX, y + STAR_Y, 3, frame);
            offsetX += starWidth;
        }
    }

    // Draws up to three digits without leading zeros
    private void drawNumber(Graphics g, int x, int y, int number) {
        // Splits the value into hundreds, tens and units and draws the digits 5 pixels apart. A
        // digit is skipped only while no nonzero digit has come before it, and the units digit
        // always shows. For example, 47 skips the hundreds and draws 4 at x+5 and 7 at x+10, while
        // 0 draws a single 0 at x+10.
        int[] value = new int[3];
        boolean drawing = false;
        value[0] = number / 100;
        value[1] = (number - (number / 100) * 100) / 10;
        value[2] = (number - (number / 100) * 100) % 10;
        for (int n = 0; n < 3; n++) {
            if ((n == 2) || (value[n] != 0) || drawing) {
                String text = value[n] + "";
                g.setColor(0, 0, 0);
                g.drawString(text, x + 5 * n, y + 8, Graphics.TOP
                        | Graphics.LEFT
                );
                drawing = true;
            }
        }
    }

    /**
     * Draws the six opponents in a grid of three columns and two rows. A locked slot, one whose
     * index is above unlocked[difficulty], shows the shared frame 6 of the portrait strip. The
     * info panel shows the selected opponent's name and stars when that opponent is unlocked, and
     * a placeholder otherwise.
     */
    private void drawOpponentSelect(Graphics g) {
        boolean[] selected = new boolean[6];
        int panelW = panelBg.getWidth();
        int panelH = panelBg.getHeight();
        // charaImg holds seven frames, so each cell is one frame plus 4 pixels of spacing on each
        // axis.
        int charW = charaImg.getWidth() / 7 + 4;
        int charH = charaImg.getHeight() + 4;
        int panelX = viewport.x + (viewport.width - panelW) / 2;
        int panelY = viewport.y + (viewport.height - panelH - 17)
                / 2;
        int OPPONENT_TITLE_X = panelX + 44;
        int OPPONENT_TITLE_Y = panelY + 7;
        int OPPONENT_CHARA_X = panelX + 13;
        int OPPONENT_CHARA_Y = panelY + 28;
        int OPPONENT_INFO_X = panelX + 14;
        int OPPONENT_INFO_Y = panelY + 100;
        int OPPONENT_NAME_X = OPPONENT_INFO_X + 3;
        int OPPONENT_NAME_Y = OPPONENT_INFO_Y + 6;
        int OPPONENT_UNKNOWN_X = OPPONENT_INFO_X + 36;
        int OPPONENT_UNKNOWN_Y = OPPONENT_INFO_Y + 11;
        int OPPONENT_STARS_X = OPPONENT_INFO_X + 46;
        int OPPONENT_STARS_Y = OPPONENT_INFO_Y + 10;
        int yOffset = 10;
        g.drawImage(panelBg, panelX, panelY + yOffset,
                Graphics.TOP | Graphics.LEFT);
        g.setColor(0, 0, 0);
        g.drawString("\u9009\u62e9\u5bf9\u624b", OPPONENT_TITLE_X,
                OPPONENT_TITLE_Y + yOffset, Graphics.TOP
                        | Graphics.LEFT
        );
        for (int m = 0; m < 6; m++) {
            selected[m] = false;
        }
        // opponentIndex must be 0..5; handleOpponentKey keeps it in that range.
        selected[opponentIndex] = true;
        for (int n = 0; n < 6; n++) {
            // Cell position: the column is n % 3 and the row is n / 3. For example, n = 4 is
            // column 1, row 1.
            screenManager.midlet.drawFrame(g, selectBtn, OPPONENT_CHARA_X + charW * (n % 3),
                    OPPONENT_CHARA_Y + charH * (n / 3) + 20, 2, selected[n] ? 1 : 0);

            // For example, with unlocked[difficulty] = 2, slots 0 to 2 show their own portraits
            // and slots 3 to 5 show frame 6.
            if (n <= unlocked[difficulty]) {
                screenManager.midlet.drawFrame(g, charaImg, OPPONENT_CHARA_X + charW * (n % 3),
                        OPPONENT_CHARA_Y + charH * (n / 3) + 20, 7, n);
            } else {
                screenManager.midlet.drawFrame(g, charaImg, OPPONENT_CHARA_X + charW * (n % 3),
                        OPPONENT_CHARA_Y + charH * (n / 3) + 20, 7, 6);
            }
            screenManager.midlet.drawFrame(g, selectPanel, OPPONENT_INFO_X, OPPONENT_INFO_Y + 20, 1, 0);
            if (opponentIndex <= unlocked[difficulty]) {
                switch (opponentIndex) {
                    case 0:
                        g.setColor(0, 0, 0);
                        g.drawString("\u516d\u8fc7\u91cf", OPPONENT_NAME_X,
                                OPPONENT_NAME_Y + 20, Graphics.TOP
                                        | Graphics.LEFT
                        );
                        break;
                    case 1:
                        g.setColor(0, 0, 0);
                        g.drawString("\u4ed7\u4e49\u5b81", OPPONENT_NAME_X,
                                OPPONENT_NAME_Y + 20, Graphics.TOP
                                        | Graphics.LEFT
                        );
                        break;
                    case 2:
                        g.setColor(0, 0, 0);
                        g.drawString("\u739b\u4e34", OPPONENT_NAME_X,
                                OPPONENT_NAME_Y + 20, Graphics.TOP
                                        | Graphics.LEFT
                        );
                        break;
                    case 3:
                        g.setColor(0, 0, 0);
                        g.drawString("\u7f51\u5357", OPPONENT_NAME_X,
                                OPPONENT_NAME_Y + 20, Graphics.TOP
                                        | Graphics.LEFT
                        );
                        break;
                    case 4:
                        g.setColor(0, 0, 0);
                        g.drawString("\u5c0f\u5f3a", OPPONENT_NAME_X,
                                OPPONENT_NAME_Y + 20, Graphics.TOP
                                        | Graphics.LEFT
                        );
                        break;
                    case 5:
                        g.setColor(0, 0, 0);
                        g.drawString("\u8001\u677f", OPPONENT_NAME_X,
                                OPPONENT_NAME_Y + 20, Graphics.TOP
                                        | Graphics.LEFT
                        );
                        break;
                }
                // The rating comes from drawStars' point table for the selected slot.
                drawStars(g, OPPONENT_STARS_X, OPPONENT_STARS_Y + 20, opponentIndex);
            } else {
                g.drawString("????", OPPONENT_UNKNOWN_X, OPPONENT_UNKNOWN_Y + 20,
                        Graphics.TOP | Graphics.LEFT
                );
            }
        }
        // Back returns to the options page, and ok repeats the FIRE behaviour of
        // handleOpponentKey.
        this.addCommand(backCmd);
        this.setCommandListener(this);
        this.addCommand(okCmd);
        this.setCommandListener(this);
    }

    public void keyPressed(int keyCode) {
        // Keys are ignored until the inherited ready flag is true. After that, each key goes to
        // the current page's handler, and state 3 or any unlisted state ignores keys.
        if (!this.ready) {
            return;
        }
        switch (screenState) {
            case 0:

                handleMenuKey(keyCode);
                break;
            case 1:
                handleOptionKey(keyCode);
                break;
            case 2:
                handleRecordKey(keyCode);
                break;
            case 4:
                handleAboutKey(keyCode);
                break;
            case 5:
                handleHelpKey(keyCode);
                break;
            case 6:
                handleOpponentKey(keyCode);
                break;
        }
    }

    private void handleMenuKey(int keyCode) {
        // FIRE gives the same transitions as okCmd in commandAction, including quitting from entry
        // 4.
        int action = this.getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            switch (menuIndex) {
                case 0:
                    screenState = 1;
                    break;
                case 1:
                    screenState = 2;
                    break;
                case 2:
                    screenState = 5;
                    break;
                case 3:
                    screenState = 4;
                    break;
                case 4:
                    screenManager.midlet.destroyApp(true);
                    screenManager.midlet.notifyDestroyed();
                    break;
            }
            repaint();
            return;
        }
        if (action == Canvas.UP) {

            // UP from entry 0 wraps to entry 4.
            if (menuIndex == 0)
                menuIndex = 4;
            else if (menuIndex > 0)
                menuIndex--;
            repaint();
            return;
        }
        if (action == Canvas.DOWN) {

            // DOWN from entry 4 wraps to entry 0.
            if (menuIndex == 4)
                menuIndex = 0;
            else if (menuIndex < 4)
                menuIndex++;
            repaint();
            return;
        }
    }

    /**
     * FIRE always opens the opponent picker. UP and DOWN move between the two rows, and LEFT and
     * RIGHT change the focused row's value without wrapping. A repaint is requested only when a
     * value actually changed.
     */
    private void handleOptionKey(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            screenState = 6;
            repaint();
            return;
        }
        if (action == Canvas.UP) {
            if (optionRow > 0) {
                optionRow--;
                repaint();
            }
            return;
        }
        if (action == Canvas.DOWN) {
            if (optionRow < 1) {
                optionRow++;
                repaint();
            }
            return;
        }
        if (action == Canvas.LEFT) {
            switch (optionRow) {
                case 0:
                    // Difficulty is clamped to 0..2 and winCount to 0..1, matching the flag arrays
                    // that drawGameSelect indexes.
                    if (difficulty > 0) {
                        difficulty--;
                        repaint();
                    }
                    return;
                case 1:
                    if (winCount > 0) {
                        winCount--;
                        repaint();
                    }
                    return;
            }
        } else if (action == Canvas.RIGHT) {
            switch (optionRow) {
                case 0:
                    if (difficulty < 2) {
                        difficulty++;
                        repaint();
                    }
                    return;
                case 1:
                    if (winCount < 1) {
                        winCount++;
                        repaint();
                    }
                    return;
            }
        }
    }

    /**
     * rankIndex is clamped to 0..2 with no wrap, and other keys are ignored.
     */
    private void handleRecordKey(int keyCode) {
        int action = this.getGameAction(keyCode);
        if ((action == Canvas.LEFT) && (rankIndex > 0)) {
            rankIndex--;
            repaint();
            return;
        }
        if ((action == Canvas.RIGHT) && (rankIndex < 2)) {
            rankIndex++;
            repaint();
            return;
        }
    }

    private void handleAboutKey(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == Canvas.UP) {
            if (scrollOffset > 0) {
                scrollOffset--;
                repaint();
            }
            return;
        }
        if (action == Canvas.DOWN) {
            // Six lines are visible out of eleven, so an offset of 5 already shows the last
            // string.
            if (scrollOffset < 5) {
                scrollOffset++;
                repaint();
            }
            return;
        }
    }

    private void handleHelpKey(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == Canvas.UP) {
            if (helpScroll > 0) {
                helpScroll--;
                repaint();
            }
            return;
        }
        if (action == Canvas.DOWN) {
            // The limit of 19 keeps drawHelp's seven-line window inside the 26 strings: 19 + 6 =
            // 25.
            if (helpScroll < 19) {
                helpScroll++;
                repaint();
            }
            return;
        }
    }

    /**
     * UP and DOWN move a whole row by three and only between the two rows. LEFT and RIGHT step
     * through 0..5 in order, so RIGHT from slot 2 lands on slot 3, the start of the second row.
     * FIRE on a locked slot does nothing.
     */
    private void handleOpponentKey(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == Canvas.FIRE) {
            if (opponentIndex <= unlocked[difficulty]) {
                startMatch();
            }
            return;
        }
        if (action == Canvas.UP) {
            if (opponentIndex / 3 > 0) {
                opponentIndex -= 3;
                repaint();
            }
            return;
        }
        if (action == Canvas.DOWN) {
            if (opponentIndex / 3 < 1) {
                opponentIndex += 3;
                repaint();
            }
            return;
        }
        if (action == Canvas.LEFT) {
            if (opponentIndex > 0) {
                opponentIndex--;
                repaint();
            }
            return;
        }
        if (action == Canvas.RIGHT) {
            if (opponentIndex < 5) {
                opponentIndex++;
                repaint();
            }
            return;
        }
    }

    private void startMatch() {
        // Sets busy and forces the pending paint with serviceRepaints, which blocks until it is
        // done, so this frame is drawn before the match screen is prepared.
        busy = true;
        repaint();
        serviceRepaints();
        // All six valid slots take the same branch.
        switch (opponentIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // The match screen takes the opponent as 1..6 from the slot, the difficulty
                // (0..2), winCount (0..1) as its mode, and a frame time of 80 ms.
                if (matchScreen == null) {
                    matchScreen = new MenuScreen();
                }
                if (matchScreen != null) {
                    matchScreen.frameTime = 80;
                    matchScreen.difficulty = difficulty;
                    matchScreen.opponent = opponentIndex + 1;
                    matchScreen.mode = winCount;
                }
                // Registers the configured screen with the manager before asking it to show screen
                // 1.
                screenManager.menuScreen = matchScreen;
                screenManager.showScreen(1);
                break;
        }
    }
}
