/*
 * Preference that buys one item, named by itemId, through the shared BillingController.
 * updateState runs whenever the view is created or bound. It enables the entry only while the
 * controller holds providers and none reports the item as purchased, and it shows the matching
 * summary. Subclasses call purchase with their activity: a single supported provider is used
 * directly, and otherwise BillingSelectActivity lets the user choose.
 */
package com.quanevex.billing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingController;

/**
 * Preference item that can start a purchase of its item.
 * 
 */
public class PaymentPreference extends Preference {
	
	protected String itemId;	
	protected String purchasedSummary;
	protected String unsupportedSummary;
	
	private BillingController controller;

  /** Constructor for sub-classing */
  protected PaymentPreference(Context context){
    super(context);
    controller = BillingController.getInstance();
  }
	
	private void updateState(){
		
		// Any provider in the controller counts here, whether or not it reports itself supported.
		boolean hasProvider = (controller != null && !controller.isEmpty());
		boolean isPurchased = false;
		
		if( controller != null ){
			for( Billing billing : controller ){
				if( billing.isPurchased(itemId) ){
					isPurchased = true;
					break;
				}
			}
		}
		
		this.setEnabled( hasProvider && !isPurchased );
		
		// Purchased takes precedence over unsupported; when neither case has a summary to show,
		// the current summary is left unchanged.
		if( isPurchased && purchasedSummary != null ){
			this.setSummary( purchasedSummary );
		}else if( !hasProvider && unsupportedSummary != null ){
			this.setSummary( unsupportedSummary );
		}
	}
		
	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = super.onCreateView(parent);		
		this.updateState();

		return view;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		this.updateState();
	}
	
	protected final boolean purchase(Activity caller){
		
		boolean isStarted = false;

    BillingController controller = BillingController.getInstance();
		
		try{
			String sku = itemId;
			
			// Use the only supported provider directly; otherwise let the user choose
			Billing cBilling = null;
			// A second supported provider resets cBilling and stops the loop, so cBilling ends
			// non-null only when exactly one provider is supported; with none or several, the
			// chooser runs.
			for(Billing billing: controller) {
				if (billing.isSupported()) {
					if (cBilling != null) {
						cBilling = null;
						break;
					}
					cBilling = billing;
				}
			}
			
			if( cBilling != null ){
				isStarted = cBilling.purchase(caller, sku);
			}else{
        controller.activity = caller;
        controller.pendingSku = sku;

				Intent intent = BillingSelectActivity.createIntent(caller, sku);				
				
				caller.startActivityForResult(intent, 7100000);				
				// Counts as started once the chooser is launched, not when a purchase completes.
				isStarted = true;
			}
			
		}catch(Exception e){			
			// Any exception, including one from iterating when no controller is set, is logged and
			// shown in a toast, and purchase then returns false.
			Log.e(PaymentPreference.class.getSimpleName(), "Failed to start purchase", e);			
			Toast.makeText(getContext(), "Error when starting purchase", Toast.LENGTH_LONG).show();
			isStarted = false;
		}	
		
		return isStarted;
	}
}
