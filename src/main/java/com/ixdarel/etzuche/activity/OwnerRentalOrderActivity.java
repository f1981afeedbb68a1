/*
 * Hosts three pages of the owner's rental orders, pending, in progress and finished, in a
 * ViewPager tied to a PagerSlidingTabStrip. The adapter creates each OwnerRentalOrderFragment on
 * first request and stores it in a field, and after a recreation initWidget fills the same fields
 * from the fragment manager, so the refresh methods can reach every page. When a login request
 * returns RESULT_OK all three pages are refreshed; otherwise the main activity is opened.
 */
package com.ixdarel.etzuche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.ixdarel.activity.fragment.OwnerRentalOrderFragment;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.widget.PagerSlidingTabStrip;

/**
 * 车主出租记录
 */
public class OwnerRentalOrderActivity extends ETBaseActivity {

	@BindView(id = R.id.psts_order_type_indicator)
	private PagerSlidingTabStrip tabs;

	@BindView(id = R.id.vp_tab_pager)
	private ViewPager vp_tab_pager;

	/**
	 * The three page fields are filled either by getItem or by the tag lookups in initWidget,
	 * never both for the same instance.
	 */
	private FragmentManager fragment_manager = null;
	private OwnerRentalOrderFragment handler_fragment = null;
	private OwnerRentalOrderFragment doing_fragment = null;
	private OwnerRentalOrderFragment finish_fragment = null;

	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_order_types);
	}

	@Override
	public void loadDatas() {
	}

	@Override
	public void initWidget() {
		setActionBarTitle("出租");

		fragment_manager = getSupportFragmentManager();
		// After a recreation the manager has restored the pages, which the pager takes back by
		// their tags without calling getItem, so the fields are set from them here.
		handler_fragment = (OwnerRentalOrderFragment) fragment_manager.findFragmentByTag("android:switcher:" + R.id.vp_tab_pager + ":0");
		doing_fragment = (OwnerRentalOrderFragment) fragment_manager.findFragmentByTag("android:switcher:" + R.id.vp_tab_pager + ":1");
		finish_fragment = (OwnerRentalOrderFragment) fragment_manager.findFragmentByTag("android:switcher:" + R.id.vp_tab_pager + ":2");

		// The adapter must be set after the tag lookups, so that getItem sees the restored
		// fragments instead of creating new ones.
		vp_tab_pager.setAdapter(new OwnerOrderPagerAdapter(fragment_manager));
		// 缓存的页面数量
		vp_tab_pager.setOffscreenPageLimit(2);
		// bind the tabs to the ViewPager
		tabs.setViewPager(vp_tab_pager);

		setTabsValue();
	}

	@Override
	public void handleMsg(Message msg) {
	}

	private void setTabsValue() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT); // 不显示分割线
		// Sizes are converted from dp and sp and truncated to int, e.g. a 0.5dp underline is 1px
		// at density 2.0 but 0px at density 1.0.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm));
		// set the indicator height;
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// set tab text size
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// The indicator and the selected tab text share one color.
		tabs.setIndicatorColor(Color.parseColor("#33b5e5"));
		tabs.setSelectedTextColor((Color.parseColor("#33b5e5")));
		tabs.setTabBackground(Color.TRANSPARENT);
	}

	/**
	 * Selects a page by index through the tab strip, which is bound to the pager.
	 */
	public void setCurrentItem(int index) {
		tabs.setCurrentItem(index);
	}

	/**
	 * Fragments are created lazily in getItem, or taken back in initWidget after a recreation;
	 * these refresh methods assume one of the two has happened.
	 */
	public void refreshPendingOrders() {
		handler_fragment.refreshOrders();
	}

	public void refreshUsingOrders() {
		doing_fragment.refreshOrders();
	}

	public void refreshFinishedOrders() {
		finish_fragment.refreshOrders();
	}

	private class OwnerOrderPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Titles length drives getCount, so titles and the cases in getItem must stay in step; a
		 * position without a case returns null.
		 */
		private final String[] titles = { "待处理", "进行中", "已完成" };

		public OwnerOrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int arg0) {
			Fragment fragment = null;
			switch (arg0) {
			case 0:
				if (handler_fragment == null) {
					// The pending page uses the no-argument constructor, while the other two pass
					// "using" and "finish".
					handler_fragment = new OwnerRentalOrderFragment();
				}
				fragment = handler_fragment;
				break;
			case 1:
				if (doing_fragment == null) {
					doing_fragment = new OwnerRentalOrderFragment("using");
				}
				fragment = doing_fragment;
				break;
			case 2:
				if (finish_fragment == null) {
					finish_fragment = new OwnerRentalOrderFragment("finish");
				}
				fragment = finish_fragment;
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
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		// After a login result all three pages reload; any other result sends the user to the main
		// activity.
		if (resultCode == RESULT_OK) {
			refreshPendingOrders();
			refreshUsingOrders();
			refreshFinishedOrders();
		} else {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
}
