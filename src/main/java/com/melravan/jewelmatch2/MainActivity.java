/*
 * Runs the game's start menu as an AndEngine scene and its level-select grid as a normal Android
 * layout, both inside one activity. The AndEngine lifecycle reads the sound settings from the
 * "data" preferences, loads audio and textures, then builds a two-layer scene of sprite buttons.
 * The classic and advance buttons set the static ADVANCE flag and call switchScene, which hides
 * the render surface and shows the grid. The grid's adapter and click handler read the level lists
 * and unlock limits that getLevelInfos fills from the same preferences, so that method runs before
 * every grid refresh. The music and effect switches are kept in public static fields and saved to
 * preferences on each toggle.
 */
package com.melravan.jewelmatch2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melravan.jewelmatch2.util.Constant;
import com.ralvator.util.ButtonSprite;
import com.ralvator.util.TransparentBitmapTextureAtlas;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FillResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.LayoutGameActivity;
import org.andengine.util.math.MathUtils;

public class MainActivity extends LayoutGameActivity {

	private Camera mCamera;
	
	/**
	 * Sound settings loaded in loadSounds with a default of true, flipped by the scene's toggle
	 * sprites and saved under "music" and "effect".
	 */
	public static boolean musicState;
	public static boolean effectState;
	public static Sound buttonSound;
	
	/**
	 * Logical camera size. calScreenSize may overwrite both values before the camera is built, and
	 * button layout reads them afterwards.
	 */
	public static int CAMERA_WIDTH = 480;
	public static int CAMERA_HEIGHT = 720;
	
	/**
	 * Selects the advanced level set: it decides which list the adapter shows, which list
	 * getLevelInfos refreshes and which unlock limit the grid click checks.
	 */
	public static boolean ADVANCE = false;
	/**
	 * Prefix put before "best" + level to form the advanced-mode score keys, so those scores are
	 * stored apart from the classic ones.
	 */
	public static String ADVAN = "advan";

	public TextureRegion bgRegion;
	public TextureRegion titleRegion;
	public TiledTextureRegion arcadeRegion;
	public TiledTextureRegion classicRegion;
	public TiledTextureRegion shareRegion;
	public TiledTextureRegion moreRegion;
	public TiledTextureRegion advanceRegion;
	public TextureRegion musicRegion;
	public TextureRegion effectRegion;

	public TransparentBitmapTextureAtlas musicTexture;
	public TransparentBitmapTextureAtlas effectTexture;
	private BuildableBitmapTextureAtlas mBuildableTexture;

	private Scene mainScene;
	/**
	 * Child indexes of the two empty entities that createScene attaches; the button layer is
	 * attached second, so it draws above the background.
	 */
	private static final int LAYER_BACK = 0;
	private static final int LAYER_BUTTON = LAYER_BACK + 1;
	private static final int LAYER_COUNT = LAYER_BUTTON + 1;
	public static Music backMusic;
	private Random rand;
	public static final int MAIN_SCENE = 1, OPTION_SCENE = 2;

	/**
	 * Holds 0 until onSetContentView sets MAIN_SCENE. switchScene sets it to -1 while the
	 * UI-thread switch is pending, and onKeyDown handles back only for MAIN_SCENE or OPTION_SCENE.
	 */
	private int currentScene = 0;

	/**
	 * View holder kept in each grid cell's tag, so recycled cells skip the findViewById lookups.
	 */
	private  class LevelHolder{
		ImageView image;
		TextView levelView;
		ImageView starImage;
	}
	/**
	 * One level's saved best score and star count as getLevelInfos derives them; level is the
	 * 1-based number shown in the cell.
	 */
	private class LevelInfo{
		int topScore;
		int level;
		int starNum;
	}
	
	private ArrayList<LevelInfo> mlevelList;
	private ArrayList<LevelInfo> mAdvanLevelList;
	private LevelAdapter arrayAdapter;
	private RenderSurfaceView engineView;
	private FrameLayout optionView;
	private ButtonSprite advanceButton;
	/**
	 * Count of unlocked levels read from preferences: grid positions below this value are
	 * playable, and the rest show the lock image.
	 */
	private int topLevel;
	private int topAdvanLevel;
	
