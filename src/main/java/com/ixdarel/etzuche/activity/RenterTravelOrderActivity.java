/*
 * Shows the renter's trips in three swipeable tabs, each a RenterTravelOrderFragment, with tab
 * titles taken from the pager adapter. The activity keeps the three fragments in fields. getItem
 * fills them lazily, and initWidget refills them from the fragment manager after recreation, so
 * the public refresh methods can reach each page directly. When a login request returns,
 * handleLoginRequest reloads all three pages on success, or otherwise sends the user to the main
 * activity.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.ixdarel.activity.fragment.RenterTravelOrderFragment;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.widget.PagerSlidingTabStrip;

/**
 * 
 * 描述：租车人查看行程信息的Activity
 */
public class RenterTravelOrderActivity extends ETBaseActivity{

	/**
	 * These three fields are the only cache the adapter hands out: getItem reuses a non-null one
	 * instead of building a new fragment.
	 */
	private RenterTravelOrderFragment fragment_handler_order=null;//处理中订单
	private RenterTravelOrderFragment fragment_doing_order=null;//进行中订单
	private RenterTravelOrderFragment fragment_finished_order=null;//已完成订单
	
	private FragmentManager fragment_manager=null;
	
	@BindView(id=R.id.psts_order_type_indicator)
	private PagerSlidingTabStrip tabs;// 顶部导航条
	
	@BindView(id=R.id.vp_tab_pager)
	private ViewPager pager;// 标签滑动页
	
	@Override
	public void loadContentView() {
		setContentView(R.layout.activity_order_types);
	}

	@Override
	public void loadDatas() {
		
	}

	@Override
	public void initWidget() {
		setActionBarTitle("行程");
		
		fragment_manager=getSupportFragmentManager();
		// After a recreation the manager has restored the pages, which the pager takes back by
		// their tags without calling getItem, so the fields are set from them here.
		fragment_handler_order=(RenterTravelOrderFragment) fragment_manager.findFragmentByTag("android:switcher:" + R.id.vp_tab_pager + ":0");
		fragment_doing_order=(RenterTravelOrderFragment) fragment_manager.findFragmentByTag("android:switcher:" + R.id.vp_tab_pager + ":1");
		fragment_finished_order=(RenterTravelOrderFragment) fragment_manager.findFragmentByTag("android:switcher:" + R.id.vp_tab_pager + ":2");
		
		pager.setAdapter(new OrderPagerAdapter(fragment_manager));
		// With three pages, an offscreen limit of 2 keeps every page alive from any position (on
		// page 0, pages 1 and 2 are both within two steps), so no cached fragment has its view
		// torn down while swiping.
		pager.setOffscreenPageLimit(2);
		tabs.setViewPager(pager);
		
		setTabsValue();
	}

	@Override
	public void handleMsg(Message msg) {
		
	}
	
	@SuppressLint("InlinedApi") private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics()));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics()));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#33b5e5"));
		// 设置选中Tab文字的颜色 
		tabs.setSelectedTextColor(Color.parseColor("#33b5e5"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}
	
	/********************************* 外部调用使用方法 **********************************************/
	public void setCurrentItem(int position){
		// The tab strip is bound to the pager, so selecting a tab here switches the visible page;
		// positions are 0 to 2, matching the titles.
		tabs.setCurrentItem(position);
	}
	
	/**
	 * This field is set inside getItem, or in initWidget from a restored page, so it is null until
	 * the pager has asked for page 0. Call the refresh methods only after the pager has built that
	 * page.
	 */
	public void refreshPendingOrders(){
		fragment_handler_order.refreshOrders();
	}
	
	/**
	 * Page 1 is the fragment built with "using" and page 2 the one built with "finish"; both
	 * follow the same null rule as refreshPendingOrders.
	 */
	public void refreshUsingOrders(){
		fragment_doing_order.refreshOrders();
	}
	
	public void refreshFinishedOrders(){
		fragment_finished_order.refreshOrders();
	}
	
	/*************************************界面内部类，外部不可访问 ********************************/
	private class OrderPagerAdapter extends FragmentPagerAdapter{

	    /**
	     * Index i labels page i, and getCount returns this array's length of 3, so the pager only
	     * asks getItem and getPageTitle for positions 0 to 2.
	     */
	    private final String[] titles = { "待处理", "进行中", "已完成" };
	    
	    public OrderPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        return titles[position];
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	Fragment fragment=null;
	    	// Each case creates its fragment once and returns the cached field on later calls; the
	    	// log lines print only on creation.
	    	switch (position) {
			case 0:
				if (fragment_handler_order==null) {
					System.out.println("创建进行中的Fragment");
					fragment_handler_order=new RenterTravelOrderFragment();
				}
				fragment = fragment_handler_order;
				break;

			case 1:
				if (fragment_doing_order==null) {
					System.out.println("创建已取消的Fragment");
					fragment_doing_order=new RenterTravelOrderFragment("using");
				}
				fragment=fragment_doing_order;
				break;
				
			case 2:
				if (fragment_finished_order==null) {
					System.out.println("创建已完成的Fragment");
					fragment_finished_order=new RenterTravelOrderFragment("finish");
				}
				fragment=fragment_finished_order;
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
		// On a successful login all three pages reload their orders, which relies on the pager
		// having already built them (see the note on refreshPendingOrders); on any other result
		// the user goes to the main activity.
		if (resultCode==Activity.RESULT_OK) {
			refreshPendingOrders();
			refreshUsingOrders();
			refreshFinishedOrders();
		}else{
			ActivitySkipUtil.skipMainActivity(this);
		}
	}
	
}
