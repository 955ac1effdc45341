// Stand-in for AndEngine: a sprite showing one tile of a tiled region, animated through its tiles on the engine's time.
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends Sprite {
	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);
		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);
		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);
		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}

	private long[] mFrameDurations;
	private long mTotalDuration;
	private int[] mFrames;
	private int mLoopCount, mLoopsLeft, mFrameIndex;
	private float mProgress;
	private IAnimationListener mListener;

	public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	private ITiledTextureRegion getTiledTextureRegion() { return (ITiledTextureRegion) getTextureRegion(); }
	public int getCurrentTileIndex() { return getTiledTextureRegion().getCurrentTileIndex(); }
	public void setCurrentTileIndex(int pTileIndex) { getTiledTextureRegion().setCurrentTileIndex(pTileIndex); }

	public void animate(long pFrameDurationEach) {
		animate(pFrameDurationEach, true, null);
	}

	public void animate(long pFrameDurationEach, boolean pLoop, IAnimationListener pListener) {
		long[] durations = new long[getTiledTextureRegion().getTileCount()];
		Arrays.fill(durations, pFrameDurationEach);
		animate(durations, null, pLoop ? -1 : 0, pListener);
	}

	// pLoopCount: -1 loops forever, n plays n + 1 times.
	public void animate(long[] pFrameDurations, int[] pFrames, int pLoopCount, IAnimationListener pListener) {
		mFrameDurations = pFrameDurations;
		mTotalDuration = 0;
		for (long duration : pFrameDurations) mTotalDuration += duration;
		mFrames = pFrames;
		mLoopCount = pLoopCount;
		mLoopsLeft = pLoopCount < 0 ? -1 : pLoopCount + 1;
		mListener = pListener;
		mProgress = 0;
		mFrameIndex = 0;
		setCurrentTileIndex(pFrames == null ? 0 : pFrames[0]);
		if (pListener != null) pListener.onAnimationStarted(this, pLoopCount);
	}

	/**
	 * Unlike AndEngine's AnimatedSprite, whose update first runs the entity's own update through
	 * super.onManagedUpdate, this override never calls super, so only the frame stepping below
	 * happens.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (mFrameDurations == null) return;
		mProgress += pSecondsElapsed * 1000;
		while (mProgress >= mTotalDuration) {
			mProgress -= mTotalDuration;
			if (mLoopsLeft > 0) mLoopsLeft--;
			if (mLoopsLeft == 0) {
				IAnimationListener listener = mListener;
				setFrame(mFrameDurations.length - 1);
				mFrameDurations = null;
				if (listener != null) {
					listener.onAnimationLoopFinished(this, 0, mLoopCount);
					listener.onAnimationFinished(this);
				}
				return;
			}
			if (mListener != null) mListener.onAnimationLoopFinished(this, mLoopsLeft, mLoopCount);
		}
		int frame = 0;
		for (float t = mProgress; frame < mFrameDurations.length - 1 && t >= mFrameDurations[frame]; frame++) t -= mFrameDurations[frame];
		setFrame(frame);
	}

	private void setFrame(int pFrameIndex) {
		if (pFrameIndex == mFrameIndex) return;
		int old = mFrameIndex;
		mFrameIndex = pFrameIndex;
		setCurrentTileIndex(mFrames == null ? pFrameIndex : mFrames[pFrameIndex]);
		if (mListener != null) mListener.onAnimationFrameChanged(this, old, pFrameIndex);
	}
}
