/*
 * Binds each Voiture in a shared-car list to a row showing photo, brand, series, day price, plate,
 * gearbox, year and verification state. Rows are reused through the HelperView tag. Relative photo
 * paths get the host URL in front, and the hosting activity's data provider then fetches the
 * photo.
 */
package com.ixdarel.etzuche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdarel.etzuche.activity.ETBaseActivity;
import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpUri;

import java.util.ArrayList;

public class ShareCarItemAdapter extends BaseAdapter{

	/**
	 * Must be an ETBaseActivity, since getView casts it to reach the image loader.
	 */
	private Context context = null;
	private LayoutInflater inflater = null;
	private ArrayList<Voiture> voitures = null;
	
	public ShareCarItemAdapter(Context context,ArrayList<Voiture> voitures) {
		this.context = context;
		this.voitures = voitures;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return voitures.size();
	}

	@Override
	public Object getItem(int position) {
		return voitures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HelperView helper_view = null;
		if (convertView == null) {
			helper_view = new HelperView();
			convertView = inflater.inflate(R.layout.layout_share_car_item, parent, false);
			helper_view.iv_share_car_icon = (ImageView)convertView.findViewById(R.id.iv_share_car_icon);
			helper_view.tv_share_car_brand = (TextView)convertView.findViewById(R.id.tv_share_car_brand);
			helper_view.tv_share_car_series = (TextView)convertView.findViewById(R.id.tv_share_car_series);
			helper_view.tv_share_car_prices= (TextView)convertView.findViewById(R.id.tv_share_car_prices);
			helper_view.tv_share_car_licenceplate = (TextView)convertView.findViewById(R.id.tv_share_car_licenceplate);
			helper_view.tv_share_car_way = (TextView)convertView.findViewById(R.id.tv_share_car_way);
			helper_view.tv_share_car_state = (TextView)convertView.findViewById(R.id.tv_share_car_state);
			helper_view.tv_share_car_year = (TextView)convertView.findViewById(R.id.tv_share_car_year);
			convertView.setTag(helper_view);
		}else{
			helper_view = (HelperView)convertView.getTag();
		}
		
		Voiture voiture = voitures.get(position);
		helper_view.tv_share_car_brand.setText(voiture.getBrand());
		helper_view.tv_share_car_series.setText(voiture.getSeries());
		// A null day price is shown as 0 with the per-day unit rather than left blank.
		if (voiture.getDayprice() != null) {
			helper_view.tv_share_car_prices.setText(voiture.getDayprice() + "元/天");
		}else{
			helper_view.tv_share_car_prices.setText("0元/天");
		}

		helper_view.tv_share_car_licenceplate.setText(voiture.getPlate());
		helper_view.tv_share_car_way.setText(voiture.getGearbox());
		// String concatenation turns a null year into the text null.
		helper_view.tv_share_car_year.setText("" + voiture.getYear());
		// Only Boolean true counts as verified; null or false shows the unverified label.
		helper_view.tv_share_car_state.setText(voiture.getVerified() !=null && voiture.getVerified() ? "已认证" : "未认证");
		
		String url = voiture.getPhoto1();
		// Paths without a scheme separator are taken as relative and get the host URL in front; a
		// null path goes to the loader as null, together with the default car drawable id.
		if (url != null && !url.contains("://")) {
			url = HttpUri.getHostUrl() + url;
		}
		((ETBaseActivity)context).getHttpDataProvider().loadImages(R.drawable.default_car, url, helper_view.iv_share_car_icon);
		return convertView;
	}
	
	private class HelperView {

		private ImageView iv_share_car_icon;
		private TextView tv_share_car_brand;
		private TextView tv_share_car_series;
		private TextView tv_share_car_prices;
		private TextView tv_share_car_licenceplate;
		private TextView tv_share_car_way;
		private TextView tv_share_car_state;
		private TextView tv_share_car_year;
	}
}
