// Stand-in for AndEngine: fades an entity.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {
	private final float mFrom, mTo;

	/**
	 * Has no listener or ease-function forms, which AndEngine's has.
	 */
	public AlphaModifier(float pDuration, float pFromAlpha, float pToAlpha) {
		super(pDuration, null);
		mFrom = pFromAlpha;
		mTo = pToAlpha;
	}

	@Override
	void onSetValue(IEntity pEntity, float pPercentage) {
		pEntity.setAlpha(lerp(mFrom, mTo, pPercentage));
	}

	@Override
	public AlphaModifier deepCopy() {
		return new AlphaModifier(mDuration, mFrom, mTo);
	}
}
