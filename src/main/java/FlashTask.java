/*
 * Timer task that steps a SplashCanvas through splashStage on each run and repaints at stages 1, 2
 * and 4. At stage 7 it marks the canvas finished, shows screen 0 and cancels itself.
 */
import java.util.TimerTask;

public class FlashTask extends TimerTask {
	
	public SplashCanvas target;

    public FlashTask(SplashCanvas splashCanvas) {
        this.target = splashCanvas;
    }

    public void run() {
        this.target.splashStage++;
        if (
        		this.target.splashStage == 1 || 
        		this.target.splashStage == 2 || 
        		this.target.splashStage == 4
        ) {
        	this.target.repaint();
            this.target.serviceRepaints();
        }
        if (this.target.splashStage == 7) {
            this.target.finished = true;
            this.target.midlet.screenManager.showScreen(0);
            cancel();
        }
    }
}
