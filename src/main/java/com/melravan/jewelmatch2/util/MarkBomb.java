/*
 * An animated sprite, sized by its texture region, that stores an in-use flag and an integer type
 * for callers to set and read.
 */
package com.melravan.jewelmatch2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MarkBomb extends AnimatedSprite {
	private boolean inUse;
	private int type;
	
	public MarkBomb(float pX, float pY,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	
	public boolean isInUse() {
		return this.inUse;
	}

	/**
	 * Only stores the type; unlike the jewel and mark sprites, the displayed tile is left
	 * unchanged.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
}
