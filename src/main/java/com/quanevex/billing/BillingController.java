/*
 * Process-wide singleton list of Billing providers that routes activity results to them. activity
 * and pendingSku hold a purchase waiting on the user's provider choice; request code 7100000 with
 * a non-negative result code is read as the index of the chosen provider, whose purchase then runs
 * with those values.
 */
package com.quanevex.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class BillingController extends ArrayList<Billing>
{
	private static BillingController instance;

	public Activity activity;
	public String pendingSku;

	private BillingController()
	{
	}

	public static BillingController getInstance()
	{
		if (instance == null)
		{
			instance = new BillingController();
		}

		return instance;
	}

	public static boolean dispatchActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (instance == null) return false;

		BillingController controller = instance;
		// The result code of the provider selection is the index of the chosen billing
		if ((requestCode == 7100000) && (resultCode >= 0))
		{
			// A result code past the end of the list throws IndexOutOfBoundsException.
			Billing billing = controller.get(resultCode);
			billing.purchase(controller.activity, controller.pendingSku);
			controller.activity = null;
			controller.pendingSku = null;
		}

		boolean handled = false;
		// Every provider gets the result, a provider choice included, and the loop does not stop
		// at the first that handles it; true means at least one did.
		for (Billing billing : controller)
		{
			if (billing.handleActivityResult(requestCode, resultCode, data))
			{
				handled = true;
			}
		}

		return handled;
	}
}
