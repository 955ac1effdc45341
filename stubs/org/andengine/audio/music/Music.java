// Stand-in for AndEngine: a music track that keeps its state; nothing is heard.
package org.andengine.audio.music;

public class Music {
	private boolean mPlaying, mLooping;

	public void play() { mPlaying = true; }
	public void pause() { mPlaying = false; }
	/**
	 * Only a flag here. Nothing is heard, unlike AndEngine, which asks its MediaPlayer.
	 */
	public boolean isPlaying() { return mPlaying; }
	public void setLooping(boolean pLooping) { mLooping = pLooping; }
}
