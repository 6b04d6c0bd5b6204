/*
 * A plain record of one route point. The constructor sets only the object, the standing spot and
 * res_min; every other field is filled in afterwards and read in place by the code that walks the
 * route.
 */
package com.welrorex.neighbourfromhell;

/**
 * A point of the neighbour's route at an object: where he stands (x, y, world px), what he does
 * there (the action sheet, or the prank sheet when the object's prank is set) and how he reacts.
 */
public class Putevie_tochki {
	LevelObject obj;
	int num_obj;
	int x, y;
	int res_min;
	// the normal action: sheet, frame count, where it is drawn, the segment uz1..uz2 replayed
	// repeat_action - 1 times (0: the point is only passed)
	int res_action, BMP_COLUMNS_action, x_action, y_action, uz1_action, uz2_action, repeat_action;
	// the prank action
	int res_pac_action, BMP_COLUMNS_pac_action, x_pac_action, y_pac_action, key_pac_action;
	// the action after the prank
	boolean post_pac_action, post_action;
	int res_post_pac_action, BMP_COLUMNS_post_pac_action, x_post_pac_action, y_post_pac_action;
	int uz1_post_pac_action, uz2_post_pac_action, repeat_post_pac_action;
	int progress_lvl;
	/**
	 * povtor makes the point play its normal action again after the prank sheet, as Level1Test
	 * checks at the shelf.
	 */
	boolean zlost, repar, povtor, only_action, predmet;
	// a prank noticed on approach: the spot, the surprise sheets (left, right) and their frames
	boolean podhod, spec_podhod;
	int x_podhod, y_podhod, res_udivlen1, res_udivlen2, BMP_COLUMNS_podhod;
	int step;
	/**
	 * Level1Test sees the alarm point's flag up after its prank and down again by the time he
	 * reaches the mirror, and the window point is skipped while it is down.
	 */
	Flag flag;
	boolean flag_vverh, flag_vniz;
	int res_spec_pakost_walk;
	boolean walk_peremena;
	/**
	 * Another point reached from this one: Level1Test takes the table point from the fridge
	 * point's tochka, and pepper put in the fridge is pranked at the table.
	 */
	Putevie_tochki tochka;
	Sound sound_action, sound_pac_action, sound_post_pac_action;

	public Putevie_tochki(LevelObject obj, int x, int y, int res_min) {
		this.obj = obj;
		this.x = x;
		this.y = y;
		this.res_min = res_min;
	}
}
