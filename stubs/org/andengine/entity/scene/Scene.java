// Stand-in for AndEngine: the root entity, with touch areas, a touch listener and a child scene.
package org.andengine.entity.scene;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<Entity> mTouchAreas = new ArrayList<>();
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private Entity mBoundTouchArea;
	private IOnSceneTouchListener mOnSceneTouchListener;
	private Scene mChildScene;

	/**
	 * Takes entities only; AndEngine registers any ITouchArea.
	 */
	public void registerTouchArea(Entity pTouchArea) { mTouchAreas.add(pTouchArea); }
	public void setTouchAreaBindingOnActionDownEnabled(boolean pEnabled) { mTouchAreaBindingOnActionDownEnabled = pEnabled; }
	public void setOnSceneTouchListener(IOnSceneTouchListener pListener) { mOnSceneTouchListener = pListener; }
	/**
	 * Ignored here; AndEngine uses it to turn the drawing of the scene's background on or off.
	 */
	public void setBackgroundEnabled(boolean pEnabled) {}
	public Scene getChildScene() { return mChildScene; }
	public void setChildScene(Scene pChildScene) { mChildScene = pChildScene; }
	public void clearChildScene() { mChildScene = null; }
	public boolean hasChildScene() { return mChildScene != null; }

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (mChildScene != null) mChildScene.onUpdate(pSecondsElapsed);
	}

	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		if (mChildScene != null) return mChildScene.onSceneTouchEvent(pSceneTouchEvent);
		int action = pSceneTouchEvent.getAction();
		Entity bound = mBoundTouchArea;
		if (action != TouchEvent.ACTION_MOVE) mBoundTouchArea = null;
		if (bound != null && action != TouchEvent.ACTION_DOWN && touch(bound, pSceneTouchEvent)) return true;
		for (int i = mTouchAreas.size() - 1; i >= 0; i--) {
			Entity area = mTouchAreas.get(i);
			if (area.contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && touch(area, pSceneTouchEvent)) {
				if (mTouchAreaBindingOnActionDownEnabled && action == TouchEvent.ACTION_DOWN) mBoundTouchArea = area;
				return true;
			}
		}
		return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	private static boolean touch(Entity pArea, TouchEvent pSceneTouchEvent) {
		float[] local = pArea.convertSceneToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
		return pArea.onAreaTouched(pSceneTouchEvent, local[0], local[1]);
	}
}
