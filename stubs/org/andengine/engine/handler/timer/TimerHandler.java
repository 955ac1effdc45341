// Stand-in for AndEngine: calls back once its seconds have passed.
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

public class TimerHandler implements IUpdateHandler {
	private final float mTimerSeconds;
	private final ITimerCallback mTimerCallback;
	private float mSecondsPassed;
	private boolean mTimerCallbackTriggered;

	/**
	 * No auto-reset form; AndEngine's TimerHandler can also take an auto-reset flag.
	 */
	public TimerHandler(float pTimerSeconds, ITimerCallback pTimerCallback) {
		mTimerSeconds = pTimerSeconds;
		mTimerCallback = pTimerCallback;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		if (mTimerCallbackTriggered) return;
		mSecondsPassed += pSecondsElapsed;
		if (mSecondsPassed < mTimerSeconds) return;
		mTimerCallbackTriggered = true;
		mTimerCallback.onTimePassed(this);
	}

	@Override
	public void reset() {
		mSecondsPassed = 0;
		mTimerCallbackTriggered = false;
	}
}
