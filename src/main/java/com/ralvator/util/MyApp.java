/*
 * Four parallel static arrays describe other apps for display: a drawable resource, a
 * package-style identifier, a display name and a short tagline. Entries at the same index belong
 * together, so adding, removing or reordering an app means changing all four arrays at the same
 * position. Each array currently holds 19 entries, and APP_NUM is taken from the length of appId.
 */
package com.ralvator.util;

import com.melravan.jewelmatch2.R;

public final class MyApp {
	
	/**
	 * Drawable resource IDs; index i here matches index i in the other three arrays.
	 */
	public static int[] appId = {
		R.drawable.buttoncrush,
		R.drawable.fruitbreak,
		R.drawable.fruitcrush,
		R.drawable.fruitmania,
		R.drawable.jewelmatch2,
		R.drawable.jewelmatch3,
		R.drawable.jewelquest2,
		R.drawable.jewelquest3,
		R.drawable.jewelquest4,
		R.drawable.jewelquest5,
		R.drawable.jewelsquest,
		R.drawable.traffic,
		R.drawable.fruitmania2,
		R.drawable.fruitsplash,
		R.drawable.cookieyummy, 
		R.drawable.gemsmission2,
		R.drawable.gemsmission3,
		R.drawable.fruitmission,
		R.drawable.petmania
	};
	
	/**
	 * Package-style identifier strings, one per app, in the same order as appId.
	 */
	public static String[] intents = {
		"com.melravan.buttonscrush",
		"com.melravan.fruitbreak",
		"com.melravan.fruitcrush",
		"com.melravan.fruitmania",
		"com.melravan.jewelmatch2",
		"com.melravan.jewelmatch3",
		"com.melravan.jewelquest2",
		"com.melravan.jewelquest3",
		"com.melravan.jewelquest4",
		"com.melravan.jewelquest5",
		"com.ralvator.jewelsquest",
		"com.melravan.trafficunblock",
		"com.melravan.fruitmania2",
		"com.melravan.fruitsplash",
		"com.melravan.cookieyummy",
		"com.melravan.gemsmission2",
		"com.melravan.gemsmission3",
		"com.melravan.fruitsplash2",
		"com.melravan.petmania"
	};
	
	/**
	 * Display names, one per app, aligned by index with appId.
	 */
	public static String[] appName = {
		"Buttons Crush",
		"Fruit Break",
		"Fruit Crush",
		"Fruit Mania",
		"Jewel Match 2",
		"Jewel Match 3",
		"Jewel Quest 2",
		"Jewel Quest 3",
		"Jewel Quest 4",
		"Jewel Quest 5",
		"Jewels Quest",
		"Traffic Unblock",
		"Fruit Mania 2",
		"Fruit Splash",
		"Cookie Yummy",
		"Gems Mission2",
		"Gems Mission 3",
		"Fruit Mission",
		"Pet Mania"
	};
	
	/**
	 * Short taglines shown alongside each name, again aligned by index.
	 */
	public static String[] appInfo = {
		"Collect all of the coins!",
		"Farm puzzle adventure!",
		"Easy to play,hard to master!",
		"Collect fruits, Fantastic!",
		"Awesome visual effects !",
		"Match 3,Disppear the jewels!",
		"More than 2 million downloads!",
		"More than 1 million downloads!",
		"More than 1 million downloads!",
		"Everyone loves to play this game!",
		"More than 50w downloads!",
		"Help the red car get out!",
		"Fruit Collect in this little farm!",
		"Wars of fruit and the mud",
		"New Game about Cookie",
		"Collect the jewels",
		"Jewel Match game",
		"The mission of Fruit",
		"Collect pets"	
	};
	
			
	/**
	 * Computed once from appId when the class initializes; code that indexes all four arrays below
	 * APP_NUM relies on the other three being at least as long as appId.
	 */
	public static final int APP_NUM = appId.length;

}
