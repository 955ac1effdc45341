/*
 * Shakes the camera view. shake records the resting centre and a duration. Each onUpdate then
 * counts the elapsed seconds down and, while time is left, moves the centre randomly around that
 * resting point. Once the time is used up it returns the centre exactly to that point.
 */
package com.ralvator.util;

import java.util.Random;

import org.andengine.engine.camera.Camera;

public class ShakeCamera extends Camera {

	private float duration;
	private float intensity;
	private float centerX;
	private float centerY;
	private boolean shaking;
	private Random rand = new Random();

	public ShakeCamera(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	/** shake the view by up to intensity pixels for duration seconds */
	public void shake(float duration, float intensity) {
		// A call made mid-shake keeps the centre saved by the first call, so the view never
		// settles on a shaken point.
		if (!shaking) {
			centerX = getCenterX();
			centerY = getCenterY();
			shaking = true;
		}
		this.duration = duration;
		this.intensity = intensity;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (shaking) {
			duration -= pSecondsElapsed;
			if (duration > 0) {
				// nextFloat() * 2 - 1 lies in [-1, 1), so an intensity of 6 moves each axis by
				// less than 6 units either way.
				setCenter(centerX + (rand.nextFloat() * 2 - 1) * intensity,
						centerY + (rand.nextFloat() * 2 - 1) * intensity);
			} else {
				shaking = false;
				setCenter(centerX, centerY);
			}
		}
	}
}
