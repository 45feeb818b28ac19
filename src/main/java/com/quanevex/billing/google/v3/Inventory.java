package com.quanevex.billing.google.v3;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned items by sku, as the store reported them.
 */
public class Inventory
{
	Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
}
