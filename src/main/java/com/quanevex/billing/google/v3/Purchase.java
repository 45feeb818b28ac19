package com.quanevex.billing.google.v3;

import com.quanevex.billing.Billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase read from the store's purchase data (JSON with productId, purchaseToken and
 * purchaseTime in milliseconds).
 */
public class Purchase extends Billing.Purchase
{
	public Purchase(String purchaseData) throws JSONException
	{
		JSONObject o = new JSONObject(purchaseData);
		sku = o.getString("productId");
		token = o.optString("purchaseToken");
		time = o.optLong("purchaseTime");
	}
}
