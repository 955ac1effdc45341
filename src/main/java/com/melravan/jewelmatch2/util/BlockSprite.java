/*
 * An animated sprite for a board block that carries one extra boolean flag, set through setInUse
 * and read through isInUse; the flag starts false and nothing in this class changes it on its own.
 */
package com.melravan.jewelmatch2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BlockSprite extends AnimatedSprite {

	private boolean inUse;
	
	public BlockSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion,
				pVertexBufferObjectManager);
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	
	public boolean isInUse() {
		return this.inUse;
	}
}
