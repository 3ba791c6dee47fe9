/*
 * Runs the in-map game scene. It holds the hero party, the current GameMap, a weather effect and a
 * few prompt screens chosen by uiState, and implements SceneView so the game loop can drive it
 * through tick, draw and the pointer handlers. Touch presses become key codes: they are sent to
 * GameMain and stored in AndroidSystem.keyNum, and tick reads those codes to move, jump, attack or
 * use items with the leader hero. selectHero publishes the leader as GameState.hero, which the
 * drawing and input code here reads, so heroes must exist and a leader must be chosen before
 * ticking. saveState and loadState write and read the leader index, hero visibility and then the
 * map, in that order.
 */
package app.ui;

import battle.BouncingSprite;
import battle.ElevatorSprite;
import battle.Hero;
import battle.SpawnPoint;

import app.geom.Direction;
import storage.RecordWriter;
import app.map.GameMap;
import app.script.GameActions;
import app.script.ScriptRunner;
import app.scene.Config;
import app.scene.GameMain;
import app.scene.GameState;
import app.scene.SceneView;
import app.scene.ShopPage;
import app.sprite.AnchorPoint;
import app.sprite.Sprite;
import app.sprite2.Actor;
import app.sprite2.SpriteList;
import app.util.Point;
import app.util.RandomUtil;
import app.util.TextRenderer;
import game.rpg.scene.event.ScriptEvent;

