/*
 * Renter's user-centre screen: it hides the owner-only sections and sends row taps to
 * verification, travel orders, saved cars or settings. A badge on the travel row counts unread
 * renter messages. It is read from the database on each start and raised by one for each
 * renter-tagged broadcast.
 */
package com.ixdarel.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.RenterTravelOrderActivity;
import com.ixdarel.etzuche.activity.UserAuthenticationActivity;
import com.ixdarel.etzuche.activity.UserCollectionCarsActivity;
import com.ixdarel.etzuche.activity.UserSystemSettingActivity;
import com.ixdarel.etzuche.appdata.MessageDao;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;

public class RenterCenterFragment extends ETBaseFragment{
	
	@BindView(id = R.id.layout_user_account, click = true)
	private LinearLayout layout_user_account;
	@BindView(id = R.id.layout_user_verify, click = true)
	private LinearLayout layout_user_verify;
	
	@BindView(id = R.id.tv_renter_travel_tip)
	private TextView tv_renter_travel_tip;
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.layout_user_center_content, container, false);
		open_message_receiver = true;
		return view;
	}

	@Override
	protected void initWidgets(View parentView) {
		super.initWidgets(parentView);
		// The four hidden views are owner-side sections not used in the renter's centre.
		setViewVisibility(false, R.id.layout_car_management, parentView);
		setViewVisibility(false, R.id.hide_in_rental, parentView);
		setViewVisibility(false, R.id.layout_rent_voiture, parentView);
		setViewVisibility(false, R.id.hide_in_rental01, parentView);
		addClickView(parentView, R.id.layout_user_verify);
		addClickView(parentView, R.id.layout_user_travel);
		addClickView(parentView, R.id.system_setting);
		addClickView(parentView, R.id.layout_renter_collection);
		setViewVisibility(true, R.id.tv_user_account_tip, parentView);
		setTextViewValue(R.id.tv_user_account_tip, "敬请期待", parentView);
		// The account row gets a gray background, and its tip text marks the feature as not yet
		// available.
		parentView.findViewById(R.id.layout_user_account).setBackgroundResource(R.color.shadow_gray);
	}
	
	@Override
	protected void onWidgetClick(View v) {
		super.onWidgetClick(v);
		switch (v.getId()) {
		case R.id.layout_user_verify:
			Bundle data = new Bundle();
			data.putInt("user_type", MarkUtils.DATA_VALUE_USER_TYPE_RENTER);
			// The verification screen is told the user is a renter.
			ActivitySkipUtil.skipActivity(this, UserAuthenticationActivity.class,data);
			break;
		case R.id.layout_user_travel://如出行
			// Started from the activity with request code 41, so the result goes to the activity,
			// not to this fragment.
			ActivitySkipUtil.skipActivityForResult(getActivity(), RenterTravelOrderActivity.class,41, null);
			break;
		case R.id.layout_renter_collection:
			ActivitySkipUtil.skipActivity(RenterCenterFragment.this, UserCollectionCarsActivity.class);
			break;
		case R.id.system_setting:
			ActivitySkipUtil.skipActivity(RenterCenterFragment.this, UserSystemSettingActivity.class);
			break;
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The badge shows the stored count of renter messages, and it is hidden when the count is
		// zero or no user is logged in.
		if(ETApplication.isLogin() && ETApplication.getLoginUserId() != null){
			MessageDao message_dao = new MessageDao();
			int count = message_dao.getUserMessageCountByTag(MessageType.MSG_RENTER_TAG, ETApplication.getLoginUserId());
			if(count > 0){
				tv_renter_travel_tip.setVisibility(View.VISIBLE);
				tv_renter_travel_tip.setText(count+"");
			}else{
				tv_renter_travel_tip.setVisibility(View.GONE);
				tv_renter_travel_tip.setText("");
			}
			message_dao.closeDB();
		}else{
			tv_renter_travel_tip.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		MessageObject obj = (MessageObject)intent.getExtras().getSerializable("message");
		// A hidden badge becomes "1", and a visible one is parsed and incremented, so "3" becomes
		// "4". Text that fails to parse is left unchanged.
		if(obj.getMessageTag().equals(MessageType.MSG_RENTER_TAG)){
			if(tv_renter_travel_tip.getVisibility() == View.GONE){
				tv_renter_travel_tip.setVisibility(View.VISIBLE);
				tv_renter_travel_tip.setText("1");
			}else{
				try {
					int count = Integer.parseInt(tv_renter_travel_tip.getText().toString());
					tv_renter_travel_tip.setText((++count)+"");
				} catch (Exception e) {
				}
			}
		}
	}
}
