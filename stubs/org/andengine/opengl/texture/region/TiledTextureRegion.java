// Stand-in for AndEngine: a texture region cut into equal tiles; its size is one tile's.
package org.andengine.opengl.texture.region;

/**
 * One tile size and a count stand in for AndEngine's list of per-tile regions.
 */
public class TiledTextureRegion implements ITiledTextureRegion {
	private final float mTileWidth, mTileHeight;
	private final int mTileCount;
	private int mCurrentTileIndex;

	public TiledTextureRegion(float pTileWidth, float pTileHeight, int pTileCount) {
		mTileWidth = pTileWidth;
		mTileHeight = pTileHeight;
		mTileCount = pTileCount;
	}

	@Override public float getWidth() { return mTileWidth; }
	@Override public float getHeight() { return mTileHeight; }
	@Override public int getTileCount() { return mTileCount; }
	@Override public int getCurrentTileIndex() { return mCurrentTileIndex; }
	@Override public void setCurrentTileIndex(int pTileIndex) { mCurrentTileIndex = pTileIndex; }
	public TiledTextureRegion deepCopy() { return new TiledTextureRegion(mTileWidth, mTileHeight, mTileCount); }
}
