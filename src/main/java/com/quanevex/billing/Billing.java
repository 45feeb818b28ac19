/*
 * Keeps a per-device record, in the "billing_prefs" shared preferences, of when each product was
 * last seen as purchased and when purchases were last restored. It drives store-specific
 * subclasses through template methods. Subclasses implement the do* hooks and report back through
 * the notify* methods, which update that record and then forward to the BillingListener. A restore
 * writes a restore timestamp and stamps every returned product, so isPurchased compares the two
 * times. Purchase and restore timestamps also decide, in isRestoreNeeded, whether a fresh restore
 * is due; all times are whole seconds from System.currentTimeMillis() / 1000.
 */
package com.quanevex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.quanevex.billing.util.HashHelper;

import java.util.List;

/**
 * Base class for in-app products billing.
 */
public abstract class Billing
{
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_BILLING_FAILED,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ALREADY_OWNED,
		RESULT_ERROR;

		public final boolean isOk()
		{
			return this == RESULT_OK;
		}
	}

	public static class Purchase
	{
		public String sku;
		public String token;
		public long time;

		@Override public String toString()
		{
			return "Purchase(id:" + sku + ")";
		}
	}

	public Context mContext;

	protected BillingListener listener;

	/**
	 * Set only by notifyInitCompleted, so until setup reports back, each initialize() call runs
	 * doInitialize again.
	 */
	private boolean initialized;
	/**
	 * True while a doRestore call that returned true waits for notifyRestored, which clears it.
	 */
	private boolean restoring;

	public Billing(Context context, BillingListener billingListener)
	{
		mContext = context;
		listener = billingListener;
	}

	public final void initialize()
	{
		if (!initialized)
		{
			doInitialize();
		}
	}

	abstract protected void doInitialize();
	abstract protected boolean doConsume(Activity activity, String sku);
	abstract protected boolean doPurchase(Activity activity, String sku);

	abstract protected boolean doRestore();
	abstract protected int getMaxRefundTime();

	public abstract boolean openMarketActivity();

	// Startable checks

	public abstract boolean isSupported();
	public abstract boolean isAvailable();

	public abstract String getDisplayName();
	public abstract int getIconId();

	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void destroy();

	// Storage

	private long getRestoredTime()
	{
		SharedPreferences prefs = mContext.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE);
		// Returns 0 when no restore has succeeded for this device and subclass, which isPurchased
		// and isRestoreNeeded read as never restored.
		return prefs.getLong(getStoragePrefix() + "restored_time", 0l);
	}

	private void saveItemTime(String sku, long time)
	{
		SharedPreferences.Editor prefsEdit = mContext.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE).edit();
		prefsEdit.putLong(getStoragePrefix() + "item_time_" + sku, time);
		prefsEdit.commit();

		new StringBuilder("Saved purchase '").append(sku).append("' ").append(time);
	}

	/**
	 * Stamps each restored product with the current time, not the store's purchase time, so all
	 * products from one restore share a time at or after restored_time.
	 */
	private void savePurchaseTimes(List<Purchase> purchases)
	{
		for (Purchase p : purchases)
		{
			saveItemTime(p.sku, System.currentTimeMillis() / 1000);
		}
	}

	/**
	 * Keys are namespaced by HashHelper.hash of the device ANDROID_ID plus the concrete subclass
	 * name, so two providers on one device keep separate records in the same preferences file.
	 */
	private String getStoragePrefix()
	{
		return HashHelper.hash(
			Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)
				+ getClass().getSimpleName()) + "/";
	}

	public boolean consume(Activity activity, String sku)
	{
		if ((sku == null) || (sku.length() == 0)) throw new IllegalArgumentException("Not valid id");
		return doConsume(activity, sku);
	}

	/**
	 * Null or empty ids throw before reaching the store; last_purchase_time is written as soon as
	 * doPurchase reports the flow as started, before the outcome is known, and isRestoreNeeded
	 * reads it.
	 */
	public boolean purchase(Activity activity, String sku)
	{
		if ((sku == null) || (sku.length() == 0)) throw new IllegalArgumentException("Not valid id");
		if (doPurchase(activity, sku))
		{
			SharedPreferences.Editor prefsEdit = mContext.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE).edit();
			prefsEdit.putLong(getStoragePrefix() + "last_purchase_time", System.currentTimeMillis() / 1000);
			prefsEdit.commit();
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isPurchased(String sku)
	{
		SharedPreferences prefs = mContext.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE);

		long itemTime = prefs.getLong(getStoragePrefix() + "item_time_" + sku, 0L);
		long restoredTime = getRestoredTime();

		// Example: a restore at 1000 stamps returned items with 1000 or later, so they read as
		// purchased; an item stamped 900 by an older restore was missing from the newer one and
		// reads false; a purchase saved before any restore has a positive time against 0 and reads
		// true.
		boolean result = itemTime >= restoredTime;
		// With neither time stored, the state is unknown and is reported as not purchased.
		if ((restoredTime == 0) && (itemTime == 0))
		{
			Log.w("Billing", "Purchases not yet restored. Purchase state not known.");
			result = false;
		}

		new StringBuilder("Purchase state '").append(getStoragePrefix()).append(sku).append("' ").append(result);
		return result;
	}

	public boolean isRestoreNeeded()
	{
		long restoredTime = getRestoredTime();
		long lastPurchaseTime = mContext.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE)
			.getLong(getStoragePrefix() + "last_purchase_time", 0l);
		long currentTime = System.currentTimeMillis() / 1000;

		// Restore is skipped only when one has run, no purchase came after it, and either nothing
		// was bought, the restore ran at least 7200 seconds after the last purchase, or that
		// 7200-second window is still open; example: purchase at 1000 and restore at 2000 need no
		// restore at time 5000, but do at 9000 until a restore runs at 8200 or later.
		boolean restoreNeeded = true;
		if ((restoredTime != 0) && (lastPurchaseTime <= restoredTime))
		{
			long purchaseTimeMoreThan2Hours = lastPurchaseTime + 7200;
			if ((lastPurchaseTime == 0) || (restoredTime >= purchaseTimeMoreThan2Hours)
				|| (currentTime <= purchaseTimeMoreThan2Hours))
			{
				restoreNeeded = false;
			}
		}

		return restoreNeeded;
	}

	public final boolean restore(boolean forceRestore)
	{
		// A call made while a restore is pending returns true without starting another.
		if (restoring)
		{
			Log.w("Billing", "Already restoring");
			return true;
		}

		if (!forceRestore)
		{
			boolean needRestore = true;
			long restoredTime = getRestoredTime();
			long currentTime = System.currentTimeMillis() / 1000;

			if ((restoredTime != 0) && (currentTime >= restoredTime))
			{
				if ((restoredTime + 86400) < restoredTime)
				{
					needRestore = false;
				}
			}

			if (needRestore) return false;
		}

		// restoring stays set only if the subclass started the query; notifyRestored clears it
		// when results arrive.
		restoring = doRestore();
		return restoring;
	}

	/**
	 * Looks the string up by resource name in the app package; any failure, such as an unknown
	 * name, yields null.
	 */
	public static String getResourceString(Context context, String key)
	{
		String res = null;
		try
		{
			res = context.getString(context.getResources().getIdentifier(key, "string", context.getPackageName()));
		}
		catch (Exception ignore)
		{
		}

		return res;
	}

	public void setListener(BillingListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Marks initialization done and calls the listener first, then on success forces a restore
	 * when isRestoreNeeded says one is due.
	 */
	public final void notifyInitCompleted(ResponseCode responseCode, boolean supported)
	{
		new StringBuilder("Init completed: ").append(responseCode);
		initialized = true;
		if (listener != null) listener.onInitCompleted(this, responseCode, supported);
		if (responseCode.isOk())
		{
			if (isRestoreNeeded())
			{
				restore(true);
			}
		}
	}

	public final void notifyPurchased(Purchase purchase, ResponseCode responseCode)
	{
		new StringBuilder("Purchased: ").append(purchase).append(" ").append(responseCode);
		// A successful purchase is stamped with the current time, at or after any stored restore
		// time, so isPurchased returns true for it until a newer restore leaves it out.
		if (responseCode.isOk())
		{
			saveItemTime(purchase.sku, System.currentTimeMillis() / 1000);
		}
		if (listener != null) listener.onPurchased(this, purchase, responseCode);
	}

	public final void notifyConsumed(Purchase purchase, ResponseCode responseCode)
	{
		new StringBuilder("Consumed: ").append(purchase).append(" ").append(responseCode);
		if (responseCode.isOk())
		{
		}
		if (listener != null) listener.onConsumed(this, purchase, responseCode);
	}

	public final void notifyRestored(ResponseCode responseCode, List<Purchase> purchases)
	{
		new StringBuilder("Restore completed: ").append(responseCode);
		restoring = false;
		if (responseCode.isOk())
		{
			// restored_time is written before the items are stamped; both read the clock, so
			// stamping afterwards keeps every item time at or above restored_time. A failed
			// restore changes no stored times, so a null list is never read.
			SharedPreferences.Editor prefsEdit = mContext.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE)
				.edit();
			prefsEdit.putLong(getStoragePrefix() + "restored_time", System.currentTimeMillis() / 1000);
			prefsEdit.commit();

			savePurchaseTimes(purchases);
		}
		if (listener != null) listener.onRestored(this, responseCode, purchases);
	}
}
