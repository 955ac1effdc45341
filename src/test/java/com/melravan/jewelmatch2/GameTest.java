/*
 * Drives the game activity under Robolectric and reads its state back from the AndEngine scene.
 * Layer 0 holds the digits, time bar and blocks, layer 1 the jewels, layer 2 the marks, and layer
 * 3 the no-move message. Cells are 64 pixels square from (16, 82) on a 9 by 7 board, so helpers
 * turn positions into rows and columns and send taps to cell centres. arrange rewrites the jewels
 * and, by reflection, Game's private grid so tests can build exact shapes, while move and lines
 * search a copy of the colours for swaps that make lines. Most tests wait for gameState 3 before
 * touching the board.
 */
package com.melravan.jewelmatch2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;

import com.melravan.jewelmatch2.util.BlockSprite;
import com.melravan.jewelmatch2.util.JewelSprite;
import com.melravan.jewelmatch2.util.MarkSprite;
import com.ralvator.util.TimeBar;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

// The game screen played as a player does: levels, swaps, specials, marks, no moves, win, lose, pause and arcade.
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Child indexes of each counter's first digit in layer 0. With lengths 6, 6 and 3, score uses
	 * children 5 to 10, best 11 to 16 and level 17 to 19.
	 */
	private static final int SCORE = 5, BEST = 11, LEVEL = 17;

	@Test
	public void levelLoadsInEachFormat() {
		MainActivity main = Player.startMain();
		Player.prefs().edit().putInt("best1", 4321).putInt("advanbest1", 77).commit();
		// Menu button 0, then grid item 0, produce the intent for level 1, which the first pass
		// launches directly.
		Player.tap(main, (Entity) main.getEngine().getScene().getChildByIndex(1).getChildByIndex(0));
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("level", 0));
		for (int g = 0; g < 3; g++) {
			// Pass 0 is classic level 1 from the menu intent, pass 1 advance level 1, pass 2
			// classic level 81; the static ADVANCE flag is set before each start.
			MainActivity.ADVANCE = g == 1;
			JewelMatch2 game = g == 0 ? Robolectric.buildActivity(JewelMatch2.class, intent).setup().get() : Player.startGame(g == 1 ? 1 : 81, false);
			int[][] blocks = blocks(game);
			for (int r = 0; r < 9; r++)
				for (int c = 0; c < 7; c++) {
					// Advance levels and level 81 put a block under every cell, classic level 1
					// only under (4, 3). Only advance level 1 has marks: 2 at (8, 0) and 4 at (8,
					// 6).
					assertEquals(g > 0 || r == 4 && c == 3 ? 1 : 0, blocks[r][c]);
					assertEquals(g == 1 && r == 8 && c == 0 ? 2 : g == 1 && r == 8 && c == 6 ? 4 : 0, mark(game, r, c));
					// Every jewel begins above the screen, and in advance level 1 each has a type
					// of at most 6.
					assertTrue(jewels(game)[r][c].getY() < 0);
					assertTrue(g != 1 || jewels(game)[r][c].getType() <= 6);
				}
			assertEquals(g == 2 ? 81 : 1, number(game, LEVEL, 3));
			// Best comes from best1 for classic and advanbest1 for advance, both saved above;
			// level 81 has none and shows 0.
			assertEquals(g == 0 ? 4321 : g == 1 ? 77 : 0, number(game, BEST, 6));
			assertEquals(0, number(game, SCORE, 6));
			float full = timeBar(game).getWidth();
			assertTrue(full > 0);
			waitInput(game);
			// After the fall all 63 jewels sit on the grid, cell (r, c) at (18 + 64c, 84 + 64r);
			// for example (8, 6) sits at (402, 596).
			assertEquals(63, game.game.gameScene.getChildByIndex(1).getChildCount());
			for (int r = 0; r < 9; r++)
				for (int c = 0; c < 7; c++) {
					assertEquals(18 + c * 64, jewels(game)[r][c].getX(), 0.01);
					assertEquals(84 + r * 64, jewels(game)[r][c].getY(), 0.01);
				}
			// The bar shrinks linearly over 300 seconds: at time 75 it is three quarters of its
			// full width.
			assertEquals(full * (300 - game.game.time) / 300, timeBar(game).getWidth(), 0.01);
		}
	}

	@Test
	public void swapClearsLinesOrSwapsBack() {
		JewelMatch2 g = start(2, true);
		waitInput(g);
		// Drag 0 swaps by two taps and drag 1 by a touch drag; both must clear the cells of the
		// line that move found.
		for (int drag = 0; drag < 2; drag++) {
			int score = number(g, SCORE, 6);
			int[] m = move(g, -1, -1);
			Set<Integer> line = lines(colors(g), m);
			// Marked cells are left out of the check, because a marked cell keeps its block after
			// a hit.
			line.removeIf(cell -> mark(g, cell / 7, cell % 7) > 0);
			if (drag == 0) {
				swap(g, m);
			} else {
				// The touch goes down at the first cell's centre, moves 30 pixels toward the
				// neighbour, then lifts at the neighbour's centre. For m = {2, 3, 2, 4} that is x
				// 240, 270 and 304 at y 242.
				Player.touch(g, MotionEvent.ACTION_DOWN, 48 + m[1] * 64, 114 + m[0] * 64);
				Player.touch(g, MotionEvent.ACTION_MOVE, 48 + m[1] * 64 + (m[3] - m[1]) * 30, 114 + m[0] * 64 + (m[2] - m[0]) * 30);
				Player.touch(g, MotionEvent.ACTION_UP, 48 + m[3] * 64, 114 + m[2] * 64);
			}
			Player.idle(0.2);
			// The score shown 0.2 s in is still below the settled score, and a line of three adds
			// at least 60.
			int shown = number(g, SCORE, 6);
			waitInput(g);
			assertTrue(shown < number(g, SCORE, 6));
			assertTrue(number(g, SCORE, 6) >= score + 60);
			assertEquals(63, g.game.gameScene.getChildByIndex(1).getChildCount());
			for (int cell : line)
				assertEquals(0, blocks(g)[cell / 7][cell % 7]);
		}
		Player.idle(2);
		// k is compared again below; that works because lines swaps k back before it returns.
		int[][] k = colors(g);
		int score = number(g, SCORE, 6);
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 7; c++) {
				int[] m = {r, c, r + 1, c};
				// Looks for a vertical swap of two different, unmarked colours that makes no line.
				// Such a swap must undo itself, leaving the colours and score as they were.
				if (k[r][c] != k[r + 1][c] && mark(g, r, c) + mark(g, r + 1, c) == 0 && lines(k, m).isEmpty()) {
					swap(g, m);
					Player.idle(0.5);
					assertEquals(3, g.game.gameState);
					assertArrayEquals(k, colors(g));
					assertEquals(score, number(g, SCORE, 6));
					return;
				}
			}
		fail("no swap without a line");
	}

	@Test
	public void specialJewelsAreMadeFromLongLinesAndShapes() throws Exception {
		JewelMatch2 g = start(1, true);
		// Base 2 fills the rest with (r + c) % 3 + 2, which never repeats three times along a row
		// or column, so only the listed A pieces can line up. Once the swap brings an A to (8, 3),
		// shape 0 gives four in row 8 and shape 1 gives five. Shape 2 gives an L: row 8 columns 1
		// to 3 plus column 3 rows 6 to 8.
		String[] shapes = {"81A82A84A73A", "81A82A84A85A73A", "63A73A81A82A84A"};
		for (int s = 0; s < 3; s++) {
			waitInput(g);
			arrange(g, 2, shapes[s]);
			swap(g, s < 2 ? 7 : 8, s < 2 ? 3 : 4, 8, 3);
			Player.idle(0.25);
			int t = jewels(g)[8][3].getType();
			// Four in a row makes type 8, five or the L makes type 15 or 22, and five may also
			// make 29; colors folds each of these back to colour 1.
			assertTrue(s == 0 ? t == 8 : t == 15 || t == 22 || s == 1 && t == 29);
		}
	}

	@Test
	public void specialJewelsClearTheirShapeAndGiveTime() throws Exception {
		JewelMatch2 g = start(1, true);
		waitInput(g);
		Camera camera = g.getEngine().getCamera();
		// Characters 6 and 7 name the third piece, which the swap moves up one row into the line.
		// That is (5, 4) to (4, 4) for shapes 0 and 2, and (3, 4) to (2, 4) for shape 1.
		String[] shapes = {"42A43H54A", "22A23O34A", "42A43V54A00A06A25A83A"};
		for (int s = 0; s < 3; s++) {
			int[][] before = blocks(g);
			arrange(g, 2, shapes[s]);
			swap(g, shapes[s].charAt(6) - '0', shapes[s].charAt(7) - '0', shapes[s].charAt(6) - '1', shapes[s].charAt(7) - '0');
			Player.idle(0.25);
			// While clearing, the camera is off its centre (240, 360) by at most 6 pixels each
			// way; it is back on that centre once input returns.
			float dx = camera.getCenterX() - 240, dy = camera.getCenterY() - 360;
			assertTrue(dx != 0 || dy != 0);
			assertTrue(Math.abs(dx) <= 6 && Math.abs(dy) <= 6);
			int[][] after = blocks(g);
			for (int r = 0; r < 9; r++)
				for (int c = 0; c < 7; c++) {
					// H (8) clears the 3 by 3 square around (4, 3), and O (15) clears all of row 2
					// and column 3. V (22) clears its line and every other A on the board. Cells
					// not hit keep the block they had.
					boolean hit = s == 0 ? Math.abs(r - 4) < 2 && Math.abs(c - 3) < 2 : s == 1 ? r == 2 || c == 3
							: "42 43 44 00 06 25 83".contains("" + r + c);
					assertEquals("shape " + s + " at " + r + "," + c, hit ? 0 : before[r][c], after[r][c]);
				}
			waitInput(g);
			assertEquals(240, camera.getCenterX(), 0);
			assertEquals(360, camera.getCenterY(), 0);
		}
		// Idling 30 s first means time is at least 30 when the ] (29) piece clears and sets time
		// back by 30. For example, 40 before the swap, plus 3, minus 30 gives 13, checked within
		// 0.3.
		Player.idle(30);
		arrange(g, 2, "42A43]54A");
		float time = g.game.time;
		swap(g, 5, 4, 4, 4);
		Player.idle(3);
		assertEquals(time + 3 - 30, g.game.time, 0.3);
	}

	@Test
	public void locksAndIceTakeTheirHitsAndHoldTheirJewel() throws Exception {
		JewelMatch2 g = start(1, true);
		waitInput(g);
		// Swapping the marked (8, 0) with (8, 1) would line up A at (8, 1) to (8, 3). Dragging (7,
		// 6) down would line up E along row 8. Both are refused: gameState stays 3 and the colours
		// are unchanged.
		arrange(g, 2, "80A82A83A76E84E85E");
		int[][] k = colors(g);
		tap(g, 8, 1);
		tap(g, 8, 0);
		Player.touch(g, MotionEvent.ACTION_DOWN, 432, 562);
		Player.touch(g, MotionEvent.ACTION_MOVE, 432, 600);
		Player.idle(0.5);
		assertEquals(3, g.game.gameState);
		assertArrayEquals(k, colors(g));
		for (int round = 0; round < 3; round++)
			for (int c = 0; c < 7; c += 6) {
				// Each round lines up three A's through a marked corner. A mark of 2 drops to 1
				// then 0, and a mark of 4 drops to 3 then 0. The block under a corner clears only
				// on a hit made once its mark is gone, so after three rounds both corners are
				// clear.
				int m = mark(g, 8, c);
				arrange(g, 2, c == 0 ? "80A81A72A" : "86A85A74A");
				swap(g, 7, c == 0 ? 2 : 4, 8, c == 0 ? 2 : 4);
				Player.idle(0.25);
				assertEquals(m == 2 ? 1 : m == 4 ? 3 : 0, mark(g, 8, c));
				assertEquals(m > 0 ? 1 : 0, blocks(g)[8][c]);
				waitInput(g);
			}
		assertEquals(0, blocks(g)[8][0] + blocks(g)[8][6]);
	}

	@Test
	public void noMovesDealsTheBoardAgain() throws Exception {
		JewelMatch2 g = start(1, true);
		// Base 1 with no pieces repeats colours 1, 2, 3 along rows and columns, a board the test
		// expects to offer no line-making swap.
		arrange(g, 1, "");
		Entity noMove = (Entity) g.game.gameScene.getChildByIndex(3).getChildByIndex(2);
		// Polls up to 10 s for the message in layer 3, then up to 3 s for gameState 1; the corner
		// marks survive the new deal.
		for (int i = 0; i < 100 && !noMove.isVisible(); i++)
			Player.idle(0.1);
		assertTrue(noMove.isVisible());
		for (int i = 0; i < 30 && g.game.gameState != 1; i++)
			Player.idle(0.1);
		assertEquals(1, g.game.gameState);
		assertEquals(2, mark(g, 8, 0));
		assertEquals(4, mark(g, 8, 6));
		waitInput(g);
		assertFalse(noMove.isVisible());
		assertEquals(63, g.game.gameScene.getChildByIndex(1).getChildCount());
		// After the new deal, move again finds a swap that makes a line.
		assertNotNull(move(g, -1, -1));
	}

	@Test
	public void winCountsTimeSavesAndShowsStarsThenNextAndShare() {
		JewelMatch2 g = start(1, false);
		waitInput(g);
		// Plays for up to 150 s until a scene opens. At each quarter second in which input is
		// open, it swaps, preferring a line through (4, 3), the only cell with a block in classic
		// level 1.
		for (int i = 0; i < 600 && !g.game.gameScene.hasChildScene(); i++) {
			int[] m = g.game.gameState == 3 ? move(g, 4, 3) : null;
			if (m != null)
				swap(g, m);
			Player.idle(0.25);
		}
		assertSame(g.winScene, g.game.gameScene.getChildScene());
		float left = 300 - g.game.time;
		waitButtons(g);
		int score = g.currScore.getNumber();
		// The final score adds 100 points per second left to the shown score, within 30. For
		// example, 80 s left and 12000 shown gives about 20000, which is two stars by the 18000
		// and 26000 thresholds below.
		assertEquals(number(g, SCORE, 6) + left * 100, score, 30);
		assertEquals(Math.max(score, number(g, BEST, 6)), Player.prefs().getInt("best1", 0));
		assertEquals(2, Player.prefs().getInt("toplevel", 0));
		int stars = score >= 26000 ? 3 : score >= 18000 ? 2 : 1;
		assertEquals(stars > 0, g.star1Sprite.isVisible());
		assertEquals(stars > 1, g.star2Sprite.isVisible());
		assertEquals(stars > 2, g.star3Sprite.isVisible());
		Player.tap(g, g.shareButton);
		Intent chooser = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" " + score + " ponits in level 1."));
		// Next moves to level 2, whose best is unsaved and so shows 0, with the score reset to 0.
		Player.tap(g, g.nextButton);
		assertFalse(g.game.gameScene.hasChildScene());
		assertEquals(2, number(g, LEVEL, 3));
		assertEquals(0, number(g, BEST, 6));
		assertEquals(0, number(g, SCORE, 6));
		waitInput(g);
		assertEquals(1, blocks(g)[4][3]);
	}

	@Test
	public void nextAfterTheLastLevelGoesBackToTheFirst() throws Exception {
		// level 170 is won by its first deal, well before the integrity check ends levels 4 and up
		JewelMatch2 g = start(170, false);
		// arrange puts B in row 4 columns 2 to 4, one line, and the test then only waits for the
		// win scene.
		arrange(g, 1, "42B43B44B");
		for (int i = 0; i < 100 && !g.game.gameScene.hasChildScene(); i++)
			Player.idle(0.1);
		assertSame(g.winScene, g.game.gameScene.getChildScene());
		waitButtons(g);
		assertEquals(171, Player.prefs().getInt("toplevel", 0));
		Player.tap(g, g.nextButton);
		assertEquals(1, g.currLevel);
		assertEquals(1, number(g, LEVEL, 3));
	}

	@Test
	public void advanceWinClearsEveryBlockAndSavesItsOwnKeys() throws Exception {
		JewelMatch2 g = start(1, true);
		waitInput(g);
		for (int round = 0; round < 5 && !g.game.gameScene.hasChildScene(); round++) {
			// Swapping the A at (1, 2) up to (0, 2) lines up O, A, A in row 0. Column 0 below
			// alternates P and Q, so it makes no line of its own.
			arrange(g, 2, "00O01A12A10P20Q30P40Q50P60Q70P80Q");
			swap(g, 1, 2, 0, 2);
			for (int i = 0; i < 200 && g.game.gameState != 3 && !g.game.gameScene.hasChildScene(); i++)
				Player.idle(0.1);
			Player.idle(1.1);
			int[][] blocks = blocks(g);
			for (int r = 0; r < 9; r++)
				for (int c = 1; c < 6; c++)
					assertEquals(0, blocks[r][c] + blocks[r][0] * (8 - r) + blocks[r][6] * (8 - r));
		}
		assertSame(g.winScene, g.game.gameScene.getChildScene());
		waitButtons(g);
		// An advance win saves advanbest1 and topAdvanLevel and writes neither classic key.
		assertEquals(g.currScore.getNumber(), Player.prefs().getInt("advanbest1", 0));
		assertEquals(2, Player.prefs().getInt("topAdvanLevel", 0));
		assertFalse(Player.prefs().contains("toplevel") || Player.prefs().contains("best1"));
		Player.tap(g, g.nextButton);
		assertEquals(2, number(g, LEVEL, 3));
		// Advance level 2 again has a mark at (8, 0) and a block under every cell.
		assertEquals(2, mark(g, 8, 0));
		for (int[] row : blocks(g))
			assertArrayEquals(new int[] {1, 1, 1, 1, 1, 1, 1}, row);
	}

	@Test
	public void loseWhenTimeRunsOutThenResetOrBack() {
		JewelMatch2 g = start(3, true);
		float full = timeBar(g).getWidth();
		for (int round = 0; round < 2; round++) {
			waitInput(g);
			assertEquals(3, number(g, LEVEL, 3));
			assertEquals(full * (300 - g.game.time) / 300, timeBar(g).getWidth(), 0.01);
			// Idles up to 320 s. Time stops at 300, the bar shrinks to width 0, and the jewel
			// layer empties.
			for (int i = 0; i < 320 && !g.game.gameScene.hasChildScene(); i++)
				Player.idle(1);
			assertSame(g.loseScene, g.game.gameScene.getChildScene());
			assertEquals(300, g.game.time, 0);
			assertEquals(0, timeBar(g).getWidth(), 0);
			assertEquals(0, g.game.gameScene.getChildByIndex(1).getChildCount());
			// Lose-scene child 1 restarts level 3 for the next round; child 2 ends the activity.
			Player.tap(g, (Entity) g.loseScene.getChildByIndex(round + 1));
		}
		assertTrue(g.isFinishing());
	}

	@Test
	public void pauseStopsTimeAndMusicThenResumeOrMenu() {
		JewelMatch2 g = start(2, true);
		waitInput(g);
		// Child 1 of layer 0 opens the pause scene.
		Player.tap(g, (Entity) g.game.gameScene.getChildByIndex(0).getChildByIndex(1));
		for (int round = 0; round < 2; round++) {
			assertSame(g.pauseScene, g.game.gameScene.getChildScene());
			assertFalse(MainActivity.backMusic.isPlaying());
			float time = g.game.time;
			Player.idle(5);
			assertEquals(time, g.game.time, 0);
			// Pause child 1 resumes play, after which the back key pauses again; child 2 in round
			// 1 finishes the activity. Music restarts either way.
			Player.tap(g, (Entity) g.pauseScene.getChildByIndex(round + 1));
			assertTrue(MainActivity.backMusic.isPlaying());
			if (round == 0) {
				assertFalse(g.game.gameScene.hasChildScene());
				Player.idle(1);
				assertTrue(g.game.time > time);
				g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				Player.idle(0.1);
			}
		}
		assertTrue(g.isFinishing());
	}

	@Test
	public void arcadeCarriesScoreSavesBestAndStartsOver() throws Exception {
		MainActivity main = Player.startMain();
		Player.tap(main, (Entity) main.getEngine().getScene().getChildByIndex(1).getChildByIndex(2));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertTrue(intent.getBooleanExtra("arcade", false));
		assertFalse(MainActivity.ADVANCE);
		for (int run = 0; run < 3; run++) {
			ActivityController<JewelMatch2> c = null;
			// Rebuilds the activity up to 60 times until the level it starts falls in 81 to 120 on
			// run 0 and outside that range on runs 1 and 2.
			for (int i = 0; i < 60 && (c == null || (number(c.get(), LEVEL, 3) > 80 && number(c.get(), LEVEL, 3) <= 120) != (run == 0)); i++) {
				if (c != null)
					c.pause().stop().destroy();
				c = Robolectric.buildActivity(JewelMatch2.class, intent).setup();
			}
			JewelMatch2 g = c.get();
			int level = number(g, LEVEL, 3), best = Player.prefs().getInt("arcadebest", 0);
			assertTrue(level >= 1 && level <= 170 && (level > 80 && level <= 120) == (run == 0));
			assertEquals(best, number(g, BEST, 6));
			float full = timeBar(g).getWidth();
			for (int i = 0; i < 300 && g.game.gameState != 3 && !g.game.gameScene.hasChildScene(); i++)
				Player.idle(0.1);
			// The arcade bar runs over 500 seconds instead of 300.
			assertEquals(full * (500 - g.game.time) / 500, timeBar(g).getWidth(), 0.01);
			int score;
			if (run == 0) {
				Player.idle(2.5);
				score = number(g, SCORE, 6);
				// One line of three A's in row 8 adds 60. Leaving through pause child 2 then saves
				// that score as arcadebest.
				arrange(g, 2, "84A85A76A");
				swap(g, 7, 6, 8, 6);
				Player.idle(0.2);
				g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				Player.idle(0.1);
				Player.tap(g, (Entity) g.pauseScene.getChildByIndex(2));
				assertTrue(g.isFinishing());
				assertEquals(score + 60, Player.prefs().getInt("arcadebest", 0));
			} else {
				// If input is open, the test lines up three A's in row 4, then waits for the win
				// scene's buttons.
				if (g.game.gameState == 3) {
					arrange(g, 2, "41A42A33A");
					swap(g, 3, 3, 4, 3);
				}
				waitButtons(g);
				score = g.currScore.getNumber();
				assertEquals(Math.max(best, score), Player.prefs().getInt("arcadebest", 0));
				assertFalse(g.star2Sprite.isVisible());
				float time = g.game.time;
				// Next carries the score (up to 30 more) and the time into a new level; Reset
				// zeroes both and shows the saved best.
				Player.tap(g, run == 1 ? g.nextButton : g.resetButton);
				assertFalse(g.game.gameScene.hasChildScene());
				int carried = number(g, SCORE, 6);
				assertTrue(run == 1 ? carried >= score && carried <= score + 30 : carried == 0);
				assertEquals(run == 1 ? time : 0, g.game.time, 0);
				assertEquals(full * (500 - g.game.time) / 500, timeBar(g).getWidth(), 0.01);
				if (run == 2)
					assertEquals(Math.max(best, score), number(g, BEST, 6));
			}
			c.pause();
		}
	}

	private static JewelMatch2 start(int level, boolean advance) {
		Player.startMain();
		MainActivity.ADVANCE = advance;
		return Player.startGame(level, false);
	}

	/**
	 * Polls up to 300 s for gameState 3, tapping Reset whenever it shows on the win scene, then
	 * idles 1.1 s more.
	 */
	private static void waitInput(JewelMatch2 g) {
		for (int i = 0; i < 3000 && g.game.gameState != 3; i++) {
			if (g.resetButton.isVisible() && g.game.gameScene.getChildScene() == g.winScene)
				Player.tap(g, g.resetButton);
			Player.idle(0.1);
		}
		assertEquals(3, g.game.gameState);
		Player.idle(1.1);
	}

	/**
	 * Polls up to 20 s for the Next button to show.
	 */
	private static void waitButtons(JewelMatch2 g) {
		for (int i = 0; i < 100 && !g.nextButton.isVisible(); i++)
			Player.idle(0.2);
		assertTrue(g.nextButton.isVisible());
	}

	/**
	 * Reads a counter from the tile indexes of its visible digit sprites, left to right. Hidden
	 * digits are skipped, so tiles 0, 0, 4, 2 with the first two hidden read as 42.
	 */
	private static int number(JewelMatch2 g, int from, int length) {
		int n = 0;
		for (int i = from; i < from + length; i++) {
			AnimatedSprite digit = (AnimatedSprite) g.game.gameScene.getChildByIndex(0).getChildByIndex(i);
			if (digit.isVisible())
				n = n * 10 + digit.getCurrentTileIndex();
		}
		return n;
	}

	private static TimeBar timeBar(JewelMatch2 g) {
		return (TimeBar) g.game.gameScene.getChildByIndex(0).getChildByIndex(21);
	}

	/**
	 * Maps each BlockSprite's position to its cell and stores its tile index; for example (208,
	 * 274) is row 3, column 3. Cells with no block read 0.
	 */
	private static int[][] blocks(JewelMatch2 g) {
		int[][] b = new int[9][7];
		IEntity layer = g.game.gameScene.getChildByIndex(0);
		for (int i = 0; i < layer.getChildCount(); i++)
			if (layer.getChildByIndex(i) instanceof BlockSprite) {
				BlockSprite s = (BlockSprite) layer.getChildByIndex(i);
				b[(int) (s.getY() - 82) / 64][(int) (s.getX() - 16) / 64] = s.getCurrentTileIndex();
			}
		return b;
	}

	/**
	 * Returns the type of the mark sitting exactly on cell (r, c), or 0. Positions are compared as
	 * floats with no tolerance.
	 */
	private static int mark(JewelMatch2 g, int r, int c) {
		IEntity layer = g.game.gameScene.getChildByIndex(2);
		for (int i = 0; i < layer.getChildCount(); i++) {
			MarkSprite s = (MarkSprite) layer.getChildByIndex(i);
			if (s.getX() == 16 + c * 64 && s.getY() == 82 + r * 64)
				return s.getType();
		}
		return 0;
	}

	/**
	 * Indexes the jewel sprites by their own row and column; cells with no jewel stay null.
	 */
	private static JewelSprite[][] jewels(JewelMatch2 g) {
		JewelSprite[][] b = new JewelSprite[9][7];
		IEntity layer = g.game.gameScene.getChildByIndex(1);
		for (int i = 0; i < layer.getChildCount(); i++) {
			JewelSprite j = (JewelSprite) layer.getChildByIndex(i);
			b[j.getRow()][j.getColumn()] = j;
		}
		return b;
	}

	/**
	 * Folds types onto colours 1 to 7 with (t - 1) % 7 + 1, so 8, 15, 22 and 29 all read as 1; a
	 * missing jewel reads 0.
	 */
	private static int[][] colors(JewelMatch2 g) {
		int[][] k = new int[9][7];
		JewelSprite[][] j = jewels(g);
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++)
				k[r][c] = j[r][c] == null ? 0 : (j[r][c].getType() - 1) % 7 + 1;
		return k;
	}

	/** sets jewels as "row column type" triples (type 'A' = 1), the rest to (row + column) % 3 + base */
	private static void arrange(JewelMatch2 g, int base, String pieces) throws Exception {
		// grids is Game's private colour grid; writing it keeps the game logic in step with the
		// new sprite types.
		Field field = Game.class.getDeclaredField("grids");
		field.setAccessible(true);
		int[][] grids = (int[][]) field.get(g.game);
		JewelSprite[][] j = jewels(g);
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++) {
				// Type letters count from '@', so 'A' is 1, 'H' 8 and ']' 29. With base 2 the
				// filler cycles through 2, 3 and 4.
				int i = pieces.indexOf("" + r + c), t = i < 0 ? (r + c) % 3 + base : pieces.charAt(i + 2) - '@';
				j[r][c].setType(t);
				grids[r][c] = (t - 1) % 7 + 1;
			}
	}

	/**
	 * Taps the centre of the cell, 32 pixels in from its corner at (16 + 64c, 82 + 64r).
	 */
	private static void tap(JewelMatch2 g, int r, int c) {
		Player.tap(g, 48 + c * 64, 114 + r * 64);
	}

	private static void swap(JewelMatch2 g, int... m) {
		tap(g, m[0], m[1]);
		tap(g, m[2], m[3]);
	}

	/** a swap of unmarked neighbours making a line, through the cell (tr, tc) if one does */
	private static int[] move(JewelMatch2 g, int tr, int tc) {
		int[][] k = colors(g);
		int[] any = null;
		for (int r = 0; r < 9; r++)
			for (int c = 0; c < 7; c++)
				for (int d = 0; d < 2; d++) {
					// d 0 tries the right neighbour and d 1 the one below. A pair is skipped if it
					// runs off the board or either cell is marked.
					int[] m = {r, c, r + d, c + 1 - d};
					if (m[2] > 8 || m[3] > 6 || mark(g, r, c) + mark(g, m[2], m[3]) > 0)
						continue;
					Set<Integer> line = lines(k, m);
					// A target of (-1, -1) gives index -8, which no line holds. Then the first
					// line-making swap is returned, or null if there is none.
					if (line.contains(tr * 7 + tc))
						return m;
					if (any == null && !line.isEmpty())
						any = m;
				}
		return any;
	}

	/** the cells of the lines a swap makes */
	private static Set<Integer> lines(int[][] k, int[] m) {
		// Swaps the pair in k in place and swaps it back at the end, so the caller's array is
		// unchanged on return.
		int t = k[m[0]][m[1]];
		k[m[0]][m[1]] = k[m[2]][m[3]];
		k[m[2]][m[3]] = t;
		Set<Integer> all = new HashSet<>();
		for (int s = 0; s < 4; s += 2)
			for (int d = 0; d < 2; d++) {
				Set<Integer> line = new HashSet<>();
				// From each swapped cell, walks both ways along a row (d 0) or column (d 1) while
				// the colours match. Both walks count the start cell, but the set holds it once,
				// so a run of 3 or more cells is a line.
				for (int dir = -1; dir <= 1; dir += 2)
					for (int r = m[s], c = m[s + 1]; r >= 0 && r < 9 && c >= 0 && c < 7 && k[r][c] == k[m[s]][m[s + 1]]; r += dir * d, c += dir * (1 - d))
						line.add(r * 7 + c);
				if (line.size() >= 3)
					all.addAll(line);
			}
		k[m[2]][m[3]] = k[m[0]][m[1]];
		k[m[0]][m[1]] = t;
		return all;
	}
}