	/**
	 * Grid adapter whose size and cell contents follow ADVANCE. getLevelInfos must have filled the
	 * matching list for the current mode, because getView indexes that list directly.
	 */
	class LevelAdapter extends BaseAdapter
	{
		private  LayoutInflater inflater;
		/**
		 * Star images indexed by LevelInfo.starNum, which getLevelInfos keeps in the range 0..3.
		 */
		private  int[] imageIds = {R.drawable.star0,R.drawable.star1,R.drawable.star2,R.drawable.star3};
		Typeface typeFace;
		public LevelAdapter(){
			inflater = LayoutInflater.from(getApplicationContext());
			typeFace = Typeface.createFromAsset(getAssets(), "level.ttf");
		}
		@Override
		public int getCount() {
			if(ADVANCE)return Constant.ADVAN_LEVELS;
			else return Constant.LEVELS;
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as item and id; getView reads LevelInfo from the lists,
			// not from this value.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelInfo info;
			if(ADVANCE)info = mAdvanLevelList.get(position);
			else info = mlevelList.get(position);
			
			LevelHolder holder;
			// Inflates and caches the child views only for a new cell; a recycled cell gets its
			// holder back from the tag.
			if (convertView == null){
				holder = new LevelHolder();
				convertView = inflater.inflate(R.layout.levelitem, parent, false);
															
                holder.image = (ImageView) convertView.findViewById(R.id.levelimage);
                holder.levelView =(TextView) convertView.findViewById(R.id.level);
                holder.levelView.setTypeface(typeFace);

				holder.starImage = (ImageView) convertView.findViewById(R.id.starimage);

                convertView.setTag(holder);
            } else {
            	holder = (LevelHolder)convertView.getTag();
            }
			// A position at or past the unlock count is locked. For example, with topLevel 3,
			// positions 0, 1 and 2 (levels 1 to 3) show number and stars, and position 3 onward
			// shows only the lock.
			if((!ADVANCE && position >= topLevel) || (ADVANCE && position >= topAdvanLevel)){
				holder.image.setBackgroundResource(R.drawable.lock);
				holder.levelView.setVisibility(View.GONE);
				holder.starImage.setVisibility(View.GONE);
			}else{
				holder.image.setBackgroundResource(R.drawable.unlock);
				
				holder.levelView.setVisibility(View.VISIBLE);
				holder.levelView.setText(""+info.level);

				holder.starImage.setVisibility(View.VISIBLE);
				holder.starImage.setBackgroundResource(imageIds[info.starNum]);
			}
			return convertView;
		}
	}
	
	private Scene createScene() {

		// assigned first: initButton and initMusicButton attach to mainScene
		mainScene = new Scene();
		// Creates the LAYER_COUNT empty entities in index order, so getChildByIndex(LAYER_BACK)
		// and getChildByIndex(LAYER_BUTTON) resolve to them.
		for (int i = 0; i < LAYER_COUNT; i++) {
			Entity layer = new Entity();
			mainScene.attachChild(layer);
		}

		// The full-camera background sprite covers the screen, so the scene's own background fill
		// is switched off.
		mainScene.setBackgroundEnabled(false);
		mainScene.getChildByIndex(LAYER_BACK).attachChild(
				new Sprite(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT, bgRegion,
						getVertexBufferObjectManager()));

		initButton();
		initMusicButton();

		// Binds a touch to the area that got ACTION_DOWN, so the rest of the gesture goes to that
		// same button.
		mainScene.setTouchAreaBindingOnActionDownEnabled(true);

		return mainScene;
	}

	private void prepareResources() {

		// Sounds load first because loadSounds reads musicState and effectState from preferences,
		// and loadTextures uses those flags to pick the on or off toggle images.
		loadSounds();

		loadTextures();

	}

	private void loadTextures() {
		BitmapTextureAtlasTextureRegionFactory
				.setAssetBasePath("gfx/");
		// One 1500x1500 atlas packs the background, title and menu button images. The tiled
		// regions with 2 columns and 1 row give each button two frames; the advance image has 1
		// column and 3 rows, giving three frames.
		mBuildableTexture = new BuildableBitmapTextureAtlas(
				mEngine.getTextureManager(), 1500, 1500,
				TextureOptions.BILINEAR);

		MainActivity.this.bgRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "bg0.tex");

