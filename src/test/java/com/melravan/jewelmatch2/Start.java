/*
 * Builds MainActivity with Robolectric and lets three seconds of main-looper time pass, so the
 * steps the engine stub posts and any other posted work can run. It then prints the activity's
 * title and whether the background music plays. It also prints a name for each button under the
 * scene's second child, chosen by which of the activity's texture regions that button shows.
 */
package com.melravan.jewelmatch2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app as Android does, with Robolectric as its host: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		IEntity buttons = main.getEngine().getScene().getChildByIndex(1);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			// Each child must be a Sprite, or this cast throws ClassCastException.
			Sprite button = (Sprite) buttons.getChildByIndex(i);
			Object region = button.getTextureRegion();
			// Regions are compared by identity; a region that matches none of the six prints as
			// "?".
			names.append(region == main.classicRegion ? " Classic" : region == main.advanceRegion ? " Advance"
					: region == main.arcadeRegion ? " Arcade" : region == main.shareRegion ? " Share"
					: region == main.musicRegion ? " Music" : region == main.effectRegion ? " Effect" : " ?");
		}
		System.out.println("Jewel Match 2: main menu up, " + main.getTitle() + ", music "
				+ (MainActivity.backMusic.isPlaying() ? "playing" : "off") + ", buttons:" + names);
	}
}
