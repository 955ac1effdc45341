// Stand-in for AndEngine: the music manager; nothing is heard.
package org.andengine.audio.music;

public class MusicManager {
}
