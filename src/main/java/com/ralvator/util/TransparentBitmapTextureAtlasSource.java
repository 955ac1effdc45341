/*
 * A texture atlas source that builds a bitmap of its own size with every pixel transparent, at a
 * given position in an atlas. Its width and height set the size of both the pixel array and the
 * bitmap it returns.
 */
package com.ralvator.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

public class TransparentBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {

	public TransparentBitmapTextureAtlasSource(int pWidth, int pHeight) {
		// Places the source at the atlas origin.
		this(0, 0, pWidth, pHeight);
	}

	public TransparentBitmapTextureAtlasSource(int pTexturePositionX, int pTexturePositionY, int pWidth, int pHeight) {
		super(pTexturePositionX, pTexturePositionY, pWidth, pHeight);
	}

	@Override
	public TransparentBitmapTextureAtlasSource deepCopy() {
		// Copies position and size, so the copy yields an identical transparent bitmap.
		return new TransparentBitmapTextureAtlasSource(this.mTextureX, this.mTextureY, this.mTextureWidth, this.mTextureHeight);
	}

	@Override
	public Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig) {
		// One int per pixel in row-major order: a 4 by 2 source uses 8 entries, with pixel (row i,
		// column j) at index i * 4 + j.
		final int[] colors = new int[this.mTextureWidth * this.mTextureHeight];
		for (int i = 0; i < this.mTextureHeight; i++)
			for (int j = 0; j < this.mTextureWidth; j++) {
				colors[i * this.mTextureWidth + j] = Color.TRANSPARENT;
			}
		// Builds the bitmap with whatever config the atlas asks for.
		return Bitmap.createBitmap(colors, this.mTextureWidth, this.mTextureHeight, pBitmapConfig);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + this.mTextureWidth + " x " + this.mTextureHeight + ")";
	}
}
