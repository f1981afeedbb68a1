/*
 * Builds the image views for a car's photo carousel. getVoiturePhotos reads photo1 to photo5 in
 * order, skips null or empty values, prefixes paths without "://" with HttpUri.getHostUrl(), and
 * inflates one view per photo whose image httpDataProvider.loadImages fills. getImageView does the
 * same for a single URL, used as given.
 */
package com.ixdarel.etzuche.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixdarel.etzuche.activity.R;
import com.ixdarel.etzuche.entity.Voiture;
import com.ixdarel.etzuche.htturi.HttpDataProvider;
import com.ixdarel.etzuche.htturi.HttpUri;

import java.util.ArrayList;

/**创建轮播图片的显示的工具类</br>
 * */
public class SlideImageUtil {
	
	/**获取一个车辆的轮播的图片</br>
	 * @param context 上下文
	 * @param voiture 车辆
	 * */
	@SuppressLint("NewApi")
	public static ArrayList<View> getVoiturePhotos(Context context,Voiture voiture,HttpDataProvider httpDataProvider){
		// Capacity five matches the number of photo fields; the list can come back empty.
		ArrayList<View> images = new ArrayList<View>(5);
		LayoutInflater inflater = LayoutInflater.from(context);
		String url = voiture.getPhoto1();
		if(url != null && !url.isEmpty()){
			// A value containing "://" is kept as a full URL; any other, e.g. "/a.jpg", is
			// appended to the host URL.
			if(url.contains("://")){
			}else{
				url = HttpUri.getHostUrl()+url;
			}
			// Inflating with a null parent ignores the layout root's layout parameters until the
			// view is added to a container.
			ImageView image = (ImageView)inflater.inflate(R.layout.layout_voiture_photo, null);
			httpDataProvider.loadImages(R.drawable.bg_white_button_pressed, url, image);
			// Missing photos leave no gap, so a list index need not equal the photo number.
			images.add(image);
		}
		url = voiture.getPhoto2();
		if(url != null && !url.isEmpty()){
			if(url.contains("://")){
				
			}else{
				url = HttpUri.getHostUrl()+url;
			}
			ImageView image = (ImageView)inflater.inflate(R.layout.layout_voiture_photo, null);
			httpDataProvider.loadImages(R.drawable.bg_white_button_pressed, url, image);
			images.add(image);
		}
		url = voiture.getPhoto3();
		if(url != null && !url.isEmpty()){
			if(url.contains("://")){
				
			}else{
				url = HttpUri.getHostUrl()+url;
			}
			ImageView image = (ImageView)inflater.inflate(R.layout.layout_voiture_photo, null);
			httpDataProvider.loadImages(R.drawable.bg_white_button_pressed, url, image);
			images.add(image);
		}
		url = voiture.getPhoto4();
		if(url != null && !url.isEmpty()){
			if(url.contains("://")){
				
			}else{
				url = HttpUri.getHostUrl()+url;
			}
			ImageView image = (ImageView)inflater.inflate(R.layout.layout_voiture_photo, null);
			httpDataProvider.loadImages(R.drawable.bg_white_button_pressed, url, image);
			images.add(image);
		}
		url = voiture.getPhoto5();
		if(url != null && !url.isEmpty()){
			if(url.contains("://")){
				
			}else{
				url = HttpUri.getHostUrl()+url;
			}
			ImageView image = (ImageView)inflater.inflate(R.layout.layout_voiture_photo, null);
			httpDataProvider.loadImages(R.drawable.bg_white_button_pressed, url, image);
			images.add(image);
		}
		
		return images;
	}
	
	/**createa new imageview*/
	public static ImageView getImageView(Context context,String url,HttpDataProvider httpDataProvider){
		LayoutInflater inflater = LayoutInflater.from(context);
		// No host prefix is added here, so the caller passes a full URL.
		ImageView image = (ImageView)inflater.inflate(R.layout.layout_voiture_photo, null);
		httpDataProvider.loadImages(R.drawable.bg_white_button_pressed, url, image);
		return image;
	}
	
	
	
	
}
