/*
 * An animated mark sprite with an in-use flag and a type that also selects which tile of its tiled
 * texture is drawn.
 */
package com.melravan.jewelmatch2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MarkSprite extends AnimatedSprite {

	private boolean inUse;
	private int type;
	public MarkSprite(float pX, float pY, float pWidth, float pHeight,
			ITiledTextureRegion pTiledTextureRegion,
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

	public void setType(int type) {
		this.type = type;
		// Types are 1-based: type 1 shows tile 0 and type 2 shows tile 1.
		setCurrentTileIndex(this.type - 1);
	}
	
	public int getType() {
		return this.type;
	}
	
}
