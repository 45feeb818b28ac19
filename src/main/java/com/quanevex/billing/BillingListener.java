package com.quanevex.billing;

import java.util.List;

/**
 * Receives the outcome of each billing operation. The billing argument may be null when a
 * provider's service reports to it.
 */
public interface BillingListener
{
	void onInitCompleted(Billing billing, Billing.ResponseCode responseCode, boolean supported);

	void onPurchased(Billing billing, Billing.Purchase purchase, Billing.ResponseCode responseCode);

	void onConsumed(Billing billing, Billing.Purchase purchase, Billing.ResponseCode responseCode);

	void onRestored(Billing billing, Billing.ResponseCode responseCode, List<Billing.Purchase> purchases);
}
