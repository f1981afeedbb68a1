/*
 * Runs the owner's user-center tab. It inflates the shared user-center layout, turns on the base
 * class's broadcast receiver, hides two sections and routes five entries to owner screens. A badge
 * on the rental entry counts stored owner messages. onStart recounts it from the message database
 * for the logged-in user, and handlerBroadcast adds one for each owner-tagged message that arrives
 * while the fragment is started.
 */
package com.ixdarel.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.activity.MainActivity;
import com.ixdarel.etzuche.activity.OwnerRentalOrderActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.activity.UserAuthenticationActivity;
import com.ixdarel.etzuche.activity.UserFinanceMainActivity;
import com.ixdarel.etzuche.activity.UserSystemSettingActivity;
import com.ixdarel.etzuche.appdata.MessageDao;
import com.ixdarel.etzuche.message.MessageObject;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;

/**
 * User center for owners. The shared layout is reused with the renter-only sections hidden.
 */
public class OwnerCenterFragment extends ETBaseFragment{

	/**
	 * Bound before initWidgets. Its visibility and text are the badge state that both onStart and
	 * handlerBroadcast read and write.
	 */
	@BindView(id = R.id.tv_owner_rental_tip)
	private TextView tv_owner_rental_tip;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.layout_user_center_content, container, false);
		// Set before returning so the base onCreateView sees it and creates the receiver.
		open_message_receiver = true;
		return view;
	}

	@Override
	protected void initWidgets(View parentView) {
		super.initWidgets(parentView);
		setViewVisibility(false, R.id.layout_user_travel, parentView);
		setViewVisibility(false, R.id.layout_renter_collection, parentView);
		addClickView(parentView, R.id.layout_user_account);
		addClickView(parentView, R.id.layout_user_verify);
		addClickView(parentView, R.id.layout_car_management);
		addClickView(parentView, R.id.layout_rent_voiture);
		addClickView(parentView, R.id.system_setting);
	}

	@Override
	protected void onWidgetClick(View v) {
		super.onWidgetClick(v);
		// Built on every click, but only the finance and authentication cases pass it on.
		Bundle data = new Bundle();
		data.putInt(MarkUtils.DATA_USER_TYPE, MarkUtils.DATA_VALUE_USER_TYPE_OWNER);
		switch (v.getId()) {
		case R.id.layout_user_account://财务收支
			ActivitySkipUtil.skipActivity(this, UserFinanceMainActivity.class, data);
			break;
		case R.id.layout_user_verify://车主认证
			// Started from the host activity: MainActivity answers request 53 with refresh_mark by
			// showing the share tab and reloading the cars.
			ActivitySkipUtil.skipActivityForResult(getActivity(), UserAuthenticationActivity.class,
					MarkUtils.REQUEST_CODE_USER_AUTHENTICATION, data);
			break;
		case R.id.layout_car_management://我的车辆:共享车辆页面
			((MainActivity) getActivity()).setSelectedTab(R.id.rb_share_car);
			break;
		case R.id.layout_rent_voiture://出租订单
			ActivitySkipUtil.skipActivity(this, OwnerRentalOrderActivity.class);
			break;
		case R.id.system_setting:
			ActivitySkipUtil.skipActivity(this, UserSystemSettingActivity.class);
			break;
		}
	}

	@Override
	public void onStart() {
		// The badge is recounted from stored owner messages on every start.
		super.onStart();
		if(ETApplication.isLogin() && ETApplication.getLoginUserId() != null){
			MessageDao message_dao = new MessageDao();
			// Counts stored messages tagged for owners for the current user. For example, 3 shows
			// the badge as "3", and 0 hides it and clears its text.
			int count = message_dao.getUserMessageCountByTag(MessageType.MSG_OWNER_TAG, ETApplication.getLoginUserId());
			if(count > 0){
				tv_owner_rental_tip.setVisibility(View.VISIBLE);
				tv_owner_rental_tip.setText(count+"");
			}else{
				tv_owner_rental_tip.setVisibility(View.GONE);
				tv_owner_rental_tip.setText("");
			}
			// The DAO is opened for each start and closed once the count is read.
			message_dao.closeDB();
		}else{
			// When logged out, the badge is hidden but its text is left as it was.
			tv_owner_rental_tip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void handlerBroadcast(Intent intent) {
		super.handlerBroadcast(intent);
		MessageObject obj = (MessageObject)intent.getExtras().getSerializable("message");
		if(obj.getMessageTag().equals(MessageType.MSG_OWNER_TAG)){
			// A hidden badge counts as zero, so the first message shows "1". Otherwise the shown
			// number is parsed and raised, so "4" becomes "5".
			if(tv_owner_rental_tip.getVisibility() == View.GONE){
				tv_owner_rental_tip.setVisibility(View.VISIBLE);
				tv_owner_rental_tip.setText("1");
			}else{
				try {
					// If the text is not a number, the exception is swallowed and the badge stays
					// unchanged.
					int count = Integer.parseInt(tv_owner_rental_tip.getText().toString());
					tv_owner_rental_tip.setText((++count)+"");
				} catch (Exception e) {
				}
			}
		}
	}
}
