/*
 * Shows the providers held by the shared BillingController and either hands the chosen one back to
 * the caller or starts a purchase with it. createIntent stores the item id as the "itemId" extra,
 * which onCreate reads back. onCreate then finishes early with a toast when no controller is set
 * or no provider is supported, and otherwise fills the list. A row click ends the activity with
 * the row position as result code when no item id was given, or else calls that provider's
 * purchase. Results of activities started from here are passed on to
 * BillingController.dispatchActivityResult.
 */
package com.quanevex.billing.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.quanevex.billing.Billing;
import com.quanevex.billing.BillingController;
import com.quanevex.billing.BillingListener;
import com.quanevex.billing.R;

import java.util.List;

/**
 * Displays a list of billing service providers.
 */
public class BillingSelectActivity extends Activity implements BillingListener{

	/**
	 * Null when the launching intent carried no "itemId" extra; a click then selects a provider
	 * instead of buying.
	 */
	protected String itemId;
	
	public static Intent createIntent(Context ctx, String itemId){
		Intent intent = new Intent(ctx, BillingSelectActivity.class);
		intent.putExtra("itemId", itemId);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    Bundle extras = getIntent().getExtras();
    if(extras != null){
      itemId = extras.getString("itemId");
    }

		// Window features must be requested before any content is set, so this has to come before
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
				
		BillingController controller = BillingController.getInstance();
		if( controller == null ){
			Log.e(BillingSelectActivity.class.getSimpleName(), "BillingController is not set");
      showToast("Billing controller not set.");
      // The caller receives result code -2 with no data when no controller is set.
      setResult(-2, null);
      finish();
      return;
		}
		
		boolean hasSupported = false;
		for( Billing billing : controller ){
			if( billing.isSupported() ){
				hasSupported = true;
				break;
			}
		}
		
		if( !hasSupported ){			
			Log.w(BillingSelectActivity.class.getSimpleName(), "BillingController has no supported providers.");
      showToast(getString(R.string.text_error_no_providers));
      // No supported provider ends with RESULT_OK and no data, unlike the -2 of a missing
      // controller.
      setResult(Activity.RESULT_OK, null);
      finish();
      return;
		}
		
		setContentView(R.layout.activity_purchase);
		
		new StringBuilder("BillingList ").append(controller.size()).append(" providers.");
		ListAdapter providerList = new ProviderList(this, controller);
		ListView listEntries = (ListView) findViewById(R.id.providerList);
		listEntries.setAdapter( providerList );
		
		listEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if(itemId == null){
          // The row position becomes the result code, so picking the second provider finishes with
          // 1.
          setResult(position, null);
          finish();

          return;
        }

				BillingController controller2 = BillingController.getInstance();
				
				// Relies on the adapter listing providers in controller order, so that a row
				// position is also the controller index.
				Billing billing = controller2.get(position);
				
				try {
					billing.purchase(BillingSelectActivity.this, itemId);
				} catch (Exception e) {
					Log.e(BillingSelectActivity.class.getSimpleName(), new StringBuilder().append(e).toString());
					showToast(getString(R.string.text_error_failed));
				}
			}
		});
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	private void showToast(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarded before super so the controller sees the results of purchase flows started from
		// this activity.
		BillingController.dispatchActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onInitCompleted(Billing billing, Billing.ResponseCode result,
		boolean purchaseDataCleared) {
	}
	

	@Override
	public void onPurchased(Billing billing, Billing.Purchase purchase, Billing.ResponseCode response) {
	}

	
	@Override
	public void onConsumed(Billing billing, Billing.Purchase purchase, Billing.ResponseCode response) {
	}


	@Override
	public void onRestored(Billing billing, Billing.ResponseCode result,
		List<Billing.Purchase> restoredPurchases) {
	}
}
