// Stand-in for the Play Store's in-app billing service: answers for an unpaid user.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play Store's in-app billing service (API 3), the binder it hands out on
 * "com.android.vending.billing.InAppBillingService.BIND". It answers unpaid: in-app billing is
 * supported and nothing is owned. A buy request gets a buy intent for the host's purchase screen
 * (ACTION_PURCHASE); the stand-in never reports a purchase itself. Only own(), called by a test,
 * makes an sku owned.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub
{
	/** Action of the buy intent; the sku is in the extra "ITEM_ID". */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private final Context context;
	private final ArrayList<String> skus = new ArrayList<String>();
	private final ArrayList<String> dataList = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

	public PlayBillingStandIn(Context context)
	{
		this.context = context;
	}

	/**
	 * Makes sku owned by the app. The stand-in holds no key, so the caller gives the signature.
	 */
	public synchronized void own(String sku, String signature)
	{
		skus.add(sku);
		dataList.add("{\"packageName\":\"" + context.getPackageName() + "\",\"productId\":\"" + sku
			+ "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"token."
			+ sku + "\"}");
		signatures.add(signature);
	}

	@Override public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return ((apiVersion >= 3) && "inapp".equals(type)) ? 0 : 3;
	}

	/**
	 * Response 7 (item already owned) for an owned sku, else a buy intent.
	 */
	@Override public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
		String developerPayload)
	{
		Bundle bundle = new Bundle();
		if (skus.contains(sku))
		{
			bundle.putInt("RESPONSE_CODE", 7);
			return bundle;
		}
		Intent purchase = new Intent(ACTION_PURCHASE).putExtra("ITEM_ID", sku);
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
		String continuationToken)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(skus));
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(dataList));
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
		return bundle;
	}
}
