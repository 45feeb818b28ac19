/*
 * An android.graphics.Matrix subtype; the second constructor copies another DrawMatrix's values.
 */
package com.quanevex.qlib.android.canvas;

import android.graphics.Matrix;

public final class DrawMatrix extends Matrix
{
	public DrawMatrix()
	{
	}

	public DrawMatrix(DrawMatrix source)
	{
		super(source);
	}
}
