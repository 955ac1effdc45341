/*
 * Shows a non-negative integer as a horizontal row of digit sprites, one AnimatedSprite per digit
 * slot, each using its tile index as the digit value. setNumber hides unused leading slots and
 * then calls adjustPositon, which lines up the visible digits either from the left edge or
 * centered within the full width. Position, center mode and visibility changes all run back
 * through adjustPositon, so the stored x and y always act as the left edge of the full slot span.
 * The sprites only appear after one of the attach overloads adds them to a scene or sprite.
 */
package com.ralvator.util;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

public class TextSprite {
	/**
	 * The value after range checking, kept so setVisible(true) can redraw it.
	 */
	private int number;
	private int length;
	private AnimatedSprite[] texts;
	private Scene scene;
	private float width;
	private float height;
	private float x;
	private float y;
	private float textWidth;
	private boolean visible = true;
	/**
	 * Centering shifts the visible digits right by half the width of the hidden leading slots.
	 */
	private boolean center_show; // if true, show at center; else show at left.
	
	/** Number Text: length, width, height
	 *  length:max length of number
	 *  width: total width of all digits
	 *  height: height of a digit */
	public TextSprite(int length, float width, float height, boolean center, TiledTextureRegion pTiledTextureRegion, Scene scene, BaseGameActivity context){
		// Each digit slot is width / length wide: with width 100 and length 5, every digit is 20
		// wide.
		this.length = length;
		this.height = height;
		this.width = width;
		this.scene = scene;
		x = 0;
		y = 0;
		textWidth = width/length;
		texts = new AnimatedSprite[length];
		for (int i = 0; i < texts.length; i++){
			texts[i] = new AnimatedSprite(0, 0, textWidth, height, pTiledTextureRegion.deepCopy(),context.getVertexBufferObjectManager());
		}
		this.center_show = center;
		this.setNumber(0);
	}

	
	/**
	 * Digit width is one tenth of the region's reported width, and the total width becomes that
	 * times length; a reported width of 200 with length 4 gives 20-wide digits and a total width
	 * of 80.
	 */
	public TextSprite(int length,boolean center, TiledTextureRegion pTiledTextureRegion, Scene scene, BaseGameActivity context){
		this.length = length;
		this.height = pTiledTextureRegion.getHeight();
		this.width = pTiledTextureRegion.getWidth();
		this.scene = scene;
		x = 0;
		y = 0;
		textWidth = width/10;
		width = textWidth*length;
		texts = new AnimatedSprite[length];
		for (int i = 0; i < texts.length; i++){
			texts[i] = new AnimatedSprite(0, 0, textWidth, height, pTiledTextureRegion.deepCopy(),context.getVertexBufferObjectManager());
		}
		this.center_show = center;
		this.setNumber(0);
	}

	
	
	/**
	 * Counts the hidden leading slots as last, then places only the slots from last onward. When
	 * every slot is hidden, as after setVisible(false), no sprite is moved.
	 */
	private void adjustPositon() {
		
		if(center_show){
			int last = 0;
			int i;
			for (i = 0; i < texts.length && !texts[i].isVisible(); i++) {
				last++;
			}
		
			// With x 100, textWidth 20, length 5 and the number 42, last is 3, so the two digits
			// land at 130 and 150, centering them in the 100 to 200 span.
			float offset_x = x + last * textWidth/2;
			
			for (i = last; i < length; i++) {
				texts[i].setPosition((i - last) * textWidth + offset_x, y);
			}
			
		}else{
			int i;
			int last = 0;
			for (i = 0; i < texts.length && !texts[i].isVisible(); i++) {
				last++;
			}

			for (i = last; i < texts.length; i++) {
				// Left mode starts the first visible digit exactly at x.
				texts[i].setPosition(x + (i - last) * textWidth, y);
			}
		}
	}
	
	public void setNumber(int num){
		this.number = num;
		// Negative values, or values with more than length digits, reset to 0: with length 3, the
		// number 1000 is shown as 0.
		if (number < 0 || number >= Math.pow(10, length)) {
			number = 0;
		}

		String numString = String.valueOf(number);
		int strLen = numString.length();
		int i, index;
		for (i = 0; i < length - strLen; i++) {
			texts[i].setVisible(false);
		}
		index = 0;
		// The digits fill the rightmost slots; their visibility follows the visible field, so a
		// hidden TextSprite stays hidden when its number changes.
		for (i = length - strLen; i < length; i++) {
			texts[i].setVisible(visible);
			// Each decimal character becomes the tile index, so tile n of the region must show
			// digit n.
			texts[i].setCurrentTileIndex(Integer.parseInt(String.valueOf(numString.charAt(index))));
			index++;
		}
		adjustPositon();
	}
	
	public void setCenter_Show(boolean center) {
		this.center_show = center;
		adjustPositon();
	}
	
	/**
	 * Adds each digit sprite to the scene child at that index, which must already exist.
	 */
	public void attach(int layer){
		for (int i = 0; i < texts.length; i++){
			scene.getChildByIndex(layer).attachChild(texts[i]);
		}
	}
	
	public void attach(){
		for (int i = 0; i < texts.length; i++){
			scene.attachChild(texts[i]);
		}
	}
	
	/**
	 * Attached to a sprite, the digit positions are taken relative to that sprite.
	 */
	public void attach(Sprite sprite) {
		for (int i = 0; i < texts.length; i++){
			sprite.attachChild(texts[i]);
		}
	}
	
	public void detachSelf(){
		for (int i = 0; i < texts.length; i++){
			texts[i].detachSelf();
		}
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		adjustPositon();
	}
	
	public int getNumber() {
		return number;
	}


	public float getY() {
		return y;
	}
	
	/**
	 * Returns the total width fixed at construction, not the width of the currently visible
	 * digits.
	 */
	public float getWidth() {
		return width;
	}


	public boolean isVisible() {
		return this.visible;
	}


	/**
	 * Showing re-runs setNumber to restore the digits and their positions; hiding turns every slot
	 * off without touching the stored number.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if(this.visible){
			this.setNumber(getNumber());
		}else{
			for (int i = 0; i < texts.length; i++){
				texts[i].setVisible(false);
			}
		}
		
	}

}
