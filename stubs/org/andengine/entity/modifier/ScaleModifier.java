// Stand-in for AndEngine: scales an entity about its centre.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ScaleModifier extends EntityModifier {
	private final float mFrom, mTo;

	/**
	 * Has no listener or ease-function forms, which AndEngine's has.
	 */
	public ScaleModifier(float pDuration, float pFromScale, float pToScale) {
		super(pDuration, null);
		mFrom = pFromScale;
		mTo = pToScale;
	}

	@Override
	void onSetValue(IEntity pEntity, float pPercentage) {
		pEntity.setScale(lerp(mFrom, mTo, pPercentage));
	}

	@Override
	public ScaleModifier deepCopy() {
		return new ScaleModifier(mDuration, mFrom, mTo);
	}
}
