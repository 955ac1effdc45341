// Stand-in for AndEngine: where a source sits in its atlas, and its size.
package org.andengine.opengl.texture.atlas.source;

public abstract class BaseTextureAtlasSource {
	protected int mTextureX, mTextureY, mTextureWidth, mTextureHeight;

	public BaseTextureAtlasSource(int pTextureX, int pTextureY, int pTextureWidth, int pTextureHeight) {
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
	}

	public int getTextureWidth() { return mTextureWidth; }
	public int getTextureHeight() { return mTextureHeight; }
}
