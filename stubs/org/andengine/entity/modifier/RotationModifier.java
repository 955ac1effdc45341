// Stand-in for AndEngine: rotates an entity about its centre.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class RotationModifier extends EntityModifier {
	private final float mFrom, mTo;

	/**
	 * Has no listener or ease-function forms, which AndEngine's has.
	 */
	public RotationModifier(float pDuration, float pFromRotation, float pToRotation) {
		super(pDuration, null);
		mFrom = pFromRotation;
		mTo = pToRotation;
	}

	@Override
	void onSetValue(IEntity pEntity, float pPercentage) {
		pEntity.setRotation(lerp(mFrom, mTo, pPercentage));
	}

	@Override
	public RotationModifier deepCopy() {
		return new RotationModifier(mDuration, mFrom, mTo);
	}
}
