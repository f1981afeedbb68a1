/*
 * Lists VoitureInfoItemBean names and marks the one equal to the selected text with a check
 * drawable at the end of the text. Entries with id 0 are drawn on a grey background.
 */
package com.ixdarel.etzuche.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.VoitureInfoItemBean;

import java.util.List;

public class VoitureTextItemAdapter extends BaseAdapter {

    private List<VoitureInfoItemBean> datas = null;

    private Context context = null;
    /**
     * Null until setSelectedText is called; while null, no row shows the check.
     */
    private String selected_text = null;

    public VoitureTextItemAdapter(Context context,
            List<VoitureInfoItemBean> datas) {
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

    /**
     * Only stores the name; the check moves on the next redraw, so the caller must refresh the
     * list, for example with notifyDataSetChanged.
     */
    public void setSelectedText(String text) {
        this.selected_text = text;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        HelperView helper_view = null;
        if (view == null) {
            helper_view = new HelperView();
            view = LayoutInflater.from(context).inflate(
                    R.layout.layout_voiture_text_item, parent,false);
            helper_view.tv_text = (TextView) view.findViewById(R.id.layout_text);
            view.setTag(helper_view);
        } else {
            helper_view = (HelperView) view.getTag();
        }

        String text = datas.get(index).getName();
        // getName must be non-null, since equals is called on it.
        if (text.equals(selected_text)) {
            Drawable drawable = context.getResources().getDrawable(
                    R.drawable.ok_icon_bg);
            // Relative compound drawables need API 17, which the NewApi suppression on this method
            // covers; the end slot is on the right in left-to-right layouts.
            helper_view.tv_text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, drawable, null);
        } else {
            helper_view.tv_text.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null, null, null, null);
        }
        // Id 0 gets the grey background and every other id the normal item background, both reset
        // on each bind.
        if(datas.get(index).getId() == 0){
        	view.setBackgroundResource(R.color.gray);
    	} else {
    		view.setBackgroundResource(R.drawable.layout_item_background);
    	}
        helper_view.tv_text.setText(text);
        return view;
    }

    private class HelperView {
        private TextView tv_text;
    }
}
