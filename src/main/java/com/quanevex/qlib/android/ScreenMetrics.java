package com.quanevex.qlib.android;

import android.util.DisplayMetrics;

/**
 * The display metrics that QGameApp last read into the game context.
 */
public final class ScreenMetrics
{
	public DisplayMetrics displayMetrics;

	public ScreenMetrics(GameContext context)
	{
		displayMetrics = context.metrics;
	}
}
