/*
 * Fills each row of a car search list from a Voiture with its photo, brand with series, year, day
 * price, location, gearbox and distance. getView reuses rows through the ViewHelper tag and puts
 * the host URL in front of relative photo paths. The image is then loaded through the hosting
 * activity's data provider. A null car list counts as empty.
 */
package com.ixdarel.etzuche.adapter;

import android.annotation.SuppressLint;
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
import com.ixdarel.etzuche.utils.FloatNumberUtil;

import java.util.ArrayList;

public class SearchCarsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Must be an ETBaseActivity, because getView casts it to reach the image loader.
     */
    private Context context;
    // 车辆信息列表
    private ArrayList<Voiture> cars;

    public SearchCarsAdapter(Context context, ArrayList<Voiture> cars) {
        this.context = context;
        this.cars = cars;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cars != null ? cars.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cars != null ? cars.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHelper view_helper = null;
        if (convertView == null) {
            view_helper = new ViewHelper();
            convertView = inflater.inflate(R.layout.layout_search_car_item, parent, false);
            view_helper.niv_car_icon = ((ImageView) convertView.findViewById(R.id.niv_car_icon));
            view_helper.tv_car_brand = ((TextView) convertView.findViewById(R.id.tv_car_brand));
            view_helper.tv_car_year = ((TextView) convertView.findViewById(R.id.tv_car_year));
            view_helper.tv_car_rent_prices = ((TextView) convertView.findViewById(R.id.tv_car_rent_prices));
            view_helper.tv_car_address = ((TextView) convertView.findViewById(R.id.tv_car_address));
            view_helper.tv_car_way_type = ((TextView) convertView.findViewById(R.id.tv_car_way_type));
            view_helper.tv_car_distances = ((TextView) convertView.findViewById(R.id.tv_car_distances));
            convertView.setTag(view_helper);
        } else {
            view_helper = (ViewHelper) convertView.getTag();
        }

        Voiture voiture = cars.get(position);
        if (voiture != null) {
            String url = voiture.getPhoto1();
            if (url != null && !url.isEmpty()) {
                // A path with no scheme separator is taken as relative and gets
                // HttpUri.getHostUrl() in front; a null or empty path reaches the loader
                // unchanged.
                if (!url.contains("://")) {
                    url = new StringBuilder(String.valueOf(HttpUri.getHostUrl())).append(url).toString();
                }
            }
            // Without a photo the default image replaces what a reused row showed.
            ((ETBaseActivity) context).getHttpDataProvider().loadImages(R.drawable.default_car, url, view_helper.niv_car_icon);
            // String.valueOf and append turn a null brand or series into the text null.
            view_helper.tv_car_brand.setText(new StringBuilder(String.valueOf(voiture.getBrand())).append(" ").append(voiture.getSeries()).toString());
            // A null year or day price empties the reused row's previous text.
            if (voiture.getYear() != null) {
                view_helper.tv_car_year.setText(voiture.getYear().toString());
            } else {
                view_helper.tv_car_year.setText("");
            }
            if (voiture.getDayprice() != null) {
                view_helper.tv_car_rent_prices.setText(voiture.getDayprice().toString());
            } else {
                view_helper.tv_car_rent_prices.setText("");
            }
            view_helper.tv_car_address.setText(voiture.getLocation());
            view_helper.tv_car_way_type.setText(voiture.getGearbox());

            Double distances = voiture.getDistancemeters();
            if (distances != null) {
                // Under 1000 the value is shown in whole metres, truncated by intValue: 850.7
                // becomes 850 followed by the metre unit.
                if (distances < 1000) {
                    view_helper.tv_car_distances.setText(new StringBuilder(distances.intValue() + "").append("米").toString());
                } else {
                    // From 1000 up it is divided down to kilometres and handed to FloatNumberUtil
                    // with 2: 2350 becomes 2.35 before formatting and gets the kilometre unit.
                    distances = distances / 1000;
                    view_helper.tv_car_distances.setText(new StringBuilder(String.valueOf(FloatNumberUtil.floatNumberOperationString(distances.doubleValue(), 2))).append("公里").toString());
                }
            } else {
                // A null distance empties the cell so a reused row drops its old value.
                view_helper.tv_car_distances.setText("");
            }
        }
        return convertView;
    }

    /**
     * Row views kept as the convertView tag so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHelper {
        private ImageView niv_car_icon;
        private TextView tv_car_brand;
        private TextView tv_car_year;
        private TextView tv_car_rent_prices;
        private TextView tv_car_address;
        private TextView tv_car_way_type;
        private TextView tv_car_distances;
    }
}
