import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Canvas that handles its own commands. Subclasses provide scene setup, loading and the work
 * done on leaving.
 */
public abstract class BaseScreen extends Canvas implements CommandListener {

	public boolean ready;
	
	public abstract void setScene(ScreenManager screenManager);

	public abstract void load();
	
	public abstract void leave();

	public abstract void commandAction(Command command, Displayable displayable);
	
}
