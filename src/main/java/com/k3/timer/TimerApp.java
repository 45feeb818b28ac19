/*
 * A countdown and count-up timer built on the qlib game framework that keeps time in ticks of 20
 * ms, so 50 ticks make one second. update turns wall-clock timestamps into ticks and advances the
 * running count, the separator blink and the button hold timers. handleTouch maps touches on up to
 * six button slots to adjustTime, the about dialog or a purchase. onDraw paints the background,
 * the digits, the buttons and the transition layers of stage, into which onFrame builds the about
 * and color dialogs. initGame creates prefs, stage and the sound player, while onGameStart
 * allocates the button, hold-timer and sound arrays that update, handleTouch and onDraw index.
 */
package com.k3.timer;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;

import com.quanevex.qlib.ActionType;
import com.quanevex.qlib.Bounds;
import com.quanevex.qlib.Color;
import com.quanevex.qlib.MathUtil;
import com.quanevex.qlib.Point;
import com.quanevex.qlib.Rect2;
import com.quanevex.qlib.Size;
import com.quanevex.qlib.TextRenderer;
import com.quanevex.qlib.scene.Element;
import com.quanevex.qlib.scene.ElementGroup;
import com.quanevex.qlib.scene.Extent;
import com.quanevex.qlib.scene.GridLayout;
import com.quanevex.qlib.scene.ImageElement;
import com.quanevex.qlib.scene.SliderElement;
import com.quanevex.qlib.scene.TextButton;
import com.quanevex.qlib.scene.TextElement;
import com.quanevex.qlib.scene.Transition;
import com.quanevex.qlib.scene.effect.AlphaEffect;
import com.quanevex.qlib.scene.effect.MatrixEffect;
import com.quanevex.qlib.android.BillingHelper;
import com.quanevex.qlib.android.GameContext;
import com.quanevex.qlib.android.IntCell;
import com.quanevex.qlib.android.IntValue;
import com.quanevex.qlib.android.OpenedFile;
import com.quanevex.qlib.android.PrefStore;
import com.quanevex.qlib.android.QGameApp;
import com.quanevex.qlib.android.ScreenMetrics;
import com.quanevex.qlib.android.SoundManager;
import com.quanevex.qlib.android.Timestamp;
import com.quanevex.qlib.android.ads.BannerAd;
import com.quanevex.qlib.android.canvas.CanvasPainter;
import com.quanevex.qlib.android.canvas.Image;
import com.quanevex.qlib.android.canvas.Text;

public class TimerApp extends QGameApp implements Transition.FrameListener, BillingHelper.PurchaseCallback
{
	/**
	 * Values for the mode field; setStartTicks puts the timer in STOPPED, and so does a countdown
	 * that reaches zero.
	 */
	final static class Mode
	{
		public static final int COUNTDOWN = 1, COUNT_UP=2, STOPPED=3;
	}

	/**
	 * Holds the current and pending screen layers; the pending layer's progress drives the layer
	 * stepping in update and the draw order in onDraw.
	 */
	Transition stage;
	BillingHelper billing;

	float scale;
	float buttonScale;
	/**
	 * Width of one glyph in numbers.png, which holds 11 equal glyphs: digits 0 to 9 at their own
	 * index and the separator at index 10.
	 */
	int digitWidth;
	/**
	 * True while the looping alarm plays after a countdown ends; adjustTime then only stops the
	 * alarm instead of acting on the button.
	 */
	boolean alarmRinging;

	Image numbersImage;
	Image displayImage;
	Image backgroundImage;
	Image[] buttonImages;
	Image[] buttonPressedImages;
	PrefStore prefs;

	// Buy button id
	private final int buyButtonIndex = 5;

	Image progressBar;
	/**
	 * Moment the running count began; update divides the milliseconds since then by 20 to get
	 * ticks.
	 */
	Timestamp referenceTime;
	/**
	 * Ticks shown on the display: the remaining time in a countdown, the time so far in a
	 * count-up, or the set time while stopped.
	 */
	long elapsedTime;
	/**
	 * Set countdown length in ticks, saved under start_ticks so it is restored by initGame.
	 */
	long startTicks;
	/**
	 * Blink phase that cycles down through about 50 ticks; onDraw shows the separator while it is
	 * below 25, so at zero the separator stays on steadily.
	 */
	int blinkCountdown;
	/**
	 * Hold time in ticks for each button slot; 0 means not held, a press sets 1, and update adds
	 * the ticks passed while the value is non-zero.
	 */
	int[] pressTimers;
	int mode;
	Point lastTouch;
	/**
	 * Timestamp of the last frame that crossed a 20 ms boundary; update counts the boundaries
	 * crossed since then.
	 */
	Timestamp lastTime;

