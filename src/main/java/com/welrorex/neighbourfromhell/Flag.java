/*
 * Two route points share one instance to link their visits.
 */
package com.welrorex.neighbourfromhell;

/**
 * Raised by one route point (on) and lowered by another (off); points that depend on it are
 * visited only while it is up.
 */
public class Flag {
	boolean on;
	boolean off;
}
