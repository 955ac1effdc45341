// Stand-in for AndEngine: repeats a modifier forever.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	private final IEntityModifier mModifier;

	/**
	 * Always loops forever; AndEngine's can also take a loop count.
	 */
	public LoopEntityModifier(IEntityModifier pModifier) {
		super(0, null);
		mModifier = pModifier;
	}

	@Override
	float onManagedUpdate(float pSecondsElapsed, IEntity pEntity) {
		float left = pSecondsElapsed;
		do {
			left -= mModifier.onUpdate(left, pEntity);
			if (!mModifier.isFinished()) break;
			mModifier.reset();
		} while (left > 0);
		return pSecondsElapsed;
	}

	@Override
	public LoopEntityModifier deepCopy() {
		return new LoopEntityModifier(mModifier.deepCopy());
	}
}