	TextRenderer titleFont, smallFont;

	float smallButtonScale;

	private BannerAd banner;

	/**
	 * Screen ids carried in an Extent's width; onFrame builds a dialog for ABOUT_SCREEN or
	 * COLOR_SCREEN, and any other id only transitions away.
	 */
	private int COLOR_SCREEN = 1;
	private int ABOUT_SCREEN = 2;
	private int CLOSE_SCREEN = 9;

	SoundManager soundPlayer;

	IntValue[] sounds;
	/**
	 * Handle of the looping alarm, kept so that stopAlarm or a new alarm can stop it; null when no
	 * alarm plays.
	 */
	IntCell alarmSound;

	/**
	 * While this is non-null, the time buttons ignore presses in handleTouch.
	 */
	Image pendingImage;

	/**
	 * Copies glyph num from the numbers strip, taking the column starting at num times digitWidth
	 * at full image height, to (x, y) at its own size; with digitWidth 40, glyph 3 comes from x
	 * 120 to 160.
	 */
	private void drawDigit(final CanvasPainter painter, int x, int y, int num)
	{
		final Rect2 source = new Rect2(digitWidth * num, 0, digitWidth, numbersImage.getHeight());

		painter.srcRect.set(source.x, source.y, source.x+source.width, source.y+source.height);
		painter.destRect.set(x, y, source.width+x, source.height+y);
		painter.canvas.drawBitmap(numbersImage.bitmap, painter.srcRect, painter.destRect, painter.paint);
	}

	/**
	 * Rebuilds backgroundImage for a palette index: a negative index tries bg.png, and any index
	 * from 0 up gets a flat color from colorAt.
	 */
	private void applyColor(int index)
	{
		// The upper limit is the palette length itself, so the slot one past the last entry stays
		// reachable and colorAt maps it to the stored custom color.
		index = MathUtil.min(index, ColorPalette.colors.length);

		if (index < 0)
		{
			// Negative index: use bg.png as background
			final OpenedFile file = OpenedFile.open(gameContext, "bg.png");

			final com.quanevex.qlib.android.Image image;

			if (file != null && file.stream != null)
			{
				image = com.quanevex.qlib.android.Image.decode(file.stream);
			}
			else
			{
				image = null;
			}

			if (image != null)
			{
				backgroundImage = Image.fromSource(image);
			}
			else
			{
				// Art files were not found (or had errors), use the first color instead
				index = 0;
			}
		}

		// Also runs when the bg.png branch fell back to index 0.
		if (index >= 0)
		{
			// Create cheap 8x8 background from tiny image
			final int color = colorAt(index);
			final com.quanevex.qlib.android.Image image = new com.quanevex.qlib.android.Image(1, 1);
			final int pixels[] = { color };
			image.bitmap.setPixels(pixels, 0, 1, 0, 0, 1, 1);

			// onDraw stretches this 8x8 image over the whole screen, so its size never needs to
			// match the screen.
			backgroundImage = Image.fromSource(image.scaled(8, 8));
		}
	}

	/**
	 * Indices inside the palette return the fixed entry; any larger index returns color_custom
	 * from prefs, which defaults to the first entry. With 20 entries, index 20 gives the custom
	 * color.
	 */
	private int colorAt(final int index)
	{
		return (index < ColorPalette.colors.length) ? ColorPalette.colors[index] : prefs.getInt("color_custom", ColorPalette.colors[0]);
	}

