/*
 * Backs a list of brand entries grouped by the first character of sortLetters, and acts as its
 * SectionIndexer. A section is simply the char code of that character. getSectionForPosition maps
 * a row to its group, and getPositionForSection scans for the group's first row. getView combines
 * the two to show the letter header only on a group's first row, which needs datas sorted so that
 * each group is contiguous.
 */
package com.ixdarel.etzuche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.VoitureInfoItemBean;

import java.util.List;

/**
 * 按拼音首字母分组的品牌列表,每组第一项上方显示该组字母
 */
public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer {
	private List<VoitureInfoItemBean> datas = null;
	private Context context = null;

	public SortGroupMemberAdapter(Context context, List<VoitureInfoItemBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		HelperView helper_view;
		if (view == null) {
			helper_view = new HelperView();
			view = LayoutInflater.from(context).inflate(R.layout.layout_brand_sort_item, parent, false);
			helper_view.tv_letter = (TextView) view.findViewById(R.id.tv_brand_letter);
			helper_view.tv_name = (TextView) view.findViewById(R.id.tv_brand_name);
			view.setTag(helper_view);
		} else {
			helper_view = (HelperView) view.getTag();
		}

		VoitureInfoItemBean bean = datas.get(position);
		// 该组的第一项显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			helper_view.tv_letter.setVisibility(View.VISIBLE);
			helper_view.tv_letter.setText(bean.getSortLetters());
		} else {
			helper_view.tv_letter.setVisibility(View.GONE);
		}
		helper_view.tv_name.setText(bean.getName());
		return view;
	}

	/**
	 * 根据位置获取分组首字母的Char值
	 */
	@Override
	public int getSectionForPosition(int position) {
		return datas.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分组首字母的Char值获取该字母第一次出现的位置,没有时返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// A linear scan from the top, so the cost grows with the list length, and each getView
		// call pays it.
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private class HelperView {
		private TextView tv_letter;
		private TextView tv_name;
	}
}
