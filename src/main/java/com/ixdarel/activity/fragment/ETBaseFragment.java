/*
 * Gives each subclass fragment one creation sequence, one click listener and an optional broadcast
 * receiver. Subclasses return the root view from inflaterView and may set open_message_receiver
 * there. onCreateView then builds the receiver and its filter once; onStart registers it on the
 * host activity and onStop unregisters it, so broadcasts reach handlerBroadcast only between those
 * two calls. The fragment is the OnClickListener for every view passed to addClickView. onClick
 * sends the action bar's left and right containers to back and next, and every other id to
 * onWidgetClick.
 */
package com.ixdarel.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.message.MessageType;
import com.ixdarel.etzuche.uiutil.AnnotateUtil;

/**
 * Base of the fragments, as ETBaseActivity is the screens': onCreateView inflates the layout,
 * binds the @BindView fields, looks up the action bar, then runs initWidgets and loadDatas.
 */
public abstract class ETBaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Created at most once, in onCreateView, and only if open_message_receiver was true by then;
	 * while null, onStart and onStop skip registration.
	 */
	private BroadcastReceiver message_receiver = null;
	/**
	 * Set it in inflaterView to receive MSG_RENTER and MSG_OWNER in handlerBroadcast while started.
	 */
	protected boolean open_message_receiver = false;
	/**
	 * Built together with message_receiver and used only when registering it.
	 */
	private IntentFilter filter = null;

	/**
	 * Resolved by initActionBar, from this fragment's layout or from the host window. The
	 * setActionBar methods use these without null checks, so they expect the matching views to
	 * exist there.
	 */
	private ImageView iv_actionbar_left;
	private TextView tv_actionbar_title;
	private FrameLayout layout_actionbar_right;

	/**
	 * 功能:加载Fragment的布局
	 * 结果:Fragment的根View
	 */
	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

	/**
	 * Runs after binding and action-bar lookup, so subclasses may call the setActionBar methods
	 * and addClickView here.
	 */
	protected void initWidgets(View parentView) {
	}

	protected void loadDatas() {
	}

	protected void onWidgetClick(View v) {
	}

	/**
	 * Called from the receiver's onReceive for MSG_RENTER or MSG_OWNER broadcasts, only while the
	 * fragment is started.
	 */
	protected void handlerBroadcast(Intent intent) {
	}

	/**
	 * Reached from onClick when this fragment's own left action-bar container is tapped.
	 */
	protected void back() {
	}

	protected void next() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflaterView(inflater, container, savedInstanceState);
		// Must run after inflaterView returns the root and before initWidgets, which may read the
		// bound fields.
		AnnotateUtil.initBindView(this, view);
		initActionBar(view);
		// initWidgets comes first, so list headers and footers exist before loadDatas sets adapters.
		initWidgets(view);
		loadDatas();
		// The flag is read only after inflaterView, so a subclass has to set it there; the null
		// check keeps an existing receiver if the view is created again.
		if (open_message_receiver && message_receiver == null) {
			message_receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					handlerBroadcast(intent);
				}
			};
			filter = new IntentFilter();
			// Priority 1000 places this receiver early for ordered broadcasts of these actions.
			filter.setPriority(1000);
			filter.addAction(MessageType.MSG_RENTER);
			filter.addAction(MessageType.MSG_OWNER);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop keeps the pair balanced across
		// repeated start and stop cycles.
		if (message_receiver != null) {
			getActivity().registerReceiver(message_receiver, filter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (message_receiver != null) {
			getActivity().unregisterReceiver(message_receiver);
		}
	}

	/**
	 * 功能:初始化标题栏。布局自带标题栏时由本Fragment处理其点击(左边back,右边next),
	 * 否则使用宿主界面的标题栏,点击仍由宿主界面处理
	 */
	private void initActionBar(View parentView) {
		// Whether the layout contains tv_actionbar_title decides whose bar this is; only a bar in
		// the fragment's own layout gets this fragment as its click listener.
		View bar = parentView;
		if (parentView.findViewById(R.id.tv_actionbar_title) != null) {
			addClickView(parentView, R.id.layout_actionbar_left);
			addClickView(parentView, R.id.layout_actionbar_right);
		} else {
			// Without its own bar, the views are looked up in the host window, and their click
			// handling is left to the host.
			bar = getActivity().getWindow().getDecorView();
		}
		iv_actionbar_left = (ImageView) bar.findViewById(R.id.iv_actionbar_left);
		tv_actionbar_title = (TextView) bar.findViewById(R.id.tv_actionbar_title);
		layout_actionbar_right = (FrameLayout) bar.findViewById(R.id.layout_actionbar_right);
	}

	public void setActionBarTitle(String name) {
		tv_actionbar_title.setText(name);
	}

	public void setActionBarLeft(boolean isShow) {
		iv_actionbar_left.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setActionBarLeft(boolean isShow, int res) {
		setActionBarLeft(isShow);
		if (isShow) {
			iv_actionbar_left.setImageResource(res);
		}
	}

	public void setActionBarRight(boolean isShow) {
		layout_actionbar_right.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置右边按钮为图标,layout_actionbar_right的第1个子View须为ImageView
	 */
	public void setActionBarRight(boolean isShow, int res) {
		setActionBarRight(isShow);
		if (isShow) {
			ImageView iv_actionbar_right = (ImageView) layout_actionbar_right.getChildAt(1);
			iv_actionbar_right.setVisibility(View.VISIBLE);
			iv_actionbar_right.setImageResource(res);
		}
	}

	/**
	 * 功能:给parentView中的View添加点击监听,找不到时跳过
	 */
	public void addClickView(View parentView, int res) {
		// Missing ids are skipped, so a layout may lack some of the listed views.
		View view = parentView.findViewById(res);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	public void setViewVisibility(boolean isShow, int res, View parentView) {
		View view = parentView.findViewById(res);
		if (view != null) {
			view.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	public void setTextViewValue(int res, String value, View parentView) {
		TextView tv = (TextView) parentView.findViewById(res);
		if (tv != null) {
			tv.setText(value);
		}
	}

	protected void toastMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 功能:统一处理点击事件,标题栏左右按钮走back/next,其余交给onWidgetClick
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_actionbar_left:
			back();
			break;
		case R.id.layout_actionbar_right:
			next();
			break;
		default:
			onWidgetClick(view);
			break;
		}
	}
}
