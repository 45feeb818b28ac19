package com.quanevex.qlib.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingListener;
import com.quanevex.billing.google.v3.GoogleBillingV3;

import java.util.List;

/** Billing with callbacks. */
public final class BillingHelper implements ActivityResultListener {
    /** Libraries. */
    protected Billing billing;
    protected BillingListener billingListener;
    protected GameContext context;
    protected Handler handler;
    protected PurchaseCallback listener;
    
    /** Result callback. */
    public interface PurchaseCallback {
        public void onResult(boolean success);
    }
    
    /** Creates the billing client and starts restoring purchases. */
    public BillingHelper(GameContext context, PurchaseCallback listener) {
        this.context = context;
        this.handler = new Handler();
        this.listener = listener;
        this.billingListener = new BillingListener() {
            @Override
            public final void onRestored(Billing billing, Billing.ResponseCode resultCode,
                    List<Billing.Purchase> purchases) {
                resultCode.isOk();
            }
            
            @Override
            public final void onInitCompleted(Billing billing, Billing.ResponseCode status,
                    boolean trialMode) {
                // We do nothing here.
            }
            
            @Override
            public final void onConsumed(Billing billing, Billing.Purchase purchase,
                    Billing.ResponseCode resultCode) {
                resultCode.isOk();
            }
            
            @Override
            public final void onPurchased(Billing billing, Billing.Purchase purchase,
                    Billing.ResponseCode resultCode) {
                // Only purchase results reach the callback, reported as success when the response
                // code is ok.
                BillingHelper.this.listener.onResult(resultCode.isOk());
            }
        };
        // May yield null; every method below then returns false or does nothing.
        this.billing = GoogleBillingV3.createBilling(context.activity, billingListener);
        // Whenever the activity receives a result, forward it to this
        // listener.
        if (context.activity instanceof ActivityResultRegistrar) {
            // Sends the activity's results on to onActivityResult below, which hands them to
            // billing.
            context.activity.addActivityResultListener(this);
        }
        if (billing != null) {
            // Restores existing purchases once, at construction; restore results are not passed to
            // the callback.
            billing.restore(false);
        }
    }
    
    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billing == null) {
            return false;
        }
        // Returns whether billing handled the result; QGameApp ignores this value.
        return billing.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Checks if the purchase with sku has been made.
     * 
     * @param sku
     *            SKU to check.
     * @return True iff the purchase is established.
     */
    public final boolean isPurchased(String sku) {
        return billing != null && billing.isPurchased(sku);
    }
    
    /**
     * Starts a purchase transaction.
     * 
     * @param sku
     *            SKU to purchase.
     * @return True iff the purchase flow started. This does not tell you
     *         whether it finished yet.
     */
    public final boolean purchase(String sku) {
        boolean started = false;
        if (billing != null && this.context != null
                && !(billingListener instanceof Activity)) {
            // Exceptions thrown while starting the flow are logged and reported as false.
            try {
                started = billing.purchase(context.activity, sku);
            } catch (Exception e) {
                Log.e("QBilling", "Failed to start purchase: " + e.toString());
            }
        }
        return started;
    }
    
}
