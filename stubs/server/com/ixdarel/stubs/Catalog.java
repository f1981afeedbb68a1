// Stand-in for the car catalog server (HttpUri.DATA_BRAND_SERVER_PREFIX): brands, series and models read from
// the table stubs/server/catalog.txt (system property server.catalog names another).
package com.ixdarel.stubs;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ixdarel.stubs.Servers.*;

class Catalog {

	/** Item lists by answer key and parent id: "brand:0", "carset:<brand id>", "cars:<series id>". */
	static final Map<String, List<JSONObject>> ITEMS = new LinkedHashMap<>();

	static void routes() {
		load();
		API.put("/car/queryBrand", r -> items("brand", r));
		API.put("/car/queryCarset", r -> items("carset", r));
		API.put("/car/queryCar", r -> items("cars", r));
	}

	private static JSONObject items(String key, Req r) {
		JSONObject o = ok();
		o.put(key, ITEMS.getOrDefault(key + ":" + r.need("id"), List.of()));
		return o;
	}

	/** Each line: brand|series|model|model...; ids are numbered from 1 in the order they first appear. */
	private static void load() {
		Map<String, Integer> ids = new LinkedHashMap<>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("server.catalog", "stubs/server/catalog.txt")))) {
				String[] cells = line.split("\\|");
				if (line.startsWith("#") || cells.length < 3)
					continue;
				int brand = id(ids, "brand:0", cells[0], cells[0]), series = id(ids, "carset:" + brand, cells[0] + cells[1], cells[1]);
				for (int i = 2; i < cells.length; i++)
					id(ids, "cars:" + series, cells[0] + cells[1] + cells[i], cells[i]);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The id of an item (a new one numbered within its level when first seen), added to its parent's list. */
	private static int id(Map<String, Integer> ids, String list, String path, String name) {
		String level = list.substring(0, list.indexOf(':') + 1);
		Integer id = ids.get(level + path);
		if (id == null) {
			id = (int) ids.keySet().stream().filter(k -> k.startsWith(level)).count() + 1;
			ids.put(level + path, id);
			JSONObject item = new JSONObject();
			item.put("id", id);
			item.put("name", name);
			ITEMS.computeIfAbsent(list, k -> new ArrayList<>()).add(item);
		}
		return id;
	}
}
