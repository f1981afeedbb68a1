/*
 * Titled list of strings whose rows come from a SelectorItemAdapter that marks one entry as
 * selected. setDialogDatas builds a new adapter on each call, and setSelectedText changes the mark
 * only on that current adapter. Item clicks go straight to the ListView listener, not through the
 * base onClick.
 */
package com.ixdarel.etzuche.view.dialog;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.adapter.SelectorItemAdapter;
import com.ixdarel.etzuche.uiutil.BindView;

import java.util.List;

/**
 *
 * <p/>
 * <p/>
 * 类功能描述: ListView样式的
 *
 */
public class ListSelectorDialog extends ETBaseDialog {

    @BindView(id = R.id.tv_list_title)
    private TextView tv_list_title;
    @BindView(id = R.id.lv_selector_list)
    private ListView lv_selector_list;
    private SelectorItemAdapter adapter = null;

    public ListSelectorDialog(Context context) {
        super(context, R.layout.dialog_selector_list);
    }



    public ListSelectorDialog(Context context, int style) {
        // Passes -1 as the background, so the base class sets no window background and the given
        // style decides it.
        super(context, R.layout.dialog_selector_list, style, -1);
    }

    /**
     * 设置这个Dialog的标题.
     *
     * @param title 标题字符串String.
     */
    public void setDialogTitle(String title) {
        tv_list_title.setText(title);
    }

    /**
     * 设置数据.
     *
     * @param datas
     * @param select_text
     */
    public void setDialogDatas(List<String> datas, String select_text) {
        // Replaces any earlier adapter, so a selection set on the old adapter is not carried over.
        adapter = new SelectorItemAdapter(context, select_text, datas);
        lv_selector_list.setAdapter(adapter);
    }

    /**
     * ListView的item点击事件.
     *
     * @param listener
     */
    public void setListOnItemClickListener(AdapterView.OnItemClickListener listener) {
        lv_selector_list.setOnItemClickListener(listener);
    }

    /**
     * 设置选中字符串.
     *
     * @param selected_text 选中字符串
     */
    public void setSelectedText(String selected_text) {
        // Does nothing until setDialogDatas has created an adapter.
        if(adapter!=null){
            adapter.setSelectedText(selected_text);
        }
    }
}
