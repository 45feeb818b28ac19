/*
 * Checks the billing UI, meaning the BillingSelectActivity chooser, PaymentPreference and
 * PaymentDialogFragment, against providers registered in the shared BillingController. Most tests
 * use Fake, a Billing that records the sku it was asked to buy and how many activity results it
 * saw; one uses GoogleBillingV3 over the installed Play Store binder. The controller is a
 * singleton, so setUp clears it, and each test adds only the providers it needs. Request code
 * 7100000 links the preference to the chooser. The chooser's result code is the index of the
 * provider that then buys the pending sku.
 */
package com.quanevex.billing.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingController;
import com.quanevex.billing.R;
import com.quanevex.billing.google.v3.GoogleBillingV3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingUiTest
{
	/**
	 * A Billing with the platform calls replaced. isSupported follows a field, doPurchase records
	 * the sku without opening any store, and handleActivityResult counts calls and claims each
	 * one.
	 */
	static class Fake extends Billing
	{
		boolean supported;
		String bought;
		int results;

		/**
		 * Passes a null listener. The purchase state is read back through the preference's getView
		 * instead.
		 */
		Fake(Context context) { super(context, null); }
		@Override protected void doInitialize() {}
		@Override protected boolean doConsume(Activity a, String sku) { return false; }
		@Override protected boolean doPurchase(Activity a, String sku) { bought = sku; return true; }
		@Override protected boolean doRestore() { return false; }
		@Override protected int getMaxRefundTime() { return 0; }
		@Override public boolean openMarketActivity() { return false; }
		@Override public boolean isSupported() { return supported; }
		@Override public boolean isAvailable() { return true; }
		@Override public String getDisplayName() { return "Fake"; }
		@Override public int getIconId() { return 0; }
		@Override public boolean handleActivityResult(int r, int c, Intent d) { results++; return true; }
		@Override public void destroy() {}
	}

	private final BillingController controller = BillingController.getInstance();
	private Activity activity;

	@Before public void setUp()
	{
		// Without clearing, providers from earlier tests would stay registered in the singleton.
		controller.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Fake add(boolean supported)
	{
		Fake fake = new Fake(activity);
		fake.supported = supported;
		controller.add(fake);
		return fake;
	}

	private BillingSelectActivity chooser(String itemId)
	{
		// createIntent carries the item id. setup runs onCreate, which may already toast and
		// finish.
		return Robolectric.buildActivity(BillingSelectActivity.class, BillingSelectActivity.createIntent(activity, itemId)).setup().get();
	}

	private PaymentPreference preference()
	{
		// Double-brace initialisation: an anonymous subclass whose initialiser sets the item and
		// the two summaries the assertions compare against.
		return new PaymentPreference(activity) {{ itemId = "sku"; purchasedSummary = "Owned"; unsupportedSummary = "None"; }};
	}

	@Test public void chooserWithoutSupportedProviderToastsAndFinishes()
	{
		add(false);
		BillingSelectActivity chooser = chooser("sku");
		// A lone unsupported provider counts as no provider.
		assertEquals(chooser.getString(R.string.text_error_no_providers), ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
	}

	@Test public void chooserListsGooglePlayAndStartsItsPurchase()
	{
		PlayStore.install();
		// Idling the main looper lets the Play service connection finish before the chooser lists
		// providers.
		controller.add(GoogleBillingV3.createBilling(activity, null));
		shadowOf(Looper.getMainLooper()).idle();
		BillingSelectActivity chooser = chooser("sku");
		ListView list = (ListView) chooser.findViewById(R.id.providerList);
		// Asking the adapter for row 0 gives the row view without laying out the list.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Google Play", ((TextView) row.findViewById(R.id.txt)).getText().toString());
		assertEquals(com.quanevex.billing.googleplay.R.drawable.play_icon,
			shadowOf(((ImageView) row.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());

		list.performItemClick(row, 0, 0);
		// Clicking the row buys through Google Play, whose buy intent is started from the chooser
		// activity.
		assertEquals(20006001, shadowOf(chooser).getLastIntentSenderRequest().requestCode);
	}

	@Test public void chooserWithoutItemReturnsClickedPosition()
	{
		add(true);
		add(true);
		BillingSelectActivity chooser = chooser(null);
		((ListView) chooser.findViewById(R.id.providerList)).performItemClick(null, 1, 1);
		assertEquals(1, shadowOf(chooser).getResultCode());
		assertTrue(chooser.isFinishing());
	}

	@Test public void chooserResultPurchasesPendingSkuWithChosenProvider()
	{
		Fake first = add(true), second = add(true);
		// There are two supported providers, so the preference opens the chooser instead of
		// buying.
		assertTrue(preference().purchase(activity));
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7100000, started.requestCode);
		assertEquals(BillingSelectActivity.class.getName(), started.intent.getComponent().getClassName());

		// Result code 1 picks the second provider. Every provider still gets handleActivityResult
		// once, but only the chosen one buys.
		BillingController.dispatchActivityResult(7100000, 1, null);
		assertNull(first.bought);
		assertEquals("sku", second.bought);
		assertEquals(1, first.results);
		assertEquals(1, second.results);
	}

	@Test public void preferencePurchasesWithOnlySupportedProviderElseOpensChooser()
	{
		PaymentPreference preference = preference();
		// With no providers at all, purchase still opens the chooser and returns true.
		assertTrue(preference.purchase(activity));
		assertEquals(7100000, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		Fake supported = add(true);
		add(false);
		// Only one of the two providers is supported, so it buys at once and no chooser starts.
		assertTrue(preference.purchase(activity));
		assertEquals("sku", supported.bought);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test public void preferenceIsDisabledWithoutProvidersOrOncePurchased()
	{
		PaymentPreference preference = preference();
		LinearLayout parent = new LinearLayout(activity);
		// getView refreshes the enabled state and the summary from the controller.
		preference.getView(null, parent);
		assertFalse(preference.isEnabled());
		assertEquals("None", preference.getSummary());

		Fake fake = add(true);
		preference.getView(null, parent);
		assertTrue(preference.isEnabled());

		Billing.Purchase purchase = new Billing.Purchase();
		purchase.sku = "sku";
		// notifyPurchased with RESULT_OK marks the sku owned. That disables the preference and
		// shows the purchased summary.
		fake.notifyPurchased(purchase, Billing.ResponseCode.RESULT_OK);
		preference.getView(null, parent);
		assertFalse(preference.isEnabled());
		assertEquals("Owned", preference.getSummary());
	}

	@Test public void dialogShowsProviderListWithoutTitle()
	{
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PaymentDialogFragment fragment = new PaymentDialogFragment();
		fragment.show(host.getSupportFragmentManager(), "pay");
		// Runs the show transaction at once, so getDialog returns the dialog.
		host.getSupportFragmentManager().executePendingTransactions();
		Dialog dialog = fragment.getDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.providerList) instanceof ListView);
		assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
	}
}
