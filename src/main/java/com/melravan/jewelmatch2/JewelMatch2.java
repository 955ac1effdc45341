/*
 * Runs one play session of a tile-matching game on AndEngine. It sets up the camera, packs every
 * texture into one atlas, loads sounds and the level asset, then hands a scene to a Game object
 * that it ticks every frame. Board touches are turned into a grid row and column and passed to
 * Game. The win, lose and pause screens are prebuilt MenuScenes whose buttons restart, advance,
 * resume or close the session. Game takes its sprites from the pool getters here, and level data
 * is read in two steps: loadLevel fills parse buffers, then getLevel and getLevelMark turn those
 * buffers into grids.
 */
package com.melravan.jewelmatch2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melravan.jewelmatch2.util.BlockSprite;
import com.melravan.jewelmatch2.util.BombSprite;
import com.melravan.jewelmatch2.util.Constant;
import com.melravan.jewelmatch2.util.JewelSprite;
import com.melravan.jewelmatch2.util.MarkBomb;
import com.melravan.jewelmatch2.util.MarkSprite;
import com.melravan.jewelmatch2.util.TimeBonus;
import com.ralvator.util.ShakeCamera;
import com.ralvator.util.TextSprite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.menu.MenuScene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.SAXUtils;
import org.andengine.util.level.IEntityLoader;
import org.andengine.util.level.LevelLoader;
import org.xml.sax.Attributes;

/**
 * Game calls back into this activity's public fields, sounds, menu scenes and pool getters. The
 * starting Intent may carry "level" (default 1) and "arcade" (default false).
 */
public class JewelMatch2 extends LayoutGameActivity implements IOnSceneTouchListener{
	
	//game camera size
	public static int CAMERA_WIDTH = 480;
	/**
	 * These static sizes start at 480 by 720 and are overwritten with MainActivity's values in
	 * onCreateEngineOptions. Menu layouts below add offsets such as CAMERA_HEIGHT-720+60 so they
	 * match the 720 design height, and onCreate compares the height with 720 to decide whether to
	 * add a banner.
	 */
	public static int CAMERA_HEIGHT = 720;
	
    /**
     * Created only when the camera height is not 720, so every lifecycle hook null-checks it
     * before use.
     */
    private AdView adView;
	/**
	 * Read from the Intent in loadLevels; the next button increments it and wraps it back to 1.
	 */
	public int currLevel;
	/**
	 * Chooses between Game.arcadeReset and Game.gotoLevel on reset, and makes the back button
	 * store the arcade score before closing.
	 */
	public boolean arcade;
	
	//game menus
	public MenuScene pauseScene;
	/**
	 * Built once in onCreateScene and shown as child scenes of the game scene; while any child
	 * scene is set, onSceneTouchEvent ignores board touches.
	 */
	public MenuScene winScene;
	public MenuScene loseScene;

	/**********
	 * Textures
	 **********/
	public TiledTextureRegion[] fontRegions;
	/**
	 * Two 4x4 tiled regions; getMarkBomb indexes this array by mark bomb type, so a type must be 0
	 * or 1.
	 */
	public TiledTextureRegion[] markbombRegions;
	/**
	 * Every region below is placed into this one atlas, which is packed and uploaded at the end of
	 * loadTextures.
	 */
	private BuildableBitmapTextureAtlas mBuildableTexture;
	public TextureRegion bgRegion;
	public TextureRegion levelRegion;
	public TextureRegion scoreRegion;
	public TextureRegion bestRegion;
	public TiledTextureRegion pauseRegion;
	public TiledTextureRegion blockRegion;
	public TiledTextureRegion jewelsRegion;
	public TextureRegion selectedRegion;
	public TiledTextureRegion bombRegion;
	public TiledTextureRegion bombrayRegion;
	public TextureRegion bottomRegion;
	public TextureRegion pauseTitleRegion;
	public TiledTextureRegion resumeRegion;
	public TiledTextureRegion pauseMenuRegion;
	public TiledTextureRegion rayRegion;
	public TextureRegion nomoveRegion;
	public TiledTextureRegion fireVRegion;
	public TiledTextureRegion fireHRegion;
	public TiledTextureRegion timebonusRegion;
	public TextureRegion timebgRegion;
	public TextureRegion timebarRegion;
	public TiledTextureRegion markRegion;
	public TextureRegion winbgRegion;
	public TextureRegion winsunRegion;
	public TextureRegion gameGridRegion;
	public TiledTextureRegion resetRegion;
	public TiledTextureRegion nextRegion;
	public TiledTextureRegion backRegion;
	public TextureRegion starRegion;
	public TextureRegion losebgRegion;
	public TiledTextureRegion shareRegion;
	//store level grid data
	private int[][] levelArray;
	//store level mark data
	private int levelMark[][];
	/**
	 * Parser for level assets. Its entity callbacks fill the buffers declared after loadLevels,
	 * and getLevel and getLevelMark then rewrite the ROWS by COLUMNS grids levelArray and
	 * levelMark, which are allocated once and reused for every level.
	 */
	private LevelLoader levelLoader;
	/**
	 * Created in onCreateScene and null before that, which is why onKeyDown checks it.
	 */
	public Game game;

	//sounds
	public Sound[] jewelBombSounds;
	public Sound blastSound;
	public Sound mergeSound;
	public Sound bombSound;
	public Sound fireSound;
	public Sound nomoveSound;
	public Sound swapbackSound;
	public Sound[] starOkSounds;
	public Sound winSound;
	public Sound loseSound;
	public Sound countSound;
	public Sound timeBonusSound;
	public Sound iceSound;
	public Sound lockSound;

	/**
	 * Loaded from the "effect" preference in loadSounds, defaulting to true.
	 */
	public static boolean effectState;
	public boolean musicState;
	
	//game score texts
	public TextSprite currScore;
	/**
	 * Both score texts are drawn on the win scene; the share message reads its number from
	 * currScore.
	 */
	public TextSprite bestScore;

