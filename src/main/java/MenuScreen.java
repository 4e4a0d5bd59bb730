/*
 * Canvas for a running match, built around a GameScreen, with a pause menu and a scrolling help
 * page. ScreenManager calls setScene, then load, then later leave. setScene copies the chosen
 * settings into the game, and load sizes the play panel and starts the loop. Two values decide
 * what is shown: game.loop.paused and menuState. Soft-key handlers and key presses change them,
 * and every paint rebuilds the soft keys to match. While playing, paint orders eight drawing
 * layers by the ball's position. Keys the menu does not use are passed to
 * ScreenManager.dispatchKey.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//比赛画面，包含暂停菜单和帮助页面。

public class MenuScreen extends  BaseScreen{

	public ScreenManager manager;
	public Bounds screenRect;
	public Bounds panelRect;
	public GameScreen game;
	
	public boolean ready2;
	/**
	 * Set to true when leaving for the title screen, and cleared once load has started a new game
	 * loop.
	 */
	public boolean startingGame;
	
	/**
	 * Pause-menu row from 0 to 3. UP and DOWN wrap around, so UP at 0 goes to 3 and DOWN at 3 goes
	 * to 0.
	 */
	public int selectedIndex;
	
	/**
	 * Set to 0 for play, 1 for the pause menu and 2 for the help page. The last switch in paint
	 * draws the overlay for states 1 and 2.
	 */
	public int menuState = 0;//菜单的状态。
	public Image cursorImage;
	public Image panelImage;
	
	/**
	 * Read only by setScene, which copies these four values into the game. They must be set before
	 * setScene runs.
	 */
	public int frameTime;
	public int difficulty;
	public int opponent;
	public int mode;
	
	public int textX;
	public int cursorY;
	/**
	 * Blank-label command added next to Back on the help page, and removed when the pause menu is
	 * shown.
	 */
	private Command emptyCommand = new Command("",Command.OK,1);
	private Command exitCommand = new Command("退出",Command.OK,1);
	private Command  backCommand = new Command("后退",Command.OK,1);
	private Command mainMenuCommand = new Command("返回",Command.OK,1);
	private Command menuCommand = new Command("菜单",Command.OK,1);
	private Command confirmCommand=new Command("确认",Command.OK,1);

	/**
	 * First help line shown. keyPressed keeps it between 0 and 30.
	 */
	public int scrollOffset;

	//软键处理。
	@Override
	public final void commandAction(Command command, Displayable displayable) {
		//调整menuState来控制显示。
		if(command== backCommand){
			// Back from the help page to the pause menu. The loop stays paused, so paint keeps
			// building the menu soft keys.
			menuState = 1;
			game.loop.paused = true;
			if(backCommand!=null) this.removeCommand(backCommand);
			repaint();
		}else if (command== exitCommand) {
			manager.midlet.destroyApp(true);
			manager.midlet.notifyDestroyed();
		}else if(command==mainMenuCommand){
			menuState = 0;
			// Resumes play and returns menuState to 0. The next paint then gives back the Exit and
			// Menu soft keys.
			game.loop.paused = false;
			if(confirmCommand!=null) this.removeCommand(confirmCommand);
			repaint();
		}else if(command==menuCommand){

			if(game==null) return;
			if(game.loop==null) return;
			// A paused loop is what paint treats as the paused-menu state, so this toggles
			// between play and menu.
			game.loop.paused = !game.loop.paused;
			menuState = 1;
			if(menuCommand!=null) this.removeCommand(menuCommand);
			repaint();
		}else if(command==confirmCommand){
			// Repeats the FIRE branch of keyPressed for the same four rows. A change to one needs
			// the same change in the other.
			switch(selectedIndex){
				case 0://继续游戏
					menuState = 0;
					this.removeCommand(confirmCommand);
					game.loop.paused = false;
					break;
				case 1://返回主菜单
					startingGame = true;
					this.repaint();
					// Flushes the pending repaint before switching. showScreen then calls leave on
					// this screen, which stops the game and saves the record.
					this.serviceRepaints();
					this.manager.showScreen(0);
					break;
				case 2://去帮助页面
					menuState = 2;
					game.loop.paused = true;
					break;
				case 3://退出
					manager.midlet.destroyApp(true);
					manager.midlet.notifyDestroyed();
					break;
			}
			// Removed after every choice. paint adds back whichever keys the new state needs.
			if(confirmCommand!=null) this.removeCommand(confirmCommand);
			if(menuCommand!=null) this.removeCommand(menuCommand);
			this.repaint();
		}
		
	}
	
	/**
	 * Reuses the bounds objects and the GameScreen on later visits. The settings are still copied
	 * again each time, so changed choices reach the existing game.
	 */
	public void setScene(ScreenManager manager) {

		this.manager = manager;
		this.ready2 = false;
		if(this.screenRect == null){
			this.screenRect = new Bounds();
		}
		if(this.panelRect == null){
			this.panelRect= new Bounds();
		}
		if(this.game == null){
			this.game = new GameScreen(this);
		}
		//利用之前保存的参数。
		this.game.defaultFrameTime = this.frameTime;
		this.game.difficulty = this.difficulty;
		this.game.opponent = this.opponent;
		this.game.mode = this.mode;
	}

	/**
	 * The panel is capped at 198 by 161 and centred. For a 240 by 320 screen it sits at x =
	 * (240-198)/2 = 21 and y = (320-161)/2 = 79, using integer division.
	 */
	public void load() {
		this.manager.midlet.setBounds(this.screenRect, 0, 0, getWidth(), getHeight());
		int panelWidth = this.screenRect.width;
		if(panelWidth>198){
			panelWidth = 198;
		}
		int panelHeight = this.screenRect.height; 
		if(panelHeight>161){
			panelHeight = 161;
		}
		this.manager.midlet.setBounds(this.panelRect,(this.screenRect.width - panelWidth)/2, (this.screenRect.height - panelHeight)/2, panelWidth, panelHeight);
		// Reset and loop start happen only when initScreen returns true. Otherwise the existing
		// game state is kept.
		if(this.game.initScreen(this.panelRect))
		{
			this.game.reset();
			this.game.startLoop();
			this.startingGame = false;
		}
	}

	/**
	 * Stops the game before the record is saved, so the saved data reflects the stopped match.
	 */
	public void leave() {
		this.game.stopGame();
		this.manager.midlet.saveRecord();
	}



	/**
	 * 绘制比赛画面、菜单和软键。
	 * @param g
	 */
	public void paint(Graphics g)
	{
		
		int[] order;
		int layerIndex;
		// Soft keys are rebuilt on every paint: first removed, then added again according to
		// loop.paused and menuState. Handlers only have to change state and repaint.
		if(backCommand!=null) this.removeCommand(backCommand);
		if(mainMenuCommand!=null) this.removeCommand(mainMenuCommand);
		if(confirmCommand!=null)  this.removeCommand(confirmCommand);
		addCommand(exitCommand);
		this.setCommandListener(this);
		if(!game.loop.paused){//在游戏中，即未暂停的状态。
			addCommand(menuCommand);
			setCommandListener(this);
		}else{//游戏菜单状态下
			switch(menuState){
			case 0:
				break;
			case 1:
				this.removeCommand(exitCommand);
				this.removeCommand(emptyCommand);//删除空的command
				this.addCommand(confirmCommand);
				this.setCommandListener(this);
				this.addCommand(mainMenuCommand);
				this.setCommandListener(this);
				break;
			case 2:
				this.removeCommand(exitCommand);
				this.addCommand(emptyCommand);
				this.setCommandListener(this);
				this.addCommand(backCommand);
				System.out.println("add_softCommand3");
				this.setCommandListener(this);
				break;
			}
		}
		// Layer ids: 0 enemy, 1 table, 2 net, 3 to 5 the three ball draw modes, 6 person board, 7
		// person render. The insertBefore calls below rearrange this list before drawing.
		order = new int[]{
			0,
			1,
			2,
			3,
			4,
			5,
			6,
			7};
		// In game phase 5 the scene is not drawn. Only the panel is filled with a flat colour, in
		// the else branch.
		if(game.getPhase() != 5){
			game.paintBackground(g);
			//根据球的位置调整各图层的绘制顺序。
			if(game.ball.getPosition().y < PingPongMIDlet.toFixed(620)){
				game.insertBefore(order, 2, 4);
			}

			if(game.ball.getPosition().y <= PingPongMIDlet.toFixed(760)){
				if(game.ball.getPosition().z < PingPongMIDlet.toFixed(80))
				{
					game.insertBefore(order, 1, 4);
				}
			}

			if(game.ball.getPosition().y < PingPongMIDlet.toFixed(480)){
				game.insertBefore(order, 1, 4);
			}

			// getPhase(1) is the enemy phase, per GameScene.getPhase.
			if(game.ball.getPosition().y < game.scene.getPhase(1).getPosition().y){
				game.insertBefore(order, 0, 4);
			}

			// Applies only while vel.y is negative and ball.difficulty is not 5.
			if(game.ball.vel.y < 0 ){
				if(game.ball.difficulty!= 5)
				{
					if(game.ball.getPosition().z< PingPongMIDlet.toFixed(70))
					{
						game.insertBefore(order, 1, 5);
					}

					// Compares the horizontal offset of the ball from toFixed(500) with
					// toFixed(80). Only an offset larger than that triggers the reorder.
					int farFromCenter = (Math.abs(PingPongMIDlet.toFixed(500) - game.ball.getPosition().x) > PingPongMIDlet.toFixed(80)) ? 1 : 0;
					if(farFromCenter!= 0){
						game.insertBefore(order, 1, 5);
					}
				}
			}

			// These two calls run on every frame, after all the position-dependent ones.
			game.insertBefore(order, 4, 3);
			game.insertBefore(order, 4, 7);
			layerIndex = 0;
			while(layerIndex < order.length){
				//开始绘制图形。
				switch(order[layerIndex]){
				case 0:
					game.scene.drawLayer(g, 1);
					break;
				case 1:
					game.paintTable(g);//开始绘制桌子
					break;
				case 2:
					game.paintNet(g);
					break;
				case 3:
					game.ball.draw(g, 1);
					break;
				case 4:
					game.ball.draw(g, 0);
					break;
				case 5:
					game.ball.draw(g, 2);
					break;
				case 6:
					game.scene.drawLayer(g, 2);
					break;
				case 7:
					// The person is rendered only in game phase 2. In other phases this layer
					// draws nothing.
					if(game.getPhase() == 2)
					{
						game.scene.drawAll(g);
					}

					break;
				}
				layerIndex++;
			}
			if(!game.matchOver){
				//绘制比分
				game.paintScores(g);
			}
			game.paintInfo(g);
		}
		else
		{
			g.setColor(0x99CCFF);
			g.fillRect(this.panelRect.x, this.panelRect.y, this.panelRect.width, this.panelRect.height);
		}
		
		// Action slots are drawn after the scene, so wipes and panels cover it. Slot 0 is drawn
		// again only while the match is not over.
		game.actionSlots.drawAll(g);
		if(!game.matchOver){
			game.actionSlots.drawSlot(g, 0);
		}
		game.actionSlots.drawSlot(g, 1);
		
		switch(this.menuState){
		case 1:

			if(this.panelImage == null){
				this.panelImage = this.manager.midlet.loadImage("/com_panel.png");
			}
			// The panel image and menu text use fixed screen coordinates, not panelRect.
			g.drawImage(this.panelImage, 19, 3+1, Graphics.TOP|Graphics.LEFT);
			textX = 24+11;
			g.setColor(0, 0, 0);
			g.drawString("继续游戏", textX+20, 75, Graphics.BOTTOM|Graphics.LEFT);
			g.drawString("返回主菜单", textX+20, 95, Graphics.BOTTOM|Graphics.LEFT);
			g.drawString("帮助", textX+20, 115, Graphics.BOTTOM|Graphics.LEFT);
			g.drawString("退出游戏", textX+20, 135, Graphics.BOTTOM|Graphics.LEFT);

			// Matches cursorY = 58 + 20 * selectedIndex. The cursor's top sits 17 pixels above the
			// bottom-anchored text baseline at 75 + 20 * selectedIndex.
			switch(this.selectedIndex){
				case 0:
					cursorY = 58;
					break;
				case 1:
					cursorY = 78;
					break;
				case 2:
					cursorY = 98;
					break;
				case 3:
					cursorY = 118;
					break;
			}
			
				if(this.cursorImage == null){
					this.cursorImage = this.manager.midlet.loadImage("/menu_cursor.png");
				}
			g.drawImage(this.cursorImage, textX+5, cursorY, Graphics.TOP|Graphics.LEFT);
	
			break;
		case 2:
			//重新调整软键标识。
			this.removeCommand(mainMenuCommand);
			this.removeCommand(menuCommand);
			
			if(this.panelImage == null){
				this.panelImage = this.manager.midlet.loadImage("/com_panel.png");
			}
			//绘制菜单画板。

			int baseY = 26;
			int panelX = 19;
			int panelY = 0;
			g.drawImage(this.panelImage, panelX, panelY+4, Graphics.TOP|Graphics.LEFT);
		
			g.setColor(0, 0, 0);
			g.drawString("帮助", 68, baseY-15, Graphics.TOP|Graphics.LEFT);
			String[] usage = {
					"游戏简介:",
					"一款乒乓球",
					"游戏",
					"比赛规则:",
					"与正式乒乓球",
					"比赛大体相同",
					"只是可以选择",
					"一局定胜负或",
					"三局定胜负",
					"",
					"使用规则:",
					"从中国移动",
					"百宝箱下载",
					"",
					"操作方法:",
					"向左打球为",
					"方向键左",
					"向右打球为",
					"方向键右",
					"向前方打球为",
					"确认键",
					"发球为确认键",
					"游戏中呼出菜",
					"单是左软键。",
					"客服电话:",
					"010-00000000",
					"客服Email:",
					"support@mail.",
					"game.example",
					"",
					"关于:",
					"制作:",
					"示例工作室",
					"游戏开发",
					"团队",
					"运营商:",
					"中国移动"
			};
			
			int lineCount;
			//继续滚动更新。
			lineCount  = usage.length - scrollOffset;
				if(lineCount  > 7) lineCount = 7;//最多显示7行。
			for(int line  = 0; line  < lineCount; ++line ) {
					g.setColor(0, 0, 0);
					// Line n is drawn at y = 17n + 43 with baseY 26. This gives rows from y 43
					// down to 145.
					g.drawString(usage[line + scrollOffset], 40, 17 * line + 18 + baseY - 1, Graphics.TOP|Graphics.LEFT);
			}

		break;
		}
	
	}
	
	public void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		// ready is false while ScreenManager runs setScene and load, so key presses during a
		// screen switch are dropped.
		if(!ready)
		{
			return;
		}
		// In the pause menu, FIRE, UP and DOWN are handled here. On the help page, UP and DOWN are
		// handled here. Any other key, including FIRE on the help page, falls through to
		// dispatchKey.
		if(this.game.loop.paused){
			switch(this.menuState){
			case 1://当处于菜单状态下时
				// FIRE is handled here alone and is not forwarded to dispatchKey.
				if(action == Canvas.FIRE){//暂停时菜单状态下，按确认进入相关的元素。
					switch(this.selectedIndex){
						case 0://继续游戏
							menuState = 0;
							this.removeCommand(mainMenuCommand);
							game.loop.paused = false;
							break;
						case 1://返回主菜单
							startingGame = true;
							this.repaint();
							this.serviceRepaints();
							this.manager.showScreen(0);
							break;
						case 2://去帮助页面
							menuState = 2;
							game.loop.paused = true;
							break;
						case 3://退出
							manager.midlet.destroyApp(true);
							manager.midlet.notifyDestroyed();
							break;
					}
					this.repaint();
					return;
				}else if(action == Canvas.UP){
					//更新显示
					if(selectedIndex==0){
						selectedIndex = 3;
					}else if(this.selectedIndex>0){
						this.selectedIndex--;
					}
					this.repaint();
					return ;
				}else if(action == Canvas.DOWN){
					//更新显示
					
					if(selectedIndex==3){
						this.selectedIndex = 0;
					}else if(this.selectedIndex<3){
						this.selectedIndex++;
					}
					this.repaint();
					return;
				}
				break;
			case 2://帮助页面下
				if(action== Canvas.UP){
					if(scrollOffset>0){
						--scrollOffset;
						repaint();
					}
					return;
				}else if(action == Canvas.DOWN){
					// The limit of 30 equals 37 lines minus the 7 visible, so the last page ends
					// exactly on the final line.
					if(scrollOffset<30){
						++scrollOffset;
						repaint();
					}
					return;
				}
				break;
			}
		}
		// Records the game's frame time at the moment of every forwarded press, before the key
		// reaches dispatchKey.
		this.game.playerFrameTime = this.game.frameTime;
		this.manager.dispatchKey(keyCode, 0);
	}

	public void keyReleased(int keyCode) {
		if(!ready)
		{
			return;
		}
		// Type 1 marks a release. No menu handling happens here, so every release is forwarded
		// once the screen is ready.
		this.manager.dispatchKey(keyCode, 1);
	}

}