	/**
	 * Stopping here means every change of the set time also halts a running count; the new value
	 * is saved at once.
	 */
	private void setStartTicks(int ticks)
	{
		mode = Mode.STOPPED;
		startTicks = ticks;
		prefs.putInt("start_ticks", (int)startTicks);
	}
	/**
	 * Acts on button 2 (minutes), 3 (seconds) or 4 (start/stop) after a click sound; it is called
	 * on a press and again on each auto-repeat from update.
	 */
	private void adjustTime(int index)
	{
		soundPlayer.playSound(sounds[0], 1.0f, 1.0f, 0, SoundManager.PlayMode.NO_HANDLE);

		if (alarmRinging)
		{
			stopAlarm();
		}
		else
		{
			// Holding the minute and second buttons at the same time clears the timer instead of
			// stepping either field.
			if (pressTimers[2] > 0 && pressTimers[3] > 0)
			{
				resetTimer();
			}
			else
			{
				// Split the ticks (50 per second) into minutes and seconds
				int seconds = (int)(elapsedTime / 50.0f);
				// For 4550 ticks this gives 91 seconds, that is 1 minute and 31 seconds.
				int minutes = seconds / 60;
				seconds %= 60;
				if (index == 2)
				{
					++minutes;
					// Minutes wrap from 99 to 0, and zeroing the press timer stops update from
					// auto-repeating past the wrap.
					if (minutes == 100)
					{
						pressTimers[2] = 0;
						minutes = 0;
					}
					// Rebuilding from whole minutes and seconds drops sub-second ticks; 2 minutes
					// 5 seconds gives (120 + 5) * 50 = 6250 ticks.
					elapsedTime = (minutes * 60 + seconds) * 50;
					setStartTicks((int)elapsedTime);
				}

				if (index == 3)
				{
					++seconds;
					// Seconds wrap from 59 to 0 without carrying into minutes, and auto-repeat
					// stops at the wrap.
					if (seconds == 60)
					{
						pressTimers[3] = 0;
						seconds = 0;
					}
					elapsedTime = (seconds + minutes * 60) * 50;
					setStartTicks((int)elapsedTime);
				}
			}

			if (index == 4)
			{
				// A set time greater than zero starts a countdown from it; with no set time the
				// timer counts up from zero.
				if (mode == Mode.STOPPED)
				{
					if (startTicks > 0)
						mode = Mode.COUNTDOWN;
					else
						mode = Mode.COUNT_UP;

					// update measures all ticks from this moment, both for a countdown from
					// startTicks and for a count-up.
					referenceTime = Timestamp.now();
					// Starting at 1 makes update wrap the blink phase to about 50 on the next
					// tick.
					blinkCountdown = 1;
				}
				else
				{
					mode = Mode.STOPPED;
					// Stopping truncates to whole seconds: 4573 ticks become 91 * 50 = 4550.
					elapsedTime = (int)(elapsedTime / 50.0f) * 50L;
					blinkCountdown = 0;
				}
			}
		}
	}

	/**
	 * Returns the screen rectangle of a button slot; slot 0, unknown slots and the buy slot
	 * without a visible ad get an empty rectangle, which onDraw skips.
	 */
	private Rect2 buttonBounds(int index)
	{
		final Size screenSize = gameContext.getScreenSize();
		// Margin of 10 scaled pixels from the screen edges.
		final int border = (int)(10 * buttonScale);
		final Rect2 bounds;

		switch (index)
		{
			case 1:
			{
				// Landscape places the info button in the bottom-right corner, portrait in the
				// bottom-left corner.
				if (screenSize.width > screenSize.height)
				{
					bounds = new Rect2(new Point(screenSize.width - buttonImages[1].getWidth() - border, screenSize.height - buttonImages[1].getHeight() - border), buttonImages[1].getSize());
				}
				else
				{
					bounds = new Rect2(new Point(border, screenSize.height - buttonImages[1].getHeight() - border), buttonImages[1].getSize());
				}
				break;
			}
			case 2:
			case 3:
			case 4:
			{
				// Buttons 2, 3 and 4 are centered at one, two and three quarters of the screen
				// width, with their tops at 60% of the height; on a 1000-pixel-wide screen with
				// 200-pixel buttons, button 3 spans x 400 to 600.
				bounds = new Rect2(new Point(screenSize.width * (index - 1) / 4 - buttonImages[2].getWidth() / 2, (int)(screenSize.height * 0.6f)), buttonImages[2].getSize());
				break;
			}

			case buyButtonIndex:
			{
				// info / buy button must move if ad is shown
				Rect2 adBounds;

				if (banner != null && banner.adView != null && banner.adView.getVisibility() == View.VISIBLE)
				{
					adBounds = new Rect2(banner.adView.getLeft(), banner.adView.getTop(), banner.adView.getWidth(), banner.adView.getHeight());
				}
				else
				{
					adBounds = null;
				}

				// The buy image is null after a purchase or when no banner was set up, so the slot
				// then has no area.
				if (adBounds == null || adBounds.width == 0 || buttonImages[buyButtonIndex] == null)
				{
					// Ad is not showing
					bounds = new Rect2(0, 0, 0, 0);
				}
				else
				{
					if (screenSize.width > screenSize.height)
					{
						// Landscape - button goes left of the ad
						final Size imageSize = buttonImages[buyButtonIndex].getSize();
						// The button's right edge meets the ad's left edge; y is half the
						// difference between the ad and button heights.
						bounds = new Rect2(new Point(adBounds.x - imageSize.width, (adBounds.height - imageSize.height) / 2), imageSize);
					}
					else
					{
						// Portrait - button goes centered at the ad's height
						final Size imageSize = buttonImages[buyButtonIndex].getSize();
						bounds = new Rect2(new Point(adBounds.x + (adBounds.width - imageSize.width)/2, adBounds.height), imageSize);
					}
				}

				break;
			}

			default:
			{
				bounds = new Rect2(0, 0, 0, 0);
			}
		}
		return bounds;
	}

