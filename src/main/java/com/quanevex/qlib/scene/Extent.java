package com.quanevex.qlib.scene;

/**
 * The margin starts at zero. The sizes are stored without checks.
 */
public final class Extent
{
	public int width;
	public int height;
	public int margin;

	public Extent(int width, int height)
	{
		this.width = width;
		this.height = height;
		this.margin = 0;
	}

}
