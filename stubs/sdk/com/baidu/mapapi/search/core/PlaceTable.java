/*
 * Rereads and parses the whole file on each all() call, and near() and nearest() go through all(),
 * so every location and search answer comes from these fixed rows rather than an online service;
 * an unreadable file fails with UncheckedIOException.
 */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// Stand-in's own (not in the Baidu SDK): the places the location and search stand-ins answer from, read
// from the file in system property baidu.places (default stubs/places.tsv), and their main-looper answers.
public final class PlaceTable {

	/** 表覆盖的范围：离最近的地点超过 50 公里的点查不到地址 */
	private static final double COVERAGE = 50000;

	/** 表中一行：名称、地址、市、区、省、坐标 */
	public static final class Place {
		public String name, address, city, district, province;
		public LatLng location;

		/** 地址中门牌号之前的部分，如"麓山南路932号"的"麓山南路" */
		public String street() {
			return address.split("(?=\\d)", 2)[0];
		}

		public String streetNumber() {
			String[] parts = address.split("(?=\\d)", 2);
			return parts.length > 1 ? parts[1] : "";
		}

		public boolean inCity(String asked) {
			return asked == null || asked.isEmpty() || city.contains(asked) || asked.contains(city);
		}

		public PoiInfo poi() {
			PoiInfo poi = new PoiInfo();
			poi.name = name;
			poi.address = address;
			poi.city = city;
			poi.location = location;
			return poi;
		}
	}

	/** 首行是列名：name address city district province lat lng */
	public static List<Place> all() {
		List<Place> places = new ArrayList<Place>();
		try {
			List<String> lines = Files.readAllLines(Paths.get(System.getProperty("baidu.places", "stubs/places.tsv")),
					StandardCharsets.UTF_8);
			for (String line : lines.subList(1, lines.size())) {
				String[] f = line.split("\t");
				Place place = new Place();
				place.name = f[0];
				place.address = f[1];
				place.city = f[2];
				place.district = f[3];
				place.province = f[4];
				place.location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
				places.add(place);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return places;
	}

	/** 半径（米）内的地点，由近到远 */
	public static List<Place> near(final LatLng point, double radius) {
		List<Place> places = new ArrayList<Place>();
		for (Place place : all()) {
			if (DistanceUtil.getDistance(point, place.location) <= radius) {
				places.add(place);
			}
		}
		Collections.sort(places, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(DistanceUtil.getDistance(point, a.location),
						DistanceUtil.getDistance(point, b.location));
			}
		});
		return places;
	}

	/** 最近的地点，超出表的范围时为空 */
	public static Place nearest(LatLng point) {
		List<Place> places = near(point, COVERAGE);
		return places.isEmpty() ? null : places.get(0);
	}

	/** 检索结果像 SDK 一样随后在主线程送达 */
	public static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
