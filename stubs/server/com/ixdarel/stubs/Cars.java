// Stand-in rental server, car area: owners' cars, search by place, price and distance, map flags, favourites.
package com.ixdarel.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Year;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static com.ixdarel.stubs.Servers.*;

class Cars {

	static final Map<Integer, JSONObject> CARS = new LinkedHashMap<>();
	static final Map<Integer, Set<Integer>> FAVORITES = new HashMap<>();
	/** Keys the server keeps itself: the app's copies of them are not taken. */
	private static final String[] OWN = { "cid", "mid", "ownerphone", "verified", "distancemeters" };

	static void routes() {
		API.put(R + "/voiture/add", r -> {
			JSONObject u = Users.get(r.me()), c = copy(r.p);
			String plate = r.s("plate");
			if (plate == null || plate.length() < 2)
				throw new Fail(201, "车牌号错误");
			for (JSONObject other : CARS.values())
				if (plate.equals(other.getString("plate")))
					throw new Fail(202, "该车牌已登记");
			for (String key : OWN)
				c.remove(key);
			c.put("cid", CARS.size() + 1);
			c.put("mid", r.me());
			c.put("ownerphone", u.getString("phone"));
			c.putIfAbsent("ownername", u.getString("userName"));
			c.put("verified", false);
			c.put("adviceprice", advice(c));
			CARS.put(c.getInteger("cid"), c);
			return entity(c);
		});
		API.put(R + "/voiture/modify", r -> {
			int me = r.me();
			JSONObject c = get(r.need("cid"));
			if (c.getIntValue("mid") != me)
				throw new Fail(212, "无权修改该车辆");
			JSONObject changes = copy(r.p);
			for (String key : OWN)
				changes.remove(key);
			c.putAll(changes);
			c.put("adviceprice", advice(c));
			// the back office approves a car once its driving licence and insurance are in
			c.put("verified", has(c, "drivinglicense") && has(c, "compulsoryinsurance"));
			JSONObject e = new JSONObject();
			e.put("updateCnt", c);
			return entity(e);
		});
		API.put(R + "/voiture/query", r -> entity(get(r.need("cid"))));
		API.put(R + "/voiture/view", r -> {
			JSONObject c = get(r.need("cid")), e = copy(c), o = ok();
			e.put("faceicon", Users.get(c.getIntValue("mid")).getString("faceIcon"));
			e.put("rentalStatis", Orders.statis(c.getIntValue("cid")));
			e.put("configure", values(c.getString("gearbox"), c.containsKey("cc") ? c.getIntValue("cc") / 10.0 + "L" : null,
					c.containsKey("year") ? c.getString("year") + "年" : null, c.getString("travelkm")));
			e.put("notes", values(flag(c, "longrent", "支持长租"), flag(c, "face2face", "当面交车"), flag(c, "smoking", "允许吸烟"),
					flag(c, "fulloil", "满油交车")));
			o.put("entity", e);
			o.put("favorite", r.uid != null && favorites(r.uid).contains(c.getInteger("cid")));
			return o;
		});
		API.put(R + "/voiture/findOwnerVoiture", r -> {
			int mid = r.i("mid") == null ? r.me() : r.i("mid");
			return entity(CARS.values().stream().filter(c -> c.getIntValue("mid") == mid).toList());
		});
		API.put(R + "/voiture/search", r -> {
			Integer low = r.i("daypriceLow"), high = r.i("dayprice");
			return entity(page(r, listed(r, r.d("findLatitude"), r.d("findLongitude"), c -> (low == null || c.getIntValue("dayprice") >= low)
					&& (high == null || c.getIntValue("dayprice") <= high))));
		});
		API.put(R + "/voiture/flags", r -> entity(listed(r, r.d("latitude"), r.d("longitude"), c -> true)));
		API.put(R + "/voiture/addFavorite", r -> {
			favorites(r.me()).add(get(r.need("cid")).getInteger("cid"));
			return ok();
		});
		API.put(R + "/voiture/cancelFavorite", r -> {
			favorites(r.me()).remove(r.need("cid"));
			return ok();
		});
		API.put(R + "/voiture/getVoitureFavorite", r -> {
			JSONObject o = ok();
			o.put("favorite", favorites(r.me()).contains(r.need("cid")));
			return o;
		});
		API.put(R + "/voiture/getUserFavorite", r -> entity(favorites(r.me()).stream().map(CARS::get).toList()));
	}

	static JSONObject get(int cid) {
		JSONObject c = CARS.get(cid);
		if (c == null)
			throw new Fail(206, "车辆不存在");
		return c;
	}

	/**
	 * Cars open for rent (approved, placed and priced) that pass the filter, each with its distance from the
	 * point; within param distance (metres) when given, nearest first, or by sort "price" cheapest and "year" newest first.
	 */
	static List<JSONObject> listed(Req r, Double lat, Double lng, Predicate<JSONObject> filter) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : CARS.values()) {
			if (!c.getBooleanValue("verified") || !c.containsKey("latitude") || c.getIntValue("dayprice") <= 0 || !filter.test(c))
				continue;
			JSONObject v = copy(c);
			v.put("distancemeters", lat == null || lng == null ? 0f
					: (float) meters(lat, lng, c.getDoubleValue("latitude"), c.getDoubleValue("longitude")));
			if (r.d("distance") == null || v.getDoubleValue("distancemeters") <= r.d("distance"))
				list.add(v);
		}
		String sort = r.s("sort");
		list.sort(Comparator.comparingDouble(v -> "year".equals(sort) ? -v.getDoubleValue("year")
				: v.getDoubleValue("price".equals(sort) ? "dayprice" : "distancemeters")));
		return list;
	}

	/** The suggested day price: 100 yuan a litre of displacement, less 5 a year of age, at least 50. */
	static int advice(JSONObject c) {
		int year = c.getIntValue("year"), age = year > 0 ? Math.max(0, Year.now().getValue() - year) : 0;
		return Math.max(50, c.getIntValue("cc") * 10 - 5 * age);
	}

	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}

	private static Set<Integer> favorites(int uid) {
		return FAVORITES.computeIfAbsent(uid, k -> new HashSet<>());
	}

	private static String flag(JSONObject c, String key, String text) {
		return c.getBooleanValue(key) ? text : null;
	}

	private static JSONArray values(String... values) {
		JSONArray array = new JSONArray();
		for (String v : values)
			if (v != null && !v.isEmpty()) {
				JSONObject o = new JSONObject();
				o.put("value", v);
				array.add(o);
			}
		return array;
	}
}
