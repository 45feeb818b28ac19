package com.quanevex.qlib.scene;

import com.quanevex.qlib.MathUtil;
import com.quanevex.qlib.Point;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.Size;
import com.quanevex.qlib.android.GameContext;
import com.quanevex.qlib.android.ObjectList;
import com.quanevex.qlib.android.canvas.CanvasPainter;

public final class GridLayout extends Widget
{
	protected ObjectList<ElementList> rows;

	protected Size screenSize;

	/**
	 * A negative value centres the grid vertically on screen, and zero or more is a fixed top.
	 */
	protected float startOffset = -1;

	protected float spacingRatio;

	public GridLayout(GameContext context)
	{
		super(context);
		this.rows = new ObjectList<ElementList>();

		// The screen size is taken only once, at construction.
		screenSize = context.getScreenSize();
		this.spacingRatio = 0.008f;
	}

	@Override
	public final Element getChild(int index)
	{
		// The rows are flattened in order. With sizes 3 and 4, index 5 is item 2 of row 1.
		// An index past the end gives null.
		Element result = null;
		for (int i = 0; i < rows.size(); i++)
		{
			if (index < rows.get(i).size())
			{
				result = rows.get(i).get(index);
				break;
			}
			index -= rows.get(i).size();
		}
		return result;
	}

	/**
	 * Every add lays out all elements again, the rows from top to bottom.
	 */
	public final void addElement(Element element, int row)
	{
		while (rows.size() <= row)
		{
			rows.add(new ElementList());
		}
		rows.get(row).add(element);
		// Reset element layout
		int padding = (int) (spacingRatio * MathUtil.max(screenSize.width, screenSize.height));
		// Calculate total controls height
		int controlsHeight = padding;
		for (int i = 0, rowCount = rows.size(); i < rowCount; i++)
		{
			// Calculate row height (the height of its highest element)
			int rowHeight = padding;
			for (int k = 0; k < rows.get(i).size(); k++)
			{
				rowHeight = MathUtil.max(rowHeight, rows.get(i).get(k).getBounds().height);
			}
			controlsHeight += rowHeight + padding;
		}

		// The (x,y) position of the first element.
		int x = 0;
		// For example, height 1080 and controlsHeight 300 give y = 390.
		int y = startOffset < 0 ? (screenSize.height - controlsHeight) / 2 : (int) startOffset;

		// Position the elements now
		for (int i = 0, rowCount = rows.size(); i < rowCount; i++)
		{
			// Calculate row width and height
			int rowWidth = padding;
			int rowHeight = 0;
			for (int k = 0; k < rows.get(i).size(); k++)
			{
				rowWidth += rows.get(i).get(k).getBounds().width + padding;
				rowHeight = MathUtil.max(rowHeight, rows.get(i).get(k).getBounds().height);
			}
			// Start of the first element in this row
			x = padding;
			// Find top of this row
			y += padding;
			// Move elements
			for (int k = 0; k < rows.get(i).size(); k++)
			{
				Element e = rows.get(i).get(k);
				Rect2 eBounds = e.getBounds();
				Size eSize = new Size(eBounds.width, eBounds.height);
				// Shorter elements are centred vertically within their row.
				int vOffset = (rowHeight - eSize.height) / 2;
				// rowWidth includes padding at both ends, which centres the row. With width 1000,
				// rowWidth 415 and x 15, the result is 500 + 15 - 207 = 308.
				e.offset = new Point(screenSize.width / 2 + x - rowWidth / 2, y + vOffset);

				// +padding for element spacing
				x += eSize.width + padding;
			}
			y += rowHeight;
		}
	}

	@Override
	public final int getChildCount()
	{
		int result = 0;
		for (int i = 0; i < rows.size(); i++)
		{
			result += rows.get(i).size();
		}
		return result;
	}

	protected final void drawChildren(CanvasPainter g)
	{
		super.drawChildren(g);
	}
}
