/*
 * Shows the withdrawal bank-card account page. It inflates the page layout and receives taps on
 * the add-account row through the base fragment's onWidgetClick.
 */
package com.ixdarel.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.view.dialog.AddBankCardDialog;

/**
 * 银行卡页面
 */
public class UserFinanceWithdrawAccountsFragment extends ETBaseFragment
{
	/**
	 * As with the other click-bound views, click = true routes this row's taps to onWidgetClick.
	 */
	@BindView(id = R.id.layout_add_account, click = true)
	private LinearLayout layout_add_account;

	private AddBankCardDialog addBankCardDialog = null;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle)
	{
		View view = inflater.inflate(R.layout.fragment_withdraw_deposit_account,
				container, false);
		return view;
	}

	@Override
	protected void onWidgetClick(View v)
	{
		super.onWidgetClick(v);
		switch (v.getId())
		{
		case R.id.layout_add_account:

			break;
		}
	}
}
