package com.quanevex.qlib;

/**
 * A rectangle in float pixels, as drawn by CanvasPainter.
 */
public final class Bounds
{
	public float x;
	public float y;
	public float width;
	public float height;

	public Bounds(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
