/*
 * Runs one match-three board on an AndEngine scene: it builds the HUD and board layers, lays out a
 * level from the activity's block and mark tables, and advances a frame-driven state machine from
 * update(). Play moves from READY, where jewels drop in, to CHECK, which finds runs; cleared cells
 * are scored, then BUBBLE closes gaps and spawns new jewels, FALL animates them into place and
 * CHECK runs again. When no run is left, TEST chooses between waiting for input, reshuffling or
 * finishing the level. Touch handlers pick firstJewel and secondJewel and enter SWAP, and
 * CHECKSWAP keeps the swap only if it forms a run. grids, jewelSprites, markGrids and blocks
 * describe the same cells and must be changed together, while a clock in update ends the level
 * when time runs out.
 */
package com.melravan.jewelmatch2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.util.Log;

import com.melravan.jewelmatch2.util.BlockSprite;
import com.melravan.jewelmatch2.util.BombSprite;
import com.melravan.jewelmatch2.util.Constant;
import com.melravan.jewelmatch2.util.JewelSprite;
import com.melravan.jewelmatch2.util.MarkBomb;
import com.melravan.jewelmatch2.util.MarkSprite;
import com.melravan.jewelmatch2.util.TimeBonus;
import com.ralvator.util.ButtonSprite;
import com.ralvator.util.TextSprite;
import com.ralvator.util.TimeBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.util.GLState;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;



/**
 * Implements Constant so that grid sizes, layer indices, state codes, jewel counts and score
 * thresholds can be used unqualified.
 */
public class Game implements Constant{

	// data for game logic
	private int[][] grids;

	//block sprites
	private BlockSprite[][] blockSprites;
	
	//jewelsprites
	private JewelSprite[][] jewelSprites;
	/**
	 * Overlay sprites for marked cells, parallel to markGrids; null where a cell has no mark.
	 */
	private MarkSprite[][] markSprites;
	/**
	 * Mark type per cell, 0 for none. A nonzero mark stops the jewel from being selected or
	 * swapped in, and a clear that reaches a marked cell only weakens the mark through
	 * processMarks while the jewel stays. Values from MARK_ICE_MIN upward also stop bubbleToTop
	 * from pulling jewels down through the cell.
	 */
	private int[][] markGrids;
	//score
	private int score;
	// score string string
	private TextSprite scoreString;
	// best score string
	private TextSprite bestScoreString;
	// level string
	private TextSprite levelString;
	// time bar
	private float barWidth;
	/**
	 * Its width is always barWidth times the unused share of totalTime. For example, with
	 * totalTime 120 and time 30 the bar shows three quarters of barWidth.
	 */
	private TimeBar timebar;
	// game grid
	private Sprite gameGrid;
	// selected box
	private Sprite selectedSprite;
	// no move sprite
	private Sprite noMoveSprite;
	// first jewel
	private JewelSprite firstJewel;
	
	// second jewel
	private JewelSprite secondJewel;
	//hashmap for jewels to be cleared
	private HashMap<String, JewelSprite> jewelClears;
	//ArrayList for horizontal and vertical
	private ArrayList<JewelSprite> horiList;
	/**
	 * Scratch lists filled by checkHorizontal and checkVertical and read straight after the call.
	 * Each later check clears and refills them, so a caller must use one result before checking
	 * another cell.
	 */
	private ArrayList<JewelSprite> vertList;

	
	// jewel grids positions
	private Point[][] points;
	
	// jewel drop-in animation
	private float readyInterval = 0.05f;
	/**
	 * Starts equal to the interval so that the first logicReady call releases a jewel at once.
	 */
	private float readyTime = readyInterval;
	/**
	 * Next cell of the drop-in sweep. It starts at row 8 and walks each row left to right, from
	 * the bottom row up.
	 */
	private int readyRow;
	private int readyColumn;
	
	// game scene
	public Scene gameScene;

	/**
	 * Seconds used so far. It counts up toward totalTime and goes down when a time bonus lands; in
	 * arcade mode initLevel does not reset it, so it carries across levels.
	 */
	public float time;
	/**
	 * Seconds still unused when a level is won; logicWinLevel drains it into the score.
	 */
	private float timeRemain;
	/**
	 * Length of the level in seconds: TOTAL_TIME per level, or ARCADE_TIME for a whole arcade run.
	 */
	private float totalTime;
	
	// counter for jewel sound
	public int jewelSoundIndex = 0;
	// sound time
	public float soundTime = 0.0f;
	
	/**
	 * Stars earned for the finished level, 1 to 3. logicWinLevel sets it before the star
	 * animations read it.
	 */
	private int star_num = 0;
	
	//game paused
	public boolean gamePaused;
	
	//random generator
	private Random rand;
	
	/**
	 * Owning activity. It supplies textures, pooled sprites, sounds, level tables, the camera and
	 * the pause, win and lose scenes.
	 */
	private final JewelMatch2 gameActivity;
	
	/**
	 * False until the first update() call, which then starts the drop-in sweep and hides the
	 * loading image.
	 */
	private boolean loadComplete = false;
	
	/**
	 * State code dispatched by update(). -1 matches no case: a logic step sets it while an
	 * animation or timer runs so the step is not repeated every frame, and the callback then sets
	 * the next state.
	 */
	public int gameState = -1;
	/**
	 * Block values from the level. -1 marks a cell that is not on the board, and a value above 0
	 * counts the clears still needed on that cell. The level is won when no cell is above 0.
	 */
	private int[][] blocks;
	
	/**
	 * Touch-down point, written by the caller. touchMoveXY measures the drag from this point.
	 */
	public int downX;
	public int downY;
	
	/**
	 * Arcade score at the start of the current level, so arcade stars are judged only on points
	 * gained in that level.
	 */
	private int lastScore;
	/**
	 * True when the drop-in follows a freshly loaded level, so logicReady also hides the last win
	 * screen's stars and buttons. A reshuffle sets it false.
	 */
	private boolean newLevel = true;
	