	/**
	 * Goes through onFrame with CLOSE_SCREEN, which matches neither dialog id and so only starts
	 * the transition away.
	 */
	private void closeScreen()
	{
		onFrame(new Extent(CLOSE_SCREEN, 0));
	}

	/**
	 * Computes the scales from the screen and reloads every sized image, which is why
	 * onMetricsChanged calls it; each run also creates and loads a banner while "full" is not
	 * purchased.
	 */
	private void loadImages()
	{
		final float width = gameContext.getScreenSize().width;
		final float height = gameContext.getScreenSize().height;
		// The scale is the longer side over 640 or the width over 400, whichever is smaller; a
		// 1080x1920 portrait screen gives min(3.0, 2.7) = 2.7.
		scale = MathUtil.min(MathUtil.max(width, height) / 640, gameContext.getScreenSize().width / 400.0f);
		buttonScale = scale;

		// Decrease button size based on screen width in inches
		final ScreenMetrics metrics = new ScreenMetrics(gameContext);
		final float inches = metrics.displayMetrics.widthPixels / metrics.displayMetrics.xdpi;

		// Screens wider than 4 inches shrink the buttons: a 6-inch width gives factor 0.25 and
		// divides buttonScale by 1.25, and narrower screens keep the divisor at 1.
		float factor = (inches - 4) / 8;

		buttonScale /= MathUtil.max(factor + 1, 1);

		smallButtonScale = buttonScale * 0.5f;

		smallFont = Text.create("Arial", 13.0f * scale, false);
		titleFont = Text.create("Arial", 22.0f * scale, true);

		displayImage = Image.load("display.png", 0.9f * scale);
		numbersImage = Image.load("numbers.png", scale);
		final Image button = Image.load("button.png", buttonScale);

		buttonImages[1] = Image.load("m2.png", smallButtonScale);
		// The three time buttons share one image, which lets buttonBounds size all three from
		// buttonImages[2].
		buttonImages[2] = button;
		buttonImages[3] = button;
		buttonImages[4] = button;

		final Image buttonPressed = Image.load("button_s.png", buttonScale);
		buttonPressedImages[1] = Image.load("m2_s.png", smallButtonScale);
		buttonPressedImages[2] = buttonPressed;
		buttonPressedImages[3] = buttonPressed;
		buttonPressedImages[4] = buttonPressed;

		// Setup ad button if needed
		if (billing != null)
		{
			if (!billing.isPurchased("full"))
			{
				// The ad unit id is looked up by resource name; without an AD_ID string the lookup
				// gives 0 and createAdView receives null.
				int stringId = gameContext.activity.getResources().getIdentifier("AD_ID", "string", gameContext.activity.getPackageName());

				final String adId = (stringId > 0) ? gameContext.activity.getResources().getString(stringId) : null;

				banner = createAdView(adId, BannerAd.Mode.FIRST);
				banner.load();

				buttonImages[buyButtonIndex] = Image.load("buy.png", smallButtonScale);
				buttonPressedImages[buyButtonIndex] = Image.load("buy_s.png", smallButtonScale);
			}
		}

		// Integer division by 11 drops any leftover pixels of the glyph strip.
		digitWidth = numbersImage.getWidth() / 11;
	}

	/**
	 * Loops over buttonImages.length, so pressTimers must be at least that long; onGameStart
	 * allocates both with 6 slots.
	 */
	private void clearPressTimers()
	{
		for (int i = 0; i < buttonImages.length; ++i)
		{
			pressTimers[i]=0;
		}
	}

	/**
	 * setStartTicks already stops the timer and saves 0; the lines after it also zero the display
	 * and the blink phase.
	 */
	private void resetTimer()
	{
		setStartTicks(0);

		startTicks = 0;
		elapsedTime = 0;
		blinkCountdown = 0;
		mode = Mode.STOPPED;
	}

	/**
	 * Each call also sets the display back to startTicks, and handleTouch calls this on every DOWN
	 * touch before anything else.
	 */
	private void stopAlarm()
	{
		if (alarmSound != null)
		{
			soundPlayer.stopSound(alarmSound);
			alarmSound = null;
		}
		alarmRinging = false;
		elapsedTime = startTicks;
	}

	private void disableSounds()
	{
		soundPlayer.setEnabled(false);
	}

	/**
	 * Creates the helpers that later calls depend on and restores the saved set time as the
	 * display value; buttons, images and sounds are set up afterwards in onGameStart.
	 */
	@Override
	public final void initGame()
	{
		billing = new BillingHelper(gameContext, this);

		prefs = new PrefStore(gameContext);
		stage = new Transition(gameContext, this);

		mode = Mode.STOPPED;
		soundPlayer = new SoundManager (gameContext);
		lastTime = referenceTime = Timestamp.now();
		elapsedTime = startTicks = prefs.getInt("start_ticks", 0);
	}

