/*
 * Draws single lines of text on a CanvasPainter, using a typeface built once from a family name
 * and a bold flag. The constructor stores the font size in lineSpacing, and drawLine uses that as
 * the text size. Each drawLine call creates a new anti-aliased Paint, multiplies the colour's
 * alpha by the painter's alpha and maps the align constant to a Paint.Align.
 */
package com.quanevex.qlib.android.canvas;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.quanevex.qlib.Color;
import com.quanevex.qlib.TextRenderer;

public final class Text extends TextRenderer
{
	public String family;
	public boolean bold;
	public Typeface typeface;
	
	private Text(String family, float size, boolean bold)
	{
		this.family = family;
		this.lineSpacing = size;
		this.bold = bold;
		
		typeface = Typeface.create(family, bold ? Typeface.BOLD : Typeface.NORMAL);
	}
	@Override
	public final void drawLine(
    	CanvasPainter painter,
    	Color color,
    	float x, float y,
    	CharSequence text,
    	int align)
    {
    	Paint paint = new Paint();
    	paint.setTypeface(typeface);
    	paint.setTextSize(lineSpacing);
    	paint.setColor(color.argb);
    	paint.setAlpha((int) (color.alpha() * painter.getAlpha()));

    	if(align == CanvasPainter.Align.CENTER)
    	{
    		paint.setTextAlign(Paint.Align.CENTER);
    	}
    	else if(align == CanvasPainter.Align.LEFT)
    	{
    		paint.setTextAlign(Paint.Align.LEFT);
    	}
    	else
    	{
    		// Any align value other than CENTER or LEFT, RIGHT included, draws right-aligned.
    		paint.setTextAlign(Paint.Align.RIGHT);
    	}

    	paint.setAntiAlias(true);

    	painter.canvas.drawText(text, 0, text.length(), x, y, paint);
    }
	public static Text create(String family, float size, boolean bold)
	{
		return new Text(family, size, bold);
	}
}
