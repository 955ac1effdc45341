// Stand-in for AndEngine: moves an entity.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class MoveModifier extends EntityModifier {
	private final float mFromX, mToX, mFromY, mToY;

	public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY) {
		this(pDuration, pFromX, pToX, pFromY, pToY, null);
	}

	/**
	 * Has no ease-function forms, which AndEngine's has.
	 */
	public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY, IEntityModifierListener pListener) {
		super(pDuration, pListener);
		mFromX = pFromX;
		mToX = pToX;
		mFromY = pFromY;
		mToY = pToY;
	}

	@Override
	void onSetValue(IEntity pEntity, float pPercentage) {
		pEntity.setPosition(lerp(mFromX, mToX, pPercentage), lerp(mFromY, mToY, pPercentage));
	}

	@Override
	public MoveModifier deepCopy() {
		return new MoveModifier(mDuration, mFromX, mToX, mFromY, mToY, mListener);
	}
}