		MainActivity.this.titleRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBuildableTexture, this, "title.tex");
		MainActivity.this.classicRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"classic.tex", 2, 1);
		MainActivity.this.arcadeRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"arcade.tex", 2, 1);
		MainActivity.this.moreRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"more.tex", 2, 1);
		MainActivity.this.advanceRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"advance.tex", 1, 3);
		MainActivity.this.shareRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBuildableTexture, this,
						"game/share.tex", 2, 1);
		try {
			// Black-pawn packing with no border spacing and 1 pixel of spacing and padding per
			// source. If packing fails, the trace is printed and the atlas is still loaded.
			mBuildableTexture
					.build(new BlackPawnTextureAtlasBuilder<>(
							0, 1, 1));
		} catch (final ITextureAtlasBuilder.TextureAtlasBuilderException e) {
			e.printStackTrace();
		}
		mBuildableTexture.load();
		
		// Each toggle image gets its own small atlas with a single source at (0,0), so a toggle
		// handler can clear that atlas and put the other image in the same place.
		musicTexture = new TransparentBitmapTextureAtlas(getTextureManager(),
				256, 128, TextureOptions.BILINEAR);
		musicRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				musicTexture, this, musicState ? "musicon.tex"
						: "musicoff.tex", 0, 0);
		musicTexture.load();

		effectTexture = new TransparentBitmapTextureAtlas(getTextureManager(),
				256, 128, TextureOptions.BILINEAR);
		effectRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				effectTexture, this, effectState ? "effecton.tex"
						: "effectoff.tex", 0, 0);
		effectTexture.load();
	}

	private void loadSounds() {
		// Reads from the same "data" preferences file that the toggle handlers, getLevelInfos and
		// isAdvanceBle use.
		SharedPreferences sharedPre = this.getSharedPreferences("data",
				Context.MODE_APPEND);
		effectState = sharedPre.getBoolean("effect", true);
		musicState = sharedPre.getBoolean("music", true);
		try {
			MusicFactory.setAssetBasePath("audio/");
			// rand must already exist, which onCreateResources ensures. nextInt(2) picks back0.ogg
			// or back1.ogg for this launch, and the track loops.
			backMusic = MusicFactory.createMusicFromAsset(
					mEngine.getMusicManager(), this, "back" + rand.nextInt(2)
							+ ".ogg");
			backMusic.setLooping(true);

			SoundFactory.setAssetBasePath("audio/");
			buttonSound = SoundFactory.createSoundFromAsset(getSoundManager(),
					this, "button.ogg");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a taller camera from the screen's aspect ratio in either orientation. For example,
	 * 1080x1920 gives 1920/1080 ≈ 1.78 ≥ 1.7, so 480x854; 800x1280 gives 1.6, so 480x800; 768x1024
	 * gives about 1.33, so the fields keep their current values, 480x720 when the class first
	 * loads.
	 */
	private void calScreenSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float ratio = (float) dm.widthPixels / dm.heightPixels;
		if (ratio >= 1.7f || (float) dm.heightPixels / dm.widthPixels >= 1.7f) {
			CAMERA_WIDTH = 480;
			CAMERA_HEIGHT = 854;
		} else if (ratio >= 1.6f
				|| (float) dm.heightPixels / dm.widthPixels >= 1.6f) {
			CAMERA_WIDTH = 480;
			CAMERA_HEIGHT = 800;
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// The camera size must be settled here, before the Camera is built and before any sprite
		// positions are computed from CAMERA_WIDTH and CAMERA_HEIGHT.
		calScreenSize();
		mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new FillResolutionPolicy(),
				mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true).setNeedsMusic(true);
		return engineOptions;
	}

	@Override
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		// Created before prepareResources because loadSounds uses it to pick the music track.
		rand = new Random();
		prepareResources();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		mainScene = createScene();
		pOnCreateSceneCallback.onCreateSceneFinished(mainScene);
	}

	@Override
	public void onPopulateScene(Scene pScene,
			OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// Music starts only after the scene is reported populated, and only if the saved music
		// setting is on.
		pOnPopulateSceneCallback.onPopulateSceneFinished();
		if (musicState) {
			backMusic.play();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.main_surface;
	}

	
	/**
	 * Toggles between the AndEngine surface and the level grid. The current value is captured and
	 * the field set to -1 right away, so back presses made before the UI-thread runnable runs go
	 * to the default key handling. Entering the grid refreshes the level data for the mode ADVANCE
	 * now selects, then notifies the adapter.
	 */
	private void switchScene() {

		final int curr = currentScene;
		currentScene = -1;
		runOnUiThread(new Runnable() {
			public void run() {
				if (curr == MAIN_SCENE) {
					getLevelInfos();
					arrayAdapter.notifyDataSetChanged();
					engineView.setVisibility(View.GONE);
					optionView.setVisibility(View.VISIBLE);
					currentScene = OPTION_SCENE;
				} else {
					engineView.setVisibility(View.VISIBLE);
					optionView.setVisibility(View.GONE);
					currentScene = MAIN_SCENE;
				}
			}
		});

	}

	/**
	 * Returns true when the package manager finds the named package. A NameNotFoundException is
	 * printed and leads to false.
	 */
	private boolean isAvailabel(String pkgName) {
		boolean available = false;
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName,
					PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				available = true;
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return available;
	}

	/**
	 * The advanced levels open once the classic unlock count stored under "toplevel" reaches 100;
	 * a missing key counts as 1, which keeps them locked.
	 */
	private boolean isAdvanceBle(){
		SharedPreferences sharedPre = this.getSharedPreferences("data", Context.MODE_APPEND);
		return sharedPre.getInt("toplevel", 1) >= 100;
		
	}
	private void initButton() {
		final Sprite title = new Sprite(0, 0, titleRegion,
				this.getVertexBufferObjectManager());
		mainScene.getChildByIndex(LAYER_BACK).attachChild(title);
		// Centres the title horizontally, 10 units below the top edge.
		title.setPosition((CAMERA_WIDTH - title.getWidthScaled()) / 2, 10);

		final ButtonSprite classicButton = new ButtonSprite(0, 0,
				classicRegion, this.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}
				// Plays frames 0, 1, 0 at 50 ms each without looping. The listener acts only when
				// the animation ends, so the press frame shows before the screen changes.
				animate(new long[] { 50L, 50L, 50L }, new int[] { 0, 1, 0 }, 0,
						new IAnimationListener() {

							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {
								if (isAvailabel("com.melravan.jewelmatch2")) {
									ADVANCE = false;
									switchScene();
								} else {
									showMoreApp();
								}
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationStarted(AnimatedSprite arg0,
									int arg1) {

							}
						});
			}
		};

		float x = (CAMERA_WIDTH - classicButton.getWidthScaled()) / 2;
		// The classic button sits below the title, with a 30-unit gap on the default 720-high
		// camera and an 80-unit gap on the taller cameras that calScreenSize chooses.
		float y = title.getY() + title.getHeightScaled()
				+ (CAMERA_HEIGHT == 720 ? 30 : 80);
		classicButton.setPosition(x, y);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(classicButton);
		mainScene.registerTouchArea(classicButton);
						
		advanceButton = new ButtonSprite(0, 0, advanceRegion,
				this.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				
				// Tile 2 is the locked look that onResumeGame sets when isAdvanceBle is false. In
				// that state a press only shows a toast, with no sound and no animation.
				if(advanceButton.getCurrentTileIndex() == 2){
					Toast.makeText(getApplicationContext(), R.string.tips, Toast.LENGTH_SHORT).show();
					
				}else{
					if (effectState) {
						buttonSound.play();
					}
					animate(new long[] { 50L, 50L, 50L }, new int[] { 0, 1, 0 }, 0,
							new IAnimationListener() {
	
								@Override
								public void onAnimationFinished(AnimatedSprite arg0) {
									if (isAvailabel("com.melravan.jewelmatch2")) {
										ADVANCE = true;
										switchScene();
									} else {
										showMoreApp();
									}
								}
	
								@Override
								public void onAnimationFrameChanged(
										AnimatedSprite arg0, int arg1, int arg2) {
	
								}
	
								@Override
								public void onAnimationLoopFinished(
										AnimatedSprite arg0, int arg1, int arg2) {
	
								}
	
								@Override
								public void onAnimationStarted(AnimatedSprite arg0,
										int arg1) {
	
								}
							});
				}
			}
		};

		// Classic, advance and arcade buttons are stacked with no gaps: each one's y is the
		// previous button's y plus its scaled height.
		advanceButton.setPosition(classicButton.getX(), classicButton.getY() + classicButton.getHeightScaled());
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(advanceButton);
		mainScene.registerTouchArea(advanceButton);
		
		
		// Unlike the other two mode buttons, this one launches JewelMatch2 directly with the
		// "arcade" extra set to true, instead of opening the level grid.
		final ButtonSprite arcadeButton = new ButtonSprite(248, 314,
				arcadeRegion, this.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}
				animate(new long[] { 50L, 50L, 50L }, new int[] { 0, 1, 0 }, 0,
						new IAnimationListener() {

							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {
								if (isAvailabel("com.melravan.jewelmatch2")) {
									ADVANCE = false;
									Intent intent = new Intent(MainActivity.this,
											JewelMatch2.class);
									intent.putExtra("arcade", true);
									startActivity(intent);
								} else {
									showMoreApp();
								}
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationStarted(AnimatedSprite arg0,
									int arg1) {

							}
						});
			}
		};

		arcadeButton.setPosition(advanceButton.getX(), advanceButton.getY() + advanceButton.getHeightScaled());
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(arcadeButton);
		mainScene.registerTouchArea(arcadeButton);

		// only used for its height when placing the share button; never attached
		final ButtonSprite moreButton = new ButtonSprite(165, 519, moreRegion,
				this.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}
				animate(new long[] { 50L, 50L, 50L }, new int[] { 0, 1, 0 }, 0,
						new IAnimationListener() {

							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {
								showMoreApp();
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationStarted(AnimatedSprite arg0,
									int arg1) {

							}
						});
			}
		};

		final ButtonSprite shareButton = new ButtonSprite(0, 0, shareRegion,
				this.getVertexBufferObjectManager()) {
			@Override
			public void buttonAction() {
				if (effectState) {
					buttonSound.play();
				}
				animate(new long[] { 50L, 50L, 50L }, new int[] { 0, 1, 0 }, 0,
						new IAnimationListener() {

							@Override
							public void onAnimationFinished(AnimatedSprite arg0) {
								// Builds a plain-text ACTION_SEND intent and shows it through a
								// chooser titled with the activity title, so the user picks the
								// app that sends the message.
								String shareBody = "I find a great awesome game:Jewel Match2.Come play with me.\n"
										+ "https://play.google.com/store/apps/details?id=com.melravan.jewelmatch2";
								Intent sharingIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								sharingIntent.setType("text/plain");
								sharingIntent.putExtra(
										android.content.Intent.EXTRA_TITLE,
										"Share Via");
								sharingIntent.putExtra(
										android.content.Intent.EXTRA_SUBJECT,
										"Play With Me");
								sharingIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										shareBody);

								startActivity(Intent.createChooser(
										sharingIntent, getTitle()));
							}

							@Override
							public void onAnimationFrameChanged(
									AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationLoopFinished(
									AnimatedSprite arg0, int arg1, int arg2) {

							}

							@Override
							public void onAnimationStarted(AnimatedSprite arg0,
									int arg1) {

							}
						});
			}
		};
		// Anchored 5 units from the right edge. Its bottom sits 8 units plus moreButton's height
		// above the screen bottom, which leaves the space of one more button below it.
		shareButton.setPosition(CAMERA_WIDTH - shareButton.getWidthScaled() - 5,
				CAMERA_HEIGHT - shareButton.getHeightScaled()
				- moreButton.getHeightScaled() - 8);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(shareButton);
		mainScene.registerTouchArea(shareButton);

	}

	/**
	 * Opens a market search view for a publisher query. MathUtils.random(0, 1) chooses between the
	 * two spellings of the search name.
	 */
	public void showMoreApp() {
		String maketname = MathUtils.random(0, 1) == 0 ? "bubbleSoft"
				: "BubbleSoft";
		Intent market = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=pub:" + maketname));
		startActivity(market);
	}
	private void initMusicButton() {
		// The y of 610 passed here is replaced below by a position measured from the bottom of the
		// camera.
		Sprite musicButton = new Sprite(0, 610, musicRegion,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Acts on ACTION_DOWN only, but returns true for every action so the whole touch
				// is consumed by this sprite.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					// The click sound is checked before the music flag changes, so it follows the
					// effect setting alone.
					if (effectState) {
						buttonSound.play();
					}
					musicState = !musicState;
					// Clears the atlas and adds the other image at the same (0,0) spot, so the
					// region this sprite already uses shows the new state. The returned region is
					// not needed.
					musicTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory
							.createFromAsset(musicTexture, MainActivity.this,
									musicState ? "musicon.tex"
											: "musicoff.tex", 0, 0);

					SharedPreferences sharedPre = getSharedPreferences("data",
							Context.MODE_APPEND);
					Editor edit = sharedPre.edit();
					edit.putBoolean("music", musicState);
					// commit writes the setting to storage synchronously, so the choice holds on
					// the next launch through loadSounds.
					edit.commit();
					if (musicState) {
						backMusic.play();
					} else {
						backMusic.pause();
					}
				}
				return true;
			}
		};
		musicButton.setPosition(0, CAMERA_HEIGHT - musicButton.getHeightScaled() - 5);
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(musicButton);
		mainScene.registerTouchArea(musicButton);

		Sprite effectButton = new Sprite(390, 610, effectRegion,
				this.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
					// Plays before effectState flips, so switching effects off still clicks once
					// and switching them on is silent.
					if (effectState) {
						buttonSound.play();
					}
					effectState = !effectState;
					effectTexture.clearTextureAtlasSources();
					BitmapTextureAtlasTextureRegionFactory.createFromAsset(
							effectTexture, MainActivity.this,
							effectState ? "effecton.tex" : "effectoff.tex", 0,
							0);

					SharedPreferences sharedPre = getSharedPreferences("data",
							Context.MODE_APPEND);
					Editor edit = sharedPre.edit();
					edit.putBoolean("effect", effectState);
					edit.commit();
				}
				return true;
			}
		};
		// Placed at the right edge on the same row as the music button.
		effectButton.setPosition(CAMERA_WIDTH - effectButton.getWidthScaled(), musicButton.getY());
		mainScene.getChildByIndex(LAYER_BUTTON).attachChild(effectButton);
		mainScene.registerTouchArea(effectButton);

	}


	@Override
	public void onResumeGame() {
		super.onResumeGame();
		// The grid's data is reloaded on return from a level while it is showing, so new scores,
		// stars and unlocks appear.
		if (currentScene == OPTION_SCENE) {
			getLevelInfos();
			arrayAdapter.notifyDataSetChanged();
		}
		
		// Sets the lock look on each resume, because the classic unlock count can reach 100 while
		// a level activity is in front.
		if(!isAdvanceBle()){
			advanceButton.setCurrentTileIndex(2);
		}else{
			advanceButton.setCurrentTileIndex(0);
		}

		// Resumes music only when the setting is on and the track was loaded and is not already
		// playing; onPauseGame applies the same checks in reverse.
		if (musicState && backMusic != null && !backMusic.isPlaying()) {
			backMusic.play();
		}
	}

	@Override
	public void onPauseGame() {
		super.onPauseGame();
		if (musicState && backMusic != null && backMusic.isPlaying()) {
			backMusic.pause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the grid for the menu, or asks to exit from the menu. During a pending
		// switch (-1) the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (currentScene == OPTION_SCENE) {
				if (effectState) {
					MainActivity.buttonSound.play();
				}
				switchScene();
				return true;
			} else if (currentScene == MAIN_SCENE) {
				showExitDialog();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		MainActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is built and shown on the UI thread, because key events and engine
				// callbacks may arrive on other threads.
				ExitDialog dialog = new ExitDialog(MainActivity.this, R.style.customdialog);
				dialog.show();

			}

		});

	}
	
	@Override
	protected void onSetContentView() {
		super.onSetContentView();
		// Runs when the layout is set. The menu surface starts visible and the grid starts hidden,
		// and the grid background is decoded from the same bg0 asset as the scene.
		currentScene = MAIN_SCENE;
		engineView = (RenderSurfaceView) this.findViewById(R.id.main_surface);
		optionView = (FrameLayout) this.findViewById(R.id.optionview);
		engineView.setVisibility(View.VISIBLE);
		optionView.setVisibility(View.GONE);
		optionView.setBackgroundDrawable(new BitmapDrawable(getBitmap()));
		
		mlevelList = new ArrayList<LevelInfo>();
		mAdvanLevelList = new ArrayList<LevelInfo>();
		// Fills the list for the mode ADVANCE selects at this point. The other list stays empty
		// until switchScene or onResumeGame refreshes it in that mode.
		getLevelInfos();
		
		
		GridView levelLayout = (GridView)this.findViewById(R.id.gridview);
		levelLayout.setAdapter(new LevelAdapter());
		// The adapter is kept so switchScene and onResumeGame can notify it after getLevelInfos
		// changes the lists.
		arrayAdapter = (LevelAdapter) levelLayout.getAdapter();
		levelLayout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only unlocked positions respond. The game receives the 1-based level (position +
				// 1) and "arcade" set to false; a locked cell press does nothing and plays no
				// sound.
				if(ADVANCE){
					if(position < topAdvanLevel){
						if (effectState) {
							buttonSound.play();
						}
						Intent intent = new Intent();
						intent.putExtra("level", position + 1);
						intent.setClass(getApplicationContext(), JewelMatch2.class);
						intent.putExtra("arcade", false);
						startActivity(intent);
					}
				}else{
					if(position < topLevel){
						if (effectState) {
							buttonSound.play();
						}
						Intent intent = new Intent();
						intent.putExtra("level", position + 1);
						intent.setClass(getApplicationContext(), JewelMatch2.class);
						intent.putExtra("arcade", false);
						startActivity(intent);
					}
				}
			}
		});
		
		ImageButton backButton = (ImageButton)this.findViewById(R.id.backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (effectState) {
					MainActivity.buttonSound.play();
				}
				switchScene();
			}
		});
				
	}

	/**
	 * Refreshes only the list for the current mode. The list is filled with blank entries the
	 * first time, then each entry gets its number, saved best score and star count. For example, a
	 * best of 0 gives 0 stars, a nonzero best below STAR_TWO_SCORE gives 1, one at least
	 * STAR_TWO_SCORE gives 2, and one at least STAR_THREE_SCORE gives 3.
	 */
	private void getLevelInfos(){
		SharedPreferences sharedPre = this.getSharedPreferences("data", Context.MODE_APPEND);	
	
		if(ADVANCE){
			if(mAdvanLevelList.size() == 0){
				for(int i = 0; i < Constant.ADVAN_LEVELS;++i){
					mAdvanLevelList.add(new LevelInfo());
				}
			}
			for(int i = 0; i < Constant.ADVAN_LEVELS;++i){
				LevelInfo info = mAdvanLevelList.get(i);
				info.level = (i + 1);
				// Advanced scores use keys such as ADVAN + "best7", while classic scores use
				// "best7", so the two level sets keep separate bests.
				info.topScore = sharedPre.getInt(ADVAN+"best" + info.level, 0);
				if(info.topScore >= Constant.STAR_THREE_SCORE){
					info.starNum = 3;
				}else if(info.topScore >= Constant.STAR_TWO_SCORE){
					info.starNum = 2;
				}else if(info.topScore != 0){
					info.starNum = 1;
				}else{
					info.starNum = 0;
				}
			}
			// Both unlock counts default to 1 when nothing is saved, leaving only the first level
			// of a set playable.
			topAdvanLevel = sharedPre.getInt("topAdvanLevel", 1);
		}else{
			
			if(mlevelList.size() == 0){
				for(int i = 0; i < Constant.LEVELS;++i){
					mlevelList.add(new LevelInfo());
				}
			}
			for(int i = 0; i < Constant.LEVELS;++i){
				LevelInfo info = mlevelList.get(i);
				info.level = (i + 1);
				info.topScore = sharedPre.getInt("best" + info.level, 0);
				if(info.topScore >= Constant.STAR_THREE_SCORE){
					info.starNum = 3;
				}else if(info.topScore >= Constant.STAR_TWO_SCORE){
					info.starNum = 2;
				}else if(info.topScore != 0){
					info.starNum = 1;
				}else{
					info.starNum = 0;
				}
			}
			topLevel = sharedPre.getInt("toplevel", 1);
		}
		
		
	}
	
	
	/**
	 * Decodes the background asset into a bitmap for the grid view. An open failure is printed and
	 * the stream stays null; the stream is closed after decoding when it was opened.
	 */
	private Bitmap getBitmap(){
		AssetManager assets = getAssets();
		InputStream is = null;
		try {
			is = assets.open("gfx/bg0.tex");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			if(is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
