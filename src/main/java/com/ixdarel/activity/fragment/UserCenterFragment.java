/*
 * Shows the logged-in user's avatar, name and phone above a two-tab pager of renter and owner
 * centre pages. onResume redraws the header only when the login user id differs from the one last
 * shown. It sends the main activity to the search-cars tab when no one is logged in. loadDatas
 * builds the pager on the child fragment manager and styles the tab strip. The header views open
 * the user settings screen, and any activity result redraws the header.
 */
package com.ixdarel.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.MainActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.UserInfoSettingActivity;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.widget.PagerSlidingTabStrip;

/**
 * 个人中心页面
 */
public class UserCenterFragment extends ETBaseFragment
{
	@BindView(id = R.id.layout_user_center)
	private RelativeLayout layout_user_center;
	@BindView(id = R.id.psts_user_indicator)
	private PagerSlidingTabStrip psts_user_indicator;
	@BindView(id = R.id.vp_tab_pager)
	private ViewPager vp_tab_pager;

	@BindView(click = true, id = R.id.layout_user_detail)
	private LinearLayout layout_user_detail;

	@BindView(click = true, id = R.id.iv_user_head)
	private ImageView iv_user_head;
	@BindView(click = true, id = R.id.tv_user_name)
	private TextView tv_user_name;
	@BindView(id = R.id.tv_user_phone)
	private TextView tv_user_phone;
	@BindView(click = true, id = R.id.iv_write_user_info)
	private ImageView iv_write_user_info;

	/** Fragment管理器 */
	private FragmentManager fragment_manager = null;
	private CustomPagerAdapter pager_adapter = null;
	// 租客个人中心
	private RenterCenterFragment renter_fragment = null;
	// 车主个人中心
	private OwnerCenterFragment owner_fragment = null;

	// 用户ID
	private String uid = null;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle)
	{
		View view = inflater.inflate(R.layout.fragment_user_center, container,
				false);
		return view;
	}

	@Override
	protected void initWidgets(View parentView)
	{
		super.initWidgets(parentView);
		setActionBarTitle("个人中心");
		setActionBarLeft(false);
		setActionBarRight(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// uid is stored after showUserInfo runs, even if that call found no user info and switched
		// tabs. After that, the same id will not redraw the header on the next resume.
		if (ETApplication.isLogin())
		{
			// 获取用户ID
			String id = ETApplication.getLoginUserId();
			if (id != null)
			{
				if (uid == null || !(uid.equals(id)))
				{
					showUserInfo();
					uid = id;
				}
			}
			else
			{
				// 地图找车
				MainActivity main_activity = (MainActivity) getActivity();
				main_activity.setSelectedTab(R.id.rb_search_cars);
			}
		}
		else
		{
			MainActivity main_activity = (MainActivity) getActivity();
			main_activity.setSelectedTab(R.id.rb_search_cars);
		}
	}

	@Override
	protected void loadDatas()
	{
		super.loadDatas();
		// The child fragment manager nests the two pages inside this fragment, so they follow its
		// lifecycle.
		fragment_manager = getChildFragmentManager();

		pager_adapter = new CustomPagerAdapter(fragment_manager);
		vp_tab_pager.setAdapter(pager_adapter);
		psts_user_indicator.setViewPager(vp_tab_pager);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		initIndicator(dm);
	}

	private void initIndicator(DisplayMetrics dm)
	{
		psts_user_indicator.setShouldExpand(true);
		psts_user_indicator.setDividerColor(Color.TRANSPARENT);
		// The dp and sp values are converted to pixels by screen density, then truncated by the
		// int cast. For example, 1.5dp at density 1.5 gives 2.25, which becomes 2 px.
		psts_user_indicator.setUnderlineHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, dm));
		psts_user_indicator.setIndicatorHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		psts_user_indicator.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		psts_user_indicator
				.setIndicatorColor(Color.parseColor("#33b5e5"));
		psts_user_indicator
				.setSelectedTextColor(Color.parseColor("#33b5e5"));
		psts_user_indicator.setTabBackground(0);
	}

	/**
	 * CustomPagerAdapter
	 * 
	 */
	private class CustomPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * The array length sets the page count, and each index matches the case in getItem.
		 */
		private final String[] titles =
		{ "租客", "车主" };

		public CustomPagerAdapter(FragmentManager fragmentManager)
		{
			super(fragmentManager);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}

		@Override
		public int getCount()
		{
			return titles.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			ETBaseFragment fragment = null;
			System.out.println("当前页面:" + position);
			switch (position)
			{
			case 0:
				// Pages are cached in outer fields, so repeated getItem calls return the same
				// instance. Positions other than 0 and 1 would return null, but getCount limits
				// the pager to two.
				if (renter_fragment == null)
					renter_fragment = new RenterCenterFragment();
				fragment = renter_fragment;
				break;
			case 1:
				if (owner_fragment == null)
					owner_fragment = new OwnerCenterFragment();
				fragment = owner_fragment;
				break;
			}
			return fragment;
		}
	}

	@SuppressLint("NewApi")
	private void showUserInfo()
	{
		// 获取用户信息
		JSONObject userInfo = ETApplication.getUserInfo();
		if (userInfo != null && !userInfo.isEmpty())
		{

			String url = userInfo.getString("faceIcon");
			// Relative avatar paths get the host prefix, so "/head/1.png" becomes
			// HttpUri.getHostUrl() + "/head/1.png". Values containing "://" are used as they are,
			// and null or empty values pass through unchanged.
			if (url != null && !url.isEmpty() && !url.contains("://"))
				url = HttpUri.getHostUrl() + url;
			System.out.println("头像地址:" + url);

			// 显示用户头像
			ETBaseActivity parent = (ETBaseActivity) getActivity();
			// The default user icon drawable is passed to loadBitmap together with the URL and the
			// target view.
			parent.getHttpDataProvider().loadBitmap(
					R.drawable.user_icon_default, url, iv_user_head);
			tv_user_name.setText(userInfo.getString("userName"));
			tv_user_phone.setText(ETApplication.getUserPhone());
		}
		else
		{
			((MainActivity) getActivity()).setSelectedTab(R.id.rb_search_cars);
			// Missing or empty user info is treated as a dropped login: the main activity returns
			// to the search tab and the user sees a toast.
			toastMessage("用户已掉线!");
		}
	}

	@Override
	protected void onWidgetClick(View v)
	{
		super.onWidgetClick(v);
		switch (v.getId())
		{
		// Three header views open the same settings screen, and its result comes back through
		// onActivityResult.
		case R.id.iv_user_head:
		case R.id.layout_user_detail:
		case R.id.iv_write_user_info:
			ActivitySkipUtil.skipActivityForResult(this,
					UserInfoSettingActivity.class,
					MarkUtils.REQUEST_CODE_MODIFY_USER, null);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request and result codes are ignored, so the header is redrawn after any returned
		// activity, including the user settings screen.
		super.onActivityResult(requestCode, resultCode, data);

		// 更新用户信息
		showUserInfo();
	}

}