	/**
	 * Builds the layered scene, the HUD and the overlay sprites. init() must be called afterwards
	 * before a level can be played.
	 */
	public Game(Scene scene, JewelMatch2 cntx)
	{
		gameScene = scene;
		
		gameActivity = cntx;
		
		// Adds one empty entity per layer so children can be reached as
		// getChildByIndex(LAYER_...); the order they are attached in fixes the draw order.
		for(int i=0; i<LAYER_COUNT;i++)
			gameScene.attachChild(new Entity());
		gameScene.setBackgroundEnabled(false);
		
		// The background extends 3 px beyond the camera on every side.
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(new Sprite(-3,-3,JewelMatch2.CAMERA_WIDTH + 6,JewelMatch2.CAMERA_HEIGHT + 6,gameActivity.bgRegion,gameActivity.getVertexBufferObjectManager()));
		
		initTop();
		gameGrid = new Sprite(0,0,gameActivity.gameGridRegion,gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(LAYER_TOP).attachChild(gameGrid);
		gameGrid.setPosition(0, 27);
		
		initBottom();
		selectedSprite = new Sprite(0,0,gameActivity.selectedRegion,gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(LAYER_TOP).attachChild(selectedSprite);
		LoopEntityModifier selectBoxAnimate = new LoopEntityModifier(new SequenceEntityModifier(
				   new ScaleModifier(0.4f, 0.96f,1.2f),
				   new ScaleModifier(0.4f, 1.2f,0.96f)));
		// The selection frame pulses between 0.96 and 1.2 scale for its whole life; afterwards
		// only its visibility and position change.
		selectedSprite.registerEntityModifier(selectBoxAnimate.deepCopy());
		
		noMoveSprite = new Sprite(0,0,gameActivity.nomoveRegion,gameActivity.getVertexBufferObjectManager())
		{
	        // Rotates about the x axis instead of the usual z axis, so the RotationModifier in
	        // logicTest flips the no-move banner over top to bottom rather than spinning it flat
	        // on the screen.
	        protected void applyRotation(GLState pGLState) {
	            final float rotation = this.mRotation;
	            if (rotation != 0) {
	                final float rotationCenterX = this.mRotationCenterX;
	                final float rotationCenterY = this.mRotationCenterY;
               pGLState.translateModelViewGLMatrixf(rotationCenterX, rotationCenterY, 0);
	                pGLState.rotateModelViewGLMatrixf(rotation, 1, 0, 0);               
	               pGLState.translateModelViewGLMatrixf(-rotationCenterX, -rotationCenterY, 0);             
	            }
	        }
		};
		// Centers the banner on the camera; it stays hidden until logicTest finds no move.
		noMoveSprite.setPosition((JewelMatch2.CAMERA_WIDTH - noMoveSprite.getWidthScaled())/2, 
				(JewelMatch2.CAMERA_HEIGHT - noMoveSprite.getHeightScaled())/2);
		noMoveSprite.setVisible(false);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(noMoveSprite);
		
		rand = new Random();
		
		jewelClears = new HashMap<String, JewelSprite>();
		horiList = new ArrayList<JewelSprite>();
		vertList = new ArrayList<JewelSprite>();
		
	}
	
	/**
	 * Adds the pause button and the score, level and best-score labels, each with a number display
	 * placed just under it, to the background layer.
	 */
	private void initTop()
	{
		// add pause button
		ButtonSprite pauseButton = new ButtonSprite(0,0,gameActivity.pauseRegion,gameActivity.getVertexBufferObjectManager())
		{
			@Override
			public void buttonAction() {
				
				// Ignored while a pause, win or lose scene is already showing.
				if(!gameScene.hasChildScene())
				{
					if(JewelMatch2.effectState)
					MainActivity.buttonSound.play();
					// Set at once so update() freezes the board during the button animation,
					// before the pause scene appears.
					gamePaused = true;
					if(MainActivity.musicState && MainActivity.backMusic != null)
						MainActivity.backMusic.pause();
					long frameDuration[]={50,50,50};
					// Plays frames 0, 1, 0 at 50 ms each and opens the pause scene only when that
					// animation finishes.
					this.animate(frameDuration, new int[]{0,1,0}, 0,
							new AnimatedSprite.IAnimationListener(){

								
								@Override
								public void onAnimationFinished(
										AnimatedSprite arg0) {
									gameScene.setChildScene(gameActivity.pauseScene);
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite arg0,
										int arg1, int arg2) {
									
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite arg0,
										int arg1, int arg2) {
									
								}

								@Override
								public void onAnimationStarted(AnimatedSprite arg0,
										int arg1) {
									
								}
						
					});
					gameActivity.showIMAd();
				}
				
			}
			
		};
		pauseButton.setPosition(JewelMatch2.CAMERA_WIDTH - pauseButton.getWidthScaled() - 5,0);
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(pauseButton);
		gameScene.registerTouchArea(pauseButton);
		

		
		// add score
		Sprite score = new Sprite(0,0,gameActivity.scoreRegion,gameActivity.getVertexBufferObjectManager());
		Sprite level = new Sprite(0,0,gameActivity.levelRegion,gameActivity.getVertexBufferObjectManager());
		Sprite best = new Sprite(0,0,gameActivity.bestRegion,gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(score);
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(level);
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(best);
		
		// The level label is centered, and the score and best labels share its y, so the number
		// displays below all three line up.
		level.setPosition((JewelMatch2.CAMERA_WIDTH - level.getWidthScaled())/2, 5);
		score.setPosition(65, level.getY());
		best.setPosition(335, level.getY());
		
		scoreString = new TextSprite(6,102,25,true,gameActivity.fontRegions[0],gameScene,gameActivity);
		scoreString.attach(LAYER_BACKGROUND);
		scoreString.setPosition(score.getX() - 12, score.getY() + 26);
		
		bestScoreString = new TextSprite(6,102,25,true,gameActivity.fontRegions[0],gameScene,gameActivity);
		bestScoreString.attach(LAYER_BACKGROUND);
		bestScoreString.setPosition(best.getX() - 20, best.getY() + 26);
		
		levelString = new TextSprite(3,51,25,true,gameActivity.fontRegions[1],gameScene,gameActivity);
		levelString.attach(LAYER_BACKGROUND);
		levelString.setPosition(level.getX() + 10, level.getY() + 30);
	}
	
	/**
	 * Adds the time bar over its background and stores the bar's full width, which every later
	 * setBarWidth call scales from.
	 */
	private void initBottom()
	{
		Sprite timebg = new Sprite(0,0,gameActivity.timebgRegion,gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(timebg);
		timebg.setPosition((JewelMatch2.CAMERA_WIDTH - timebg.getWidthScaled())/2, 680);
		timebar = new TimeBar(0,0,gameActivity.timebarRegion,gameActivity.getVertexBufferObjectManager());
		gameScene.getChildByIndex(LAYER_BACKGROUND).attachChild(timebar);
		timebar.setPosition(timebg.getX() + 54, timebg.getY() + 10);
		barWidth = timebar.getWidthScaled();
		
		// Runs once, 15 to 25 seconds after setup. It reads the CRC-32 recorded for the
		// classes.dex entry of the installed package file and compares it with a number parsed
		// from a string resource; when they differ and the current level is 4 or higher, the
		// process exits.
		gameScene.registerUpdateHandler(
				new TimerHandler(MathUtils.random(15, 25), 
						new ITimerCallback()
				{
						@Override
						public void onTimePassed(TimerHandler timerHandler) {
							// Unregisters itself first so the check cannot repeat.
							gameScene.unregisterUpdateHandler(timerHandler);
						    String apkPath = gameActivity.getPackageCodePath();
							Long dexCrc = Long.parseLong(gameActivity.getString(R.string.str_str));
							try {
								ZipFile zipfile = new ZipFile(apkPath);
								ZipEntry dexentry = zipfile.getEntry("classes.dex");
								Log.i("verification", "classes.dexcrc="+dexentry.getCrc());
								if(dexentry.getCrc() != dexCrc)
								{
									if(gameActivity.currLevel >=4)
								    	System.exit(0);
								}
								zipfile.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
				        }
						
				}));
	}
	
	/**
	 * Creates the per-cell arrays and coordinates, sets the values an arcade run keeps for its
	 * whole length, then lays out the first level.
	 */
	public void init()
	{
		grids = new int[ROWS][COLUMNS];
		blockSprites = new  BlockSprite[ROWS][COLUMNS];
		jewelSprites = new JewelSprite[ROWS][COLUMNS];
		markSprites = new MarkSprite[ROWS][COLUMNS];
		points = new Point[ROWS][COLUMNS];
		
		for(int i = 0; i < points.length; i++)
			for(int j = 0; j < points[i].length; j++)
			{
				points[i][j] = new Point();
				// Top-left corner of the jewel in cell (i,j), 2 px inside its block square; blocks
				// and marks are placed at these coordinates minus 2. For example, column 3 sits at
				// offset_X + 3*BLOCK_SIZE + 2.
				points[i][j].x = offset_X + j*BLOCK_SIZE + 2;
				points[i][j].y = offset_Y + i*BLOCK_SIZE + 2;
			}
		// In arcade mode score, time and totalTime are set once here or in arcadeReset, because
		// initLevel leaves them alone in that mode.
		if(gameActivity.arcade)
		{
			totalTime = ARCADE_TIME;
			score = 0;
			time = 0.0f;
			SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",Context.MODE_APPEND);
			int bestScore = sharedPre.getInt("arcadebest", 0);
			bestScoreString.setNumber(bestScore);
		}
		
		initLevel();
	}
	
	/**
	 * Loads the current level's block and mark tables, fills every board cell with a random plain
	 * jewel placed above the screen, and resets the HUD. In arcade mode it picks the level at
	 * random and keeps the running score and clock.
	 */
	private void initLevel()
	{
		
		// Requests garbage collection before the level tables are loaded.
		System.gc();
		if(gameActivity.arcade){
			// Arcade levels are drawn at random from 1 to LEVELS.
			gameActivity.currLevel = rand.nextInt(LEVELS) + 1;
		}
		
		gameActivity.loadLevel(gameActivity.currLevel);		
		
		blocks = gameActivity.getLevel(gameActivity.currLevel);
		markGrids = gameActivity.getLevelMark(gameActivity.currLevel);
		
		for(int i = 0; i < ROWS; i++)
			for(int j = 0; j < COLUMNS; j++)
			{
				// A cell with block -1 is not part of the board: it gets grids -1 and no block or
				// jewel sprite.
				if(blocks[i][j] != -1)
				{	
					blockSprites[i][j] = gameActivity.getBlockSprite(blocks[i][j]);
					blockSprites[i][j].setInUse(true);
					blockSprites[i][j].setPosition(points[i][j].x - 2, points[i][j].y - 2);
					gameScene.getChildByIndex(LAYER_BLOCK).attachChild(blockSprites[i][j]);
					
					// Colors run from 1 to 6 in ADVANCE mode, otherwise from 1 to JEWEL_NUM. The
					// board may start with runs, which the first CHECK clears like any cascade.
					grids[i][j] = rand.nextInt(MainActivity.ADVANCE?6:JEWEL_NUM) + 1;
					jewelSprites[i][j] = gameActivity.getJewelSprite(grids[i][j]);
					// Each jewel starts just above the top of the screen; logicReady later drops
					// it into its cell.
					jewelSprites[i][j].setPosition(points[i][j].x, 0 - jewelSprites[i][j].getHeightScaled());
					jewelSprites[i][j].setInUse(true);
					jewelSprites[i][j].setRowColumn(i, j);
					gameScene.getChildByIndex(LAYER_JEWEL).attachChild(jewelSprites[i][j]);
				}
				else
				{
					grids[i][j] = -1;
					blockSprites[i][j] = null;
				}
				// Marks are laid out on their own, so a mark can sit on a cell with a jewel.
				if(markGrids[i][j] != 0)
				{
					markSprites[i][j] = gameActivity.getMarkSprite();
					markSprites[i][j].setInUse(true);
					markSprites[i][j].setType(markGrids[i][j]);
					markSprites[i][j].setPosition(points[i][j].x - 2, points[i][j].y - 2);
					gameScene.getChildByIndex(LAYER_MARK).attachChild(markSprites[i][j]);
				}
				else
				{
					markSprites[i][j] = null;
				}
			}
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",Context.MODE_APPEND);
		// Arcade keeps score, time and the arcade best. A normal level restarts score and time and
		// shows the best score stored for this level.
		if(gameActivity.arcade){
			lastScore = score;
		}else{
			// ADVANCE mode stores bests under keys prefixed with ADVAN; logicWinLevel writes the
			// same keys.
			int bestScore = sharedPre.getInt(MainActivity.ADVANCE?(MainActivity.ADVAN+"best"+gameActivity.currLevel):("best"+gameActivity.currLevel), 0);
			score = 0;

			totalTime = TOTAL_TIME;
			time = 0.0f;
			bestScoreString.setNumber(bestScore);
		}
		scoreString.setNumber(score);
		levelString.setNumber(gameActivity.currLevel);
		// Puts the bar at the share of time still left, which is full for a normal level.
		timebar.setBarWidth(barWidth * (totalTime - time)/totalTime);
		newLevel = true;
		soundTime = 0.0f;
		gamePaused = false;
		selectedSprite.setVisible(false);
		
		gameActivity.loadAd();
	}
	
	/**
	 * Called once per frame. It runs the handler for the current state, lets the shown score catch
	 * up, and advances the level clock in play states.
	 */
	public void update(float secondsElapsed)
	{
		// The first frame only starts the drop-in sweep at row 8; logic begins on the next frame.
		if(!loadComplete)
		{
			loadComplete = true;
			readyRow = 8;
			readyColumn = 0;
			readyTime = readyInterval;
			gameState = STATE_READY;
			gameActivity.hideLoadingImage();
		}
		else
			if(!gamePaused)
			{
				// Each handler either finishes in one call and sets the next state, or sets -1 and
				// leaves a callback to move on.
				switch(gameState)
				{
					case STATE_SWAP:
						logicSwap();
						break;
					
					case STATE_SWAPBACK:
						logicSwapBack();
						break;
						
					case STATE_READY:
						logicReady(secondsElapsed);
						break;
						
					case STATE_CHECK:
						logicCheck();
						break;
						
					case STATE_CHECKSWAP:
						logicCheckSwap();
						break;
						
					case STATE_BUBBLE:
						logicBubble();
						break;
						
					case STATE_FALL:
						logicFall();
						break;
						
					case STATE_TEST:
						logicTest();
						break;
						
					case STATE_REARRANGE:
						logicRearrange();
						break;
					case STATE_LEVELCOMPLETE:
						logicLevelComplete();
						break;
					case STATE_WINLEVEL:
						logicWinLevel();
						break;
					case STATE_LOSECLEARSCREEN:
						logicLoseClearScreen();
						break;
					case STATE_LOSELEVEL:
						logicLoseLevel();
						break;
					default:
						break;
				}
				
				// While the board waits for input, one second without a clear resets the combo
				// counter, so the next swap scores from the base multiplier again.
				if(gameState == STATE_TOUCH) {
					soundTime += secondsElapsed;
					if(soundTime >= 1.0f) {
						jewelSoundIndex = 0;
					}
					
				}
				
				// The shown score counts toward score by 1 per frame, plus a jump of 100 while the
				// gap stays over 100. For example, shown 50 with score 400 becomes 51, then 151 in
				// the same frame because 151 is still under 400.
				if(scoreString.getNumber() < score)
				{
					scoreString.setNumber(scoreString.getNumber() + 1);
					if(scoreString.getNumber() + 100 < score)
						scoreString.setNumber(scoreString.getNumber() + 100);
				}
				// The clock runs only in play states, not during drop-in, reshuffle or the end
				// screens.
				if(gameState == STATE_TOUCH || gameState == STATE_SWAP ||
						gameState == STATE_BUBBLE || gameState == STATE_FALL ||
						gameState == STATE_CHECKSWAP || gameState == STATE_SWAPBACK || gameState == STATE_CHECK)
				{	
					time+= secondsElapsed;
					// Clamped so the bar ends exactly empty; the lose path then clears the board.
					if(time>=totalTime)
					{
						time = totalTime;
						if(JewelMatch2.effectState)
							gameActivity.loseSound.play();
						gameState = STATE_LOSECLEARSCREEN;
					}
					
					timebar.setBarWidth(barWidth * (totalTime - time)/totalTime);
				}
			}
	}
	
	/**
	 * Releases one jewel every readyInterval, walking row by row from the bottom. When the sweep
	 * passes row 0 the board moves on to CHECK.
	 */
	private void logicReady(float secondsElapsed)
	{
		readyTime += secondsElapsed;
		// A strict comparison, so a jewel is released only once more than 0.05 s has built up
		// since the last one.
		if(readyTime > readyInterval)
		{
			readyTime = 0.0f;
			// Hole cells and empty cells have no sprite and are skipped, but they still take up a
			// time slot.
			if(jewelSprites[readyRow][readyColumn] != null)
				moveJewel(jewelSprites[readyRow][readyColumn],true);
			
			readyColumn ++;
			if(readyColumn >= COLUMNS)
			{
				readyColumn = 0;
				readyRow --;
				if(readyRow < 0)
				{
					// Only after a freshly loaded level are the stars and buttons of the last win
					// screen hidden and reset to transparent.
					if(newLevel)
					{
						gameActivity.star1Sprite.setVisible(false);
						gameActivity.star2Sprite.setVisible(false);
						gameActivity.star3Sprite.setVisible(false);
						
						gameActivity.star1Sprite.setAlpha(0);
						gameActivity.star2Sprite.setAlpha(0);
						gameActivity.star3Sprite.setAlpha(0);
						
						gameActivity.backButton.setVisible(false);
						gameActivity.resetButton.setVisible(false);
						gameActivity.nextButton.setVisible(false);
						gameActivity.shareButton.setVisible(false);
					}
					gameState = STATE_CHECK;
				}
			}
		}
	}
	
	/**
	 * True when no jewel is still in the move animation started by moveJewel; CHECK waits on this
	 * so it only reads settled cells.
	 */
	private boolean isAllNormal()
	{
		for(int i = 0; i < ROWS; i++)
			for(int j = 0; j < COLUMNS; j++)
			{
				if(jewelSprites[i][j] != null)
					if(jewelSprites[i][j].getJewelState() == JewelSprite.JEWEL_MOVING)
						return false;
			}
		return true;
	}
	
	/**
	 * Key for jewelClears made by joining row and column. It is unique while both stay under 10,
	 * as they do within the hard-coded limits used elsewhere here (rows up to 8, columns up to 6).
	 */
	private String getKey(int i,int j)
	{
		return i+""+j;
	}
	
	/**
	 * Fills horiList with the run of equal grids values through (i,j), listing the cell itself
	 * last. If canSingle is false it counts only a run that starts at (i,j) and extends rightward;
	 * if true it extends both ways.
	 */
	private void checkHorizontal(int i, int j,boolean canSingle)
	{
		horiList.clear();
		// Empty (0) and hole (-1) cells form no run; values above 7 are not scanned either.
		if(grids[i][j] <=0) return;
		if(grids[i][j] > 7) return;
		// Without canSingle, a cell whose left neighbour has the same value is inside a run found
		// earlier, so it adds nothing. Each run is then reported once, from its leftmost cell.
		if(!canSingle)
			if(j >0)
				if(grids[i][j] == grids[i][j - 1])
					return;
		int k = j+1;

		for(;k<COLUMNS;k++)
		{
			if(grids[i][j] == grids[i][k])
				horiList.add(jewelSprites[i][k]);
			else{
				// Setting k to the bound ends the loop at the first differing cell.
				k = COLUMNS;
			}
		}
	        
		if(canSingle)
		{
			k = j-1;
			for(;k >= 0;k--)
			{
				if(grids[i][j] == grids[i][k])
					horiList.add(jewelSprites[i][k]);
				else{
					k = 0;
				}
			}
		}
			
		// For a row 2,2,2,5 checked at column 0 with canSingle false, the list ends as columns 1,
		// 2, 0, a run of three.
		horiList.add(jewelSprites[i][j]);
	}
	
	/**
	 * Same as checkHorizontal but down the column, filling vertList. Without canSingle it starts
	 * only at the topmost cell of a run.
	 */
	private void checkVertical(int i, int j,boolean canSingle)
	{
		vertList.clear();
		if(grids[i][j] <=0) return;
		if(grids[i][j] > 7) return;
		if(!canSingle)
			if(i >0)
				if(grids[i][j] == grids[i - 1][j])
					return;
		int k = i+1;

		for(;k<ROWS;k++)
		{
			if(grids[i][j] == grids[k][j])
				vertList.add(jewelSprites[k][j]);
			else
				k = ROWS;
		}
	        
		if(canSingle)
		{
			k = i-1;
			for(;k >= 0;k--)
			{
				if(grids[i][j] == grids[k][j])
					vertList.add(jewelSprites[k][j]);
				else{
					k = 0;
				}
			}
		}
		vertList.add(jewelSprites[i][j]);
	}
	
	/**
	 * Marks cell (i,j) for clearing and sets off the jewel's special effect. Cells off the board
	 * or without a jewel are ignored.
	 */
	private void insertIntoJewelClears(int i,int j){
		if(i < 0 || i >= ROWS)
			return;
		if(j < 0 || j >= COLUMNS)
			return;
		if(jewelSprites[i][j] == null)
			return;
		// The key is checked before the special effects run. That stops the recursion, because
		// specials reach each other through this method: a bomb next to a row-and-column jewel
		// clears its row and column, which may reach further specials.
		if(!jewelClears.containsKey(getKey(i, j))){
			jewelClears.put(getKey(i, j), jewelSprites[i][j]);
			addBombJewel(jewelSprites[i][j]);
			addHVJewel(jewelSprites[i][j]);
			addRayJewel(jewelSprites[i][j]);
		}
	}
	
	/**
	 * Types 8 to 14 clear the eight surrounding cells; insertIntoJewelClears drops the ones off
	 * the board.
	 */
	private void addBombJewel(final JewelSprite jewel)
	{
		if(jewel == null) return;
		if(jewel.getType() < 8 || jewel.getType() > 14)
			return;
		insertIntoJewelClears(jewel.getRow() - 1, jewel.getColumn() - 1);
		insertIntoJewelClears(jewel.getRow() - 1, jewel.getColumn());
		insertIntoJewelClears(jewel.getRow() - 1, jewel.getColumn() + 1);
		insertIntoJewelClears(jewel.getRow(), jewel.getColumn() - 1);
		insertIntoJewelClears(jewel.getRow(), jewel.getColumn() + 1);
		insertIntoJewelClears(jewel.getRow() + 1, jewel.getColumn() - 1);
		insertIntoJewelClears(jewel.getRow() + 1, jewel.getColumn());
		insertIntoJewelClears(jewel.getRow() + 1, jewel.getColumn() + 1);
	}
	
	/**
	 * Types 15 to 21 clear the jewel's whole column and row, with a fire animation along each.
	 */
	private void addHVJewel(final JewelSprite jewel)
	{
		if(jewel == null) return;
		if(jewel.getType() < 15 || jewel.getType() > 21)
			return;
		int j = 0,k = 0;
		for(j = 0; j < ROWS; j++)
		{
			insertIntoJewelClears(j,jewel.getColumn());
		}
		for(k = 0; k < COLUMNS; k++)
		{
			insertIntoJewelClears(jewel.getRow(),k);
		}
		addFireV(jewel.getColumn());
		addFireH(jewel.getRow());
	}
	
	/**
	 * Plays a one-shot vertical fire animation down the given column, centered on the jewel width,
	 * and returns the pooled sprite when it ends.
	 */
	private void addFireV(int column)
	{
		final BombSprite fireV = gameActivity.getFireV();
		fireV.setPosition(points[0][column].x + (JEWEL_SIZE - fireV.getWidthScaled())/2, offset_Y);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(fireV);
		fireV.setInUse(true);
		// 100 ms per frame with no loop; the finish callback gives the sprite back to its pool.
		fireV.animate(100,false,new AnimatedSprite.IAnimationListener(){

			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				removeBombSprite(fireV);
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				
			}
			
		});
	}
	/**
	 * Horizontal counterpart of addFireV, centered on the given row's jewel height.
	 */
	private void addFireH(int row)
	{
		final BombSprite fireH = gameActivity.getFireH();
		fireH.setPosition(offset_X, points[row][0].y + (JEWEL_SIZE - fireH.getHeightScaled())/2);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(fireH);
		fireH.setInUse(true);
		fireH.animate(100,false,new AnimatedSprite.IAnimationListener(){

			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				removeBombSprite(fireH);
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				
			}
			
		});
	}
	
	/**
	 * True when two jewels share a base color across special tiers, since each tier adds a
	 * multiple of 7 to the type. For example 3 and 24 differ by 21 and match, while 3 and 11
	 * differ by 8 and do not. A null jewel never matches.
	 */
	private boolean sameType(JewelSprite jewel1,JewelSprite jewel2)
	{
		boolean ret = true;
		if(jewel1 == null || jewel2 == null)
			ret = false;
		else{
			int type1 = jewel1.getType();
			int type2 = jewel2.getType();
			if(type1 >= type2)
			{
				if((type1 - type2) % 7 != 0)
				{
					ret = false;
				}
			}else{
				if((type2 - type1) % 7 != 0)
				{
					ret = false;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Types 22 to 28 clear every jewel on the board with the same base color, each with a ray
	 * animation.
	 */
	private void addRayJewel(JewelSprite jewel)
	{
		if(jewel == null) return;
		if(jewel.getType() < 22 || jewel.getType() > 28)
			return;
		for(int i=0;i<ROWS;i++)
		{
			for(int j=0;j<COLUMNS;j++)
			{
				if(sameType(jewel,jewelSprites[i][j]))
				{
					addRay(i,j);
					insertIntoJewelClears(i, j);
				}
			}
		}
	}
	
	/**
	 * Shows a ray falling onto cell (i,j) and a burst on the cell. The ray's height is set so that
	 * its bottom meets the top of the jewel.
	 */
	private void addRay(int i,int j)
	{
		final BombSprite Ray = gameActivity.getRay();
		float height;
		// Cells above y 150 get a fixed 180 px ray; lower cells get one reaching from about 30 px
		// above the screen's top edge.
		if(points[i][j].y < 150)
		{
			height = 180;
		}
		else
			height = points[i][j].y + 30;
		Ray.setHeight(height);
		Ray.setPosition(points[i][j].x + (JEWEL_SIZE - Ray.getWidth())/2,points[i][j].y - Ray.getHeightScaled());
		
		gameScene.getChildByIndex(LAYER_TOP).attachChild(Ray);
		Ray.setInUse(true);
		Ray.animate(50,false,new AnimatedSprite.IAnimationListener(){

			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				removeBombSprite(Ray);
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				
			}
			
		});
		addBombRay(i,j);
	}
	
	/**
	 * Plays a one-shot burst centered on cell (i,j). It only animates; clearing is done by whoever
	 * called it.
	 */
	private void addBombRay(int i,int j)
	{
		final BombSprite bomb = gameActivity.getBombRay();		
		bomb.setPosition(points[i][j].x + (JEWEL_SIZE - bomb.getWidthScaled())/2,
				points[i][j].y + (JEWEL_SIZE - bomb.getHeightScaled())/2);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(bomb);
		bomb.setInUse(true);
		bomb.animate(40,false,new AnimatedSprite.IAnimationListener(){

			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				removeBombSprite(bomb);
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				
			}
			
		});
	}
	
	/**
	 * Counts cells that still need clears (block above 0) and hold a jewel; bombRandomSingleJewel
	 * picks among these.
	 */
	private int getBlockedNum()
	{
		int num = 0;
		for(int i=0;i<ROWS;i++)
			for(int j=0;j<COLUMNS;j++)
			{
				if(blocks[i][j] > 0 && jewelSprites[i][j] != null )
					num++;
			}
		return num;
	}
	
	/**
	 * Chooses one such cell with equal odds, marks it for clearing with a ray animation, and
	 * triggers any special it holds. This helps finish the block goal.
	 */
	private void bombRandomSingleJewel()
	{
		int tempRow = -1;
		int tempColumn = -1;
		int num = getBlockedNum();
		// With no cell still needing clears there is nothing to target, and the method returns
		// before the index search.
		if(num == 0) return;
		int index = rand.nextInt(num);
		int tempNum = 0;
		for(int i=0;i<ROWS;i++)
		{
			for(int j=0;j<COLUMNS;j++)
			{
				// Only candidate cells count toward the index, so index n selects the nth
				// candidate in row-major order.
				if(blocks[i][j] <=0 || jewelSprites[i][j] == null ) continue;
				if(tempNum == index)
				{
					tempRow = i;
					tempColumn = j;
					break;
				}
				tempNum++;
			}
			if(tempRow != -1)
				break;
		}
		// The special effects run here as well as inside insertIntoJewelClears, so a cell that is
		// already queued still triggers its special.
		if(jewelSprites[tempRow][tempColumn] != null)
		{
			addBombJewel(jewelSprites[tempRow][tempColumn]);
			addHVJewel(jewelSprites[tempRow][tempColumn]);
			addRayJewel(jewelSprites[tempRow][tempColumn]);
		}
		addRay(tempRow,tempColumn);
		insertIntoJewelClears(tempRow, tempColumn);
	}
	
	/**
	 * Upgrades the jewel at the start of a run instead of clearing it. A cross of two runs of
	 * three or more, or a straight run of four or more, turns a plain jewel (type below 8) into a
	 * special one. Doing so weakens the block under it, fires a random targeted clear, shakes the
	 * camera and adds 10 points. Only the sprite's type changes; grids keeps the base value, so
	 * the jewel still matches its color later.
	 */
	private void changeTheSpecialJewel(JewelSprite jewel)
	{
		int randInt = rand.nextInt(100);
		// A cross: a run of three or more both ways through this cell.
		if(horiList.size() >= 3 && vertList.size() >= 3)
		{
			if(jewel.getType() < 8)
			{
				minusTheBlock(jewel.getRow(),jewel.getColumn());
				addBombRay(jewel.getRow(),jewel.getColumn());
				bombRandomSingleJewel();
				if(JewelMatch2.effectState)
				gameActivity.blastSound.play();
				gameActivity.mCamera.shake(0.3f, 6.0f);
				// The odds grow with the level. For example, at level 40 (randInt 0 to 99): under
				// 20 gives +28, a time-bonus jewel; 20 to 39 gives +21, a color ray; otherwise
				// +14, a row-and-column jewel. From level 80 up the +21 cut stops at 80.
				if(randInt < gameActivity.currLevel/2)
					jewel.setType(jewel.getType()+28);
				else{
					if(randInt < (gameActivity.currLevel>80?80:gameActivity.currLevel))
						jewel.setType(jewel.getType()+21);
					else
						jewel.setType(jewel.getType()+14);
				}
				score += 10;
				// Taking it out of jewelClears keeps the upgraded jewel on the board.
				jewelClears.remove(getKey(jewel.getRow(),jewel.getColumn()));
			}
		}else{
			// A straight run of exactly four gives a bomb (+7). Five or more give row-and-column
			// (+14) 30% of the time, a color ray (+21) 40%, or a time bonus (+28) 30%.
			if(horiList.size() >= 4)
				{
					if(jewel.getType() < 8)
					{
						minusTheBlock(jewel.getRow(),jewel.getColumn());
						addBombRay(jewel.getRow(),jewel.getColumn());
						bombRandomSingleJewel();
						if(JewelMatch2.effectState)
						gameActivity.blastSound.play();
						gameActivity.mCamera.shake(0.3f, 6.0f);
						if(horiList.size()==4)
						{
							jewel.setType(jewel.getType()+7);
						}
						else
						if(randInt < 30)
							jewel.setType(jewel.getType()+14);
						else{
							if(randInt < 70)
								jewel.setType(jewel.getType()+21);
							else
								jewel.setType(jewel.getType()+28);
						}
						score += 10;
						jewelClears.remove(getKey(jewel.getRow(),jewel.getColumn()));
					}
				}
			else{
				if(vertList.size()>= 4)
				{
					if(jewel.getType() < 8)
					{
						minusTheBlock(jewel.getRow(),jewel.getColumn());
						addBombRay(jewel.getRow(),jewel.getColumn());
						bombRandomSingleJewel();
						if(JewelMatch2.effectState)
						gameActivity.blastSound.play();
						gameActivity.mCamera.shake(0.3f, 6.0f);
						if(vertList.size()==4)
						{
							jewel.setType(jewel.getType()+7);
						}
						else
						if(randInt < 30)
							jewel.setType(jewel.getType()+14);
						else{
							if(randInt < 70)
								jewel.setType(jewel.getType()+21);
							else
								jewel.setType(jewel.getType()+28);
						}
						score += 10;
						jewelClears.remove(getKey(jewel.getRow(),jewel.getColumn()));
					}
				}
			}
		}
	}
	
	/**
	 * Finds every run of three or more on the settled board, queues those cells and the cells
	 * their specials reach, and upgrades run starts. It then clears them or moves to TEST when
	 * nothing matched.
	 */
	private void logicCheck()
	{
		// While any jewel is still falling the state stays CHECK, so the scan is tried again next
		// frame.
		if(isAllNormal())
		{
			jewelClears.clear();
			for(int i = 0; i < ROWS; i++)
				for(int j = 0; j <COLUMNS; j++)
				{
					// canSingle is false, so each run is reported once, from its first cell.
					checkHorizontal(i,j,false);
					checkVertical(i,j,false);
					int k;
					if(horiList.size() >= 3)
					{
						for(k=0;k<horiList.size();k++)
						{
							JewelSprite jewel = horiList.get(k);
							addBombJewel(jewel);
							addHVJewel(jewel);
							addRayJewel(jewel);
							jewelClears.put(getKey(jewel.getRow(),jewel.getColumn()), jewel);
						}
					}
					if(vertList.size() >=3)
					{
						for(k=0;k<vertList.size();k++)
						{
							JewelSprite jewel = vertList.get(k);
							addBombJewel(jewel);
							addHVJewel(jewel);
							addRayJewel(jewel);
							jewelClears.put(getKey(jewel.getRow(),jewel.getColumn()), jewel);
						}
					}
					// Called after the run cells are queued, so the upgrade can take its own cell
					// back out of jewelClears. It uses the lists just computed for this cell and
					// is a no-op for cells that start no long run.
					changeTheSpecialJewel(jewelSprites[i][j]);
				}
			if(jewelClears.size() == 0)
				gameState = STATE_TEST;
			else
				jewelClearBombs();
		}
	}
	
	/**
	 * Removal is posted to the engine's update thread instead of detaching from inside the
	 * animation callback; the sprite then goes back to the pool.
	 */
	private void removeBombSprite(final BombSprite bomb)
	{
		gameActivity.runOnUpdateThread(new Runnable(){
			public void run()
			{
				bomb.detachSelf();
				bomb.setInUse(false);
			}
		});
	}
	
	/**
	 * Lowers the block count of a cell by one, down to 0, and shows the matching tile. Hole cells
	 * (-1) and finished cells are left as they are.
	 */
	private void minusTheBlock(int row,int column)
	{
		if(blocks[row][column] <=0) return;
		blocks[row][column] --;
		blockSprites[row][column].setCurrentTileIndex(blocks[row][column]);
	}
	
	/**
	 * Removes every queued jewel, scores it, and moves to BUBBLE. jewelSoundIndex counts cascades
	 * in a row and scales both the sound and the points.
	 */
	private void jewelClearBombs()
	{
		soundTime = 0.0f;
		// Clamped so deep cascades keep playing the last sound instead of reading past the array.
		if(jewelSoundIndex > gameActivity.jewelBombSounds.length - 1) {
			jewelSoundIndex = gameActivity.jewelBombSounds.length - 1;
		}
		if(JewelMatch2.effectState)
		gameActivity.jewelBombSounds[jewelSoundIndex].play();
		// From the fifth cascade in a row on (index above 3), each cascade also fires a random
		// targeted clear.
		if(jewelSoundIndex > 3)
		{
			bombRandomSingleJewel();
			gameActivity.mCamera.shake(0.3f, 6.0f);
			if(JewelMatch2.effectState)
			gameActivity.blastSound.play();
		}
		// Raised before scoring, so the first clear after a reset pays the base points times 2.
		// For example, a plain jewel gives (1+1)*10 = 20, a bomb (1+1)*20 = 40, and a color ray
		// (1+1)*40 = 80.
		jewelSoundIndex++;
		Iterator<Map.Entry<String, JewelSprite>> iter = jewelClears.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry<String, JewelSprite> entry = iter.next();
		    JewelSprite jewel = jewelClears.get(entry.getKey());
		    int i = jewel.getRow();
		    int j = jewel.getColumn();
		    
		    // A marked cell loses one level of its mark, and its jewel stays with its grids value
		    // unchanged.
		    if(markGrids[i][j] != 0)
		    {
		    	processMarks(i,j);
		    	continue;
		    }
			
			// Setting grids to 0 flags the cell as empty for logicBubble, and the block under it
			// is weakened.
			grids[i][j] = 0;
			minusTheBlock(i, j);
			// Types 8 to 28 are specials. Bombs pay 20, row-and-column 30 and color rays 40 points
			// per multiplier step, and each shakes the camera.
			if(jewel.getType() > 7 && jewel.getType() < 29)
			{
				addBombRay(i,j);
				if(jewel.getType() > 7 && jewel.getType() < 15)
				{
					if(JewelMatch2.effectState)
					gameActivity.bombSound.play();
			        score += (jewelSoundIndex + 1) * 20;
				}
				else{
					if(jewel.getType() > 14 && jewel.getType() < 22)
					{
						if(JewelMatch2.effectState)
						gameActivity.fireSound.play();
						score += (jewelSoundIndex + 1) * 30;
					}
					else
						if(jewel.getType() > 21 && jewel.getType() < 29)
						{
							if(JewelMatch2.effectState)
							gameActivity.bombSound.play();
							score += (jewelSoundIndex + 1) * 40;
						}
				}
				gameActivity.mCamera.shake(0.3f, 6.0f);
			}else{
				// Plain and time-bonus jewels get the ordinary burst animation and pay 10 per
				// multiplier step.
				final BombSprite bomb = gameActivity.getBombSprite();		
				bomb.setPosition(points[i][j].x + (JEWEL_SIZE - bomb.getWidthScaled())/2,
						points[i][j].y + (JEWEL_SIZE - bomb.getHeightScaled())/2);
				gameScene.getChildByIndex(LAYER_TOP).attachChild(bomb);
				bomb.setInUse(true);
				bomb.animate(40,false,new AnimatedSprite.IAnimationListener(){

					@Override
					public void onAnimationFinished(AnimatedSprite arg0) {
						removeBombSprite(bomb);
					}

					@Override
					public void onAnimationFrameChanged(AnimatedSprite arg0,
							int arg1, int arg2) {
						
					}

					@Override
					public void onAnimationLoopFinished(AnimatedSprite arg0,
							int arg1, int arg2) {
						
					}

					@Override
					public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
						
					}
					
				});
				
				// Types above 28 come only from changeTheSpecialJewel's +28 upgrade and also send
				// a time bonus to the bar.
				if(jewel.getType() > 28)//add time bonus
					addTimeBonus(jewel.getRow(),jewel.getColumn());
				score += (jewelSoundIndex + 1) * 10;
			}
			// The sprite goes back to the pool at once; the cell's null entry is what bubbleToTop
			// moves upward.
			jewel.detachSelf();
			jewel.setInUse(false);
			jewelSprites[i][j] = null;
		}
		jewelClears.clear();
		gameState = STATE_BUBBLE;
	}
	
	/**
	 * Flies a bonus icon from cell (i,j) to the time bar at 300 px per second and gives back
	 * seconds when it lands. For example, a start 300 px away lands after 1 s.
	 */
	private void addTimeBonus(int i,int j)
	{
		final TimeBonus timeB = gameActivity.getTimeBonus();
		timeB.setPosition(points[i][j].x + (JEWEL_SIZE - timeB.getWidthScaled())/2,
				points[i][j].y + (JEWEL_SIZE - timeB.getHeightScaled())/2);
		timeB.setInUse(true);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(timeB);
		float duration = MathUtils.distance(timeB.getX(),timeB.getY(),215,674)/300;
		MoveModifier moveModifier = new MoveModifier(duration,timeB.getX(), 215,timeB.getY(),674,new IEntityModifier.IEntityModifierListener(){

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0,
					IEntity arg1) {
				if(gameActivity.arcade)
				{
					// Lowering used time refills the bar: 50 s in arcade, 30 s otherwise, never
					// below 0. The bar width is redrawn on the next frame that runs the clock.
					time -= 50;
				}else
				time -= 30;
				if(time <= 0)
				{
					time = 0;
				}
				if(JewelMatch2.effectState)
				gameActivity.timeBonusSound.play();
				removeTimeBonus(timeB);
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}
			
		});
		moveModifier.setAutoUnregisterWhenFinished(true);
		timeB.registerEntityModifier(moveModifier);
	}
	
	/**
	 * Detaches the bonus icon on the update thread and returns it to the pool.
	 */
	private void removeTimeBonus(final TimeBonus timeB)
	{
		gameActivity.runOnUpdateThread(new Runnable(){
			public void run()
			{
				timeB.detachSelf();
				timeB.setInUse(false);
			}
		});
	}
	
	/**
	 * The level is won when no cell still needs a clear. The break leaves only the inner loop, but
	 * one cell above 0 is enough to return false.
	 */
	private boolean checkWin()
	{
		boolean b = true;
		for(int i = 0; i < ROWS; i++)
			for(int j = 0; j < COLUMNS; j++)
				if(blocks[i][j] > 0)
				{
					b = false;
					break;
				}
		return b;
	}
	
	/**
	 * True when at least one swap on the board would form a run of three.
	 */
	private boolean checkMove()
	{
		for(int i=0;i<ROWS;i++)
		{
			for(int j=0; j<COLUMNS;j++)
			{
				if(testRowColumn(i,j))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Tries swapping (i,j) with its right neighbour and then with the cell below. It only swaps
	 * grids values, checks for a run through either cell, and swaps back before returning. Marked
	 * cells and cells without a jewel are never part of a swap here.
	 */
	private boolean testRowColumn(int i,int j)
	{
		boolean canSwap = false;
		if(jewelSprites[i][j] == null)
			return false;
		if(markGrids[i][j] > 0)
			return false;
		if(j+1<COLUMNS)
		{
			// The partner must hold a jewel (value above 0) and carry no mark, the same rule the
			// touch handlers apply.
			if(grids[i][j+1] > 0 && markGrids[i][j+1] == 0)//swap with right
			{
				int type = grids[i][j];
				grids[i][j] = grids[i][j+1];
				grids[i][j+1] = type;
				checkHorizontal(i,j,true);
				if(horiList.size()>= 3)
					canSwap = true;
				if(!canSwap)
				{
					checkVertical(i,j,true);
					if(vertList.size()>= 3)
						canSwap = true;
				}
				if(!canSwap)
				{
					checkHorizontal(i,j + 1,true);
					if(horiList.size()>= 3)
						canSwap = true;
				}
				if(!canSwap)
				{
					checkVertical(i,j + 1,true);
					if(vertList.size()>= 3)
						canSwap = true;
				}
				
				// The swap is always undone, because grids is the live board and the next test
				// would otherwise see the trial layout.
				type = grids[i][j];
				grids[i][j] = grids[i][j+1];
				grids[i][j+1] = type;
				if(canSwap)
					return true;
			}
		}
		if(i+1<ROWS)
		{
			if(grids[i + 1][j] > 0 && markGrids[i + 1][j] == 0)//swap with the jewel below
			{
				int type = grids[i][j];
				grids[i][j] = grids[i+1][j];
				grids[i+1][j] = type;
				checkHorizontal(i,j,true);
				if(horiList.size()>= 3)
					canSwap = true;
				if(!canSwap)
				{
					checkVertical(i,j,true);
					if(vertList.size()>= 3)
						canSwap = true;
				}
				if(!canSwap)
				{
					checkHorizontal(i + 1,j,true);
					if(horiList.size()>= 3)
						canSwap = true;
				}
				if(!canSwap)
				{
					checkVertical(i + 1,j,true);
					if(vertList.size()>= 3)
						canSwap = true;
				}
				
				type = grids[i][j];
				grids[i][j] = grids[i+1][j];
				grids[i+1][j] = type;
				if(canSwap)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs once cascades stop. A won level saves progress and goes to LEVELCOMPLETE; a board with
	 * a move waits for input; otherwise the no-move banner shows and the board is reshuffled.
	 */
	private void logicTest()
	{
		if(checkWin())
		{
			if(firstJewel != null)
			{
				selectedSprite.setVisible(false);
				firstJewel = null;
			}
			if(!gameActivity.arcade)
			{
				SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",Context.MODE_APPEND);
				SharedPreferences.Editor edit = sharedPre.edit();		
				if(MainActivity.ADVANCE)
				{
					// Unlocks the next level only when the finished level is at or beyond the
					// stored highest level, so replaying an earlier level never lowers it.
					if(gameActivity.currLevel >= sharedPre.getInt("topAdvanLevel", 1))
					{
						edit.putInt("topAdvanLevel", gameActivity.currLevel + 1);
					}
				}else{
					if(gameActivity.currLevel >= sharedPre.getInt("toplevel", 1))
					{
						edit.putInt("toplevel", gameActivity.currLevel + 1);
					}
				}
				edit.commit();
			}	
			if(JewelMatch2.effectState)
			gameActivity.winSound.play();
			
			gameState = STATE_LEVELCOMPLETE;
		}else
		if(checkMove())
			gameState = STATE_TOUCH;
		else{
			if(firstJewel != null)
			{
				selectedSprite.setVisible(false);
				firstJewel = null;
			}
			noMoveSprite.clearEntityModifiers();
			// Flips the banner once over 0.8 s, holds it 0.2 s, then hides it. Old modifiers are
			// cleared first so back-to-back reshuffles restart it.
			noMoveSprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0,
						IEntity arg1) {
					noMoveSprite.setVisible(false);
				}

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0,
						IEntity arg1) {
					
				}
				
			},new RotationModifier(0.8f,0,360),new DelayModifier(0.2f)));
			noMoveSprite.setVisible(true);
			if(JewelMatch2.effectState)
			gameActivity.nomoveSound.play();
			gameState = STATE_REARRANGE;
		}
	}
	
	/**
	 * Moves the empty cell at (i,j) up its column by swapping with the next non-hole cell above,
	 * again and again. Each jewel above it moves down one slot. For example, rows 0 to 3 holding
	 * A, B, C, 0 become A, B, 0, C, then A, 0, B, C, then 0, A, B, C.
	 */
	private void bubbleToTop(int i,int j)
	{
		int k,index;
		index = i;
		while(index >=0)
		{
			k = index -1;
			while(k >= 0)
			{
				// Hole cells (-1) are jumped over, so jewels drop across gaps in the board.
				if(grids[k][j] != -1)
					break;
				else
					k--;
			}
			if(k >=0)
			{
				// A cell marked MARK_ICE_MIN or above holds its jewel, so the empty cell stops
				// moving up below it.
				if(markGrids[k][j] >= MARK_ICE_MIN)
					break;
				JewelSprite tempSprite = jewelSprites[index][j];
				int type = grids[index][j];
				jewelSprites[index][j] = jewelSprites[k][j];
				if(jewelSprites[index][j] != null)
					jewelSprites[index][j].setRowColumn(index, j);
				grids[index][j] = grids[k][j];
				jewelSprites[k][j] = tempSprite;
				if(jewelSprites[k][j] != null)
					jewelSprites[k][j].setRowColumn(k, j);
				grids[k][j] = type;
			}
			// When no cell is above, k is -1 and the outer loop ends.
			index = k; 
		}
	}
	
	/**
	 * Puts a new random plain jewel in empty cell (i,j) and stacks it above the board with the
	 * jewels already added higher in the column, so logicFall drops the whole group together.
	 */
	private void addNewSprite(int i,int j)
	{
		grids[i][j] = rand.nextInt(MainActivity.ADVANCE?6:JEWEL_NUM) + 1;
		final JewelSprite newJewel = gameActivity.getJewelSprite(grids[i][j]);
		newJewel.setPosition(points[i][j].x,points[0][j].y - BLOCK_SIZE);
		newJewel.setInUse(true);
		newJewel.setRowColumn(i, j);
		
		gameScene.getChildByIndex(LAYER_JEWEL).attachChild(newJewel);
		
		jewelSprites[i][j] = newJewel;
		jewelSprites[i][j].clearEntityModifiers();
		// Jewels added above are moved up one block per row of distance. For example, with rows 0
		// and 1 empty, row 0 is placed one block over the board, then moved two blocks over it
		// when row 1 takes the one-block slot. Hole rows count in the distance but have no sprite
		// to move.
		int tempRow = i-1;
		for(; tempRow>=0; --tempRow)
		{
			if(jewelSprites[tempRow][j] != null)
				jewelSprites[tempRow][j].setPosition(points[i][j].x,jewelSprites[i][j].getY() - (i - tempRow)*BLOCK_SIZE);
		}
	}
	
	/**
	 * Moves each column's empty cells to the top, then fills them with new jewels, and goes to
	 * FALL.
	 */
	private void logicBubble()
	{
		for(int j=0;j<COLUMNS;j++)
		{
			for(int i=0;i<ROWS;i++)
			{
				if(grids[i][j] == 0)
				{
					bubbleToTop(i,j);
				}
			}
		}
		
		// Only empty cells above the first occupied cell in each column are refilled; holes are
		// skipped.
		for(int j=0;j<COLUMNS;j++)
		{
			for(int i=0;i<ROWS;i++)
			{
				if(grids[i][j] == -1)
					continue;
				if(grids[i][j] > 0)
					break;
				if(grids[i][j] == 0)
					addNewSprite(i,j);
			}
		}
		gameState = STATE_FALL;
	}
	
	/**
	 * Animates a jewel from where it is to its cell: a 10 px hop up, the fall, and a 10 px bounce.
	 * It marks the jewel moving until the animation ends, which isAllNormal waits for.
	 */
	private void moveJewel(final JewelSprite jewel,boolean sort)
	{
		if(jewel == null) return;
		int i = jewel.getRow();
		int j = jewel.getColumn();
		float fallDuration;
		
		fallDuration = 0.08f;
		if(!sort)
			fallDuration = fallDuration * ((points[i][j].y - jewel.getY() + 5 )/BLOCK_SIZE);
			
		SequenceEntityModifier moveModifier = new SequenceEntityModifier(
	        		new IEntityModifier.IEntityModifierListener()
				{
	
					@Override
					public void onModifierStarted(IModifier<IEntity> arg0,
							IEntity arg1) { }
	
					@Override
					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
						jewel.setJewelState(JewelSprite.JEWEL_NORMAL);
					}
				},
				new MoveModifier(0.06f, jewel.getX(), jewel .getX(),
						jewel.getY(), jewel.getY() - 10),
				new MoveModifier(fallDuration, jewel.getX(), jewel.getX(),
						jewel.getY() - 10,points[i][j].y),
				new MoveModifier(0.06f,jewel.getX(),jewel.getX(),
						points[i][j].y,points[i][j].y - 10),
				new MoveModifier(0.06f,jewel.getX(),jewel.getX(),
						points[i][j].y - 10,points[i][j].y)
	    );
		// Old modifiers are cleared so a jewel that is still moving from an earlier fall starts
		// over from its current position toward the new cell.
		jewel.setJewelState(JewelSprite.JEWEL_MOVING);
		jewel.clearEntityModifiers();
		jewel.registerEntityModifier(moveModifier);
		moveModifier.setAutoUnregisterWhenFinished(true);
	}
	
	/**
	 * Starts a fall for every jewel drawn above its cell, from the bottom row up, then goes
	 * straight to CHECK, which waits until they settle.
	 */
	private void logicFall()
	{
		int i,j;
		for(i = 8; i >= 0; i--)
			for(j = 0; j < COLUMNS; j++)
			{
				if(jewelSprites[i][j] == null)
					continue;
				if(jewelSprites[i][j].getY() < points[i][j].y)
						moveJewel(jewelSprites[i][j],false);
			}
		gameState = STATE_CHECK;
	}
	
	/**
	 * Sets the idle state first so the swap animation starts once; its finish callback then picks
	 * CHECKSWAP.
	 */
	private void logicSwap()
	{
		gameState = -1;
	    swapFirstAndSecondJewel(true);
	}
	
	/**
	 * Same as logicSwap but undoes a swap that matched nothing; its callback returns to TOUCH.
	 */
	private void logicSwapBack()
	{
		gameState = -1;
	    swapFirstAndSecondJewel(false);
	}
	
	/**
	 * After a swap, finds runs through both moved cells (both directions, canSingle true), queues
	 * them and any special reach, and upgrades either cell. It clears if anything matched and
	 * otherwise swaps back.
	 */
	private void logicCheckSwap()
	{
		jewelClears.clear();
		checkHorizontal(firstJewel.getRow(),firstJewel.getColumn(),true);
		checkVertical(firstJewel.getRow(),firstJewel.getColumn(),true);
		int k = 0;
		if(horiList.size() >= 3)
		{
			for(k=0;k<horiList.size();k++)
			{
				JewelSprite jewel = horiList.get(k);
				addBombJewel(jewel);
				addHVJewel(jewel);
				addRayJewel(jewel);
				jewelClears.put(getKey(jewel.getRow(),jewel.getColumn()), jewel);
			}
		}
		if(vertList.size() >=3)
		{
			for(k=0;k<vertList.size();k++)
			{
				JewelSprite jewel = vertList.get(k);
				addBombJewel(jewel);
				addHVJewel(jewel);
				addRayJewel(jewel);
				jewelClears.put(getKey(jewel.getRow(),jewel.getColumn()), jewel);
			}
		}
		// Must run before the second cell is checked, because that check refills horiList and
		// vertList.
		changeTheSpecialJewel(firstJewel);
		
		checkHorizontal(secondJewel.getRow(),secondJewel.getColumn(),true);
		checkVertical(secondJewel.getRow(),secondJewel.getColumn(),true);
		
		if(horiList.size() >= 3)
		{
			for(k=0;k<horiList.size();k++)
			{
				JewelSprite jewel = horiList.get(k);
				addBombJewel(jewel);
				addHVJewel(jewel);
				addRayJewel(jewel);
				jewelClears.put(getKey(jewel.getRow(),jewel.getColumn()), jewel);
			}
		}
		if(vertList.size() >=3)
		{
			for(k=0;k<vertList.size();k++)
			{
				JewelSprite jewel = vertList.get(k);
				addBombJewel(jewel);
				addHVJewel(jewel);
				addRayJewel(jewel);
				jewelClears.put(getKey(jewel.getRow(),jewel.getColumn()), jewel);
			}
		}
		changeTheSpecialJewel(secondJewel);
		
		// No run through either cell means the swap did not count, so it is undone.
		if(jewelClears.size() == 0)
		{
			if(JewelMatch2.effectState)
			gameActivity.swapbackSound.play();
			gameState = STATE_SWAPBACK;
		}
		else{
			jewelClearBombs();
			// Both selections are dropped because the jewels may be cleared or moved by the
			// cascade.
			firstJewel = null;
			secondJewel = null;
		}
	}
	
	/**
	 * Completes a swap in the data. It snaps both sprites to their new cells and exchanges them in
	 * jewelSprites and grids. It also exchanges the two references, so firstJewel always names the
	 * sprite now in the first cell; calling it twice restores the board.
	 */
	private void swapJewelGrid()
	{
		int row1 = firstJewel.getRow();
		int col1 = firstJewel.getColumn();
		int row2 = secondJewel.getRow();
		int col2 = secondJewel.getColumn();
		firstJewel.setPosition(points[row2][col2].x, points[row2][col2].y);
		secondJewel.setPosition(points[row1][col1].x, points[row1][col1].y);
		
		// The swap is traced by hand: the sprite that was second now sits in the first cell and
		// becomes firstJewel, and the original first becomes secondJewel.
		JewelSprite temp = firstJewel;
		firstJewel = secondJewel;
		firstJewel.setRowColumn(row1, col1);
		secondJewel = temp;
		secondJewel.setRowColumn(row2,col2);
		
		jewelSprites[firstJewel.getRow()][firstJewel.getColumn()] = firstJewel;
		jewelSprites[secondJewel.getRow()][secondJewel.getColumn()] = secondJewel;
		
		// The cells now hold each other's sprites, so their grids values are swapped to match.
		int type = grids[firstJewel.getRow()][firstJewel.getColumn()];
		grids[firstJewel.getRow()][firstJewel.getColumn()] = grids[secondJewel.getRow()][secondJewel.getColumn()];
		grids[secondJewel.getRow()][secondJewel.getColumn()] = type;
	}
	
	/**
	 * Slides the two jewels into each other's cells over 0.08 s. swap true goes to CHECKSWAP
	 * afterwards; false ends a swap-back and returns to input.
	 */
	private void swapFirstAndSecondJewel(final boolean swap)
	{
		SequenceEntityModifier firstModifier = new SequenceEntityModifier(
				new MoveModifier(0.08f,firstJewel.getX(),secondJewel.getX(),firstJewel.getY(),secondJewel.getY())
	    );
		SequenceEntityModifier secondModifier = new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener()
				{

					@Override
					public void onModifierStarted(IModifier<IEntity> arg0,
							IEntity arg1) { }

					@Override
					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
						// Only the second modifier has a listener, so the data swap happens once,
						// when the slides finish.
						swapJewelGrid();
						if(swap)
							gameState = STATE_CHECKSWAP;
						else{
							firstJewel = null;
							secondJewel = null;
							// A rejected swap ends the combo, so the next clear scores from the
							// base multiplier.
							jewelSoundIndex = 0;
							gameState = STATE_TOUCH;
						}
					}
				},
				new MoveModifier(0.08f,secondJewel.getX(),firstJewel.getX(),secondJewel.getY(),firstJewel.getY())
	    );
		firstJewel.clearEntityModifiers();
		firstJewel.registerEntityModifier(firstModifier);
		firstModifier.setAutoUnregisterWhenFinished(true);
		
		secondJewel.clearEntityModifiers();
		secondJewel.registerEntityModifier(secondModifier);
		secondModifier.setAutoUnregisterWhenFinished(true);
	}
	
