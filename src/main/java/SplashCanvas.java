/*
 * Shows centred logos selected by splashStage, with a FlashTask scheduled at once and then every
 * second. The first accepted key press repaints, shows screen 0 and cancels the timer. After that
 * press accepting is false, so later keys are ignored.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas {
	public PingPongMIDlet midlet;
	public Timer timer;
	public Image firstLogo;
	public Image secondLogo;
	public Image thirdLogo;
	public boolean keyHandled;
	public int splashStage;
	public boolean finished;
	public boolean accepting;
	
	public SplashCanvas(PingPongMIDlet midlet) {
		this.midlet = midlet;
		accepting = true;
		splashStage = 0;
		firstLogo = midlet.loadImage( "/monternet.png" );
		secondLogo = midlet.loadImage( "/sina.png" );
		thirdLogo = midlet.loadImage( "/nvlogo40.png" );
		
		timer = new Timer();
		timer.schedule(new FlashTask( this ), 0, 1000);
	}
	
	/**
	 * Only stages 1, 2 and 4 draw a logo, and nothing is drawn once finished is set; other stages
	 * leave the canvas untouched.
	 */
	public void paint( Graphics g ) {
		if( !finished ) {
			if( splashStage == 1 ) {
				g.drawImage( firstLogo, (this.getWidth()-firstLogo.getWidth())/2, (this.getHeight()-firstLogo.getHeight())/2, Graphics.LEFT|Graphics.TOP );
			}
			if( splashStage == 2 ) {
				g.drawImage( secondLogo, (this.getWidth()-secondLogo.getWidth())/2, (this.getHeight()-secondLogo.getHeight())/2, Graphics.LEFT|Graphics.TOP );
			}
			if( splashStage == 4 ) {
				g.drawImage( thirdLogo, (this.getWidth()-thirdLogo.getWidth())/2, (this.getHeight()-thirdLogo.getHeight())/2, Graphics.LEFT|Graphics.TOP );
			}
		}
	}
	
	public void keyPressed( int keyCode )
	{
		// Stops a second key press from showing the screen again or cancelling the timer twice.
		if( !accepting )
			return;
		
		keyHandled = true;
		repaint();
		serviceRepaints();
		
		midlet.screenManager.showScreen( 0 );
		timer.cancel();
		accepting = false;
	}
}
