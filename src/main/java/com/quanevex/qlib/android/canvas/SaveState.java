package com.quanevex.qlib.android.canvas;

/**
 * The matrix and paint colour that CanvasPainter.save keeps for restore.
 */
final class SaveState
{
	DrawMatrix matrix;
	int color;

	SaveState(DrawMatrix matrix, int color)
	{
		this.matrix = matrix;
		this.color = color;
	}
}
