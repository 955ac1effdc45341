// Stand-in for AndEngine: base of the entity modifiers; a timed one sets its value over its duration.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
	final float mDuration;
	final IEntityModifierListener mListener;
	float mSecondsElapsed;
	boolean mStarted, mFinished, mAutoUnregisterWhenFinished = true;

	/**
	 * One listener, fixed here; AndEngine's modifiers keep a list of listeners that can change.
	 */
	EntityModifier(float pDuration, IEntityModifierListener pListener) {
		mDuration = pDuration;
		mListener = pListener;
	}

	// Returns the seconds used; the rest carries on to the next modifier of a sequence.
	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pEntity) {
		if (mFinished) return 0;
		if (!mStarted) {
			mStarted = true;
			if (mListener != null) mListener.onModifierStarted(this, pEntity);
		}
		float used = onManagedUpdate(pSecondsElapsed, pEntity);
		if (mFinished && mListener != null) mListener.onModifierFinished(this, pEntity);
		return used;
	}

	float onManagedUpdate(float pSecondsElapsed, IEntity pEntity) {
		float before = mSecondsElapsed;
		mSecondsElapsed = Math.min(mDuration, before + pSecondsElapsed);
		mFinished = mSecondsElapsed == mDuration;
		onSetValue(pEntity, mFinished ? 1 : mSecondsElapsed / mDuration);
		return mSecondsElapsed - before;
	}

	void onSetValue(IEntity pEntity, float pPercentage) {}

	/**
	 * Linear only; AndEngine's span modifiers can take an ease function instead.
	 */
	static float lerp(float pFrom, float pTo, float pPercentage) {
		return pFrom * (1 - pPercentage) + pTo * pPercentage;
	}

	@Override
	public void reset() {
		mStarted = mFinished = false;
		mSecondsElapsed = 0;
	}

	@Override public boolean isFinished() { return mFinished; }
	@Override public boolean isAutoUnregisterWhenFinished() { return mAutoUnregisterWhenFinished; }
	@Override public void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished) { mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished; }
}
