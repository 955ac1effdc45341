package com.melravan.jewelmatch2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.ui.activity.BaseGameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Plays the app as a player does: starts it as Android does, passes time and touches its views.
final class Player {

	private Player() {
	}

	/** a new player's start: no saved data, the statics as at the app's first start */
	static MainActivity startMain() {
		// commit writes at once, so the activity built below starts with no saved data.
		prefs().edit().clear().commit();
		// These statics keep whatever an earlier start in this process left, so each start sets
		// them back.
		MainActivity.ADVANCE = false;
		MainActivity.CAMERA_WIDTH = 480;
		MainActivity.CAMERA_HEIGHT = 720;
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** the game as the menu starts it: level, arcade and MainActivity.ADVANCE as set there */
	static JewelMatch2 startGame(int level, boolean arcade) {
		return Robolectric.buildActivity(JewelMatch2.class, gameIntent(level, arcade)).setup().get();
	}

	/**
	 * The extras startGame passes: level and arcade.
	 */
	static Intent gameIntent(int level, boolean arcade) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JewelMatch2.class);
		intent.putExtra("level", level);
		intent.putExtra("arcade", arcade);
		return intent;
	}

	/** the "data" preferences that the app reads and writes */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
	}

	/**
	 * Main-looper time runs in whole milliseconds, cut down: 0.5 gives 500 ms, and 0.0004 gives 0.
	 * Engine steps and posted work due within it run.
	 */
	static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** touches the engine's view at a point of the camera */
	static void touch(BaseGameActivity activity, int action, float x, float y) {
		// The game and the menu lay out their engine views under different ids.
		View view = activity.findViewById(activity instanceof JewelMatch2 ? R.id.andengine_surface : R.id.main_surface);
		Camera camera = activity.getEngine().getCamera();
		long now = SystemClock.uptimeMillis();
		// Camera point to view pixels, the reverse of Engine.onTouch. With the camera 480 wide at
		// XMin 0 and the view 960 px wide, x 240 gives 480 px.
		MotionEvent event = MotionEvent.obtain(now, now, action,
				(x - camera.getXMin()) * view.getWidth() / camera.getWidth(),
				(y - camera.getYMin()) * view.getHeight() / camera.getHeight(), 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool, so it must not be used after this.
		event.recycle();
	}

	/**
	 * Down and up at one point, with no time passing between them.
	 */
	static void tap(BaseGameActivity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** taps the middle of an entity and lets its button animation run */
	static void tap(BaseGameActivity activity, Entity entity) {
		tap(activity, entity.getX() + entity.getWidth() / 2, entity.getY() + entity.getHeight() / 2);
		idle(0.5);
	}
}
