// Stand-in for AndEngine: the sound manager; nothing is heard.
package org.andengine.audio.sound;

public class SoundManager {
}
