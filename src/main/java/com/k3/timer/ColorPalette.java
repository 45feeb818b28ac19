/*
 * Holds the fixed list of packed ARGB colors that TimerApp offers as background choices, reading
 * them by palette position.
 */
package com.k3.timer;

public final class ColorPalette
{
	public static int[] colors = new int[]
	{
		-638932,
		-1371040,
		-6546767,
		-10079303,
		-12759625,
		-12144822,
		-16738681,
		-16729131,
		-16734474,
		-12473653,
		-7814080,
		-3351266,
		-5098,
		-16128,
		-26624,
		-16777216,
		-10584949,
		-6447715,
		-8759993,
		-1
	};
}
