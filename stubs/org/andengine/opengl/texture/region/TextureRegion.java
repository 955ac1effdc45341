// Stand-in for AndEngine: a region of a texture.
package org.andengine.opengl.texture.region;

/**
 * Keeps only a size, no texture or position, unlike AndEngine's.
 */
public class TextureRegion implements ITextureRegion {
	private float mWidth;
	private final float mHeight;

	public TextureRegion(float pWidth, float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override public float getWidth() { return mWidth; }
	@Override public float getHeight() { return mHeight; }
	public void setTextureWidth(float pWidth) { mWidth = pWidth; }
	public TextureRegion deepCopy() { return new TextureRegion(mWidth, mHeight); }
}
