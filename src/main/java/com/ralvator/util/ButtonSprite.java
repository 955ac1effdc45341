/*
 * An animated sprite that acts as a button: a touch-down on it calls buttonAction, which
 * subclasses override to do the actual work, and the event is reported as handled.
 */
package com.ralvator.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends AnimatedSprite {

	public ButtonSprite(float pX, float pY,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}
	
	/**
	 * The scale is applied after construction; the base size still comes from the texture region.
	 */
	public ButtonSprite(float pX, float pY,float scale,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		this.setScale(scale);
	}
	
	/**
	 * Empty by default, so a plain ButtonSprite does nothing when pressed.
	 */
	public void buttonAction(){
		
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		boolean flag;
		// Only the down action fires the button; move and up events go to the base handler, and
		// its result is returned.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			this.buttonAction();
			flag = true;
		} else {
			flag = super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
		}
		return flag;
		
	}

}
