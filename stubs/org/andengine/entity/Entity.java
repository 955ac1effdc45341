// Stand-in for AndEngine: an entity with position, size, scale and rotation about its centre, children, handlers and modifiers.
package org.andengine.entity;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

public class Entity implements IEntity {
	protected float mRotation, mRotationCenterX, mRotationCenterY;
	private float mX, mY, mWidth, mHeight, mScale = 1, mAlpha = 1;
	private boolean mVisible = true;
	private IEntity mParent;
	private final ArrayList<IEntity> mChildren = new ArrayList<>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<>();

	public Entity() {}

	protected Entity(float pX, float pY, float pWidth, float pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
		mRotationCenterX = pWidth / 2;
		mRotationCenterY = pHeight / 2;
	}

	public float getX() { return mX; }
	public float getY() { return mY; }
	public void setPosition(float pX, float pY) { mX = pX; mY = pY; }
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }
	public void setWidth(float pWidth) { mWidth = pWidth; }
	public void setHeight(float pHeight) { mHeight = pHeight; }
	public float getWidthScaled() { return mWidth * mScale; }
	public float getHeightScaled() { return mHeight * mScale; }
	public void setScale(float pScale) { mScale = pScale; }
	public void setRotation(float pRotation) { mRotation = pRotation; }
	public float getAlpha() { return mAlpha; }
	public void setAlpha(float pAlpha) { mAlpha = pAlpha; }
	/**
	 * Ignored here; AndEngine's entity keeps the colour and uses it when drawing.
	 */
	public void setColor(float pRed, float pGreen, float pBlue) {}
	public void setBlendFunction(int pSourceBlendFunction, int pDestinationBlendFunction) {}
	public boolean isVisible() { return mVisible; }
	public void setVisible(boolean pVisible) { mVisible = pVisible; }
	/**
	 * Empty because nothing is drawn; AndEngine applies the rotation to the GL state here.
	 */
	protected void applyRotation(GLState pGLState) {}

	public IEntity getParent() { return mParent; }
	public void setParent(IEntity pEntity) { mParent = pEntity; }
	public int getChildCount() { return mChildren.size(); }
	public IEntity getChildByIndex(int pIndex) { return mChildren.get(pIndex); }

	public void attachChild(IEntity pEntity) {
		if (pEntity.getParent() != null) throw new IllegalStateException("pEntity already has a parent!");
		mChildren.add(pEntity);
		pEntity.setParent(this);
	}

	public void detachChild(IEntity pEntity) {
		mChildren.remove(pEntity);
		pEntity.setParent(null);
	}

	public void detachSelf() {
		if (mParent != null) mParent.detachChild(this);
	}

	public void registerUpdateHandler(IUpdateHandler pUpdateHandler) { mUpdateHandlers.add(pUpdateHandler); }
	public void unregisterUpdateHandler(IUpdateHandler pUpdateHandler) { mUpdateHandlers.remove(pUpdateHandler); }
	public void registerEntityModifier(IEntityModifier pEntityModifier) { mEntityModifiers.add(pEntityModifier); }
	public void unregisterEntityModifier(IEntityModifier pEntityModifier) { mEntityModifiers.remove(pEntityModifier); }
	public void clearEntityModifiers() { mEntityModifiers.clear(); }

	/**
	 * Handlers, modifiers and children all run outside onManagedUpdate, so a subclass that
	 * overrides it without calling super still gets them; in AndEngine they run inside
	 * Entity.onManagedUpdate.
	 */
	public void onUpdate(float pSecondsElapsed) {
		for (IUpdateHandler handler : new ArrayList<>(mUpdateHandlers))
			if (mUpdateHandlers.contains(handler)) handler.onUpdate(pSecondsElapsed);
		for (IEntityModifier modifier : new ArrayList<>(mEntityModifiers)) {
			if (!mEntityModifiers.contains(modifier)) continue;
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished() && modifier.isAutoUnregisterWhenFinished()) mEntityModifiers.remove(modifier);
		}
		onManagedUpdate(pSecondsElapsed);
		for (IEntity child : new ArrayList<>(mChildren))
			if (child.getParent() == this) child.onUpdate(pSecondsElapsed);
	}

	protected void onManagedUpdate(float pSecondsElapsed) {}

	/**
	 * Uses the rotation centre for scaling too; AndEngine keeps a separate scale centre.
	 */
	public float[] convertSceneToLocalCoordinates(float pX, float pY) {
		float[] point = mParent == null ? new float[] { pX, pY } : mParent.convertSceneToLocalCoordinates(pX, pY);
		float x = point[0] - mX - mRotationCenterX, y = point[1] - mY - mRotationCenterY;
		double angle = Math.toRadians(mRotation);
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		point[0] = (x * cos + y * sin) / mScale + mRotationCenterX;
		point[1] = (y * cos - x * sin) / mScale + mRotationCenterY;
		return point;
	}

	public boolean contains(float pX, float pY) {
		float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local[0] >= 0 && local[0] < mWidth && local[1] >= 0 && local[1] < mHeight;
	}

	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}
}
