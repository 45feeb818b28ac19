/*
 * Drives TimerApp end to end under Robolectric on the shadowed DeviceDisplay. Each test seeds the
 * "storage" preferences, starts the app through TimerAppHost.start, sends touches to the surface
 * view, lets real time pass, and reads fields, preferences and screen pixels. Times are counted in
 * ticks of 50 per second, capped at 99:59 ((99 * 60 + 59) * 50 ticks). Coordinates assume the
 * 320x470 portrait screen unless a test rotates it.
 */
package com.k3.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.android.Renderable;
import com.quanevex.qlib.scene.Element;
import com.quanevex.qlib.scene.ImageElement;
import com.quanevex.qlib.scene.Widget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * TimerApp started as the host starts it, on the same display, driven by touches and time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDisplay.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerAppTest
{
	// The minute, second and start/stop buttons on the 320x470 screen, and the About button.
	private static final int MIN = 80, SEC = 160, START = 240, ROW = 317;
	/**
	 * Centre of the About button in portrait screen pixels.
	 */
	private static final int ABOUT_X = 27, ABOUT_Y = 443;
	/**
	 * Extent widths that identify elements in element(): width 1 with height 0 opens the colour
	 * screen, and with height index + 1 it is palette entry index; width 9 with height 0 closes
	 * the open screen.
	 */
	private static final int COLOR_SCREEN = 1, CLOSE_SCREEN = 9;

	private ActivityController<TimerApp> controller;
	private TimerApp app;

	private void start(int startTicks)
	{
		// Written with commit before the app starts, so the app reads this start time at launch.
		prefs().edit().putInt("start_ticks", startTicks).commit();
		controller = TimerAppHost.start();
		app = controller.get();
	}

	@After
	public void stopTimer()
	{
		// Pausing stops the app's ticking, so it does not run on after the test.
		controller.pause();
	}

	private static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("storage", Context.MODE_PRIVATE);
	}

	private static void tap(int x, int y)
	{
		TimerAppHost.touch(MotionEvent.ACTION_DOWN, x, y);
		TimerAppHost.touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A touch with one finger per x, y pair, the finger at index acting. */
	private static void fingers(int action, int index, int... xy)
	{
		// One pointer per x, y pair: six values give three fingers, with ids 0, 1 and 2.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The acting finger's index goes into the action's pointer-index bits: ACTION_POINTER_DOWN
		// (5) with index 2 gives 5 | (2 << 8) = 0x205.
		MotionEvent event = MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
			properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		DeviceDisplay.current.view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Renders one frame directly before returning the bitmap, so the pixels reflect the state just
	 * set.
	 */
	private static Bitmap screen()
	{
		((Renderable) DeviceDisplay.current.view).render();
		return DeviceDisplay.current.screen;
	}

	private Widget grid()
	{
		// The open screen's element grid is the second child of the pending stage's first child.
		return (Widget) ((Widget) app.stage.pending.getChildren().get(0)).getChild(1);
	}

	/** The open screen's element whose action is the given extent. */
	private Element element(int width, int height)
	{
		for (int i = 0; i < grid().getChildCount(); i++)
		{
			Element e = grid().getChild(i);
			if (e.extent != null && e.extent.width == width && e.extent.height == height)
			{
				return e;
			}
		}
		fail("no element " + width + "/" + height);
		return null;
	}

	private void tapElement(int width, int height)
	{
		Rect2 b = element(width, height).getBounds();
		// Taps the element's centre in screen pixels: the grid offset plus the middle of its
		// bounds.
		tap(grid().offset.x + b.x + b.width / 2, grid().offset.y + b.y + b.height / 2);
	}

	/** Whether the palette button shows the selected mark over its colour. */
	private boolean marked(int index)
	{
		Bitmap button = ((ImageElement) element(COLOR_SCREEN, index + 1)).texture.bitmap;
		// The selected mark changes the button's centre pixel, so a centre that differs from the
		// palette colour means marked.
		return button.getPixel(button.getWidth() / 2, button.getHeight() / 2) != ColorPalette.colors[index];
	}

	private boolean screenOpen()
	{
		return app.stage.isBusy();
	}

	@Test
	public void startShowsSavedTimeOnDefaultColour()
	{
		start(3100);
		assertEquals(3100, app.elapsedTime);
		// Pixel (2, 2) shows the background; with no saved colour it is palette entry 8.
		assertEquals(ColorPalette.colors[8], screen().getPixel(2, 2));
	}

	@Test
	public void colourPastThePaletteIsTheCustomColour()
	{
		// Index 25 lies past the palette, so the saved custom colour is drawn instead.
		prefs().edit().putInt("color_index", 25).putInt("color_custom", 0xFF123456).commit();
		start(0);
		assertEquals(0xFF123456, screen().getPixel(2, 2));
	}

	@Test
	public void timeButtonsAddWrapAndSave()
	{
		// Starts at 99:59. A minute tap wraps to 0:59 (59 * 50), a second tap wraps to 0:00, then
		// one of each gives 1:01 (61 * 50).
		start((99 * 60 + 59) * 50);
		tap(MIN, ROW);
		assertEquals(59 * 50, app.elapsedTime);
		tap(SEC, ROW);
		assertEquals(0, app.elapsedTime);
		tap(MIN, ROW);
		tap(SEC, ROW);
		assertEquals(61 * 50, app.elapsedTime);
		assertEquals(61 * 50, prefs().getInt("start_ticks", -1));
	}

	@Test
	public void holdingRepeatsAndHoldingBothResets() throws Exception
	{
		start(0);
		// Holding the minute button for 1.6 s must add at least two minutes. Pressing seconds
		// while minutes is still down resets to zero and saves it.
		TimerAppHost.touch(MotionEvent.ACTION_DOWN, MIN, ROW);
		TimerAppHost.pass(1600);
		assertTrue(app.elapsedTime >= 2 * 60 * 50);
		TimerAppHost.touch(MotionEvent.ACTION_DOWN, SEC, ROW);
		assertEquals(0, app.elapsedTime);
		assertEquals(0, prefs().getInt("start_ticks", -1));
	}

	@Test
	public void aFingerAddedActsAloneWhileOthersStayDown()
	{
		start(0);
		// Three fingers land in turn, at (5, 5), on the minute button, then at (10, 5). Only the
		// acting finger counts, so the minute is added once, giving 60 * 50 and not 120 * 50.
		fingers(MotionEvent.ACTION_DOWN, 0, 5, 5);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, 5, 5, MIN, ROW);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 2, 5, 5, MIN, ROW, 10, 5);
		assertEquals(60 * 50, app.elapsedTime);
	}

	@Test
	public void countsDownWithBlinkingSeparatorAndStopsOnWholeSeconds() throws Exception
	{
		// Three seconds counting down. Sixty 20 ms steps cover 1.2 s, in which blinkCountdown must
		// fall both below and at or above 25. Stopping rounds to whole seconds, and keep-screen-on
		// is cleared only after a frame and a looper pass.
		start(3 * 50);
		tap(START, ROW);
		boolean shown = false, hidden = false;
		for (int i = 0; i < 60; i++)
		{
			TimerAppHost.pass(20);
			shown |= app.blinkCountdown < 25;
			hidden |= app.blinkCountdown >= 25;
		}
		assertTrue(shown && hidden);
		assertTrue(app.elapsedTime > 0 && app.elapsedTime < 3 * 50);
		View layout = (View) DeviceDisplay.current.view.getParent();
		assertTrue(layout.getKeepScreenOn());
		tap(START, ROW);
		assertEquals(0, app.elapsedTime % 50);
		screen();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(layout.getKeepScreenOn());
	}

	@Test
	public void countsUpFromZeroToTheCap() throws Exception
	{
		start(0);
		tap(START, ROW);
		TimerAppHost.pass(1100);
		assertTrue(app.elapsedTime >= 50);
		// Moving the reference two hours back would pass 99:59, so the next tick must clamp to the
		// cap.
		app.referenceTime.millis -= 2 * 3600 * 1000;
		TimerAppHost.pass(100);
		assertEquals((99 * 60 + 59) * 50, app.elapsedTime);
	}

	@Test
	public void holdingStartThreeSecondsResets() throws Exception
	{
		start(10 * 50);
		TimerAppHost.touch(MotionEvent.ACTION_DOWN, START, ROW);
		// Holding start for 3.6 s, past the three-second hold, resets a 10 s time to zero and
		// saves zero.
		TimerAppHost.pass(3600);
		assertEquals(0, app.elapsedTime);
		assertEquals(0, prefs().getInt("start_ticks", -1));
	}

	@Test
	public void alarmRingsAtZeroUntilATouchOrFocusLoss() throws Exception
	{
		// One second counting down rings after 1.5 s. A touch anywhere silences it and restores
		// the 50-tick start time; a second run is silenced by pausing.
		start(50);
		tap(START, ROW);
		TimerAppHost.pass(1500);
		assertTrue(app.alarmRinging);
		assertNotNull(app.alarmSound);
		tap(5, 5);
		assertFalse(app.alarmRinging);
		assertEquals(50, app.elapsedTime);

		tap(START, ROW);
		TimerAppHost.pass(1500);
		assertTrue(app.alarmRinging);
		controller.pause();
		assertFalse(app.alarmRinging);
		controller.resume();
	}

	@Test
	public void aboutOpensWithItsTextsAndClosesWithCloseOrBack() throws Exception
	{
		start(0);
		tap(ABOUT_X, ABOUT_Y);
		// Right after the tap the screen is still opening; after 700 ms its progress must reach 1.
		assertTrue(app.stage.pending.getProgress() < 1);
		TimerAppHost.pass(700);
		assertEquals(1, app.stage.pending.getProgress(), 0);
		assertEquals("1.0", app.gameContext.version);
		int white = 0;
		Bitmap bitmap = screen();
		// Counts pixels whose three colour channels are all at least 0xE0, as a sign that light
		// text is drawn in the screen's middle.
		for (int y = 110; y < 280; y++)
		{
			for (int x = 20; x < 300; x++)
			{
				white += (bitmap.getPixel(x, y) & 0xE0E0E0) == 0xE0E0E0 ? 1 : 0;
			}
		}
		assertTrue(white > 300);
		tapElement(CLOSE_SCREEN, 0);
		TimerAppHost.pass(700);
		assertFalse(screenOpen());

		tap(ABOUT_X, ABOUT_Y);
		TimerAppHost.pass(700);
		app.onBackPressed();
		TimerAppHost.pass(700);
		assertFalse(screenOpen());
		assertFalse(app.isFinishing());
	}

	@Test
	public void colourScreenSavesAppliesAndMarksTheChoice() throws Exception
	{
		start(0);
		tap(ABOUT_X, ABOUT_Y);
		TimerAppHost.pass(700);
		tapElement(COLOR_SCREEN, 0);
		TimerAppHost.pass(700);
		assertEquals(1 + 20 + 1, grid().getChildCount());
		assertTrue(marked(8) && !marked(4));

		// The palette button with height 5 is entry 4, which is saved as color_index and drawn as
		// the background at once.
		tapElement(COLOR_SCREEN, 5);
		assertEquals(4, prefs().getInt("color_index", -1));
		assertEquals(ColorPalette.colors[4], screen().getPixel(2, 2));
		assertTrue(marked(4) && !marked(8));

		tapElement(CLOSE_SCREEN, 0);
		TimerAppHost.pass(700);
		assertFalse(screenOpen());
	}

	@Test
	public void rotationLaysTheButtonsOutAgain() throws Exception
	{
		start(0);
		// In landscape the screen is 470 wide, and the About button is tapped at (470 - 27, 320 -
		// 27) = (443, 293).
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(470, screen().getWidth());
		tap(470 - ABOUT_X, 320 - (470 - ABOUT_Y));
		TimerAppHost.pass(700);
		assertTrue(screenOpen());
	}

	@Test
	public void backWithNothingOpenLeaves()
	{
		start(0);
		// Back with no screen open finishes the activity.
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void unpaidShowsBannerWhoseBuyButtonStartsThePurchase()
	{
		start(0);
		ViewGroup content = app.findViewById(android.R.id.content);
		AdView ad = null;
		for (int i = 0; i < content.getChildCount(); i++)
		{
			// Keeps the last AdView among the content view's children.
			ad = content.getChildAt(i) instanceof AdView ? (AdView) content.getChildAt(i) : ad;
		}
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertTrue(ad.getWidth() > 0 && ad.getHeight() > 0);

		// Taps just below the banner to start the purchase. A canceled result leaves "full"
		// unbought and the banner shown; after onResult(true) the banner is gone, and a second tap
		// starts no new purchase request.
		tap(160, ad.getHeight() + 15);
		ShadowActivity.IntentSenderRequest request = shadowOf(app).getLastIntentSenderRequest();
		assertEquals(20006001, request.requestCode);
		shadowOf(app).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
		assertFalse(app.billing.isPurchased("full"));
		assertEquals(View.VISIBLE, ad.getVisibility());

		app.onResult(true);
		assertEquals(View.GONE, ad.getVisibility());
		tap(160, ad.getHeight() + 15);
		assertSame(request, shadowOf(app).getLastIntentSenderRequest());
	}
}