	/**
	 * Runs every frame: it steps the transition layers, turns wall time into 20 ms ticks, drives
	 * the blink, the hold repeats and the running count, then requests another update.
	 */
	@Override
	public final void update(int elapsed)
	{
		float deltaTime = elapsed/50.0f;

		// Advance the screen transition
		final float progress = stage.pending.getProgress();
		// While the incoming layer has not started, a fixed step of 0.001 replaces the frame time
		// for both layers.
		if (progress == 0.0f)
			deltaTime = 0.001f;

		// The outgoing layer is stepped backward and the incoming one forward by the same amount.
		stage.current.update(-deltaTime);
		stage.pending.update(deltaTime);

		// On the frame where the incoming layer reaches full progress, the outgoing layer's
		// elements are dropped.
		if ((stage.current.getChildren().size() > 0 || stage.pending.getChildren().size() > 0) && progress < 1.0f && stage.pending.getProgress() == 1.0f)
			stage.current.clear();

		stage.running = false;

		Timestamp currentTime = Timestamp.now();
		// totalTicks counts 20 ms steps since the count began; frameDelta counts the boundaries
		// crossed since lastTime, so 1015 ms and 1041 ms give 52 - 50 = 2.
		long totalTicks = (currentTime.millis - referenceTime.millis)/20;
		long frameDelta = (currentTime.millis/20) - (lastTime.millis/20);
		if (frameDelta > 0)
			lastTime = currentTime;

		if (blinkCountdown > 0 && mode != Mode.STOPPED)
		{
			blinkCountdown -= frameDelta;
			// Adding 50 keeps the cycle one second long even when several ticks passed in one
			// frame.
			if (blinkCountdown <= 0)
				blinkCountdown += 50;
		}

		for (int i=0;i<buttonImages.length; ++i)
		{
			if (pressTimers[i] != 0)
				pressTimers[i] += frameDelta;
		}

		// A minute or second button held past 50 ticks steps once and drops back to 42, so each
		// further repeat comes 9 ticks (180 ms) later.
		for (int i=2;i<=3; ++i)
		{
			if (pressTimers[i] > 50)
			{
				pressTimers[i] = 42;
				adjustTime(i);
			}
		}

		if (mode == Mode.COUNTDOWN)
		{
			long startTime = startTicks;

			if (elapsedTime > 0)
			{
				// The remaining time is recomputed from startTicks every frame instead of being
				// decremented, so slow frames do not make it drift; it is clamped at 0.
				elapsedTime = Math.max(startTime - totalTicks, 0L);
				if (elapsedTime == 0)
				{
					// Stops any earlier alarm first, so only one loop is ever held in alarmSound.
					if (alarmSound != null)
					{
						soundPlayer.stopSound(alarmSound);
						alarmSound = null;
					}

					alarmSound = soundPlayer.playSound(sounds[1], 1.0f, 1.0f, 0, SoundManager.PlayMode.LOOP);
					alarmRinging = true;
					mode = Mode.STOPPED;
				}
			}
		}
		else if (mode == Mode.COUNT_UP)
		{
			// The count-up stops at 299950 ticks, which is 5999 seconds, shown as 99:59.
			elapsedTime = Math.min(299950L, totalTicks);
		}

		// Holding start/stop past 150 ticks (3 seconds) resets the timer; the mode was already
		// toggled when the button went down.
		if (pressTimers[4] > 150)
		{
			resetTimer();
			pressTimers[4] = 0;
		}

		enableUpdates();
	}