import com.nordanex.achieve.AndroidSystem;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapManager implements SceneView
{
    /**
     * Updated each state-0 tick, but only while scriptEnabled is set and this is non-null.
     */
    public BouncingSprite projectile;
    public static boolean scriptEnabled = false;
    public static boolean paused = false;
    public static int lastStage = -1;
    /**
     * Party members, indexed by mainHeroIndex. initMaps creates the array with heroCount entries
     * when it is still null.
     */
    public Hero[] heroes;
    /**
     * Index of the leader in heroes. It is written by selectHero and loadState, and read
     * everywhere tick drives the player.
     */
    public int mainHeroIndex;
    public Direction heroListener;
    public GameMain game;
    /**
     * Selects the screen. 0 is normal play. 1 is a full-screen prompt. 2 and 3 are two-choice
     * prompts drawn over the world. draw and tick switch on it, and the pointer handlers use it to
     * pick hit areas.
     */
    public int uiState;
    public GameMap currentMap;
    public static boolean loaded = false;
    // Effects
    public boolean flashActive;
    /**
     * Counts frames of the skill effect shown while blinking is set. At 20 both are reset.
     */
    public int blinkCounter;
    /**
     * Current weather: 0 none, 1 rain, 2 snow, 3 fog. Change it only through setEffect, which
     * allocates the matching arrays.
     */
    public int effectType;
    /**
     * Scales particleCount in setEffect: rain uses level times 10, snow level times 64, fog level
     * times 2.
     */
    public int effectLevel;
    /**
     * Weather tuning value. For rain it is the streak slant, for snow it is added to each flake's
     * horizontal speed, and for fog it becomes fogSpeed.
     */
    public int effectParam;
    public int flashTimer;
    /**
     * Number of particles in the active effect's arrays. The rain and fog loops iterate up to it.
     */
    int particleCount;
	int particleBase;
	/**
	 * Rain streak length spread, added to particleBase. setEffect sets it to 30 minus 5 times the
	 * absolute param, so param 2 gives 20.
	 */
	int particleRange;
	/**
	 * Horizontal lean of rain streaks. The top of a streak of length l is shifted left by slant
	 * times l over 10.
	 */
	int slant;
	/**
	 * Per-drop splash point and countdown. dropState runs 3, 2, 1, 0, and at 0 a new splash is
	 * recorded at the end of the drop's streak.
	 */
	int[] dropX, dropY;
	int[] dropState;
	
	// Snow particles
	boolean[] snowMovingLeft;	
	/**
	 * Parallel per-flake arrays, all particleCount long: position, speeds, direction flag and
	 * size.
	 */
	int[] snowX, snowY;
	int[] snowSpeedX, snowSpeedY;
	int[] snowSize;
	/**
	 * Frame counter that triggers a random re-roll of some flakes' speeds every 19 frames.
	 */
	int snowTick;
	
	/**
	 * Highlighted choice in prompt states 2 and 3, kept at 0 or 1 and wrapping at either end. It
	 * also indexes the prompt's anchor points for the arrow.
	 */
	private int menuCursor;	
	/**
	 * Loaded only when fog is selected and released by setEffect when another effect replaces fog.
	 */
	private Image fogTile, fogImageDark, fogImageLight;
	private int[] fogX, fogY;
	private boolean[] fogBig;
	/**
	 * Horizontal pixels per frame for fog puffs. A negative param moves them left.
	 */
	private int fogSpeed;
	/**
	 * Used by the snow effect, not by fog. It counts frames of a whole-field drift, and
	 * fogDirection picks that drift's direction.
	 */
	private int fogTimer;
	private int fogDirection;
	/**
	 * Countdown of 400 ticks while specialActive is set; it reloads to 400 when it ends.
	 */
	public int specialTimer = 400;
	public boolean specialActive = false;
	/**
	 * Cooldown counters of 105 ticks each. drawHud shows them divided by 30, so 105 displays as 3.
	 * cooldown2 blocks the skill key and cooldown1 blocks the mode key.
	 */
	public int cooldown1 = 105;
	public boolean cooldown1Active;
	public int cooldown2 = 105;
	public boolean cooldown2Active;
	/**
	 * Ticks left for GameState.buffActive. The value 20 is restored after the buff ends.
	 */
	public int buffTimer = 20;
	public int menuSpacing = 10;
	public int pageIndex = 0;
	public int roundTime = 500;
	public int swingOffset = 35;
	public int shakeOffset = 0;
	public int waitTime = 600;
	public int actionRange = 25;
	public boolean showTarget = false;
	public int heroCount = 1;
	/**
	 * Number of attack presses made while the hero is blinking. Four presses free the hero, and
	 * drawWorld draws 6 px of bar per press.
	 */
	public int comboCount;
	/**
	 * Set to 3 on each attack press while blinking. Once it goes below 0, comboCount drops by one
	 * per tick, down to 0.
	 */
	public int comboTimer;
	public int comboWindow = 30;
	int messageTick = 0;
	int frameCounter = 0;
	public int selectedItem = -1;
	public int[] buttonOffsets = new int[]{100, 103, 106, 109, 112, 114, 116};
	public int[] buttonWidths = new int[]{33, 41, 50, 58, 66};
	public boolean blinking = false;
	//touch
	int[][] hitAreas = {
	{0,GameState.screenHeight-70,70,GameState.screenHeight},
	{GameState.screenWidth-70,GameState.screenHeight-70,GameState.screenWidth,GameState.screenHeight}};
	/**
	 * One highlight flag per on-screen button, 11 in all to match buttonFrames. markPendingButton
	 * keeps at most one flag set.
	 */
	public boolean[] pendingButtons = new boolean[11];
	/**
	 * uiIcons part index for each button's pressed image. drawHud adds weaponIndex for button 8
	 * and weaponIndex times 2 for button 6.
	 */
	public int[] buttonFrames = new int[]{2,4,8,6,10,12,16,14,21,29,27};
			
	/**
	 * Gives the Direction listener and the GameMap a reference back to this scene. heroes stays
	 * null until initMaps runs.
	 */
	public MapManager(GameMain game)
	{
		this.game = game;
		this.heroListener = new Direction(this);
		this.currentMap = new GameMap(this);
		this.uiState = 0;
	}
	
	/**
	 * Makes heroes[index] the leader, with type 0, no parent and visible. Every other hero becomes
	 * type 4 and follows the hero before it in the chain.
	 */
	private void selectHero(int index)
	{
		if(Config.debug)
		System.out.println("==================setMainHero "+index);
		this.mainHeroIndex = index;
		Actor actor = this.heroes[index];//leader		
		actor.setVisible(true);	
		actor.setType(0);
		actor.setParent(null);// parent set null				
		// Builds a follow chain in array order, skipping the leader. With three heroes and index
		// 1, hero 0 follows hero 1 and hero 2 follows hero 0.
		int i = 0;
		while (i < this.heroes.length) 
		{
			if (index != i) 
			{
				if(Config.debug)
				System.out.println(heroes[i].spriteId+" follow "+actor.spriteId);
				heroes[i].setType(4);
				heroes[i].setParent(actor);
				// Each follower becomes the parent of the next follower, so the party trails in a
				// line instead of all following the leader directly.
				actor = this.heroes[i];//my leader				
			}
			i++;		
		}
		
		
		// The leader also becomes GameState.hero, which the HUD, traps and input all read.
		GameState.selectedRecord = index;	
		GameState.hero = this.heroes[index];
	}
	
	
    /**
     * Clears every flag first, so only the most recently pressed button is highlighted.
     */
    private void markPendingButton(int btnIndex) {
        clearPendingButtons();
        pendingButtons[btnIndex] = true;
    }
    
    private void clearPendingButtons() {
        for (int i = 0; i < pendingButtons.length; i++) {
            pendingButtons[i] = false;
        }
    }
	
	

	// Draw world
	private void drawWorld(Graphics g)
	{	
		// During an attack sequence the screen is cleared to black before the map paints. Step 2
		// adds a white band 70 px high starting at y 82, and step 11 fills the whole screen white.
		if(Hero.attacking)
		{
			g.setColor(0);
			g.fillRect(0, 0, GameState.designWidth,GameState.designHeight);
			if(Hero.attackStep == 2)
			{
				g.setColor(0xffffff);
				g.fillRect(0, 82, GameState.designWidth,70);
				
			}
			if(Hero.attackStep == 11)
			{
				g.setColor(0xffffff);
				g.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
			}	
		}
		// The map paints first, so weather, debug boxes and HUD overlays land on top of it.
		currentMap.paint(g, true);	
		
		
		if(effectType > 0)
		{
			switch(effectType)
			{
			//Rain
			case 1:
				// Draw rain
				
				g.setColor(0xFFFFFF);			
				// Each streak is redrawn at a new random spot every frame. The length l is
				// particleBase plus a random part of particleRange, and slant skews the top: slant
				// 2 with l 20 moves the top 4 px left.
				for(int i=0;i<particleCount;i++)
				{
					int x=RandomUtil.nextInt()%(GameState.designWidth);
					int y=RandomUtil.nextInt()%(GameState.designHeight);
					int l=(RandomUtil.nextInt()%(particleRange))+particleBase;
					g.drawLine(x-slant*l/10, y, x, y+l);				
					// When a drop's countdown reaches 0, the end of this frame's streak becomes
					// its new splash point and the countdown restarts at 3.
					if(dropState[i]==0)
					{
						dropX[i] = x;
						dropY[i] = y + l;
						dropState[i]=3;
					}
					else
					{
						dropState[i]--;
					}				
				}
				
				// Draw splash
				for(int i=0;i<particleCount;i++)
				{
					// The side dashes appear only while the countdown is above 1. The ellipse
					// shrinks as the count falls: 10 by 6 at 3, 7 by 4 at 2, 4 by 2 at 1, 1 by 0
					// at 0.
					if(dropState[i]>1)
					{
						g.drawLine(dropX[i] - 3 - dropState[i], dropY[i]-3, dropX[i] - 3- dropState[i], dropY[i]-3);					
						g.drawLine(dropX[i] + 3 + dropState[i],dropY[i]-3,dropX[i] + 3 +dropState[i],dropY[i]-3);
					}
					g.drawArc(dropX[i]-dropState[i], dropY[i]+6-dropState[i], 10 - (3-dropState[i])*3, 6 - (3-dropState[i])*2, 0, 360);	                
				}			
				
				break;
			// Snow
			case 2:
				// Drift timer
		        if(fogTimer > 0)
		        {
		        	// While the drift timer runs, every flake shifts one pixel per frame in one
		        	// direction: 0 down, 1 up, 2 left, 3 right.
		        	fogTimer--;
		        	switch(fogDirection)
		        	{
		        		case 0:
		        			for(int i=0;i<snowY.length;i++)
		        				snowY[i]++;
		        				break;
		        		case 1:
		        			for(int i=0;i<snowY.length;i++)
		        				snowY[i]--;
		        				break;
		        		case 2:
		        			for(int i=0;i<snowX.length;i++)
		        				snowX[i]--;
		        				break;
		        		case 3:
		        			for(int i=0;i<snowX.length;i++)
		        				snowX[i]++;
		        				break;
		        	}
		        }
		        else
		        {
		        	// When the drift ends, a coin flip either starts a new 120-frame drift in a
		        	// random direction or leaves the timer at 0, so the flip repeats next frame.
		        	fogTimer = RandomUtil.nextBoolean() ? 120 : 0;
		        	if(fogTimer>0) {
		        		fogDirection = (((RandomUtil.nextInt())%4));
		        	}
		        }
		        
		        //Draw Snow
		        g.setColor(0xFFFFFF);		        
		        // A rectangle of size 0 draws as a single pixel and size 1 as a 2 by 2 square,
		        // because drawRect covers width plus one by height plus one.
		        for(int i=0;i<snowX.length;i++)
					g.drawRect(snowX[i],snowY[i],snowSize[i],snowSize[i]);

				// Adding 20 modulo 19 is the same as adding 1, so the counter cycles 0 to 18 and
				// hits 0 once every 19 frames.
				snowTick = (snowTick + 20) % 19;
				if(snowTick == 0)
				{
					// A random start and stride pick a spread subset of flakes, and only those get
					// a new direction and speed.
					int start = (RandomUtil.nextInt()) % (10);
					int incrementor = (RandomUtil.nextInt()) % (10) + 1;
					for (int j = start; j < snowX.length; j += incrementor)
					{
						snowMovingLeft[j] = (RandomUtil.nextInt()) % 2 == 0;
						snowSpeedX[j] = (RandomUtil.nextInt()) % 2 + effectParam;
						snowSpeedY[j] = (RandomUtil.nextInt()) % 2 + 1;
					}
				}
				
				for(int i = 0; i < snowX.length ; i++)
				{
					// x wraps with the remainder against designWidth. A flake that passes the
					// bottom respawns at the top with a new x, direction, speeds and size.
					snowY[i] += snowSpeedY[i];
					snowX[i] = (snowMovingLeft[i]) ? snowX[i]-(snowSpeedX[i]) : snowX[i]+(snowSpeedX[i]);
					snowX[i] = snowX[i] % GameState.designWidth;
					if(snowY[i] >= GameState.designHeight)
					{
						snowY[i] = 0;
						snowX[i] = RandomUtil.nextInt() % GameState.designWidth;			
						snowMovingLeft[i] = (RandomUtil.nextInt()) % 2 == 0;
						snowSpeedX[i] = (RandomUtil.nextInt()) % 2 + effectParam;
						snowSpeedY[i] = (RandomUtil.nextInt()) % 2 + 1;
						snowSize[i] = (RandomUtil.nextInt()) % 3 <= 0 ? 1 : 0;
					}
				}		        
				break;
			// Fog
			case 3:
				// Tiles the fog image over the whole design area. The extra row and column cover
				// the remainder: a 240 px width with 100 px tiles gives columns at 0, 100 and 200.
				// Anchor 20 is TOP | LEFT.
				for(int cols = 0; cols < GameState.designWidth / fogTile.getWidth() + 1;cols++)
					for(int rows=0;rows<GameState.designHeight/fogTile.getHeight()+1;rows++) 
						g.drawImage(fogTile,cols*fogTile.getWidth(),rows*fogTile.getHeight(),20);			

		        // Each puff moves by fogSpeed. A puff leaving the right edge re-enters just
		        // outside the left edge, and one fully past the left edge re-enters at the right.
		        // Both get a new random y.
		        for(int i=0;i<particleCount;i++)
		        {
		        	g.drawImage(fogBig[i]?fogImageDark:fogImageLight,fogX[i],fogY[i],20);
		        	fogX[i] += fogSpeed;
					if(fogX[i] > GameState.designWidth)
					{
						fogX[i] = -((fogBig[i]?fogImageDark:fogImageLight).getWidth());
						fogY[i] = RandomUtil.nextInt(GameState.designHeight); 						
					}
					else if(fogX[i] + (fogBig[i]?fogImageDark:fogImageLight).getWidth() < 0)
					{											
						fogX[i] = GameState.designWidth;
						fogY[i] = RandomUtil.nextInt(GameState.designHeight); 									
					}
		        }
				break;
			}
		}
		// Outlines every script event's trigger area in screen space by subtracting the map
		// scroll.
		if(Config.debugBounds)
		{
			for(int i =0;i < currentMap.eventList.size();i++)
			{
				ScriptEvent scriptEvent = (ScriptEvent)currentMap.eventList.elementAt(i);
				int offsetX = currentMap.scrollX;
				int offsetY =  currentMap.scrollY;
				g.setColor(0xff);
				g.drawRect(scriptEvent.area.x-offsetX, scriptEvent.area.y-offsetY, scriptEvent.area.width, scriptEvent.area.height);		 
			}
		}			
		// Restores a full-screen clip after map painting, so the overlays below are not cut off.
		g.setClip(0,0,GameState.designWidth,GameState.designHeight);	
		
		
		// GameState.bossAlive is used here as a show-message flag. selectedItem 0 and 3 pick fixed
		// texts that tick sets, and 1 or 2 show a plus amount through TextRenderer with style 3 or
		// 4. The text rises one pixel per tick as coinCount counts toward 15.
		if(GameState.bossAlive)
		{
			g.setColor(0xff0000);
			if (GameState.selectedItem == 0)
			{
				g.drawString("体力不足", GameState.hero.x-currentMap.scrollX,
						GameState.hero.y-currentMap.scrollY-GameState.hero.height-20-GameState.coinCount, 20);
			}
			else if (GameState.selectedItem == 1)
			{
		 
				TextRenderer.drawText(g,"+"+ItemTable.getAmount(game.gameMenuState.lastItemType),GameState.hero.x-currentMap.scrollX,
						GameState.hero.y-currentMap.scrollY-GameState.hero.height-20-GameState.coinCount,7,8,13,3,0);
			}
			else if (GameState.selectedItem == 2)
			{
			 
				TextRenderer.drawText(g,"+"+ItemTable.getAmount(game.gameMenuState.lastItemType),GameState.hero.x-currentMap.scrollX,
						GameState.hero.y-currentMap.scrollY-GameState.hero.height-20-GameState.coinCount,7,8,13,4,0);
			}
			else{
			g.drawString("冷却中", GameState.hero.x-currentMap.scrollX,
					GameState.hero.y-currentMap.scrollY-GameState.hero.height-20-GameState.coinCount, 20);
			}
		}

		// Combo escape meter above the hero: a 20 by 10 frame filled 6 px per comboCount. Three
		// presses fill 18 of the 18 inner pixels, and the fourth press resets the count in tick.
		if(GameState.hero.blinking)
		{	
			currentMap.hudIcons.play(5,-1);
			currentMap.hudIcons.draw(g,GameState.hero.x-currentMap.scrollX,GameState.hero.y-currentMap.scrollY-GameState.hero.height+43);
			
			g.setColor(0xFFFFFF);
			g.drawRect(GameState.hero.x-currentMap.scrollX-10, GameState.hero.y-currentMap.scrollY-GameState.hero.height-20,20,10);
			g.setColor(0xff0000);
			g.fillRect(GameState.hero.x-currentMap.scrollX-10+1,GameState.hero.y-currentMap.scrollY-GameState.hero.height-20+1,comboCount*6,9);	 
		}
		// Plays both crit sprites once. When the first one finishes, both are released and ducking
		// is cleared, so the effect needs a new assignment to show again.
		if(GameState.hero.ducking && currentMap.critSprite != null)
		{
			currentMap.critSprite.play(1,1);
			currentMap.critSprite.draw(g, GameState.designWidth / 2,120);
			currentMap.critSpriteAlt.play(2,1);
			currentMap.critSpriteAlt.draw(g, GameState.designWidth / 2,120);
			if(currentMap.critSprite.isFinished())
			{
				GameState.hero.ducking = false;
				currentMap.critSprite.release();
				currentMap.critSpriteAlt.release();
				currentMap.critSprite = currentMap.critSpriteAlt = null;
			}
		}
				
		
		// Overlay icons are hidden during vibrate, an attack sequence or state 30. Each icon
		// position is an objectsA rectangle offset from the screen centre.
		if(!GameState.vibrate && !Hero.attacking && GameState.hero.state != 30)
		{
			if(!GameState.sfxEnabled)
			{
			currentMap.coinIcon.play(0,-1);
			currentMap.coinIcon.draw(g,GameState.screenWidth/2+currentMap.objectsA[5].x,GameState.screenHeight/2+currentMap.objectsA[5].y+10);
			g.drawString(""+GameState.hero.getScore(),GameState.screenWidth/2+currentMap.objectsA[6].x,GameState.screenHeight/2+currentMap.objectsA[6].y,0);
			currentMap.uiIcons.getPart(30).draw(g,GameState.screenWidth/2,GameState.screenHeight/2);			
			currentMap.uiIcons.getPart(31).draw(g,GameState.screenWidth/2,GameState.screenHeight/2);
			}
			// Each action icon appears only when its actionStates entry is 2 and its sprite is
			// loaded. The skill icon part is 15 plus twice the weapon index.
			if(GameMain.actionStates[7]== 2 && currentMap.itemSpriteA != null)
			{
				int idx1 = 15 + Hero.weaponIndex * 2;
				currentMap.itemSpriteA.getPart(idx1).draw(g,GameState.screenWidth/2,GameState.screenHeight/2);						
			}
			if(GameMain.actionStates[9]== 2 && currentMap.itemSpriteB != null)
			{
				currentMap.itemSpriteB.getPart(13).draw(g,GameState.screenWidth/2,GameState.screenHeight/2);			
			}			
			if(GameMain.actionStates[8]== 2 && currentMap.itemSpriteC != null)
			{
				currentMap.itemSpriteC.getPart(28).draw(g,GameState.screenWidth/2,GameState.screenHeight/2);
				TextRenderer.drawText(g,""+GameMain.instance.gameMenuState.itemCounts[6],GameState.screenWidth/2+currentMap.objectsA[15].x,GameState.screenHeight/2+currentMap.objectsA[15].y,6,7,11,2,0);
								
			}
						if(GameMain.actionStates[3]== 2)
						{
							currentMap.weaponIcons.getPart(21+Hero.weaponIndex).draw(g,GameState.screenWidth/2,GameState.screenHeight/2);
							currentMap.stateIcon.play(0,-1);
							currentMap.stateIcon.draw(g,GameState.screenWidth/2,GameState.screenHeight/2);		
						}
		}	
		
		
		
		
	
		g.translate(0, 0);
		int mapId = GameState.sceneId;
		// While paused, the sceneId counter is drawn at the top right. A set muted flag switches
		// it to another style for exactly one frame, because it is cleared here.
		if (GameState.paused)
		{
	
			if(GameState.muted)
			{
				TextRenderer.drawText(g,""+GameState.sceneId,GameState.screenWidth-20,70,23,25,11,1,1);
				GameState.muted = false;
			}
			else
			{
				TextRenderer.drawText(g,""+GameState.sceneId,GameState.screenWidth-20,70,18,19,11,0,1);
			}
			Hero.flashEffect.play(3, -1);
			Hero.flashEffect.draw(g, GameState.screenWidth-30, 110);
			// Shows the skill effect for 20 frames after blinking is set, then resets both
			// blinking and the counter.
			if(blinking)
			{
				blinkCounter++;
				Hero.skillEffect.play(0,1);
				Hero.skillEffect.draw(g,GameState.screenWidth-30,150);
				if(blinkCounter >= 20)
				{
					blinkCounter = 0;
					blinking = false;			
				}	
			}	
		}
	}
	
	/**
	 * Reloads map resources when the scene becomes active.
	 */
	@Override
	public final void enter() 
	{
		this.currentMap.reload();
	}
	
	/**
	 * Stops the music before clearing the map, so no track keeps playing over the next scene.
	 */
	@Override
	public final void leave() {	
		this.game.stopMusic();
		this.currentMap.clear();
	}
	
	/**
	 * States 0, 2 and 3 test every button rectangle in turn, not else-if, so a point inside
	 * several rectangles sends several key codes, and only the last one stays highlighted. Each
	 * hit forwards the code, stores it in the current pointer's keyNum slot for tick to read, and
	 * marks the button. Codes 48 to 57 and 42 are the standard MIDP codes for keys '0' to '9' and
	 * '*'.
	 */
	@Override
	public final void onPress(int x, int y) 
	{
		switch(uiState)
		{
		case 0:// game running	
		case 2:
		case 3:			
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[7]))
			{
				game.onKeyPressed(-1);
		        AndroidSystem.keyNum[AndroidSystem.curPointIndex] = -1;
		        markPendingButton(0);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[11]))
			{
				game.onKeyPressed(-2);
		        AndroidSystem.keyNum[AndroidSystem.curPointIndex] = -2;
		        markPendingButton(1);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[9]))
			{
		        game.onKeyPressed(-3);
		        AndroidSystem.keyNum[AndroidSystem.curPointIndex] = -3;	
		        markPendingButton(2);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[10]))
			{
			    game.onKeyPressed(-4);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex]=-4;
				markPendingButton(3);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[4]))
			{
		        game.onKeyPressed(49);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex]=0x31;
				markPendingButton(4);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[8]))
			{
			    game.onKeyPressed(51);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex]=0x33;
				markPendingButton(5);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[2]))
			{
			    game.onKeyPressed(55);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex]=0x37;
				markPendingButton(6);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[12]))
			{
				game.onKeyPressed(48);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex]=0x30;
				markPendingButton(7);
		        
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[13]))
			{			    
			    game.onKeyPressed(57);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex]=0x39;
				markPendingButton(8);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[14]))
			{
		        game.onKeyPressed(42);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex]=0x2a;
				markPendingButton(9);
			}				
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[3]))
			{				
		        game.onKeyPressed(53);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex]=0x35;
				markPendingButton(10);
			}
			// These two corner buttons forward soft-key codes only, without storing them in keyNum
			// or highlighting a button.
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[0]))
			{		
		        this.game.onKeyPressed(-6);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[1]))
			{				
		        this.game.onKeyPressed(-7);
			}
				
			break;
		// The full-screen prompt has no map buttons, so it uses the fixed 70 px corner squares
		// built from the screen size when this object was made.
		case 1:
			if(RandomUtil.contains(new Point(x, y),this.hitAreas[0]))
			{					
		        this.game.onKeyPressed(-6);
			}
			if(RandomUtil.contains(new Point(x, y),this.hitAreas[1]))
			{				
		        this.game.onKeyPressed(-7);
			}
			break;
		}	
	}
	
	/**
	 * Only the six movement and jump buttons react to a drag, and only in state 0. The held check
	 * stops a drag inside an already held button from resending it. Otherwise the display gets a
	 * release first, and the new code goes into the second pointer slot.
	 */
	@Override
	public final void onDrag(int x, int y) 
	{
		
		switch(uiState)
		{
		case 0:// game running
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[7]) && !GameState.isDownCurrent())
			{
				Display.getCurrentDisplayAccess().pointerReleased(0,0);
				this.game.onKeyPressed(-1);
		        AndroidSystem.keyNum[AndroidSystem.curPointIndex1] = -1;
		        markPendingButton(0);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[11])&& !GameState.isRightSoftHeld())
			{
				Display.getCurrentDisplayAccess().pointerReleased(0,0);
				this.game.onKeyPressed(-2);
		        AndroidSystem.keyNum[AndroidSystem.curPointIndex1] = -2;
		        markPendingButton(1);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[9])&& !GameState.isLeftHeld())
			{
				Display.getCurrentDisplayAccess().pointerReleased(0,0);
				this.game.onKeyPressed(-3);
		        AndroidSystem.keyNum[AndroidSystem.curPointIndex1] = -3;	
		        markPendingButton(2);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[10])&& !GameState.isRightHeld())
			{
				Display.getCurrentDisplayAccess().pointerReleased(0,0);
				this.game.onKeyPressed(-4);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex1]=-4;
				markPendingButton(3);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[4])&& !GameState.isKey1Held())
			{
				Display.getCurrentDisplayAccess().pointerReleased(0,0);
				this.game.onKeyPressed(49);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex1]=0x31;	
				markPendingButton(4);
			}
			if(RandomUtil.contains(new Point(x, y),this.currentMap.objectsA[8])&& !GameState.isKey3Held())
			{				
				Display.getCurrentDisplayAccess().pointerReleased(0,0);
				this.game.onKeyPressed(51);
				AndroidSystem.keyNum[AndroidSystem.curPointIndex1]=0x33;
				markPendingButton(5);
			}
			break;
		}	
	}

	
	@Override
	public final void tick() 
	{
		switch(uiState)
		{
		case 0:
		{
			// The map advances only while no popup and no transition are running. Everything else
			// in this tick still runs.
			if(GameState.popupState == 0 && GameState.transitionState == 0)
			{
				this.currentMap.tick();
			}
			// A shown message stays up for 51 ticks, then it is hidden and the counter resets.
			if(Config.messageVisible)
			{
				messageTick++;
				if(messageTick > 50)
				{
					messageTick = 0;
					Config.messageVisible = false;
				}
			}
			// Move each elevator back and forth between the ends of its current path
			if(this.currentMap.elevators != null)
			{
				for(int i = 0; i < this.currentMap.elevators.length; i++)
				{
					ElevatorSprite elevator = this.currentMap.elevators[i];
					int left = elevator.paths[elevator.pathIndex][0];
					int top = elevator.paths[elevator.pathIndex][1];
					int right = elevator.paths[elevator.pathIndex][2];
					int bottom = elevator.paths[elevator.pathIndex][3];
					// The two axes are handled on their own. Equal ends on an axis mean no motion
					// on it, so a path can be vertical, horizontal or diagonal.
					if(top != bottom)
					{
						if(elevator.movingDown)
						{
							elevator.y += elevator.speedY;
							// The direction flips once the next step would pass the end. With top
							// 0, bottom 100 and speed 4, the elevator goes down to 100, turns, and
							// comes back up to 0.
							if(elevator.y > bottom - elevator.speedY)
							{
								elevator.movingDown = false;
							}
						}
						else
						{
							elevator.y -= elevator.speedY;
							if(elevator.y < top + elevator.speedY)
							{
								elevator.movingDown = true;
							}
						}
					}
					if(left != right)
					{
						if(elevator.movingRight)
						{
							elevator.x += elevator.speedX;
							if(elevator.x > right - elevator.speedX)
							{
								elevator.movingRight = false;
							}
						}
						else
						{
							elevator.x -= elevator.speedX;
							if(elevator.x < left + elevator.speedX)
							{
								elevator.movingRight = true;
							}
						}
					}
				}
			}
			// Check the hero's boxes against the active trap's boxes
			if(this.currentMap.spawnPoint != null)
			{
				// Box positions are made world-relative by adding each owner's position. Only hero
				// boxes of type 0 count. With Up held and the hero not in state 41, handleKey(6)
				// is called once for each overlapping box pair.
				SpawnPoint trap = this.currentMap.spawnPoint;
				if(trap.visible)
				{
					AnchorPoint[] trapBoxes = trap.sprite.getCurrentFrame().getAnchors();
					AnchorPoint[] heroBoxes = GameState.hero.sprite.getCurrentFrame().getAnchors();
					for(int i = 0; i < trapBoxes.length; i++)
					{
						for(int j = 0; j < heroBoxes.length; j++)
						{
							if(heroBoxes[j].type == 0 && RandomUtil.intersects(GameState.hero.x + heroBoxes[j].x, GameState.hero.y + heroBoxes[j].y, heroBoxes[j].width,
									heroBoxes[j].height, trap.posX + trapBoxes[i].x, trap.posY + trapBoxes[i].y, trapBoxes[i].width, trapBoxes[i].height) && GameState.isUpHeld()
									&& GameState.hero.state != 41)
							{
								GameMain.instance.handleKey(6);
							}
						}
					}
				}
			}
			if(scriptEnabled && projectile != null)
			{
				projectile.update();
			}
			// With mapReady set, only the leader is updated and the other actors hold still.
			if(this.currentMap.mapReady)
			{
				getMainHero().update(this.currentMap);
			}
			else
			{
				for(Actor actor = this.currentMap.actorList.head; actor != null; actor = actor.next)
				{
					actor.update(this.currentMap);
				}
			}
			// A pending action 2 resets the camera once, as soon as actionReady is set, and is
			// then cleared.
			if(GameState.pendingAction == 2 && GameState.actionReady)
			{
				game.resetCamera();
				GameState.pendingAction = 0;
			}
			if(GameState.playerControl || GameState.autoControl)
			{
				// Events are checked in list order while the leader can act. The first one that
				// triggers ends the scan, so at most one event fires per tick.
				for(int i = 0; i < this.currentMap.eventList.size(); i++)
				{
					ScriptEvent scriptEvent = (ScriptEvent)this.currentMap.eventList.elementAt(i);
					if(getMainHero().canAct() && scriptEvent.checkTrigger(this))
					{
						break;
					}
				}
			}
			// The camera follows the leader only while left or right is held and the hero is
			// moving.
			if((GameState.isRightHeld() || GameState.isLeftHeld()) && (GameState.hero.moveState == 1 || GameState.hero.moveState == 2))
			{
				this.currentMap.scrollTo(this.heroes[this.mainHeroIndex].x, this.heroes[this.mainHeroIndex].y);
			}
			if(GameState.paused)
			{
				System.out.println("Global.lianjishuNum === " + GameState.comboFrames);
				// The paused display counts comboFrames down once per tick. At zero, paused and
				// the displayed sceneId are cleared.
				if(--GameState.comboFrames <= 0)
				{
					GameState.comboFrames = 0;
					GameState.paused = false;
					GameState.sceneId = 0;
				}
			}
			if(GameState.hero.blinking)
			{
				comboTimer--;
				if(comboTimer < 0)
				{
					comboCount--;
					if(comboCount < 0)
					{
						comboCount = 0;
					}
				}
			}
			if(specialActive)
			{
				specialTimer--;
				if(specialTimer <= 0)
				{
					specialActive = false;
					specialTimer = 400;
				}
			}
			if(cooldown1Active)
			{
				cooldown1--;
				if(cooldown1 <= 0)
				{
					cooldown1 = 105;
					cooldown1Active = false;
				}
			}
			if(cooldown2Active)
			{
				cooldown2--;
				if(cooldown2 <= 0)
				{
					cooldown2 = 105;
					cooldown2Active = false;
				}
			}
			if(GameState.buffActive)
			{
				buffTimer--;
				if(buffTimer <= 0)
				{
					buffTimer = 20;
					GameState.buffActive = false;
				}
			}
			if(GameState.hero.wasHit)
			{
				GameState.hero.hitStunTimer++;
				if(GameState.hero.hitStunTimer >= 10)
				{
					GameState.hero.hitStunTimer = 0;
					GameState.hero.wasHit = false;
				}
			}
			// Mutation drains energy every 10 ticks
			if(!ShopPage.purchased[2] && GameState.hero.inBossForm && ++GameState.mutationTick % 10 == 0)
			{
				GameState.hero.recoverMp(-30);
				if(GameState.hero.getMp() <= 0)
				{
					GameState.mutationTick = 0;
					GameState.hero.updateMode(this.currentMap);
				}
			}
			// The message above the hero lasts 15 ticks. Then messageCooldown blocks new messages
			// until messageCooldownTimer runs out, and the timer is reset to 100 for the next
			// cooldown.
			if(GameState.bossAlive && ++GameState.coinCount >= 15)
			{
				GameState.coinCount = 0;
				GameState.bossAlive = false;
				GameState.messageCooldown = true;
			}
			if(GameState.messageCooldown && --GameState.messageCooldownTimer <= 0)
			{
				GameState.messageCooldownTimer = 100;
				GameState.messageCooldown = false;
			}
			if(flashActive)
			{
				flashTimer++;
				if(flashTimer >= 10)
				{
					flashTimer = 0;
					flashActive = false;
				}
			}
			if(game.effectsActive)
			{
				game.handleInput();
			}
			// && binds tighter than ||, so autoControl alone enables this block. Under player
			// control, the leader also needs no pending move, no path and a loaded sprite.
			if(GameState.playerControl && this.heroes[this.mainHeroIndex].pendingDx == 0 && this.heroes[this.mainHeroIndex].pendingDy == 0
					&& !this.heroes[this.mainHeroIndex].hasPath() && this.heroes[this.mainHeroIndex].sprite != null || GameState.autoControl)
			{
				// With sfxEnabled clear, low HP and MP are topped up by using inventory items.
				// With it set, the else branch below refills them directly.
				if(!GameState.sfxEnabled)
				{
					if(GameState.hero.state != 41)
					{
						// Use a healing item automatically at half health
						if(GameState.hero.getHp() <= GameState.hero.getMaxHp() / 2)
						{
							// Runs once for each slot with a non-negative entry, and each pass
							// applies the same preference: item 2, then item 1, then item 0 if any
							// are in stock. Several passes can each call useItem in the same tick.
							for(int i = 0; i < game.gameMenuState.healSlots.length; i++)
							{
								if(game.gameMenuState.healSlots[i] >= 0)
								{
									if(game.gameMenuState.healSlots[2] == 2)
									{
										game.gameMenuState.useItem(2, 1, false, true);
									}
									else if(game.gameMenuState.healSlots[1] == 1)
									{
										game.gameMenuState.useItem(1, 1, false, true);
									}
									else if(game.gameMenuState.itemCounts[0] > 0 && game.gameMenuState.healSlots[0] == 0)
									{
										game.gameMenuState.useItem(0, 1, false, true);
									}
								}
							}
						}
						// Use an energy item automatically at half energy
						if(GameState.hero.getMp() <= GameState.hero.getMaxMp() / 2)
						{
							// Energy uses the same pattern: slots above 0 qualify, and the
							// preference is item 5, then 4, then 3.
							for(int i = 0; i < game.gameMenuState.energySlots.length; i++)
							{
								if(game.gameMenuState.energySlots[i] > 0)
								{
									if(game.gameMenuState.energySlots[2] == 5)
									{
										game.gameMenuState.useItem(5, 1, false, true);
									}
									else if(game.gameMenuState.energySlots[1] == 4)
									{
										game.gameMenuState.useItem(4, 1, false, true);
									}
									else if(game.gameMenuState.energySlots[0] == 3)
									{
										game.gameMenuState.useItem(3, 1, false, true);
									}
								}
							}
						}
					}
				}
				else
				{
					// HP is refilled fully once it drops to half. MP is refilled once it is 100 or
					// more below the maximum.
					if(GameState.hero.getHp() <= GameState.hero.getMaxHp() / 2)
					{
						GameState.hero.recoverHp(GameState.hero.getMaxHp());
					}
					if(GameState.hero.getMp() <= GameState.hero.getMaxMp() - 100)
					{
						GameState.hero.recoverMp(GameState.hero.getMaxMp());
					}
				}
				// The right soft key opens the item menu and the left soft key opens the shop,
				// both blocked in state 41 and while sfxEnabled is set.
				if(GameState.isRightSoftHeld())
				{
					if(!GameState.sfxEnabled && GameState.hero.state != 41)
					{
						game.setGameState(game.gameMenuState, -1, false, true, false);
					}
				}
				else if(GameState.isLeftSoftHeld() && !GameState.sfxEnabled && GameState.hero.state != 41)
				{
					game.setGameState(game.shopState, -1, false, true, false);
				}
				// Key 53 ('5') is attack, read from either pointer slot. While blinking it counts
				// escape presses. With a QTE ready it enters state 30, starts the weapon's combo
				// and loads the QTE sprite once. Otherwise it attacks unless the hero is in state
				// 54. In boss form it uses quickAttack instead.
				if(AndroidSystem.keyNum[0] == 53 || AndroidSystem.keyNum[1] == 53)
				{
					if(!GameState.hero.inBossForm)
					{
						if(GameState.hero.blinking)
						{
							comboTimer = 3;
							comboCount++;
							if(comboCount >= 4)
							{
								comboCount = 0;
								GameState.hero.frozen = false;
								GameState.hero.blinking = false;
								GameState.hero.setState(0);
							}
							GameState.resetKeys();
						}
						else if(GameState.hero.qteReady)
						{
							if(GameState.hero.state != 30)
							{
								this.heroes[this.mainHeroIndex].setState(30);
								this.heroes[this.mainHeroIndex].startCombo(GameState.hero.qteCombos[Hero.weaponIndex]);
								GameState.hero.frozen = true;
								Hero.qteActive = true;
								if(this.currentMap.qteSprite == null)
								{
									this.currentMap.qteSprite = new Sprite("/n97/rpg/sprite/QTE");
								}
							}
						}
						else if(GameState.hero.state != 54)
						{
							this.heroes[this.mainHeroIndex].attack();
						}
					}
					else
					{
						this.heroes[this.mainHeroIndex].quickAttack();
					}
				}
				// This is one else-if chain, so only the first matching action runs per tick, in
				// this order: weapon switch, skill, grenade, mode, jump, jump left, jump right,
				// left, right, drop.
				if((AndroidSystem.keyNum[0] == 57 || AndroidSystem.keyNum[1] == 57) && GameMain.actionStates[3] == 2)
				{
					if(!GameState.hero.inBossForm)
					{
						this.heroes[this.mainHeroIndex].switchWeapon();
					}
					else
					{
						GameActions.addMessage("变异状态下不能使用武器!", false);
					}
				}
				else if((AndroidSystem.keyNum[0] == 55 || AndroidSystem.keyNum[1] == 55) && GameMain.actionStates[7] == 2)
				{
					// The skill needs cooldown2 to be idle and MP at least the weapon's cost. A
					// failure sets the above-hero message instead, selectedItem 0 for low MP and 3
					// for cooldown, unless the message cooldown is running.
					if(!GameState.hero.inBossForm && !GameState.hero.blinking)
					{
						if(!cooldown2Active)
						{
							if(GameState.hero.getMp() >= GameState.hero.skillCosts[Hero.weaponIndex])
							{
								this.heroes[this.mainHeroIndex].castSkill(this.currentMap);
							}
							else if(!GameState.messageCooldown)
							{
								GameState.bossAlive = true;
								GameState.selectedItem = 0;
							}
						}
						else if(!GameState.messageCooldown)
						{
							GameState.bossAlive = true;
							GameState.selectedItem = 3;
						}
					}
				}
				else if((AndroidSystem.keyNum[0] == 42 || AndroidSystem.keyNum[1] == 42) && GameMain.actionStates[8] == 2)
				{
					this.heroes[this.mainHeroIndex].throwGrenade();
				}
				else if((AndroidSystem.keyNum[0] == 48 || AndroidSystem.keyNum[1] == 48) && GameMain.actionStates[9] == 2)
				{
					// The mode change happens only in state 0, but keys are reset whenever
					// cooldown1 is idle, so a press outside state 0 is dropped.
					if(!cooldown1Active)
					{
						if(GameState.hero.state == 0)
						{
							this.heroes[this.mainHeroIndex].updateMode(this.currentMap);
						}
						GameState.resetKeys();
					}
					else if(!GameState.messageCooldown)
					{
						GameState.bossAlive = true;
						GameState.selectedItem = 3;
					}
				}
				else if(AndroidSystem.keyNum[0] == -1 || AndroidSystem.keyNum[1] == -1)
				{
					if(!GameState.hero.inBossForm)
					{
						this.heroes[this.mainHeroIndex].jump();
					}
					else
					{
						GameActions.addMessage("变异状态下无法跳跃!", false);
					}
				}
				else if(AndroidSystem.keyNum[0] == 49 || AndroidSystem.keyNum[1] == 49)
				{
					if(!GameState.hero.inBossForm)
					{
						// Facing 3 in state 2 blocks jumpLeft. Any other facing jumps regardless
						// of state. jumpRight below mirrors this with facing 2.
						if(this.heroes[this.mainHeroIndex].facing == 3)
						{
							if(this.heroes[this.mainHeroIndex].state != 2)
							{
								this.heroes[this.mainHeroIndex].jumpLeft();
							}
						}
						else
						{
							this.heroes[this.mainHeroIndex].jumpLeft();
						}
					}
					else
					{
						GameActions.addMessage("变异状态下无法跳跃!", false);
					}
				}
				else if(AndroidSystem.keyNum[0] == 51 || AndroidSystem.keyNum[1] == 51)
				{
					if(!GameState.hero.inBossForm)
					{
						if(this.heroes[this.mainHeroIndex].facing == 2)
						{
							if(this.heroes[this.mainHeroIndex].state != 2)
							{
								this.heroes[this.mainHeroIndex].jumpRight();
							}
						}
						else
						{
							this.heroes[this.mainHeroIndex].jumpRight();
						}
					}
					else
					{
						GameActions.addMessage("变异状态下无法跳跃!", false);
					}
				}
				else if(AndroidSystem.keyNum[0] == -3 || AndroidSystem.keyNum[1] == -3)
				{
					if(!GameState.hero.inBossForm)
					{
						this.heroes[this.mainHeroIndex].onLeftHeld(this.currentMap);
					}
					else
					{
						this.heroes[this.mainHeroIndex].walkLeft(this.currentMap);
					}
				}
				else if(AndroidSystem.keyNum[0] == -4 || AndroidSystem.keyNum[1] == -4)
				{
					if(!GameState.hero.inBossForm)
					{
						this.heroes[this.mainHeroIndex].onRightHeld(this.currentMap);
					}
					else
					{
						this.heroes[this.mainHeroIndex].walkRight(this.currentMap);
					}
				}
				else if((AndroidSystem.keyNum[0] == -2 || AndroidSystem.keyNum[1] == -2) && !GameState.hero.inBossForm)
				{
					this.heroes[this.mainHeroIndex].dropDown();
				}
				if(this.heroes[this.mainHeroIndex].climbing)
				{
					// Leaving the ladder at the top lifts the hero 24 px and enters state 56.
					if(Hero.canLeaveLadderTop(this.currentMap))
					{
						this.heroes[this.mainHeroIndex].climbing = false;
						GameState.hero.climbUp = false;
						GameState.hero.climbDown = false;
						this.heroes[this.mainHeroIndex].y = this.heroes[this.mainHeroIndex].y - 24;
						this.heroes[this.mainHeroIndex].setState(56);
					}
					else if(Hero.canLeaveLadderBottom(this.currentMap))
					{
						this.heroes[this.mainHeroIndex].climbing = false;
						GameState.hero.climbUp = false;
						GameState.hero.climbDown = false;
						// Leaving at the bottom snaps the hero onto a type 1 tile below, with
						// tiles 16 px tall: tileY 5 gives y 96. Otherwise the hero enters state
						// 15.
						if(this.currentMap.tileTypes[GameState.hero.tileY + 1][GameState.hero.tileX] == 1)
						{
							GameState.hero.y = (GameState.hero.tileY + 1) * 16;
							this.heroes[this.mainHeroIndex].setState(0);
						}
						else
						{
							this.heroes[this.mainHeroIndex].setState(15);
						}
					}
				}
				if(this.heroes[this.mainHeroIndex].onLadder && GameState.hero.state != 4)
				{
					// A hero on a ladder over an open tile, and not in state 4, drops off into
					// state 15.
					if(Hero.isOpenTile(this.currentMap))
					{
						this.heroes[this.mainHeroIndex].onLadder = false;
						this.heroes[this.mainHeroIndex].setState(15);
					}
				}
				// Keep the hero riding on its elevator
				if(this.currentMap.elevators != null && this.heroes[this.mainHeroIndex].onPlatform)
				{
					// The hero is pinned at the elevator's y plus half its height. When standsOn
					// fails against the elevator's box, the hero leaves the platform and enters
					// state 15.
					this.heroes[this.mainHeroIndex].y = this.currentMap.elevators[this.heroes[this.mainHeroIndex].platformIndex].y
							+ this.currentMap.elevators[this.heroes[this.mainHeroIndex].platformIndex].height / 2;
					if(!this.heroes[this.mainHeroIndex].standsOn(this.currentMap.elevators[this.heroes[this.mainHeroIndex].platformIndex].x,
							this.currentMap.elevators[this.heroes[this.mainHeroIndex].platformIndex].y,
							this.currentMap.elevators[this.heroes[this.mainHeroIndex].platformIndex].width,
							this.currentMap.elevators[this.heroes[this.mainHeroIndex].platformIndex].height))
					{
						this.heroes[this.mainHeroIndex].onPlatform = false;
						this.heroes[this.mainHeroIndex].setState(15);
					}
				}
			}
			break;
		}
		case 1:
			if(GameState.popupState == 0 && GameState.transitionState == 0)
			{
				this.currentMap.tick();
			}
			// While the full-screen prompt shows, each tick forces the leader to state 0, ends
			// boss form and reloads its weapon, and clears the paused counter.
			this.heroes[this.mainHeroIndex].state = 0;
			if(GameState.hero.inBossForm)
			{
				GameState.hero.reloadWeapon();
			}
			GameState.hero.inBossForm = false;
			GameState.comboFrames = 0;
			GameState.paused = false;
			GameState.sceneId = 0;
			if(GameState.isLeftSoftHeld())
			{
				game.handleKey(5);
			}
			else if(GameState.isRightSoftHeld())
			{
				// Returning to the main menu also resets the weapon index and blinking, and opens
				// the menu at state 2 with position 0.
				uiState = 0;
				Hero.weaponIndex = 0;
				GameState.hero.blinking = false;
				game.setGameState(game.mainMenuState, -1, true, true, true);
				game.mainMenuState.state = 2;
				game.mainMenuState.menuPosition = 0;
			}
			// Keys are reset every prompt tick, so one press causes one action and is not repeated
			// next tick.
			GameState.resetKeys();
			break;
		case 2:
			if(!GameState.isRightSoftHeld())
			{
				if(GameState.isRightHeld())
				{
					menuCursor++;
					if(menuCursor > 1)
					{
						menuCursor = 0;
					}
				}
				else if(GameState.isLeftHeld())
				{
					menuCursor--;
					if(menuCursor < 0)
					{
						menuCursor = 1;
					}
				}
				else if(GameState.isFireOrLeftSoftHeld())
				{
					switch(menuCursor)
					{
					// Choice 0 buys only when Hero.isFullPower is false, otherwise it shows a
					// message. The prompt stays open after choice 0 and closes on choice 1.
					case 0:
						if(Hero.isFullPower())
						{
							GameActions.addMessage("该物品数量已达最大值，无法再购买！", true);
						}
						else
						{
							game.handleKey(3);
						}
						menuCursor = 0;
						break;
					case 1:
						uiState = 0;
						menuCursor = 0;
						break;
					}
				}
			}
			else
			{
				uiState = 0;
				menuCursor = 0;
			}
			GameState.resetKeys();
			break;
		case 3:
			if(!GameState.isRightSoftHeld())
			{
				if(GameState.isRightHeld())
				{
					menuCursor++;
					if(menuCursor > 1)
					{
						menuCursor = 0;
					}
				}
				else if(GameState.isLeftHeld())
				{
					menuCursor--;
					if(menuCursor < 0)
					{
						menuCursor = 1;
					}
				}
				else if(GameState.isFireOrLeftSoftHeld())
				{
					switch(menuCursor)
					{
					case 0:
						// Choice 0 saves to slot 0. Either confirmed choice then closes the
						// prompt.
						GameMain.saveManager.save(0);
						break;
					}
					uiState = 0;
					menuCursor = 0;
				}
			}
			else
			{
				uiState = 0;
				menuCursor = 0;
			}
			GameState.resetKeys();
			break;
		}
	}
	
	/**
	 * Moves every hero to the same point, so followers start on top of the leader.
	 */
	public final void offsetHeroes(int x, int y)
	{
		if (this.heroes != null)
		{
			for (int i = 0; i < this.heroes.length; i++)
			{
				this.heroes[i].setPosition(x, y);
			}
		}
	}
	
	/**
	 * Clears to black and plays the QTE sprite once. When it finishes, the sprite is released, so
	 * a later QTE must load it again.
	 */
	public final void drawQte(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, GameState.designWidth, GameState.designHeight);
		if(currentMap.qteSprite != null)
		{
			currentMap.qteSprite.play(0, 1);
			currentMap.qteSprite.draw(g, GameState.designWidth/2, GameState.designHeight/2);
			if(currentMap.qteSprite.isFinished())
			{
				currentMap.qteSprite.release();
				currentMap.qteSprite = null;
			}
		}
	}
	
	/**
	 * Draws the HUD frame and action icons from the screen centre, then pressed-button highlights,
	 * item counts, HP and MP bars, and cooldown numbers.
	 */
	public final void drawHud(Graphics g)
	{
		currentMap.uiIcons.getPart(0).draw(g, GameState.designWidth/2, GameState.designHeight/2);
		if(GameMain.actionStates[7] == 2 && currentMap.itemSpriteA != null)
		{
			currentMap.itemSpriteA.getPart(Hero.weaponIndex * 2 + 15).draw(g, GameState.screenWidth/2, GameState.screenHeight/2);
		}
		if(GameMain.actionStates[9] == 2 && currentMap.itemSpriteB != null)
		{
			currentMap.itemSpriteB.getPart(13).draw(g, GameState.screenWidth/2, GameState.screenHeight/2);
		}
		if(GameMain.actionStates[8] == 2 && currentMap.itemSpriteC != null)
		{
			currentMap.itemSpriteC.getPart(28).draw(g, GameState.screenWidth/2, GameState.screenHeight/2);
			TextRenderer.drawText(g, ""+GameState.gold, GameState.screenWidth/2+currentMap.objectsA[15].x, GameState.screenHeight/2+currentMap.objectsA[15].y, 6, 7, 11, 2, 0);
		}
		if(GameMain.actionStates[3] == 2)
		{
			currentMap.weaponIcons.getPart(Hero.weaponIndex + 21).draw(g, GameState.screenWidth/2, GameState.screenHeight/2);
			currentMap.stateIcon.play(0, -1);
			currentMap.stateIcon.draw(g, GameState.screenWidth/2, GameState.screenHeight/2);
		}
		// Highlight the pressed buttons
		for(int i = 0; i < pendingButtons.length; i++)
		{
			if(pendingButtons[i])
			{
				// Highlights for buttons 6 to 9 appear only when their action is available. Button
				// 8 adds the weapon index to its frame and button 6 adds twice the weapon index.
				if(i == 8)
				{
					if(GameMain.actionStates[3] == 2)
					{
						currentMap.uiIcons.getPart(buttonFrames[8] + Hero.weaponIndex).draw(g, GameState.designWidth/2, GameState.designHeight/2);
					}
				}
				else if(i == 6)
				{
					if(GameMain.actionStates[7] == 2 && currentMap.itemSpriteA != null)
					{
						currentMap.uiIcons.getPart(buttonFrames[6] + Hero.weaponIndex * 2).draw(g, GameState.designWidth/2, GameState.designHeight/2);
					}
				}
				else if(i == 7)
				{
					if(GameMain.actionStates[9] == 2 && currentMap.itemSpriteB != null)
					{
						currentMap.uiIcons.getPart(buttonFrames[7]).draw(g, GameState.designWidth/2, GameState.designHeight/2);
					}
				}
				else if(i == 9)
				{
					if(GameMain.actionStates[8] == 2 && currentMap.itemSpriteC != null)
					{
						currentMap.uiIcons.getPart(buttonFrames[9]).draw(g, GameState.designWidth/2, GameState.designHeight/2);
					}
				}
				else
				{
					currentMap.uiIcons.getPart(buttonFrames[i]).draw(g, GameState.designWidth/2, GameState.designHeight/2);
				}
			}
		}
		// Shows the count of the heal item that tick would use first, redrawn once for each
		// qualifying slot.
		for(int i = 0; i < GameMain.instance.gameMenuState.healSlots.length; i++)
		{
			if(GameMain.instance.gameMenuState.healSlots[i] >= 0)
			{
				if(GameMain.instance.gameMenuState.healSlots[2] == 2)
				{
					currentMap.uiIcons.getPart(74).draw(g, GameState.screenWidth/2+currentMap.objectsA[18].x+5, GameState.screenHeight/2+currentMap.objectsA[18].y+7);
					g.drawString(""+GameMain.instance.gameMenuState.itemCounts[2], GameState.screenWidth/2+currentMap.objectsA[18].x+currentMap.objectsA[18].width-20,
							GameState.screenHeight/2+currentMap.objectsA[18].y+currentMap.objectsA[18].height-19, 0);
				}
				else if(GameMain.instance.gameMenuState.healSlots[1] == 1)
				{
					currentMap.uiIcons.getPart(74).draw(g, GameState.screenWidth/2+currentMap.objectsA[18].x+5, GameState.screenHeight/2+currentMap.objectsA[18].y+7);
					g.drawString(""+GameMain.instance.gameMenuState.itemCounts[1], GameState.screenWidth/2+currentMap.objectsA[18].x+currentMap.objectsA[18].width-20,
							GameState.screenHeight/2+currentMap.objectsA[18].y+currentMap.objectsA[18].height-19, 0);
				}
				else if(GameMain.instance.gameMenuState.itemCounts[0] > 0 && GameMain.instance.gameMenuState.healSlots[0] == 0)
				{
					currentMap.uiIcons.getPart(74).draw(g, GameState.screenWidth/2+currentMap.objectsA[18].x+5, GameState.screenHeight/2+currentMap.objectsA[18].y+7);
					g.drawString(""+GameMain.instance.gameMenuState.itemCounts[0], GameState.screenWidth/2+currentMap.objectsA[18].x+currentMap.objectsA[18].width-20,
							GameState.screenHeight/2+currentMap.objectsA[18].y+currentMap.objectsA[18].height-19, 0);
				}
			}
		}
		for(int i = 0; i < GameMain.instance.gameMenuState.energySlots.length; i++)
		{
			if(GameMain.instance.gameMenuState.energySlots[i] > 0)
			{
				if(GameMain.instance.gameMenuState.energySlots[2] == 5)
				{
					currentMap.uiIcons.getPart(75).draw(g, GameState.screenWidth/2+currentMap.objectsA[19].x+5, GameState.screenHeight/2+currentMap.objectsA[19].y+7);
					g.drawString(""+GameMain.instance.gameMenuState.itemCounts[5], GameState.screenWidth/2+currentMap.objectsA[19].x+currentMap.objectsA[19].width-20,
							GameState.screenHeight/2+currentMap.objectsA[19].y+currentMap.objectsA[19].height-19, 0);
				}
				else if(GameMain.instance.gameMenuState.energySlots[1] == 4)
				{
					currentMap.uiIcons.getPart(75).draw(g, GameState.screenWidth/2+currentMap.objectsA[19].x+5, GameState.screenHeight/2+currentMap.objectsA[19].y+7);
					g.drawString(""+GameMain.instance.gameMenuState.itemCounts[4], GameState.screenWidth/2+currentMap.objectsA[19].x+currentMap.objectsA[19].width-20,
							GameState.screenHeight/2+currentMap.objectsA[19].y+currentMap.objectsA[19].height-19, 0);
				}
				else if(GameMain.instance.gameMenuState.energySlots[0] == 3)
				{
					currentMap.uiIcons.getPart(75).draw(g, GameState.screenWidth/2+currentMap.objectsA[19].x+5, GameState.screenHeight/2+currentMap.objectsA[19].y+7);
					g.drawString(""+GameMain.instance.gameMenuState.itemCounts[3], GameState.screenWidth/2+currentMap.objectsA[19].x+currentMap.objectsA[19].width-20,
							GameState.screenHeight/2+currentMap.objectsA[19].y+currentMap.objectsA[19].height-19, 0);
				}
			}
		}
		g.drawString(GameState.hero.getHp()+"/"+GameState.hero.getMaxHp(),
				GameState.screenWidth/2+currentMap.objectsA[16].x, GameState.screenHeight/2+currentMap.objectsA[16].y+currentMap.objectsA[16].height-2, 0);
		g.drawString(GameState.hero.getMp()+"/"+GameState.hero.getMaxMp(),
				GameState.screenWidth/2+currentMap.objectsA[17].x, GameState.screenHeight/2+currentMap.objectsA[17].y+currentMap.objectsA[17].height-2, 0);
		g.setColor(0xD50000);
		// Bar width is value times full width over maximum, multiplied first so integer division
		// keeps precision: HP 50 of 200 on an 80 px bar fills 20 px.
		g.fillRect(GameState.screenWidth/2+currentMap.objectsA[16].x, GameState.screenHeight/2+currentMap.objectsA[16].y,
				GameState.hero.getHp()*currentMap.objectsA[16].width/GameState.hero.getMaxHp(), currentMap.objectsA[16].height);
		g.setColor(0x0752D0);
		g.fillRect(GameState.screenWidth/2+currentMap.objectsA[17].x, GameState.screenHeight/2+currentMap.objectsA[17].y,
				GameState.hero.getMp()*currentMap.objectsA[17].width/GameState.hero.getMaxMp(), currentMap.objectsA[17].height);
		if(cooldown2Active)
		{
			// Cooldown ticks divided by 30 shown as a whole number: 105 shows 3 and 59 shows 1.
			TextRenderer.drawText(g, ""+cooldown2/30, GameState.screenWidth/2+currentMap.startSprite.x, GameState.screenHeight/2+currentMap.startSprite.y, 6, 7, 11, 2, 0);
		}
		if(cooldown1Active)
		{
			TextRenderer.drawText(g, ""+cooldown1/30, GameState.screenWidth/2+currentMap.endSprite.x, GameState.screenHeight/2+currentMap.endSprite.y, 6, 7, 11, 2, 0);
		}
	}
	
	/**
	 * Returns main hero.
	 * 
	 * @return main hero.
	 */
	public final Actor getMainHero()
	{
	return this.heroes == null ? null : this.heroes[mainHeroIndex];
	}

	
	/**
	 * Resets state and builds the party, then runs the start script with the leader, so initMaps
	 * must come first.
	 */
	public final void enterMap() 
	{
		if(Config.debug)
			System.out.println("MapManager.initDefaultStart()");
		
		initMaps();			
		ScriptRunner.run(ScriptRunner.load("/n97/rpg/script/"+Config.scriptName,heroes[mainHeroIndex],true));
	}
	public final void runDefaultScript()
	{
		if(Config.debug)
			System.out.println("MapManager.initDefaultStart()");
		// Runs the start script without resetting anything, so heroes must already exist.
		ScriptRunner.run(ScriptRunner.load("/n97/rpg/script/"+Config.scriptName,heroes[mainHeroIndex],true));
	
	}
	
	
	
	public final void initMaps() 
	{	
		// Clears every character value. Stage entries are reset only when save slot 0 is not
		// valid.
		for (int i = 0; i < GameState.charDefs.length; i += 1)
		{
			GameState.charDefs[i].setValue(0);
		}
		if(!GameState.slotValid[0])
		{
		for(int i = 0;i < GameState.stageEntries.length; i++)
		{
			GameState.stageEntries[i].state = 0;
		}
		}	
		GameState.cache.clear();

		ScriptRunner.reset();		

		// The party is created once and reused on later calls. Only entry 0 is built here, using
		// the current weapon index.
		if (this.heroes == null) 
		{
			this.heroes = new Hero[this.heroCount];
			this.heroes[0] = new Hero(Hero.weaponIndex, this.heroListener,this.currentMap);
			this.heroes[0].setVisible(false);
			
			GameState.hero = this.heroes[0];
		}		

		int index = 0;
		// Hides every hero, and then selectHero shows only the leader.
		for (; index < this.heroes.length; index++)
		{
			this.heroes[index].setVisible(false);
		}		
			
		this.selectHero(this.mainHeroIndex);
		
	}
	
	public final void showDialog()
	{
		// Switches to Config.startMap, passing the fixed values 5 and 6.
		GameActions.changeMap(game, Config.startMap, 5, 6);
	}
	
	public final void showMessage(String msg)
	{
		// Passes msg as the map argument of changeMap, together with GameState.hintLevel and
		// timerTick.
		GameActions.changeMap(this.game, msg, GameState.hintLevel, GameState.timerTick);	
	}
	
	
	public final void visitHeroes(SpriteList container) 
	{
		if (this.heroes == null) 
		{
		} else 
		{
			// Clears each hero's list links before adding them, so no stale prev or next pointer
			// joins the container's list to an old one.
			int i = 0;
			for (; i < this.heroes.length; ++i) 
			{
				heroes[i].prev = null;
				heroes[i].next = null;
			}
			
			i = 0;
			for (; i < this.heroes.length; ++i) 
			{
				this.heroes[i].reload();
				container.add(this.heroes[i]);
			}
		}
	}
	
	public final void refreshHeroes() {
		if (this.heroes == null) {

		} else {
			int i = 0;
			while (i < this.heroes.length) {
				// Resets each hero's pending movement. A null party is left as it is.
				this.heroes[i].resetMove();
				++i;
			}
		}
	}
	
	//save
	@Override
	public final void saveState(RecordWriter saveDataBuffer)
	{		
		// Record layout: leader index as an int, one visibility boolean per hero, then currentMap's
		// data. loadState reads it in this same order. The hero count is not stored, so heroes
		// must already exist with the same length.
		saveDataBuffer.writeInt(this.mainHeroIndex);
		
		// Writes one flag per hero. loadState reads exactly heroes.length flags, so the party size
		// must match between saving and loading.
		int i = 0;
		while (i < this.heroes.length) {
			saveDataBuffer.writeBoolean(this.heroes[i].isVisible());
			i++;
		}
		// currentMap
		this.currentMap.saveState(saveDataBuffer);
	}
	
	@Override
	public final void loadState(DataInputStream loadDataBuffer)	throws IOException 
	{		
		this.mainHeroIndex = loadDataBuffer.readInt();
		int i = 0;
		while (i < this.heroes.length) {
			this.heroes[i].setVisible(loadDataBuffer.readBoolean());
			i++;
		}
		
		// The leader is chosen again before the map loads, which restores the follow chain and
		// GameState.hero from the loaded index.
		this.selectHero(this.mainHeroIndex);
		// currentMap
		this.currentMap.loadState(loadDataBuffer);
	}
	
	
	
	// Effects
	public final void setEffect(int type, int level, int param) 
	{
		
		
		// Switches on the previous effect type, before it is overwritten, so that effect's arrays
		// and images are released first.
		switch(effectType)
		{			
		// Rain
		case 1:
			dropX = null;
			dropY = null;
			dropState = null;
			break;
		case 2:
			snowX = null;
			snowY = null;			
			snowSpeedX = null;
			snowSpeedY = null;
			snowSize = null;
			break;
		case 3:// Fog
			fogX = null;
			fogY = null;
			fogBig = null;
			fogTile = null;
			fogImageDark = null;
			fogImageLight = null;
			break;
		}
		
		this.effectType = type;
		this.effectLevel = level;
		this.effectParam = param;
		
		switch(effectType)
		{	
		
		// Rain
		case 1:
			// Rain uses 10 drops per level, streak lengths from 10 up, and a spread that narrows
			// by 5 for each step of slant. Start countdowns are random, so splashes are staggered.
			particleCount = effectLevel * 10;
			particleBase = 10;
			particleRange = 30 - Math.abs(effectParam) * 5; 				
			slant = effectParam;			
			dropX = new int[particleCount];
			dropY = new int[particleCount];
			dropState = new int[particleCount];
			for(int i=0;i<particleCount;i++)
			{
				dropState[i] = RandomUtil.nextInt() % 3;				
			}
			break;
		// With no effect, every particle array stays null, and drawWorld skips weather because
		// effectType is 0.
		case 0: // None
			break;
		// Snow
		case 2:	
			// Snow uses 64 flakes per level, spread at random over the design area, each with its
			// own direction, speeds and size.
			particleCount = effectLevel * 64;
			snowX = new int[particleCount];
			snowY = new int[particleCount];			
			snowMovingLeft = new boolean[particleCount];
			snowSpeedX = new int[particleCount];
			snowSpeedY = new int[particleCount];
			snowSize = new int[particleCount];
			for (int i = 0; i < snowX.length; i++)
			{
				snowX[i] = RandomUtil.nextInt() % GameState.designWidth;
				snowY[i] = RandomUtil.nextInt() % GameState.designHeight;
				snowMovingLeft[i] = (RandomUtil.random.nextInt()) % 2 == 0;
				snowSpeedX[i] = (RandomUtil.nextInt()) % 2 + effectParam;
				snowSpeedY[i] = (RandomUtil.nextInt()) % 2 + 1;
				snowSize[i] = (RandomUtil.nextInt()) % 3 <= 0 ? 1 : 0;
			}
			break;		
		// Fog
		case 3:
			fogTile = RandomUtil.loadImage("/n97/rpg/add/fog.png");
			//Load fog images
			fogImageDark = RandomUtil.loadImage("/n97/rpg/add/fog01.png");
			fogImageLight = RandomUtil.loadImage("/n97/rpg/add/fog02.png");						
			
			// Fog uses two puffs per level, each randomly dark or light, moving at the param's
			// speed over the tiled base image.
			particleCount = effectLevel*2;			
			this.fogSpeed = effectParam;
			fogX = new int[particleCount];
			fogY = new int[particleCount];
			fogBig = new boolean[particleCount];
			for(int i=0;i<particleCount;i++)
			{
				this.fogX[i] = RandomUtil.nextInt(GameState.designWidth);
				this.fogY[i] = RandomUtil.nextInt(GameState.designHeight); 
				this.fogBig[i] = RandomUtil.nextFlag();//fog size	                
			}
			break;
		}

	}
	
	/**
	 * Paint all canvas.
	 * 
	 * @param g
	 *            graphic object.
	 * @see app.scene.SceneView#draw(javax.microedition.lcdui.Graphics)
	 */
	@Override
	public final void draw(Graphics g) 
	{
		// States 2 and 3 draw the world first, then a dialog from hudIcons part 32. Its anchors 0
		// and 1 position the arrow for menuCursor.
		switch(uiState)
		{
			case 0:
				drawWorld(g);						
				break;
			// The full-screen prompt shows an effect image, a question, and confirm and back
			// labels in the bottom corners.
			case 1:
				g.setColor(0);
				g.fillRect(0, 0, GameState.designWidth,GameState.designHeight);
				this.currentMap.effect.getPart(15).draw(g,GameState.designWidth/2,GameState.designHeight/2);
				g.setColor(0xFFFFFF);
				g.drawString("是否购买复活", GameState.designWidth/2, GameState.designHeight/2+50, 17);
				g.drawString("确定", 2, GameState.designHeight, Graphics.LEFT | Graphics.BOTTOM);
				g.drawString("返回", GameState.designWidth, GameState.designHeight, Graphics.RIGHT | Graphics.BOTTOM);
				break;		
			case 2:				
				drawWorld(g);
				currentMap.hudIcons.getPart(32).draw(g, GameState.designWidth/2, GameState.designHeight/2);
				AnchorPoint[] points2 = currentMap.hudIcons.getPart(32).getAnchors();	
				//draw message
					AnchorPoint p = points2[4];
					String message1 = "手雷不足,是否购买";
					String[] lines1 = RandomUtil.wrapText(GameState.smallFont,message1,p.width);
					// A wrapped message is drawn 20 px per line. A single line is centred in
					// anchor 4's box: a 100 px box with 60 px of text starts 20 px in.
					if(lines1.length > 1)
					{						
						for(int i = 0; i < lines1.length; i++)
						{
							g.drawString(lines1[i],p.x +GameState.designWidth/2,p.y  + GameState.designHeight/2+ i * 20,0);
						}
					}
					else
					{
						g.drawString(lines1[0],p.x+GameState.designWidth/2+(p.width - GameState.smallFont.stringWidth(message1))/2,p.y  + GameState.designHeight/2+(p.height - GameState.smallFont.getHeight())/2,0);
					}
				//draw arrow
				currentMap.tileEffect.play(22, -1);
				currentMap.tileEffect.drawParts(g,GameState.designWidth/2+points2[menuCursor].x,GameState.designHeight/2+points2[menuCursor].y);	
				break;
			case 3:				
				drawWorld(g);
				currentMap.hudIcons.getPart(32).draw(g, GameState.designWidth/2, GameState.designHeight/2);	
				AnchorPoint[] points1 = currentMap.hudIcons.getPart(32).getAnchors();
				// The save prompt's two fixed text lines sit at anchors 2 and 3 of the dialog
				// part.
				g.drawString("请及时进",GameState.designWidth/2+points1[2].x,GameState.designHeight/2+points1[2].y,Graphics.TOP | Graphics.LEFT);
				g.drawString("行存档",GameState.designWidth/2+points1[3].x,GameState.designHeight/2+points1[3].y,Graphics.TOP | Graphics.LEFT);
				//draw arrow
				currentMap.tileEffect.play(22, -1);
				currentMap.tileEffect.drawParts(g,GameState.designWidth/2+points1[menuCursor].x,GameState.designHeight/2+points1[menuCursor].y);				
				break;
		}	
		
	}
	
	
	@Override
	public final void dispose() 
	{
		// Drops the button highlight and all key state, so nothing carries over into the next
		// scene.
		clearPendingButtons();
		GameState.resetKeys();
	}

	

	
}
