/*
 * Adapter that receives IabHelper setup, purchase, consume and inventory callbacks, converts
 * IabResult outcomes to Billing.ResponseCode and forwards them to a BillingListener, passing null
 * as the Billing argument. Each callback first checks helper and drops the event once helper is
 * null, which is how a torn-down helper silences late callbacks. The helper field is created and
 * assigned by its owner, not by this class.
 */
package com.quanevex.billing.google.v3;

import android.content.Context;
import android.util.Log;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingListener;

import java.util.ArrayList;
import java.util.List;

public class BillingServiceV3 implements IabHelper.OnConsumeFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener
{
	Context context;
	IabHelper helper;
	private BillingListener listener;
	/**
	 * Static, so the assignment in the constructor changes it for every instance; the owner builds
	 * IabHelper from this field.
	 */
	static String publicKey;
	/**
	 * Product ids owned as of the last successful inventory query, replaced as a whole each time.
	 */
	private List<String> skus = new ArrayList<String>();

	public BillingServiceV3(Context context, String publicKey, BillingListener billingListener)
	{
		this.context = context;
		this.publicKey = publicKey;
		this.listener = billingListener;
	}

	/**
	 * Each v3 Purchase is added as is, which compiles only because it is a Billing.Purchase
	 * subtype; the list holds the same objects.
	 */
	private static List<Billing.Purchase> toBillingPurchases(List<Purchase> value)
	{
		List<Billing.Purchase> list = new ArrayList<Billing.Purchase>();
		for (Purchase r : value)
		{
			list.add(r);
		}
		return list;
	}

	private static Billing.ResponseCode toResponseCode(IabResult value)
	{
		Billing.ResponseCode responseCode;

		if (value.isSuccess())
		{
			responseCode = Billing.ResponseCode.RESULT_OK;
		}
		else
		{
			// Response 1 maps to user cancel and 7 to already owned; every other failure collapses
			// to RESULT_ERROR, so listeners cannot tell those apart.
			if (value.response == 1)
			{
				responseCode = Billing.ResponseCode.RESULT_USER_CANCELED;
			}
			else if (value.response == 7)
			{
				responseCode = Billing.ResponseCode.RESULT_ALREADY_OWNED;
			}
			else
			{
				responseCode = Billing.ResponseCode.RESULT_ERROR;
			}
		}
		return responseCode;
	}

	@Override public final void onIabSetupFinished(IabResult result)
	{
		if (helper == null) return;

		if (!result.isSuccess())
		{
			Log.e("BillingServiceV3", "Iab setup error: " + result.message);
			listener.onInitCompleted(null, toResponseCode(result), false);
			return;
		}

		// Setup success is reported as OK even when billing is unsupported; the boolean carries
		// that.
		listener.onInitCompleted(null, Billing.ResponseCode.RESULT_OK, isBillingSupported());
	}

	public final boolean isBillingSupported()
	{
		if (helper == null)
		{
			Log.e("BillingServiceV3", "Cannot check billing support: no helper initialized");
			return false;
		}
		return helper.isBillingSupported();
	}

	@Override public final void onQueryInventoryFinished(IabResult result, Inventory inventory)
	{
		if (helper == null) return;

		if (result.isSuccess())
		{
			skus.clear();
			skus.addAll(new ArrayList<String>(inventory.purchaseMap.keySet()));
			listener.onRestored(null, Billing.ResponseCode.RESULT_OK,
				toBillingPurchases(new ArrayList<Purchase>(inventory.purchaseMap.values())));
		}
		else
		{
			// On failure the purchase list passed on is null.
			listener.onRestored(null, toResponseCode(result), null);
		}
	}

	@Override public final void onIabPurchaseFinished(IabResult result, Purchase purchase)
	{
		new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);
		if (helper == null) return;

		if (!result.isSuccess())
		{
			Log.w("BillingServiceV3", "Failed to do purchase: " + result);
			// The launch error paths in GoogleBillingV3 pass a null purchase here, so listeners
			// must allow null.
			listener.onPurchased(null, purchase, toResponseCode(result));
			return;
		}

		listener.onPurchased(null, purchase, toResponseCode(result));
	}

	@Override public final void onConsumeFinished(Purchase purchase, IabResult result)
	{
		new StringBuilder("Consumption finished. Purchase: ").append(purchase).append(", result: ").append(result);
		if (helper == null) return;

		listener.onConsumed(null, purchase, toResponseCode(result));
	}
}
