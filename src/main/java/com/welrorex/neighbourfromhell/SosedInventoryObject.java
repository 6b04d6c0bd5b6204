/*
 * A plain holder changed in place by the code that shares it; the constructor sets only the count
 * and leaves both flags false.
 */
package com.welrorex.neighbourfromhell;

/**
 * An item the neighbour takes from an object: n uses left (99 never runs out), pakost when Wody
 * has spoiled it, pakost_s while he carries the spoiled item to the point that uses it.
 */
public class SosedInventoryObject {
	int n;
	boolean pakost;
	boolean pakost_s;

	public SosedInventoryObject(int n) {
		this.n = n;
	}
}