	public Sprite star1Sprite;
	public Sprite star2Sprite;
	public Sprite star3Sprite;
	public AnimatedSprite shareButton;
	public AnimatedSprite resetButton;
	public AnimatedSprite nextButton;
	public AnimatedSprite backButton;
	
	//game entity pools
	private ArrayList<BlockSprite> blocks;
	/**
	 * Sprite pools, one list per kind. Each getter returns the first entry whose in-use flag is
	 * false, so Game must set the flag to claim an entry and clear it to release it.
	 */
	private ArrayList<JewelSprite> jewels;
	private ArrayList<BombSprite> bombs;
	private ArrayList<BombSprite> bombRays;
	private ArrayList<BombSprite> rays;
	private ArrayList<BombSprite> fireVs;
	private ArrayList<BombSprite> fireHs;
	private ArrayList<TimeBonus> timeBonus;
	private ArrayList<MarkSprite> marks;
	private ArrayList<MarkBomb> markbombs;
	
	/**
	 * Touched only from the Handler below, so its ad calls stay on the main thread.
	 */
	private InterstitialAd interstitial;
	private AdRequest interAdRequest;
	
	/**
	 * Must exist before loadTextures runs, because that method uses it to pick the background
	 * image.
	 */
	public Random rand;
	 
	//camera with shake
	public ShakeCamera mCamera;
	
	/**
	 * Nothing is added here; the scene is filled by Game in onCreateScene, so the callback is
	 * signalled at once.
	 */
	@Override
	public void onPopulateScene(Scene pScene,OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {

		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		
	   //camera width/height  from  main activity 	
	   CAMERA_WIDTH = MainActivity.CAMERA_WIDTH; 
	   // The copied sizes also drive the menu layouts and the banner decision in onCreate.
	   CAMERA_HEIGHT = MainActivity.CAMERA_HEIGHT;
		
	   // The shake camera spans the full logical area from (0,0) to the camera width and height.
	   mCamera = new ShakeCamera(0, 0 , CAMERA_WIDTH, CAMERA_HEIGHT);
		
		// Fullscreen and locked to portrait. FillResolutionPolicy stretches the camera to the
		// whole surface without keeping its aspect ratio.
		final EngineOptions engineOptions = new EngineOptions(true,ScreenOrientation.PORTRAIT_FIXED,
				              new FillResolutionPolicy(), mCamera);
		
		// Both flags are set so SoundFactory can create the effects and MainActivity's background
		// music can play.
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}

	//create game resources
	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		
		// The level grids are allocated once here and overwritten by getLevel and getLevelMark on
		// each load.
		levelArray = new int[Constant.ROWS][Constant.COLUMNS];
		levelMark = new int[Constant.ROWS][Constant.COLUMNS];
		
		// All pools start empty and grow only when a getter finds no free entry.
		blocks = new ArrayList<BlockSprite>();
		jewels = new ArrayList<JewelSprite>();
		bombs = new ArrayList<BombSprite>();
		bombRays = new ArrayList<BombSprite>();
		rays = new ArrayList<BombSprite>();
		fireVs = new ArrayList<BombSprite>();
		fireHs = new ArrayList<BombSprite>();
		timeBonus = new ArrayList<TimeBonus>();
		marks = new ArrayList<MarkSprite>();
		markbombs = new ArrayList<MarkBomb>();
		
		rand = new Random();
		
		// Textures come first because they use rand. Sounds and levels only read preferences,
		// assets and the Intent. The callback must come last so the engine moves on to
		// onCreateScene only after every resource exists.
		loadTextures();
		loadSounds();
		loadLevels();
		
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}
	
	//load sound resources
	private void loadSounds() {
		//sound states
		SharedPreferences sharedPre = getSharedPreferences("data", MODE_APPEND);
		// Both sound flags come from the "data" preference file and default to true when unset.
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);
		
		try {
			// Asset names below are relative to this folder; for example, i=2 in the first loop
			// loads "audio/jewel2.ogg".
			SoundFactory.setAssetBasePath("audio/");

			// Six variants, jewel0 to jewel5, all created with the engine's sound manager.
			jewelBombSounds = new Sound[6];
			for(int i=0;i<jewelBombSounds.length;i++){
				jewelBombSounds[i] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "jewel"+i+".ogg");
			}
			
			mergeSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "merge.ogg");
			bombSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "bomb.ogg");
			blastSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "blast.ogg");
			fireSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "fire.ogg");
			nomoveSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "nomove.ogg");
			
			// Three variants, starok0 to starok2.
			starOkSounds = new Sound[3];
			for(int i=0;i<starOkSounds.length;i++){
				starOkSounds[i] = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "starok"+i+".ogg");
			}
			
			winSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "win.ogg");
			loseSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lose.ogg");
			countSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "count.ogg");
			timeBonusSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "timebonus.ogg");
			iceSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "ice.ogg");
			lockSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lock.ogg");
			swapbackSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "swapback.ogg");
			
		} catch (final IllegalStateException e) {
			// A failure ends the try block early, so every sound after the failing one stays null.
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	//load texture resources
	private void loadTextures() {
		// A 2048x2048 atlas with bilinear filtering. Regions created below only reserve space
		// until build() packs them, so all of them must be created before the build call.
		mBuildableTexture = new BuildableBitmapTextureAtlas(mEngine.getTextureManager(), 2048,2048,TextureOptions.BILINEAR);
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// Picks one of four background images, bg0 to bg3, each time the activity starts.
		bgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "bg"+rand.nextInt(4)+".tex");
		gameGridRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/gamegrid.tex");
		timebgRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/timebg.tex");
		timebarRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/timebar.tex");
		levelRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/level.tex");
		scoreRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/score.tex");
		bestRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/best.tex");
		// Tiled regions are split into columns by rows. Two-column button images such as this one
		// give the two frames that the button handlers play as 0,1,0.
		pauseRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/pause.tex", 2,1);
		blockRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/block.tex", 6,1);
		// 7 columns by 5 rows gives 35 jewel tiles.
		jewelsRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/jewel.tex", 7,5);
		selectedRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/selected.tex");
		bombRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/bomb.tex", 4,4);
		bombrayRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/bombray.tex", 5,4);
		bottomRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/bottom.tex");
		rayRegion =  BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/ray.tex",4,1);
		nomoveRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/nomoves.tex");
		fireVRegion =  BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/firev.tex",4,1);
		// Horizontal fire is laid out as 1 column by 4 rows, while vertical fire is 4 columns by 1
		// row.
		fireHRegion =  BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/fireh.tex",1,4);
		timebonusRegion =  BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/timebonus.tex",10,1);
		markRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/mark.tex",4,1);
		markbombRegions = new TiledTextureRegion[2];
		for(int i=0;i<markbombRegions.length;i++){
			// Loads markbomb0 and markbomb1, each cut into 4x4 tiles.
			markbombRegions[i] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/markbomb"+i+".tex",4,4);
		}
		pauseTitleRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/pausetitle.tex");
		resumeRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/resume.tex",2,1);
		pauseMenuRegion  =  BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/pausemenu.tex",2,1);
		
		fontRegions =  new TiledTextureRegion[3];
		for(int i=0;i<fontRegions.length;i++){
			// Loads font0 to font2, each cut into 10 tiles; the win scene score texts use
			// fontRegions[2].
			fontRegions[i] = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/font"+i+".tex",10,1);
		}
		
		winbgRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/winbg.tex");
		winsunRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/winsun.tex");
		
		resetRegion =  BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/reset.tex",2,1);
		backRegion =  BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/back.tex",2,1);
		nextRegion =  BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/next.tex",2,1);
		starRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/star.tex");
		losebgRegion =  BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBuildableTexture, this, "game/losebg.tex");
		shareRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(mBuildableTexture, this, "game/share.tex",2,1);
		
		try {
			// The black-pawn builder packs every region with 0 atlas border spacing, 1 pixel
			// between sources and 1 pixel of padding. If packing fails, the exception is only
			// printed and load() still runs.
			mBuildableTexture.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 1, 1));
		} catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}
		
		// Uploads the packed atlas through the engine's texture manager so the regions can be
		// drawn.
		mBuildableTexture.load();
		
	}

	//load level resources file
	private void loadLevels() {
		// Missing extras fall back to level 1 in non-arcade mode.
		currLevel = getIntent().getIntExtra("level", 1);
		arcade = getIntent().getBooleanExtra("arcade", false);
		
		levelLoader = new LevelLoader();
		// Level files are read from the "level/" asset folder.
		levelLoader.setAssetBasePath("level/");
		// The root "level" element creates no entity; returning null attaches nothing to any
		// scene.
		levelLoader.registerEntityLoader("level", new IEntityLoader() {
			@Override
			public IEntity onLoadEntity(final String pEntityName, final Attributes pAttributes) {
				return null;
			}
		});
		
		  // Called for each entity element while loadLevelFromAsset parses. The element format
		  // depends on the mode and level: one data string plus one mark string, one data string
		  // only, or one element per tile.
		  levelLoader.registerEntityLoader(Constant.TAG_ENTITY,new IEntityLoader() {
			  @Override
			  public IEntity onLoadEntity(
					  final String pEntityName,
					  final Attributes pAttributes) {
				  // In advance mode the whole grid and its marks arrive as two strings stored at
				  // key 0, so a later entity element would replace an earlier one.
				  if(MainActivity.ADVANCE){
					  final String data = SAXUtils.getAttribute(pAttributes,Constant.TAG_DATA,"");
					  final String mark = SAXUtils.getAttribute(pAttributes,Constant.TAG_MARK,"");
		              dataArray.put(0, data);
		              markArray.put(0, mark);
				  } else {
					  // Levels 81 to 120 store only a grid string, so markArray stays empty for
					  // them.
					  if(currLevel>80 && currLevel <=120){
						  final String data = SAXUtils.getAttribute(pAttributes,Constant.TAG_DATA,"");
			              dataArray.put(0, data);
					  } else {
						  // Other levels list one tile per element. Each attribute is required,
						  // and a missing one throws out of the parse.
						  final int tileRow = SAXUtils.getIntAttributeOrThrow(pAttributes,Constant.TAG_ROW);
						  final int tileColumn = SAXUtils.getIntAttributeOrThrow(pAttributes,Constant.TAG_COLUMN);
						  final int tileIndex = SAXUtils.getIntAttributeOrThrow(pAttributes,Constant.TAG_TILE);
						  final int tileSkill = SAXUtils.getIntAttributeOrThrow(pAttributes,Constant.TAG_SKILL);
						  final int tileValue = SAXUtils.getIntAttributeOrThrow(pAttributes,Constant.TAG_VALUE);
						  
						  rowArray.put(loadIndex, tileRow);
						  columnArray.put(loadIndex, tileColumn);
						  tileArray.put(loadIndex, tileIndex);
						  skillArray.put(loadIndex, tileSkill);
						  valueArray.put(loadIndex, tileValue);
						  // Keys run 0..n-1 in file order, which lets getLevel walk them by index
						  // up to size().
						  loadIndex++;
					  }
				  }

				  // The buffers are the only output, so no entity is returned.
				  return null;
			  }
		  });
		  
		    // The buffers can be created after the callbacks are registered, because the callbacks
		    // only run later inside loadLevel.
		    rowArray = new SparseIntArray();
 			columnArray = new SparseIntArray();
 			tileArray = new SparseIntArray();
 			skillArray = new SparseIntArray();
 			valueArray = new SparseIntArray();
 			
 			dataArray = new SparseArray<String>();
 			markArray = new SparseArray<String>();
 			
		
	}
	
	/**
	 * Parse buffers filled by the entity callback; the int arrays share loadIndex as their key, so
	 * entry i of each describes the same tile.
	 */
	private SparseIntArray rowArray, columnArray, tileArray, skillArray, valueArray;
	private SparseArray<String> dataArray,markArray;
	/**
	 * Next key for the per-tile buffers; reset to 0 in loadLevel.
	 */
	private int loadIndex;
	
	//load level file
	public void loadLevel(int level){
		
		// Clears the buffers that the current mode fills, so entries from the previously loaded
		// level cannot mix with the new ones.
		if(MainActivity.ADVANCE){
			dataArray.clear();
			markArray.clear();
		} else {
			if(currLevel>80 && currLevel <=120){
				dataArray.clear();
			} else {
				rowArray.clear();
				columnArray.clear();
				tileArray.clear();
				skillArray.clear();
				valueArray.clear();
				loadIndex = 0;
			}
		}
		
		try {
			// Builds the asset name from the level number; for example, level 5 outside advance
			// mode reads "level/level5.db", and advance mode puts MainActivity.ADVAN in front of
			// "level".
			levelLoader.loadLevelFromAsset(getAssets(),
					(MainActivity.ADVANCE?MainActivity.ADVAN:"")+"level"+level
							+ ".db");
		} catch (IOException e) {
			// On a read failure the buffers stay empty after the clears above.
			e.printStackTrace();
		}
		
	}
	
	//get current level from level file
	public int[][] getLevel(int levelID) {

		int row, column, tileIndex, tileValue;
		
		// Must follow loadLevel, because it only converts whatever the buffers currently hold.
		if(MainActivity.ADVANCE){
			// The grid string holds space-separated integers in row-major order, one per cell.
			String[] arrayRCS = dataArray.get(0).split(" ");
			for(int i=0;i<levelArray.length;i++){
				for(int j=0;j<levelArray[i].length;j++){
					// The cell at row i and column j reads token i*COLUMNS+j; for example, row 1,
					// column 2 reads token COLUMNS+2.
					levelArray[i][j]= Integer.parseInt(arrayRCS[i*Constant.COLUMNS+j]);
					// A 0 in the string becomes -1 in the grid.
					if(levelArray[i][j]==0){
						levelArray[i][j] = -1;
					}
				}
			}
		} else {
			if(levelID>80 && levelID <=120){
				// Same row-major string format as advance mode, including the 0 to -1 mapping.
				String[] arrayRCS = dataArray.get(0).split(" ");
				for(int i=0;i<levelArray.length;i++){
					for(int j=0;j<levelArray[i].length;j++){
						levelArray[i][j]= Integer.parseInt(arrayRCS[i*Constant.COLUMNS+j]);
						if(levelArray[i][j]==0){
							levelArray[i][j] = -1;
						}
					}
				}
			} else {
				// Applies each listed tile in file order; a cell that is not listed, or that has
				// some other tile index, keeps the value already in levelArray.
				for (int i = 0; i < rowArray.size(); i++) {
					row = rowArray.get(i);
					column = columnArray.get(i);
					tileIndex = tileArray.get(i);
					tileValue = valueArray.get(i);
					
					// Tile index 100 marks the cell -1.
					if (tileIndex == 100) {
						levelArray[row][column] = -1;
					}
					if (tileIndex == 101) {
						// Values are capped at 5; for example, a stored 7 becomes 5, while 3 stays
						// 3.
						if(tileValue >=6){
							tileValue = 5;
						}
						levelArray[row][column] = tileValue;
					}
					// Tile index 0 writes 0.
					if (tileIndex == 0) {
						levelArray[row][column] = 0;
					}
				}
			}
		}
		
		// Returns the same shared array on every call, so a grid held by the caller is overwritten
		// by the next call.
		return levelArray;
	}
	//get level mark data
	public int[][] getLevelMark(int levelID) {
		// An empty markArray zeroes every cell. Outside advance mode this is always the case,
		// because only the advance branch stores a mark string.
		if(markArray.size()==0){
			for(int i=0;i<levelMark.length;i++){
				for(int j=0;j<levelMark[i].length;j++){
					levelMark[i][j]=0;
				}
			}
		} else {
			// Uses the same row-major index as getLevel, but leaves zeros as they are.
			String[] arrayRCS = markArray.get(0).split(" ");
			for(int i=0;i<levelMark.length;i++){
				for(int j=0;j<levelMark[i].length;j++){
					levelMark[i][j]= Integer.parseInt(arrayRCS[i*Constant.COLUMNS+j]);
				}
			}
		}
		
		return levelMark;
	}
 
	//init game scne
	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		
		Scene mainScene = new Scene();
		
		// Game receives the scene and this activity, and init runs before the update handler
		// starts calling update.
		game = new Game(mainScene,this);
		game.init();
		
		// Forwards each frame's elapsed seconds to Game.update on the update thread.
		mainScene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void onUpdate(float pSecondsElapsed) {
			   //game.update
			   game.update(pSecondsElapsed);	
			}
			
			@Override
			public void reset() {
				
			}
		});
		
		// The menus need the font, star, button and background regions, so they can only be built
		// after loadTextures has run.
		initWinScene();
		initLoseScene();
		initPauseScene();
		mainScene.setOnSceneTouchListener(this);
		// Once a finger goes down on a touch area, later move and up events go to that same area.
		mainScene.setTouchAreaBindingOnActionDownEnabled(true);
		pOnCreateSceneCallback.onCreateSceneFinished(mainScene);
	}
	
	//handle game touch event
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

		// Board input is accepted only in Game's touch state and while no menu or pause scene is
		// attached as a child scene.
		if (game.gameState == Constant.STATE_TOUCH && !game.gameScene.hasChildScene()) {
			if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
				int xx = (int) pSceneTouchEvent.getX();
				int yy = (int) pSceneTouchEvent.getY();

				// The raw down position is saved before the grid check, so even touches outside
				// the board update it.
				game.downX = xx;
				game.downY = yy;

				if (xx >= Constant.offset_X && yy >= Constant.offset_Y) {
					// Integer division turns scene pixels into a cell; for example, x = offset_X +
					// 2*BLOCK_SIZE + 5 gives column 2.
					int row = (yy - Constant.offset_Y) / Constant.BLOCK_SIZE;
					int col = (xx - Constant.offset_X) / Constant.BLOCK_SIZE;
					// Touches right of or below the grid compute out-of-range cells and are
					// dropped here.
					if (row >= 0 && row < Constant.ROWS && col >= 0
							&& col < Constant.COLUMNS) {
						game.touchDownRowColumn(row, col);
					}
				}
			} else if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE) {
				// Move events pass float scene coordinates without any grid conversion.
				game.touchMoveXY(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			} else {
				// touch up
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {

				}
			}
		}
		
		// Every touch is reported as handled, including ones ignored by the state check.
		return true;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.game;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.andengine_surface;
	}
	
	private void initWinScene(){
		winScene = new MenuScene(mCamera);
		winScene.setBackgroundEnabled(false);
		
		// The sun is 400 by 400 and centred; with a 480-wide camera its x is (480-400)/2 = 40.
		Sprite winSun = new Sprite(0, 0, 400, 400, winsunRegion,this.getVertexBufferObjectManager());
		winSun.setPosition((CAMERA_WIDTH - winSun.getWidthScaled()) / 2,
				(CAMERA_HEIGHT - winSun.getHeightScaled()) / 2);
		winScene.attachChild(winSun);
		
		// Spins 0 to 360 degrees every 4 seconds, looping without end.
		RotationModifier rotateModifier = new RotationModifier(4, 0f, 360f);
		LoopEntityModifier loopRotateModifier = new LoopEntityModifier(rotateModifier);
		winSun.registerEntityModifier(loopRotateModifier);
		
		// The panel keeps its texture size and is centred; every win element below is positioned
		// relative to its top-left corner.
		Sprite overBg = new Sprite(0, 0, winbgRegion, this.getVertexBufferObjectManager());
		overBg.setPosition((CAMERA_WIDTH - overBg.getWidthScaled()) / 2,
				        (CAMERA_HEIGHT - overBg.getHeightScaled()) / 2);
		winScene.attachChild(overBg);
		
		// The two score texts sit side by side, 190 pixels apart, at 154 pixels below the panel
		// top.
		currScore = new TextSprite(6,150,30,true,fontRegions[2],winScene,this);
		currScore.attach();
		currScore.setPosition(overBg.getX()+20, overBg.getY()+154);
		
		bestScore = new TextSprite(6,150,30,true,fontRegions[2],winScene,this);
		bestScore.attach();
		bestScore.setPosition(overBg.getX()+210, overBg.getY()+154);
		
		// Each star has its own copy of the region and alpha blending; they sit 98, 159 and 220
		// pixels from the panel's left edge.
		star1Sprite = new Sprite(0, 0, starRegion.deepCopy(), this.getVertexBufferObjectManager());
		winScene.attachChild(star1Sprite);
		star1Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star1Sprite.setPosition(overBg.getX()+98,overBg.getY()+198);
		
		star2Sprite = new Sprite(0, 0, starRegion.deepCopy(), this.getVertexBufferObjectManager());
		winScene.attachChild(star2Sprite);
		star2Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star2Sprite.setPosition(overBg.getX()+159,overBg.getY()+198);
		
		star3Sprite = new Sprite(0, 0, starRegion.deepCopy(), this.getVertexBufferObjectManager());
		winScene.attachChild(star3Sprite);
		star3Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star3Sprite.setPosition(overBg.getX()+220,overBg.getY()+198);
		
		resetButton = initResetButton();
		// y = panel bottom minus half the button height, so the button's centre lies on the
		// panel's bottom edge.
		resetButton.setPosition(overBg.getX()+14,overBg.getY()+overBg.getHeightScaled()-resetButton.getHeightScaled()/2);
		winScene.attachChild(resetButton);
		winScene.registerTouchArea(resetButton);
		
		backButton = initBackMenuButton(backRegion);
		// The back and next buttons reuse the reset button's y, so all three line up.
		backButton.setPosition(overBg.getX()+138,resetButton.getY());
		winScene.attachChild(backButton);
		winScene.registerTouchArea(backButton);
		
		nextButton = initNextButton();
		nextButton.setPosition(overBg.getX()+260,resetButton.getY());
		winScene.attachChild(nextButton);
		winScene.registerTouchArea(nextButton);
		
		shareButton = initShareButton();
		// Placed 100 pixels above the panel's bottom edge.
		shareButton.setPosition(overBg.getX()+290,overBg.getY()+overBg.getHeightScaled()-100);
		winScene.attachChild(shareButton);
		winScene.registerTouchArea(shareButton);
	}
	
	
	private void initLoseScene(){
		// The lose screen offers only reset and back; its buttons are locals, so they cannot be
		// reached through the fields.
		loseScene = new MenuScene(mCamera);
		loseScene.setBackgroundEnabled(false);
		
		Sprite overBg = new Sprite(0, 0, losebgRegion, this.getVertexBufferObjectManager());
		overBg.setPosition((CAMERA_WIDTH - overBg.getWidthScaled()) / 2,
				        (CAMERA_HEIGHT - overBg.getHeightScaled()) / 2);
		loseScene.attachChild(overBg);
		
		AnimatedSprite resetButton = initResetButton();
		resetButton.setPosition(overBg.getX()+26,overBg.getY()+overBg.getHeightScaled()-resetButton.getHeightScaled()/2);
		loseScene.attachChild(resetButton);
		loseScene.registerTouchArea(resetButton);
		
		AnimatedSprite backButton = initBackMenuButton(backRegion);
		backButton.setPosition(overBg.getX()+246,resetButton.getY());
		loseScene.attachChild(backButton);
		loseScene.registerTouchArea(backButton);
	}
	
	private AnimatedSprite initShareButton(){
		AnimatedSprite shareButton = new AnimatedSprite(0, 0, shareRegion, this.getVertexBufferObjectManager()){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Reacts only to a press on a visible button.
				if(pSceneTouchEvent.getAction()==TouchEvent.ACTION_DOWN && this.isVisible()){
					if(MainActivity.effectState){
						MainActivity.buttonSound.play();
					}
					// Three 50 ms steps over frames 0,1,0 with loop count 0, so the press flash
					// plays once for 150 ms before the listener's finish callback.
					long[] duration = {50,50,50};
					int[] frames = {0,1,0};
					animate(duration, frames, 0, new AnimatedSprite.IAnimationListener() {
						@Override
						public void onAnimationStarted(AnimatedSprite pAnimatedSprite,
								int pInitialLoopCount) {}
						@Override
						public void onAnimationLoopFinished(
								AnimatedSprite pAnimatedSprite,
								int pRemainingLoopCount, int pInitialLoopCount) {}
						@Override
						public void onAnimationFrameChanged(
								AnimatedSprite pAnimatedSprite, int pOldFrameIndex,
								int pNewFrameIndex) {}
						@Override
						public void onAnimationFinished(
								AnimatedSprite pAnimatedSprite) {
							runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									
									// The share message contains the win screen's current score
									// and the current level number.
									String shareBody = "I get a very high score with "+currScore.getNumber()+" ponits "+
								                 "in level "+ currLevel+"."+"Try to beat me! \n"+
										         "https://play.google.com/store/apps/details?id=com.melravan.jewelmatch2";
									
									// A plain-text ACTION_SEND shown through a chooser titled with
									// the activity's title.
									Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
									sharingIntent.setType("text/plain");
									sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Share Via");
									sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try to beat me");
									sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
									startActivity(Intent.createChooser(sharingIntent, getTitle()));
								}
							});
						}
					});
				}
				
				return true;
			}
		};
		return shareButton;
	}
	
	
	private void initPauseScene(){
		pauseScene = new MenuScene(mCamera);
		pauseScene.setBackgroundEnabled(false);
		
		 // A full-camera black rectangle at alpha 0.8 with alpha blending dims the board behind
		 // the pause menu.
		 Rectangle pauseBg = new Rectangle(0, 0,
			          CAMERA_WIDTH, CAMERA_HEIGHT, this.getVertexBufferObjectManager());
			  pauseBg.setPosition(0, 0);
			  pauseScene.attachChild(pauseBg);
			  pauseBg.setColor(0, 0, 0);
			  pauseBg.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
			  pauseBg.setAlpha(0.8f);
		
		Sprite pauseTitle = new Sprite(0,0,pauseTitleRegion,this.getVertexBufferObjectManager());
		// At a 720 height the title sits at y=60; with a height of 800 it moves to 140, so the
		// extra height goes above the menu.
		pauseTitle.setPosition((CAMERA_WIDTH-pauseTitle.getWidthScaled())/2,CAMERA_HEIGHT-720+60);
		
		AnimatedSprite resumeButton = initResumeButton();
		resumeButton.setPosition((CAMERA_WIDTH-resumeButton.getWidthScaled())/2, CAMERA_HEIGHT-720+300);
		AnimatedSprite menuButton = initBackMenuButton(pauseMenuRegion);
		menuButton.setPosition((CAMERA_WIDTH-resumeButton.getWidthScaled())/2, CAMERA_HEIGHT-720+430);
	
		pauseScene.attachChild(resumeButton);
		pauseScene.attachChild(menuButton);
		pauseScene.registerTouchArea(resumeButton);
		pauseScene.registerTouchArea(menuButton);
		// The title is attached last, so it is drawn over the dimmed background.
		pauseScene.attachChild(pauseTitle);
	}
	/**
	 * Shared by the win and lose screens; each call makes a new sprite with its own region copy.
	 */
	private AnimatedSprite initResetButton() {

		AnimatedSprite resetButton = new AnimatedSprite(0, 0, resetRegion.deepCopy(),
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN
						&& this.isVisible()) {
					if (MainActivity.effectState) {
						MainActivity.buttonSound.play();
					}
					long[] duration = { 50, 50, 50 };
					int[] frames = { 0, 1, 0 };
					animate(duration, frames, 0,
							new AnimatedSprite.IAnimationListener() {
								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex,
										int pNewFrameIndex) {
								}

								@Override
								public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
									
									runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											// Arcade sessions reset through arcadeReset, other
											// sessions reload the current level; both run on the
											// update thread with the other scene changes.
											if(arcade){
												game.arcadeReset();
											} else {
										      game.gotoLevel();
											}
										}
									});
								}
							});
				}
				return true;
			}
		};
		return resetButton;
	}
	
	
	private AnimatedSprite initNextButton() {

		AnimatedSprite nextButton = new AnimatedSprite(0, 0, nextRegion.deepCopy(),
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN
						&& this.isVisible()) {
					if (MainActivity.effectState) {
						MainActivity.buttonSound.play();
					}
					long[] duration = { 50, 50, 50 };
					int[] frames = { 0, 1, 0 };
					animate(duration, frames, 0,
							new AnimatedSprite.IAnimationListener() {
								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex,
										int pNewFrameIndex) {
								}

								@Override
								public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
									
									
									runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
									     currLevel++;
									     // Wraps to level 1 after the last level of the active
									     // set; for example, pressing next on the final normal
									     // level loads level 1.
									     if(currLevel>(MainActivity.ADVANCE?Constant.ADVAN_LEVELS:Constant.LEVELS)){
											 currLevel = 1;
									     }
									     game.gotoLevel();
										}
									});
								}
							});
				}
				return true;
			}
		};
		return nextButton;
	}
	
	/**
	 * The region is a parameter so the same close behaviour serves the win, lose and pause menus
	 * with different artwork.
	 */
	private AnimatedSprite initBackMenuButton(final TiledTextureRegion backRegion) {

		AnimatedSprite backMenuButton = new AnimatedSprite(0, 0, backRegion.deepCopy(),
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN
						&& this.isVisible()) {
					if (MainActivity.effectState) {
						MainActivity.buttonSound.play();
					}
					long[] duration = { 50, 50, 50 };
					int[] frames = { 0, 1, 0 };
					animate(duration, frames, 0,
							new AnimatedSprite.IAnimationListener() {
								@Override
								public void onAnimationStarted(
										AnimatedSprite pAnimatedSprite,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite pAnimatedSprite,
										int pRemainingLoopCount,
										int pInitialLoopCount) {
								}

								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite pAnimatedSprite,
										int pOldFrameIndex,
										int pNewFrameIndex) {
								}

								@Override
								public void onAnimationFinished(
										AnimatedSprite pAnimatedSprite) {
									// Restarts MainActivity's music only when music is enabled,
									// present and not already playing.
									if(MainActivity.musicState && MainActivity.backMusic !=null	&& !MainActivity.backMusic.isPlaying()){
										MainActivity.backMusic.play();
									}
									// Arcade scores are saved before finish() ends the activity.
									if(arcade){
									   game.aradeStoreScore();
									}
									finish();
								}
					});
				}
				return true;
			}
		};
		return backMenuButton;
	}
	
	/**
	 * Leaves the pause menu once its press animation ends.
	 */
	private AnimatedSprite initResumeButton(){
		AnimatedSprite resumeButton = new AnimatedSprite(0, 0, resumeRegion.deepCopy(),
				this.getVertexBufferObjectManager()){
			  @Override
			  public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY) {
				 if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					 if(MainActivity.effectState){
						 MainActivity.buttonSound.play();
					 }
					 long[] duration = {50,50,50};
		             int[] frames = {0,1,0};
					 
		             this.animate(duration,frames,0, new AnimatedSprite.IAnimationListener() {
		            	 @Override
		            	 public void onAnimationStarted(
		            			 AnimatedSprite pAnimatedSprite,
		            			 int pInitialLoopCount) {}
		            	 
		            	 @Override
		            	 public void onAnimationLoopFinished(
		            			 AnimatedSprite pAnimatedSprite,
		            			 int pRemainingLoopCount,
		            			 int pInitialLoopCount) {}
		            	 
		            	 @Override
		            	 public void onAnimationFrameChanged(
		            			 AnimatedSprite pAnimatedSprite,
		            			 int pOldFrameIndex, int pNewFrameIndex) {}
		            	 
		            	 @Override
		            	 public void onAnimationFinished(
		            			 AnimatedSprite pAnimatedSprite) {
		            		 
		            		 resumeGame();
		            	 }
		             });
					  
				 }
				return true;
			  }
		};
		return resumeButton;
	}
	/**
	 * Posts Game.resumeGame to the update thread rather than calling it from the animation
	 * callback.
	 */
	private void resumeGame(){
		runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				game.resumeGame();
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bEnable = true;
		// Handles the back key by pausing the game instead of leaving the activity, and returns
		// true so default back handling is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// Pauses only when no menu is already shown, so pressing back repeatedly
					// cannot stack pause scenes.
					if(game != null && !game.gameScene.hasChildScene()){
						game.gamePaused = true;
						if(MainActivity.musicState && MainActivity.backMusic !=null){
							MainActivity.backMusic.pause();
						}
						game.gameScene.setChildScene(pauseScene);
						// Shows the interstitial only if one has already loaded; see the handler
						// below.
						showIMAd();
					}
				}
			});
		} else {
			// Every other key keeps the activity's default handling.
			bEnable = super.onKeyDown(keyCode, event);
		}
		return bEnable;
	}
	/**
	 * Hides the loading image, switching to the UI thread because Android views may only be
	 * changed there.
	 */
	public void hideLoadingImage(){
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				ImageView img = (ImageView) findViewById(R.id.loadingImage);
				img.setVisibility(View.GONE);
			}
		});
	}
	/*******************************
	  * Get Entity for view recycle
	*******************************/
	
	//Get BlockSprite
	public BlockSprite getBlockSprite(int currentTile){
		// Returns the first free block retinted to the given tile; otherwise it builds a new
		// BLOCK_SIZE square block with that tile.
		BlockSprite blockSprite;
		for(int i=0;i<blocks.size();i++){
			blockSprite = blocks.get(i);
			if(!blockSprite.isInUse()){
				blockSprite.setCurrentTileIndex(currentTile);
				return blockSprite;
			}
		}
		blockSprite = new BlockSprite(0, 0, 
				Constant.BLOCK_SIZE,Constant.BLOCK_SIZE, 
				blockRegion.deepCopy(), this.getVertexBufferObjectManager());
		blockSprite.setCurrentTileIndex(currentTile);
		return blockSprite;
	}
	//Get JewelSprite
	public JewelSprite  getJewelSprite(int type){

		JewelSprite jewelSprite;
		for(int i=0;i<jewels.size();i++){
			jewelSprite = jewels.get(i);
			if(!jewelSprite.isInUse()){
				// A reused jewel may still carry an earlier fade, scale or state, so modifiers,
				// alpha, scale and state are reset before its type is set.
				jewelSprite.clearEntityModifiers();
				jewelSprite.setAlpha(1);
				jewelSprite.setScale(1);
				jewelSprite.setJewelState(JewelSprite.JEWEL_NORMAL);
				jewelSprite.setType(type);
				return jewelSprite;
			}
		}
		
		jewelSprite = new JewelSprite(0, 0,Constant.JEWEL_SIZE,Constant.JEWEL_SIZE, jewelsRegion.deepCopy(),
				this.getVertexBufferObjectManager());
		jewelSprite.setType(type);
		// New jewels enter the pool with in-use false, so until the caller marks one in use, the
		// next call returns that same sprite.
		jewelSprite.setInUse(false);
		jewels.add(jewelSprite);
		// Alpha blending lets jewel alpha changes show as fades.
		jewelSprite.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		jewelSprite.setJewelState(JewelSprite.JEWEL_NORMAL);
		return jewelSprite;
	}
	/**
	 * Bomb, ray and fire getters share one pattern: return the first free entry as it is, or add a
	 * new sprite marked not in use.
	 */
	public BombSprite getBombSprite(){
		BombSprite bombSprite;
		for(int i=0;i<bombs.size();i++){
			bombSprite = bombs.get(i);
			if(!bombSprite.isInUse()){
				return bombSprite;
			}
		}
		bombSprite = new BombSprite(0, 0, bombRegion.deepCopy(), this.getVertexBufferObjectManager());
		bombSprite.setInUse(false);
		bombs.add(bombSprite);
		return bombSprite;
	}
	public BombSprite getBombRay(){
		
		BombSprite bombSprite;
		for(int i=0;i<bombRays.size();i++){
			bombSprite = bombRays.get(i);
			if(!bombSprite.isInUse()){
				return bombSprite;
			}
		}
		// Bomb rays are sized 300 by 300 regardless of their texture size.
		bombSprite = new BombSprite(0, 0,
				300, 300, bombrayRegion.deepCopy(), this.getVertexBufferObjectManager());
		bombSprite.setInUse(false);
		bombRays.add(bombSprite);
		return bombSprite;
	}
	
	public BombSprite getRay(){
		BombSprite bombSprite;
		for(int i=0;i<rays.size();i++){
			bombSprite = rays.get(i);
			if(!bombSprite.isInUse()){
				return bombSprite;
			}
		}
		bombSprite = new BombSprite(0, 0, rayRegion.deepCopy(), this.getVertexBufferObjectManager());
		bombSprite.setInUse(false);
		rays.add(bombSprite);
		return bombSprite;
	}
	
	public BombSprite getFireV(){
		BombSprite fireV;
		for(int i=0;i<fireVs.size();i++){
			fireV = fireVs.get(i);
			if(!fireV.isInUse()){
				return fireV;
			}
		}
		fireV = new BombSprite(0, 0, fireVRegion.deepCopy(), this.getVertexBufferObjectManager());
		fireV.setInUse(false);
		fireVs.add(fireV);
		return fireV;
	}
	public BombSprite getFireH(){
		BombSprite fireH;
		for(int i=0;i<fireHs.size();i++){
			fireH = fireHs.get(i);
			if(!fireH.isInUse()){
				return fireH;
			}
		}
		fireH = new BombSprite(0, 0, fireHRegion.deepCopy(), this.getVertexBufferObjectManager());
		fireH.setInUse(false);
		fireHs.add(fireH);
		return fireH;
	}
	public TimeBonus getTimeBonus(){
		TimeBonus timeB;
		for(int i=0;i<timeBonus.size();i++){
		  timeB = 	timeBonus.get(i);
		  if(!timeB.isInUse()){
			  // Reused bonuses only lose their modifiers and keep animating; a new one starts a 40
			  // ms per frame animation when created.
			  timeB.clearEntityModifiers();
			  return timeB;
		  }
		}
		
		timeB = new TimeBonus(0, 0,  timebonusRegion.deepCopy(), this.getVertexBufferObjectManager());
		timeB.setInUse(false);
		timeB.animate(40);
		timeBonus.add(timeB);
		return timeB;
	}
	public MarkSprite getMarkSprite(){
		MarkSprite mark;
		for(int i=0;i<marks.size();i++){
			mark = marks.get(i);
			if(!mark.isInUse()){
				// Restores full opacity, since a released mark may have been faded out.
				mark.setAlpha(1);
				mark.clearEntityModifiers();
				return mark;
			}
		}
		
		mark = new MarkSprite(0, 0, Constant.BLOCK_SIZE,Constant.BLOCK_SIZE, markRegion.deepCopy(), this.getVertexBufferObjectManager());
		mark.setInUse(false);
		mark.setBlendFunction(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		marks.add(mark);
		
		return mark;
	}
	
	public MarkBomb getMarkBomb(int type){
		MarkBomb markbomb;
		for(int i=0;i<markbombs.size();i++){
			markbomb = markbombs.get(i);
			if(!markbomb.isInUse()){
				// Only a free bomb of the requested type is reused; a free bomb of the other type
				// is skipped and a new one is made.
				if(markbomb.getType()==type){
				return markbomb;
				}
			}
		}
		
		// The type selects the region, so a value outside 0 to 1 throws here.
		markbomb = new MarkBomb(0, 0, markbombRegions[type].deepCopy(), this.getVertexBufferObjectManager());
		markbomb.setType(type);
        markbomb.setInUse(false);
        markbombs.add(markbomb);
		
		return markbomb;
	}
	
	//start music when resume
	@Override
	public void onResumeGame() {
		// Restarts the shared background music on resume, using the same guards as the back
		// button.
		super.onResumeGame();
		if(MainActivity.musicState &&MainActivity.backMusic !=null&& !MainActivity.backMusic.isPlaying()){
			MainActivity.backMusic.play();
		}
	}
	//pause music when game pauses
	@Override
	public void onPauseGame() {
		super.onPauseGame();
		if(MainActivity.musicState &&MainActivity.backMusic !=null&& MainActivity.backMusic.isPlaying()){
			MainActivity.backMusic.pause();
		}
	}
	//pause ads
	@Override
	public void onPause() {
		// The banner is paused before the superclass pause and resumed after the superclass
		// resume.
		if(adView!=null){
			 adView.pause();
		}
		super.onPause();
 	}
	//resume ads
	@Override
	public void onResume() {
		super.onResume();
		if(adView!=null){
		   adView.resume();
		}
	}
	//destory ads
	@Override
	protected void onDestroy() {
		// The banner is destroyed before the activity's own teardown.
		if(adView!=null){
		  adView.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Built on the main thread that creates the activity, so messages posted from the update
	 * thread run their ad calls on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 shows the interstitial if it has loaded and does nothing otherwise; any
			// other code starts loading one.
			if(msg.what==0){
				if(interstitial.isLoaded()){
					interstitial.show();
				}
			} else {
				interstitial.loadAd(interAdRequest);
			}
			
		}
		
	};

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		// The check follows super.onCreate, which makes AndEngine run onCreateEngineOptions, so
		// the height here is MainActivity's value. A banner is added only when that height differs
		// from 720.
		if(CAMERA_HEIGHT != 720){
		adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        // The banner is laid over the game view, centred at the bottom with no margin.
        params.gravity = Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM;
        
        addContentView(adView,params);
        
        AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
		}
		
		// The interstitial and its request are only prepared here; nothing loads until loadAd is
		// called.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
		interAdRequest = new AdRequest.Builder().build();
		
	}
	
	/**
	 * Safe to call from the update thread, because it only posts message 0 to the handler.
	 */
	public void showIMAd(){
		handler.sendEmptyMessage(0);
	}
	//request a new interstitial ad
	public void loadAd(){
		// Posts message 1, which starts loading the next interstitial on the main thread.
		handler.sendEmptyMessage(1);
	}
}
