package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// Stands in for the UnionPay pay screen (billing stand-in): answers "pay_result" "fail" at once, or
// "cancel" when backed out; only a test's own setNextResult call makes it answer "success".
public class PayActivity extends Activity {

	private static String next_result = null;

	/** 仅供测试：下一次支付的结果 */
	public static void setNextResult(String result) {
		next_result = result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		answer(RESULT_OK, next_result != null ? next_result : "fail");
		next_result = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}

	@Override
	public void onBackPressed() {
		answer(RESULT_CANCELED, "cancel");
		finish();
	}

	private void answer(int code, String result) {
		setResult(code, new Intent().putExtra("pay_result", result));
	}
}