	/**
	 * While a dialog is open, touches go only to the dialog, and only after its fade-in has
	 * finished; otherwise DOWN presses the first button hit and UP clears every hold timer.
	 */
	@Override
	public final void handleTouch(final int id, final int type, final float eventX, final float eventY)
	{
		final Point touchPos = new Point((int) eventX, (int) eventY);

		// An open screen takes the touch
		boolean consumed;

		if (stage.isBusy())
		{
			if (stage.pending.getProgress() == 1.0f)
			{
				final Element touched = stage.pending.onTouch(id, type, eventX, eventY);

				// A touched element that carries an Extent, such as a swatch or the Close text
				// built in onFrame, is passed to stage.setFrame.
				if (touched != null && touched.extent != null)
					stage.setFrame(touched.extent);
			}
			consumed = true;
		}
		else
		{
			consumed = false;
		}

		if (!consumed)
		{
			switch (type)
			{
			case ActionType.DOWN:
			{
				stopAlarm();

				if (!stage.isBusy())
				{
					int touchedIndex = -1;

					// Scans from slot 0 and stops at the first hit, so overlapping bounds go to
					// the lower slot.
					for(int i = 0; i < buttonImages.length; i++)
					{
						Rect2 bounds = buttonBounds(i);

						if (bounds.contains(touchPos.x, touchPos.y))
						{
							touchedIndex = i;
							break;
						}
					}

					if (touchedIndex >= 0)
					{
						// Marks the slot as held; update counts up from 1 until UP clears it.
						pressTimers[touchedIndex] = 1;

						boolean pressed = false;
						switch(touchedIndex)
						{
						case 0:
							disableSounds();
							break;
						case 1:
							onFrame(new Extent(ABOUT_SCREEN, 0));
							pressed = true;
							break;
						case 2:
						case 3:
						case 4:
							if (pendingImage == null)
								adjustTime(touchedIndex);
							break;
						case buyButtonIndex:
							// Buy full version
							billing.purchase("full");
							pressed = true;
							break;
						default:
							break;
						}

						// Buttons that open a screen or start a purchase are not left drawn as
						// pressed.
						if (pressed)
							pressTimers[touchedIndex] = 0;
					}
				}
				else
				{
					// Close the open screen
					closeScreen();
				}

				lastTouch = touchPos;
				enableUpdates();
				break;
			}

			case ActionType.UP:

				clearPressTimers();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Reads the screen id from the Extent's width: ABOUT_SCREEN builds the about dialog,
	 * COLOR_SCREEN builds the color picker (applying a swatch first when height is non-zero), and
	 * any other id only transitions away.
	 */
	@Override
	public final void onFrame(final Extent extent)
	{
		final float duration = 0.5f;
		final MatrixEffect stageEffect = new MatrixEffect();
		stageEffect.reset();

		if (extent.width == ABOUT_SCREEN)
		{
			final GameContext context = gameContext;
			stage.transitionTo(new AlphaEffect(), new AlphaEffect(), duration);

			// Dialog size from the smaller screen dimension
			final int base = MathUtil.min(context.getScreenSize().width, context.getScreenSize().height);
			// The dialog is 90% by 80% of the shorter screen side, so 1080 gives 972 by 864.
			final Size size = new Size(base * 9 / 10, base * 8 / 10);

			ElementGroup group = new ElementGroup(context);
			// A button with no text and the about.png image serves as the dialog backdrop,
			// centered on the screen.
			TextButton bgButton = new TextButton(Image.load("about.png", buttonScale), "", smallFont, new Color(0, 0, 0));
			bgButton.size = size;
			bgButton.offset = new Point((context.getScreenSize().width-size.width)/2, (context.getScreenSize().height-size.height)/2);

			group.addElement(bgButton);

			GridLayout builder = new GridLayout(context);
			builder.addElement(new TextElement(null, "Timer", titleFont, new Color(255,255,255)), 0);
			builder.addElement(new TextElement(null, "Version " + gameContext.version, smallFont, new Color(255,255,255)), 2);

			builder.addElement(new TextElement(null, "Set time with minute and second buttons\nand press start to countdown.\n\nOr reset the timer and count time up.", smallFont, new Color(255,255,255)), 4);
			builder.addElement(new TextElement(null, "Copyright ©" + " Example Studio", smallFont, new Color(255,255,255)), 6);

			// Add color button
			TextElement settingsBtn = new TextElement(new Extent(COLOR_SCREEN, 0), "Change Color", titleFont, new Color(255,255,255));
			settingsBtn.size.width = size.width/3;
			builder.addElement(settingsBtn, 14);

			TextElement closeElement = new TextElement(new Extent(CLOSE_SCREEN, 0), "Close", titleFont, new Color(255,255,255));
			closeElement.size.width = size.width/3;
			builder.addElement(closeElement, 18);
			builder.offset = new Point(0, size.height/20);

			group.addElement(builder);

			stage.addNode(group);
			group.setEffect(stageEffect, duration);
			// handleBack reads stage.frame when the stage is not busy.
			stage.frame = new Extent(CLOSE_SCREEN, 0);
		}
		else if (extent.width == COLOR_SCREEN)
		{
			final GameContext context = gameContext;

			// Dialog size from the smaller screen dimension
			final int base = MathUtil.min(context.getScreenSize().width, context.getScreenSize().height);
			final Size size = new Size(base * 9 / 10, base * 8 / 10);

			ElementGroup group = new ElementGroup(context);
			TextButton bgButton = new TextButton(Image.load("about.png", buttonScale), "", smallFont, new Color(0, 0, 0));

			final int sliderThickness = size.width / 8;
			SliderElement redSlider = new SliderElement(Image.load("slider.png", (float)sliderThickness / 255), Image.load("slider_thumb.png", buttonScale), sliderThickness);


			redSlider.setValue(255);

			bgButton.size = size;
			bgButton.offset = new Point((context.getScreenSize().width-size.width)/2, (context.getScreenSize().height-size.height)/2);

			group.addElement(bgButton);

			GridLayout builder = new GridLayout(context);
			builder.offset = new Point(0, size.height/25);

			// Apply color if needed
			int index = 0;

			// A non-zero height is a swatch choice: swatches carry i + 1, so height 1 means
			// palette index 0, while negative heights pass through unchanged and are not saved.
			if (extent.height != 0)
			{
				index = (extent.height > 0) ? (extent.height - 1) : extent.height;

				if (index >= 0)
				{
					prefs.putInt("color_index", index);
					applyColor(index);
				}
				// After a choice the picker is rebuilt with a zero-length transition, so the new
				// selection mark appears without a fade.
				stage.transitionTo(null, null, 0.0f);
			}
			else
			{
				stage.transitionTo(stageEffect, stageEffect, duration);
			}



			builder.addElement(new TextElement(null, "Select color", titleFont, new Color(255,255,255)), 0);

			// Create clickable color buttons
			com.quanevex.qlib.android.Image empty = com.quanevex.qlib.android.Image.loadScaled(context, "color_button.png", scale * 0.25f);
			Image button = Image.fromSource(empty);

			Image selectedButton = Image.load("color_selected.png", scale * 0.25f);

			// The loop covers only the palette length, so the custom-color slot past the end gets
			// no swatch.
			for(int i = 0; i < ColorPalette.colors.length; i++)
			{
				com.quanevex.qlib.android.Image srcImage = new com.quanevex.qlib.android.Image(button.getWidth(), button.getHeight());

				// Generate button image actively
				final Image finalImage = Image.fromSource(srcImage);

				CanvasPainter painter = new CanvasPainter(finalImage);
				Color color = new Color(colorAt(i));

				// White entries draw the button without a filter.
				if (color.argb != 0xffffffff)
				{
					// Tint the button with the palette color
					painter.tintFilter = new PorterDuffColorFilter(color.argb, PorterDuff.Mode.MULTIPLY);
					painter.paint.setColorFilter(painter.tintFilter);
				}
				else
				{
					painter.paint.setColorFilter(null);
				}

				painter.drawImageAt(0,0,button);

				// The default 8 matches the one used in onGameStart, so the shown background's
				// swatch is marked before any choice has been saved.
				if (prefs.getInt("color_index", 8) == i)
					painter.drawImageAt(0, 0, selectedButton);

				ImageElement element = new ImageElement(new Extent(COLOR_SCREEN, i + 1), finalImage);
				// The second argument groups swatches five at a time, so 20 colors give the values
				// 3 through 6.
				builder.addElement(element, 3 + i/5);
			}

			TextElement closeElement = new TextElement(new Extent(CLOSE_SCREEN, 0), "Close", titleFont, new Color(255,255,255));
			closeElement.size.width = size.width/3;
			builder.addElement(closeElement, 10);

			group.addElement(builder);

			stage.addNode(group);
			stage.frame = new Extent(CLOSE_SCREEN, 0);
		}
		else
		{
			stage.transitionTo(stageEffect, stageEffect, duration);
		}
	}

	/**
	 * Draws from back to front: background, display and digits, progress bar, buttons, then the
	 * transition layers; it also keeps the screen on while a count runs.
	 */
	@Override
	public final void onDraw(final CanvasPainter canvas)
	{
		final Size screenSize = gameContext.getScreenSize();
		setKeepScreenOn(mode != Mode.STOPPED);

		canvas.drawImage(new Bounds(0, 0, screenSize.width, screenSize.height), backgroundImage);

		float displayX = gameContext.getScreenSize().width;
		displayX = (displayX - displayImage.getWidth())/2;
		int displayY = (int)(gameContext.getScreenSize().height*0.34f - displayImage.getHeight()/2);

		int usedTime;

		// The cast applies before the division, and the result is whole seconds.
		usedTime = (int)elapsedTime/50;

		canvas.drawImageAt((int)displayX, displayY, displayImage);

		// Numbers
		float numberCursorX = displayX + ((displayImage.getWidth() -(digitWidth*4.5f))/2 + digitWidth*3.5f);
		float numberCursorY = displayY + (displayImage.getHeight() - numbersImage.getHeight())/2;

		int digit;
		// For 754 seconds: units 4, then 75 % 6 = 3, then 75 / 6 = 12 minutes drawn as 1 and 2,
		// giving 12:34.
		int usedSeconds = usedTime % 10;
		drawDigit(canvas, (int)numberCursorX, (int)numberCursorY, usedSeconds);
		digit = usedTime/10;

		numberCursorX -= digitWidth;
		usedSeconds = digit % 6;
		drawDigit(canvas, (int)numberCursorX, (int)numberCursorY, usedSeconds);
		digit = digit/6;

		numberCursorX -= digitWidth*1.5f;

		// The separator glyph is drawn only during the lower half of the blink cycle.
		if (blinkCountdown < 25)
		{
			drawDigit(canvas, (int)(numberCursorX + digitWidth*0.75f), (int)numberCursorY, 10);
		}

		drawDigit(canvas, (int)numberCursorX, (int)numberCursorY, digit % 10);

		drawDigit(canvas, (int)(numberCursorX - digitWidth), (int)numberCursorY, (digit/10)%10);

		Rect2 minuteButtonBounds = buttonBounds(2);
		Rect2 startButtonBounds = buttonBounds(4);

		// The progress image spans from the minute button's left edge to the start button's right
		// edge, just below the buttons, with a height that keeps the image's aspect ratio.
		float progressX = minuteButtonBounds.x;
		float progressY = minuteButtonBounds.y + minuteButtonBounds.height + screenSize.height * 0.02f;
		int progressScreenWidth = startButtonBounds.x + startButtonBounds.width - minuteButtonBounds.x;
		float progressBarHeight = progressScreenWidth * progressBar.getHeight() / progressBar.getWidth();

		canvas.drawImage(new Bounds(progressX, progressY, progressScreenWidth, progressBarHeight), progressBar);

		for(int i=0;i<buttonImages.length;++i)
		{
			Image img;

			Rect2 bounds = buttonBounds(i);

			if (bounds.width <= 0)
				continue;

			Bounds button = new Bounds(bounds.x, bounds.y, bounds.width, bounds.height);

			// Held buttons draw their pressed image, and null images are skipped.
			if (pressTimers[i] > 0)
				img = buttonPressedImages[i];
			else
				img = buttonImages[i];

			if(img != null)
				canvas.drawImage(button, img);
		}

		// The outgoing screen is drawn below or above the incoming one
		if (stage.current.getChildren().size() > 0 && stage.progress > 0.0f)
			stage.current.draw(canvas);

		if (stage.pending.getChildren().size() > 0)
			stage.pending.draw(canvas);

		if (stage.current.getChildren().size() > 0 && stage.progress < 0.0f)
			stage.current.draw(canvas);

		// Set here and cleared in update, so it is true only between a draw and the next update.
		stage.running = true;
	}

	/**
	 * A successful purchase pauses and hides the banner and removes the buy image, which also
	 * gives the buy slot an empty rectangle in buttonBounds.
	 */
	@Override
	public final void onResult(boolean success)
	{
		if (success)
		{
			if (banner != null && banner.adView != null)
			{
				banner.adView.pause();
				banner.adView.setVisibility(View.GONE);
			}

			buttonImages[buyButtonIndex] = null;
			pendingImage = null;
		}
	}

	@Override
	public final void onGameStart()
	{
		// Index 8 is the default when no color has been saved.
		applyColor(prefs.getInt("color_index", 8));
		progressBar = Image.fromSource(com.quanevex.qlib.android.Image.load(GameContext.getInstance(), "text.png"));

		// Six slots cover indices 0 to 5, including buyButtonIndex; loadImages fills them and
		// needs them to exist.
		buttonImages = new Image[6];
		buttonPressedImages = new Image[6];
		pressTimers = new int[6];

		clearPressTimers();
		loadImages();

		sounds = new IntValue[2];

		// The second sound is loaded only if the first succeeded, and if either one fails all
		// sound is turned off.
		if ((sounds[0] = soundPlayer.loadSound("sounds/piip.wav")) == null || (sounds[1] = soundPlayer.loadSound("sounds/pipipipi.wav")) == null)
		{
			// No sounds
			disableSounds();
		}
	}


	@Override
	public final void onMetricsChanged()
	{
		// Recompute scales and reload images
		loadImages();
	}

	/**
	 * Losing focus stops a ringing alarm, and stopAlarm also sets the display back to the set
	 * time.
	 */
	@Override
	public final void onFocusChanged(boolean hasFocus)
	{
		if (!hasFocus)
		{
			stopAlarm();
		}
	}

	/**
	 * Returns true when it handled Back: an open dialog is closed, otherwise a stored stage.frame
	 * is cleared and then passed to setFrame; with nothing stored it returns false.
	 */
	@Override
	public final boolean handleBack()
	{
		if (stage.isBusy())
		{
			closeScreen();
		}
		else
		{
			// Run the pending back action, if any
			if (stage.frame == null)
				return false;

			final Extent pending = stage.frame;
			stage.frame = null;
			stage.setFrame(pending);
		}

		return true;
	}
}
