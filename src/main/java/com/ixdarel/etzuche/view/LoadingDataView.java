/*
 * A status panel that inflates its own layout and switches between three looks: a spinner with a
 * message, a tip icon with a message, or hidden. Callers pick a look by calling one of the
 * set…State methods. Each method sets the panel's own visibility and toggles the spinner and the
 * icon, so the most recent call decides what is shown.
 */
package com.ixdarel.etzuche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.widget.CircularProgressView;

public class LoadingDataView extends LinearLayout {

	private CircularProgressView cpv_loading_progress;
	private ImageView iv_loaded_tip;
	private TextView tv_loading_tip;

	public LoadingDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_loading_view,
				this, true);
		cpv_loading_progress = (CircularProgressView) findViewById(R.id.cpv_loading_progress);
		iv_loaded_tip = (ImageView) findViewById(R.id.iv_loaded_tip);
		tv_loading_tip = (TextView) findViewById(R.id.tv_loading_tip);
	}

	public void setLoadingState(String message) {
		setVisibility(View.VISIBLE);
		iv_loaded_tip.setVisibility(View.GONE);
		cpv_loading_progress.setVisibility(View.VISIBLE);
		tv_loading_tip.setText(message);
	}

	public void setFailState(String message, View.OnClickListener listener) {
		setVisibility(View.VISIBLE);

		cpv_loading_progress.setVisibility(View.GONE);
		iv_loaded_tip.setVisibility(View.VISIBLE);
		tv_loading_tip.setText(message);

		// A tap anywhere on the panel goes to this listener. setLoadingState and
		// setEmptyResultState never clear it, so a retry listener stays attached until another
		// setFailState call replaces it.
		setOnClickListener(listener);
	}

	public void setSuccessState() {
		setVisibility(View.GONE);
	}

	public void setEmptyResultState(String tip) {
		setVisibility(View.VISIBLE);

		cpv_loading_progress.setVisibility(View.GONE);
		iv_loaded_tip.setVisibility(View.VISIBLE);
		tv_loading_tip.setText(tip);
	}

}
