/*
 * Drives GoogleBillingV3 under Robolectric against the PlayBillingStandIn binder that
 * PlayStore.install puts in place, and checks the codes it reports. The class is its own
 * BillingListener: the callbacks keep their last code and list in fields, and restores counts the
 * onRestored calls so awaitRestore can wait for the inventory thread. The service-backed tests go
 * through start(), which idles the main looper and waits for the first restore before any
 * assertion. The bookkeeping test writes the stored times straight into shared preferences
 * instead.
 */
package com.quanevex.billing.google.v3;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.vending.billing.PlayBillingStandIn;
import com.android.vending.billing.PlayStore;
import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingListener;
import com.quanevex.billing.util.HashHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingV3Test implements BillingListener
{
	/**
	 * Last codes given to the callbacks. Each stays null until its first call, which lets a test
	 * assert that a request was ignored.
	 */
	Billing.ResponseCode init, purchased, restoredCode;
	List<Billing.Purchase> restored;
	int restores;
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	public void onInitCompleted(Billing b, Billing.ResponseCode r, boolean s) { init = r; }
	public void onPurchased(Billing b, Billing.Purchase p, Billing.ResponseCode r) { purchased = r; }
	public void onConsumed(Billing b, Billing.Purchase p, Billing.ResponseCode r) { }
	public void onRestored(Billing b, Billing.ResponseCode r, List<Billing.Purchase> l) { restoredCode = r; restored = l; restores++; }

	/** Waits for the inventory thread, then delivers its post. */
	void awaitRestore(int count) throws InterruptedException
	{
		// Up to 500 rounds of 10 ms, about five seconds. Idling the main looper each round runs
		// the posted onRestored; without it restores never grows.
		for (int i = 0; (restores < count) && (i < 500); i++)
		{
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// Fails when there are too many restores as well as on a timeout.
		assertEquals(count, restores);
	}

	Billing start() throws InterruptedException
	{
		Billing billing = GoogleBillingV3.createBilling(activity, this);
		// Lets the service connection complete before waiting on the restore.
		shadowOf(getMainLooper()).idle();
		awaitRestore(1);
		return billing;
	}

	@Test public void initRestoresNothingAndPurchaseLaunchesBuyIntentThenCancels() throws Exception
	{
		PlayStore.install();
		Billing billing = start();
		assertEquals(Billing.ResponseCode.RESULT_OK, init);
		assertTrue(billing.isSupported());
		assertEquals(Billing.ResponseCode.RESULT_OK, restoredCode);
		assertTrue(restored.isEmpty());
		assertFalse(billing.isPurchased("full"));
		assertFalse(billing.isRestoreNeeded());

		assertTrue(billing.purchase(activity, "full"));
		// The purchase starts the buy intent through an IntentSender with request code 20006001,
		// and handleActivityResult must get the same code.
		assertEquals(20006001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertTrue(billing.handleActivityResult(20006001, Activity.RESULT_CANCELED, null));
		assertEquals(Billing.ResponseCode.RESULT_USER_CANCELED, purchased);
		assertFalse(billing.isPurchased("full"));
	}

	@Test public void unverifiedDataAndStoreErrorsFail() throws Exception
	{
		PlayBillingStandIn store = PlayStore.install();
		Billing billing = start();
		// 7100000 is the request code the provider chooser is started with in BillingUiTest.
		// GoogleBillingV3 declines it and calls no listener.
		assertFalse(billing.handleActivityResult(7100000, Activity.RESULT_OK, null));
		assertNull(purchased);

		billing.purchase(activity, "full");
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
			.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"full\",\"purchaseToken\":\"t\",\"purchaseTime\":1}")
			.putExtra("INAPP_DATA_SIGNATURE", "Ym9ndXM=");
		// The result is claimed, but data whose signature does not verify is reported as
		// RESULT_ERROR and nothing is marked purchased.
		assertTrue(billing.handleActivityResult(20006001, Activity.RESULT_OK, data));
		assertEquals(Billing.ResponseCode.RESULT_ERROR, purchased);
		assertFalse(billing.isPurchased("full"));

		// Owned in the store, but its data does not verify: the restore fails, and buying again is refused.
		store.own("full", "Ym9ndXM=");
		billing.restore(true);
		awaitRestore(2);
		assertEquals(Billing.ResponseCode.RESULT_ERROR, restoredCode);
		// purchase still returns true because the request is made. The store's response 7 comes
		// back as RESULT_ALREADY_OWNED.
		assertTrue(billing.purchase(activity, "full"));
		assertEquals(Billing.ResponseCode.RESULT_ALREADY_OWNED, purchased);
		assertFalse(billing.isPurchased("full"));
	}

	@Test public void withoutPlayStoreNothingIsBound()
	{
		Billing billing = GoogleBillingV3.createBilling(activity, this);
		shadowOf(getMainLooper()).idle();
		// With no Play Store installed no service is bound, so onInitCompleted never runs.
		assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
		assertNull(init);
		assertFalse(billing.purchase(activity, "full"));
		assertFalse(billing.isPurchased("full"));
	}

	@Test public void purchaseAndRestoreBookkeeping()
	{
		Billing billing = GoogleBillingV3.createBilling(activity, this);
		assertFalse(billing.isPurchased("full"));
		// With no stored restore time, a restore is needed.
		assertTrue(billing.isRestoreNeeded());

		// An item time of 480, earlier than the restore time of 500, counts as not purchased. With
		// the restore time at 0, the same item time counts.
		times(500, 480, 0);
		assertFalse(billing.isPurchased("full"));
		times(0, 480, 0);
		assertTrue(billing.isPurchased("full"));

		long now = System.currentTimeMillis() / 1000;
		// Restored too soon after a purchase over two hours old.
		times(now - 7000, 0, now - 8000);
		assertTrue(billing.isRestoreNeeded());
		// Restored after the last purchase and recently, so no restore is needed. The next case
		// puts the purchase after the last restore, so one is needed.
		times(now - 50, 0, now - 100);
		assertFalse(billing.isRestoreNeeded());
		times(now - 100, 0, now - 50);
		assertTrue(billing.isRestoreNeeded());
	}

	void times(long restoredTime, long itemTime, long lastPurchaseTime)
	{
		// Keys are prefixed with a hash of the device's ANDROID_ID plus "GoogleBillingV3", so the
		// values land under the keys the billing reads.
		String prefix = HashHelper.hash(Settings.Secure.getString(activity.getContentResolver(),
			Settings.Secure.ANDROID_ID) + "GoogleBillingV3") + "/";
		// commit writes synchronously, so the next isPurchased or isRestoreNeeded sees the values.
		activity.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE).edit()
			.putLong(prefix + "restored_time", restoredTime).putLong(prefix + "item_time_full", itemTime)
			.putLong(prefix + "last_purchase_time", lastPurchaseTime).commit();
	}
}
