/*
 * Mutable pair of integer coordinates, both zero when built without arguments.
 */
package ru.dalnoto.lullabies;

public class CPoint {

	public int x;
	public int y;

	public CPoint() {
	}

	public CPoint(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
}
