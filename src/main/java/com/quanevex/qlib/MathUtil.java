/*
 * Small float and int helpers for absolute value, maximum and minimum, each a single comparison,
 * so ties return the second argument and a NaN first argument is passed over.
 */
package com.quanevex.qlib;

public final class MathUtil
{
	public static float abs(float value)
	{
		return value < 0.0f ? -value : value;
	}

	public static float max(float a, float b)
	{
		return a > b ? a : b;
	}
	
	public static int max(int a, int b)
	{
		return a > b ? a : b;
	}

	public static float min(float a, float b)
	{
		return a < b ? a : b;
	}
	
	public static int min(int a, int b)
	{
		return a < b ? a : b;
	}
}
