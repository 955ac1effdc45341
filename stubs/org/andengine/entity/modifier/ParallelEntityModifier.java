// Stand-in for AndEngine: runs modifiers together; finished when all are.
package org.andengine.entity.modifier;

import java.util.Arrays;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;

	public ParallelEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	public ParallelEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(0, pListener);
		mModifiers = pModifiers;
	}

	@Override
	float onManagedUpdate(float pSecondsElapsed, IEntity pEntity) {
		float used = 0;
		mFinished = true;
		for (IEntityModifier modifier : mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pEntity));
			mFinished &= modifier.isFinished();
		}
		return used;
	}

	@Override
	public void reset() {
		super.reset();
		for (IEntityModifier modifier : mModifiers) modifier.reset();
	}

	@Override
	public ParallelEntityModifier deepCopy() {
		return new ParallelEntityModifier(mListener, Arrays.stream(mModifiers).map(IEntityModifier::deepCopy).toArray(IEntityModifier[]::new));
	}
}
