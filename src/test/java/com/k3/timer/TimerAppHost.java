package com.k3.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.vending.billing.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts TimerApp under Robolectric, its host here, and acts as the device for a script of one
 * command a line: wait MS, down X Y, up X Y, tap X Y, back, rotate, pause, resume, shot FILE.
 * Run only when named: mvn -q test -Dtest=TimerAppHost -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDisplay.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimerAppHost
{
	private ActivityController<TimerApp> controller;
	private ShadowActivity.IntentSenderRequest answered;

	/** Starts TimerApp on a device with the Play Store and the display, focused. */
	static ActivityController<TimerApp> start()
	{
		PlayStore.install();
		ActivityController<TimerApp> controller = Robolectric.buildActivity(TimerApp.class).setup().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** Lets ms of real time pass while the app's timer ticks, with the main looper and clock. */
	static void pass(long ms) throws InterruptedException
	{
		for (long t = 0; t < ms; t += 20)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Sends one touch through the surface's touch listener, in screen pixels. */
	static void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		DeviceDisplay.current.view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void run() throws Exception
	{
		controller = start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script"))))
		{
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty() || word[0].startsWith("#"))
			{
				continue;
			}
			System.out.println("> " + line.trim());
			perform(word);
			answerPurchase();
			shadowOf(Looper.getMainLooper()).idle();
		}
		controller.pause().stop().destroy();
	}

	private void perform(String[] word) throws Exception
	{
		TimerApp app = controller.get();
		switch (word[0])
		{
		case "wait":
			pass(Long.parseLong(word[1]));
			break;
		case "down":
		case "up":
		case "tap":
			float x = Float.parseFloat(word[1]);
			float y = Float.parseFloat(word[2]);
			if (!word[0].equals("up"))
			{
				touch(MotionEvent.ACTION_DOWN, x, y);
			}
			if (!word[0].equals("down"))
			{
				touch(MotionEvent.ACTION_UP, x, y);
			}
			break;
		case "back":
			app.onBackPressed();
			break;
		case "rotate":
			boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
			controller.configurationChange();
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume().windowFocusChanged(true);
			break;
		case "shot":
			// The render thread draws under the app's lock, so the picture is one whole frame.
			synchronized (app)
			{
				try (FileOutputStream out = new FileOutputStream(word[1]))
				{
					DeviceDisplay.current.screen.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
				}
			}
			System.out.println("  wrote " + word[1]);
			break;
		default:
			throw new IllegalArgumentException("Unknown command: " + word[0]);
		}
	}

	/** The device's purchase screen answers a buy intent as for an unpaid user: canceled. */
	private void answerPurchase()
	{
		ShadowActivity activity = shadowOf(controller.get());
		ShadowActivity.IntentSenderRequest request = activity.getLastIntentSenderRequest();
		if (request != null && request != answered)
		{
			answered = request;
			System.out.println("  purchase screen: canceled");
			activity.callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
		}
	}
}
