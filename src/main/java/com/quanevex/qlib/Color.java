/*
 * Colour packed as one ARGB int, with alpha in the top byte followed by red, green and blue.
 */
package com.quanevex.qlib;

@SuppressWarnings("PointlessBitwiseExpression")
public final class Color
{
	public int argb;

	public Color(int color)
	{
		this.argb = color;
	}

	public Color(int r, int g, int b)
	{
		// Components are added, not masked, so each must lie in 0..255; Color(255, 0, 0) gives
		// 0xFFFF0000.
		this.argb = (r << 16) + (g << 8) + (b << 0) + (255 << 24);
	}

	public Color(int r, int g, int b, int a)
	{
		this.argb = (r << 16) + (g << 8) + (b << 0) + (a << 24);
	}

	public final int alpha()
	{
		// The shift keeps the sign, so the mask is needed: 0xFF000000 >> 24 is -1, which masks to
		// 255.
		return (argb >> 24) & 0x000000FF;
	}
}
