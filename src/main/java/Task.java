/*
 * Base for overlay tasks driven by a frame counter. frame is -1 while inactive, then moves from 0
 * to duration through advance. Subclasses supply prepare, render and tick.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Task {
    public int frame;
    public int duration;
    public Bounds bounds;
    public GameScreen game;
	
	public abstract boolean prepare(Bounds bounds);
	public abstract boolean render(Graphics g);
	
	public abstract boolean tick();
	
	public boolean isActive(){
		return this.frame != -1;
	}
	public boolean isFinished(){
		return this.frame == this.duration;
	}
	public boolean reset(){
		this.frame = 0;
		return true;
	}
	public boolean finish(){
		this.frame = this.duration;
		return true;
	}
	public boolean advance(){
		this.frame++;
		return true;
	}
	
}
