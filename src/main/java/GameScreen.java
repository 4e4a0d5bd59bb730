/*
 * Runs one table-tennis match on a game canvas: it sets up the match, plays each point, keeps
 * score and draws the table view. initScreen reuses or creates the helper objects, lays out the
 * screen, table and scroll rectangles and loads images. reset and startRound begin a match and
 * then each point, and startLoop starts a GameLoop thread. update moves a phase number through
 * intro wipe (0), play (1 to 3), scoring (4) and result (5). The scores and sets live here and are
 * copied into actionSlots for display, and recordRound writes the result back into the stored
 * Tally. The paint methods and projectPoint turn world and table positions into screen pixels,
 * offset by viewport and scrollRect.
 */
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
{
    /**
     * The input field is the same BitFlags object as the manager's keyState, so key state is
     * shared with the manager.
     */
    public GameScreen(MenuScreen gamecanvas)
    {
        canvas = gamecanvas;
        screenManager = gamecanvas.manager;
        input = screenManager.keyState;
    }

    /**
     * The helpers are created only when null, so repeated calls reuse them, while viewport is
     * replaced each time. difficulty and opponent must be set before this call, since scene.setup
     * reads them here. Returns prepare's result, and the camera origin is set only when it
     * succeeds.
     */
    public boolean initScreen(Bounds bounds)
    {
        if(actionSlots == null)
            actionSlots = new ActionSlots(this);
        if(ball == null)
            ball = new Ball();
        if(scene == null)
            scene = new GameScene();
        viewport = bounds;
        if(screenRect == null)
            screenRect = new Bounds();
        if(tableRect == null)
            tableRect = new Bounds();
        if(scrollRect == null)
            scrollRect = new Bounds();
        if(cameraRect == null)
            cameraRect = new Bounds();
        frameLimit = 30;
        matchOver = false;
        frameTime = defaultFrameTime;
        screenManager.midlet.setBounds(screenRect, 0, 0, canvas.getWidth(), canvas.getHeight());
        screenManager.midlet.setBounds(tableRect, 0, 0, 198, 161);
        // Centres the scroll window on the 198x161 table area, e.g. a 176x120 viewport gives x
        // (198-176)/2 = 11 and y (161-120)/2 = 20.
        screenManager.midlet.setBounds(scrollRect, (tableRect.width - viewport.width) / 2, (tableRect.height - viewport.height) / 2, viewport.width, viewport.height);
        ball.attach(this);
        scene.setup(this, difficulty, opponent);
        if(!prepare())
        {
            return false;
        } else
        {
            // projectPoint adds this origin to every projected point. 99 is half the table width.
            cameraRect.x = 99;
            cameraRect.y = 63;
            return true;
        }
    }

    /**
     * Mode 0 starts each side at one set, so a single set win reaches 2 and ends the match. Mode 1
     * starts from zero, so two set wins are needed. Any other mode leaves the old scores in place.
     */
    public void reset()
    {
        switch(mode)
        {
        case 0:
            homeScore = 0;
            awayScore = 0;
            homeSets = 1;
            awaySets = 1;
            break;

        case 1:
            homeScore = 0;
            awayScore = 0;
            homeSets = 0;
            awaySets = 0;
            break;
        }
        // serveState is set to 2 here, and startRound recomputes it only on even point totals,
        // which at 0-0 also gives 2.
        phase = 0;
        serveState = 2;
        finished = false;
        startRound();
    }

    private void startRound()
    {
        // Key state and ball flags are cleared before the new point.
        input.reset();
        ball.resetFlags();
        // The serve changes sides every two points
        if((homeScore + awayScore) % 2 == 0)
            if(((homeScore + awayScore) / 2) % 2 == 0)
                serveState = 2;
            else
                serveState = 1;
        // By the serve rule above, totals 0 and 1 give 2, totals 2 and 3 give 1 and total 4 gives
        // 2 again. Odd totals keep the value set at the even total before them.
        scene.startAll();
        // 255 fails paintInfo's "<= 13" test, so no popup shows until resetTimers sets a timer
        // back to 0.
        enemyPopupTimer = 255;
        personPopupTimer = 255;
        idleFrames = 0;
        screenManager.midlet.setBounds(scrollRect, (tableRect.width - viewport.width) / 2, (tableRect.height - viewport.height) / 2, viewport.width, viewport.height);
        // update's phase 0 waits for this full-screen wipe-in in slot 0 before play starts.
        actionSlots.startSlot(0, ActionSlots.SCANLINE_WIPE_IN_TASK_TYPE, screenRect);
        actionSlots.resetSlot(0);
        setPhase(0);
    }

    public void startLoop()
    {
        // Each call starts a new loop thread; stopGame stops the current one.
        startTimeMillis = (new Date()).getTime();
        // The thread sleeps frameTime per frame to begin with, and the loop is kept in a field so
        // that stopGame can stop it.
        sleepTime = frameTime;
        loop = new GameLoop(this);
        (new Thread(loop)).start();
    }

    /**
     * Handles one frame. The phase-specific branch runs first, and then, unless that branch
     * returned, the ball, scene and slots are stepped, the scroll is adjusted, the canvas is
     * repainted and key edges are cleared.
     */
    public void update()
    {
        Point point = new Point();
        boolean setWon = false;
        switch(getPhase())
        {
        // Waits for the wipe-in slot. Once it finishes, play starts in phase 1 or 2 according
        // to who serves, and button 0x4000 skips the intro.
        case 0:
            // If slot 0 holds some other task, the phase logic is skipped but the shared per-frame
            // steps below still run.
            if(actionSlots.getSlotType(0) != ActionSlots.SCANLINE_WIPE_IN_TASK_TYPE)
                break;
            if(actionSlots.isSlotFinished(0))
            {
                actionSlots.clearSlot(0);
                switch(serveState)
                {
                case 1:
                    setPhase(1);
                    break;

                case 2:
                    setPhase(2);
                    break;
                }
                scene.updateAll();
            } else
            if(input.isPressed(0x4000L))
                actionSlots.finishSlot(0);
            break;

        case 1:
        case 2:
            // Phases 1, 2 and 3 all move to scoring once the ball reports the point is over.
            // idleFrames restarts to time the delay.
            if(ball.pointOver)
            {
                idleFrames = 0;
                setPhase(4);
            }
            break;

        case 3:
            if(ball.pointOver)
            {
                idleFrames = 0;
                setPhase(4);
            }
            break;

        case 4:
            // Slot 1 does not yet hold the score panel while the point is still being scored.
            // Scoring waits at least 15 frames after the point ends, and also for slot 1 to be
            // empty, before it counts once and starts the score panel.
            if(actionSlots.getSlotType(1) != ActionSlots.SCORE_TASK_TYPE)
            {
                idleFrames++;
                if(idleFrames >= 15)
                    if(actionSlots.getSlotState(1) == ActionSlots.SLOT_STATE_EMPTY)
                    {
                        // A winner other than 1 or 2 adds no point, but the score panel still
                        // runs.
                        switch(ball.winner)
                        {
                        case 1:
                            homeScore++;
                            break;

                        case 2:
                            awayScore++;
                            break;
                        }
                        // The action slots are given the new point totals before any set win clears
                        // them.
                        actionSlots.homeScore = homeScore;
                        actionSlots.awayScore = awayScore;
                        // A set goes to the first to 11, or to a two-point lead after 10-10
                        if(homeScore >= 11 || awayScore >= 11)
                            if(homeScore >= 10 && awayScore >= 10)
                            {
                                // For example, 11-9 takes the else branch below and wins the set
                                // outright, 11-10 reaches here with a gap of 1 and play goes on,
                                // and 12-10 wins the set.
                                if(Math.abs(homeScore - awayScore) >= 2)
                                {
                                    if(homeScore > awayScore)
                                        homeSets++;
                                    else
                                        awaySets++;
                                    setWon = true;
                                }
                            } else
                            {
                                // Reached when one side has 11 or more and the other is still
                                // below 10.
                                if(homeScore > awayScore)
                                    homeSets++;
                                else
                                    awaySets++;
                                setWon = true;
                            }
                        if(setWon)
                        {
                            // Zeroing the points here means the next point starts at total 0, so
                            // the serve rule restarts at serveState 2.
                            homeScore = 0;
                            awayScore = 0;
                        }
                        actionSlots.homeSets = homeSets;
                        actionSlots.awaySets = awaySets;
                        actionSlots.opponent = opponent;
                        // In mode 0 a single set win already makes this true, because both sides
                        // started at one set.
                        actionSlots.matchOver = homeSets == 2 || awaySets == 2;
                        actionSlots.startSlot(1, ActionSlots.SCORE_TASK_TYPE, viewport);
                        actionSlots.resetSlot(1);
                        if(actionSlots.matchOver)
                            matchOver = true;
                    }
                break;
            }
            // Reached on later frames once the score panel is running. Button 0x4000 may cut it
            // short, but only while the slot is active.
            if(actionSlots.isSlotFinished(1))
            {
                // When the match has ended, phase 5 starts and the return skips this frame's
                // shared steps. Otherwise startRound begins the next point back in phase 0.
                actionSlots.clearSlot(1);
                if(homeSets == 2 || awaySets == 2)
                {
                    setPhase(5);
                    return;
                }
                startRound();
            } else
            if(actionSlots.isSlotActive(1) && input.isPressed(0x4000L))
                actionSlots.finishSlot(1);
            break;

        case 5:
            // Phase 5 runs its checks in this order: a finished wipe-out leaves to screen 0, a
            // finished win/lose panel starts the wipe-out, and two empty slots start the win/lose
            // panel.
            if(actionSlots.getSlotType(0) == ActionSlots.SCANLINE_WIPE_OUT_TASK_TYPE && actionSlots.isSlotFinished(0))
            {
                // The slots are cleared and the loop stopped before the result is recorded and the
                // manager switches to screen 0.
                stopGame();
                recordRound();
                canvas.startingGame = true;
                canvas.repaint();
                canvas.serviceRepaints();
                screenManager.showScreen(0);
                return;
            }
            if(actionSlots.getSlotType(1) == ActionSlots.WINLOSE_TASK_TYPE && actionSlots.isSlotFinished(1))
            {
                actionSlots.clearSlot(1);
                actionSlots.startSlot(0, ActionSlots.SCANLINE_WIPE_OUT_TASK_TYPE, screenRect);
                actionSlots.resetSlot(0);
            } else
            if(actionSlots.getSlotState(0) == ActionSlots.SLOT_STATE_EMPTY && actionSlots.getSlotState(1) == ActionSlots.SLOT_STATE_EMPTY)
            {
                Tally tally = new Tally();
                // outcome is 2 unless home won more sets. Only then is the stored tally compared
                // against the opponent to pick caption.
                actionSlots.outcome = homeSets <= awaySets ? 2 : 1;
                actionSlots.resultOpponent = opponent;
                if(actionSlots.outcome == 2)
                {
                    screenManager.midlet.copyStateOut(tally);
                    // Caption is 1 when the stored unlocked value for this difficulty equals
                    // normalizeCode(opponent) minus normalizeCode(1). It becomes 2 when that value
                    // is also 5, and 0 otherwise. Outcome 1 leaves the caption as it was.
                    if(tally.unlocked[difficulty] == GameScene.normalizeCode(actionSlots.resultOpponent) - GameScene.normalizeCode(1))
                    {
                        if(tally.unlocked[difficulty] == 5)
                            actionSlots.caption = 2;
                        else
                            actionSlots.caption = 1;
                    } else
                    {
                        actionSlots.caption = 0;
                    }
                }
                actionSlots.startSlot(1, ActionSlots.WINLOSE_TASK_TYPE, viewport);
                actionSlots.resetSlot(1);
            }
            // The match is left at once only when 0x4000 is pressed while slots 0 and 1 are not
            // both finished. Otherwise the frame goes on.
            if(actionSlots.isSlotFinished(1) && actionSlots.isSlotFinished(0) || !input.isPressed(0x4000L))
                break;
            stopGame();
            recordRound();
            canvas.startingGame = true;
            canvas.repaint();
            canvas.serviceRepaints();
            screenManager.showScreen(0);
            return;
        }
        ball.update();
        scene.stepAll();
        actionSlots.updateAll();
        // Outside phases 3 and 4 the scroll window re-centres every frame. During those phases it
        // pans one pixel per frame while the ball's x is below fixed 420 or above fixed 580, and
        // re-centres between them.
        if(getPhase() != 3 && getPhase() != 4)
        {
            screenManager.midlet.setBounds(scrollRect, (tableRect.width - viewport.width) / 2, (tableRect.height - viewport.height) / 2, viewport.width, viewport.height);
        } else
        if(ball.getPosition().x < PingPongMIDlet.toFixed(420))
        {
            projectPoint(ball.getPosition(), point, true);
            scrollRect.x--;
        } else
        if(ball.getPosition().x > PingPongMIDlet.toFixed(580))
        {
            projectPoint(ball.getPosition(), point, true);
            scrollRect.x++;
        } else
        {
            screenManager.midlet.setBounds(scrollRect, (tableRect.width - viewport.width) / 2, (tableRect.height - viewport.height) / 2, viewport.width, viewport.height);
        }
        // Keeps x within 0 to tableRect.width - viewport.width, e.g. 0 to 22 for a 176-wide
        // viewport.
        if(scrollRect.x < 0)
            scrollRect.x = 0;
        else
        if(scrollRect.x + viewport.width >= tableRect.width)
            scrollRect.x = tableRect.width - viewport.width;
        canvas.repaint();
        // Key edges are cleared last, after every check this frame has read them.
        input.clearEdges();
    }

    /**
     * Reads the stored Tally, changes the counters indexed by the tally's own difficulty field and
     * writes the tally back with copyStateIn. For example, with opponent 3 and unlocked 2
     * (expected 2), a win moves unlocked to 3, and a later match against opponent 3 no longer
     * changes it.
     */
    public void recordRound()
    {
        Tally tally = new Tally();
        finished = true;
        int expected = opponent - 1;
        screenManager.midlet.copyStateOut(tally);
        // A home loss counts in wins. unlocked only advances when it stands exactly one below the
        // opponent, so it grows by at most one step per opponent. A home win counts in losses.
        if(homeSets < awaySets)
        {
            tally.wins[tally.difficulty]++;
            if(expected == tally.unlocked[tally.difficulty])
                tally.unlocked[tally.difficulty]++;
        } else
        {
            tally.losses[tally.difficulty]++;
        }
        screenManager.midlet.copyStateIn(tally);
    }

    public void setPhase(int newPhase)
    {
        phase = newPhase;
    }

    public int getPhase()
    {
        return phase;
    }

    public Ball getBall()
    {
        return ball;
    }

    public int getServeState()
    {
        return serveState;
    }

    public BitFlags getInput()
    {
        return input;
    }

    public GameScene getScene()
    {
        return scene;
    }

    /**
     * In phase 5 the screen images are not loaded again, while the scene's images are loaded on
     * every call.
     */
    private boolean prepare()
    {
        if(getPhase() != 5 && !loadImages())
        {
            return false;
        } else
        {
            scene.loadAllImages();
            return true;
        }
    }

    /**
     * The null checks load each image only once, so the images stay loaded across repeated
     * initScreen calls. This method returns true in every case.
     */
    private boolean loadImages()
    {
        if(commonScreen == null)
            commonScreen = screenManager.midlet.loadImage("/common_screen.png");
        if(tableBackground == null)
            tableBackground = screenManager.midlet.loadImage("/common_bk_table.png");
        if(netBackground == null)
            netBackground = screenManager.midlet.loadImage("/common_bk_net.png");
        if(scoreChara == null)
            scoreChara = screenManager.midlet.loadImage("/score_chara.png");
        if(infoBase == null)
            infoBase = screenManager.midlet.loadImage("/game_info_base.png");
        if(infoTextOn == null)
            infoTextOn = screenManager.midlet.loadImage("/game_info_text_on.png");
        if(infoTextOff == null)
            infoTextOff = screenManager.midlet.loadImage("/game_info_text_off.png");
        if(balloon == null)
            balloon = screenManager.midlet.loadImage("/game_balloon.png");
        return true;
    }

    public void paintBackground(Graphics g)
    {
        int tileStep = 0;
        Bounds topRect = new Bounds();
        Bounds bottomRect = new Bounds();
        int tileWidth = commonScreen.getWidth();
        int tileHeight = commonScreen.getHeight();
        // The top band runs from y 0 to viewport.y + 38, and the bottom band starts just below the
        // tile strip drawn at viewport.y + 34.
        screenManager.midlet.setBounds(topRect, viewport.x, 0, viewport.width, viewport.y + 38);
        screenManager.midlet.setBounds(bottomRect, viewport.x, viewport.y + 34 + tileHeight, viewport.width, screenRect.height - 78);
        g.setColor(0xcccc99);
        g.fillRect(topRect.x, topRect.y, topRect.width, topRect.height);
        g.setColor(0xddaa44);
        // The bottom fill is drawn 25 pixels taller than bottomRect.
        g.fillRect(bottomRect.x, bottomRect.y, bottomRect.width, bottomRect.height + 25);
        int drawn = 0;
        // Only the first tile is shifted left by the scroll remainder, and so shortened. For
        // example, with 40-wide tiles and scrollRect.x 11 the first step is 29, then 40 each.
        int offset = scrollRect.x % tileWidth;
        // Tiles are laid until the widths covered reach the full table width, not just the
        // viewport width.
        while(drawn < tableRect.width) 
        {
            tileStep = tileWidth - offset;
            screenManager.midlet.drawFrame(g, commonScreen, viewport.x + drawn - offset, viewport.y + 34, 1, 0);
            offset = 0;
            drawn += tileStep;
        }
    }

    public void paintTable(Graphics g)
    {
        // The table is drawn 44,68 from the viewport origin minus the scroll, so it moves opposite
        // to the scroll window.
        g.drawImage(tableBackground, viewport.x + 44 - scrollRect.x, viewport.y + 68 - scrollRect.y, Graphics.TOP | Graphics.LEFT);
    }

    public void paintNet(Graphics g)
    {
        // The net uses the same scroll offset as the table, at 61,73.
        g.drawImage(netBackground, viewport.x + 61 - scrollRect.x, viewport.y + 73 - scrollRect.y, Graphics.TOP | Graphics.LEFT);
    }

    public void paintScores(Graphics g)
    {
        // The panel is laid out around a 116-wide strip. For example, viewport x 0 and width 176
        // give left 27, home at 95, away at 59 and the opponent cell at 107.
        int left = ((viewport.width - 116) / 2 + viewport.x) - 3;
        int top = viewport.y + 2;
        int homeX = left + 71 - 3;
        int homeY = top + 3;
        int opponentX = left + 80;
        int opponentY = top;
        int awayX = left + 32;
        int awayY = top + 3;
        int personX = left;
        int personY = top;
        drawNumber(g, homeX, homeY, homeScore);
        drawNumber(g, awayX, awayY, awayScore);
        // The scoreChara image holds 7 equal cells. The opponent is drawn from its code, and the
        // left portrait always uses cell 0.
        drawDigits(g, scoreChara, opponentX, opponentY, GameScene.normalizeCode(opponent), 7);
        drawDigits(g, scoreChara, personX, personY, 0, 7);
    }

    public void drawNumber(Graphics g, int x, int y, int value)
    {
        // Two-digit values are drawn as their tens followed by their units, so 13 becomes "1" and
        // "3" 9 pixels to the right.
        if(value / 10 != 0)
        {
            tensDigit = (value / 10) + "";
            g.setColor(0, 0, 0);
            g.drawString(tensDigit, x, y, Graphics.TOP | Graphics.LEFT);
            unitsDigit = (value % 10) + "";
            g.setColor(0, 0, 0);
            g.drawString(unitsDigit, x + 9, y, Graphics.TOP | Graphics.LEFT);
        } else
        {
            singleDigit = value + "";
            g.setColor(0, 0, 0);
            g.drawString(singleDigit, x + 10, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void drawDigits(Graphics g, Image image, int x, int y, int value, int digitCount)
    {
        // Cell n starts at n * digitWidth. For example, a 70-wide image with 7 cells gives 10-wide
        // cells, so value 12 draws cell 1 at x and cell 2 at x + 10, and value 3 draws cell 3 at x
        // + 5 to centre it.
        int digitWidth = image.getWidth() / digitCount;
        int digitHeight = image.getHeight();
        if(value / 10 != 0)
        {
            screenManager.midlet.drawClippedImage(g, image, x, y, 0 + digitWidth * (value / 10), 0, digitWidth, digitHeight);
            screenManager.midlet.drawClippedImage(g, image, x + digitWidth, y, 0 + digitWidth * (value % 10), 0, digitWidth, digitHeight);
        } else
        {
            screenManager.midlet.drawClippedImage(g, image, x + digitWidth / 2, y, 0 + digitWidth * (value % 10), 0, digitWidth, digitHeight);
        }
    }

    public void paintInfo(Graphics g)
    {
        int left = ((viewport.width - 116) / 2 + viewport.x) - 3;
        int top = viewport.y + 2;
        int infoX = left + 0 + 8;
        int infoY = top + 0;
        int balloonX = left + 0;
        int balloonY = top + 0;
        int frame = 0;
        int baseWidth = infoBase.getWidth();
        int baseHeight = infoBase.getHeight();
        int rightBalloonX = infoX + 30;
        int rightBalloonY = infoY - 1;
        int leftBalloonX = balloonX - 2;
        int leftBalloonY = balloonY - 1;
        int baseX = (viewport.x + viewport.width) - baseWidth - 4;
        int baseY = (viewport.y + viewport.height) - baseHeight - 4;
        // Popups draw only in phase 3 without auto-play. Since a timer counts only while drawn,
        // each popup lasts 14 calls, from 0 to 13, after resetTimers.
        if(ball.autoPlay || getPhase() != 3)
            return;
        if(enemyPopupTimer <= 13)
        {
            enemyPopupTimer++;
            // The enemy balloon uses frame 1, only for grade 1 and only when the ball has no
            // fault.
            if(enemyGrade == 1 && !ball.fault)
                screenManager.midlet.drawFrame(g, balloon, leftBalloonX, leftBalloonY, 6, 1);
        }
        if(personPopupTimer <= 13)
        {
            personPopupTimer++;
            // The info panel sits in the bottom-right corner of the viewport with a 4-pixel
            // margin, shifted one pixel right and down.
            g.drawImage(infoBase, baseX + 1, baseY + 1, Graphics.TOP | Graphics.LEFT);
            for(int row = 0; row < 3; row++)
            {
                // States 0 and 1 give frame 4, and states 2 to 5 give frames 3 down to 0. Any
                // other state keeps the frame of the previous row, or 0 on the first row.
                switch(scene.person.states[row])
                {
                case 0:
                case 1:
                    frame = 4;
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                    frame = 5 - scene.person.states[row];
                    break;
                }
                Image image = null;
                // The selected row uses the "on" strip, and rows are stacked by the strip image's
                // height.
                if(scene.person.selected == row)
                    image = infoTextOn;
                else
                    image = infoTextOff;
                screenManager.midlet.drawFrame(g, image, baseX + 1, (baseY + 1) + image.getHeight() * row, 5, frame);
            }

            // A selected state of 5 shows balloon frame 3 and ends the drawing. Otherwise states 0
            // or 1 without a fault show frame 2.
            if(scene.person.states[scene.person.selected] == 5)
            {
                screenManager.midlet.drawFrame(g, balloon, rightBalloonX, rightBalloonY, 6, 3);
                return;
            }
            if((scene.person.states[scene.person.selected] == 1 || scene.person.states[scene.person.selected] == 0) && !ball.fault)
                screenManager.midlet.drawFrame(g, balloon, leftBalloonX, leftBalloonY, 6, 2);
        }
    }

    // Moves item to the position of anchor when item comes after it, shifting the others back
    public void insertBefore(int values[], int anchor, int item)
    {
        // Only the first 8 entries are scanned, so values must have at least 8. A value that is
        // not found leaves its index at 0. For example, [a,b,c,d,...] with anchor b and item d
        // becomes [a,d,b,c,...], and an item already before its anchor leaves the array unchanged.
        int anchorIndex = 0;
        int itemIndex = 0;
        for(int index = 0; index < 8; index++)
            if(values[index] == anchor)
                anchorIndex = index;
            else
            if(values[index] == item)
                itemIndex = index;

        if(anchorIndex < itemIndex)
        {
            for(int index = itemIndex; index > anchorIndex; index--)
                values[index] = values[index - 1];

            values[anchorIndex] = item;
        }
    }

    // Projects a fixed-point world position to screen coordinates through a tilted camera
    public void projectPoint(Vec3 vec, Point point, boolean scrolled)
    {
        // World coordinates are converted from fixed point, centred on 500 and scaled by 256. The
        // matrix is read from index 1, and its 256 diagonal entries pass x and w through while the
        // 228/116 entries mix y into z.
        int worldX = PingPongMIDlet.fromFixed(vec.x);
        int worldY = PingPongMIDlet.fromFixed(vec.y);
        int worldZ = PingPongMIDlet.fromFixed(vec.z);
        long matrix[][] = new long[5][5];
        Vec3 source = new Vec3();
        Vec3 projected = new Vec3();
        matrix[1][1] = 256L;
        matrix[2][2] = 228L;
        matrix[3][3] = 228L;
        matrix[4][4] = 256L;
        matrix[2][3] = -116L;
        matrix[3][2] = 116L;
        source.x = (worldX - 500) << 8;
        source.y = (worldY - 500) << 8;
        source.z = 0x10000L;
        // Worked example for world point (500, 500, 80): the source becomes (0, 0, 65536), giving
        // tx 0, ty 29696, tz 58368 and tw 256. Adding tw makes projected (256, 29952, 58624), so
        // point.x = 20480/58704 = 0 and point.y = 2396160/293200 = 8.
        long tx = (source.x * matrix[1][1] + source.y * matrix[2][1] + source.z * matrix[3][1] >> 8) + matrix[4][1];
        long ty = (source.x * matrix[1][2] + source.y * matrix[2][2] + source.z * matrix[3][2] >> 8) + matrix[4][2];
        long tz = (source.x * matrix[1][3] + source.y * matrix[2][3] + source.z * matrix[3][3] >> 8) + matrix[4][3];
        long tw = (source.x * matrix[1][4] + source.y * matrix[2][4] + source.z * matrix[3][4] >> 8) + matrix[4][4];
        projected.x = tx + tw;
        projected.y = ty + tw;
        projected.z = tz + tw;
        point.x = (80 * (int)projected.x) / ((int)projected.z + 80);
        point.y = (80 * (int)projected.y) / (((int)projected.z * 50) / 10 + 80);
        // The height lift scales with worldY, e.g. the factor is 10500/760 + 19 = 32 at worldY
        // 500. A height of 80 adds no lift.
        point.y -= ((worldZ - 80) * (((-worldY * -21) / 760) + 19)) / 80;
        // Passing scrolled as false leaves out the scroll offset and gives positions relative to
        // the unscrolled table.
        point.x += (cameraRect.x + viewport.x) - (scrolled ? scrollRect.x : 0);
        point.y += (cameraRect.y + viewport.y) - (scrolled ? scrollRect.y : 0);
    }

    /**
     * Popup 1 copies the ball's difficulty into enemyGrade and restarts the enemy timer, and popup
     * 2 restarts the person timer. Any other value does nothing.
     */
    public void resetTimers(int popup)
    {
        switch(popup)
        {
        case 1:
            enemyGrade = ball.difficulty;
            enemyPopupTimer = 0;
            break;

        case 2:
            personPopupTimer = 0;
            break;
        }
    }

    public void stopGame()
    {
        // The slots are cleared before the loop is told to stop.
        actionSlots.clearAll();
        loop.stop();
    }

    /**
     * The area passed to initScreen. All drawing is offset by its x and y.
     */
    private Bounds viewport;
    private Bounds screenRect;
    private Bounds tableRect;
    /**
     * The visible window into the table area. Its x pans and is clamped in update.
     */
    private Bounds scrollRect;
    /**
     * Only x and y are used, as the origin that projectPoint adds to each point.
     */
    private Bounds cameraRect;
    public MenuScreen canvas;
    public Ball ball;
    public GameScene scene;
    public BitFlags input;
    public ScreenManager screenManager;
    public ActionSlots actionSlots;
    public GameLoop loop;
    private Image commonScreen;
    private Image tableBackground;
    private Image netBackground;
    private Image scoreChara;
    private Image infoBase;
    private Image infoTextOn;
    private Image infoTextOff;
    private Image balloon;
    public int sleepTime;
    public int frameTime;
    public long startTimeMillis;
    /**
     * 0 is intro wipe, 1 and 2 are play chosen by serveState, 3 is also play, 4 is scoring and 5
     * is the match result.
     */
    public int phase;
    public int homeScore;
    public int awayScore;
    public int homeSets;
    public int awaySets;
    /**
     * Holds 1 or 2, which selects phase 1 or 2 once the intro finishes.
     */
    public int serveState;
    /**
     * Counts frames spent in phase 4 until scoring may start at 15.
     */
    public int idleFrames;
    /**
     * Run from 0 to 14 while shown, and are parked at 255 when hidden.
     */
    public int enemyPopupTimer;
    public int personPopupTimer;
    public int enemyGrade;
    public boolean finished;
    public boolean matchOver;
    public String tensDigit;
    public String unitsDigit;
    public String singleDigit;
    public int frameLimit;
    public int defaultFrameTime;
    /**
     * Passed to scene.setup, and used to index tally.unlocked when choosing the caption.
     */
    public int difficulty;
    public int opponent;
    public int mode;
    public int playerFrameTime;
}
