package com.unionpay;

import android.app.Activity;
import android.content.Intent;

// Stands in for the UnionPay plugin's UPPayAssistEx: opens the pay screen for the transaction number
// ("tn") in the mode given ("mode"); its answer comes back to the caller's onActivityResult (request 10).
public class UPPayAssistEx {

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
	}
}
