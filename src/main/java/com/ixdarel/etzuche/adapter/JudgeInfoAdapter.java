/*
 * Binds user reviews to list rows showing the reviewer's avatar, name, review time and text. The
 * adapter's context has to be an ETBaseActivity. For each row, that activity's HTTP data provider
 * loads the avatar into the row's circular image view, and the call also passes a default user
 * icon.
 */
package com.ixdarel.etzuche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.JudgeInfo;
import com.ixdarel.etzuche.htturi.HttpUri;
import com.ixdarel.etzuche.utils.CalendarHelper;
import com.ixdarel.etzuche.widget.CircleImageView;

import java.util.List;

/**
 * @describe 显示评价列表的Adapter
 * 
 */
public class JudgeInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<JudgeInfo> judges = null;
	private Context context;

	public JudgeInfoAdapter(Context context, List<JudgeInfo> judges) {
		this.judges = judges;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return judges.size();
	}

	@Override
	public Object getItem(int position) {
		return judges.get(position);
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
			convertView = inflater.inflate(R.layout.layout_judge_item, parent,
					false);

			holderView.judgerUserHead = (CircleImageView) convertView
					.findViewById(R.id.civ_judge_user_head);
			holderView.judgerUserName = (TextView) convertView
					.findViewById(R.id.tv_judge_user_name);

			holderView.judgeTimes = (TextView) convertView
					.findViewById(R.id.tv_judge_time);
			holderView.judgeContents = (TextView) convertView
					.findViewById(R.id.tv_judge_info);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		JudgeInfo info = judges.get(position);
		// The cast throws ClassCastException when the adapter was built with any other kind of
		// context.
		ETBaseActivity parentActivity = (ETBaseActivity) context;
		String url = info.getFaceIcon();
		// Relative icon paths are made absolute by prefixing the host URL; "/face/1.png" becomes
		// the host URL followed by that path. A value that already contains "://", or a null
		// value, is passed on unchanged.
		if (url != null && !url.contains("://")) {
			url = HttpUri.getHostUrl() + url;
		}
		parentActivity.getHttpDataProvider()
		.loadBitmap(R.drawable.user_icon_default,
				url,
				holderView.judgerUserHead);
		holderView.judgerUserName.setText(info.getUserName());
		// The review time is read as seconds. Without it, the row shows an error label, which also
		// overwrites a time left by a recycled row.
		if (info.getJudgeTime() != null) {
			holderView.judgeTimes.setText(CalendarHelper
					.getDateStringFromSeconds(info.getJudgeTime().longValue()));
		} else {
			holderView.judgeTimes.setText("数据错误");
		}

		holderView.judgeContents.setText(info.getContent());

		return convertView;
	}

	private class HolderView {
		private CircleImageView judgerUserHead;
		private TextView judgerUserName;
		private TextView judgeTimes;
		private TextView judgeContents;
	}

}
