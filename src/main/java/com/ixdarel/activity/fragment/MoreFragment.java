/*
 * Builds the More tab, a fixed page whose six entries each open another screen. initWidgets runs
 * after the base class has located the action bar; it sets the title, hides both bar buttons and
 * registers each entry with addClickView. The base onClick then forwards those taps to
 * onWidgetClick, which picks the destination activity by view id.
 */
package com.ixdarel.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdarel.etzuche.activity.AboutUsActivity;
import com.ixdarel.etzuche.activity.FinancingBuyCarActivity;
import com.ixdarel.etzuche.activity.InviteFriendsActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.UserAdvicesActivity;
import com.ixdarel.etzuche.activity.UserHelpActivity;
import com.ixdarel.etzuche.activity.VoitureInsuranceBuyActivity;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;

/**
 * 更多页面
 */
public class MoreFragment extends ETBaseFragment {

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		return view;
	}

	@Override
	protected void initWidgets(View parentView) {
		super.initWidgets(parentView);
		setActionBarTitle("更多");
		setActionBarLeft(false);
		setActionBarRight(false);
		addClickView(parentView, R.id.tv_more_help);
		addClickView(parentView, R.id.tv_more_advices);
		addClickView(parentView, R.id.tv_more_about_us);
		addClickView(parentView, R.id.tv_more_invite_friends);
		addClickView(parentView, R.id.tv_more_financing);
		addClickView(parentView, R.id.tv_more_insurance);
	}

	@Override
	protected void onWidgetClick(View v) {
		super.onWidgetClick(v);
		// Only the six ids registered in initWidgets reach this switch; any other id falls through
		// and nothing happens.
		switch (v.getId()) {
		case R.id.tv_more_help://用户帮助
			ActivitySkipUtil.skipActivity(this, UserHelpActivity.class);
			break;
		case R.id.tv_more_advices://意见反馈
			ActivitySkipUtil.skipActivity(this, UserAdvicesActivity.class);
			break;
		case R.id.tv_more_about_us://关于我们
			ActivitySkipUtil.skipActivity(this, AboutUsActivity.class);
			break;
		case R.id.tv_more_invite_friends://邀请好友
			ActivitySkipUtil.skipActivity(this, InviteFriendsActivity.class);
			break;
		case R.id.tv_more_financing://融资购车
			ActivitySkipUtil.skipActivity(this, FinancingBuyCarActivity.class);
			break;
		case R.id.tv_more_insurance://车险购买
			ActivitySkipUtil.skipActivity(this, VoitureInsuranceBuyActivity.class);
			break;
		}
	}
}
