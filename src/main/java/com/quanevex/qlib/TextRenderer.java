package com.quanevex.qlib;

import com.quanevex.qlib.android.canvas.CanvasPainter;

public abstract class TextRenderer
{
	public float lineSpacing;

	/**
	 * Draws a single line of text at x, y.
   * @param flags Flags imply how the text should be aligned.  
	 */
	public abstract void drawLine(CanvasPainter g, Color color, float x, float y, CharSequence line, int flags);

	/**
	 * Draws text at x, y, starting a new line, lineSpacing further down, at each '\n'.
	 * 
   * @param flags Flags imply how the text should be aligned.
	 */
	public final void drawText(CanvasPainter g, Color color, float x, float y, CharSequence text, int flags)
	{
		int nextLine;

		// Each pass draws one line and drops it together with its '\n'. "a\nb" draws "a", then "b"
		// lineSpacing lower.
		while (true)
		{
			nextLine = -1;
			for (int i = 0; i < text.length(); i++)
			{
				if (text.charAt(i) == '\n')
				{
					nextLine = i;
					break;
				}
			}

			drawLine(g, color, x, y, nextLine >= 0 ? text.subSequence(0, nextLine) : text, flags);

			if (nextLine >= 0)
			{
				text = text.subSequence(nextLine + 1, text.length());
				// Lines move down by the same lineSpacing no matter which font is drawing them.
				y += lineSpacing;
			}
			else
			{
				break;
			}

		}
	}

}