	/**
	 * Spins out every jewel, then after 1 s refills each board cell with a random jewel and
	 * replays the drop-in sweep. Marks are kept because removeAllJewels skips them in this state.
	 */
	private void logicRearrange()
	{
		removeAllJewels();
		gameState = -1;
		gameScene.registerUpdateHandler(new TimerHandler(1.0f,new ITimerCallback(){

			@Override
			public void onTimePassed(TimerHandler handler) {
				for(int i = 0; i < ROWS; i++)
					for(int j = 0; j < COLUMNS; j++)
					{
						// Holes (-1) and cells already empty (0) get no new jewel.
						if(grids[i][j] == -1 || grids[i][j] == 0)
							continue;
						grids[i][j] = rand.nextInt(MainActivity.ADVANCE?6:JEWEL_NUM) + 1;
						jewelSprites[i][j] = gameActivity.getJewelSprite(grids[i][j]);
						jewelSprites[i][j].setPosition(points[i][j].x, 0 - jewelSprites[i][j].getHeightScaled());
						jewelSprites[i][j].setInUse(true);
						jewelSprites[i][j].setRowColumn(i, j);
						gameScene.getChildByIndex(LAYER_JEWEL).attachChild(jewelSprites[i][j]);
					}
				readyRow = 8;
				readyColumn = 0;
				readyTime = readyInterval;					
				// false keeps logicReady from hiding the win-screen stars and buttons after a
				// reshuffle.
				newLevel = false;
				gameState = STATE_READY;
				gameScene.unregisterUpdateHandler(handler);
			}
			
		}));
	}
	
