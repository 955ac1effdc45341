// Stand-in for AndEngine: an entity showing a texture region.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity {
	public interface ISpriteVertexBufferObject {
		void onUpdateTextureCoordinates(Sprite pSprite);
	}

	/**
	 * One shared do-nothing buffer for all sprites, and the manager argument is ignored; AndEngine
	 * gives each sprite its own buffer that rewrites texture coordinates.
	 */
	private static final ISpriteVertexBufferObject VERTEX_BUFFER_OBJECT = pSprite -> {};
	private final ITextureRegion mTextureRegion;

	public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion, pVertexBufferObjectManager);
	}

	public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight);
		mTextureRegion = pTextureRegion;
	}

	public ITextureRegion getTextureRegion() { return mTextureRegion; }
	public ISpriteVertexBufferObject getVertexBufferObject() { return VERTEX_BUFFER_OBJECT; }
}
