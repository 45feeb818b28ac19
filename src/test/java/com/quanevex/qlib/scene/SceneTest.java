/*
 * Exercises the qlib scene classes under Robolectric: grid layout and touch routing through Menu,
 * menu swapping in Transition, and CanvasPainter's save and restore stack. It also covers line
 * breaks in TextRenderer, the Interpolator curves, animation reporting in ElementGroup and
 * SliderElement drawing. Scene objects take a GameContext, which context() gets by creating the
 * TimerApp activity and reading the singleton. Fonts are anonymous TextRenderer subclasses whose
 * drawLine either does nothing or records each line with its y. image() builds Images from blank
 * bitmaps, so only sizes matter.
 */
package com.quanevex.qlib.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.k3.timer.TimerApp;
import com.quanevex.qlib.ActionType;
import com.quanevex.qlib.Color;
import com.quanevex.qlib.Interpolator;
import com.quanevex.qlib.Point;
import com.quanevex.qlib.TextRenderer;
import com.quanevex.qlib.android.GameContext;
import com.quanevex.qlib.android.canvas.CanvasPainter;
import com.quanevex.qlib.android.canvas.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneTest
{
	/** A 320x470 screen: GridLayout's padding is 3. */
	private static GameContext context()
	{
		// Creating the activity sets up the GameContext that getInstance returns.
		Robolectric.buildActivity(TimerApp.class).create();
		return GameContext.getInstance();
	}

	private static Element touch(Menu menu, int x, int y, int upX, int upY)
	{
		// DOWN returns nothing; the element is decided on UP.
		assertNull(menu.onTouch(0, ActionType.DOWN, x, y));
		return menu.onTouch(0, ActionType.UP, upX, upY);
	}

	@Test
	public void gridCentresRowsAndTouchReturnsOnlyElementsWithAnExtent()
	{
		GameContext context = context();
		// drawLine does nothing, so only lineSpacing matters; it gives each text element a height
		// of 20.
		TextRenderer font = new TextRenderer()
		{
			public void drawLine(CanvasPainter g, Color color, float x, float y, CharSequence line, int flags)
			{
			}
		};
		font.lineSpacing = 20;
		Image image = image(40, 30);
		// With a null extent the title is laid out but cannot be touched.
		TextElement title = new TextElement(null, "Title", font, new Color(0));
		title.size.width = 100;
		ImageElement colour = new ImageElement(new Extent(2, 1), image);
		TextElement close = new TextElement(new Extent(3, 0), "Close", font, new Color(0));
		close.size.width = 60;
		GridLayout grid = new GridLayout(context);
		grid.addElement(title, 0);
		grid.addElement(colour, 1);
		grid.addElement(close, 1);
		// Rows of 20 and 30 with padding 3 are 59 high, so the grid starts at (470 - 59) / 2.
		assertEquals(110, title.offset.x);
		assertEquals(208, title.offset.y);
		assertEquals(109, colour.offset.x);
		assertEquals(231, colour.offset.y);
		assertEquals(152, close.offset.x);
		assertEquals(236, close.offset.y);

		// The offset moves the grid down 10, so the touch points below use y values 10 more than
		// the offsets above.
		grid.offset = new Point(0, 10);
		ElementGroup group = new ElementGroup(context);
		group.addElement(grid);
		Menu menu = new Menu(context);
		menu.addChild(group);
		assertSame(colour, touch(menu, 110, 266, 110, 266));
		// The pressed element is returned even when UP lands elsewhere.
		assertSame(colour, touch(menu, 110, 266, 0, 0));
		assertSame(close, touch(menu, 160, 250, 160, 250));
		// This point is in the title, which has no extent, so nothing is returned.
		assertNull(touch(menu, 150, 225, 150, 225));
		assertNull(touch(menu, 5, 5, 5, 5));
	}

	@Test
	public void transitionSwapsAndClearsMenusAndUpdateMovesProgress()
	{
		GameContext context = context();
		// A new Transition holds two empty menus. first and second track them as they swap.
		Transition stage = new Transition(context, null);
		Menu first = stage.pending;
		Menu second = stage.current;
		Widget a = new ElementGroup(context);
		Widget b = new ElementGroup(context);
		second.addChild(b);
		stage.addNode(a);
		// transitionTo swaps current and pending, moves the nodes added since into the new
		// current, and empties the outgoing menu.
		stage.transitionTo(null, null, 0.5f);
		assertSame(first, stage.current);
		assertSame(second, stage.pending);
		assertSame(a, first.getChildren().get(0));
		assertEquals(0, second.getChildren().size());

		// Over a duration of 0.5, steps of 0.1 move 0.2: the incoming menu up, the outgoing down.
		stage.pending.update(0.1f);
		stage.current.update(-0.1f);
		assertEquals(0.2f, stage.pending.getProgress(), 1e-6f);
		assertEquals(0.8f, stage.current.getProgress(), 1e-6f);
		// Steps that are too large stop at 1 and 0.
		stage.pending.update(1);
		stage.current.update(-1);
		assertEquals(1, stage.pending.getProgress(), 0);
		assertEquals(0, stage.current.getProgress(), 0);

		stage.addNode(b);
		// A negative duration is kept as the progress; the node still moves into the new current,
		// second.
		stage.transitionTo(null, null, -0.5f);
		assertEquals(-0.5f, stage.progress, 0);
		assertSame(b, second.getChildren().get(0));
		assertEquals(0, first.getChildren().size());
		stage.addNode(a);
		stage.transitionTo(null, null, 0);
		// A zero duration finishes the transition at once.
		assertFalse(stage.isBusy());
	}

	@Test
	public void painterRestoresMatrixAndColourAtEachDepthReusingSlots()
	{
		CanvasPainter painter = new CanvasPainter(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// A second round at the same depths checks that the slots used in the first round restore
		// the new values.
		for (int round = 1; round <= 2; round++)
		{
			painter.paint.setColor(round);
			painter.matrix.setTranslate(round, 0);
			painter.save();
			painter.paint.setColor(10 + round);
			painter.matrix.setTranslate(10 + round, 0);
			painter.save();
			painter.paint.setColor(99);
			painter.matrix.setScale(3, 3);
			// restore drops the scale and colour 99 set after the second save.
			painter.restore();
			assertPainter(painter, 10 + round);
			painter.restore();
			assertPainter(painter, round);
		}
	}

	private static void assertPainter(CanvasPainter painter, int value)
	{
		Matrix expected = new Matrix();
		expected.setTranslate(value, 0);
		assertEquals(value, painter.paint.getColor());
		assertEquals(expected, painter.matrix);
	}

	@Test
	public void textStartsALineAtEachNewlineBlankLinesIncluded()
	{
		final StringBuilder drawn = new StringBuilder();
		TextRenderer font = new TextRenderer()
		{
			public void drawLine(CanvasPainter g, Color color, float x, float y, CharSequence line, int flags)
			{
				drawn.append(line).append('@').append((int) y).append(' ');
			}
		};
		font.lineSpacing = 10;
		// The empty middle line still moves y on by the spacing, so b is drawn at 5 + 2 × 10 = 25.
		font.drawText(null, null, 0, 5, "a\n\nb", 0);
		assertEquals("a@5 @15 b@25 ", drawn.toString());
	}

	@Test
	public void interpolatorModes()
	{
		assertEquals(0.3f, new Interpolator(Interpolator.Mode.LINEAR).interpolate(0.3f), 0);
		Interpolator quadratic = new Interpolator(Interpolator.Mode.QUADRATIC);
		// Quadratic gives 0.125 at 0.25 and 0.875 at 0.75, symmetric about 0.5.
		assertEquals(0.125f, quadratic.interpolate(0.25f), 1e-6f);
		assertEquals(0.5f, quadratic.interpolate(0.5f), 1e-6f);
		assertEquals(0.875f, quadratic.interpolate(0.75f), 1e-6f);
		Interpolator cubic = new Interpolator(Interpolator.Mode.CUBIC);
		assertEquals(0, cubic.interpolate(0), 1e-6f);
		assertEquals(1, cubic.interpolate(1), 1e-6f);
		// Cubic is still 0 at 0.25, within the tolerance.
		assertEquals(0, cubic.interpolate(0.25f), 1e-6f);
		assertEquals(0.5f, cubic.interpolate(0.5f), 1e-6f);
	}

	@Test
	public void groupReportsAChildStillAnimating()
	{
		GameContext context = context();
		ElementGroup child = new ElementGroup(context);
		// An effect of duration 1 keeps the child animating after a step of 0.1.
		child.setEffect(null, 1);
		ElementGroup group = new ElementGroup(context);
		group.addElement(child);
		// update returns true while a child is still animating.
		assertTrue(group.update(0.1f));
	}

	@Test
	public void sliderTrackAndThumbAreCentredWithinItsBounds()
	{
		// The thumbs are 30 and 4 high, taller and shorter than the 10-high track.
		for (int thumbHeight : new int[] { 30, 4 })
		{
			SliderElement slider = new SliderElement(image(20, 10), image(20, thumbHeight), 100);
			// Holds the lowest top and the highest bottom over all bitmaps drawn.
			final float[] span = { Float.MAX_VALUE, -Float.MAX_VALUE };
			CanvasPainter painter = new CanvasPainter(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
			{
				public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint)
				{
					// The position overload becomes a zero-width rectangle as tall as the bitmap,
					// so both drawing paths feed the same span.
					drawBitmap(bitmap, null, new RectF(left, top, left, top + bitmap.getHeight()), paint);
				}

				public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint)
				{
					span[0] = Math.min(span[0], dst.top);
					span[1] = Math.max(span[1], dst.bottom);
				}
			});
			slider.draw(painter);
			// Track and thumb together cover exactly 0 to the slider's height, whichever of them
			// is taller.
			assertEquals(0, span[0], 0);
			assertEquals(slider.getBounds().height, span[1], 0);
		}
	}

	private static Image image(int width, int height)
	{
		Image image = new Image();
		// Only the bitmap's size matters to the layout and drawing checks.
		image.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		return image;
	}
}
