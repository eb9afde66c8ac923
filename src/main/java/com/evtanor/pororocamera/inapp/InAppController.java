/*
 * Maps an app mode to its in-app pack name and starts the billing screen for that pack with
 * startActivityForResult, so the answer comes back to the mediator's activity under REQUEST_INAPP.
 * The mediator is the only state kept.
 */
package com.evtanor.pororocamera.inapp;

import android.content.Intent;

import com.evtanor.pororocamera.Mediator;
import com.evtanor.stubs.billing.BillingStandInActivity;
import com.evtanor.utils.PororoLog;

/**
 * 유료 팩 구매 요청. The billing screen answers the calling activity's onActivityResult with
 * RESULT_OK and the extras inAppStatus (boolean), arg0 (product), arg1 (failure message) and
 * arg2 ("REPURCHASE" when the pack is owned already).
 */
public class InAppController {
	private static final String TAG = "PORORO";

	/** 구매 화면 요청 코드 (0 은 데코 앨범 선택이 쓴다) */
	public static final int REQUEST_INAPP = 100;

	private Mediator mMediator;

	public InAppController(Mediator mediator) {
		mMediator = mediator;
	}

	/**
	 * @param appMode 1 play, 2 mask, 3 find, 5 deco: the pack of that mode is bought
	 */
	public void showInAppActivity(int appMode) {
		String product;
		switch (appMode) {
		case 1: product = "in_app_play"; break;
		case 2: product = "in_app_mask"; break;
		case 3: product = "in_app_find"; break;
		case 5: product = "in_app_deco"; break;
		// Any other mode, such as 4, has no pack: it is logged and no screen is started.
		default:
			PororoLog.e(TAG, "no in-app pack for mode " + appMode);
			return;
		}
		PororoLog.d(TAG, "showInAppActivity : " + product);
		Intent intent = new Intent(mMediator.getActivity(), BillingStandInActivity.class);
		intent.putExtra(BillingStandInActivity.EXTRA_PRODUCT, product);
		mMediator.getActivity().startActivityForResult(intent, REQUEST_INAPP);
	}
}
