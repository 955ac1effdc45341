// Stand-in for AndEngine: screen orientations.
package org.andengine.engine.options;

public enum ScreenOrientation {
	/**
	 * Only this value here. AndEngine also has landscape and sensor orientations.
	 */
	PORTRAIT_FIXED
}
