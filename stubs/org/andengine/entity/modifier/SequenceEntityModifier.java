// Stand-in for AndEngine: runs modifiers one after another.
package org.andengine.entity.modifier;

import java.util.Arrays;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mIndex;

	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	/**
	 * Has no sub-sequence listener form, which AndEngine's has; the listener here hears only when
	 * the whole sequence starts and finishes.
	 */
	public SequenceEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(0, pListener);
		mModifiers = pModifiers;
	}

	@Override
	float onManagedUpdate(float pSecondsElapsed, IEntity pEntity) {
		float left = pSecondsElapsed;
		do {
			IEntityModifier modifier = mModifiers[mIndex];
			left -= modifier.onUpdate(left, pEntity);
			if (!modifier.isFinished()) break;
			mFinished = ++mIndex == mModifiers.length;
		} while (!mFinished && left > 0);
		return pSecondsElapsed - left;
	}

	@Override
	public void reset() {
		super.reset();
		mIndex = 0;
		for (IEntityModifier modifier : mModifiers) modifier.reset();
	}

	@Override
	public SequenceEntityModifier deepCopy() {
		return new SequenceEntityModifier(mListener, Arrays.stream(mModifiers).map(IEntityModifier::deepCopy).toArray(IEntityModifier[]::new));
	}
}
