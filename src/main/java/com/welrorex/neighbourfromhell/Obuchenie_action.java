/*
 * Plain holder for one tutorial step, filled by the constructor except str2, which stays null
 * until it is assigned.
 */
package com.welrorex.neighbourfromhell;

/**
 * One tutorial step: its text, its target point and the kind of input that completes it (1 aim
 * at the point, 2 act on it, 3 tap the panel there).
 */
public class Obuchenie_action {
	String str;
	String str2;
	int x;
	int y;
	int curs;

	public Obuchenie_action(String str, int x, int y, int curs) {
		this.str = str;
		this.x = x;
		this.y = y;
		this.curs = curs;
	}
}
