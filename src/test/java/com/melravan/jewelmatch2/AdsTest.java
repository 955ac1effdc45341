/*
 * Checks the game activity's ads under Robolectric. It covers a banner on a tall screen,
 * interstitial requests at level start and on resume, and that neither a failure nor an unloaded
 * interstitial shows at the wrong time. Requests are counted from messages under the "Ads" log
 * tag. Banners are found by scanning the content view's children, so both tests judge ads only by
 * what the SDK logs and what the activity attaches.
 */
package com.melravan.jewelmatch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.andengine.entity.Entity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	@Config(qualifiers = "w480dp-h854dp")
	public void tallScreenBannerLoadsAtBottomAndIsDestroyedWithGame() throws InterruptedException {
		Player.startMain();
		ActivityController<JewelMatch2> controller = Robolectric.buildActivity(JewelMatch2.class, Player.gameIntent(1, false)).setup();
		AdView banner = banner(controller.get());
		assertNotNull(banner);
		assertEquals(AdSize.BANNER, banner.getAdSize());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// Two requests are logged at launch on this screen, against one in the second test, where
		// no banner is attached.
		assertEquals(2, requests());

		controller.pause();
		controller.resume();
		// A pause and resume keep the same banner view and load nothing more.
		assertSame(banner, banner(controller.get()));
		assertEquals(2, requests());

		// A one-slot array lets the anonymous listener count failures, because a local it captures
		// must be effectively final.
		int[] failures = {0};
		banner.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				failures[0]++;
			}
		});
		// with no network the request ends at the SDK's 60 s timeout, or sooner as destroy cancels it
		controller.pause().stop().destroy();
		Player.idle(61);
		// The wait is bounded by 20 s of wall-clock time. The main looper is drained on each pass
		// so the SDK's callbacks can run, and any failure reported after destroy lands in
		// failures.
		long end = System.currentTimeMillis() + 20000;
		while (banner.isLoading() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(banner.isLoading());
		assertEquals(0, failures[0]);
	}

	@Test
	public void interstitialRequestedAtLevelStartAndResumeNeverShownUnloaded() {
		Player.startMain();
		JewelMatch2 game = Player.startGame(2, false);
		// At the default screen size no banner is attached and only one request is made.
		assertNull(banner(game));
		assertEquals(1, requests());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Player.idle(5);
		// The back key opens the pause scene while time is still 0. Pausing neither starts an
		// activity nor logs that an interstitial had not loaded.
		assertSame(game.pauseScene, game.game.gameScene.getChildScene());
		assertEquals(0, game.game.time, 0);
		assertEquals(1, requests());
		assertEquals(0, logs("The interstitial has not loaded."));
		assertNull(shadowOf(game).getNextStartedActivity());

		// Child 1 of the pause scene resumes play, which makes the second request; game time then
		// moves on.
		Player.tap(game, (Entity) game.pauseScene.getChildByIndex(1));
		assertFalse(game.game.gameScene.hasChildScene());
		assertEquals(2, requests());
		Player.idle(10);
		assertTrue(game.game.time > 0);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	/**
	 * Returns the one AdView among the content view's direct children, or null; a second AdView
	 * fails the test.
	 */
	private static AdView banner(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		AdView banner = null;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof AdView) {
				assertNull(banner);
				banner = (AdView) content.getChildAt(i);
			}
		return banner;
	}

	private static int logs(String prefix) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			if (item.msg.startsWith(prefix))
				n++;
		return n;
	}

	/** the SDK logs one of these at each loadAd */
	private static int requests() {
		return logs("Starting ad request.") + logs("Loading already in progress") + logs("Aborting last ad request");
	}
}
