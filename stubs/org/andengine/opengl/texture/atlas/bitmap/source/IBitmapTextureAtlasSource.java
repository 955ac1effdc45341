// Stand-in for AndEngine: a source of a bitmap for an atlas.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

public interface IBitmapTextureAtlasSource {
	int getTextureWidth();
	int getTextureHeight();
	IBitmapTextureAtlasSource deepCopy();
	Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}
