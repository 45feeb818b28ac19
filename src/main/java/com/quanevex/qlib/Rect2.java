/*
 * Integer rectangle given by its top-left corner and its size.
 */
package com.quanevex.qlib;

public final class Rect2
{
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect2(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect2(Point position, Size size)
	{
		this.x = position.x;
		this.y = position.y;
		this.width = size.width;
		this.height = size.height;
	}

	public final boolean contains(int x, int y)
	{
		// Left and top edges are inside and right and bottom are not: a rectangle at (0, 0) of
		// width 10 contains x = 9 but not x = 10.
		return x >= this.x && y >= this.y && x < this.x + width && y < this.y + height;
	}
}
