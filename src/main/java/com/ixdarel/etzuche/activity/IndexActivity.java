/*
 * Launch screen: on first run it shows three swipeable guide pages with a dot indicator; on later
 * runs it hides them and moves to MainActivity after three seconds. loadDatas inflates the pages
 * and builds the adapter, and initWidget attaches both and then calls checkAppUsed, which reads
 * and sets the "appused" flag. On first run the only way onward is the button on the last page.
 * The push library's resume and pause hooks follow this screen's lifecycle.
 */
package com.ixdarel.etzuche.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixdarel.etzuche.adapter.CustomPagerAdapter;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.utils.SharedPreferencesUtils;
import com.ixdarel.etzuche.widget.CircleIndicator;

import java.util.ArrayList;

public class IndexActivity extends ETBaseActivity {
	
	@BindView(id=R.id.asvp_index_view)
	private ViewPager view_pager;
	
	@BindView(id=R.id.ci_index)
	private CircleIndicator circle_index;
	
	private CustomPagerAdapter pager_adapter;
	
	private ArrayList<View> guide_views = new ArrayList<View>(3);

	@Override
	public void loadDatas() {
		// Passes 1 to 3 because getGuideView fills pages by those values; any other value would
		// return an unfilled page.
		for(int index = 0;index < 3; index++){
			guide_views.add(getGuideView(index+1));
		}
		pager_adapter = new CustomPagerAdapter(guide_views);
	}

	@Override
	public void initWidget() {
		view_pager.setAdapter(pager_adapter);
		circle_index.setViewPager(view_pager);
		checkAppUsed();
	}

	@Override
	public void handleMsg(Message msg) {
		
	}
	
	@Override
	@SuppressLint("NewApi")
	public void loadContentView() {
		setContentView(R.layout.activity_index);
	}
	
	/**
	 * Paired with onPause so the push library sees when this screen is in the foreground.
	 */
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	
	/**
	 * 
	 * 功能:检查应用是否之前使用过
	 * 参数:void
	 * 结果:void
	 */
	private void checkAppUsed(){
		boolean app_useed = SharedPreferencesUtils.getBooleanByKey(this, "appused");
		if(app_useed){
			view_pager.setVisibility(View.GONE);
			circle_index.setVisibility(View.GONE);
			intoMain();
		}else{
			// The flag is saved as soon as the guide first shows, so the guide is skipped next
			// launch even if the user leaves before the last page.
			SharedPreferencesUtils.setBooleanByKey(this, "appused", true);
		}
	}
	
	private void intoMain(){
		// Posted on the base class handler, so onDestroy's removeCallbacksAndMessages drops it if
		// the screen is destroyed before the three seconds pass.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, 3000);
		
	}
	
	private View getGuideView(int index){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_guide_page, null);
		ImageView index_icon = (ImageView) view.findViewById(R.id.iv_guide_icon);
		TextView index_title = (TextView) view.findViewById(R.id.tv_guide_title);
		TextView index_intro = (TextView)view.findViewById(R.id.tv_guide_info);
		Button bt_into = (Button)view.findViewById(R.id.enter_show_pager);
		// The first two pages hide the enter button; only the third wires it to open MainActivity
		// and close this screen.
		if(index == 1){
			index_icon.setImageResource(R.drawable.first_guide);
			index_title.setText("第一家");
			index_intro.setText("湖南本土共享租车服务平台");
			bt_into.setVisibility(View.GONE);
		}else if(index == 2){
			index_icon.setImageResource(R.drawable.second_guide);
			index_title.setText("社区");
			index_intro.setText("邻居与您的租车与共享");
			bt_into.setVisibility(View.GONE);
		}else if(index == 3){
			index_icon.setImageResource(R.drawable.thrid_guide);
			index_title.setText("出行");
			index_intro.setText("随时随地,车就在您身边");
			bt_into.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(IndexActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		return view;
	}

}
