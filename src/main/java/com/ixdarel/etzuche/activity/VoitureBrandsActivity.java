/*
 * Shows car brands fetched over HTTP and sorted by initial letter, with a letter sidebar for
 * jumping and a pinned header that shows the current letter. The next group's first row pushes
 * that header up as it scrolls into place. The SectionIndexer methods use the char code of each
 * row's sort letter as the section number, and the sidebar, the scroll header and each other all
 * rely on that. Tapping a brand remembers it in bean and opens the item selector in series mode
 * for a result. When that result comes back, the brand is added to the returned JSON, and this
 * screen finishes with it as its own result.
 */
package com.ixdarel.etzuche.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdarel.etzuche.R;
import com.ixdarel.etzuche.adapter.SortGroupMemberAdapter;
import com.ixdarel.etzuche.entity.VoitureInfoItemBean;
import com.ixdarel.etzuche.htturi.HttpResponseHandler;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.uiutil.BindView;
import com.ixdarel.etzuche.uiutil.MarkUtils;
import com.ixdarel.etzuche.utils.CharacterParser;
import com.ixdarel.etzuche.view.LoadingDataView;
import com.ixdarel.etzuche.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 品牌选择界面
 */
public class VoitureBrandsActivity extends ETBaseActivity implements
		SectionIndexer {

	@BindView(id = R.id.lv_voiture_brands)
	private ListView lv_voiture_brands;
	@BindView(id = R.id.tv_nodata_tip)
	private TextView tv_nodata_tip;
	@BindView(id = R.id.sidebar)
	private SideBar sidebar;
	@BindView(id = R.id.tv_toast_dialog)
	private TextView tv_toast_dialog;
	@BindView(id = R.id.loading_view)
	private LoadingDataView load_view;
	@BindView(id = R.id.tv_title_datalog)
	private TextView tv_title_datalog;
	@BindView(id = R.id.layout_title)
	private LinearLayout layout_title;

	// 汉字转换成拼音的类
	private CharacterParser characterParser = CharacterParser.getInstance();

	/**
	 * Stays null until the first successful load; the index methods treat null as having no rows.
	 */
	private List<VoitureInfoItemBean> brand_datas;
	/**
	 * Brand tapped last, kept so onActivityResult can attach it to the JSON the selector sends
	 * back.
	 */
	private VoitureInfoItemBean bean;
	private SortGroupMemberAdapter adapter;
	/**
	 * Starts at -1 so that the very first onScroll call always refreshes the pinned header.
	 */
	private int lastFirstVisibleItem = -1;

	@Override
	public void loadContentView() {

		setContentView(R.layout.activity_voiture_brands);

	}

	@Override
	public void loadDatas() {
		httpDataProvider.getVoitureBrands(new HttpResponseHandler() {

			@Override
			public void failed(int err, String reason) {

				// The retry click shows the loading state again and calls loadDatas, which sends a
				// fresh request with a new handler.
				load_view.setFailState("加载数据失败，点击重试", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						load_view.setLoadingState("加载数据中...");
						loadDatas();

					}
				});
			}

			@Override
			public void complete(JSONObject data) {
				load_view.setSuccessState();
				System.out.println("加载数据:" + data.toJSONString());

				// Each successful load builds a new list and a new adapter over that same list, so
				// list indexes and row positions match.
				brand_datas = getBrandsFromJson(data);

                adapter = new SortGroupMemberAdapter(VoitureBrandsActivity.this, brand_datas);
				lv_voiture_brands.setAdapter(adapter);

			}
		});
	}

	@Override
	public void initWidget() {
		setActionBarTitle("品牌");
		
		sidebar.setTextView(tv_toast_dialog);

		// Sidebar letters are turned into a char code and looked up with this screen's
		// getPositionForSection, which also answers before the brands have loaded.
		sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_voiture_brands.setSelection(position);
				}

			}
		});

		lv_voiture_brands.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// The index is used directly on brand_datas because the adapter was built over
				// that list.
				VoitureInfoItemBean info = brand_datas.get(index);
				bean = info;
				Bundle data = new Bundle();
				data.putSerializable("voiture_item", info);
				// Series mode makes the selector load series by this brand's id; the request code
				// is matched again in onActivityResult.
				data.putInt("voiture_item_type", MarkUtils.DATA_VALUE_VOITURE_ITEM_SERIES);
				ActivitySkipUtil.skipActivityForResult(
						VoitureBrandsActivity.this,
						VoitureItemSelectorActivity.class,
						MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_SERIES, data);
			}
		});

		lv_voiture_brands.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// These are char codes of sort letters. nextSecPosition is where the next row's
				// letter first appears. With rows A, A, B and firstVisibleItem 1, the next section
				// is 66, its first position is 2, and 2 equals 1 + 1, so row 1 is the last of its
				// group.
				int section = getSectionForPosition(firstVisibleItem);
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				int nextSecPosition = getPositionForSection(nextSection);

				// Only when the top row changes is the header reset to its place and given the
				// letter of the top row's group.
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_title
							.getLayoutParams();
					params.topMargin = 0;
					layout_title.setLayoutParams(params);

					if (brand_datas != null && brand_datas.size() > 0) {
					tv_title_datalog.setText(brand_datas.get(
							getPositionForSection(section)).getSortLetters());
					}else {
					tv_title_datalog.setText("A");
					}

				}

				// When the next row starts a new group, the header moves up by the amount the top
				// row's bottom has gone above the header height. Example: titleHeight 40 and
				// bottom 25 give a topMargin of -15.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = layout_title.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout_title
								.getLayoutParams();
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							layout_title.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								layout_title.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	@Override
	public void handleMsg(Message msg) {

	}

	/**
	 * Reads the "brand" array into beans holding id, name and a sort letter, then sorts them with
	 * Collections.sort, which relies on the bean's natural ordering. A missing array gives an
	 * empty list.
	 */
	private List<VoitureInfoItemBean> getBrandsFromJson(JSONObject json) {
		JSONArray brand_array = json.getJSONArray("brand");
		List<VoitureInfoItemBean> list_beans = new ArrayList<VoitureInfoItemBean>();

		if (brand_array != null) {
			int size = brand_array.size();
			for (int i = 0; i < size; i++) {
				JSONObject obj = brand_array.getJSONObject(i);
				VoitureInfoItemBean bean = new VoitureInfoItemBean();
				bean.setId(obj.getInteger("id"));
				bean.setName(obj.getString("name"));

				// Takes the first character of getSelling's result for the name and upper-cases
				// it, so getSelling must return at least one character.
				String sortString = characterParser.getSelling(bean.getName())
						.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					// Anything that is not A to Z, such as a leading digit, is grouped under "#".
					bean.setSortLetters(sortString.toUpperCase());
				} else {
					bean.setSortLetters("#");
				}

				list_beans.add(bean);

			}

			// 根据a-z进行排序源数据
			Collections.sort(list_beans);

			return list_beans;
		}

		return list_beans;
	}

	/**
	 * 
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the char code of the row's sort letter, or 65 ("A") while there is no such row.
		if (brand_datas != null && position < brand_datas.size()) {
			return brand_datas.get(position).getSortLetters().charAt(0);
		} else {
			return 65;
		}
	}

	/**
	 * 
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan that returns the first row whose upper-cased sort letter equals the char
		// code; for example 66 matches "B". It returns -1 when no row matches or nothing has
		// loaded yet.
		if (brand_datas != null) {
			for (int i = 0; i < brand_datas.size(); i++) {
				String sortStr = brand_datas.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied; all lookups go through the two char-code methods above.
		return null;
	}

	@Override
	protected void handleLoginRequest(int resultCode, Intent data) {
		super.handleLoginRequest(resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			load_view.setLoadingState("加载数据中...");
			loadDatas();
		} else {
			ActivitySkipUtil.skipMainActivity(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selector returns a "json_string" result. The stored brand is added to it under
		// "brand", and the string is written back into the same intent, which then becomes this
		// screen's result.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MarkUtils.REQUEST_CODE_SHARE_CAR_SELECT_SERIES:
			// Only the presence of data is checked here, not resultCode; without data the screen
			// stays open.
			if (data != null) {
				JSONObject obj = JSONObject.parseObject(data.getExtras()
						.getString("json_string"));
				obj.put("brand", bean);
				Bundle datas = new Bundle();
				datas.putString("json_string", obj.toJSONString());
				data.putExtras(datas);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
