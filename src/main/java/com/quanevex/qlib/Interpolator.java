/*
 * Maps a progress value, normally 0..1, onto an easing curve chosen by mode; LINEAR and any
 * unknown mode return the input unchanged.
 */
package com.quanevex.qlib;

public final class Interpolator
{

	public static final class Mode
	{
		public static final int LINEAR = 1;
		public static final int QUADRATIC = 2;
		public static final int CUBIC = 3;
	}

	protected int mode;
	protected float tension;

	public Interpolator(int mode)
	{
		this.mode = mode;
		this.tension = 1.0f;
	}

	public final float interpolate(float x)
	{
		if (mode == Mode.QUADRATIC)
		{
			// Since v works out to 2x, this branch gives 2x² and the else branch gives 1 -
			// 2(1-x)²; both meet at 0.5, and x = 0.25 gives 0.125.
			if (x < 0.5f)
			{
				float v = 0.5f - x;
				v *= 2;
				v = 1 - v;
				x *= v;
			}
			else
			{
				float y = x - 0.5f;
				y *= 2;
				y = 1 - y;
				x = 1 - x;
				x *= y;
				x = 1 - x;
			}
		}
		else if (mode == Mode.CUBIC)
		{
			if (x < 0.5f)
			{
				// With u = 2x and tension 1 this is u³ - u²/2, which dips below zero before
				// rising: x = 0.125 gives -0.0156 and x = 0.5 gives 0.5.
				x = (tension + 1) / 2.0f * (2 * x ) * (2 * x ) * (2 * x ) - tension / 2.0f * (2 * x) * (2 * x);
			}
			else
			{
				x = (tension + 1) / 2.0f * (2 * x - 2) * (2 * x - 2) * (2 * x - 2) + tension / 2.0f * (2 * x - 2) * (2 * x - 2) + 1;
			}
		}
		return x;
	}
}
