/*
 * Plain mutable pair of integer width and height.
 */
package com.quanevex.qlib;

public final class Size
{
	public int width;
	public int height;

	public Size(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
