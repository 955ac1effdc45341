// Stand-in for AndEngine: a node of the scene graph.
package org.andengine.entity;

/**
 * Declares only a few of AndEngine's IEntity members.
 */
public interface IEntity {
	void attachChild(IEntity pEntity);
	void detachChild(IEntity pEntity);
	IEntity getParent();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);
	void setParent(IEntity pEntity);
	void setPosition(float pX, float pY);
	void setScale(float pScale);
	void setRotation(float pRotation);
	void setAlpha(float pAlpha);
	float[] convertSceneToLocalCoordinates(float pX, float pY);
	void onUpdate(float pSecondsElapsed);
}
