/*
 * Keeps a car list and a car map as two children of one container and switches between them with
 * the action bar's left button. A switch passes the visible child's conditions Bundle to the other
 * child and reloads that child 500 ms later. The right button opens CarSearchActivity with request
 * code 1. An OK result from it reloads the map child. Each switch is one transaction that shows or
 * adds the chosen child and hides the other one.
 */
package com.ixdarel.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdarel.etzuche.activity.CarSearchActivity;
import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;

/***************************************
* 描述说明: 搜索车辆
***************************************/
public class SearchCarsFragment extends ETBaseFragment {

	private FragmentManager fragment_manager;

	private SearchCarsListFragment fragment_search_car_list;

	private SearchCarMapFragment fragment_search_car_map;

	private final int FRAGMENT_CAR_LIST = 1;

	private final int FRAGMENT_CAR_MAP = 2;

	/**
	 * Records which child is visible. back() reads it to pick the direction of the switch, and
	 * every setShowFragment call updates it.
	 */
	private int show_fragment = FRAGMENT_CAR_LIST;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup parent,Bundle bundle) {
		View view = inflater.inflate(R.layout.fragment_search_cars, parent,false);
		return view;
	}

	@Override
	protected void initWidgets(View parent) {
		super.initWidgets(parent);
		setActionBarTitle("随易租车");
		setActionBarLeft(true, R.drawable.map);
		setActionBarRight(true, R.drawable.search);
		fragment_manager = getChildFragmentManager();
		// After a recreation the child manager has restored both children; they are taken back
		// here, so none is added twice.
		fragment_search_car_list = (SearchCarsListFragment) fragment_manager.findFragmentByTag("car_list");
		fragment_search_car_map = (SearchCarMapFragment) fragment_manager.findFragmentByTag("car_map");
		// The map goes first and then the list. The first call adds or shows the map and has
		// nothing yet to hide. The second call adds the list and hides the map, leaving both
		// attached with only the list visible.
		setShowFragment(FRAGMENT_CAR_MAP);
		setShowFragment(FRAGMENT_CAR_LIST);
	}

	@Override
	protected void next() {
		super.next();
		// Request code 1 is the code onActivityResult matches to send the returned conditions to
		// the map child.
		ActivitySkipUtil.skipActivityForResult(this, CarSearchActivity.class, 1, null);
	}

	@Override
	protected void back() {
		super.back();
		final ETBaseActivity parent = (ETBaseActivity) getActivity();
		// From list to map: the left icon becomes the list icon and the list's Bundle is handed to
		// the map. The map then reloads with it through a task the parent activity runs 500 ms
		// later, not within this call.
		if (show_fragment == FRAGMENT_CAR_LIST) {
			setActionBarLeft(true, R.drawable.liebiao);
			setShowFragment(FRAGMENT_CAR_MAP);
			final Bundle datas = fragment_search_car_list.getSearchConditions();
			fragment_search_car_map.setSearchConditions(datas);
			parent.postTaskDelayed(new Runnable() {
				
				@Override
				public void run() {
					fragment_search_car_map.refreshDatas(datas);
					
				}
			}, 500);
		} else if (show_fragment == FRAGMENT_CAR_MAP) {
			setActionBarLeft(true, R.drawable.map);
			setShowFragment(FRAGMENT_CAR_LIST);
			final Bundle datas = fragment_search_car_map.getSearchConditions();
			fragment_search_car_list.setSearchConditions(datas);
			parent.postTaskDelayed(new Runnable() {
				
				@Override
				public void run() {
					fragment_search_car_list.refreshDatas(datas);
					
				}
			}, 500);
		}
	}

	private void setShowFragment(int show) {
		show_fragment = show;
		FragmentTransaction ft = fragment_manager.beginTransaction();
		ft.setCustomAnimations(R.animator.frame_open, R.animator.frame_close);
		switch (show) {
		case FRAGMENT_CAR_LIST:
			if (fragment_search_car_list == null) {
				fragment_search_car_list = new SearchCarsListFragment();
				ft.add(R.id.fragment_container, fragment_search_car_list, "car_list");
			} else {
				ft.show(fragment_search_car_list);
			}
			// From here on, show names the child that was not chosen, so hideFragments hides only
			// that one.
			show = FRAGMENT_CAR_MAP;
			break;
		case FRAGMENT_CAR_MAP:
			if (fragment_search_car_map == null) {
				fragment_search_car_map = new SearchCarMapFragment();
				ft.add(R.id.fragment_container, fragment_search_car_map, "car_map");
			} else {
				ft.show(fragment_search_car_map);
			}
			show = FRAGMENT_CAR_LIST;
			break;
		default:
			break;
		}
		hideFragments(ft, show);
		// commitAllowingStateLoss lets the switch go through even after the activity saved its
		// state, though a change made then may be lost when the activity is recreated.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Hides a child only when it exists and matches show. With an unknown value of show, nothing
	 * is hidden.
	 */
	private void hideFragments(FragmentTransaction ft, int show) {
		if (fragment_search_car_map != null && show == FRAGMENT_CAR_MAP) {
			ft.hide(fragment_search_car_map);
		}
		if (fragment_search_car_list != null && show == FRAGMENT_CAR_LIST) {
			ft.hide(fragment_search_car_list);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The map child is reloaded with the returned extras whichever child is visible at
				// the time.
				fragment_search_car_map.refreshDatas(data.getExtras());
				break;
			}
		}
	}
}
