// Stand-in for AndEngine: steps the scene and camera about 60 times a second on the main looper, and hands the scene its touches.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Steps on the main looper through a Handler, not on an update thread of its own as AndEngine's
 * engine does, so a test moves it forward by idling that looper; nothing is drawn.
 */
public class Engine {
	private static final long STEP_MILLIS = 16;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mStep = this::step;
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<>();
	private final Camera mCamera;
	private final TextureManager mTextureManager = new TextureManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final MusicManager mMusicManager;
	private final SoundManager mSoundManager;
	private Scene mScene;
	private long mLastStepMillis;

	public Engine(EngineOptions pEngineOptions) {
		mCamera = pEngineOptions.getCamera();
		mMusicManager = pEngineOptions.getAudioOptions().needsMusic() ? new MusicManager() : null;
		mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
	}

	public void start() {
		mHandler.removeCallbacks(mStep);
		mLastStepMillis = SystemClock.uptimeMillis();
		mHandler.postDelayed(mStep, STEP_MILLIS);
	}

	public void stop() {
		mHandler.removeCallbacks(mStep);
	}

	private void step() {
		long now = SystemClock.uptimeMillis();
		float secondsElapsed = (now - mLastStepMillis) / 1000f;
		mLastStepMillis = now;
		mHandler.postDelayed(mStep, STEP_MILLIS);
		onUpdate(secondsElapsed);
	}

	public void onUpdate(float pSecondsElapsed) {
		ArrayList<Runnable> runnables = new ArrayList<>(mUpdateThreadRunnables);
		mUpdateThreadRunnables.clear();
		for (Runnable runnable : runnables) runnable.run();
		if (mScene != null) mScene.onUpdate(pSecondsElapsed);
		mCamera.onUpdate(pSecondsElapsed);
	}

	public void runOnUpdateThread(Runnable pRunnable) {
		mUpdateThreadRunnables.add(pRunnable);
	}

	/**
	 * Returns nothing, where AndEngine's onTouch returns whether the touch was handled; here each
	 * touch becomes a new TouchEvent passed straight to the scene.
	 */
	public void onTouch(View pView, MotionEvent pEvent) {
		if (mScene == null) return;
		float x = mCamera.getXMin() + pEvent.getX() * mCamera.getWidth() / pView.getWidth();
		float y = mCamera.getYMin() + pEvent.getY() * mCamera.getHeight() / pView.getHeight();
		mScene.onSceneTouchEvent(new TouchEvent(pEvent.getActionMasked(), x, y));
	}

	public Camera getCamera() { return mCamera; }
	public Scene getScene() { return mScene; }
	public void setScene(Scene pScene) { mScene = pScene; }
	public TextureManager getTextureManager() { return mTextureManager; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }

	public MusicManager getMusicManager() {
		if (mMusicManager == null) throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		return mMusicManager;
	}

	public SoundManager getSoundManager() {
		if (mSoundManager == null) throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		return mSoundManager;
	}
}
