import java.util.Date;

/**
 * Drives the GameScreen until stopped or finished. Each pass takes the time as it starts and
 * retunes sleepTime, the sleep between updates, by at most 5 ms so that a pass lasts about
 * frameTime ms.
 */
public class GameLoop implements Runnable {
    public GameScreen game;
    public Date lastTime;
    public boolean stopped;
    public boolean paused;

    public GameLoop(GameScreen gameScreen) {
        this.game = gameScreen;
        this.lastTime = new Date();
        this.stopped = false;
        this.paused = false;
    }

    public void run() {
        while (!this.stopped) {
            // Read below through a local, since stop() on another thread nulls lastTime.
            Date passStart = this.lastTime = new Date();
            if (!this.paused) {
                this.game.update();
                // update() may call stop(); returning here ends the loop at once.
                if (this.stopped) {
                    return;
                }
                int next = this.game.sleepTime;
                // Nudge the frame delay toward the target frame time
                int diff = ((int) (passStart.getTime() - this.game.startTimeMillis)) - this.game.frameTime;
                int tempAdjust = 0;
                if (diff > 0) {
                    if (Math.abs(diff) > 5) {
                        tempAdjust -= 5;
                    } else {
                        tempAdjust -= 1;
                    }
                } else if (diff < 0) {
                    if (Math.abs(diff) > 5) {
                        tempAdjust += 5;
                    } else {
                        tempAdjust += 1;
                    }
                }
                next += tempAdjust;
                // The sleep never goes below frameLimit.
                if (next < this.game.frameLimit) {
                    next = this.game.frameLimit;
                }
                this.game.sleepTime = next;

            }
            // On finish, the canvas is marked startingGame and painted once before the switch to
            // screen 0.
            if (this.game.finished) {
                this.game.canvas.startingGame = true;
                this.game.canvas.repaint();
                this.game.canvas.serviceRepaints();
                this.game.screenManager.showScreen(0);
                return;
            }
            this.game.startTimeMillis = passStart.getTime();
            try {
                Thread.sleep(this.game.sleepTime);
            } catch (Exception e) {
                System.out.println("Thread: " + e);
            }
        }
    }

    public void stop() {
        this.lastTime = null;
        this.stopped = true;
    }
}
