/*
 * Lists a user's bound bank cards as single text rows, each naming the bank and the last four
 * digits of the card number. A check icon marks the row whose index equals the selected index. The
 * selection starts at the first card and changes only through setSelectedIndex.
 */
package com.ixdarel.etzuche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.UserBankCard;

import java.util.List;

/**
 * @describe 个人用户已经绑定的银行卡显示的列表
 *
 */
public class BankCardItemAdapter extends BaseAdapter {
	private Context context = null;
	private List<UserBankCard> bankcards = null;
	private LayoutInflater inflater = null;
	private int selected_index = 0;

	public BankCardItemAdapter(Context context, List<UserBankCard> bankcards) {
		this.context = context;
		this.bankcards = bankcards;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return bankcards.size();
	}

	@Override
	public Object getItem(int position) {
		return bankcards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(
					R.layout.layout_selector_list_view_item, null);
			holderView.tv_selector_text = (TextView) convertView
					.findViewById(R.id.tv_select_text);

			holderView.tv_selector_icon = (ImageView) convertView
					.findViewById(R.id.iv_select_icon);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.tv_selector_text.setText(getBankCardInfo(bankcards
				.get(position)));
		if (position == selected_index) {
			// 设置当前选中的图片
			holderView.tv_selector_icon
					.setImageResource(R.drawable.ok_icon_bg);
		} else {
			// Resource id 0 leaves the icon empty, which removes a check mark that a recycled row
			// may still show.
			holderView.tv_selector_icon.setImageResource(0);
		}
		return convertView;
	}

	/**
	 * Builds the label from the bank name, a fixed card-type suffix and the last four characters
	 * of the card number; a number ending in 1234 gives a label ending with 1234 in parentheses.
	 * The card number must be non-null and at least four characters long, or substring throws.
	 */
	public String getBankCardInfo(UserBankCard bankcard) {
		String bank_info = bankcard.getBankName() + "信用卡";
		String bank_no = bankcard.getCardNo();
		String end_code = bank_no.substring(bank_no.length() - 4,
				bank_no.length());
		bank_info = bank_info + "(尾号" + end_code + ")";
		return bank_info;
	}

	/**
	 * Does not refresh the list; call notifyDataSetChanged afterwards so the check mark moves.
	 */
	public void setSelectedIndex(int index) {
		selected_index = index;
	}

	private class HolderView {
		private TextView tv_selector_text;
		private ImageView tv_selector_icon;

	}
}
