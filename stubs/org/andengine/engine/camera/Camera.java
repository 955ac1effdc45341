// Stand-in for AndEngine: the part of the scene shown, updated at each engine step.
package org.andengine.engine.camera;

public class Camera {
	private float mXMin, mYMin;
	private final float mWidth, mHeight;

	public Camera(float pX, float pY, float pWidth, float pHeight) {
		mXMin = pX;
		mYMin = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getXMin() { return mXMin; }
	public float getYMin() { return mYMin; }
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	public float getCenterX() { return mXMin + mWidth / 2; }
	public float getCenterY() { return mYMin + mHeight / 2; }

	public void setCenter(float pCenterX, float pCenterY) {
		mXMin = pCenterX - mWidth / 2;
		mYMin = pCenterY - mHeight / 2;
	}

	/**
	 * Does nothing here; AndEngine's camera updates its HUD and chased entity at this call.
	 */
	public void onUpdate(float pSecondsElapsed) {}
}
