// Stand-in for AndEngine: a sound effect; nothing is heard.
package org.andengine.audio.sound;

public class Sound {
	/**
	 * Does nothing here, unlike AndEngine, which plays through a SoundPool.
	 */
	public void play() {}
}
