// Stand-in for AndEngine: waits.
package org.andengine.entity.modifier;

public class DelayModifier extends EntityModifier {
	/**
	 * Has no listener form, which AndEngine's has.
	 */
	public DelayModifier(float pDuration) {
		super(pDuration, null);
	}

	@Override
	public DelayModifier deepCopy() {
		return new DelayModifier(mDuration);
	}
}
