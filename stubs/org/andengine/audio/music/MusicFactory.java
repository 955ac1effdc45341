// Stand-in for AndEngine: makes music from an asset (a missing asset throws).
package org.andengine.audio.music;

import android.content.Context;

import java.io.IOException;

public class MusicFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext, String pAssetPath) throws IOException {
		// Only checks that the asset opens and ignores the manager. AndEngine adds the music to
		// it.
		pContext.getAssets().open(sAssetBasePath + pAssetPath).close();
		return new Music();
	}
}
