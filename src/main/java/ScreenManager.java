/**
 * 负责切换当前屏幕，并把按键转换为按键状态位。
 */
public class ScreenManager {
    /**
     * showScreen reuses these when they are non-null. Otherwise it builds a new screen for that
     * index.
     */
    public GameMenuCanvas titleScreen;
    public MenuScreen menuScreen;
    public PingPongMIDlet midlet;
    /**
     * One bit per key, set by press and cleared by release in dispatchKey.
     */
    public BitFlags keyState;//状态字。
    public BaseScreen currentScreen;
    public ScreenManager(PingPongMIDlet midlet) {
        currentScreen = null;
        this.midlet = midlet;
        // Created once here and shared with all screens through this manager.
        if(keyState == null){
            keyState = new BitFlags();
        }
    }

	/**
	 * Index 0 is the title screen and 1 is MenuScreen. Any other index re-runs setScene and load
	 * on the current screen. leave always runs first on the outgoing screen, even when it is the
	 * same one.
	 */
	public boolean showScreen(int index) {
	    // Runs before the target is chosen. For MenuScreen this stops the game and saves the
	    // record.
	    if (currentScreen != null) {
	    	currentScreen.leave();
	    }
	
	    if (index == 0) {
	        if (titleScreen == null) {
	            currentScreen = new GameMenuCanvas();
	        } else {
	            currentScreen = titleScreen;
	        }
	    } else if (index== 1) {
	        if (menuScreen == null) {
	            currentScreen = new MenuScreen();
	        } else {
	            currentScreen = menuScreen;
	        }
	    }
	    // Fails only if there was no current screen and the index was neither 0 nor 1. Any other
	    // index with a current screen re-enters that screen.
	    if (currentScreen == null) {
	        return false;
	    }
	
	    // Keeps the screen's key handlers off until setScene and load have finished and the screen
	    // is on the display.
	    currentScreen.ready = false;
	    currentScreen.setScene(this);
	    currentScreen.load();
	    this.midlet.mainDisplay.setCurrent(currentScreen);
	    currentScreen.ready = true;
	    return true;
	}

    /**
     * Type 0 is a press and type 1 a release; any other type is ignored. Both use the same
     * code-to-bit table, so a release targets the bit its press set. Codes not in the table change
     * nothing.
     */
    public void dispatchKey(int keyCode, int type) {
        if (currentScreen == null) {
            return;
        }
		
        switch (type) {
            default:
                break;
            case 0:
                switch (keyCode) {
                    default:
                        break;
                    case -1:
                    		keyState.press(1024L);
                        break;
                    case -2:
                    		keyState.press(4096L);
                        break;
                    case -5:
                    		keyState.press(8192L);
                        break;
                    case -6:
                    		keyState.press(2048L);
                        break;
                    case -20:
                    	keyState.press(16384L);
                        break;
                    // 42 and 35 are the MIDP star and pound key codes. They map to bits 15 and 16.
                    case 42:
                    	keyState.press(32768L);
                        break;
                    case 35:
                    	keyState.press(65536L);
                        break;
                    // Codes 48 to 57 are the MIDP digit keys 0 to 9, and each maps to bit (code -
                    // 48). For example, 53 gives 1L << 5 = 32.
                    case 48:
                    	keyState.press(1L);
                        break;
                    case 49:
                    	keyState.press(2L);
                        break;
                    case 50:
                    	keyState.press(4L);
                        break;
                    case 51:
                    	keyState.press(8L);
                        break;
                    case 52:
                    	keyState.press(16L);
                        break;
                    case 53:
                    	keyState.press(32L);
                        break;
                    case 54:
                    	keyState.press(64L);
                        break;
                    case 55:
                    	keyState.press(128L);
                        break;
                    case 56:
                    	keyState.press(256L);
                        break;
                    case 57:
                    	keyState.press(512L);
                        break;
                }
                break;
            case 1:
                // Release table, matching the press table above code for code.
                switch (keyCode) {
                    default:
                        break;
                    case -1:
                    	keyState.release(1024L);
                        break;
                    case -2:
                    	keyState.release(4096L);
                        break;
                    case -5:
                    	keyState.release(8192L);
                        break;
                    case -6:
                    	keyState.release(2048L);
                        break;
                    case -20:
                    	keyState.release(16384L);
                        break;
                    case 42:
                    	keyState.release(32768L);
                        break;
                    case 35:
                    	keyState.release(65536L);
                        break;
                    case 48:
                    	keyState.release(1L);
                        break;
                    case 49:
                    	keyState.release(2L);
                        break;
                    case 50:
                    	keyState.release(4L);
                        break;
                    case 51:
                    	keyState.release(8L);
                        break;
                    case 52:
                    	keyState.release(16L);
                        break;
                    case 53:
                    	keyState.release(32L);
                        break;
                    case 54:
                    	keyState.release(64L);
                        break;
                    case 55:
                    	keyState.release(128L);
                        break;
                    case 56:
                    	keyState.release(256L);
                        break;
                    case 57:
                    	keyState.release(512L);
                        break;
                }
                break;
        }
    }
}
