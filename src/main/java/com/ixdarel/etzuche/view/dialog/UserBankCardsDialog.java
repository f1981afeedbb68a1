/*
 * Shows a bank-card list dialog at 60% of the display width. setDialogDatas copies the caller's
 * cards into a list the dialog keeps and sets the starting selection. A tap on a row records its
 * position, highlights it and dismisses the dialog, and getCurrentBankCard then returns the card
 * at that position. The add-card entry gets its handler only from setAddBankCard.
 */
package com.ixdarel.etzuche.view.dialog;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.adapter.BankCardItemAdapter;
import com.ixdarel.etzuche.entity.UserBankCard;
import com.ixdarel.etzuche.uiutil.BindView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行卡dialog
 */
public class UserBankCardsDialog extends ETBaseDialog {
	@BindView(id=R.id.lv_bankcard_list)
	private ListView lv_bankcard_list;
	@BindView(id=R.id.tv_add_bankcard)
	private TextView tv_add_bankcard;
	
	/**
	 * Created on the first setDialogDatas call and refilled in place afterwards, so the list
	 * object given to the adapter is the one later calls update.
	 */
	private List<UserBankCard> bankcards;
	private BankCardItemAdapter adapter = null;
	private int selected_index = 0;	// 选中的BankCardItem

	public UserBankCardsDialog(Context context) {
		super(context, R.layout.dialog_userbankcards);
	}

	
	@Override
	protected void initWidget() {
		super.initWidget();
	}
	
	/**
	 * 设置银行卡列表数据
	 * @param data_bankcards : 银行列表数据
	 */
	public void  setDialogDatas(List<UserBankCard> data_bankcards, int index) {
		if(bankcards == null) {
			bankcards = new ArrayList<UserBankCard>();
		}
		addDatas(bankcards, data_bankcards);
		// The adapter and item listener are set up only once; later calls refresh the data and
		// selection.
		if(adapter == null) {
			adapter = new BankCardItemAdapter(context, bankcards);
			lv_bankcard_list.setAdapter(adapter);
			lv_bankcard_list.setOnItemClickListener(item_click);
		}
		// index sets both the adapter's highlight and selected_index, which getCurrentBankCard
		// reads; a tapped row changes both.
		selected_index = index;
		adapter.setSelectedIndex(index);
		adapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * 添加银行卡数据
	 * @param data_bankcards
	 */
	private void addDatas(List<UserBankCard> list_bankcards, List<UserBankCard> data_bankcards) {
		if(list_bankcards != null && list_bankcards.size() > 0) {
			list_bankcards.clear();
		}
		if(data_bankcards != null) {
			int size = data_bankcards.size();
			for(int i = 0; i < size; i++) {
				list_bankcards.add(data_bankcards.get(i));
			}
		}
	}
	
	/**
	 * 获取当前选中的BankAcrds
	 * @return
	 */
	public UserBankCard getCurrentBankCard() {
		UserBankCard bankcard = null;
		// Returns null when no data was set or the list is empty. Otherwise it returns the card at
		// selected_index; for example, index 1 of three cards gives the second card.
		if(bankcards != null && bankcards.size() > 0) {
			bankcard = bankcards.get(selected_index);
		}
		return bankcard;
	}
	
	/**
	 * 取得当前选中的银行卡列表元素
	 */
	public int getCurrentBankCardItem() {
		return this.selected_index;
	}
	
	/**
	 * 增加银行卡
	 * @param listener
	 */
	public void setAddBankCard(View.OnClickListener listener) {
		tv_add_bankcard.setOnClickListener(listener);
	}
	
	/**
	 * 设置对话框的属性
	 * （大小、宽度等）
	 */
	@Override
	protected void setDialogWindowAttrs() {
		super.setDialogWindowAttrs();
		WindowManager m = ((ETBaseActivity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// For example, a display 1080 pixels wide gives a dialog 648 pixels wide; the cast to int
		// truncates any fraction.
		p.width = (int) (d.getWidth() * 0.6); // 宽度
		window.setAttributes(p); // 设置生效
	}
	
	/**
	 * 列表选中事件处理
	 */
	private AdapterView.OnItemClickListener item_click = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position is stored before dismiss, so getCurrentBankCard already returns the
			// tapped card by the time the dialog closes.
			selected_index = position;
			adapter.setSelectedIndex(position);
			adapter.notifyDataSetChanged();
			dismiss();
		}};
}
