/*
 * Lists trade records, each row showing the amount and the creation time formatted by
 * CalendarHelper from seconds.
 */
package com.ixdarel.etzuche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.OrderTradeDetailInfo;
import com.ixdarel.etzuche.utils.CalendarHelper;

import java.util.List;

public class UserFinanceBalanceAdapter extends BaseAdapter{

	private Context context;
	private List<OrderTradeDetailInfo> trades = null;
	private LayoutInflater inflater;
	public UserFinanceBalanceAdapter(Context context,List<OrderTradeDetailInfo> list) {
		this.context = context;
		this.trades = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return trades.size();
	}

	@Override
	public Object getItem(int position) {
		return trades.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HelperView helper_view = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_finance_detail, parent, false);
			helper_view = new HelperView();
			helper_view.tv_trade_time = (TextView) convertView.findViewById(R.id.tv_trade_time);
			helper_view.tv_trade_moneys = (TextView) convertView.findViewById(R.id.tv_trade_moneys);
			convertView.setTag(helper_view);
		}else{
			helper_view = (HelperView) convertView.getTag();
		}
		
		OrderTradeDetailInfo info = trades.get(position);
		if (info != null) {
			// The amount is turned into text by string concatenation, with no unit or rounding
			// applied here.
			helper_view.tv_trade_moneys.setText(info.getAmt()  + "");
			// A null create time shows the error label instead of a date, so a reused row never
			// keeps another trade's time.
			if (info.getCreateTime() != null) {
				// intValue narrows the stored seconds to int before formatting.
				helper_view.tv_trade_time.setText(CalendarHelper.getDateStringFromSeconds(info.getCreateTime().intValue()));
			}else{
				helper_view.tv_trade_time.setText("数据错误");
			}
		}
		return convertView;
	}
	
	/**
	 * Row views kept as the convertView tag so lookups run once per inflated row.
	 */
	private class HelperView {

		TextView tv_trade_time;
		TextView tv_trade_moneys;
	}
}
