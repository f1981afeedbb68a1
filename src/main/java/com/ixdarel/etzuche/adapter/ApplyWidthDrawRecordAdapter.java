/*
 * Binds cash withdrawal request records to list rows, each showing when the request was made, the
 * amount, its processing state and the account used. Rows are recycled through a holder kept in
 * the view tag. Every field is rewritten on each call, so a reused row does not keep the time,
 * state or account of an earlier record.
 */
package com.ixdarel.etzuche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.ApplyWidthDrawRecord;
import com.ixdarel.etzuche.utils.CalendarHelper;

import java.util.List;

public class ApplyWidthDrawRecordAdapter extends BaseAdapter {

	private List<ApplyWidthDrawRecord> records;
	private Context context;
	private LayoutInflater inflater;

	public ApplyWidthDrawRecordAdapter(Context context,
			List<ApplyWidthDrawRecord> records) {
		this.context = context;
		this.records = records;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		HelperView helperView;
		if (convertView == null) {
			helperView = new HelperView();
			convertView = inflater.inflate(
					R.layout.layout_apply_widthdraw_record, null);
			helperView.applyTime = (TextView) convertView
					.findViewById(R.id.tv_apply_time);
			helperView.applyMoneys = (TextView) convertView
					.findViewById(R.id.tv_apply_moneys);
			helperView.applyState = (TextView) convertView
					.findViewById(R.id.tv_apply_state);
			helperView.applyAccount = (TextView) convertView
					.findViewById(R.id.tv_apply_account);
			convertView.setTag(helperView);
		} else {
			helperView = (HelperView) convertView.getTag();
		}

		ApplyWidthDrawRecord record = records.get(position);
		// The creation time is read as seconds and narrowed to int before formatting; a missing
		// time shows an error label instead.
		if (record.getCreateTime() != null) {
			helperView.applyTime.setText(CalendarHelper
					.getDateStringFromSeconds(record.getCreateTime().intValue()));
		} else {
			helperView.applyTime.setText("数据错误");
		}
		helperView.applyMoneys.setText(record.getAmt());
		// Status is checked for null before each comparison, so an absent status does not fail on
		// unboxing; null and any value other than 0 or 1 fall through to the status error label.
		if (record.getStatus() != null && record.getStatus() == 0) {
			helperView.applyState.setText("处理中");
		} else if (record.getStatus() != null && record.getStatus() == 1) {
			helperView.applyState.setText("已处理");
		}else{
			helperView.applyState.setText("状态错误");
		}
		// The account column shows the card name, not the card number.
		helperView.applyAccount.setText(record.getCardName());
		return convertView;
	}

	private class HelperView {
		private TextView applyTime;// 申请时间
		private TextView applyMoneys;// 申请额度
		private TextView applyState;// 取现状态 0.处理中 ，1.已处理
		private TextView applyAccount;// 交易账号

	}

}
