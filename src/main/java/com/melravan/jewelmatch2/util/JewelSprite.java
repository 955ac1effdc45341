/*
 * An animated jewel sprite that records its jewel type, an in-use flag, a state value and its
 * board row and column. Setting the type also picks the displayed tile, which keeps the type and
 * the shown frame in step. The remaining fields are plain stored values for callers to set and
 * read.
 */
package com.melravan.jewelmatch2.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class JewelSprite extends AnimatedSprite {
	
	public static int JEWEL_NORMAL = 1;
	public static int JEWEL_MOVING = 2;
	private int type;
	private boolean inUse;
	/**
	 * Holds whichever state code callers set; JEWEL_NORMAL and JEWEL_MOVING are the two values
	 * declared here.
	 */
	private int JewelState;
	
	private int row;
	private int column;
	
	public JewelSprite(float pX, float pY, float pWidth, float pHeight,
			TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight,pTiledTextureRegion,	pVertexBufferObjectManager);
	}

	
	public void setType(int type) {
		this.type = type;
		
		// Types are 1-based against the tiled texture: type 1 shows tile 0, and type 3 shows tile
		// 2.
		setCurrentTileIndex(this.type - 1);
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	
	public boolean isInUse() {
		return this.inUse;
	}
	
	public void setRow(int row) {
		this.row = row;
	}
	
	public int getRow() {
		return this.row;
	}
	
	public void setColumn(int column) {
		this.column = column;
	}
	
	public int getColumn() {
		return this.column;
	}
	
	/**
	 * Sets both coordinates in one call, so no caller ever sees a new row paired with the old
	 * column.
	 */
	public void setRowColumn(int row, int column) {
		this.row = row;
		this.column = column;
	}
	
	public void setJewelState(int JewelState) {
		this.JewelState = JewelState;
	}
	
	public int getJewelState() {
		return this.JewelState;
	}
}
