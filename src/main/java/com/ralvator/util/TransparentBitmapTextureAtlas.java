/*
 * A bitmap texture atlas that, when constructed, places a fully transparent source covering its
 * whole area at position 0,0.
 */
package com.ralvator.util;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;

public class TransparentBitmapTextureAtlas extends BitmapTextureAtlas {

	public TransparentBitmapTextureAtlas(TextureManager mTextureManager, int pWidth, int pHeight,
			TextureOptions pTextureOptions) throws IllegalArgumentException {
		super(mTextureManager, pWidth, pHeight, pTextureOptions);
		// The source spans the full pWidth by pHeight, so every pixel of the atlas starts
		// transparent before other regions are added.
		BitmapTextureAtlasTextureRegionFactory
				.createFromSource(this, new TransparentBitmapTextureAtlasSource(pWidth, pHeight), 0, 0);
	}

}
