/*
 * A sprite whose drawn width can be changed at run time by resizing its texture region, so the
 * image is cropped to the new width rather than squeezed.
 */
package com.ralvator.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TimeBar extends Sprite {
	
	public TimeBar(float pX, float pY, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
	}
	
	public void setBarWidth(float width){
		// The cast requires the sprite's region to be a concrete TextureRegion. The region's width
		// changes first, then the sprite's width, and only then are the texture coordinates
		// rebuilt so the drawn image matches both.
		TextureRegion t = (TextureRegion) getTextureRegion();
		t.setTextureWidth(width);
		setWidth(width);
		getVertexBufferObject().onUpdateTextureCoordinates(this);
	}

}
