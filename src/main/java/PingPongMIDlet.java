/*
 * Runs the game's lifecycle and holds the shared display, screen manager and one Tally of progress
 * that the screens read and change. The first start shows a splash canvas, and a restart after a
 * pause brings back the screen manager's current screen. The Tally is stored as record 1 of the
 * "PingPong" record store. loadOrReset reads and checks it, and replaces it with zeroed defaults
 * that are written straight back when it is absent or out of range. Static helpers do fixed-point
 * maths with 10 fractional bits, and instance helpers draw clipped image tiles on a 176x208 area.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class PingPongMIDlet extends MIDlet {

	public ScreenManager screenManager;
	public Display mainDisplay;

	public boolean paused;
	/**
	 * Set by loadRecord and saveRecord, it tells saveRecord whether to overwrite record 1 or build
	 * the store and add the record.
	 */
	public boolean gameRecordExists;

	public Tally gameState;

	// fixed-point values with 10 fractional bits
	public static final long gravityStep = (scaleToFixed(60) * 120) / 100;
	public static final long paddleHeight = toFixed(80);
	public static final long paddleSpeed = toFixed(50);
	public static final long ballRadius = toFixed(50);
	public static final long gravity = toFixed(655);

	public PingPongMIDlet() {
		mainDisplay = Display.getDisplay(this);
		screenManager = new ScreenManager(this);
		gameState = new Tally();
	}

	public void startApp(){
		// paused is set only by pauseApp, so the first call always goes to the splash branch.
		if (paused) {
			paused = false;
			mainDisplay.setCurrent(screenManager.currentScreen);
		}
		else {
			SplashCanvas splash = new SplashCanvas(this);
			mainDisplay.setCurrent(splash);
		}

	}

	public Image loadImage(String fileName){
		try{
			return Image.createImage(fileName);
		}catch(Exception e){
			System.out.println("无法加载您所需要的图片！");
		}
		return null;
	}

	public void pauseApp(){
		paused = true;
	}

	public void destroyApp(boolean unconditional){
	}

	public void setBounds(Bounds bounds, int x, int y, int width, int height) {
		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
		bounds.height = height;
	}

	public void drawFrame(Graphics gr, Image img, int x, int y, int n, int i) {
		// A strip of n equal frames side by side: a 120-pixel image with n=4 gives 30-pixel
		// frames, and i=2 is drawn at x-60, so source pixels 60 to 89 fall inside the clip at x.
		int width = img.getWidth() / n;

		// set our clip region limits
		gr.setClip(x, y, width, img.getHeight());

		// now draw the image to the clip region
		// the image needs to be offset by the x value, this will draw the i'th tile at x
		gr.drawImage(img, x - (width * i), y, Graphics.TOP | Graphics.LEFT);

		// reset the clip to the full 176x208 screen
		gr.setClip(0, 0, 176, 208);
	}
	public void drawClippedImage(Graphics g, Image img, int dstX, int dstY, int srcX, int srcY, int width, int height) {

	g.setClip(dstX, dstY, width, height);

	// Shifting the draw by the source offset puts pixel (srcX, srcY) at (dstX, dstY), and the clip
	// keeps only a width by height window.
	g.drawImage(img, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
	g.setClip(0, 0, 176, 208);
}

	public boolean rollChance(int chance){
		Random generator = new Random();
		// The remainder lies in 0..99 for ordinary values, so chance 30 is true when it falls in
		// 0..29, about 30% of the time.
		boolean diceValue = (Math.abs(generator.nextInt()) % 100 < chance);
		generator = null;
		return diceValue;
	}

	public int centerOffsetX(Image image, int width){
		// Half the leftover space: a 40-pixel image in 176 gives 68. The result is negative when
		// the image is wider.
		return (width - image.getWidth()) / 2;
	}

	public int centerOffsetY(Image image, int height){
		return (height - image.getHeight()) / 2;
	}
	public boolean loadOrReset() {
		// A missing or empty store leads to resetState, whose result comes from saveRecord.
		if (loadRecord("PingPong")) {
			if (!isStateValid()) {
				return resetState();
			}
			else {
				return true;
			}
		}
		else {
			return resetState();
		}
	}
	public boolean isStateValid(){
		// A stored flag of false counts as invalid just like an out-of-range field. Only the first
		// three entries of each array are checked.
		if(!gameState.finished ||
				gameState.mode < 0 || gameState.mode > 3 ||
				gameState.winCount < 0 || gameState.winCount > 2 ||
				gameState.difficulty < 0 || gameState.difficulty > 2){
			return false;
		}

		for(int i = 0; i < 3; i++){
			if(gameState.wins[i] < 0 || gameState.losses[i] < 0 || gameState.unlocked[i] < 0 || gameState.unlocked[i] > 6){
				return false;
			}
		}
		return true;
	}
	public boolean loadRecord(String recordStoreName){
		gameRecordExists = false;
		RecordStore pingPongRS = null;
		try {
			// Passing true creates an empty store if none exists, and that case returns false
			// below.
			pingPongRS = RecordStore.openRecordStore(recordStoreName,
					true);
			int nmrRecs = pingPongRS.getNumRecords(); // #game records
			if (nmrRecs == 0) {
				gameRecordExists = false;
				pingPongRS.closeRecordStore();
				return false;
			}
			else {
				// Set before reading, so a later saveRecord overwrites record 1 and does not add a
				// second record.
				gameRecordExists = true;
				byte[] data = null;
				data = pingPongRS.getRecord(1); // GameState
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				gameState.finished = dis.readBoolean();
				gameState.mode = dis.readInt();
				gameState.winCount = dis.readInt();
				gameState.difficulty = dis.readInt();

				// Reads the triples in the order saveRecord writes them. Each array needs at least
				// six entries.
				for(int i = 0; i < 6; i++){
					gameState.losses[i] = dis.readInt();
					gameState.wins[i] = dis.readInt();
					gameState.unlocked[i] = dis.readInt();
				}
				pingPongRS.closeRecordStore();
			}
		}
		catch (Exception e) {
			System.out.println("Read: " + e);
			try {
				pingPongRS.closeRecordStore();
			} catch (Exception closed) {
			}
		}
		return true;
	}
	public boolean resetState(){
		//Finished
		gameState.finished = true;
		//Mode
		gameState.mode = 0;
		//Win count
		gameState.winCount = 0;
		//Difficulty
		gameState.difficulty = 0;
		//Losses/Wins/Unlocked
		for(int i = 0; i < 6; i++){
			gameState.losses[i] = 0;
			gameState.wins[i] = 0;
			gameState.unlocked[i] = 0;
		}

		// The defaults are written at once, so a later load finds a valid record.
		return saveRecord();
	}
	public boolean saveRecord() {
		RecordStore pingPongRS = null;
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			byte[] data = null;

			//Store State
			if (gameState == null) {
				return false;
			}

			// Field order must match loadRecord exactly: flag, mode, win count, difficulty, then six
			// triples of losses, wins and unlocked.
			dos.writeBoolean(gameState.finished);
			dos.writeInt(gameState.mode);
			dos.writeInt(gameState.winCount);
			dos.writeInt(gameState.difficulty);

			for(int i = 0; i < 6; i++){
				dos.writeInt(gameState.losses[i]);
				dos.writeInt(gameState.wins[i]);
				dos.writeInt(gameState.unlocked[i]);
			}

			// Store record
			data = baos.toByteArray();
			// Without a known record, a store that ever held records is made anew, so that the new
			// record is record 1; otherwise record 1 is overwritten.
			if (!gameRecordExists) {
				pingPongRS = RecordStore.openRecordStore("PingPong", true);
				if (pingPongRS.getNextRecordID() > 1) {
					pingPongRS.closeRecordStore();
					RecordStore.deleteRecordStore("PingPong");
					pingPongRS = RecordStore.openRecordStore("PingPong", true);
				}
				pingPongRS.addRecord(data, 0, data.length);
				gameRecordExists = true;
			}
			else {
				// Passing false fails if the store was removed meanwhile, and the catch below only
				// prints the error.
				pingPongRS = RecordStore.openRecordStore("PingPong", false);
				pingPongRS.setRecord(1, data, 0, data.length); // GameState
			}
			pingPongRS.closeRecordStore();
		}
		catch (Exception e) {
			System.out.println("Write: " + e);
			try {
				pingPongRS.closeRecordStore();
			} catch (Exception closed) {
			}
		}
		return true;
	}

	/**
	 * Copies element by element into the caller's existing arrays, so no array is shared between
	 * the two Tally objects.
	 */
	public void copyStateOut(Tally state){
		state.finished = gameState.finished;
		state.mode = gameState.mode;
		state.difficulty = gameState.difficulty;
		state.winCount = gameState.winCount;

		for(int i = 0; i < 6; i++){
			state.wins[i] = gameState.wins[i];
			state.losses[i] = gameState.losses[i];
			state.unlocked[i] = gameState.unlocked[i];
		}
	}
	public void copyStateIn(Tally state){
		gameState.finished = state.finished;
		gameState.mode = state.mode;
		gameState.difficulty = state.difficulty;
		gameState.winCount = state.winCount;

		for(int i = 0; i < 6; i++){
			gameState.wins[i] = state.wins[i];
			gameState.losses[i] = state.losses[i];
			gameState.unlocked[i] = state.unlocked[i];
		}
	}

	public static final long scaleToFixed(int val) {
		// Scales by tenths: 60 becomes (60<<10)/10 = 6144, i.e. 6.0.
		return ((long) val << 10) / 10;
	}

	public static final long toFixed(int val) {
		return (long) val << 10;
	}
	public static final int fromFixed(long val) {
		// The arithmetic shift drops the fraction toward negative infinity: 81920 gives 80 and -1
		// gives -1.
		return (int) (val >> 10);
	}
	public static final void clearFixedVector(Vec3 v) {
		v.x = 0;
		v.y = 0;
		v.z = 0;
	}
	public static long minFixed(long val1, long val2) {
		return val1 > val2 ? val2 : val1;
	}
	public static long maxFixed(long val1, long val2) {
		return val1 < val2 ? val2 : val1;
	}
}
