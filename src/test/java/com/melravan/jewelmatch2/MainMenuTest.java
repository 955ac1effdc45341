/*
 * Drives the menu activity under Robolectric. Taps go to the six sprite buttons in scene layer 1.
 * The Android views around them, such as the level grid, toasts, dialogs and started intents, are
 * read back through Robolectric shadows. levels renders grid items as text such as " open1*3",
 * reading stars from the drawable each image was created from, so tests can compare what a player
 * sees with the saved preferences.
 */
package com.melravan.jewelmatch2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvator.util.ButtonSprite;
import com.ralvator.util.MyApp;

import java.util.Arrays;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// The main menu, its level grids, sharing and the exit dialog, played as a player does.
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * A drawable's index in this list is the star count it shows, 0 to 3.
	 */
	private static final List<Integer> STARS = Arrays.asList(R.drawable.star0, R.drawable.star1, R.drawable.star2,
			R.drawable.star3);

	@Test
	public void startShowsMenuAndPlaysMusic() {
		MainActivity main = Player.startMain();
		IEntity back = main.getEngine().getScene().getChildByIndex(0), buttons = main.getEngine().getScene().getChildByIndex(1);
		assertSame(main.bgRegion, ((Sprite) back.getChildByIndex(0)).getTextureRegion());
		assertSame(main.titleRegion, ((Sprite) back.getChildByIndex(1)).getTextureRegion());
		Object[] regions = { main.classicRegion, main.advanceRegion, main.arcadeRegion, main.shareRegion,
				main.musicRegion, main.effectRegion };
		assertEquals(regions.length, buttons.getChildCount());
		for (int i = 0; i < regions.length; i++)
			assertSame(regions[i], button(main, i).getTextureRegion());
		assertMenu(main);
		assertTrue(MainActivity.backMusic.isPlaying());
	}

	@Test
	public void switchesFlipSaveAndAreReadAtNextStart() {
		MainActivity main = Player.startMain();
		// Buttons 4 and 5 turn music and effects off and save false. A fresh activity reads both
		// back, and button 4 then turns only music on again.
		Player.tap(main, button(main, 4));
		Player.tap(main, button(main, 5));
		assertFalse(MainActivity.musicState || MainActivity.effectState || MainActivity.backMusic.isPlaying());
		assertFalse(Player.prefs().getBoolean("music", true) || Player.prefs().getBoolean("effect", true));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(MainActivity.musicState || MainActivity.effectState || MainActivity.backMusic.isPlaying());
		Player.tap(main, button(main, 4));
		assertTrue(MainActivity.musicState && MainActivity.backMusic.isPlaying() && Player.prefs().getBoolean("music", false));
		assertFalse(MainActivity.effectState);
	}

	@Test
	public void classicOpensLevelGridAndBack() {
		MainActivity main = Player.startMain();
		// With toplevel 3, items 1 to 3 are open and the fourth is locked; best1 at 26000 shows
		// three stars.
		Player.prefs().edit().putInt("toplevel", 3).putInt("best1", 26000).commit();
		Player.tap(main, button(main, 0));
		assertEquals(View.GONE, main.findViewById(R.id.main_surface).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.optionview).getVisibility());
		GridView grid = main.findViewById(R.id.gridview);
		assertEquals(170, grid.getCount());
		assertEquals(" open1*3 open2*0 open3*0 lock", levels(grid, 4));
		// Item index 3 is locked and starts nothing; index 1 starts level 2.
		assertLevelStarts(main, grid, 3, 1);
		main.findViewById(R.id.backbutton).performClick();
		Player.idle(0.1);
		assertMenu(main);
		Player.tap(main, button(main, 0));
		// The back key on the grid returns to the menu without opening the exit dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Player.idle(0.1);
		assertMenu(main);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void advanceShowsTipsUntilToplevel100ThenItsGrid() {
		Player.startMain(); // a new player's data, then a start with level 99 reached
		Player.prefs().edit().putInt("toplevel", 99).commit();
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = start.get();
		ButtonSprite advance = (ButtonSprite) button(main, 1);
		// At toplevel 99 the advance button shows tile 2 and tapping it gives only a tips toast.
		// At 100, after a pause and resume, it shows tile 0 and opens a 324-level grid.
		assertEquals(2, advance.getCurrentTileIndex());
		Player.tap(main, advance);
		assertEquals(main.getString(R.string.tips), ShadowToast.getTextOfLatestToast());
		assertMenu(main);
		Player.prefs().edit().putInt("toplevel", 100).putInt("topAdvanLevel", 3).putInt("advanbest1", 18000)
				.putInt("advanbest2", 26000).putInt("best1", 26000).commit();
		start.pause().resume();
		assertEquals(0, advance.getCurrentTileIndex());
		Player.tap(main, advance);
		assertTrue(MainActivity.ADVANCE);
		GridView grid = main.findViewById(R.id.gridview);
		assertEquals(324, grid.getCount());
		// Advance stars come from the advanbest keys, 18000 giving 2 and 26000 giving 3, while
		// best1 is ignored; topAdvanLevel 3 opens three items.
		assertEquals(" open1*2 open2*3 open3*0 lock", levels(grid, 4));
		assertLevelStarts(main, grid, 3, 1);
	}

	@Test
	public void arcadeStartsArcadeGame() {
		MainActivity main = Player.startMain();
		MainActivity.ADVANCE = true; // as an Advance grid leaves it
		Player.tap(main, button(main, 2));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(JewelMatch2.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("arcade", false));
		// Arcade starts with ADVANCE cleared even when a grid left it set.
		assertFalse(MainActivity.ADVANCE);
	}

	@Test
	public void shareOffersSendChooser() {
		MainActivity main = Player.startMain();
		Player.tap(main, button(main, 3));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("I find a great awesome game:Jewel Match2.Come play with me.\n"
				+ "https://play.google.com/store/apps/details?id=com.melravan.jewelmatch2",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backOnMenuOpensExitDialog() {
		MainActivity main = Player.startMain();
		ExitDialog dialog = exitDialog(main);
		ListView list = dialog.findViewById(R.id.id_lv_offer);
		// Rows 0 and 1 must show different apps. Clicking row 1 opens the details URI for that
		// app's MyApp.intents entry and closes the dialog.
		int app = app(list, 1);
		assertNotEquals(app(list, 0), app);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertMarket(main, "market://details?id=" + MyApp.intents[app]);
		assertFalse(dialog.isShowing());
		dialog = exitDialog(main);
		dialog.findViewById(R.id.id_btn_more).performClick();
		assertFalse(dialog.isShowing());
		// More closes the dialog and opens a search URI; either of two spellings is accepted.
		assertMarket(main, "market://search?q=pub:bubbleSoft", "market://search?q=pub:BubbleSoft");
		dialog = exitDialog(main);
		dialog.findViewById(R.id.id_btn_no).performClick();
		// No closes the dialog and keeps the menu; Yes finishes the activity.
		assertFalse(dialog.isShowing() || main.isFinishing());
		exitDialog(main).findViewById(R.id.id_btn_yes).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void gridRereadsStarsAtThresholdsOnResume() {
		MainActivity main = Player.startMain();
		Player.tap(main, button(main, 0));
		GridView grid = main.findViewById(R.id.gridview);
		assertEquals(" open1*0 lock", levels(grid, 2));
		// Thresholds are reread on resume: 1 and 17999 show one star, 18000 and 25999 two, 26000
		// three, and level 6 with no best shows none.
		Player.prefs().edit().putInt("toplevel", 6).putInt("best1", 1).putInt("best2", 17999).putInt("best3", 18000)
				.putInt("best4", 25999).putInt("best5", 26000).commit();
		// Instrumentation calls onPause and onResume directly, which stops and then restarts the
		// music.
		Instrumentation android = new Instrumentation();
		android.callActivityOnPause(main);
		assertFalse(MainActivity.backMusic.isPlaying());
		android.callActivityOnResume(main);
		Player.idle(0.1);
		assertTrue(MainActivity.backMusic.isPlaying());
		assertEquals(" open1*1 open2*1 open3*2 open4*2 open5*3 open6*0 lock", levels(grid, 7));
	}

	/**
	 * The next started intent must be a view of one of the given URIs.
	 */
	private static void assertMarket(MainActivity main, String... uris) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString(), Arrays.asList(uris).contains(intent.getDataString()));
	}

	/**
	 * Each call presses back and returns the newest dialog, failing unless it is showing.
	 */
	private static ExitDialog exitDialog(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Player.idle(0.1);
		ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** the app a row of the exit dialog shows: its name, with that app's icon and info */
	private static int app(ListView list, int row) {
		View item = list.getChildAt(row);
		// The title gives the app's index in MyApp.appName; the description and icon must come
		// from the same index.
		int app = Arrays.asList(MyApp.appName).indexOf(((TextView) item.findViewById(R.id.item_title)).getText().toString());
		assertEquals(MyApp.appInfo[app], ((TextView) item.findViewById(R.id.item_desc)).getText().toString());
		assertEquals(MyApp.appId[app], res(((ImageView) item.findViewById(R.id.id_icon)).getDrawable()));
		return app;
	}

	private static void assertLevelStarts(MainActivity main, GridView grid, int locked, int open) {
		grid.performItemClick(grid.getChildAt(locked), locked, locked);
		assertNull(shadowOf(main).getNextStartedActivity());
		grid.performItemClick(grid.getChildAt(open), open, open);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(JewelMatch2.class.getName(), intent.getComponent().getClassName());
		assertEquals(open + 1, intent.getIntExtra("level", 0));
		assertFalse(intent.getBooleanExtra("arcade", true));
	}

	/** the first items of the grid as shown: open or lock, number, stars */
	private static String levels(GridView grid, int count) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < count; i++) {
			View item = grid.getChildAt(i), number = item.findViewById(R.id.level), star = item.findViewById(R.id.starimage);
			int image = res(item.findViewById(R.id.levelimage).getBackground());
			// An image other than the lock or unlock drawable shows as " ?"; hidden numbers and
			// stars are left out of the text.
			shown.append(image == R.drawable.lock ? " lock" : image == R.drawable.unlock ? " open" : " ?");
			if (number.getVisibility() == View.VISIBLE)
				shown.append(((TextView) number).getText());
			if (star.getVisibility() == View.VISIBLE)
				shown.append('*').append(STARS.indexOf(res(star.getBackground())));
		}
		return shown.toString();
	}

	/**
	 * Returns the resource id a drawable was created from, read through its shadow.
	 */
	private static int res(android.graphics.drawable.Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static void assertMenu(MainActivity main) {
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_surface).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.optionview).getVisibility());
	}

	private static Sprite button(MainActivity main, int index) {
		return (Sprite) main.getEngine().getScene().getChildByIndex(1).getChildByIndex(index);
	}
}