	/**
	 * Removes every jewel from the grid at once and animates the sprites away. Except during a
	 * reshuffle it also removes every mark and zeros markGrids.
	 */
	private void removeAllJewels()
	{
		for(int i=0;i<ROWS;i++)
		{
			for(int j=0;j<COLUMNS;j++)
			{
				rotateScaleMoveJewel(jewelSprites[i][j]);
				jewelSprites[i][j] = null;
				// The test uses gameState as it is when this is called, so the caller must still
				// be in STATE_REARRANGE for marks to survive.
				if(gameState == STATE_REARRANGE)
					continue;
				if(markSprites[i][j] != null)
				{
					markSprites[i][j].detachSelf();
					markSprites[i][j].setInUse(false);
					markSprites[i][j] = null;
				}
				markGrids[i][j] = 0;
			}
		}
	}
	
	/**
	 * Shrinks and spins a jewel over 1 s, then returns it to the pool. Null cells are skipped.
	 */
	private void rotateScaleMoveJewel(final JewelSprite jewel)
	{
		if(jewel == null) return;
		ParallelEntityModifier jewelAnimate = new ParallelEntityModifier(
				new IEntityModifier.IEntityModifierListener(){
					
				@Override
				public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
					removeJewel(jewel);
				}

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
					
				}
			},
				new ScaleModifier(1.0f,1.0f,0.2f),
				new RotationModifier(1.0f,0.0f,360.0f)
		);
		jewel.clearEntityModifiers();
		jewel.registerEntityModifier(jewelAnimate);
		jewelAnimate.setAutoUnregisterWhenFinished(true);
	}
	
	/**
	 * Detaches the jewel on the update thread and marks it free for reuse.
	 */
	public void removeJewel(final JewelSprite jewel)
	{
		gameActivity.runOnUpdateThread(new Runnable(){
			public void run()
			{
				jewel.detachSelf();
				jewel.setInUse(false);
			}
		});
	}
	
	/**
	 * Clears the board with the spin-out animation and moves to the win state after 1 s; -1 holds
	 * the state until then.
	 */
	private void logicLevelComplete()
	{
		removeAllJewels();
		gameState = -1;
		gameScene.registerUpdateHandler(new TimerHandler(1.0f,new ITimerCallback(){

			@Override
			public void onTimePassed(TimerHandler handler) {
				gameState = STATE_WINLEVEL;
				gameScene.unregisterUpdateHandler(handler);
			}
			
		}));
	}
	
	/**
	 * The first call opens the win scene and copies the scores. Each later frame drains up to 2 s
	 * of timeRemain into the shown score. Once nothing is left, it saves the best score, works out
	 * the stars, and on the following frame starts the star animations once.
	 */
	private void logicWinLevel()
	{	
		if(gameScene.hasChildScene())
		{
			// Each frame moves up to 2 s at 100 points per second. For example, 5 s left pays 200,
			// 200, then 100 over three frames.
			if(timeRemain > 0)
			{
				float timeTemp = timeRemain;
				timeRemain -= 2.0f;
				if(timeRemain <= 0)
				{
					timeRemain = 0;
				}
				if(JewelMatch2.effectState)
				gameActivity.countSound.play();
				// Points come from the time actually drained, so the last partial step pays only
				// for what was left.
				gameActivity.currScore.setNumber(gameActivity.currScore.getNumber()+(int)((timeTemp - timeRemain)*100));
				timebar.setBarWidth(barWidth * timeRemain/totalTime);
				if(timeRemain == 0)
				{
					SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",Context.MODE_APPEND);
					SharedPreferences.Editor edit = sharedPre.edit();
					// Uses the same key as initLevel's best-score read.
					if(gameActivity.currScore.getNumber() > bestScoreString.getNumber())
					{
						edit.putInt((MainActivity.ADVANCE?MainActivity.ADVAN:"")+"best"+gameActivity.currLevel, gameActivity.currScore.getNumber());
					}
					edit.commit();
					// Normal levels judge stars on the final total with the bonus; arcade stars
					// were already set when the win scene opened.
					if(!gameActivity.arcade){
						if(gameActivity.currScore.getNumber() >= STAR_THREE_SCORE)
						{
							star_num = 3;
						}
						else{
							if(gameActivity.currScore.getNumber() >= STAR_TWO_SCORE){
								star_num = 2;
							}else{
								star_num = 1;
							}
						}
					}
					
				}
			}
			else{
				
				// The stars appear in turn: star 1 at once, star 2 after 0.6 s and star 3 after
				// 1.2 s, each zooming in from 10 times scale while fading in.
				if(star_num - 1 >= 0)
				{
					gameActivity.star1Sprite.clearEntityModifiers();
					gameActivity.star1Sprite.setVisible(true);				
					gameActivity.star1Sprite.registerEntityModifier(new ParallelEntityModifier(new IEntityModifier.IEntityModifierListener(){
	
							@Override
							public void onModifierFinished(IModifier<IEntity> arg0,
									IEntity arg1) {
								// The buttons and ad appear only when the last earned star lands.
								if(star_num - 1 == 0){
									gameActivity.backButton.setVisible(true);
									gameActivity.resetButton.setVisible(true);
									gameActivity.nextButton.setVisible(true);
									gameActivity.shareButton.setVisible(true);
									gameActivity.showIMAd();
								}
								if(JewelMatch2.effectState)
								gameActivity.starOkSounds[0].play();
									gameActivity.mCamera.shake(0.4f, 4.0f);
							}
	
							@Override
							public void onModifierStarted(IModifier<IEntity> arg0,
									IEntity arg1) { }
							
						},new ScaleModifier(0.6f,10,1),new AlphaModifier(0.6f,0,1)));
				}
				
				if(star_num - 2 >= 0)
				{		
					gameActivity.star2Sprite.clearEntityModifiers();
					gameActivity.star2Sprite.setVisible(true);				
					gameActivity.star2Sprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){
	
							@Override
							public void onModifierFinished(IModifier<IEntity> arg0,
									IEntity arg1) {
								if(star_num - 2 == 0){
									gameActivity.backButton.setVisible(true);
									gameActivity.resetButton.setVisible(true);
									gameActivity.nextButton.setVisible(true);
									gameActivity.shareButton.setVisible(true);
									gameActivity.showIMAd();
								}
								if(JewelMatch2.effectState)
								gameActivity.starOkSounds[1].play();
									gameActivity.mCamera.shake(0.5f, 4.0f);
							}
	
							@Override
							public void onModifierStarted(IModifier<IEntity> arg0,
									IEntity arg1) { }
							
						},new DelayModifier(0.6f),new ParallelEntityModifier(new ScaleModifier(0.6f,10,1),new AlphaModifier(0.6f,0,1))));
				}
				
				if(star_num - 3 >= 0)
				{
					gameActivity.star3Sprite.clearEntityModifiers();
					gameActivity.star3Sprite.setVisible(true);				
					gameActivity.star3Sprite.registerEntityModifier(new SequenceEntityModifier(new IEntityModifier.IEntityModifierListener(){
	
							@Override
							public void onModifierFinished(IModifier<IEntity> arg0,
									IEntity arg1) {
								if(star_num - 3 == 0){
									gameActivity.backButton.setVisible(true);
									gameActivity.resetButton.setVisible(true);
									gameActivity.nextButton.setVisible(true);
									gameActivity.shareButton.setVisible(true);
									gameActivity.showIMAd();
								}
								if(JewelMatch2.effectState)
								gameActivity.starOkSounds[2].play();
									gameActivity.mCamera.shake(0.5f, 4.0f);
							}
	
							@Override
							public void onModifierStarted(IModifier<IEntity> arg0,
									IEntity arg1) { }
							
						},new DelayModifier(1.2f),new ParallelEntityModifier(new ScaleModifier(0.6f,10,1),new AlphaModifier(0.6f,0,1))));
				}
				
				// -1 keeps this branch from restarting the star animations on later frames.
				gameState = -1;
			}
		}else{
			// This branch runs on the first call, when the win scene is not showing yet.
			selectedSprite.setVisible(false);
			gameScene.setChildScene(gameActivity.winScene);
			gameActivity.bestScore.setNumber(bestScoreString.getNumber());
			gameActivity.currScore.setNumber(scoreString.getNumber());
			if(gameActivity.arcade){
				timeRemain = 0;
				// Arcade stars are judged on points earned in this level only, score minus
				// lastScore.
				if(gameActivity.currScore.getNumber() - lastScore >= ARCADE_THREE_STAR) {
					star_num = 3;
				} else {
					if(gameActivity.currScore.getNumber() - lastScore >= ARCADE_TWO_STAR) {
						star_num = 2;
					} else {
						star_num = 1;
					}
				}
				SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",Context.MODE_APPEND);
				SharedPreferences.Editor edit = sharedPre.edit();
				if(gameActivity.currScore.getNumber() > bestScoreString.getNumber())
					edit.putInt("arcadebest", gameActivity.currScore.getNumber());
				edit.commit();
			}else{		
				// Normal levels start the time-to-score drain above; arcade has nothing to drain.
				timeRemain = totalTime - time; //remaining time is counted into the score at 100 per second
			}
		}
	}
	
	/**
	 * Clears the board after the clock runs out and moves to LOSELEVEL after 1 s. The selection is
	 * dropped so no input acts on the cleared grid.
	 */
	private void logicLoseClearScreen()
	{
		removeAllJewels();
		firstJewel = null;
		gameState = -1;
		gameScene.registerUpdateHandler(new TimerHandler(1.0f,new ITimerCallback(){
	
			@Override
			public void onTimePassed(TimerHandler handler) {
				gameState = STATE_LOSELEVEL;
				gameScene.unregisterUpdateHandler(handler);
			}
			
		}));
	}
	
	/**
	 * Saves the arcade best if beaten, then shows the lose scene once.
	 */
	private void logicLoseLevel()
	{
		if(gameActivity.arcade)
		{
			SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",Context.MODE_APPEND);
			SharedPreferences.Editor edit = sharedPre.edit();
			if(score > bestScoreString.getNumber())
				edit.putInt("arcadebest", score);
			edit.commit();
		}
		selectedSprite.setVisible(false);
		gameScene.setChildScene(gameActivity.loseScene);
		gameActivity.showIMAd();
		gameState = -1;
	}
	
	/**
	 * Handles a tap on a cell. The first tap selects a jewel. A second tap on a cell next to it
	 * starts a swap, while a tap elsewhere moves the selection there. Empty and marked cells are
	 * ignored.
	 */
	public void touchDownRowColumn(int row,int column)
	{
		if(jewelSprites[row][column] == null)
			return;
		if(markGrids[row][column] != 0)
			return;
		if(firstJewel == null)
		{
			firstJewel = jewelSprites[row][column];
			selectedSprite.setVisible(true);
			selectedSprite.setScale(1.0f);
	        selectedSprite.setPosition(firstJewel.getX() +
	                (firstJewel.getWidthScaled() - selectedSprite.getWidthScaled())/2,
	                firstJewel.getY() + (firstJewel.getHeightScaled() - selectedSprite.getHeightScaled())/2);
		}else{
			secondJewel = jewelSprites[row][column];
			int i1 = firstJewel.getRow();
			int j1 = firstJewel.getColumn();
			int i2 = secondJewel.getRow();
			int j2 = secondJewel.getColumn();
			selectedSprite.setVisible(false);
			// Swaps happen only between cells next to each other in a row or column; diagonals and
			// the same cell move the selection instead.
			if(i1 == i2 && (j1 == j2 + 1 || j1 == j2 - 1))
			{
				gameState = STATE_SWAP;//need swap and check if can clear the jewels.
			}
			else if(j1 == j2 && (i1 == i2 + 1 || i1 == i2 - 1))
			{
				gameState = STATE_SWAP;//need swap and check if can clear the jewels.
			}
			else{
				firstJewel = jewelSprites[row][column];
				selectedSprite.setVisible(true);
				selectedSprite.setScale(1.0f);
		        selectedSprite.setPosition(firstJewel.getX() +
		                (firstJewel.getWidthScaled() - selectedSprite.getWidthScaled())/2,
		                firstJewel.getY() + (firstJewel.getHeightScaled() - selectedSprite.getHeightScaled())/2);
				secondJewel = null;
			}
		}
	}
	
	/**
	 * Starts a swap by dragging from the selected jewel. It acts once the drag passes 10 px on
	 * either axis from the touch-down point, and the larger axis picks the direction.
	 */
	public void touchMoveXY(float x,float y)
	{
		// The drag counts only if it began on the selected jewel.
		if(firstJewel!=null && firstJewel.contains(downX,downY))
		{
			int deltaX = (int)Math.abs(x-downX);
			int deltaY = (int)Math.abs(y-downY);
			// A move of 10 px or less is treated as part of a tap.
			if(deltaX > 10 || deltaY > 10)
			{
				int row = firstJewel.getRow();
				int column = firstJewel.getColumn();
				if(deltaX > deltaY)//x axis
				{
					if(x < downX)//left
					{
						if(column > 0)
							if(grids[row][column-1] > 0 && markGrids[row][column-1] == 0)
							{
								secondJewel = jewelSprites[row][column-1];
								selectedSprite.setVisible(false);
								gameState = STATE_SWAP;//need swap and check if can clear the jewels.
							}
					}
					else//right
					{
						// The right and bottom edges are hard-coded as column 6 and row 8.
						if(column < 6)
							if(grids[row][column+1] > 0 && markGrids[row][column+1] == 0)
							{
								secondJewel = jewelSprites[row][column+1];
								selectedSprite.setVisible(false);
								gameState = STATE_SWAP;//need swap and check if can clear the jewels.
							}
					}
				}
				else{//y axis
					if(y < downY)//up
					{
						if(row > 0)
							if(grids[row-1][column] > 0 && markGrids[row-1][column] == 0)
							{
								secondJewel = jewelSprites[row-1][column];
								selectedSprite.setVisible(false);
								gameState = STATE_SWAP;//need swap and check if can clear the jewels.
							}
					}
					else//down
					{
						if(row < 8)
							if(grids[row+1][column] > 0 && markGrids[row+1][column] == 0)
							{
								secondJewel = jewelSprites[row+1][column];
								selectedSprite.setVisible(false);
								gameState = STATE_SWAP;//need swap and check if can clear the jewels.
							}
					}
				}
				
				
			}
		}
	}
	
	/**
	 * Plays a one-shot mark-break animation of the given type centered on the cell and returns it
	 * to its pool.
	 */
	private void addMarkBomb(int type,int row,int column)
	{
		final MarkBomb markbomb = gameActivity.getMarkBomb(type);
		markbomb.setPosition(points[row][column].x + (BLOCK_SIZE - markbomb.getWidthScaled())/2,
				points[row][column].y + (BLOCK_SIZE - markbomb.getHeightScaled())/2);
		gameScene.getChildByIndex(LAYER_TOP).attachChild(markbomb);
		markbomb.setInUse(true);
		markbomb.animate(50,false,new AnimatedSprite.IAnimationListener(){

			@Override
			public void onAnimationFinished(AnimatedSprite arg0) {
				removeMarkBomb(markbomb);
			}

			@Override
			public void onAnimationFrameChanged(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationLoopFinished(AnimatedSprite arg0,
					int arg1, int arg2) {
				
			}

			@Override
			public void onAnimationStarted(AnimatedSprite arg0, int arg1) {
				
			}
			
		});
	}
	
	private void removeMarkBomb(final MarkBomb markbomb)
	{
		gameActivity.runOnUpdateThread(new Runnable(){
			public void run()
			{
				markbomb.detachSelf();
				markbomb.setInUse(false);
			}
		});
	}
	
	/**
	 * Weakens the mark on (i,j) by one hit. Types 1 and 3 are removed; type 2 drops to 1 and type
	 * 4 drops to 3, so those take two hits. Types 1 and 2 use the lock sound and animation, 3 and
	 * 4 the ice ones.
	 */
	private void processMarks(int i,int j)
	{
		if(markSprites[i][j].getType() == 1)
		{
			if(JewelMatch2.effectState)
			gameActivity.lockSound.play();
			addMarkBomb(0,i,j);
			markSprites[i][j].detachSelf();
			markSprites[i][j].setInUse(false);
			markSprites[i][j] = null;
			markGrids[i][j] = 0;	
		}else{
			if(markSprites[i][j].getType() == 2)
			{
				if(JewelMatch2.effectState)
				gameActivity.lockSound.play();
				addMarkBomb(0,i,j);
				markSprites[i][j].setType(1);
				markGrids[i][j] = 1;
			}else{
				if(markSprites[i][j].getType() == 3)
				{
					if(JewelMatch2.effectState)
					gameActivity.iceSound.play();
					addMarkBomb(1,i,j);
					markSprites[i][j].detachSelf();
					markSprites[i][j].setInUse(false);
					markSprites[i][j] = null;
					markGrids[i][j] = 0;
				}else if(markSprites[i][j].getType() == 4)
				{
					if(JewelMatch2.effectState)
					gameActivity.iceSound.play();
					addMarkBomb(1,i,j);
					markSprites[i][j].setType(3);
					markGrids[i][j] = 3;
				}
			}
		}
		// Every hit pays 35 points.
		score+=35;
	}
	
	
	
	/**
	 * Closes the pause scene, resumes music if it is on, and restarts the board.
	 */
	public void resumeGame() {
		gameScene.clearChildScene();
		if(MainActivity.musicState && MainActivity.backMusic != null)
			MainActivity.backMusic.play();
		gamePaused = false;
		gameActivity.loadAd();
	}
	
	/**
	 * Frees the old level's block sprites, closes the child scene, loads the current level and
	 * replays the drop-in. Jewels and marks must already be gone, as the win and lose paths leave
	 * them.
	 */
	public void gotoLevel() {
		gameScene.clearChildScene();
		for(int i = 0; i < ROWS; i++)
			for(int j = 0; j < COLUMNS; j++)
				if(blockSprites[i][j] != null)
				{
					blockSprites[i][j].detachSelf();
					blockSprites[i][j].setInUse(false);
					blockSprites[i][j] = null;
				}

		initLevel();
		// The sweep restarts from the bottom row here because update() does this only on its very
		// first frame.
		readyRow = 8;
		readyColumn = 0;
		readyTime = readyInterval;
		gameState = STATE_READY;
	}
	
	/**
	 * Starts a new arcade run: fresh time and score, the stored arcade best, then a random level.
	 */
	public void arcadeReset(){
		totalTime = ARCADE_TIME;
		score = 0;
		time = 0.0f;
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",Context.MODE_APPEND);
		int bestScore = sharedPre.getInt("arcadebest", 0);
		bestScoreString.setNumber(bestScore);
		gotoLevel();
	}
	
	/**
	 * Saves the running arcade score as the arcade best when it is higher than the best shown.
	 */
	public void aradeStoreScore(){
		SharedPreferences sharedPre = gameActivity.getSharedPreferences("data",Context.MODE_APPEND);
		SharedPreferences.Editor edit = sharedPre.edit();
		if(score > bestScoreString.getNumber())
			edit.putInt("arcadebest", score);
		edit.commit();
	}
}
