/*
 * Hosts two tab pages, withdrawal application and withdrawal records, in a view pager with a
 * sliding tab strip. The activity keeps references to both fragments: the pager adapter creates
 * them on demand, and after recreation initWidget picks up the ones the fragment manager restored.
 * refreshWithDrawInfos asks both pages to reload, and refreshWithdrawRecords also switches to the
 * records tab. A successful login triggers the same reload; any other result leaves for the main
 * screen.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ixdarel.activity.fragment.ETBaseFragment;
import com.ixdarel.activity.fragment.UserFinanceWithdrawApplyFragment;
import com.ixdarel.activity.fragment.UserFinanceWithdrawRecordsFragment;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.widget.PagerSlidingTabStrip;

/**
 * 用户提现信息
 */
public class UserFinanceWithdrawActivity extends ETBaseActivity {

	/**
	 * 申请提现界面
	 */
	private UserFinanceWithdrawApplyFragment fragment_withdraw_apply;
	/**
	 * 提现记录界面
	 */
	private UserFinanceWithdrawRecordsFragment fragment_withdraw_records;

	@BindView(id = R.id.pst_deposit_tabs)
	private PagerSlidingTabStrip tabs;

	@BindView(id = R.id.vp_deposit_pager)
	private ViewPager pager;

	private FragmentManager fragment_manager = null;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_finance_withdraw_deposit);
	}

	@Override
	public void loadDatas() {
	}

	@Override
	public void initWidget() {
		setActionBarTitle("提现");
		
		fragment_manager = getSupportFragmentManager();
		// After a recreation the manager restores both pages without getItem; keep them here.
		if (fragment_manager.getFragments() != null) {
			// Restored fragments are matched by type, since they come back from the manager as new
			// instances.
			for (Fragment fragment : fragment_manager.getFragments()) {
				if (fragment instanceof UserFinanceWithdrawApplyFragment) {
					fragment_withdraw_apply = (UserFinanceWithdrawApplyFragment) fragment;
				} else if (fragment instanceof UserFinanceWithdrawRecordsFragment) {
					fragment_withdraw_records = (UserFinanceWithdrawRecordsFragment) fragment;
				}
			}
		}
		// The adapter is set after the restored references are picked up, so that getItem reuses
		// them instead of creating second copies.
		pager.setAdapter(new WithdrawDepositPagerAdapter(fragment_manager));
		// ViewPager raises an offscreen limit below 1 to 1, so with two pages both stay attached,
		// which refreshWithDrawInfos relies on.
		pager.setOffscreenPageLimit(0);
		tabs.setViewPager(pager);
		setTabsValue();
	}

	@Override
	public void handleMsg(Message msg) {
		
	}

	private void setTabsValue() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// Sizes are converted from dp to pixels and cast to int, which truncates: 0.5dp at density
		// 1.5 gives 0.75 and becomes 0 px, while at density 2 it gives 1 px.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
		// The text size is converted from sp using the font scale and passed on in pixels.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, dm));
		tabs.setIndicatorColor(Color.parseColor("#33b5e5"));
		tabs.setSelectedTextColor(Color.parseColor("#33b5e5"));
		tabs.setTabBackground(0);
	}

	/**
	 * 刷新提现记录界面
	 */
	public void refreshWithdrawRecords() {
		// Index 1 is the records page, following the order of titles.
		tabs.setCurrentItem(1);
		refreshWithDrawInfos();
	}
	
	/**
	 * 刷新提现的相关记录和提现账户信息
	 */
	public void refreshWithDrawInfos(){
		// Both fragments must already exist: made in getItem, or restored by the fragment manager
		// after a recreation and kept in initWidget.
		fragment_withdraw_records.refreshRecords();
		// Both pages reload: the records list and the apply page's data.
		fragment_withdraw_apply.refreshDatas();
	}
	
	
	
	private class WithdrawDepositPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * The array length gives the page count of 2, and its order must match the positions in
		 * getItem.
		 */
		private final String[] titles = { "申请提现", "提现记录" };

		public WithdrawDepositPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A position outside 0 and 1 returns null, but getCount keeps the pager within those
			// two.
			ETBaseFragment fragment = null;
			switch (position) {
			case 0:
				// Creates a page only when no reference exists yet, so the activity and the pager
				// share the same instance.
				if (fragment_withdraw_apply == null) {
					fragment_withdraw_apply = new UserFinanceWithdrawApplyFragment();
				}
				fragment = fragment_withdraw_apply;
				break;
			case 1:
				if (fragment_withdraw_records == null) {
					fragment_withdraw_records = new UserFinanceWithdrawRecordsFragment();
				}
				fragment = fragment_withdraw_records;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

	}


	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);
		// After a successful login, both pages reload their data.
		if(resultCode == RESULT_OK){
			refreshWithDrawInfos();
		}else{
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
	
}
