/*
 * Button whose image is stretched as a nine-patch to its size, with centred text drawn on top. The
 * size is taken from the image at construction, and the bounds are that size placed at the
 * element's offset.
 */
package com.quanevex.qlib.scene;

import com.quanevex.qlib.Color;
import com.quanevex.qlib.Bounds;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.TextRenderer;
import com.quanevex.qlib.android.canvas.CanvasPainter;
import com.quanevex.qlib.android.canvas.Image;

public final class TextButton extends ImageElement
{
	protected TextRenderer renderer;
	protected String text;
	protected Color color;

	public TextButton(Image image, String text, TextRenderer renderer, Color color)
	{
		super(null, image);
		this.size = image.getSize();
		this.text = text;
		this.renderer = renderer;
		this.color = color;
	}

	@Override
	public final Rect2 getBounds()
	{
		return new Rect2(offset, size);
	}

	public final void draw(CanvasPainter g)
	{
		Rect2 target = new Rect2(offset.x, offset.y, size.width, size.height);
		Image img = texture;

		// The image is cut in halves. Each corner copies one w × h quadrant, each edge stretches a
		// single pixel row or column at w or h, and the centre stretches pixel (w, h). A 20×20
		// image in a 100×40 target gives w = h = 10 and a top edge 80 wide taken from column 10.
		int w = img.getWidth() / 2;
		int h = img.getHeight() / 2;

		// Nine-patch drawing: corners, edges, then the stretched centre
		g.drawImageClipped(new Bounds(target.x, target.y, w, h), img, new Rect2(0, 0, w, h));
		
		g.drawImageClipped(new Bounds(target.x, target.y + target.height - h, w, h), img, new Rect2(0, h, w, h));

		g.drawImageClipped(new Bounds(target.x + target.width - w, target.y, w, h), img, new Rect2(w, 0, w, h));
		g.drawImageClipped(new Bounds(target.x + target.width - w, target.y + target.height - h, w, h), img ,new Rect2(w, h, w, h));

		// When the target is smaller than twice the half-image size, the stretched widths or
		// heights reach zero or below.
		g.drawImageClipped(new Bounds(target.x + w, target.y, target.width - 2 * w, h), img, new Rect2(w, 0, 1, h));
		g.drawImageClipped(new Bounds(target.x + w, target.y + target.height - h, target.width - 2 * w, h), img, new Rect2(w, h, 1, h));

		g.drawImageClipped(new Bounds(target.x, target.y + h, w, target.height - 2 * h), img, new Rect2(0, h, w, 1));
		g.drawImageClipped(new Bounds(target.x + target.width - w, target.y + h, w, target.height - 2 * h), img, new Rect2(w, h, w, 1));

		g.drawImageClipped(new Bounds(target.x + w, target.y + h, target.width - 2 * w, target.height - 2 * h), img, new Rect2(w, h, 1, 1));
		
		Rect2 textBounds = getBounds();
		// The anchor is the centre of the bounds, with the half width found by integer division;
		// TextRenderer draws any further lines split at '\n' below it, lineSpacing apart.
		float tX = textBounds.x + textBounds.width / 2;
		int tY = textBounds.y + textBounds.height / 2;
		renderer.drawText(g, color, tX, tY, text, CanvasPainter.Align.CENTER);
	}
}
