package com.evtanor.stubs.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtanor.pororocamera.R;

import java.util.HashSet;

/**
 * Stand-in for the billing service (the original market billing can't be had). Started for
 * result by InAppController; it answers at once with RESULT_OK and the extras the screens read:
 * unpaid (inAppStatus false, arg1 = billing_not_supported_message) unless a test has called
 * setPaidForTest(true), then paid (a product bought before answers arg2 "REPURCHASE").
 */
public class BillingStandInActivity extends Activity {
	public static final String EXTRA_PRODUCT = "product";

	private static boolean sPaid = false;
	private static final HashSet<String> sOwned = new HashSet<String>();

	/** Tests only. false also forgets what was bought. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
		if (!paid)
			sOwned.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String product = getIntent().getStringExtra(EXTRA_PRODUCT);
		Intent result = new Intent();
		result.putExtra("arg0", product);
		if (!sPaid) {
			result.putExtra("inAppStatus", false);
			result.putExtra("arg1", getString(R.string.billing_not_supported_message));
		} else {
			result.putExtra("inAppStatus", true);
			if (!sOwned.add(product))
				result.putExtra("arg2", "REPURCHASE");
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
