/*
 * Shared compile-time constants for the jewel game: scene layer indices, block and jewel sizes,
 * string tags, numeric state codes, level counts, board dimensions, time limits, star score
 * thresholds and a board pixel offset. ADVAN_LEVELS is the only value built from another constant.
 */
package com.melravan.jewelmatch2.util;

public interface Constant {
	
	/**
	 * Layer indices run from 0 to LAYER_COUNT - 1. LAYER_BACKGROUND and LAYER_BLOCK both hold 0,
	 * so they name the same layer.
	 */
	public static final int LAYER_BACKGROUND = 0;
	public static final int LAYER_BLOCK = 0;
	public static final int LAYER_JEWEL = 1;
	public static final int LAYER_MARK = 2;
	public static final int LAYER_TOP = 3;
	public static final int LAYER_COUNT = 4;
	
	public static final int BLOCK_SIZE = 64;
	
	public static final String TAG_DATA = "data";
	public static final String TAG_ENTITY = "Label";
	public static final String TAG_TILE = "Tile";
	public static final String TAG_MARK = "mark";
	public static final String TAG_SKILL = "Skill";
	public static final String TAG_COLUMN = "X";
	public static final String TAG_ROW = "Y";
	public static final String TAG_VALUE = "Value";
	/**
	 * Each state code is a distinct integer, but 13 is not among them, so code should compare
	 * against these names rather than assume a contiguous range.
	 */
	public static final int STATE_READY = 1;
	public static final int STATE_CHECK = 2;
	public static final int STATE_TOUCH = 3;
	public static final int STATE_SWAP = 4;
	public static final int STATE_FALL = 5;
	public static final int STATE_BUBBLE = 6;
	public static final int STATE_CHECKSWAP = 7;
	public static final int STATE_SWAPBACK = 8;
	public static final int STATE_TEST = 9;
	public static final int STATE_REARRANGE = 10;
	public static final int STATE_LEVELCOMPLETE = 11;
	public static final int STATE_WINLEVEL = 12;
	public static final int STATE_RESET = 14;
	public static final int STATE_LOSECLEARSCREEN = 15;
	public static final int STATE_LOSELEVEL = 16;
	
	
	public static final int LEVELS = 170;
	/**
	 * Evaluates to 170 + 154 = 324.
	 */
	public static final int ADVAN_LEVELS = LEVELS + 154;
	
	/**
	 * The board is 9 rows by 7 columns, which is 63 cells.
	 */
	public static final int ROWS = 9;
	public static final int COLUMNS = 7;
	public static final int JEWEL_NUM = 7;
	public static final int JEWEL_SIZE = 60;
	public static final int MARK_ICE_MIN = 3;
	
	public static final int TOTAL_TIME = 300;
	public static final int ARCADE_TIME = 500;
	
	/**
	 * Scores needed for two and three stars; the three-star bar is the higher of the two.
	 */
	public static final int STAR_TWO_SCORE = 18000;
	public static final int STAR_THREE_SCORE = 26000;
	
	public static final int ARCADE_TWO_STAR = 5000;
	public static final int ARCADE_THREE_STAR = 10000;
	
	public static final int offset_X = 16;
	public static final int offset_Y = 82;


	
}
